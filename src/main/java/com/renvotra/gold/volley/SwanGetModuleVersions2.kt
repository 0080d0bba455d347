package com.renvotra.gold.volley

/**
 * Only serial goes into the query; a null serial is sent as the text "null".
 */
class SwanGetModuleVersions2(var serial: String?, var betaKey: String?, listener: ResponseListener?) : BasicRequest(Method.GET, "https://upgrade.vendor.example/versions/prod?serial=" + serial, null, listener) {

    init {
        this.timeout = 30000
    }

}
