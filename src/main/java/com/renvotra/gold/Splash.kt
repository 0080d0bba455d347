/*
 * Runs app startup: it resets static launch flags, opens the sites database, tears down live panel
 * connections, starts push registration, translation loading and the mandatory-update check, and
 * imports sites shared in through ACTION_SEND. It then gates entry on GDPR consent and on
 * acceptance of the terms before opening the sites list or biometric login. onCreate's IO
 * coroutine runs initDataBase to completion before anything that reads dataSource. The consent
 * screens are started for a result, and onActivityResult calls startSplashWithDelay again, so the
 * gate is re-checked after each screen returns.
 */
package com.renvotra.gold

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import androidx.appcompat.app.AppCompatActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.renvotra.ApplicationController
import com.renvotra.gold.Activities.AgreeOrDisagreeActivity
import com.renvotra.gold.Activities.BiometricLoginActivity
import com.renvotra.gold.Activities.GDPR
import com.renvotra.gold.Activities.NewAppVersionActivity
import com.renvotra.gold.Activities.SitesListActivity
import com.renvotra.gold.Databases.SitesRepository
import com.renvotra.gold.Managers.PgmCommunicationBackground
import com.renvotra.gold.Managers.RuntimeStatusManager
import com.renvotra.gold.Managers.TranslationManager
import com.renvotra.gold.Models.SitesFromDbModel
import com.renvotra.gold.Models.V5SiteResponse
import com.renvotra.gold.Services.FcmService
import com.renvotra.gold.volley.BasicRequest
import com.renvotra.gold.volley.SwanPushSync
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

class Splash : AppCompatActivity() {

    /**
     * In-memory acceptance set only when the terms screen returns RESULT_OK; it lets the gate pass
     * even if the "iAgree" preference reads false.
     */
    private var paradoxTermsAccepted: Boolean = false

    internal lateinit var context: Context

    /**
     * Assigned on an IO thread by initDataBase; turnOffWidgets and importSites read it and must
     * run after that call returns.
     */
    private lateinit var dataSource: SitesRepository

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.hide()

        // set static variables
        ApplicationController.panicTutorialShown = false
        // These statics persist across activity instances, so each launch clears them before any
        // screen relies on them.
        ApplicationController.pendingInstallationSitesChecked = false

        // mark launching as not finished
        ApplicationController.getInstance().setFinishedLaunching(this, false)
        RuntimeStatusManager.getInstance().validApplicationSession = true

        context = applicationContext

        // set queue
        RuntimeStatusManager.getInstance().setQueue(context)

