/*
 * Posts a billing preview as JSON. getJSONBody fills the base object with email, site name, plan
 * and customer ID, getBody serializes it into mPostBody on each call, and getHeaders marks the
 * body as JSON.
 */
package com.renvotra.gold.volley;

import com.renvotra.gold.Constants.SwanInfo;

import java.util.Map;

import org.json.JSONObject;

public class SwanGetBillingPreview extends BasicRequest {

    String mSiteId, mSiteEmail,mPlan, mCustomerId;

    public SwanGetBillingPreview(
            String siteId, String siteEmail, String plan, String customerId, ResponseListener rl){
        super(Method.POST,SwanInfo.getV5BaseUrl()+"billing/preview",null,rl);
        mSiteId = siteId;
        mSiteEmail = siteEmail;
        mPlan = plan;
        mCustomerId = customerId;
    }

    @Override
    public JSONObject getJSONBody() {
        final JSONObject jo = super.getJSONBody();

        // Null fields are sent as empty strings. An exception from put is ignored, leaving the
        // fields added before it.
        try{
            jo.put("email", mSiteEmail == null ? "" : mSiteEmail);
            jo.put("sitename", mSiteId == null ? "" : mSiteId);
            jo.put("plan", mPlan == null ? "" : mPlan);
            jo.put("customerid", mCustomerId == null ? "" : mCustomerId);
        }catch (Exception ex){}

        return jo;
    }

    @Override
    public byte[] getBody() {
        // Rebuilt on every call, so the body reflects the field values at send time.
        mPostBody = getJSONBody().toString();
        return super.getBody();
    }

    @Override
    public Map<String, String> getHeaders() {
        final Map<String,String> result = super.getHeaders();
        result.put("Content-Type","application/json");
        return result;
    }
}
