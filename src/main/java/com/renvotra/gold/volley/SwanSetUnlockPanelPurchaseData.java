/*
 * Posts a panel-unlock purchase to the V5 billing API from an UnlockPanelPurchaseModel and sets
 * timeout to 20000. getBody rebuilds the JSON from the model on each call, so the body matches the
 * model at send time.
 */
package com.renvotra.gold.volley;

import com.android.volley.Request.Method;
import com.google.gson.Gson;
import com.renvotra.gold.Constants.SwanInfo;
import com.renvotra.gold.Models.UnlockPanelPurchaseModel;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SwanSetUnlockPanelPurchaseData extends BasicRequest {
    UnlockPanelPurchaseModel mPurchaseModel;

    public SwanSetUnlockPanelPurchaseData(UnlockPanelPurchaseModel purchaseData, ResponseListener responseListener) {
        super(Method.POST, SwanInfo.getV5BaseUrl() + "billing/purchase_panel_unlock", null, responseListener);
        mPurchaseModel = purchaseData;
        timeout = 20000;
    }

    @Override
    public JSONObject getJSONBody() {
        JSONObject json = super.getJSONBody();
        // With no model, only the base class body is sent.
        if (mPurchaseModel != null) {
            try {
                json.put("client_nonce", mPurchaseModel.getNonce());
                json.put("customerid", mPurchaseModel.getCustomerId());
                // The plan code is a literal here and is not read from the model.
                json.put("plan", "panel_unlock");
                // Gson turns the panel list into a JSON string, and it is parsed back into a
                // JSONArray so it nests as an array rather than as a quoted string. If the text is
                // not an array, the constructor throws and the keys after this one are skipped.
                json.put("panels_sn", new JSONArray(new Gson().toJson(mPurchaseModel.getPanels())));
                json.put("installer_email", mPurchaseModel.getInstallerEmail());
                json.put("device_data_from_the_client", mPurchaseModel.getDeviceData());
                mPostBody = json.toString();
            } catch (Exception parseException) {
                parseException.printStackTrace();
            }
        }
        return json;
    }

    @Override
    public byte[] getBody() {
        mPostBody = getJSONBody().toString();
        return super.getBody();
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> superHeaders = super.getHeaders();
        superHeaders.put("Content-Type", "application/json");
        return superHeaders;
    }
}
