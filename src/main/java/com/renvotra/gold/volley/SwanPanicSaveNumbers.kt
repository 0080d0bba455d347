/*
 * Posts a list of phone numbers to /v5/panic/save as a JSON array under "numbers". Any failure
 * while building is logged.
 */
package com.renvotra.gold.volley

import com.renvotra.gold.Constants.SwanInfo
import com.renvotra.gold.getNotNull
import org.json.JSONArray
import org.json.JSONObject
import timber.log.Timber

class SwanPanicSaveNumbers(var phoneList: List<String>?, listener: ResponseListener?) : BasicRequest(Method.POST, SwanInfo.getNewServerURL() + "/v5/panic/save", null, listener) {

    init {
        try {
            val json = JSONObject()
            val jsonArray = JSONArray()

            // Each number goes through getNotNull. A null list yields an empty array, e.g.
            // {"numbers":[]}.
            phoneList?.forEach {
                    jsonArray.put(it.getNotNull())
            }
            json.put("numbers", jsonArray)
            mPostBody = json.toString()
        } catch (e: Exception) {
            Timber.e(e)
        }
    }
}
