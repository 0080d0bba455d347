/*
 * Sends one queued command on the IO dispatcher, then clears the running flag and asks the manager
 * for the next queued command.
 */
package com.renvotra.gold.Managers

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

suspend fun SiteConnectionManager.runQueuedCommandListCoroutine(command:Ref.ObjectRef<SiteConnectionManager.Companion.Command>, scope: CoroutineScope) {
    scope.async (Dispatchers.IO){
        sendCommand(command.element)
        // Cleared only after the send returns, so the next command starts strictly after this one.
        queuedCommandListRunning = false
        runQueuedCommandList()
    }
}
