/*
 * Drives the email-token activation step of a site installation. It shows the site's identifiers,
 * then either reuses the token stored on the site or requests a new one. While the screen is in
 * the foreground it polls the server every two seconds until the token is reported verified. A
 * verified site in migration is saved and upgraded; any other site registers its modules. Either
 * success ends in goToNextScreen, which fires follow-up requests and opens the next activity. The
 * flags below stop overlapping rounds, and mSite is changed and re-saved along the way.
 */
package com.renvotra.gold.Activities

import android.Manifest
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.text.Html
import android.text.TextUtils
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import com.renvotra.gold.CustomViews.MediaFilesDownloadConfirmationSheet
import com.renvotra.gold.Dialogs.SimpleDialog
import com.renvotra.gold.InsightBaseActivity
import com.renvotra.gold.Managers.Foreground
import com.renvotra.gold.Managers.GeneralSettingsManager
import com.renvotra.gold.Managers.RuntimeStatusManager
import com.renvotra.gold.Managers.TranslationManager
import com.renvotra.gold.Models.BasicConvertibleObject
import com.renvotra.gold.Models.SitesFromDbModel
import com.renvotra.gold.Models.V5Site
import com.renvotra.gold.Models.V5SiteResponse
import com.renvotra.gold.R
import com.renvotra.gold.volley.BasicIterativeRequestSet
import com.renvotra.gold.volley.BasicRequest
import com.renvotra.gold.volley.BasicRequestSet
import com.renvotra.gold.volley.SwanSetInstallerEmail
import com.renvotra.gold.volley.SwanV1MigrationUpgrade
import com.renvotra.gold.volley.SwanV1PushRegister
import com.renvotra.gold.volley.SwanV1User
import com.renvotra.gold.volley.SwanV5Site

import java.util.Arrays
import java.util.Calendar

import org.json.JSONException
import org.json.JSONObject

import timber.log.Timber

class TokenActivationActivity : BlueActionbarBaseActivity() {

    /**
     * Site being activated, read from RuntimeStatusManager in onCreate; the token, timestamp, id,
     * label and server data are written onto it and persisted through saveSite.
     */
    var mSite: SitesFromDbModel? = null
    /**
     * Null until a token is reused or received; while it is empty, each verify round runs a
     * request set with no requests, so polling continues without asking the server anything.
     */
    var mToken: String? = null

