/*
 * Posts the same five fields as the assign request to /v5/installer/unassignPanel. Only the URL
 * differs between the two.
 */
package com.renvotra.gold.volley

import com.renvotra.gold.Constants.SwanInfo
import com.renvotra.gold.getNotNull
import org.json.JSONObject
import timber.log.Timber

class SwanInstallerUnassignPanel(
    installerEmail: String?,
    installerPassword: String?,
    siteName: String?,
    siteEmail: String?,
    panelSerial: String?,
    listener: ResponseListener?
) : BasicRequest(Method.POST, SwanInfo.getNewServerURL() + "/v5/installer/unassignPanel", null, listener) {

    /**
     * The keys "iemail", "ipassword", "siteemail", "sitename" and "panel" match the assign request
     * exactly. A change to one body likely needs the same change in the other.
     */
    init {
        try {
            val json = JSONObject()
            json.put("iemail", installerEmail.getNotNull())
            json.put("ipassword", installerPassword.getNotNull())
            json.put("siteemail", siteEmail.getNotNull())
            json.put("sitename", siteName.getNotNull())
            json.put("panel", panelSerial.getNotNull())
            mPostBody = json.toString()
        } catch (e: Exception) {
            Timber.e(e)
        }
    }
}
