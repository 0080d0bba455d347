/*
 * Posts a list of module serials to /v5/module/reset_status as a JSON array under the key
 * "serial".
 */
package com.renvotra.gold.volley

import com.renvotra.gold.Constants.SwanInfo
import org.json.JSONArray
import org.json.JSONObject
import timber.log.Timber

class SwanModuleResetStatus(val serials: ArrayList<String>?, listener: ResponseListener?) : BasicRequest(Method.POST, SwanInfo.getNewServerURL() + "/v5/module/reset_status", null, listener) {

    init {
        // Builds the body once, at construction, so changing serials afterwards does not change
        // what is sent.
        setBody()
    }
    private fun setBody() {
        try {
            val json = JSONObject()
            val jsonArray = JSONArray()
            // Null entries are skipped, and a null list still sends an empty array, e.g.
            // {"serial":[]}.
            serials?.forEach {
                it?.let{
                    jsonArray.put(it)
                }
            }
            json.put("serial", jsonArray)
            mPostBody = json.toString()
        } catch (e: Exception) {
            Timber.e(e)
        }
    }


}