    /**
     * Set once verification reports both "success" and "verified" as "true"; from then on
     * verifyToken returns at once and no further poll is scheduled.
     */
    var mTokenActivated = false
    /**
     * True from the start of a verify round until its request set completes, so that onResume and
     * the delayed poll cannot start a second round at the same time.
     */
    var mIsVerifyingToken = false
    var mIsRegisteringCameras = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_token_activation)

        // If this is null, the text views get null and the later requests are built with null site
        // fields.
        mSite = RuntimeStatusManager.getInstance().siteLoginOneSiteSwanData

        findViewById<TextView>(R.id.text1).text = Html.fromHtml(TranslationManager.getString(R.string.token_activation_text1))
        findViewById<TextView>(R.id.text2).text = Html.fromHtml(TranslationManager.getString(R.string.token_activation_text2))
        findViewById<TextView>(R.id.siteId).text = mSite?.siteUserId
        findViewById<TextView>(R.id.panelSerial).text = mSite?.panelSerialNo
        findViewById<TextView>(R.id.siteEmail).text = mSite?.siteEmailId


        title = TranslationManager.getString(R.string.token_activation)

        // An empty or null stored token triggers a server request; otherwise the stored token is
        // reused and published in the shared map keyed by the site email.
        if (TextUtils.isEmpty(mSite?.emailActivationToken)) {
            Timber.e("REQUESTING NEW TOKEN")
            requestToken()
        } else {
            Timber.e("TOKEN EXISTS")
            mToken = mSite?.emailActivationToken
            InsightBaseActivity.tokenForSwanByEmail[mSite?.siteEmailId] = mToken
        }
    }

    override fun onResume() {
        super.onResume()
        // Restarts polling on every resume, because verifyToken ends the polling chain, without
        // rescheduling, whenever the app is not in the foreground.
        verifyToken()
    }


    /**
     * Back is intercepted with a confirmation sheet: only the positive button leaves, via
     * goToHome, while the negative button and dismissal keep the user on this screen.
     */
    override fun onBackPressed() {
        val sheet = MediaFilesDownloadConfirmationSheet.newInstance()
        sheet.setOnDisplayListener(object : MediaFilesDownloadConfirmationSheet.OnDisplayListener {
            override fun onDisplay() {
                sheet.message1.text = TranslationManager.getString(R.string.exit_screen_confirmation)
                sheet.message2.visibility = View.GONE
                sheet.checkboxContainer.visibility = View.GONE
                sheet.positiveBtn.text = TranslationManager.getString(R.string.yes)
                sheet.negativeBtn.text = TranslationManager.getString(R.string.No)
            }

            override fun onPositiveBtnClick() {
                goToHome()
            }

            override fun onDismiss() {

            }

            override fun onNegativeBtnClick() {

            }
        })
        sheet.show(supportFragmentManager, "sheet")
    }

    /**
     * Sends a "createorverify" request for the site email. On success, a "token" key stores the
     * token and its timestamp on the site, records the site as a pending installation and saves a
     * screenshot of the screen. If mToken is still null afterwards (failed response, missing key
     * or bad JSON), a dialog offers a retry, which calls this method again, or a cancel, which
     * finishes the activity.
     */
    @Synchronized
    fun requestToken() {

        SwanV1User(object : BasicRequest.ResponseListener {
            override fun onResponse(response: BasicRequest.Response?) {
                if (isFinishing) {
                    return
                }

                if (response?.isSuccess!!) {
                    try {
                        val result = JSONObject(response.data)

                        if (result.has("token")) {
                            mToken = result.getString("token")

                            mSite?.emailActivationToken = mToken
                            mSite?.emailActivationTokenTimestamp = Calendar.getInstance().timeInMillis
                            GeneralSettingsManager.addPendingInstallationSite(this@TokenActivationActivity, mSite)

                            startTakeScreenShot()
                        }

                        // Runs on any successful response that parses as JSON, whether or not it
                        // contains a token.
                        hideKeyboard()
                    } catch (ex: JSONException) {
                        ex.printStackTrace()
                    }

                }

                if (mToken == null) {
                    SimpleDialog(this@TokenActivationActivity)
                            .setDialogTitle(TranslationManager.getString(R.string.token_generation_failed))
                            .setDialogMessage(TranslationManager.getString(R.string.retry_token_generation))
                            .setOnActionListener(object : SimpleDialog.OnActionListener {
                                override fun onShow(dialog: SimpleDialog) {
                                    dialog.positiveButton.text = TranslationManager.getString(R.string.upgrade_cameras_lv_adapter_retry)
                                    dialog.negativeButton.text = TranslationManager.getString(R.string.cancel)
                                    dialog.neutralButton.visibility = View.GONE
                                }

                                override fun onViewClick(dialog: SimpleDialog, v: View) {
                                    if (v == dialog.positiveButton) {
                                        requestToken()
                                    } else if (v == dialog.negativeButton) {
                                        this@TokenActivationActivity.finish()
                                    }
                                }
                            })
                            .show()
                } else {
                    // Publishes the token under the site email so other screens can look it up
                    // through InsightBaseActivity.
                    InsightBaseActivity.tokenForSwanByEmail[mSite?.siteEmailId] = mToken
                }

            }
        }).requestToken("createorverify", mSite?.siteEmailId).execute(this)
    }

    @Synchronized
    fun verifyToken() {
        // None of these early returns schedules another poll; once the token is activated, polling
        // stops for good.
        if (isFinishing || mIsVerifyingToken || mTokenActivated) {
            return
        }

        // When the app is in the background, the chain stops here and onResume starts it again.
        if (!Foreground.get(this).isForeground) {
            return
        }

        mIsVerifyingToken = true

        val requestSet = BasicRequestSet()

        if (!TextUtils.isEmpty(mToken)) {
            requestSet.addRequest(SwanV1User(object : BasicRequest.ResponseListener {
                override fun onResponse(response: BasicRequest.Response?) {
                    if (isFinishing) {
                        return
                    }

                    if (response?.isSuccess!! && !TextUtils.isEmpty(response.data)) {
                        try {
                            val responseJson = JSONObject(response.data)

                            // getString throws when either key is missing; the exception is
                            // swallowed, so activation stays false and the next poll retries.
                            if (responseJson.getString("success") == "true" && responseJson.getString("verified") == "true") {
                                mTokenActivated = true

                            }
                        } catch (ignored: JSONException) {
                        }

                    }

                    // Sites in migration are saved before the upgrade request; others are saved by
                    // registerModules only after registration succeeds.
                    if (mTokenActivated) {
                        if (mSite != null && mSite?.isInMigration!!) {
                            saveSite()
                            callMigrationUpgrade()
                        } else {
                            registerModules()
                        }
                    }
                }
            }).requestVerifyToken(mToken))
        }

        requestSet.run(this, object : BasicRequestSet.OnCompletionListener {
            override fun onRequestSetCompleted(requestSet: BasicRequestSet?) {
                // Cleared before rescheduling, because a delayed verifyToken that still saw the
                // flag set would return and end the polling.
                mIsVerifyingToken = false

                // Keep polling until the token has been activated
                if (!mTokenActivated) {
                    // Posts on the looper of the current thread. For example, a token first
                    // verified on the third round leads to two 2000 ms reposts before the branch
                    // above runs.
                    Handler().postDelayed(object : Runnable {
                        override fun run() {
                            verifyToken()
                        }
                    }, 2000)
                }

            }

            override fun onRequestCompleted(requestSet: BasicRequestSet?, key: Int, response: BasicRequest.Response?) {}
        })
    }

    /**
     * Persists mSite and returns its stored id. newSite is true when the returned id differs from
     * the id the site held before, so a second save of the same site gives false. The site also
     * becomes the runtime login site and leaves the pending-installation list. This runs several
     * times in one flow (after verification, after registration and after site info arrives), so
     * it must tolerate re-saving.
     */
    internal fun saveSite() {

        initializeDB()
        if (TextUtils.isEmpty(mSite?.siteLabel)) {
            // A site without a label gets its user id as the label, so the saved record always has
            // one.
            mSite?.siteLabel = mSite?.siteUserId
        }

        val siteId = dataSource.saveSite(mSite)
        val newSite = (mSite == null || siteId != mSite?.id)

        mSite?.id = siteId

        RuntimeStatusManager.getInstance().setSiteLoginOneSiteSwanData(mSite)
        GeneralSettingsManager.removePendingInstallationSite(this, mSite)

        // Only a site saved for the first time that already has cameras gets its last selected tab
        // set to 1.
        if (newSite && (mSite?.cameraFromSwanModelArrayList?.size ?: 0) > 0) {
            GeneralSettingsManager.setLastSelectedTab(this, mSite, 1)
        }

    }

    /**
     * Sends a push registration (key 0) and a site info request (key 1), plus the installer email
     * under key 2 only when one is set. Navigation waits for the whole set to complete but does
     * not depend on any single result. Sites in migration go to the migration status screen; all
     * others go to payment renewal flagged as a new installation.
     */
    fun goToNextScreen() {
        val requestSet = BasicRequestSet()

        requestSet.addRequest(0, SwanV1PushRegister(mSite?.siteUserId, mSite?.siteEmailId, null))
        requestSet.addRequest(1, SwanV5Site(null).requestForSites(Arrays.asList(mSite)))

        if (!TextUtils.isEmpty(mSite?.installerEmail)) {
            requestSet.addRequest(2, SwanSetInstallerEmail(mSite?.installerEmail, mSite?.siteUserId, mSite?.siteEmailId, null))
        }

        requestSet.run(this, object : BasicRequestSet.OnCompletionListener {
            override fun onRequestSetCompleted(requestSet: BasicRequestSet?) {
                if (isFinishing) {
                    return
                }

                if (mSite != null && mSite?.isInMigration!!) {
                    val intent = Intent(this@TokenActivationActivity, MigrationStatusActivity::class.java)
                    intent.putExtra("migration_status", 0)
                    intent.putExtra("migration_started", true)

                    startActivity(intent)
                    finish()
                } else {
                    val intent = Intent(this@TokenActivationActivity, PaymentRenewalActivity::class.java)
                    intent.putExtra("new_installation_flow", true)
                    startActivity(intent)
                    finish()
                }
            }

            override fun onRequestCompleted(requestSet: BasicRequestSet?, key: Int, response: BasicRequest.Response?) {
                if (isFinishing) {
                    return
                }

                if (key == 0) {
                    Timber.e("PUSH REGISTER RESULT = " + response?.data)
                } else if (key == 1) {
                    Timber.e("GET SITE INFO RESULT = " + response?.data)

                    // When the response cannot be converted, or holds no first site, the stored
                    // server data is left unchanged and nothing is saved.
                    val siteResponse: V5SiteResponse? = BasicConvertibleObject.fromJSON(response?.data, V5SiteResponse::class.java)
                    if (siteResponse != null) {
                        val swanSite: V5Site? = siteResponse.first
                        if (swanSite != null) {
                            // The first returned site is stored as JSON on mSite and saved, which
                            // also persists fields set earlier, such as the server password
                            // written in callMigrationUpgrade.
                            mSite?.siteSwanData = swanSite.toJSON().toString()
                            saveSite()
                        }
                    }
                }
            }
        })
    }

    /**
     * Runs a single migration upgrade request in an iterative set. The listener object keeps
     * isSuccess and error between its callbacks, so onRequestSetCompleted decides between
     * goToNextScreen and a retry dialog. The dialog cannot be cancelled: the user must retry,
     * which calls this method again, or cancel, which finishes the activity.
     */
    @Synchronized
    fun callMigrationUpgrade() {
        if (isFinishing) {
            return
        }

        BasicIterativeRequestSet().apply {
            addRequest(SwanV1MigrationUpgrade(mSite, null))
        }.run(this, object : BasicIterativeRequestSet.OnCompletionListener {

            internal var isSuccess = false
            // Starts empty; it becomes null when the response has no "error" key and stays empty
            // if the JSON fails to parse. Either way the dialog message is an empty string.
            internal var error: String? = ""

            override fun onRequestCompleted(requestSet: BasicIterativeRequestSet?, requestKey: Int, responseObj: BasicRequest.Response?) {
                // Key 0 is the only request added, so this handles its response alone.
                if (!isFinishing && requestKey == 0) {
                    try {
                        val result = JSONObject(responseObj?.data)

                        isSuccess = result.getBoolean("success")
                        error = if (result.has("error")) result.getString("error") else null
                    } catch (ignored: Exception) {}

                    // A missing or false "success" stops the set, and the completion callback then
                    // shows the error dialog.
                    if (!isSuccess && requestSet != null) {
                        requestSet.stopRunning()
                    }
                }
            }

            override fun onRequestSetCompleted(requestSet: BasicRequestSet?) {
                if (isFinishing) {
                    return
                }

                if (isSuccess) {
                    mSite!!.siteServerPassword = "paradox"
                    goToNextScreen()
                } else {
                    SimpleDialog(this@TokenActivationActivity)
                            .setDialogTitle(TranslationManager.getString(R.string.there_was_an_error_performing_this_action))
                            .setDialogMessage(error ?: "")
                            .setOnActionListener(object : SimpleDialog.OnActionListener {
                                override fun onShow(dialog: SimpleDialog) {
                                    dialog.positiveButton.text = TranslationManager.getString(R.string.upgrade_cameras_lv_adapter_retry)
                                    dialog.negativeButton.text = TranslationManager.getString(R.string.cancel)
                                    dialog.neutralButton.visibility = View.GONE
                                }

                                override fun onViewClick(dialog: SimpleDialog, v: View) {
                                    if (v == dialog.positiveButton) {
                                        callMigrationUpgrade()
                                    } else if (v == dialog.negativeButton) {
                                        this@TokenActivationActivity.finish()
                                    }
                                }
                            })
                            .setDialogCancelable(false)
                            .show()
                }
            }
        })
    }

    /**
     * Sends the token and the site's modules for registration. Success needs a "success" key
     * holding true; a missing key, bad JSON or a null response all count as failure. Retry calls
     * this method again; cancel also drops the site from the pending installations before
     * finishing.
     */
    fun registerModules() {
        if (isFinishing || mIsRegisteringCameras) {
            return
        }

        val v5Site = SwanV5Site(object : BasicRequest.ResponseListener {
            override fun onResponse(response: BasicRequest.Response?) {
                if (isFinishing) {
                    return
                }

                Timber.e("REGISTER MODULES = " + response?.data)

                var siteSuccess = false

                try {
                    val responseJson = JSONObject(response?.data)

                    if (responseJson.has("success")) {
                        siteSuccess = responseJson.getBoolean("success")
                    }
                } catch (ignored: Exception) {
                }

                if (siteSuccess) {
                    saveSite()
                    goToNextScreen()
                } else {
                    SimpleDialog(this@TokenActivationActivity)
                            .setDialogTitle(TranslationManager.getString(R.string.site_creation_failed))
                            .setDialogMessage(TranslationManager.getString(R.string.retry_token_generation))
                            .setOnActionListener(object : SimpleDialog.OnActionListener {
                                override fun onShow(dialog: SimpleDialog) {
                                    dialog.positiveButton.text = TranslationManager.getString(R.string.upgrade_cameras_lv_adapter_retry)
                                    dialog.negativeButton.text = TranslationManager.getString(R.string.cancel)
                                    dialog.neutralButton.visibility = View.GONE
                                }

                                override fun onViewClick(dialog: SimpleDialog, v: View) {
                                    if (v == dialog.positiveButton) {
                                        registerModules()
                                    } else if (v == dialog.negativeButton) {
                                        GeneralSettingsManager.removePendingInstallationSite(this@TokenActivationActivity, mSite)
                                        this@TokenActivationActivity.finish()
                                    }
                                }
                            })
                            .setDialogCancelable(false)
                            .show()
                }
            }
        })

        v5Site.requestRegisterCameras(mToken, mSite?.modulesToRegister).execute(this)
    }

    /**
     * Captures mainContainer and stores the image under the site user id, only when
     * checkPermission reports that storage access is available.
     */
    fun startTakeScreenShot() {
        if (checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, REQUEST_CODE_SAVE_SCREENSHOT, TranslationManager.getString(R.string.screenshot_permission_rationale))) {
            val bitmap = BlueActionbarBaseActivity.takeScreenShot(findViewById<RelativeLayout>(R.id.mainContainer))
            storeScreenShotInGallery(this, bitmap, mSite?.siteUserId)
        }
    }

    /**
     * If storage access is still denied on Android M or later, a dialog explains why it is needed.
     * When the system will no longer show the rationale, OK opens this app's settings page with
     * the same request code; otherwise OK calls startTakeScreenShot, which asks again. Below M, or
     * once access is granted, the screenshot is taken at once.
     */
    override fun onRequestPermissionResult(requestCode: Int) {
        super.onRequestPermissionResult(requestCode)
        if (requestCode == REQUEST_CODE_SAVE_SCREENSHOT) {
            val storagePermission = Manifest.permission.WRITE_EXTERNAL_STORAGE

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(storagePermission) != PackageManager.PERMISSION_GRANTED) {
                AlertDialog.Builder(this)
                        .setTitle(TranslationManager.getString(R.string.permission_required))
                        .setMessage(TranslationManager.getString(R.string.screenshot_permission_rationale))
                        .setPositiveButton("OK") { dialog, which ->
                            if (!shouldShowRequestPermissionRationale(storagePermission)) {
                                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                                intent.data = Uri.parse("package:" + packageName)
                                startActivityForResult(intent, requestCode)
                            } else {
                                startTakeScreenShot()
                            }
                        }
                        .setNegativeButton(TranslationManager.getString(R.string.cancel), null)
                        .show()

            } else {
                startTakeScreenShot()
            }
        }
    }

    companion object {
        /**
         * Identifies the storage permission result for the screenshot and is reused as the request
         * code for the settings screen opened from the rationale dialog.
         */
        const val REQUEST_CODE_SAVE_SCREENSHOT = 111
    }
}
