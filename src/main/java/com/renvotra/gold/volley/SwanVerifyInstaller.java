/*
 * Verifies installer credentials by posting email and password, optionally with a panel serial, to
 * the installer verify endpoint. Both constructors share setBody.
 */
package com.renvotra.gold.volley;

import com.android.volley.Request;
import com.renvotra.gold.Constants.SwanInfo;
import com.renvotra.gold.UtilsKt;

import org.json.JSONObject;

import timber.log.Timber;

public class SwanVerifyInstaller extends BasicRequest
{
    public SwanVerifyInstaller(String email, String password, ResponseListener responseListener)
    {
        super(Request.Method.POST, SwanInfo.getNewServerURL() + "/v5/installer/verify", null, responseListener);
        setBody(email, password, null);
    }

    public SwanVerifyInstaller(String email, String password, String panelSerial, ResponseListener responseListener)
    {
        super(Request.Method.POST, SwanInfo.getNewServerURL() + "/v5/installer/verify", null, responseListener);
        setBody(email, password, panelSerial);
    }

    void setBody(String email, String password, String panelSerial)
    {
        try
        {
            JSONObject json = new JSONObject();

            json.put("email", UtilsKt.getNotNull(email));
            json.put("password", UtilsKt.getNotNull(password));
            // "serial" is sent only by the four-argument constructor with a non-null serial. The
            // three-argument form passes null, so the field is left out.
            if (panelSerial != null)
            {
                json.put("serial", UtilsKt.getNotNull(panelSerial));
            }

            mPostBody = json.toString();
        }
        catch (Exception e)
        {
            // On an exception the error is logged and no body is set here.
            Timber.e(e.getMessage());
        }
    }
}
