/*
 * Turns each status response in a request set into a ModuleUpdateStatusResponse, records it on the
 * fragment under the module's serial and reloads the list. The request's tag, read by key from the
 * set's request list, supplies both the module type that picks the parser and the serial. It also
 * keeps the fragment's set of upgrading modules in step: it adds a serial while an upgrade is
 * flagged but unfinished, and removes it three seconds after completion.
 */
package com.renvotra.gold.Fragments

import android.os.Handler
import com.renvotra.gold.Models.GetCameraUpgradeStatusResponse
import com.renvotra.gold.Models.ModuleUpdateStatusResponse
import com.renvotra.gold.volley.BasicRequest
import com.renvotra.gold.volley.BasicRequestSet
import com.renvotra.gold.volley.GetModulesUpgradeStatusProcessNew
import timber.log.Timber

class UpgradeStatusCompletionListener(private val fragment: ModuleUpgradeFragment) : BasicRequestSet.OnCompletionListener {
    override fun onRequestSetCompleted(requestSet: BasicRequestSet?) {
        Timber.e("CHECKING PROCESS COMPLETED")
    }

    override fun onRequestCompleted(requestSet: BasicRequestSet?, key: Int, response: BasicRequest.Response?) {
        var responseObject : ModuleUpdateStatusResponse? = null

        // The key indexes requestList, so it must equal the request's position in the set.
        val moduleType = GetModulesUpgradeStatusProcessNew.getModuleType(requestSet?.requestList?.get(key)?.tag)

        // Module type 3 is a camera, which reports its status in a different format
        if(moduleType==3){
            responseObject =
                GetCameraUpgradeStatusResponse.fromJSON(
                    response?.data,
                    GetCameraUpgradeStatusResponse::class.java
                )?.let { ModuleUpdateStatusResponse.fromCameraUpgradeStatusResponse(it) }

        }
        else{
            // Other module types are parsed directly in the common status format; if parsing
            // yields null, nothing is recorded or reloaded.
            responseObject =
                ModuleUpdateStatusResponse.fromJSON(
                    response?.data,
                    ModuleUpdateStatusResponse::class.java
                )
        }

        responseObject?.let { upgradeStatusResponse->
            val serialNo = GetModulesUpgradeStatusProcessNew.getSerial(requestSet?.requestList?.get(key)?.tag)
            fragment?.let { fragment ->
                serialNo?.let { serial ->
                    when {
                        // A flagged but unfinished upgrade registers the serial. Responses that
                        // match neither branch only store the status.
                        upgradeStatusResponse.upgradeFlag && !upgradeStatusResponse.upgradeComplete -> {
                            fragment.addModuleInUpgrade(serial)
                        }
                        upgradeStatusResponse.upgradeComplete && upgradeStatusResponse.progress == 100 -> {
                            // This is the progress from the previous response. With no earlier
                            // entry it defaults to 100, so a module first seen already complete is
                            // never scheduled for removal.
                            val prevProgress = fragment.mModuleUpgradeStatusList[serial]?.progress ?: 100
                            if (prevProgress != 100) {
                                // Removal is deferred by 3000 ms and skipped if the fragment has
                                // since been detached. Handler() binds to the calling thread's
                                // looper.
                                Handler().postDelayed({
                                    if(fragment.isAdded)
                                        fragment.removeModuleInUpgrade(serial)
                                }, 3000)
                            }
                        }
                    }
                    // Stored after prevProgress is read, so the comparison sees the old value. The
                    // next completed response then finds 100 and schedules nothing.
                    fragment.mModuleUpgradeStatusList.put(serial, upgradeStatusResponse)
                    fragment.reloadList()
                }
            }
        }
    }
}