        // withContext steps suspend until done, while async steps run alongside the rest; so the
        // database is open before turnOffWidgets and catchSites start, but the routing on Main and
        // the site import run at the same time.
        GlobalScope.launch(Dispatchers.IO) {

            async(Dispatchers.IO) {
                // Nothing awaits this check before routing starts.
                RuntimeStatusManager.getInstance().CheckPjNath()
            }

            // Initialize database
            withContext(Dispatchers.IO) { initDataBase() }

            // Turn off any active connection
            async(Dispatchers.IO) { turnOffWidgets() }

            // Start synchronization
            withContext(Dispatchers.IO) { try{startSync()}catch(e:Exception){e.printStackTrace()} }

            // Call delayed start
            async(Dispatchers.Main) { startSplashWithDelay() }

            // Catch sites if this is intent export
            async(Dispatchers.IO) { if (intent.action == Intent.ACTION_SEND) catchSites() }
        }


    }

    internal fun initDataBase() {
        // Init database connections
        this.dataSource = SitesRepository(this)
        // Must run before any query on dataSource.
        this.dataSource.open()
    }

    internal fun turnOffWidgets() {
        val sites = dataSource.allSites

        // Each site's position in allSites is used as the managed connection index. Only
        // connections that are active or still connecting are killed, and each one sends false
        // update and button broadcasts for that site's siteUserId.
        sites?.forEachIndexed { index, siteItem ->
            if (PgmCommunicationBackground.getInstance().getManagedConnection(index) != null) {
                if (PgmCommunicationBackground.getInstance().getManagedConnection(index).isActive ||
                    PgmCommunicationBackground.getInstance().getManagedConnection(index).inConnectionProgress) {
                    PgmCommunicationBackground.getInstance().killComSocket(index, false)
                    PgmCommunicationBackground.getInstance()
                        .sendUpdateBroadcast(siteItem.siteUserId, false)
                    PgmCommunicationBackground.getInstance()
                        .sendUpdateButtonBroadcast(siteItem.siteUserId, false)
                }
            }
        }
    }

    internal fun startSync() {
        // Starts a separate coroutine and returns at once, so onCreate's withContext and its
        // try/catch cover only the launch, not the push sync, translation or update work.
        GlobalScope.launch(Dispatchers.IO) {

            // Perform push sync
            async(Dispatchers.IO) {
                SwanPushSync(object : BasicRequest.ResponseListener {
                    override fun onResponse(response: BasicRequest.Response) {
                        // Only a successful response is broadcast; a failed one sends nothing.
                        if (response.isSuccess) {
                            val intent = Intent("pushServerResponse")
                            intent.putExtra("pushRegistrationSuccess", true)
                            LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(intent)
                        }
                    }
                }).execute(this@Splash)
            }

            // Load translations
            async(Dispatchers.IO) { loadTranslations() }

            // Check for mandatory update
            withContext(Dispatchers.IO) { ApplicationController.getInstance().checkMandatoryUpdate(this@Splash) }
        }
    }

    /**
     * Consent is checked in order, GDPR first and then the terms. Each missing consent opens its
     * screen and returns, and onActivityResult calls back in here. Once both pass, push data is
     * reset and the launch intent's extras are forwarded to the next screen.
     */
    internal fun startSplashWithDelay() {

        val userAgreedWithGDPR = userAgreedWithGDPR()
        if (!userAgreedWithGDPR) {
            openGDPRAgreement()
            return
        }

        val userAgreedWithTerms = userAgreedParadoxTerms()
        // The check passes if either the saved preference or this session's accepted result is
        // true.
        if (!userAgreedWithTerms && !paradoxTermsAccepted) {
            openParadoxTerms()
            return
        }

        FcmService.resetPushData(this)

        val paxData = ApplicationController.getInstance()
        val biometricLoginEnabled = paxData.biometricLoginEnabled

        val intent = Intent(this, SitesListActivity::class.java)
        val previousIntentExtras = getIntent().extras
        // Null extras become an empty Bundle, so putExtras always gets a value.
        intent.putExtras(previousIntentExtras ?: Bundle())

        // With biometrics on, BiometricLoginActivity opens first and receives the sites list class
        // name in the "class" extra.
        if (biometricLoginEnabled) {
            ApplicationController.getInstance().setFinishedLaunching(this, true, false)
            intent.setClass(this, BiometricLoginActivity::class.java)
            intent.putExtra("class", SitesListActivity::class.java.name)
        } else {
            // add transition
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        }

        startActivity(intent)
        // Finishing removes the splash from the back stack.
        finish()
    }
    private fun userAgreedWithGDPR(): Boolean {
        // Reads false when the preference has never been written.
        val prefs = applicationContext.getSharedPreferences("gdpr_agree", Context.MODE_PRIVATE)
        return prefs.getBoolean("gdpr_agree", false)
    }

    private fun openGDPRAgreement() {
        val intent = Intent(this, GDPR::class.java)
        startActivityForResult(intent, REQUEST_CODE_GDPR)
    }

    private fun openParadoxTerms() {
        val intent = Intent(this, AgreeOrDisagreeActivity::class.java)
        startActivityForResult(intent, REQUEST_CODE_PARADOX_TERMS)
    }

    private fun userAgreedParadoxTerms(): Boolean {
        val prefs = applicationContext.getSharedPreferences("iAgree", Context.MODE_PRIVATE)
        return prefs.getBoolean("iAgree", false)
    }


    internal fun loadTranslations() {
        TranslationManager.reload(this)
    }

    /**
     * These three checks are independent ifs, not else branches. A result that matches the
     * update-canceled code and also one of the request codes calls startSplashWithDelay once for
     * each matching check.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == NewAppVersionActivity.RESULT_CODE_MANDATORY_UPDATE_CANCELED) {
            startSplashWithDelay()
        }

        // GDPR ignores resultCode and trusts only the stored preference, so backing out without
        // agreeing closes every activity in the task.
        if (requestCode == REQUEST_CODE_GDPR) {
            val userAgreedWithGDPR = userAgreedWithGDPR()
            if (!userAgreedWithGDPR) {
                finishAffinity()
            }else{
                startSplashWithDelay()
            }
        }

        if (requestCode == REQUEST_CODE_PARADOX_TERMS) {
            // The terms depend on resultCode alone; any result other than RESULT_OK, a back press
            // included, closes the app.
            if (resultCode != Activity.RESULT_OK) {
                finishAffinity()
            }else{
                paradoxTermsAccepted = true
                startSplashWithDelay()
            }
        }
    }

    internal fun catchSites() {
        try {
            // A missing "site_list" extra makes the !! throw, and the catch below logs it, so
            // nothing is imported.
            val importedSites = intent.getStringExtra("site_list")!!
            Timber.i("exported list = $importedSites")
            importSites(importedSites)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private fun importSites(importedSites: String) {
        val sites = V5SiteResponse.fromJSON(importedSites, V5SiteResponse::class.java)

        val newSites = ArrayList<SitesFromDbModel>()
        if (sites?.siteList != null) {
            for (newSite in sites.siteList) {
                var exists = false

                if (TextUtils.isEmpty(newSite.pmhUri)) // only sites without a PMH URI
                {
                    // Re-read for each incoming entry rather than once before the loop.
                    val dbSites = dataSource.allSites
                    if (dbSites != null) {
                        exists = dbSites.any {
                            it.siteUserId != null && it.siteEmailId != null
                                    && it.siteUserId.equals(newSite.name, ignoreCase = true)
                                    && it.siteEmailId.equals(newSite.email, ignoreCase = true)
                        }
                    }

                    if (!exists) {
                        // New sites use the entry name for both of the first two arguments, the
                        // "paradox" literal and fixed defaults; the entry's full JSON is then
                        // stored as its data.
                        val siteFromDbModel = dataSource.createSite(
                            newSite.name, newSite.name, newSite.email,
                            "paradox", "", "", 1, "", ""
                        )

                        val siteData = newSite.toJSON()!!.toString()
                        siteFromDbModel?.siteSwanData = siteData
                        dataSource.updateSitePmhDataOnly(siteData, siteFromDbModel.id)

                        // extract panel serial from site data
                        val panel_serial = extractPanelSerial(siteData)
                        // The panel serial is written only when extraction gives a non-empty
                        // value.
                        if (!TextUtils.isEmpty(panel_serial)) {
                            dataSource.updateSitePanelSerial(siteFromDbModel.id, panel_serial)
                        }

                        newSites.add(siteFromDbModel)

                        // Extract Cameras from site swan data
                        siteFromDbModel.cameraFromSwanModelArrayList =SitesFromDbModel.extractCameras(siteData)

                        // A missing daysLeft becomes -1.
                        siteFromDbModel.daysLeft = if (newSite.daysLeft != null) newSite.daysLeft!!.toInt() else -1
                    }
                }
            }
        }
    }



    companion object {

        /**
         * These must stay distinct so that onActivityResult can tell the GDPR result from the
         * terms result.
         */
        const val REQUEST_CODE_GDPR = 110
        const val REQUEST_CODE_PARADOX_TERMS = 111
    }
}
