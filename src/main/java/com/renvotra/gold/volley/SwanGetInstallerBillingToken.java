/*
 * Builds a GET to billing/client_token under the V5 base URL. The query carries the customer id
 * from RuntimeStatusManager's billing details and this device's id.
 */
package com.renvotra.gold.volley;

import com.renvotra.ApplicationController;
import com.android.volley.Request.Method;
import com.renvotra.gold.Constants.SwanInfo;
import com.renvotra.gold.Managers.RuntimeStatusManager;

import java.net.URLEncoder;

/**
 * Asks for a payment client token for the installer's billing customer, the installer twin of
 * SwanGetBillingClientToken.
 */
public class SwanGetInstallerBillingToken extends BasicRequest {
    public SwanGetInstallerBillingToken(ResponseListener rl) {
        super(Method.GET, null, null, rl);
        try {
            // Missing billing details or a missing customer id send an empty customerId. Only that
            // value is URL-encoded, and if building the URL throws, mUrl stays null.
            String customerId = RuntimeStatusManager.getInstance().getClientBillingDetails() != null ?
                    RuntimeStatusManager.getInstance().getClientBillingDetails().customerId : null;
            mUrl = SwanInfo.getV5BaseUrl() + "billing/client_token?" +
                    "customerId=" + URLEncoder.encode(customerId != null ? customerId : "", "UTF-8") +
                    "&deviceid=" + ApplicationController.getInstance().getDeviceID();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
