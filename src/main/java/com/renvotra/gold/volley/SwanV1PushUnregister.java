/*
 * Removes the device's push registration for a site, sending the same device payload as
 * registration plus site name, email and sandbox flag.
 */
package com.renvotra.gold.volley;

import com.android.volley.Request;
import com.renvotra.ApplicationController;
import com.renvotra.gold.Constants.SwanInfo;

import org.json.JSONObject;

@SuppressWarnings("ConstantConditions")
public class SwanV1PushUnregister extends BasicRequest
{
    public SwanV1PushUnregister(String currentSiteName, String currentSiteEmail, ResponseListener responseListener)
    {
        super(Request.Method.POST, SwanInfo.getNewServerURL() + "/v1/push/unregister", null, responseListener);

        // The old token and instance id are included under the same conditions as in registration.
        JSONObject json = SwanV1PushRegister.getJsonWithDeviceData(ApplicationController.getInstance());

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

    public static boolean isSuccess(BasicRequest.Response response)
    {
        boolean status = false;

        if(response!=null && response.data != null)
        {
            try
            {
                // Unlike registration, success is judged from an integer "StatusCode" equal to
                // 200. A missing key or data that is not JSON gives false.
                status = new JSONObject(response.data).getInt("StatusCode") == 200;
            }
            catch (Exception e)
            {

            }
        }

        return status;
    }
}
