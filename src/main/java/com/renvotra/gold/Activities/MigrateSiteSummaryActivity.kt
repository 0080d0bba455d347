/*
 * Collects a site ID, a master email and an optional installer email for migrating a site. It
 * validates them, saves them onto the site record held by RuntimeStatusManager and tags that
 * record "migration_started". It then checks the data with the server before opening
 * TokenActivationActivity. onCreate fills the form from that record, and the positive button runs
 * checkForm and then verifyData. verifyData queues a site lookup, plus an installer check when an
 * installer email was given, and a completion listener decides whether to move on, show a dialog
 * or stop.
 */
package com.renvotra.gold.Activities

import android.content.Intent
import android.os.Bundle
import android.util.Patterns
import android.view.View
import android.widget.Button
import com.renvotra.gold.CustomViews.LoadingScreenDialog
import com.renvotra.gold.Dialogs.SimpleDialog
import com.renvotra.gold.Managers.RuntimeStatusManager
import com.renvotra.gold.Managers.TranslationManager
import com.renvotra.gold.Models.SitesFromDbModel
import com.renvotra.gold.R
import com.renvotra.gold.customs.TextInputEditText
import com.renvotra.gold.isValidSiteName
import com.renvotra.gold.stringFormat
import com.renvotra.gold.volley.BasicIterativeRequestSet
import com.renvotra.gold.volley.BasicRequest
import com.renvotra.gold.volley.BasicRequestSet
import com.renvotra.gold.volley.SwanV5Site
import com.renvotra.gold.volley.SwanVerifyInstallerEmail
import com.renvotra.gold.Models.BasicConvertibleObject
import com.renvotra.gold.Models.V5SiteResponse
import org.json.JSONObject

