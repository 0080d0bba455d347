/*
 * Requests the push users of a site by posting its name and email, and also keeps both values in
 * fields.
 */
package com.renvotra.gold.volley;

import com.android.volley.Request;
import com.renvotra.gold.Constants.SwanInfo;
import com.renvotra.gold.UtilsKt;

import org.json.JSONObject;

import timber.log.Timber;

/**
 * /v1/push/pt-users POST
 *
 * Body fields: "sitename", "email"
 */
public class SwanV1PushUsers extends BasicRequest
{
    /**
     * These hold the values given to the constructor, which are also the source of the body.
     */
    String mSiteName = null;
    String mEmail = null;

    public SwanV1PushUsers(String currentSiteName, String currentSiteEmail, ResponseListener responseListener)
    {
        super(Request.Method.POST, SwanInfo.getNewServerURL() + "/v1/push/pt-users", null, responseListener);

        mSiteName = currentSiteName;
        mEmail = currentSiteEmail;

        try
        {
            final JSONObject json = new JSONObject();

            json.put("sitename", UtilsKt.getNotNull(mSiteName));
            json.put("email", UtilsKt.getNotNull(mEmail));

            // On an exception the error is logged and this constructor sets no body.
            mPostBody = json.toString();
        }
        catch (Exception e)
        {
            Timber.e(e, "SwanV1PushUsers");
        }
    }
}
