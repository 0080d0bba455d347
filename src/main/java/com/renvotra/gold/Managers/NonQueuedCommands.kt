/*
 * Sends every pending non-queued command at once on the IO dispatcher, then clears the list and
 * lets the manager start the list again.
 */
package com.renvotra.gold.Managers

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

suspend fun SiteConnectionManager.runNonQueuedCommandListCoroutine(scope: CoroutineScope) {
    // async returns at once, so every send is only started while the lock is held. The commands
    // run concurrently, and the list is cleared before they finish.
    synchronized(nonQueuedCommandList) {
        // walk the list backwards, sending each command on the IO dispatcher
        var idx: Int = nonQueuedCommandList.size-1
        while (idx >= 0) {
            val command: SiteConnectionManager.Companion.Command = nonQueuedCommandList.get(idx)
            scope.async (Dispatchers.IO) {

                sendCommand(command)
            }
            idx--
        }
        nonQueuedCommandList.clear()
        // The running flag is reset before the restart call, so runNonQueuedCommandList can pick
        // up commands added later.
        nonQueuedCommandListRunning = false
        runNonQueuedCommandList()
    }

}
