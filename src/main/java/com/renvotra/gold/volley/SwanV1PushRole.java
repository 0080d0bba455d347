/*
 * Sends the device's push token and instance id, together with a role for a site, to the push
 * "role" endpoint. The base URL of that endpoint may come from the site's stored credential data.
 */
package com.renvotra.gold.volley;

import com.android.volley.Request;
import com.google.firebase.iid.FirebaseInstanceId;
import com.renvotra.gold.Constants.SwanInfo;
import com.renvotra.gold.Models.SitesFromDbModel;

import org.json.JSONObject;

@SuppressWarnings("WeakerAccess")
public class SwanV1PushRole extends BasicRequest
{
    public SwanV1PushRole(SitesFromDbModel currentSite, int roleType, ResponseListener responseListener)
    {
        super(Request.Method.POST, SwanInfo.getNewServerURL() + "/v1/push/role", null, responseListener);

        JSONObject json = new JSONObject();

        if (currentSite != null)
        {
            try
            {
                // The site's stored data is parsed as JSON. If it has "uriToUseInActiveSite", that
                // host replaces the default; if parsing fails, the constructor's URL is kept.
                JSONObject swanCredential = new JSONObject(currentSite.getSiteSwanData());
                String baseUrl = swanCredential.has("uriToUseInActiveSite")?swanCredential.getString("uriToUseInActiveSite"):SwanInfo.getNewServerURL();
                mUrl = baseUrl + "/v1/push/role";
            }catch (Exception ex)
            {}

            try
            {
                String role = "";
                // roleType 1 maps to "master" and 2 to "master1"; any other value sends an empty
                // role.
                if(roleType == 1)
                {
                    role = "master";
                }
                if(roleType == 2)
                {
                    role = "master1";
                }

                // A missing token or instance id is sent as an empty string.
                json.put("pushToken", FirebaseInstanceId.getInstance().getToken() != null ? FirebaseInstanceId.getInstance().getToken() : "");
                json.put("instanceID",  FirebaseInstanceId.getInstance().getId() != null ? FirebaseInstanceId.getInstance().getId() : "");
                json.put("siteName", currentSite.getSiteUserId());
                json.put("email", currentSite.getSiteEmailId());
                json.put("role", role);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        // With a null site the body "{}" is posted to the default URL.
        mPostBody = json.toString();
    }
}
