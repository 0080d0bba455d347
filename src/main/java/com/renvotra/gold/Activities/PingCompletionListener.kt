/*
 * Applies the first successful ping response for one site to that site's model, clears the site's
 * refreshing flag and redraws the site list, skipping all of this once the activity is finishing.
 */
package com.renvotra.gold.Activities

import com.renvotra.gold.Models.SitesFromDbModel
import com.renvotra.gold.volley.BasicRequest
import com.renvotra.gold.volley.BasicRequestSet
import com.renvotra.gold.volley.CameraRequestAppPingStatus

class PingCompletionListener(private val site: SitesFromDbModel, private val activity: SitesListActivity) : BasicRequestSet.OnCompletionListener {

    // Only the first successful response for the site is applied
    var responseReceived = false

    override fun onRequestCompleted(requestSet: BasicRequestSet, key: Int, response: BasicRequest.Response?) {
        // Failed or null responses do not set the flag, so a later success in the same set can
        // still be applied.
        if (!activity.isFinishing && response != null && response.isSuccess && !responseReceived) {
            responseReceived = true
            CameraRequestAppPingStatus.parseResponse(site, key, response)
            site.isRefreshingAreas = false
            activity.siteListAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * Nothing happens when the set ends, so if no request succeeded, isRefreshingAreas is not
     * cleared here.
     */
    override fun onRequestSetCompleted(requestSet: BasicRequestSet) {
    }

}
