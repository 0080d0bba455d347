/*
 * Tells the push server which stored sites this device wants notifications for. The body starts
 * from the device data built by SwanV1PushRegister and adds a "site" array read from the local
 * sites database, filtered by each site's push flag and its stored login settings. getBody
 * rebuilds the body each time it is called, so the database is read when the body is requested,
 * not when the request is constructed.
 */
package com.renvotra.gold.volley;

import com.android.volley.Request.Method;
import com.renvotra.ApplicationController;
import com.renvotra.gold.Constants.SwanInfo;
import com.renvotra.gold.Databases.SitesRepository;
import com.renvotra.gold.Managers.GeneralSettingsManager;
import com.renvotra.gold.Models.GeneralSettings;
import com.renvotra.gold.Models.SitesFromDbModel;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SwanPushSync extends BasicRequest {
    SitesRepository mDataSource;

    public SwanPushSync(ResponseListener responseListener) {
        super(Method.POST, SwanInfo.getPushServerURL() + "/v2/push/sync", null, responseListener);
    }

    /**
     * Creates the repository on first use and opens it whenever it is not open, so getJSONBody can
     * run more than once.
     */
    void openDatabase() {
        if (mDataSource == null) {
            mDataSource = new SitesRepository(ApplicationController.getInstance());
        }
        if (!mDataSource.isOpen()) {
            mDataSource.open();
        }
    }

    @Override
    public JSONObject getJSONBody() {
        JSONObject json = SwanV1PushRegister.getJsonWithDeviceData(ApplicationController.getInstance());
        // If anything below throws, including the database, the body is not built and the
        // request fails instead of going out without a "site" key.
        try {
            openDatabase();
            ArrayList<SitesFromDbModel> sitesArrayList = mDataSource.getAllSites();
            JSONArray siteArray = new JSONArray();
            // A null site list gives an empty "site" array rather than an error.
            if (sitesArrayList != null) {
                for (SitesFromDbModel itemFromDB : sitesArrayList) {
                    GeneralSettings.SiteSettings siteDetails = GeneralSettingsManager.getSiteSettings(ApplicationController.getInstance(), itemFromDB);

                    //The site is fully valid for push if it worked in the app or if the master logged in.
                    boolean validForPush = siteDetails.successfulLoggedIn || siteDetails.lastLoginIsMaster;
                    // Only a push flag of exactly 1 counts; for example, a site with push enabled
                    // but with neither a successful login nor a master last login is left out.
                    if (itemFromDB.getPushEnabled() == 1 && validForPush) {
                        JSONObject jsonSiteData = new JSONObject();
                        jsonSiteData.put("siteName", itemFromDB.getSiteUserId());
                        jsonSiteData.put("email", itemFromDB.getSiteEmailId());

                        siteArray.put(jsonSiteData);
                    }
                }
            }
            json.put("site", siteArray);

        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        return json;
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
