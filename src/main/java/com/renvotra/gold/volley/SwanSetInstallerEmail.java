/*
 * Posts the installer email for a site, together with the site name and site email, to the v1
 * installerInfo endpoint. The body is built once in the constructor; if building it throws, the
 * trace is printed and mPostBody is not set here.
 */
package com.renvotra.gold.volley;

import com.android.volley.Request.Method;
import com.renvotra.gold.Constants.SwanInfo;

import org.json.JSONObject;

public class SwanSetInstallerEmail extends BasicRequest {
    public SwanSetInstallerEmail(String installerEmail, String siteName, String siteEmail, ResponseListener responseListener) {
        super(Method.POST, SwanInfo.getNewServerURL() + "/v1/installerInfo", null, responseListener);
        try {
            JSONObject json = new JSONObject();
            json.put("site", siteName);
            json.put("email", siteEmail);
            json.put("installeremail", installerEmail);
            mPostBody = json.toString();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
