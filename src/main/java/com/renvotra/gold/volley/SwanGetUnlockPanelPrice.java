/*
 * Issues a GET with no body to the V5 billing plans endpoint, with the plan fixed to panel_unlock.
 */
package com.renvotra.gold.volley;

import com.android.volley.Request.Method;
import com.renvotra.gold.Constants.SwanInfo;

public class SwanGetUnlockPanelPrice extends BasicRequest {
    public SwanGetUnlockPanelPrice(ResponseListener responseListener) {
        super(Method.GET, SwanInfo.getV5BaseUrl() + "billing/plans?plan=panel_unlock", null, responseListener);
    }

}
