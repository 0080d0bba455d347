/*
 * Issues a GET with no body for the versions of one panel type, appending "/panel/" and that type
 * to the IP150 JSON URL.
 */
package com.renvotra.gold.volley;

import com.android.volley.Request.Method;
import com.renvotra.gold.Constants.SwanInfo;

public class SwanGetPanelVersions extends BasicRequest {
    public SwanGetPanelVersions(String panelType, ResponseListener responseListener)
    {
        super(Method.GET, SwanInfo.getJsonStringUrlIp150() + "/panel/" + panelType, null, responseListener);
    }
}
