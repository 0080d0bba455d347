package com.renvotra.gold.Activities

import android.view.View
import com.renvotra.gold.volley.BasicRequest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PingResponseListener(private val activity: SitesListActivity) : BasicRequest.ResponseListener {

    override fun onResponse(response: BasicRequest.Response?) {
        //if activity is in the middle of finishing, then don't try to update anything
        if(!activity.isFinishing){
            // Each step touches views, so all run on the main thread; isFinishing is checked before
            // launch and again after the wait.
            GlobalScope.launch(Dispatchers.Main) {
                //once we get the response, hide the signal spinner
                withContext(Dispatchers.Main) {
                    activity.signalProgressBar.visibility = View.GONE
                }

                //once we get the response, update the device connection int
                withContext(Dispatchers.Main) {
                    // Runs before setListAdapter so the rebuilt list shows the new status.
                    activity.updateSwanConnectionStatus(response)
                }

                //once we get the response, display the updated connection status
                withContext(Dispatchers.Main) {
                    activity.setListAdapter()
                }

                //once we get the response, set ping bool to false
                withContext(Dispatchers.Main) {
                    // Cleared before the 30-second suspend, so the flag already reads false during
                    // the wait; delay suspends without blocking the main thread.
                    activity.mSendPingToSwanRunning = false

                    //once the ping is complete, start new ping countdown
                    delay(30000)
                    if (!activity.isFinishing && !activity.isDestroyed) {
                        activity.sendPingToSwan()
                    }
                }
            }
        }
    }
}
