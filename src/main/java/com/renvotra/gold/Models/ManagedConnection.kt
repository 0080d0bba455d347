/*
 * Bundles the state of one panel connection: its site, module, connect task and refresher thread,
 * plus flags for progress and result.
 */
package com.renvotra.gold.Models

import android.os.AsyncTask
import com.renvotra.gold.PNNeware

class ManagedConnection {
    var site: SitesFromDbModel? = null
    var module: PNNeware? = null
    var connectTask: AsyncTask<*, *, *>? = null
    var refreshThread: RefresherThread? = null
    var seqNumber: Int = 1
    var isActive: Boolean = false
    var connectionResult: ConnectionResult? = null
    var inConnectionProgress: Boolean = false
    var panelType: String? = null
}
