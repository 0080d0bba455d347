/*
 * Requests the list of billing countries with a GET to the v5 billing countries endpoint.
 */
package com.renvotra.gold.volley;

import com.renvotra.gold.Constants.SwanInfo;

public class SwanGetBillingCountries extends BasicRequest {
    public SwanGetBillingCountries(ResponseListener rl){
        super(Method.GET, SwanInfo.getV5BaseUrl()+"billing/countries",null,rl);
    }
}
