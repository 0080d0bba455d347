/*
 * Posts an installer's billing customer details to the V5 billing API, keyed by the installer's
 * email rather than by a site. getBody re-serializes getJSONBody into mPostBody on each call, so
 * the details are read at send time. The customer type, country code, names, company, VAT number
 * and address all come from ClientBillingDetails.
 */
package com.renvotra.gold.volley;

import com.android.volley.Request.Method;
import com.renvotra.gold.Constants.SwanInfo;
import com.renvotra.gold.Models.GeneralSettings;

import java.util.Map;

import org.json.JSONObject;

public class SwanSetInstallerBilling extends BasicRequest {
    GeneralSettings.ClientBillingDetails mClientDetails;
    String mEmail;


    public SwanSetInstallerBilling(String email, GeneralSettings.ClientBillingDetails clientDetails, ResponseListener responseListener) {
        super(Method.POST, SwanInfo.getV5BaseUrl() + "billing/customer/", null, responseListener);
        mEmail = email;
        mClientDetails = clientDetails;
    }

    @Override
    public JSONObject getJSONBody() {
        JSONObject resultJSON = super.getJSONBody();
        // Both the details and the email must be non-null; otherwise no keys are added and only
        // the base class body is sent.
        if (mClientDetails != null && mEmail != null) {
            try {
                // The email is put as given, while every other string falls back to an empty
                // string when null, so those keys are still present.
                resultJSON.put("email", mEmail);
                // isCompany picks between the literal types "Company" and "Individual".
                resultJSON.put("type", mClientDetails.isCompany ? "Company" : "Individual");
                resultJSON.put("country", mClientDetails.country != null ? mClientDetails.country.getCode() : "");
                resultJSON.put("companyname", mClientDetails.companyName != null ? mClientDetails.companyName : "");
                // The VAT number is sent under the key "vat".
                resultJSON.put("vat", mClientDetails.vatNumber != null ? mClientDetails.vatNumber : "");
                resultJSON.put("firstname", mClientDetails.firstName != null ? mClientDetails.firstName : "");
                resultJSON.put("lastname", mClientDetails.lastName != null ? mClientDetails.lastName : "");
                resultJSON.put("address1", mClientDetails.address1 != null ? mClientDetails.address1 : "");
                resultJSON.put("address2", mClientDetails.address2 != null ? mClientDetails.address2 : "");
                resultJSON.put("city", mClientDetails.city != null ? mClientDetails.city : "");
                resultJSON.put("zip_code", mClientDetails.zipCode != null ? mClientDetails.zipCode : "");
            } catch (Exception ignored) {
            }
        }
        return resultJSON;
    }

    @Override
    public byte[] getBody() {
        mPostBody = getJSONBody().toString();
        return super.getBody();
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> superHeaders = super.getHeaders();
        superHeaders.put("Content-Type", "application/json");
        return superHeaders;
    }
}
