/*
 * Runs an upgrade of the logged-in site's IP module and shows its progress as a message log and a
 * progress bar. A ModuleUpgradeProcess is built for the site and its module, and progress is
 * queried once at startup. Its listener turns the numbered message types into log lines. A
 * progress report updates the bar only after a report's upgradeFlag has confirmed the upgrade is
 * running, and every progress report schedules another query two seconds later. onStartBtnClick
 * resets the screen and starts the update, and onProcessFinish re-enables the start button.
 */
package com.renvotra.gold.Activities

import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView

import com.renvotra.gold.Managers.RuntimeStatusManager
import com.renvotra.gold.Models.ModuleUpdateStatusResponse
import com.renvotra.gold.Models.SitesFromDbModel
import com.renvotra.gold.R
import com.renvotra.gold.volley.ModuleUpgradeProcess

import timber.log.Timber

class ModuleUpgradeActivity : BlueActionbarBaseActivity() {

    var mSite: SitesFromDbModel? = null
    /**
     * Becomes true on the first progress report whose upgradeFlag is set. It gates bar updates and
     * the finished message, so that reports arriving before confirmation leave the screen
     * untouched.
     */
    var mUpgradeProcessStarted: Boolean = false
    var mUpgradeProcess: ModuleUpgradeProcess? = null

    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_module_upgrade)
        title = "IP MODULE UPGRADE"
        mSite = RuntimeStatusManager.getInstance().siteLoginOneSiteSwanData
        mUpgradeProcess = ModuleUpgradeProcess(mSite, mSite?.getIpModule(), null)
        mUpgradeProcess?.getProgress(this)
        mUpgradeProcess?.setOnCompletionListener(object : ModuleUpgradeProcess.OnCompletionListener {
            override fun onStatusChange(process: ModuleUpgradeProcess, messageType: Int, data: Any?, notificationMessage: String?) {
                Timber.e("")
                // Callbacks that arrive after the activity has begun closing are ignored. This
                // also ends the progress polling loop.
                if (isFinishing || isDestroyed) return
                when(messageType) {
                    // upgrade started
                    1 -> {
                        displayMessage(messageType, "Upgrade started successfully")
                    }
                    // retrieving version list
                    2 -> {
                        displayMessage(messageType, "Retrieving version list")
                    }
                    // sending upgrade request
                    3 -> {
                        displayMessage(messageType, "Sending upgrade request")
                    }
                    // progress report
                    4 -> {
                        val obj = data as? ModuleUpdateStatusResponse
                        obj?.let {
                            // The start button is disabled on confirmation as well, which covers
                            // an upgrade that was already running when the screen opened.
                            if (!mUpgradeProcessStarted && it.upgradeFlag) {
                                mUpgradeProcessStarted = true
                                findViewById<Button>(R.id.startBtn).isEnabled = false
                            }
                            if (mUpgradeProcessStarted) {
                                findViewById<ProgressBar>(R.id.progressBar).progress = it.progress
                                displayMessage(messageType, "Progress " + it.progress + "%")
                            }
                        }
                        // Every progress report schedules the next query 2 s later (2 * 1000 =
                        // 2000 ms), so polling lasts as long as reports arrive. Later reports are
                        // dropped by the isFinishing/isDestroyed check above.
                        callRefreshProgress(process, 2)
                    }
                    // upgrade finished
                    5 -> {
                        // The finished message appears only if a running upgrade was seen.
                        if (mUpgradeProcessStarted) {
                            findViewById<ProgressBar>(R.id.progressBar).progress = 100
                            displayMessage(messageType, "Upgrade finished successfully")
                        }
                    }
                    // upgrade failed
                    6 -> {
                        displayMessage(messageType, "Upgrade failed * " + notificationMessage + " * " + data?.toString())
                    }
                    else -> {}
                }
            }

            // Re-enables start and clears the flag, so the next run must be confirmed again by
            // upgradeFlag.
            override fun onProcessFinish(process: ModuleUpgradeProcess) {
                Timber.e("")
                findViewById<Button>(R.id.startBtn).isEnabled = true
                mUpgradeProcessStarted = false
            }

            // Handler() binds to the calling thread's looper. The delay is sec * 1000 ms, so sec =
            // 2 gives 2000 ms.
            fun callRefreshProgress(process: ModuleUpgradeProcess?, sec: Int) {
                val handler = Handler()
                handler.postDelayed(object : Runnable {
                    override fun run() {
                        process?.getProgress(this@ModuleUpgradeActivity)
                    }
                }, (sec * 1000).toLong())
            }
        })
    }

    /**
     * Clears the log, the bar and the flag so that nothing from an earlier run carries over. The
     * button stays disabled until onProcessFinish.
     */
    fun onStartBtnClick(v: View) {
        findViewById<TextView>(R.id.messageList).text = ""
        findViewById<ProgressBar>(R.id.progressBar).progress = 0
        mUpgradeProcessStarted = false
        mUpgradeProcess?.startUpdate(this, true)
        findViewById<Button>(R.id.startBtn).isEnabled = false
    }

    /**
     * Formats each entry as " - [code] text", for example " - [4] Progress 40%". It then scrolls
     * to the bottom so the newest line is visible.
     */
    fun displayMessage(code: Int?, text: String?) {
        (findViewById<TextView>(R.id.messageList)).append(" - " + (if (code != null) "[" + code + "] " else null) + text + "\n")
        findViewById<ScrollView>(R.id.scrollView).fullScroll(View.FOCUS_DOWN)
    }
}
