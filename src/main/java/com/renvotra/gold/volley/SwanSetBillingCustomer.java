/*
 * Posts the billing customer details of one site to the V5 billing API. The site supplies the
 * email and site name; ClientBillingDetails supplies the customer type, country code, names,
 * company, VAT number and address. getBody serializes getJSONBody into mPostBody on each call, so
 * changes made to the held objects before sending are included.
 */
package com.renvotra.gold.volley;

import com.android.volley.Request.Method;
import com.renvotra.gold.Constants.SwanInfo;
import com.renvotra.gold.Models.GeneralSettings;
import com.renvotra.gold.Models.SitesFromDbModel;

import java.util.Map;

import org.json.JSONObject;

public class SwanSetBillingCustomer extends BasicRequest {
    SitesFromDbModel mSite;
    GeneralSettings.ClientBillingDetails mClientDetails;


    public SwanSetBillingCustomer(SitesFromDbModel site, GeneralSettings.ClientBillingDetails clientDetails, ResponseListener responseListener) {
        super(Method.POST, SwanInfo.getV5BaseUrl() + "billing/customer", null, responseListener);
        mSite = site;
        mClientDetails = clientDetails;
    }

    @Override
    public JSONObject getJSONBody() {
        JSONObject resultJSON = super.getJSONBody();
        // If either the site or the details are null, none of these keys are added and only the
        // base class body is sent.
        if (mClientDetails != null && mSite != null) {
            try {
                // Each null value becomes an empty string so its key is still sent; for example, a
                // missing vatNumber goes out as "vatnumber": "".
                resultJSON.put("email", mSite.getSiteEmailId() != null ? mSite.getSiteEmailId() : "");
                resultJSON.put("sitename", mSite.getSiteUserId() != null ? mSite.getSiteUserId() : "");
                // isCompany picks one of two literal types, and the country is sent as its code
                // rather than as the object.
                resultJSON.put("type", mClientDetails.isCompany ? "Company" : "Individual");
                resultJSON.put("country", mClientDetails.country != null ? mClientDetails.country.getCode() : "");
                resultJSON.put("companyname", mClientDetails.companyName != null ? mClientDetails.companyName : "");
                resultJSON.put("vatnumber", mClientDetails.vatNumber != null ? mClientDetails.vatNumber : "");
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
