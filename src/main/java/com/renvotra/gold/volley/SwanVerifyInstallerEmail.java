package com.renvotra.gold.volley;

import com.android.volley.Request;
import com.renvotra.gold.Constants.SwanInfo;

public class SwanVerifyInstallerEmail extends BasicRequest
{
    public SwanVerifyInstallerEmail(String installerEmail, ResponseListener responseListener)
    {
        // The installer email is appended to the query without URL encoding.
        super(Request.Method.GET, SwanInfo.getNewServerURL() + "/v1/verifyInstallerInfo?installeremail="+installerEmail, null, responseListener);
    }
}
