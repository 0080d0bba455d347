/*
 * Applies the stored upgrade status of a site's PCS module to the fragment's submit button, using
 * the serial that GetModulesUpgradeStatusProcess derives from that module.
 */
package com.renvotra.gold.Fragments

import com.renvotra.gold.Models.SitesFromDbModel
import com.renvotra.gold.volley.GetModulesUpgradeStatusProcess
import kotlin.jvm.internal.Ref

/**-------PCS--------*/
class PcsDataListRunnable(private val site: SitesFromDbModel, private val fragment: ModuleUpgradeFragment, private val tmpList: Ref.ObjectRef<*>) : Runnable {

    override fun run() {
        if (fragment.isAdded) {
            val serial = GetModulesUpgradeStatusProcess.getSerialForModule(site?.pcs)
            serial?.let { serialN ->
                val upgradeStatusObj = fragment.mModuleUpgradeStatusList?.get(serialN)
                if (upgradeStatusObj != null) {
                    val upgradeStatus = fragment.getUpgradeStatus(serialN)
                    // Status 1 or 4 shows progress and registers the serial as upgrading. Status 2
                    // or 3 updates the button only when the serial is already registered and the
                    // fragment reports an update running.
                    when (upgradeStatus) {
                        1, 4 -> {
                            fragment.showStatusOnSubmitBtn(upgradeStatus, upgradeStatusObj.progress)
                            fragment.addModuleInUpgrade(serialN)
                        }
                        2, 3 -> {
                            if (fragment.isModuleInUpgrade(serialN) && fragment.isModuleUpdating()) {
                                fragment.showStatusOnSubmitBtn(upgradeStatus, upgradeStatusObj.progress)
                            }
                        }
                    }
                }
            }
        }
    }
}
