/*
 * Sends a GET to /prod with the fixed query wolfboot=t on the Ip150 JSON base URL, and sets
 * timeout to 30000.
 */
package com.renvotra.gold.volley

import com.renvotra.gold.Constants.SwanInfo

class SwanGetModuleVersionsWolf(var serial: String?, var betaKey: String?, listener: ResponseListener?) : BasicRequest(Method.GET, SwanInfo.getJsonStringUrlIp150() + "/prod?wolfboot=t", null, listener) {

    init {
        this.timeout = 30000
    }

}
