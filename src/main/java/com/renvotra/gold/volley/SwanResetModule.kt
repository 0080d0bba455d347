/*
 * Builds a POST request to the module reset endpoint, carrying the account email and password and,
 * when a module serial is given, module, panel and device details. The JSON body is built once in
 * init, where the constructor properties are already set.
 */
package com.renvotra.gold.volley

import android.os.Build

import com.renvotra.ApplicationController
import com.renvotra.gold.Constants.SwanInfo
import com.renvotra.gold.getNotNull

import org.json.JSONObject

import timber.log.Timber

class SwanResetModule(val email: String, val password: String, val moduleSerial: String?, val panelSerial: String?, listener: ResponseListener?): BasicRequest(Method.POST, "${SwanInfo.getNewServerURL()}/v5/module/reset", null, listener) {
    init {
        setBody()
        timeout = 20000
    }

    /**
     * Writes the JSON text into mPostBody.
     */
    private fun setBody() {
        try {
            val body = JSONObject()
            body.put("email", email.getNotNull())
            body.put("password", password.getNotNull())

            // Module and device details are only sent when a module serial is known
            moduleSerial?.let { serial ->
                body.put("serial", serial.getNotNull())
                // Sent whenever a module serial exists, even if panelSerial is null.
                body.put("panelserial", panelSerial.getNotNull())
                body.put("instanceId", ApplicationController.getInstance().deviceID)
                body.put("DeviceDescription", Build.MODEL)
            }
            mPostBody = body.toString()

        } catch (e: Exception) {
            // A failure is only logged, and mPostBody keeps its earlier value.
            Timber.e(e)
        }
    }
}
