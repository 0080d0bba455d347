/*
 * Builds a POST request to the server's region-to-country-code endpoint, with a JSON body holding
 * the region upper-cased in the default locale, and reports results to the given listener.
 */
package com.renvotra.gold.volley

import com.renvotra.gold.Constants.SwanInfo
import com.renvotra.gold.getNotNull

import org.json.JSONObject

import timber.log.Timber

import java.util.Locale

class SwanRegionToCountryCode(region: String, listener: BasicRequest.ResponseListener) : BasicRequest(Method.POST, "${SwanInfo.getNewServerURL()}/v5/util/region_to_country_code", null, listener) {
    init {
        try {
            val body = JSONObject()
            body.put("region", region.getNotNull().uppercase(Locale.getDefault()))
            mPostBody = body.toString()
        } catch ( e: Exception) {
            Timber.e(e)
        }
    }
}
