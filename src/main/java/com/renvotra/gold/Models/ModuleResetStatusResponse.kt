/*
 * Parses a module reset status reply into a map from module serial to ResetStatus and stamps it
 * with the time of parsing. parseData wraps the raw object under module_list so the deserializer
 * fills moduleList, and getStatus then looks up one serial.
 */
package com.renvotra.gold.Models

import com.google.gson.annotations.SerializedName
import com.renvotra.gold.getNotNull
import java.util.Calendar
import java.util.HashMap
import org.json.JSONObject

class ModuleResetStatusResponse : BasicConvertibleObject() {
    companion object {
        class ResetStatus : BasicConvertibleObject() {
            @SerializedName("pending")
            var pending: Boolean? = false

            @SerializedName("t")
            var time: Int? = 0

            @SerializedName("timestamp")
            var timestamp: Long? = 0

            @SerializedName("panel_serial")
            var panelSerial: String? = null
        }

        fun parseData(data: String?): ModuleResetStatusResponse {
            var obj = ModuleResetStatusResponse()
            try {
                val json = JSONObject()
                // For example, data {"A1":{"pending":true}} becomes
                // {"module_list":{"A1":{"pending":true}}}, so getStatus("A1") returns an entry
                // with pending true. Invalid JSON lands in the empty catch and leaves the default
                // response with an empty map.
                json.put("module_list", JSONObject(data.getNotNull()))
                obj = BasicConvertibleObject.fromJSON(json.toString(), ModuleResetStatusResponse::class.java)
            } catch (e: java.lang.Exception) {
            }

            val now = Calendar.getInstance()
            // Set even when parsing failed, and copied onto every entry below, replacing any
            // timestamp parsed from the data.
            obj.timestamp = now.timeInMillis

            obj.moduleList?.let {
                for (resetStatus in it) {
                    resetStatus.value?.timestamp = obj.timestamp
                }
            }
            return obj
        }
    }

    @SerializedName("timestamp")
    var timestamp: Long? = 0L

    @SerializedName("module_list")
    var moduleList: HashMap<String, ResetStatus>? = HashMap()

    fun getStatus(serial: String?): ModuleResetStatusResponse.Companion.ResetStatus? {
        // Returns null for an unknown serial or when moduleList is null.
        return this.moduleList?.get(serial)
    }
}
