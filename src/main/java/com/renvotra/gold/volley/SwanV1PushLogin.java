/*
 * Builds the POST body for the push "login" endpoint from the site, the device's push token, a
 * user id and a permission byte. Unlike the config request, the user data is read from the
 * AreaControlSummary passed in rather than from shared runtime state, so the caller decides which
 * summary applies.
 */
package com.renvotra.gold.volley;

import com.android.volley.Request;
import com.google.firebase.iid.FirebaseInstanceId;
import com.renvotra.gold.Constants.SwanInfo;
import com.renvotra.gold.Models.AreaControlSummary;
import com.renvotra.gold.Models.SitesFromDbModel;

import org.json.JSONObject;

@SuppressWarnings({"ConstantConditions", "unused"})
public class SwanV1PushLogin extends BasicRequest
{
    public SwanV1PushLogin(SitesFromDbModel currentSite, AreaControlSummary areaControlSummary, ResponseListener responseListener)
    {
        super(Request.Method.POST, SwanInfo.getNewServerURL() + "/v1/push/login", null, responseListener);

        JSONObject json = new JSONObject();

        if (currentSite != null)
        {
            try
            {
                json.put("email", currentSite.getSiteEmailId());
                json.put("siteName", currentSite.getSiteUserId());
                // A missing push token is sent as an empty string instead of being left out.
                json.put("pushToken", FirebaseInstanceId.getInstance().getToken() != null ? FirebaseInstanceId.getInstance().getToken() : "");
                json.put("userId", getUserId(currentSite, areaControlSummary));
                // Only the low eight bits of the rights are sent, so 0x1FF becomes 255.
                json.put("permissions", getUserRights(currentSite, areaControlSummary) & 0xFF);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        // The body is set even with a null site, in which case it is "{}". If a put throws, the
        // fields added before it are still sent.
        mPostBody = json.toString();
    }

    private int getUserId(SitesFromDbModel currentSite, AreaControlSummary areaControlSummary)
    {
        int panelUserId = 0;

        // A site with neither IP module nor PCS counts as user 1 with full rights 0xFF. Otherwise
        // the first area's panel supplies both values, and 0 is used when that panel is missing.
        if (currentSite != null && currentSite.getIpModule() == null && currentSite.getPcs() == null)
        {
            panelUserId = 1;
        }
        else if (areaControlSummary != null && areaControlSummary.getAreasTheOriginal() != null && areaControlSummary.getAreasTheOriginal().size() > 0 &&
                areaControlSummary.getAreasTheOriginal().get(0).panel != null)
        {
            panelUserId = areaControlSummary.getAreasTheOriginal().get(0).panel.getUserId();
        }

        return panelUserId;
    }

    private int getUserRights(SitesFromDbModel currentSite, AreaControlSummary areaControlSummary)
    {
        int userRights = 0x00;

        if (currentSite != null && currentSite.getIpModule() == null && currentSite.getPcs() == null)
        {
            userRights = 0xFF;
        }
        else if (areaControlSummary != null && areaControlSummary.getAreasTheOriginal() != null && areaControlSummary.getAreasTheOriginal().size() > 0 &&
                areaControlSummary.getAreasTheOriginal().get(0).panel != null)
        {
            userRights = areaControlSummary.getAreasTheOriginal().get(0).panel.getUserRights();
        }

        return userRights;
    }
}
