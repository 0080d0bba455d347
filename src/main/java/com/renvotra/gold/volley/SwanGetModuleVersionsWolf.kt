package com.renvotra.gold.volley

/**
 * The query is fixed; neither serial nor betaKey is put into it.
 */
class SwanGetModuleVersionsWolf(var serial: String?, var betaKey: String?, listener: ResponseListener?) : BasicRequest(Method.GET, "https://upgrade.vendor.example/versions/prod?wolfboot=t", null, listener) {

    init {
        this.timeout = 30000
    }

}
