/*
 * Builds requests to the user endpoint. The constructor makes a GET, and each builder method edits
 * the URL, method or body and returns this for chaining, so calls take effect in the order they
 * are made.
 */
package com.renvotra.gold.volley;

import android.net.Uri;

import com.android.volley.Request;
import com.google.firebase.iid.FirebaseInstanceId;
import com.renvotra.gold.Constants.SwanInfo;

import org.json.JSONObject;

public class SwanV1User extends BasicRequest
{
    public SwanV1User(ResponseListener responseListener)
    {
        super(Request.Method.GET, SwanInfo.getNewServerURL() + "/v1/user", null, responseListener);
    }

    @SuppressWarnings("ConstantConditions")
    public SwanV1User requestVerifyToken(String token)
    {
        // The token is appended as given, without encoding.
        mUrl += "?token=" + token;
        return this;
    }

    /**
     * Appends the action to the URL and posts the email together with the push token.
     */
    @SuppressWarnings({"UnusedReturnValue", "SpellCheckingInspection"})
    public SwanV1User requestToken(String command, String email)
    {
        // The command becomes a path segment, so "reset" gives ".../v1/user/reset". A query added
        // later by checkEmail follows that segment.
        mUrl += "/" + command;
        mRequestType = Request.Method.POST;

        try
        {
            final JSONObject json = new JSONObject();

            json.put("email", email);
            json.put("pushToken", FirebaseInstanceId.getInstance().getToken());

            mPostBody = json.toString();
        }
        catch (Exception ignored)
        {
        }

        return this;
    }

    @SuppressWarnings({"unused", "UnusedReturnValue"})
    public SwanV1User checkEmail(String parameterEmail)
    {
        // The email is URL-encoded before it is appended.
        mUrl = mUrl+ "?email="+Uri.encode(parameterEmail);
        return this;
    }

    @SuppressWarnings("UnusedReturnValue")
    public SwanV1User requestCreateNewAccount(String body)
    {
        // The body is used exactly as given, and the method switches to POST.
        mPostBody = body;
        mRequestType = Request.Method.POST;
        return this;
    }

}
