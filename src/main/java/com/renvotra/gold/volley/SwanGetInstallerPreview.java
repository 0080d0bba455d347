/*
 * Posts a panel unlock preview as JSON, with the customer ID and panel serials taken from a
 * PreviewPlanRequest. getBody serializes the object built by getJSONBody on each call, and
 * getHeaders marks it as JSON.
 */
package com.renvotra.gold.volley;

import com.renvotra.gold.Constants.SwanInfo;
import com.renvotra.gold.Models.PreviewPlanRequest;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SwanGetInstallerPreview extends BasicRequest {

    PreviewPlanRequest mPreviewDetails;

    public SwanGetInstallerPreview(PreviewPlanRequest previewDetails, ResponseListener responseListener) {
        super(Method.POST, SwanInfo.getV5BaseUrl()+"billing/preview/", null, responseListener);
        mPreviewDetails = previewDetails;
    }

    @Override
    public JSONObject getJSONBody() {
        final JSONObject jo = super.getJSONBody();
        // Without details the base object is sent unchanged. The plan is always panel_unlock, and
        // an exception from put leaves only the fields added before it.
        if(mPreviewDetails != null){
            try{
                jo.put("customerid",mPreviewDetails.getCustomerid());
                jo.put("plan","panel_unlock");
                jo.put("panels_sn",new JSONArray(mPreviewDetails.getPanels_sn()));
            }catch (Exception ex){}
        }
        return jo;
    }

    @Override
    public byte[] getBody() {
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
