/*
 * Sends one user's push settings for a site to the user-config endpoint, with the site name and
 * email passed through UtilsKt.getNotNull.
 */
package com.renvotra.gold.volley;

import com.android.volley.Request;
import com.renvotra.gold.Constants.SwanInfo;
import com.renvotra.gold.Models.PushUsersResponse;
import com.renvotra.gold.UtilsKt;

import org.json.JSONObject;

/**
 * /v1/push/user-config POST
 *
 * Body fields: "sitename", "email", "user_id", "master_settings"
 */
public class SwanV1PushUserConfig extends BasicRequest
{
    public SwanV1PushUserConfig(String currentSiteName, String currentSiteEmail, int userId, PushUsersResponse.PushSettings pushSettings, ResponseListener responseListener)
    {
        super(Request.Method.POST, SwanInfo.getNewServerURL() + "/v1/push/user-config", null, responseListener);

        try
        {
            final JSONObject json = new JSONObject();

            json.put("sitename", UtilsKt.getNotNull(currentSiteName));
            json.put("email", UtilsKt.getNotNull(currentSiteEmail));
            json.put("user_id", userId);
            // Null settings are replaced by a freshly constructed PushSettings, so
            // "master_settings" is always present in a built body.
            json.put("master_settings", pushSettings!=null?pushSettings.toJSON():new PushUsersResponse.PushSettings().toJSON());

            // If building the JSON throws, this constructor sets no body.
            mPostBody = json.toString();
        }
        catch (Exception ignored)
        {
        }
    }

}
