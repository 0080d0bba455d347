package com.renvotra.gold.volley;

import android.text.TextUtils;

import com.android.volley.Request;
import com.renvotra.gold.Constants.SwanInfo;

import java.net.URLEncoder;

@SuppressWarnings({"unused", "WeakerAccess"})
public class SwanV4Site extends BasicRequest
{
    public SwanV4Site(ResponseListener responseListener)
    {
        super(Request.Method.POST, SwanInfo.getNewServerURL() + "/v4/site", null, responseListener);
    }

    @SuppressWarnings({"ConstantConditions", "UnusedReturnValue"})
    public SwanV4Site requestEmailSite(String siteName, String siteEmail)
    {
        try
        {
            // "send=email" always comes first, so later parameters can start with "&". Empty name
            // or email is left out. Both the name and the email are URL-encoded.
            this.mUrl += "?send=email";
            this.mUrl += !TextUtils.isEmpty(siteName)?"&name=" + URLEncoder.encode(siteName, "UTF-8"):"";
            this.mUrl += !TextUtils.isEmpty(siteEmail)?"&email=" + URLEncoder.encode(siteEmail, "UTF-8"):"";
            this.mRequestType = Request.Method.GET;
        }
        catch (Exception e)
        {

        }

        return this;
    }


}
