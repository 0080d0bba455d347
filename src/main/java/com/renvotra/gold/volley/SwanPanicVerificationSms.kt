/*
 * Posts a phone number, a country code and this device's id to /v5/verification/sms. The device id
 * is read from ApplicationController at construction.
 */
package com.renvotra.gold.volley

import com.renvotra.ApplicationController
import com.renvotra.gold.Constants.SwanInfo
import com.renvotra.gold.getNotNull
import org.json.JSONObject
import timber.log.Timber

class SwanPanicVerificationSms(countryCode: String?, phoneNumber: String?, listener: ResponseListener?) : BasicRequest(Method.POST, SwanInfo.getNewServerURL() + "/v5/verification/sms", null, listener) {

    init {
        try {
            val json = JSONObject()
            json.put("number", phoneNumber.getNotNull())
            // The code is upper-cased, so "us" is sent as "US". If the !! meets null, the
            // NullPointerException is caught below and no body is set.
            json.put("countrycode", countryCode.getNotNull()!!.uppercase())
            json.put("instanceId", ApplicationController.getInstance().deviceID.getNotNull())
            mPostBody = json.toString()
        } catch (e: Exception) {
            Timber.e(e)
        }
    }
}