class MigrateSiteSummaryActivity : BlueActionbarBaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_migrate_site_summary)

        findViewById<Button>(R.id.positiveBtn).setOnClickListener { onPositiveBtnClick() }
        findViewById<Button>(R.id.negativeBtn).setOnClickListener { onNegativeBtnClick() }


        // Pre-populate fields with SWAN data
        val masterEmail = RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData()?.siteEmailId
        val siteId = RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData()?.siteUserId
        findViewById<TextInputEditText>(R.id.siteId).setText(siteId)
        findViewById<TextInputEditText>(R.id.masterEmail).setText(masterEmail)

        // Configure translated labels
        findViewById<TextInputEditText>(R.id.siteId).hint = TranslationManager.getString(R.string.site_id)
        findViewById<TextInputEditText>(R.id.masterEmail).hint = TranslationManager.getString(R.string.master_email)
        // The optional suffix matches checkForm, which accepts an empty installer email.
        findViewById<TextInputEditText>(R.id.installerEmail).hint = TranslationManager.getString(R.string.installer_email) + TranslationManager.getString(R.string.hint_optional)
        findViewById<Button>(R.id.positiveBtn).text = TranslationManager.getString(R.string.send_email_chooser)
    }

    /**
     * The record is written back to RuntimeStatusManager before verifyData runs, because
     * verifyData reads the site from the manager rather than from the form.
     */
    fun onPositiveBtnClick() {
        if (!checkForm()) return

        val installerEmail = findViewById<TextInputEditText>(R.id.installerEmail).text.trim().toString()
        val masterEmail = findViewById<TextInputEditText>(R.id.masterEmail).text.trim().toString()
        val siteId = findViewById<TextInputEditText>(R.id.siteId).text.trim().toString()

        val runtimeStatusManager = RuntimeStatusManager.getInstance()
        // If no record is stored, a new SitesFromDbModel is filled in. The label is set to the
        // same trimmed ID, for example "shop1" for both siteUserId and siteLabel.
        val site = runtimeStatusManager.getSiteLoginOneSiteSwanData() ?: SitesFromDbModel()
        site.siteUserId = siteId
        site.siteLabel = siteId
        site.installerEmail = installerEmail
        site.siteEmailId = masterEmail
        site.pushEnabled = 1
        site.addTag("migration_started")

        runtimeStatusManager.setSiteLoginOneSiteSwanData(site)
        verifyData()
    }

    fun onNegativeBtnClick() {
        onBackPressed()
    }

    /**
     * Called at the start of checkForm so that error markers from an earlier attempt do not stay
     * on fields that are now valid.
     */
    fun clearErrorMarkers() {
        findViewById<TextInputEditText>(R.id.installerEmail).clearError()
        findViewById<TextInputEditText>(R.id.masterEmail).clearError()
        findViewById<TextInputEditText>(R.id.siteId).clearError()
    }

    /**
     * Every check runs even after one has failed, so all bad fields are marked in one pass. The
     * result is false if any check failed.
     */
    fun checkForm(): Boolean {
        val installerEmail = findViewById<TextInputEditText>(R.id.installerEmail).text.trim()
        val masterEmail = findViewById<TextInputEditText>(R.id.masterEmail).text.trim()
        val siteId = findViewById<TextInputEditText>(R.id.siteId).text.trim()

        clearErrorMarkers()

        var isValid = true
        // An empty installer email passes, while a non-empty one must match the email pattern. For
        // example, "" passes and "abc" is marked.
        if (!installerEmail.isEmpty() && !Patterns.EMAIL_ADDRESS.matcher(installerEmail).matches()) {
            findViewById<TextInputEditText>(R.id.installerEmail).markError()
            isValid = false
        }
        if (!Patterns.EMAIL_ADDRESS.matcher(masterEmail).matches()) {
            findViewById<TextInputEditText>(R.id.masterEmail).markError()
            isValid = false
        }
        // Besides marking the field, an invalid site ID opens a dialog that shows the restriction
        // message with only an OK button.
        if (!siteId.isValidSiteName()) {
            findViewById<TextInputEditText>(R.id.siteId).markError()
            isValid = false

            SimpleDialog(this).setDialogTitle(TranslationManager.getString(R.string.site_id_restriction_message)).setOnActionListener(object : SimpleDialog.OnActionListener {
                override fun onShow(simpleDialog: SimpleDialog) {
                    // Buttons are only changed while the activity is not finishing.
                    if (!this@MigrateSiteSummaryActivity.isFinishing) {
                        simpleDialog.positiveButton.text = TranslationManager.getString(R.string.OK)
                        simpleDialog.negativeButton.visibility = View.GONE
                        simpleDialog.neutralButton.visibility = View.GONE
                    }
                }

                override fun onViewClick(simpleDialog: SimpleDialog, view: View) {}
            }).show()
        }
        return isValid
    }

    /**
     * Runs the requests in order through BasicIterativeRequestSet. The tags "v5site" and
     * "installer" tell the shared listener which request produced each response.
     */
    fun verifyData() {
        val runtimeStatusManager = RuntimeStatusManager.getInstance()
        val site = runtimeStatusManager.getSiteLoginOneSiteSwanData()
        // The loading dialog is dismissed only in onRequestSetCompleted.
        val loadingDialog = LoadingScreenDialog.show(this, null)
        val requestSet = BasicIterativeRequestSet()
        var request: BasicRequest
        request = SwanV5Site(null).requestForSites(listOf(site))
        request.tag = "v5site"
        requestSet.addRequest(request)
        // The set therefore holds one request, or two when an installer email is stored on the
        // site.
        if (!site.installerEmail.isNullOrEmpty()) {
            request = SwanVerifyInstallerEmail(site.installerEmail, null)
            request.tag = "installer"
            requestSet.addRequest(request)
        }

        requestSet.run(this, object : BasicIterativeRequestSet.OnCompletionListener {
            // goToNextScreen is called in onRequestSetCompleted only when this flag is still true,
            // which happens when the site lookup passes and no installer check ran.
            var allSuccess = true

            override fun onRequestCompleted(requestSet: BasicIterativeRequestSet, reqIndex: Int, response: BasicRequest.Response) {
                // After the activity starts finishing, responses are ignored, so no dialogs or
                // navigation follow.
                if (this@MigrateSiteSummaryActivity.isFinishing) return
                val completedRequest = requestSet.requestList[reqIndex]
                if (completedRequest.tag == "v5site") {
                    val v5SiteResponse = BasicConvertibleObject.fromJSON(response.data, V5SiteResponse::class.java)
                    val v5Site = v5SiteResponse?.first
                    // A failed response stops the set, but a parsed site from the response body is
                    // still checked below.
                    if (!response.isSuccess) {
                        allSuccess = false
                        requestSet.stopRunning()
                    }
                    v5Site?.let {
                        val daysLeft = it.daysLeft
                        // The site passes only when both daysLeft and sitePanelStatus are -1. For
                        // example, daysLeft 30 stops the set and shows the "site exists" dialog. A
                        // null parsed site shows no dialog.
                        if (daysLeft != null && daysLeft == -1 && it.sitePanelStatus == -1) {
                            //Success
                        } else {
                            allSuccess = false
                            requestSet.stopRunning()
                            SimpleDialog(this@MigrateSiteSummaryActivity).setDialogTitle(TranslationManager.getString(R.string.swan_site_exists)).setOnActionListener(object : SimpleDialog.OnActionListener {
                                override fun onShow(simpleDialog: SimpleDialog) {
                                    simpleDialog.positiveButton.text = TranslationManager.getString(R.string.site_login_activity_ok)
                                    simpleDialog.negativeButton.visibility = View.GONE
                                    simpleDialog.neutralButton.visibility = View.GONE
                                }

                                override fun onViewClick(simpleDialog: SimpleDialog, view: View) {}
                            }

                            ).show()
                        }
                    }
                } else if (completedRequest.tag == "installer") {
                    // The installer counts as found only on a successful response whose JSON has
                    // "exists" set to true. A body that fails to parse counts as not found.
                    var installerFoundOnSwan = false
                    if (response.isSuccess) {
                        try {
                            val responseJson = JSONObject(response.data)
                            if (responseJson.has("exists") && responseJson.getBoolean("exists")) {
                                installerFoundOnSwan = true
                            }
                        } catch (e: Exception) {

                        }
                    }
                    if (!installerFoundOnSwan) { //If installer email is invalid
                        allSuccess = false
                        requestSet.stopRunning()
                        val msg = stringFormat(TranslationManager.getString(R.string.invalid_dealer_email_message), site.installerEmail)
                        // The positive button continues without the installer, and the neutral
                        // button is relabelled Cancel. A neutral click runs no code here.
                        SimpleDialog(this@MigrateSiteSummaryActivity).setDialogTitle(msg).setOnActionListener(object : SimpleDialog.OnActionListener {
                            override fun onShow(simpleDialog: SimpleDialog) {
                                simpleDialog.positiveButton.text = TranslationManager.getString(R.string.continue_txt)
                                simpleDialog.negativeButton.visibility = View.GONE
                                simpleDialog.neutralButton.text = TranslationManager.getString(R.string.Cancel)
                            }

                            override fun onViewClick(simpleDialog: SimpleDialog, view: View) {
                                if (view === simpleDialog.positiveButton) {
                                    // Continue without an installer email
                                    this@MigrateSiteSummaryActivity.findViewById<TextInputEditText>(R.id.installerEmail).setText("")
                                    // The email is cleared in both the form and the site object
                                    // before moving on.
                                    site.installerEmail = ""
                                    this@MigrateSiteSummaryActivity.goToNextScreen() //Continue
                                }
                            }
                        }

                        ).show()
                    } else {
                        // A verified installer leads straight to the next screen. Clearing the
                        // flag keeps onRequestSetCompleted from starting TokenActivationActivity a
                        // second time.
                        allSuccess = false
                        this@MigrateSiteSummaryActivity.goToNextScreen() //Success
                    }
                }
            }

            override fun onRequestSetCompleted(requestSet: BasicRequestSet) {
                // Dismissed before the finishing check, so the loading dialog is closed even when
                // the activity is leaving.
                loadingDialog.dismiss()
                if (this@MigrateSiteSummaryActivity.isFinishing) return
                if (allSuccess) {
                    goToNextScreen()
                }
            }
        })
    }

    /**
     * Starts the next screen without finishing this one, so Back returns to this form.
     */
    fun goToNextScreen() {
        startActivity(Intent(this, TokenActivationActivity::class.java))
    }
}
