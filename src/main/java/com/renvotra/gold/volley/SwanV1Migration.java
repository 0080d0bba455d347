/*
 * Posts a migration request with the site id, module factory code and user code to the migration
 * server and sets timeout to 15000. The body is built once in the constructor, and each null
 * argument is sent as an empty string.
 */
package com.renvotra.gold.volley;

import com.android.volley.Request.Method;
import com.renvotra.gold.Constants.SwanInfo;

import java.util.Map;

import org.json.JSONObject;

public class SwanV1Migration extends BasicRequest {
    public SwanV1Migration(String userCode, String moduleFactoryCode, String siteId, ResponseListener responseListener) {
        super(Method.POST, SwanInfo.getMigrationBaseUrl() + "/v1/migration", null, responseListener);
        timeout = 15000;
        try {
            // Create the JSON.
            JSONObject json = new JSONObject();
            // The user code goes under "mastercode" and the module factory code under
            // "modulepass".
            json.put("siteid", siteId == null ? "" : siteId);
            json.put("modulepass", moduleFactoryCode == null ? "" : moduleFactoryCode);
            json.put("mastercode", userCode == null ? "" : userCode);
            mPostBody = json.toString();
        } catch (Exception ignored) {
        }
    }


    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> superHeaders = super.getHeaders();
        superHeaders.put("Content-Type", "application/json");
        return superHeaders;
    }

}
