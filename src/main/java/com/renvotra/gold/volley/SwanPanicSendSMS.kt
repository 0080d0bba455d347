/*
 * Posts a key and a message to /v5/panic/send as a two-field JSON body.
 */
package com.renvotra.gold.volley

import com.renvotra.gold.Constants.SwanInfo
import org.json.JSONObject
import timber.log.Timber

class SwanPanicSendSMS(var key: String?, var message: String?, listener: ResponseListener?) : BasicRequest(Method.POST, SwanInfo.getNewServerURL() + "/v5/panic/send", null, listener){

    init {
        try {
            val json = JSONObject()
            // Nulls become empty strings, so both keys are always present, e.g.
            // {"key":"","message":""}.
            json.put("key", key ?: "")
            json.put("message", message ?: "")
            mPostBody = json.toString()
        } catch (e: Exception) {
            Timber.e(e)
        }
    }
}
