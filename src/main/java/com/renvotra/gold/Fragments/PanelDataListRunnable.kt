/*
 * Refreshes the upgrade UI for a site's panel in two steps. First it reflects any recorded upgrade
 * status on the submit button. Then, if the panel is not being upgraded, it compares the installed
 * panel version with the latest known version for its type to show or hide the update bar. A
 * status of 1 or 4 in the first step registers the panel as upgrading, so the second step is
 * skipped in that case.
 */
package com.renvotra.gold.Fragments

import android.view.View
import android.widget.RelativeLayout
import com.renvotra.gold.Managers.TranslationManager
import com.renvotra.gold.Models.SitesFromDbModel
import com.renvotra.gold.Models.VersionNumber
import com.renvotra.gold.R
import com.renvotra.gold.customs.UpdateSubmitButton
import com.renvotra.gold.getPanelType
import kotlin.jvm.internal.Ref

class PanelDataListRunnable(private val site: SitesFromDbModel, private val fragment: ModuleUpgradeFragment, private val tmpList: Ref.ObjectRef<*>) : Runnable {
    override fun run() {
        if (fragment.isAdded) {
            site.panelSerialNo?.let { serial ->
                fragment.mModuleUpgradeStatusList?.let { upgradeStatusList ->
                    val upgradeStatusObj = upgradeStatusList[serial]
                    if (upgradeStatusObj != null) {
                        val panelUpgradeStatus = fragment.getUpgradeStatus(serial)
                        // Uses the same status rules as the other module runnables: 1 or 4 show
                        // progress and register the serial, while 2 or 3 show progress only for an
                        // already registered serial during a running update.
                        when (panelUpgradeStatus) {
                            1, 4 -> {
                                fragment.showStatusOnSubmitBtn(panelUpgradeStatus, upgradeStatusObj.progress)
                                fragment.addModuleInUpgrade(serial)
                            }
                            2, 3 -> {
                                if (fragment.isModuleInUpgrade(serial) && fragment.isModuleUpdating()) {
                                    fragment.showStatusOnSubmitBtn(panelUpgradeStatus, upgradeStatusObj.progress)
                                }
                            }
                        }
                    }
                }

                // Runs after the status step, so a serial registered just above for status 1 or 4
                // skips the version comparison.
                if (!fragment.isModuleInUpgrade(serial)) {
                    fragment.mPanelVersions?.let { versionsResponse ->
                        val ver = versionsResponse.getVersion(getPanelType(site.panelSerialNo))
                        ver?.let {
                            // A difference in either direction counts as an update and shows the
                            // bar; only an installed version equal to the latest hides it.
                            if (VersionNumber.compare(ver.version, site.panelVersion) != 0) {
                                fragment.view!!.findViewById<RelativeLayout>(R.id.bottomContainer).visibility=View.VISIBLE
                                fragment.view!!.findViewById<UpdateSubmitButton>(R.id.updateBtn).setText(
                                    TranslationManager.getString(R.string.update))
                            } else {
                                fragment.view!!.findViewById<RelativeLayout>(R.id.bottomContainer).visibility=View.GONE

                            }
                        }
                    }
                }
            }
        }
    }
}
