/*
 * Posts installer credentials, the site name and email, and a panel serial to
 * /v5/installer/assignPanel as one JSON body. Each value passes through getNotNull before it is
 * put.
 */
package com.renvotra.gold.volley

import com.renvotra.gold.Constants.SwanInfo
import com.renvotra.gold.getNotNull
import org.json.JSONObject
import timber.log.Timber

class SwanInstallerAssignPanel(
    installerEmail: String?,
    installerPassword: String?,
    siteName: String?,
    siteEmail: String?,
    panelSerial: String?,
    listener: ResponseListener?
) : BasicRequest(Method.POST, SwanInfo.getNewServerURL() + "/v5/installer/assignPanel", null, listener) {

    /**
     * Status codes 0, 1 and 2 for failed, success and panel already in use. This class never reads
     * them itself.
     */
    companion object {
        const val STATUS_FAILED = 0
        const val STATUS_SUCCESS = 1
        const val STATUS_PANEL_ALREADY_IN_USE = 2
    }

    init {
        try {
            val json = JSONObject()
            json.put("iemail", installerEmail.getNotNull())
            json.put("ipassword", installerPassword.getNotNull())
            json.put("siteemail", siteEmail.getNotNull())
            json.put("sitename", siteName.getNotNull())
            json.put("panel", panelSerial.getNotNull())
            // If any put throws, the exception is logged and mPostBody is not assigned here.
            mPostBody = json.toString()
        } catch (e: Exception) {
            Timber.e(e)
        }
    }
}
