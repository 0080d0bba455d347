package com.renvotra.gold.volley;

import android.net.Uri;

import com.android.volley.Request;
import com.renvotra.gold.Constants.SwanInfo;

public class SwanVerifyInstallerEmail extends BasicRequest
{
    public SwanVerifyInstallerEmail(String installerEmail, ResponseListener responseListener)
    {
        // The installer email is URL-encoded before being appended to the query.
        super(Request.Method.GET, SwanInfo.getNewServerURL() + "/v1/verifyInstallerInfo?installeremail="+Uri.encode(installerEmail), null, responseListener);
    }
}
