/*
 * Shows an update-available screen built from intent extras: the latest version string and the
 * mustUpgrade flag decide the title, the message and the secondary button's label. onCreate and
 * onNewIntent both run getExtras and then setGuiAndListeners, in that order, because the labels
 * read the fields that getExtras fills. The primary button opens the store listing for this
 * package. The secondary button either closes the whole task or returns a result code to the
 * caller, and Back does nothing.
 */
package com.renvotra.gold.Activities

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.TextView
import com.renvotra.gold.InsightBaseActivity
import com.renvotra.gold.Managers.TranslationManager
import com.renvotra.gold.R
import com.renvotra.gold.openPlayStore

class NewAppVersionActivity : InsightBaseActivity(), View.OnClickListener {
    /**
     * Starts empty and is replaced in getExtras; it shows up in both the title and the message.
     */
    internal var latestVersion: String = ""
    internal var upgradeAvailable: Boolean = false
    /**
     * Picks both the secondary button's label in setGuiAndListeners and what that button does in
     * onClick.
     */
    internal var mustUpgrade: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.new_version_available_layout)

        getExtras()
        setGuiAndListeners()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onBackPressed() {
        // Back navigation is ignored on this screen
    }

    private fun getExtras() {
        // The !! makes a "latestVersion" string extra a precondition: if it is missing, this
        // throws and the screen never builds.
        latestVersion = intent.getStringExtra("latestVersion")!!
        upgradeAvailable = intent.getBooleanExtra("upgradeAvailable", false)
        mustUpgrade = intent.getBooleanExtra("mustUpgrade", false)
    }

    private fun setGuiAndListeners() {
        try {
            // If getPackageInfo throws NameNotFoundException, every later line in the try is
            // skipped, so no label is translated and neither button gets a click listener.
            val currentAppVersion = packageManager.getPackageInfo(packageName, 0).versionName
            (findViewById<View>(R.id.update_text) as TextView).text = TranslationManager.getString(R.string.update)
            (findViewById<View>(R.id.available_text) as TextView).text = TranslationManager.getString(R.string.available)
            (findViewById<View>(R.id.secondary_btn) as Button).text = TranslationManager.getString(
                if (mustUpgrade) R.string.close_application else R.string.continue_using_app
            )
            (findViewById<View>(R.id.primary_btn) as Button).text = TranslationManager.getString(R.string.update_application)
            (findViewById<View>(R.id.version_available_title) as TextView).text = TranslationManager.getString(R.string.application_update_available) + " " + latestVersion
            // For current version 1.2 and latest 1.3 this yields "<update_first>(1.2). <mandatory
            // or optional text> (1.3)." with the first version glued to the text and the second
            // preceded by a space.
            val versionMessage = StringBuilder()
                .append(TranslationManager.getString(R.string.application_update_first))
                .append("(").append(currentAppVersion).append(").")
                .append(" ")
                .append(if (mustUpgrade) TranslationManager.getString(R.string.application_update_mandatory) else TranslationManager.getString(R.string.application_update_no_mandatory))
                .append(" ")
                .append("(").append(latestVersion).append(")").append(".")
                .toString()
            (findViewById<View>(R.id.version_available_message) as TextView).text = versionMessage
            (findViewById<View>(R.id.primary_btn) as Button).setOnClickListener(this)
            (findViewById<View>(R.id.secondary_btn) as Button).setOnClickListener(this)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.primary_btn -> openPlayStore(this, packageName)
            // finishAffinity closes this activity and the activities below it in the task that
            // share its affinity. The result code is only set on the optional-update path.
            R.id.secondary_btn -> if (mustUpgrade) {
                finishAffinity()
            } else {
                setResult(RESULT_CODE_MANDATORY_UPDATE_CANCELED)
                finish()
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Repeats the same two setup steps; setOnClickListener replaces the earlier listener
        // rather than adding a second one.
        getExtras()
        setGuiAndListeners()
    }

    companion object {
        /**
         * Sent back through setResult only when the user dismisses an update that is not
         * mandatory.
         */
        val RESULT_CODE_MANDATORY_UPDATE_CANCELED = 5001
    }
}
