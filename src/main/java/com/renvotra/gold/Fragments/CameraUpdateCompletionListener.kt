/*
 * Receives completion callbacks from a BasicRequestSet and ignores them, since both the
 * per-request and the whole-set handlers have empty bodies.
 */
package com.renvotra.gold.Fragments

import com.renvotra.gold.volley.BasicRequest
import com.renvotra.gold.volley.BasicRequestSet

class CameraUpdateCompletionListener : BasicRequestSet.OnCompletionListener {
    override fun onRequestCompleted(requestSet: BasicRequestSet?, key: Int, response: BasicRequest.Response?) {
    }
    override fun onRequestSetCompleted(requestSet: BasicRequestSet?) {

    }
}
