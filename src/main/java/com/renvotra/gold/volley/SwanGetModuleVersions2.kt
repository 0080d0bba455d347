/*
 * Sends a GET to /prod on the Ip150 JSON base URL with the serial as a query parameter, and sets
 * timeout to 30000.
 */
package com.renvotra.gold.volley

import com.renvotra.gold.Constants.SwanInfo

class SwanGetModuleVersions2(var serial: String?, var betaKey: String?, listener: ResponseListener?) : BasicRequest(Method.GET, SwanInfo.getJsonStringUrlIp150() + "/prod?serial=" + serial, null, listener) {

    init {
        this.timeout = 30000
    }

}
