/*
 * Posts a purchase to the V5 billing API with the client nonce, billing customer id, emails, site
 * name, plan code and device data, built once in the constructor. The nonce goes under
 * "client_nonce" and the billing id under "customerid". JSONObject.put with a null value drops
 * that key, so null arguments are left out of the body.
 */
package com.renvotra.gold.volley;

import com.android.volley.Request.Method;
import com.renvotra.gold.Constants.SwanInfo;

import org.json.JSONObject;

public class SwanSetPurchaseData extends BasicRequest {
    public SwanSetPurchaseData(String nonce, String deviceData, String billingId, String email, String installerEmail, String siteName, String planCode, ResponseListener responseListener) {
        super(Method.POST, SwanInfo.getV5BaseUrl() + "billing/purchase", null, responseListener);
        try {
            JSONObject json = new JSONObject();
            json.put("client_nonce", nonce);
            json.put("customerid", billingId);
            json.put("email", email);
            json.put("siteName", siteName);
            json.put("plan", planCode);
            json.put("installer_email", installerEmail);
            json.put("device_data_from_the_client", deviceData);
            mPostBody = json.toString();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
