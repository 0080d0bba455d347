/*
 * Updates the fragment's submit button from the stored upgrade status of one IP module. The status
 * is looked up by the serial that GetModulesUpgradeStatusProcess derives from the module.
 */
package com.renvotra.gold.Fragments

import com.renvotra.gold.Models.V5Site
import com.renvotra.gold.volley.GetModulesUpgradeStatusProcess

class IpDataListRunnable(private val ipModule: V5Site.Module, private val fragment: ModuleUpgradeFragment, private val tmpList: ArrayList<*>) : Runnable {

    override fun run() {
        if (fragment.isAdded) {
            ipModule?.let {
                val serial = GetModulesUpgradeStatusProcess.getSerialForModule(it)
                serial?.let { serialN ->
                    val upgradeStatusObj = fragment.mModuleUpgradeStatusList[serialN]
                    if (upgradeStatusObj != null) {
                        // Statuses 1 and 4 always show progress and mark the module as upgrading.
                        // Statuses 2 and 3 show progress only if this module is already marked and
                        // the fragment reports an update in progress. Any other value changes
                        // nothing.
                        val upgradeStatus = fragment.getUpgradeStatus(serialN)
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
}
