/*
 * Posts a migration upgrade for one stored site and authenticates with the site's email activation
 * token in a Token header. The body, built once in the constructor, carries the site's email, site
 * id, module password, installer email and migration details, with empty strings in place of
 * nulls.
 */
package com.renvotra.gold.volley;

import com.android.volley.Request.Method;
import com.renvotra.gold.Constants.SwanInfo;
import com.renvotra.gold.Models.SitesFromDbModel;

import java.util.Map;

import org.json.JSONObject;

public class SwanV1MigrationUpgrade extends BasicRequest {
    String mToken;

    public SwanV1MigrationUpgrade(SitesFromDbModel sitesFromDbModel, ResponseListener responseListener) {
        super(Method.POST, SwanInfo.getMigrationBaseUrl() + "/v1/migration_upgrade", null, responseListener);
        // With a null site, mToken stays null and no body is set here; getHeaders then sends an
        // empty Token header.
        if (sitesFromDbModel != null) {
            mToken = sitesFromDbModel.emailActivationToken;
            try {
                // Create the JSON.
                JSONObject json = new JSONObject();

                // Missing migration details are sent as an empty object, so "details" is still an
                // object.
                JSONObject migrationDetails = sitesFromDbModel.migrationDetails != null ? sitesFromDbModel.migrationDetails.toJSON() : new JSONObject();

                json.put("email", sitesFromDbModel.getSiteEmailId() != null ? sitesFromDbModel.getSiteEmailId() : "");
                json.put("siteid", sitesFromDbModel.getSiteUserId() != null ? sitesFromDbModel.getSiteUserId() : "");
                json.put("modulepass", sitesFromDbModel.getSiteServerPassword() != null ? sitesFromDbModel.getSiteServerPassword() : "");
                json.put("details", migrationDetails);
                json.put("installeremail", sitesFromDbModel.getInstallerEmail() != null ? sitesFromDbModel.getInstallerEmail() : "");
                mPostBody = json.toString();
            } catch (Exception ignored) {
            }
        }
    }


    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> superHeaders = super.getHeaders();
        superHeaders.put("Content-Type", "application/json");
        // The Token header is added on every request, as an empty string when no token was read.
        superHeaders.put("Token", mToken != null ? mToken : "");
        return superHeaders;
    }
}
