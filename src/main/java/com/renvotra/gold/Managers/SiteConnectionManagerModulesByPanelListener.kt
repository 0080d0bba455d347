/*
 * Adapts a request set's completion callback to a Runnable: results of individual requests are
 * ignored, and the optional listener runs when the whole set completes.
 */
package com.renvotra.gold.Managers

import com.renvotra.gold.volley.BasicRequest
import com.renvotra.gold.volley.BasicRequestSet

class SiteConnectionManagerModulesByPanelListener(private val onFinishListener: Runnable?) : BasicRequestSet.OnCompletionListener{
    override fun onRequestCompleted(requestSet: BasicRequestSet?, key: Int, response: BasicRequest.Response?) {
        // not in use
    }

    override fun onRequestSetCompleted(requestSet: BasicRequestSet?) {
        if (onFinishListener != null) {
            onFinishListener.run()
        }
    }
}
