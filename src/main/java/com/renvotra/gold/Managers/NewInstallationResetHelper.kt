/*
 * Resets an IP module for one site through a chain of asynchronous steps. run waits mDelay
 * milliseconds, registers connectToModule and starts a connection. A matching, successful
 * connection broadcast then registers moduleResetResponse and sends the reset command, and the
 * reply to that command ends the run. Either a failed connection or the reset reply clears
 * mIsRunning and reports once to the single completion listener. The chained setters must be
 * called before run, because each step reads the fields at the moment it executes.
 */
package com.renvotra.gold.Managers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.renvotra.ApplicationController
import com.renvotra.gold.Models.SitesFromDbModel
import com.renvotra.gold.R
import com.renvotra.gold.Services.ConnectOrDisconnectToIp150OrPcs

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

import timber.log.Timber

class NewInstallationResetHelper {

    interface OnCompletionListener {
        fun onResult(helper: NewInstallationResetHelper, status: Boolean, message: String)
    }

    /**
     * Set by run and cleared only when a connection fails or the reset reply arrives, so run does
     * nothing until then.
     */
    var mIsRunning = false
    var mModuleConnected: Boolean? = null
    var mCompletionListener: OnCompletionListener? = null
    var mSite: SitesFromDbModel? = null
    var mResetType = 0
    var mDelay: Long = 5000

    val context: Context
        get() = ApplicationController.getInstance()

    val connectToModule = object : BroadcastReceiver() {
        override fun onReceive(receiverContext: Context, intent: Intent) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(this)
            // The broadcast counts only if its "site Id" extra equals siteUserId joined to itself
            // with "#!#", so 7 gives "7#!#7"; any other id or a missing extra is treated as a
            // failure.
            mModuleConnected = if ("${mSite?.siteUserId}#!#${mSite?.siteUserId}" != intent.getStringExtra("site Id")) {
                false
            } else intent.getBooleanExtra("success", false)

            if (mModuleConnected == true) {
                val ipModuleModel = ConnectOrDisconnectToIp150OrPcs.activeSocket?.ipModuleModel
                // The reset receiver is registered before the command is sent so that its reply
                // cannot arrive unheard.
                LocalBroadcastManager.getInstance(receiverContext).registerReceiver(moduleResetResponse, IntentFilter("actionResetModuleResponse"))
                ConnectOrDisconnectToIp150OrPcs.startActionResetModule(context, ipModuleModel?.modulePassword, mResetType)
            } else {
                mIsRunning = false
                mCompletionListener?.onResult(this@NewInstallationResetHelper, false, TranslationManager.getString(R.string.cannot_connect_to_ip_module))
            }
        }
    }

    val moduleResetResponse = object : BroadcastReceiver() {
        override fun onReceive(receiverContext: Context, intent: Intent?) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(this)
            mIsRunning = false
            // A missing intent or extra gives -1; only code 1 is success, and the same code
            // selects the message passed to the listener.
            val resultCode = intent?.getIntExtra(Intent.EXTRA_RETURN_RESULT, -1) ?: -1
            val result = resultCode == 1
            Timber.e("RESET COMMAND " + if (result) "SUCCESS" else "FAILED * " + TranslationManager.getString(resultCode))
            mCompletionListener?.onResult(this@NewInstallationResetHelper, result, TranslationManager.getString(resultCode))
        }
    }

    fun setSite(site: SitesFromDbModel?): NewInstallationResetHelper {
        mSite = site
        return this
    }

    fun setOnCompletionListener(completionListener: OnCompletionListener): NewInstallationResetHelper {
        mCompletionListener = completionListener
        return this
    }

    fun setResetType(resetType: Int): NewInstallationResetHelper {
        this.mResetType = resetType
        return this
    }

    fun setDelay(delay: Long): NewInstallationResetHelper {
        this.mDelay = delay
        return this
    }

    fun run() {
        if (!mIsRunning) {
            mIsRunning = true
            RuntimeStatusManager.getInstance().setSiteLoginOneSiteSwanData(mSite)
            // Wait for the configured delay before connecting to the module
            val job = GlobalScope.launch {
                // launch completes only after this child finishes sleeping, so the completion
                // handler below fires after the delay.
                async(Dispatchers.IO) {
                    Thread.sleep(mDelay)
                }
            }

            job.invokeOnCompletion {
                Timber.e("PROCESS STARTED")
                LocalBroadcastManager.getInstance(context).registerReceiver(connectToModule, IntentFilter("ConnectionProcessFinished"))
                ConnectOrDisconnectToIp150OrPcs.startActionConnect(context, mSite, true)
            }
        }
    }
}
