/*
 * Shows the status of a site migration on one screen and keeps it current. The status reaches
 * mMigrationStatus from three sources: the launching intent, broadcasts whose payload names the
 * logged-in site, and polling. Polling works in a loop: checkMigrationStatus fetches the site from
 * the server, derives a status from its tags, redraws, then calls initStatusCheckHandler to
 * schedule the next check a minute later. mMigrationStatus selects both the layout drawn by
 * updateViews and the action of the positive button. onStop drops the receiver and any pending
 * check, and onRestart restores both.
 */
package com.renvotra.gold.Activities

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.text.Html
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.renvotra.gold.Managers.RuntimeStatusManager
import com.renvotra.gold.Managers.TranslationManager
import com.renvotra.gold.Models.BasicConvertibleObject
import com.renvotra.gold.Models.SitesFromDbModel
import com.renvotra.gold.Models.V5SiteResponse
import com.renvotra.gold.R
import com.renvotra.gold.volley.SwanV5Site

import org.json.JSONObject

open class MigrationStatusActivity : BlueActionbarBaseActivity() {

    /**
     * Holds at most one pending delayed check, because initStatusCheckHandler clears it before
     * posting a new one.
     */
    var mStatusCheckHandler: Handler? = null
    /**
     * Prevents overlapping server requests. It is cleared only inside the response callback, and
     * only when the activity is not finishing.
     */
    var mIsCheckingMigrationStatus: Boolean = false

    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_migration_status)
        findViewById<Button>(R.id.positiveBtn).setOnClickListener {
            onPositiveBtnClick()
        }
        findViewById<Button>(R.id.negativeBtn).setOnClickListener {
            onNegativeBtnClick()
        }
        updateViewWithIntent(intent)
        // The filter's action is the same string as the status extra key, so a broadcast reaches
        // this receiver only when sent with that action.
        registerReceiver(mMigrationStatusReceiver, IntentFilter(EXTRA_MIGRATION_STATUS))
        // If the intent marks the migration as just started, the first check waits a minute.
        // Otherwise the server is asked at once. A null intent takes the waiting path.
        if (mMigrationStatus == STATUS_MIGRATION_IN_PROGRESS) {
            if (intent == null || intent.getBooleanExtra(EXTRA_MIGRATION_STARTED, false)) {
                initStatusCheckHandler()
            } else {
                checkMigrationStatus()
            }
        }
        toggleBackButton(false)
    }

    /**
     * Accepts a broadcast only if its notification JSON has a SiteID equal, ignoring case, to the
     * logged-in site's siteUserId. For example, "ab12" matches "AB12". Missing or unparsable JSON
     * leaves valid false, and the broadcast is ignored.
     */
    val mMigrationStatusReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            val status = intent?.getIntExtra(EXTRA_MIGRATION_STATUS, -1)
            val notificationData = intent?.getStringExtra(EXTRA_NOTIFICATION_DATA)
            var valid = false
            try {
                val jo = JSONObject(notificationData)
                valid = RuntimeStatusManager.getInstance().siteLoginOneSiteSwanData?.siteUserId?.equals(jo.getString("SiteID"), ignoreCase = true) ?: false
            }
            catch (e: Exception) {}
            // A missing status extra reads as -1, so such broadcasts are dropped even when the
            // site matches.
            if (status!! >= 0 && valid) {
                updateViewWithIntent(intent)
            }
        }
    }

    /**
     * Unregistering a receiver that is not registered throws, hence the try. Removing callbacks
     * stops polling while the screen is hidden.
     */
    override fun onStop() {
        try { unregisterReceiver(mMigrationStatusReceiver) } catch (e: Exception) {}
        mStatusCheckHandler?.removeCallbacksAndMessages(null)
        super.onStop()
    }

    /**
     * Checks immediately on return instead of waiting out a fresh minute.
     */
    override fun onRestart() {
        super.onRestart()
        registerReceiver(mMigrationStatusReceiver, IntentFilter(EXTRA_MIGRATION_STATUS))
        if (mMigrationStatus == STATUS_MIGRATION_IN_PROGRESS) {
            checkMigrationStatus()
        }
    }

    /**
     * Back is swallowed, and onCreate also hides the action bar back button, so the dialog buttons
     * are the only way out.
     */
    override fun onBackPressed() {}

    var mMigrationStatus = STATUS_MIGRATION_IN_PROGRESS

    /**
     * A missing status extra defaults to in progress. Any queued check is cancelled here; the next
     * one is scheduled only by a later checkMigrationStatus response.
     */
    fun updateViewWithIntent(intent: Intent?) {
        this.mMigrationStatus = intent?.getIntExtra(EXTRA_MIGRATION_STATUS, STATUS_MIGRATION_IN_PROGRESS)!!
        mStatusCheckHandler?.removeCallbacksAndMessages(null)
        updateViews()
    }

    /**
     * Resets the title view and both buttons to their defaults first, so that each branch only has
     * to hide what it does not use. Any status other than success, error or regional restriction
     * draws the in-progress layout.
     */
    fun updateViews() {
        findViewById<TextView>(R.id.main_title).visibility = View.GONE
        findViewById<Button>(R.id.positiveBtn).visibility = View.VISIBLE
        findViewById<Button>(R.id.negativeBtn).visibility = View.VISIBLE
        if (mMigrationStatus == STATUS_MIGRATION_SUCCESS) {
            title = TranslationManager.getString(R.string.migration_successful)
            findViewById<TextView>(R.id.text).text = Html.fromHtml(TranslationManager.getString(R.string.migration_success_message))
            findViewById<Button>(R.id.negativeBtn).visibility = View.GONE
            findViewById<Button>(R.id.positiveBtn).text = TranslationManager.getString(R.string.proceed_to_billing)
            findViewById<ImageView>(R.id.image).setImageResource(R.drawable.ic_migration_success)
        }
        else if (mMigrationStatus == STATUS_MIGRATION_ERROR) {
            title = TranslationManager.getString(R.string.migration_failed)
            findViewById<TextView>(R.id.text).text = Html.fromHtml(TranslationManager.getString(R.string.migration_failed_message))
            findViewById<Button>(R.id.negativeBtn).visibility = View.GONE
            findViewById<Button>(R.id.positiveBtn).text = TranslationManager.getString(R.string.go_back_to_app)
            findViewById<ImageView>(R.id.image).setImageResource(R.drawable.ic_migration_failed)
        }
        else if (mMigrationStatus == STATUS_REGIONAL_RESTRICTION) {
            title = TranslationManager.getString(R.string.migrate_pmh_site)
            findViewById<TextView>(R.id.main_title).text = TranslationManager.getString(R.string.regional_restriction)
            findViewById<TextView>(R.id.main_title).visibility = View.VISIBLE
            findViewById<TextView>(R.id.main_title).gravity = Gravity.CENTER
            findViewById<TextView>(R.id.text).text = Html.fromHtml(TranslationManager.getString(R.string.regional_restriction_message))
            findViewById<TextView>(R.id.text).gravity = Gravity.CENTER
            findViewById<Button>(R.id.negativeBtn).visibility = View.GONE
            findViewById<Button>(R.id.positiveBtn).text = TranslationManager.getString(R.string.CLOSE)
            findViewById<ImageView>(R.id.image).setImageResource(R.drawable.ic_migration_failed)
        }
        else {
            title = TranslationManager.getString(R.string.migrating_site_in_progress)
            findViewById<TextView>(R.id.text).text = Html.fromHtml(TranslationManager.getString(R.string.migration_in_progress_text))
            findViewById<Button>(R.id.positiveBtn).text = TranslationManager.getString(R.string.go_back_to_app)
            findViewById<Button>(R.id.negativeBtn).text = TranslationManager.getString(R.string.proceed_to_billing)
            findViewById<ImageView>(R.id.image).setImageResource(R.drawable.ic_migration_in_progress)
        }
    }

    /**
     * Both in progress and error lead to the site list, success opens billing, and regional
     * restriction just closes this screen.
     */
    open fun onPositiveBtnClick() {
        when(mMigrationStatus) {
            STATUS_MIGRATION_IN_PROGRESS ->
                goToSiteList()
            STATUS_MIGRATION_SUCCESS ->
                goToBilling()
            STATUS_MIGRATION_ERROR ->
                goToSiteList()
            STATUS_REGIONAL_RESTRICTION ->
                finish()
            else -> {}
        }
    }

    /**
     * Empty here. Since it is open, a subclass may supply the negative action.
     */
    open fun onNegativeBtnClick() {
    }

    fun goToSiteList() {
        val intent = android.content.Intent(this, SitesListActivity::class.java)
        // If SitesListActivity is already in the task, the activities above it are removed rather
        // than stacking a new copy.
        intent.addFlags(android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
        finish()
    }

    fun goToBilling() {
        startActivity(Intent(this, PaymentRenewalActivity::class.java))
        finish()
    }

    /**
     * 60000 ms is one minute between checks. Nothing is scheduled once the activity is finishing.
     */
    fun initStatusCheckHandler() {
        if (!isFinishing) {
            mStatusCheckHandler?.removeCallbacksAndMessages(null)
            mStatusCheckHandler = Handler()
            mStatusCheckHandler?.postDelayed(object : Runnable {
                override fun run() {
                    checkMigrationStatus()
                }
            }, 60000)
        }
    }

    /**
     * The callback parses the response into V5SiteResponse and takes its first site. It writes
     * that site's JSON into the shared logged-in site record and recomputes the status from it.
     * When no site comes back, the status stays unchanged. In either case the flag is cleared and
     * the next check is scheduled, so polling continues after success or error too.
     */
    fun checkMigrationStatus() {
        if (!isFinishing && !mIsCheckingMigrationStatus) {
            mIsCheckingMigrationStatus = true
            val server = SwanV5Site { basicResponse ->
                if (!isFinishing) {
                    val sitesResponse = BasicConvertibleObject.fromJSON(basicResponse?.data, V5SiteResponse::class.java)
                    val site = sitesResponse?.first
                    if (site != null) {
                        val data = RuntimeStatusManager.getInstance().siteLoginOneSiteSwanData
                        data?.siteSwanData = site.toJSON().toString()
                        mMigrationStatus = getStatusFromSite(RuntimeStatusManager.getInstance().siteLoginOneSiteSwanData)
                        updateViews()
                    }
                    mIsCheckingMigrationStatus = false
                    initStatusCheckHandler()
                }
            }
            val site = RuntimeStatusManager.getInstance().siteLoginOneSiteSwanData
            // Requests only the single logged-in site.
            server.requestForSites(listOf(site)).execute(this)
        }
    }

    /**
     * Status codes travel as the EXTRA_MIGRATION_STATUS int, and the extras are the keys read by
     * onCreate and the receiver.
     */
    companion object {
        @JvmField
        val STATUS_MIGRATION_IN_PROGRESS = 0
        @JvmField
        val STATUS_MIGRATION_SUCCESS = 1
        @JvmField
        val STATUS_MIGRATION_ERROR = 2
        @JvmField
        val STATUS_REGIONAL_RESTRICTION = 3

        @JvmField
        val EXTRA_MIGRATION_STARTED = "migration_started"
        @JvmField
        val EXTRA_MIGRATION_STATUS = "migration_status"
        @JvmField
        val EXTRA_NOTIFICATION_DATA = "notification_data"

        /**
         * Refreshes the site's tags from its stored swan data, then checks them. upgrade_fail wins
         * over upgrade_completed, so a site tagged with both reports an error. Null tags, or
         * neither tag, mean in progress. Regional restriction is never returned here; it arrives
         * only through an intent.
         */
        @JvmStatic
        fun getStatusFromSite(site: SitesFromDbModel): Int {
            site.setTagsFromSwanData()
            val tags = site.tags
            if (tags?.contains("upgrade_fail") == true) {
                return STATUS_MIGRATION_ERROR
            }
            else if (tags?.contains("upgrade_completed") == true) {
                return STATUS_MIGRATION_SUCCESS
            }
            return STATUS_MIGRATION_IN_PROGRESS
        }
    }
}
