/*
 * Delayed task that restarts the site info fetch on the listener's SiteLogin.
 */
package com.renvotra.gold.Activities

class SiteLoginSiteInfoRunnable(private val listener: SiteLoginSiteInfoListener) : Runnable {
    override fun run() {
        listener.siteLogin.getSiteInfo()
    }

}
