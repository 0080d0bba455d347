package com.renvotra.gold.volley;

import com.renvotra.ApplicationController;
import com.renvotra.gold.Constants.SwanInfo;

import java.net.URLEncoder;

public class SwanGetBillingClientToken extends BasicRequest {
    public SwanGetBillingClientToken(String siteName, String siteEmail, ResponseListener rl){
        super(Method.GET,null,null,rl);
        try{
            // The site name and email are URL-encoded. If encoding fails, the error is printed and
            // mUrl stays unset here.
            mUrl = SwanInfo.getV5BaseUrl()+"billing/client_token?" +
                    "siteName="+ URLEncoder.encode(siteName,"UTF-8") +
                    "&email="+URLEncoder.encode(siteEmail,"UTF-8") +
                    "&deviceid="+ApplicationController.getInstance().getDeviceID();
        }catch (Exception e){e.printStackTrace();}
    }
}
