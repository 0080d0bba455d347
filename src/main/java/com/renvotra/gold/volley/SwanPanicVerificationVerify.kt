/*
 * Posts a key and a code to /v5/verification/verify, each passed through getNotNull. Any build
 * error is only logged.
 */
package com.renvotra.gold.volley

import com.renvotra.gold.Constants.SwanInfo
import com.renvotra.gold.getNotNull
import org.json.JSONObject
import timber.log.Timber

class SwanPanicVerificationVerify(key: String?, code: String?, listener: ResponseListener?) : BasicRequest(Method.POST, SwanInfo.getNewServerURL() + "/v5/verification/verify", null, listener) {

    init {
        try {
            val json = JSONObject()
            json.put("key", key.getNotNull())
            json.put("code", code.getNotNull())
            mPostBody = json.toString()
        } catch (e: Exception) {
            Timber.e(e)
        }
    }
}
