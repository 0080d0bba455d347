/*
 * Builds a GET for billing plans from the v5 base URL, with the site name, email and cpsn as query
 * values.
 */
package com.renvotra.gold.volley;

import com.renvotra.gold.Constants.SwanInfo;

import java.net.URLEncoder;

public class SwanGetBillingPlans extends BasicRequest {

    public SwanGetBillingPlans(String siteName, String email, String cpsn,ResponseListener rl){
        super(Method.GET,null,null,rl);
        // A null name or email throws inside encode and is caught, so mUrl is not assigned.
        try{
            // The site name and email are encoded; cpsn is appended as given.
            mUrl = SwanInfo.getV5BaseUrl()+"billing/plans?" +
                    "name="+URLEncoder.encode(siteName,"UTF-8") +
                    "&email="+URLEncoder.encode(email,"UTF-8") +
                    "&cpsn="+cpsn;
        }catch (Exception e){e.printStackTrace();}
    }
}
