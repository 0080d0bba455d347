/*
 * Registers the device for push messages for a site. getJsonWithDeviceData collects the token,
 * instance id, device and app details, plus the previous identifiers when they differ from what
 * PushPreferences stored. Both constructors then add site name, email and a sandbox flag, and the
 * second one also adds the site's permissions. The unregister request reuses
 * getJsonWithDeviceData, so a change to it affects both requests. isSuccess reads the boolean
 * "success" of the reply.
 */
package com.renvotra.gold.volley;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.android.volley.Request;
import com.google.firebase.iid.FirebaseInstanceId;
import com.renvotra.ApplicationController;
import com.renvotra.gold.Constants.SwanInfo;
import com.renvotra.gold.PushPreferences;

import org.json.JSONObject;

@SuppressWarnings("ConstantConditions")
public class SwanV1PushRegister extends BasicRequest
{
    public SwanV1PushRegister(String currentSiteName, String currentSiteEmail, ResponseListener responseListener)
    {
        super(Request.Method.POST, SwanInfo.getNewServerURL() + "/v1/push/register", null, responseListener);

        // The application instance is used as the context, not one supplied by the caller.
        JSONObject json = getJsonWithDeviceData(ApplicationController.getInstance());

        try
        {
            json.put("siteName", currentSiteName);
            json.put("email", currentSiteEmail);
            json.put("sandbox", false);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        mPostBody = json.toString();
    }

    @SuppressWarnings("WeakerAccess")
    public SwanV1PushRegister(String currentSiteName, String currentSiteEmail, int siteRights, ResponseListener responseListener)
    {
        super(Request.Method.POST, SwanInfo.getNewServerURL() + "/v1/push/register", null, responseListener);

        JSONObject json = getJsonWithDeviceData(ApplicationController.getInstance());

        try
        {
            json.put("siteName", currentSiteName);
            json.put("email", currentSiteEmail);
            json.put("sandbox", false);
            // siteRights is sent as given, without the eight-bit mask that the config and login
            // requests apply.
            json.put("permissions", siteRights);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        mPostBody = json.toString();
    }

    public static boolean isSuccess(BasicRequest.Response response)
    {
        boolean status = false;

        if(response!=null && response.data != null)
        {
            try
            {
                // Malformed JSON or a missing "success" key yields false.
                status = new JSONObject(response.data).getBoolean("success");
            }
            catch (Exception e)
            {

            }
        }

        return status;
    }

    public static JSONObject getJsonWithDeviceData(Context context)
    {
        String appVersion = null;
        try
        {
            // If the package lookup fails, appVersion stays null and is still put into the body.
            appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        int sdkType = Build.VERSION.SDK_INT;
        final String deviceName = Build.MODEL;
        final String deviceOSVer = Build.VERSION.RELEASE;

        // These are the values stored at an earlier registration; they are compared below with the
        // current Firebase ones.
        final String oldToken = PushPreferences.getPushToken(ApplicationController.getInstance());
        final String oldInstanceId = PushPreferences.getInstanceId(ApplicationController.getInstance());

        final String newToken = FirebaseInstanceId.getInstance().getToken();
        final String newInstanceId = FirebaseInstanceId.getInstance().getId();

        JSONObject json = new JSONObject();

        try
        {
            json.put("pushToken", newToken);
            json.put("instanceId", newInstanceId);
            json.put("deviceDescription", deviceName);
            json.put("deviceType", "Android");
            json.put("osVersion", deviceOSVer);
            json.put("appVersion", appVersion);
            json.put("timeZone", 120);
            json.put("sdkType", sdkType);
            json.put("appIdentifier", "com.renvotra.gold");

            // Send the previously stored identifiers when they changed or were never sent
            if(newToken != null && !newToken.equals(oldToken) || !newInstanceId.equals(oldInstanceId) || !PushPreferences.getTokenSent(context))
            {
                json.put("pushTokenOld", oldToken);
                json.put("instanceIdOld", oldInstanceId);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return json;
    }
}
