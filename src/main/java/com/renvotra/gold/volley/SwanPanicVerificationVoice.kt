/*
 * Posts a single key to /v5/verification/voice as {"key": ...}, after passing it through
 * getNotNull. Build errors are logged.
 */
package com.renvotra.gold.volley

import com.renvotra.gold.Constants.SwanInfo
import com.renvotra.gold.getNotNull
import org.json.JSONObject
import timber.log.Timber

class SwanPanicVerificationVoice(key: String?, listener: ResponseListener?) : BasicRequest(Method.POST, SwanInfo.getNewServerURL() + "/v5/verification/voice", null, listener) {

    init {
        try {
            val json = JSONObject()
            json.put("key", key.getNotNull())
            mPostBody = json.toString()
        } catch (e: Exception) {
            Timber.e(e)
        }
    }
}
