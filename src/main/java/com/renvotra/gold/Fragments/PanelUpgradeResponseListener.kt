/*
 * Logs the panel upgrade response body at error level and does nothing else with it.
 */
package com.renvotra.gold.Fragments

import com.renvotra.gold.volley.BasicRequest
import timber.log.Timber

class PanelUpgradeResponseListener () : BasicRequest.ResponseListener {
    override fun onResponse(response: BasicRequest.Response?) {
        Timber.e("PANEL UPGRADE RESULT = " + response?.data)
    }
}
