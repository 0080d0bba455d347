/*
 * Handles the version-check response for one module. It parses the body into the fragment's
 * version list, tags each entry with the module's type, clears the running flag and reloads the
 * list.
 */
package com.renvotra.gold.Fragments

import com.renvotra.gold.Models.IPModuleModel
import com.renvotra.gold.Models.ModuleVersion
import com.renvotra.gold.Models.ModuleVersionResponse
import com.renvotra.gold.volley.BasicRequest

class CheckForUpdatesResponseListener(private val module: IPModuleModel, private val fragment: ModuleUpgradeFragment) : BasicRequest.ResponseListener {

    override fun onResponse(response: BasicRequest.Response) {
        // Responses that arrive after the fragment is detached are dropped, and the running flag
        // is left as it was.
        if (fragment.isAdded) {
            fragment.mPcsModuleVersions = ModuleVersionResponse.fromJSON(response.data, ModuleVersionResponse::class.java)

            fragment.mPcsModuleVersions?.let {
                if (it.versionList != null) {
                    for (versions: ModuleVersion in it.versionList!!) {
                        // Each parsed entry gets the queried module's type, overwriting any type
                        // it was parsed with.
                        versions.type = module.moduleType
                    }
                }
            }
            fragment.mCheckForPcsModuleUpdatesRunning = false

            fragment.reloadList()
        }
    }
}
