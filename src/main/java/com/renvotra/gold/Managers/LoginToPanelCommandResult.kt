/*
 * Starts an IO job that logs into the panel with a user code. It proceeds only when the code is
 * non-empty and the manager has a site and is connected. It fills in the main connection's IP
 * module model if that is absent, records the code on the site and on RuntimeStatusManager, then
 * builds a PNNeware for that connection and connects it.
 */
package com.renvotra.gold.Managers

import android.content.Context
import android.text.TextUtils
import com.renvotra.gold.Models.ConnectionResult
import com.renvotra.gold.Models.IPModuleModel
import com.renvotra.gold.PNNeware
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

fun CoroutineScope.loginToPanelCommandResult(manager: SiteConnectionManager, userCode: String?, context: Context){
    async(Dispatchers.IO) {
        if (!TextUtils.isEmpty(userCode) && manager.site != null && manager.isConnected) {
            var selectedConnectionResult: ConnectionResult? = manager.mainConnection
            if (selectedConnectionResult?.ipModuleModel == null && selectedConnectionResult != null) {
                selectedConnectionResult.ipModuleModel =
                    IPModuleModel.fromV5Module(selectedConnectionResult.module)
            }
            manager.site?.setUserCode(userCode);
            val runtimeInstance = RuntimeStatusManager.getInstance()
            runtimeInstance.setUserCodeForLoginCall(userCode)
            manager.connectedModule = PNNeware(context, manager.site, selectedConnectionResult)

            try {
                // Connection failures are only printed, so the async job still completes without
                // an exception.
                manager.connectedModule?.connect()
            }catch (ex: Exception){
                ex.printStackTrace()
            }

        }
    }
}
