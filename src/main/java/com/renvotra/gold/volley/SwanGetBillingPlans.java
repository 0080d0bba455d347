package com.renvotra.gold.volley;

import com.renvotra.gold.Constants.SwanInfo;

import java.net.URLEncoder;

public class SwanGetBillingPlans extends BasicRequest {

    public SwanGetBillingPlans(String siteName, String email, String cpsn,ResponseListener rl){
        super(Method.GET,null,null,rl);
        try{
            // Only the site name is encoded; email and cpsn are appended as given.
            mUrl = SwanInfo.getV5BaseUrl()+"billing/plans?" +
                    "name="+URLEncoder.encode(siteName,"UTF-8") +
                    "&email="+email +
                    "&cpsn="+cpsn;
        }catch (Exception e){e.printStackTrace();}
    }
}
