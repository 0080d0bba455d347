/*
 * Posts an email and a panel serial to /v5/installer/check as a JSON object with the keys "email"
 * and "panelserial". Any exception while building the body is logged, and the body is then left
 * unassigned.
 */
package com.renvotra.gold.volley

import com.renvotra.gold.Constants.SwanInfo
import com.renvotra.gold.getNotNull
import org.json.JSONObject
import timber.log.Timber

class SwanInstallerCheck(email: String?, panelSerial: String?, listener: ResponseListener?) : BasicRequest(Method.POST, SwanInfo.getNewServerURL() + "/v5/installer/check", null, listener) {

    init {
        try {
            val json = JSONObject()
            json.put("email", email.getNotNull())
            json.put("panelserial", panelSerial.getNotNull())
            mPostBody = json.toString()
        } catch (e: Exception) {
            Timber.e(e)
        }
    }
}
