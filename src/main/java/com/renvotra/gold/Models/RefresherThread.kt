/*
 * Polls a managed connection's panel status on a background thread until it is interrupted or the
 * connection goes inactive. run calls pollStatus, which loops over update. update sets up a
 * cryptor if none exists, reads the system status and records an error code on failure, then
 * always sleeps five seconds. A failed read, or an interrupt during that sleep, calls
 * killComSocket to tear the connection down. managedConnection must be set before the thread
 * starts, because most steps dereference it with !!.
 */
package com.renvotra.gold.Models

import android.content.Context

import com.renvotra.ApplicationController
import com.renvotra.gold.Cryptor
import com.renvotra.gold.R
import com.renvotra.gold.Services.ConnectOrDisconnectToIp150OrPcs

import java.nio.charset.Charset
import java.util.concurrent.Semaphore

import timber.log.Timber

class RefresherThread() : Thread() {

    /**
     *
     * @Description
     * private variable which sets the refresh run execution delay
     */
    private val _msautoUpdateDelay = 5000


    var isRunning: Boolean = true

    var managedConnection: ManagedConnection? = null

    constructor(managedConnection: ManagedConnection?) : this() {
        this.managedConnection = managedConnection
    }


    @Throws(InterruptedException::class)
    fun update(): Boolean {
        try {
            if (managedConnection == null) return false
            var status: Boolean
            // The cryptor is created once per connection result and then reused. Its key is one of
            // two fixed strings, chosen by whether ipModuleModel reports isPcs.
            if (managedConnection?.connectionResult?.cryptor == null) {
                managedConnection?.connectionResult?.cryptor = Cryptor()
                managedConnection?.connectionResult?.cryptor?.type = Cryptor.e_cryptor_type.CRYPTOR_PDX_256_ECB
                managedConnection?.connectionResult?.cryptor?.setKey(if (managedConnection!!.connectionResult!!.ipModuleModel != null && managedConnection!!.connectionResult!!.ipModuleModel!!.isPcs) "admin".toByteArray(Charset.forName("UTF-8")) else "paradox".toByteArray(Charset.forName("UTF-8")))
            }
            if (managedConnection!!.module!!._panel.readSystemStatus()) {
                status = true
            } else {
                Timber.e("readSystemStatus error")
                status = false
                // An error already recorded during the panel read is kept. The generic code is
                // filled in only when none was set.
                if (managedConnection!!.module!!._error == 0)
                    managedConnection!!.module!!._error = R.string.UnknownresultcodeCOLON
                killComSocket(false)
            }
            return status
        } catch (e: Exception) {
            if (managedConnection!!.module!!._error == 0)
                managedConnection!!.module!!._error = R.string.UnknownresultcodeCOLON
            Timber.e("exception:")
            e.printStackTrace()
        } finally {
            // This sleep runs on every path, including the early return for a null connection, and
            // it is what paces the polling loop.
            try {
                Thread.sleep(_msautoUpdateDelay.toLong())
            } catch (ex: InterruptedException) {
                // An interrupt here means shutdown. The error code is saved, _prepareDisconnect
                // runs, and the saved code is put back before the socket is killed.
                val recordedError = managedConnection?.module?._error ?: 0
                val gate = Semaphore(1)
                gate.acquire()
                managedConnection?.module?._prepareDisconnect()
                managedConnection!!.module!!._error = recordedError

                killComSocket(false)
                gate.release()
                ex.printStackTrace()
            }

        }
        // Reached only after an exception was caught, so that failure is reported as false.
        return false
    }

    private fun pollStatus() {
        try {
            Timber.d("WATCHING>>>>>>>>>>>>>>>>>>>>>>>>")
            Thread.sleep(2)
            Timber.d(" %s", Thread.interrupted())
            // The loop ends on an interrupt or when the connection becomes inactive. update itself
            // supplies the delay between passes.
            while (!Thread.interrupted()) {
                if (!managedConnection!!.isActive) {
                    return
                }
                try {
                    update()
                } catch (e: Exception) {
                    Timber.tag(javaClass.name)
                            .wtf("refresh thread thrown an exception please handle !!!!! shouldn't happen !!!!")
                    e.message
                }

            }
        } catch (e: InterruptedException) {
            Timber.e("startMonitoring() INTERRUPTED")
        } catch (e: Exception) {
            Timber.e("startMonitoring() FAILED")
            e.printStackTrace()
        }

    }


    override fun run() {
        pollStatus()
    }


    /**
     * Returns true once every teardown step has run. If any step throws, the later steps are
     * skipped and the method returns false.
     */
    fun killComSocket(reconnect: Boolean): Boolean {
        try {
            // When refreshThread is this thread, this interrupt, together with isActive being set
            // to false, ends the polling loop.
            managedConnection?.refreshThread?.interrupt()

            managedConnection?.refreshThread?.isRunning = false
            managedConnection?.connectTask?.cancel(true)
            managedConnection?.connectionResult?.tcpTurn?.shutDown()
            managedConnection?.isActive = false
            if (ConnectOrDisconnectToIp150OrPcs.activeSocket != null && ConnectOrDisconnectToIp150OrPcs.activeSocket.success)
                ConnectOrDisconnectToIp150OrPcs.activeSocket.close("from installer")

            val app = ApplicationController.getInstance()
            // Widget socket cleanup is always requested, even when no active socket was open.
            ConnectOrDisconnectToIp150OrPcs.startActionCleanupWidgetSocket(app as Context, managedConnection?.connectionResult)
            return true
        } catch (ex: Exception) {

        }

        return false
    }
}
