package com.renvotra.gold.Models

import com.google.gson.annotations.SerializedName

/**
 * The upgrade queue's status of one site: the modules (intro, IP module, PCS) and the cameras,
 * each as a module upgrade status that also names its status and XOR address.
 */
class UpgradeQueueSiteStatusRespose : BasicConvertibleObject() {
    class ModuleStatus : ModuleUpdateStatusResponse() {
        @SerializedName("status")
        var status: Int? = null

        @SerializedName("xoradrr")
        var xoradrr: String? = null
    }

    @SerializedName("status")
    var status: Int = 0

    @SerializedName("intro")
    var introStatus: ModuleStatus? = null

    @SerializedName("module")
    var moduleStatus: ModuleStatus? = null

    @SerializedName("pcs")
    var pcsStatus: ModuleStatus? = null

    @SerializedName("cameras")
    var cameras: List<ModuleStatus?>? = null
}
