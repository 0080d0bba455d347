/*
 * Builds requests to the push "config" endpoint. The constructor assembles a POST body from the
 * site, the user's notification filter and the device's push token. requestFilterConfigGet turns
 * the same object into a GET that reads the filter back through query parameters. The user id and
 * permission byte come from getPanelUserId and getUserRights, which read the first area of the
 * shared RuntimeStatusManager summary, so for sites that are not local that summary has to be
 * loaded first. isSuccess interprets the reply.
 */
package com.renvotra.gold.volley;

import android.net.Uri;

import com.android.volley.Request;
import com.google.firebase.iid.FirebaseInstanceId;
import com.renvotra.gold.Constants.SwanInfo;
import com.renvotra.gold.Managers.RuntimeStatusManager;
import com.renvotra.gold.Models.PushUsersResponse;
import com.renvotra.gold.Models.SitesFromDbModel;

import org.json.JSONObject;

@SuppressWarnings({"ConstantConditions", "unused", "WeakerAccess"})
public class SwanV1PushConfig extends BasicRequest
{
    public SwanV1PushConfig(SitesFromDbModel currentSite, PushUsersResponse.PushSettings pushSettings, ResponseListener responseListener)
    {
        super(Request.Method.POST, SwanInfo.getNewServerURL() + "/v1/push/config", null, responseListener);

        // With a null site no body is built here, so the request keeps whatever body BasicRequest
        // already holds.
        if (currentSite != null)
        {
            try
            {
                JSONObject json = new JSONObject();
                JSONObject filterJson = new JSONObject();

                // With no settings the "filter" field is still sent, as an empty object.
                if (pushSettings != null)
                {
                    filterJson.put("Arm/Disarm",pushSettings.armDisarm);
                    filterJson.put("Alarm/Panic", pushSettings.alarmPanic);
                    filterJson.put("Troubles", pushSettings.troubles);
                }

                json.put("email", currentSite.getSiteEmailId());
                json.put("siteName", currentSite.getSiteUserId());
                json.put("pushToken", FirebaseInstanceId.getInstance().getToken());
                json.put("userId", getPanelUserId(currentSite));
                // The mask keeps the low eight bits, so a rights value of 0x1FF is sent as 255,
                // and so is -1.
                json.put("permissions", getUserRights(currentSite) & 0xFF);
                json.put("filter", filterJson);
                json.put("i18n", "en");
                mPostBody = json.toString();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    public SwanV1PushConfig requestFilterConfigGet(SitesFromDbModel currentSite)
    {
        // The method becomes GET even when the site is null. The query is appended to the current
        // URL, so calling this twice repeats the parameters.
        mRequestType = Request.Method.GET;
        if(currentSite!=null)
        {
            // Site name, email and token are percent-encoded ("My Home" becomes "My%20Home").
            mUrl += "?siteName=" + Uri.encode(currentSite.getSiteUserId()) + "&email=" +
                    Uri.encode(currentSite.getSiteEmailId()) + "&pushToken=" + Uri.encode(FirebaseInstanceId.getInstance().getToken());
        }
        return this;
    }

    public static int getPanelUserId(SitesFromDbModel currentSite)
    {
        int panelUserId = 0;

        // A site with neither an IP module nor a PCS gets user id 1. Otherwise the id of the first
        // area's panel is used, and 0 when the summary, its area list or that panel is missing.
        if (currentSite != null && currentSite.getIpModule() == null && currentSite.getPcs() == null)
        {
            panelUserId = 1;
        }
        else if (RuntimeStatusManager.getInstance().getAreaControlSummary() != null && RuntimeStatusManager.getInstance().getAreaControlSummary().getAreasTheOriginal() != null && RuntimeStatusManager.getInstance().getAreaControlSummary().getAreasTheOriginal().size() > 0 &&
                RuntimeStatusManager.getInstance().getAreaControlSummary().getAreasTheOriginal().get(0).panel != null)
        {
            panelUserId = RuntimeStatusManager.getInstance().getAreaControlSummary().getAreasTheOriginal().get(0).panel.getUserId();
        }

        return panelUserId;
    }

    public static int getUserRights(SitesFromDbModel currentSite)
    {
        int userRights = 0x00;

        // Uses the same branches as getPanelUserId: full rights 0xFF for a site without IP module
        // and PCS, the first area's panel rights otherwise, and 0 when neither is available.
        if (currentSite != null && currentSite.getIpModule() == null && currentSite.getPcs() == null)
        {
            userRights = 0xFF;
        }
        else if (RuntimeStatusManager.getInstance().getAreaControlSummary() != null && RuntimeStatusManager.getInstance().getAreaControlSummary().getAreasTheOriginal() != null && RuntimeStatusManager.getInstance().getAreaControlSummary().getAreasTheOriginal().size() > 0 &&
                RuntimeStatusManager.getInstance().getAreaControlSummary().getAreasTheOriginal().get(0).panel != null)
        {
            userRights = RuntimeStatusManager.getInstance().getAreaControlSummary().getAreasTheOriginal().get(0).panel.getUserRights();
        }

        return userRights;
    }

    public static boolean isSuccess(BasicRequest.Response response)
    {
        boolean status = false;

        if(response!=null && response.data != null)
        {
            try
            {
                // A reply that is not JSON, or that lacks a boolean "success", is caught and
                // reported as false.
                status = new JSONObject(response.data).getBoolean("success");
            }
            catch (Exception e)
            {

            }
        }

        return status;
    }
}
