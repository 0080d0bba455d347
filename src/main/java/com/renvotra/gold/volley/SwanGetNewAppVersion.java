/*
 * Builds a GET that asks the V5 API whether a newer Android app version exists, and declares the
 * Gson shapes its reply maps onto. AppVersionData holds the "data" object of a V5 response as an
 * AppVersion, which carries the latest version string and flags for whether an upgrade is offered
 * and whether it is required.
 */
package com.renvotra.gold.volley;

import com.android.volley.Request.Method;
import com.google.gson.annotations.SerializedName;
import com.renvotra.gold.Constants.SwanInfo;
import com.renvotra.gold.Models.BasicConvertibleObject;
import com.renvotra.gold.Models.BasicV5ApiResponse;

public class SwanGetNewAppVersion extends BasicRequest {
    public SwanGetNewAppVersion(String applicationVersion, ResponseListener responseListener)
    {
        // No body is sent; the device type is fixed to Android and the caller's version string is
        // joined onto the query as given.
        super(Method.GET, SwanInfo.getV5BaseUrl() + "appVersion?deviceType=Android&version=" + applicationVersion, null, responseListener);
    }

    public static class AppVersion extends BasicConvertibleObject
    {
        @SerializedName("latestVersion")
        public String latestVersion;
        @SerializedName("upgradeAvailable")
        public boolean upgradeAvailable;
        @SerializedName("mustUpgrade")
        public boolean mustUpgrade;
    }

    public static class AppVersionData extends BasicV5ApiResponse
    {
        @SerializedName("data")
        public AppVersion appVersion;
    }
}
