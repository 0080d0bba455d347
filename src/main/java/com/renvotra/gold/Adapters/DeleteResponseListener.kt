/*
 * Shared singleton response listener whose callback ignores every response it receives.
 */
package com.renvotra.gold.Adapters

import com.renvotra.gold.volley.BasicRequest

object DeleteResponseListener : BasicRequest.ResponseListener {
    override fun onResponse(response: BasicRequest.Response?) {
       
    }

}
