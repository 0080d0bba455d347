/*
 * Posts a country code and a list of phone numbers to /v5/panic/phonelookup, under the keys
 * "countrycode" and "numbers".
 */
package com.renvotra.gold.volley

import com.renvotra.gold.Constants.SwanInfo
import org.json.JSONArray
import org.json.JSONObject
import timber.log.Timber

class SwanPanicPhoneLookup(var countryCode: String?, var phoneList: List<String>?, listener: ResponseListener?) : BasicRequest(Method.POST, SwanInfo.getNewServerURL() + "/v5/panic/phonelookup", null, listener) {

    init {
        try {
            val json = JSONObject()
            // A null country code is sent as an empty string rather than leaving the key out.
            json.put("countrycode", countryCode ?: "")
            val jsonArray = JSONArray()

            // Numbers keep their list order. A null list sends an empty array, e.g.
            // {"countrycode":"","numbers":[]}.
            phoneList?.forEach {
                jsonArray.put(it)
            }

            json.put("numbers", jsonArray)

            mPostBody = json.toString()
        } catch (e: Exception) {
            Timber.e(e)
        }
    }
}
