/*
 * Drives a polling loop: each completed site info fetch refreshes and checks the site, then
 * schedules the next fetch.
 */
package com.renvotra.gold.Activities

import android.os.Handler

import com.renvotra.gold.Models.SitesFromDbModel
import com.renvotra.gold.volley.GetSitesInfoProcess

class SiteLoginSiteInfoListener(val siteLogin: SiteLogin) :
    GetSitesInfoProcess.OnCompletionListener {
    override fun onProcessCompleted(process: GetSitesInfoProcess) {
        if (!siteLogin.isFinishing) {
            siteLogin.mGetSiteInfoRunning = false
            siteLogin.initOneSite()
            siteLogin.checkSite(siteLogin.site)
            // 1000 * 60 = 60,000 ms; the runnable calls getSiteInfo again, so polling repeats each
            // minute until the activity is finishing.
            Handler().postDelayed(SiteLoginSiteInfoRunnable(this), 1000 * 60)

        }
    }

    /**
     * Per-request results are ignored; all handling happens in onProcessCompleted.
     */
    override fun onRequestCompleted(
        process: GetSitesInfoProcess,
        sites: java.util.ArrayList<SitesFromDbModel>
    ) {}

}
