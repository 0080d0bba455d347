/*
 * When a sites-info process completes, this reloads all sites from the local data source and
 * copies each site's daysLeft from the process result, matching by id. A coroutine then refreshes
 * the list adapter and pings every site on the IO dispatcher. It redraws the list a second later
 * and, thirty seconds after that, calls launchSwanServer. Each stage first checks isFinishing, so
 * a closing activity stops the remaining steps.
 */
package com.renvotra.gold.Activities

import com.renvotra.gold.InsightBaseActivity
import com.renvotra.gold.Models.SitesFromDbModel
import com.renvotra.gold.volley.GetSitesInfoProcess
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

internal class LaunchSwanServerListener constructor(private val activity: SitesListActivity) : GetSitesInfoProcess.OnCompletionListener {


    override fun onProcessCompleted(process: GetSitesInfoProcess) {
        if(activity.isFinishing){
            return
        }

        activity.mV5SiteRunning = false

        activity.sitesFromDbModels = InsightBaseActivity.dataSource.getAllSites()
        // Stored sites with no matching id in process.siteList keep their daysLeft. For example, a
        // stored site with id 7 and a process entry with id 7 and daysLeft 12 ends with daysLeft
        // 12.
        activity.sitesFromDbModels.forEach { site -> process.siteList.find { it.id == site.id }?.let { site.daysLeft = it.daysLeft } }

        GlobalScope.launch(Dispatchers.Main) {
            if (activity.isFinishing) return@launch
            withContext(Dispatchers.Main) {
                // skip the list refresh while the user is dragging an item
                val adapter = activity.siteListAdapter
                // With no adapter yet, setListAdapter still runs. Only an adapter that exists and
                // is dragging skips the refresh.
                if (adapter == null || !adapter.isDragging()) {

                    Timber.d("update list granted")
                    activity.setListAdapter()
                    activity.siteListAdapter?.apply {


                        setHasSwanConnection(activity.hasSwanConnection)
                        if (activity.sitesFromDbModels.size > 0) {
                            // A shallow clone gives the adapter its own list object while sharing
                            // the site items. An empty list leaves the adapter's data unchanged.
                            setUpdatedList(activity.sitesFromDbModels.clone() as ArrayList<SitesFromDbModel>)
                        }
                    }
                }
            }

            if (activity.isFinishing) return@launch
            withContext(Dispatchers.IO){
                activity.sendPingForAllSites( activity.sitesFromDbModels)
            }

            withContext(Dispatchers.Main){
                // The redraw waits one second after sendPingForAllSites returns.
                delay(1_000)
                if (activity.isFinishing) return@withContext
                activity.siteListAdapter?.notifyDataSetChanged()
            }

            withContext(Dispatchers.IO) {
                // The delay runs on the IO dispatcher. launchSwanServer is called about 31 seconds
                // after the pings return, unless the activity is finishing by then.
                delay(30_000)
                if (activity.isFinishing) return@withContext
                activity.launchSwanServer()
            }


        }



    }

    /**
     * Intentionally empty, because all the work is driven by onProcessCompleted.
     */
    override fun onRequestCompleted(process: GetSitesInfoProcess, returnedListOfSites: ArrayList<SitesFromDbModel>?) {}
} // LaunchSwanServerListener
