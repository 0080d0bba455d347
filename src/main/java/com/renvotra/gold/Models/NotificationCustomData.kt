/*
 * Gson-mapped push notification payload, with each field bound to a JSON key through
 * SerializedName; the three methods at the end turn the type code, raw text and panel type into
 * panic decisions by delegating to PushModel, and getPanicSource feeds its result into
 * shouldDisplayPanicNotificationDialog.
 */
package com.renvotra.gold.Models

import com.google.gson.annotations.SerializedName

class NotificationCustomData : BasicConvertibleObject() {

    @field:SerializedName("Type")
    var notificationType: Int? = null

    @field:SerializedName("SerialNumber")
    var panelSerial: String? = null

    @field:SerializedName("raw")
    var raw: String? = null

    @field:SerializedName("Label")
    var userLabel: String? = null

    /**
     * Keys are matched case-sensitively, so "Label" fills userLabel and "userLabel" fills
     * userLabelPanic independently.
     */
    @field:SerializedName("userLabel")
    var userLabelPanic: String? = null

    @field:SerializedName("userId")
    var userIdPanic: String? = null

    @field:SerializedName("phonenumber")
    var phoneNumber: String? = null

    @field:SerializedName("Zone")
    var zone: String? = null

    @field:SerializedName("EventTime")
    var eventTime: String? = null

    @field:SerializedName("SiteID")
    var siteId: String? = null

    @field:SerializedName("rawarealabel")
    var rawAreaLabel: String? = null

    @field:SerializedName("puid")
    var puid: String? = null

    @field:SerializedName("ModuleType")
    var moduleType: String? = null

    @field:SerializedName("panel_type")
    var panelType: String? = null

    @field:SerializedName("videoFilename")
    var videoFileName: String? = null

    @field:SerializedName("ItemId")
    var itemId: String? = null

    @field:SerializedName("sequenceNumber")
    var sequenceNumber: Int? = null

    @field:SerializedName("location")
    var location: String? = null

    @field:SerializedName("Link")
    var link: String? = null

    fun isPanicNotification(): Boolean {
        // A missing type is passed as 0, so PushModel always receives an integer.
        return PushModel.isPanicNotification(notificationType?.toInt() ?: 0)
    }
    fun shouldDisplayPanicNotificationDialog(): Boolean {
        return PushModel.shouldDisplayPanicNotificationDialog(notificationType?.toInt() ?: 0, getPanicSource())
    }   fun getPanicSource(): Int {
        // The whole object is passed along with raw and panelType, so PushModel can read any other
        // field here.
        return PushModel.getPanicSource(raw, panelType, this)
    }


}
