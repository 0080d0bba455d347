/*
 * Connects to every known endpoint of a site at once, then releases pending commands. Inside one
 * launched coroutine, five IO jobs each try one source: the site's IP module, the site's PCS
 * module, the single module, a direct address, and the panel's module list. Each non-null result
 * is added to the shared connectionList. The launched job completes only after all of its child
 * jobs end, so the completion block sees every result. That block then optionally filters the
 * list, reports each connection, clears isConnecting, and runs non-queued commands before queued
 * ones.
 */
package com.renvotra.gold.Managers

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import timber.log.Timber

class SiteConnectionManagerConnectRunnable(private val manager: SiteConnectionManager) : Runnable{

    override fun run() {
        // GlobalScope ties this work to no lifecycle, so it keeps running after the caller is
        // gone.
        GlobalScope.launch {
            val ipModuleConnectionAsync = async(Dispatchers.IO) {
                manager.v5Site?.ipModule?.let {
                    manager.connectToModule(it)?.let { connectionResult ->
                        manager.connectionList.add(connectionResult)
                    }
                }
                Timber.e("CONNECTION PART FINISH * IP MODULE")
            }

            val pcsModuleConnectionAsync = async(Dispatchers.IO) {
                manager.v5Site?.pcsModule?.let {
                    manager.connectToModule(it)?.let { connectionResult ->
                        manager.connectionList.add(connectionResult)
                    }
                }
                Timber.e("CONNECTION PART FINISH * PCS MODULE")
            }

            val singleModuleConnectionAsync = async(Dispatchers.IO) {
                manager.v5Module?.let {
                    manager.connectToModule(it)?.let { connectionResult ->
                        manager.connectionList.add(connectionResult)
                    }
                }
                Timber.e("CONNECTION PART FINISH * SINGLE MODULE")
            }

            val addressConnectionAsync = async(Dispatchers.IO) {
                manager.connectToAddress()?.let {
                    manager.connectionList.add(it)
                }
                Timber.e("CONNECTION PART FINISH * ADDRESS")
            }

            val moduleListConnectionAsync = async(Dispatchers.IO) {
                manager.modulesByPanel?.moduleList?.forEach {
                    // Only IP or PCS modules from the panel list are tried; any other module type
                    // is skipped.
                    if (it.isIpModule || it.isPcs) {
                        manager.connectToModule(it)?.let { connectionResult ->
                            manager.connectionList.add(connectionResult)
                        }
                    }
                }
                Timber.e("CONNECTION PART FINISH * MODULES BY PANEL")
            }
        }.invokeOnCompletion {
            // Filtering happens before listeners are notified, so only the connections that remain
            // are reported.
            if (manager.filterOutConnectionsEnabled) {
                manager.filterOutConnections()
            }

            manager.connectionList?.forEach { manager.triggerOnConnectionChanged(it) }
            manager.isConnecting = false
            manager.runNonQueuedCommandList()
            manager.runQueuedCommandList()
        }
    }
}
