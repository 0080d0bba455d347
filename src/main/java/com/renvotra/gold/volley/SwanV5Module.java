/*
 * Requests modules. The constructor sets POST, and getModuleList turns the request into a GET by
 * panel serial.
 */
package com.renvotra.gold.volley;

import com.android.volley.Request;
import com.renvotra.gold.Constants.SwanInfo;

/**
 * v5/module
 */
public class SwanV5Module extends BasicRequest
{
    public SwanV5Module(ResponseListener responseListener)
    {
        super(Request.Method.POST, SwanInfo.getNewServerURL() + "/v5/module", null, responseListener);
    }

    public SwanV5Module getModuleList(String panelSerial)
    {
        this.mRequestType = Request.Method.GET;
        // The serial is appended without encoding.
        this.mUrl += "?panelSerialNumber=" + panelSerial;
        return this;
    }
}
