/*
 * Builds requests to the site endpoint and decides whether each one is sent. Each builder sets the
 * method, URL or body, and marks the request valid only when its inputs are enough. execute sends
 * valid requests through BasicRequest and answers the others locally. Builders that take a token
 * store a header, which getHeaders merges over the base headers.
 */
package com.renvotra.gold.volley;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Request;
import com.renvotra.gold.Constants.SwanInfo;
import com.renvotra.gold.Models.SitesFromDbModel;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import timber.log.Timber;

/**
 * v5/site
 */
@SuppressWarnings("ConstantConditions")
public class SwanV5Site extends BasicRequest
{
    boolean mIsValidRequest = false; // see execute() below: invalid requests are answered locally without a network call.
    /**
     * This stays null unless a token was given, and then getHeaders returns the base headers
     * unchanged.
     */
    HashMap<String, String> mCustomHeaders = null;


    public SwanV5Site(ResponseListener responseListener)
    {
        super(Request.Method.GET, SwanInfo.getNewServerURL() + "/v5/site?", null, responseListener);
    }

    public SwanV5Site(String url, ResponseListener responseListener)
    {
        // setBaseUrl runs after the default URL is set, and a request built this way is valid
        // without any builder call.
        this(responseListener);
        setBaseUrl(url);
        mIsValidRequest = true;
    }

    /**
     *
     * @param siteList sites to add to the query
     * @return self
     */
    public SwanV5Site requestForSites(List<SitesFromDbModel> siteList) {
        if(siteList!=null)
        {
            for(SitesFromDbModel site:siteList)
            {
                try
                {
                    if(mUrl!=null)
                    {
                        if(!mUrl.toLowerCase().startsWith("http://") && !mUrl.toLowerCase().startsWith("https://"))
                        {
                            mUrl = "http://" + mUrl;
                        }

                        if(!mUrl.contains("?")) mUrl+="?";

                        if(!site.isStaticIpOnlySite())
                        {
                            // Each site that is not static-IP-only adds its own encoded pair with
                            // a trailing "&". For example, sites A/a@x and B/b@y on ".../v5/site?"
                            // give "...?&name=A&email=a%40x&&name=B&email=b%40y&".
                            mUrl += "&name=" + URLEncoder.encode(site.getSiteUserId(), "UTF-8") + "&email=" + URLEncoder.encode(site.getSiteEmailId(), "UTF-8") + "&";
                            // Only such a site makes the request valid, so a list of
                            // static-IP-only sites leaves it unsent.
                            mIsValidRequest = true;
                        }
                    }
                }
                catch (Exception e)
                {
                    // A site that fails is logged, and the loop goes on with the next one.
                    Timber.e(e.getMessage());
                }
            }
        }
        return this;
    }

    /**
     *
     * @return self
     */
    public SwanV5Site requestForDummySite()
    {
        // Replaces the whole URL, dropping any earlier query.
        mUrl = SwanInfo.getNewServerURL() + "/v5/site?" + "name=test&email=test@test.com";
        mIsValidRequest = true;
        return this;
    }

    /**
     *
     * @return self
     */
    @SuppressWarnings({"UnusedReturnValue", "SpellCheckingInspection"})
    public SwanV5Site requestChangePanel(SitesFromDbModel site, String panelSerial)
    {
        // A null site becomes an empty name and email, which leaves the request invalid below.
        final String siteName = (site!=null? site.getSiteUserId() : "");
        final String siteEmail = (site!=null? site.getSiteEmailId() : "");

        return requestChangePanel(siteName, siteEmail, panelSerial);
    }

    /**
     *
     * @return self
     */
    @SuppressWarnings({"UnusedReturnValue", "SpellCheckingInspection", "WeakerAccess"})
    public SwanV5Site requestChangePanel(String siteName, String siteEmail, String panelSerial)
    {
        mRequestType = Request.Method.PATCH;

        try
        {
            JSONObject json = new JSONObject();
            json.put("email", siteEmail);
            json.put("siteName", siteName);
            json.put("panelSerial", panelSerial);
            mPostBody = json.toString();
            // Both name and email must be non-empty; the panel serial is not checked.
            mIsValidRequest = !TextUtils.isEmpty(siteName) && !TextUtils.isEmpty(siteEmail);
        }
        catch (Exception ignored)
        {

        }

        return this;
    }

    /**
     *
     * @return self
     */
    @SuppressWarnings("ConstantConditions")
    public SwanV5Site requestRegisterCameras(String token, String data)
    {
        mRequestType = Request.Method.POST;
        mPostBody = data;
        // The request is always valid, even with no token or empty data.
        mIsValidRequest = true;

        if(!TextUtils.isEmpty(token))
        {
            mCustomHeaders = new HashMap<>();
            mCustomHeaders.put("Token", token);
        }

        return this;
    }

    /**
     *
     * @return self
     */
    @SuppressWarnings({"UnusedReturnValue", "SpellCheckingInspection", "WeakerAccess"})
    public SwanV5Site requestEditSiteName(String token, String oldSiteName, String newSiteName, String siteEmail)
    {
        mRequestType = Request.Method.PATCH;

        if(!TextUtils.isEmpty(token))
        {
            mCustomHeaders = new HashMap<>();
            mCustomHeaders.put("Token", token);
        }

        try
        {
            JSONObject json = new JSONObject();
            json.put("siteName", oldSiteName);
            json.put("siteNameNew", newSiteName);
            json.put("email", siteEmail);
            mPostBody = json.toString();
            // All three values must be non-empty. If building the JSON throws, the previous
            // validity is kept.
            mIsValidRequest = !TextUtils.isEmpty(oldSiteName) && !TextUtils.isEmpty(newSiteName) && !TextUtils.isEmpty(siteEmail);
        }
        catch (Exception ignored)
        {

        }

        return this;
    }

    @Override
    public Map<String, String> getHeaders()
    {
        final Map<String, String> headers = super.getHeaders();

        if(mCustomHeaders!=null)
        {
            // Custom values override base headers that have the same key.
            headers.putAll(mCustomHeaders);
        }

        return headers;
    }

    @Override
    public void execute(Context context)
    {
        if(mIsValidRequest)
        {
            super.execute(context);
        }
        else
        {
            // The local answer passes 200 to deliverResponse.
            deliverResponse(1, null, null, 200, null);
        }
    }

}
