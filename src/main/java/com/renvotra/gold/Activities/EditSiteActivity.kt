/*
 * Shows one site's details and lets the user change its names, installer email and camera list.
 * Label edits and the installer email take direct paths. Server-side renames and camera deletions
 * first request a token, show an "email sent" prompt, and when the user taps OK, verifyToken
 * checks the token; pmhAction then selects editSiteName or unregisterModule. These steps share
 * state across async callbacks: chosenSite, newSiteNameAfterEdit, pmhAction, the current edit and
 * prompt dialogs, and the token map keyed by site email. The shared changesMade flag decides
 * whether Back leaves or asks the user to log in again.
 */
package com.renvotra.gold.Activities

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Environment
import android.text.Editable
import android.text.InputFilter
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Patterns
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast

import com.renvotra.gold.Activities.ActivitiesForNewInstallation.PirConfigurationActivity
import com.renvotra.gold.Activities.ActivitiesForNewInstallation.PirConfigurationActivityNew
import com.renvotra.gold.Activities.ActivitiesForNewInstallation.QrCodeGeneratorActivity
import com.renvotra.gold.Adapters.UpgradeCamerasLVAdapter
import com.renvotra.gold.Constants.ModuleType
import com.renvotra.gold.CustomViews.LoadingScreenDialog
import com.renvotra.gold.Dialogs.LocateControl
import com.renvotra.gold.InsightBaseActivity
import com.renvotra.gold.Managers.PgmCommunicationBackground
import com.renvotra.gold.Managers.RuntimeStatusManager
import com.renvotra.gold.Managers.TranslationManager
import com.renvotra.gold.Models.CameraFromSwanModel
import com.renvotra.gold.Models.SitesFromDbModel
import com.renvotra.gold.R
import com.renvotra.gold.addInputFilter
import com.renvotra.gold.getNotNull
import com.renvotra.gold.getPanelType
import com.renvotra.gold.stringFormat
import com.renvotra.gold.volley.BasicRequest
import com.renvotra.gold.volley.BasicRequestSet
import com.renvotra.gold.volley.SwanSetInstallerEmail
import com.renvotra.gold.volley.SwanV1Module
import com.renvotra.gold.volley.SwanV1User
import com.renvotra.gold.volley.SwanV4Site
import com.renvotra.gold.volley.SwanV5Site
import com.renvotra.gold.volley.SwanVerifyInstallerEmail

import java.io.File
import java.util.ArrayList
import java.util.regex.Pattern

import kotlin.text.Regex

import org.json.JSONException
import org.json.JSONObject

/**
 * Uses chosenSiteCameras, upgradeCamerasLVAdapter, update_cameras_activity_lv and helpers such as
 * hideKeyboard and unRegisterReceiver without declaring them here; initVar fills the list fields
 * before the adapter or unregisterModule read them.
 */
class EditSiteActivity : ResetToDefaultActivity() {

    /**
     * MAC sent to unregisterModule when a camera deletion is confirmed; the adapter's remove
     * handler sets it and falls back to an empty string, which unregisterModule then skips.
     */
    internal var primaryMac = ""
    /**
     * Second MAC passed to unregisterModule; a null or empty value adds no request.
     */
    internal var secondaryMac: String? = null
    /**
     * Selects what verifyToken does after a verified token: ACTION_DELETE_CAMERA leads to
     * unregisterModule and ACTION_EDIT_SITE_NAME to editSiteName, and either branch resets it to
     * an empty string. The edit dialog's watcher, input filter and OK handler also read it to tell
     * the installer email apart from the site name.
     */
    internal var pmhAction: String? = null
    /**
     * initVar sets this to the runtime store's current site, so while that exists, changes made
     * through chosenSite and through siteLoginOneSiteSwanData affect the same object.
     */
    internal lateinit var chosenSite: SitesFromDbModel
    /**
     * The three action strings are only compared for equality, so they just need to be distinct.
     */
    internal val ACTION_DELETE_CAMERA = "ACTION.DELETE.CAMERA"
    private val ACTION_EDIT_SITE_NAME = "ACTION.EDIT.Site"
    private val ACTION_EDIT_INSTALLER_EMAIL = "ACTION.EDIT.InstallerEmail"
    /**
     * Trimmed new site user id captured when OK is pressed; editSiteName, the folder rename and
     * the widget rekey read it later, after the verification round trip, not the dialog text.
     */
    private var newSiteNameAfterEdit: String? = null
    /**
     * The verification prompt that is open, if any; kept so a new prompt replaces it and so
     * verifyToken, unregisterModule and onBackPressed can close it.
     */
    private var alertDialogForEmailGlobal: AlertDialog? = null
    /**
     * Most recently opened edit dialog; token and rename callbacks reach back into it to hide its
     * loader and toggle its OK button.
     */
    private var changeSiteDialogGlobal: Dialog? = null
    /**
     * List position of the camera picked for deletion, handed to unregisterModule as the row to
     * remove.
     */
    internal var cameraNumber: Int = 0
    /**
     * EditText of the latest edit dialog; lateinit, so changeSiteLabel and every other reader must
     * run only after openChangeSiteDialog has assigned it.
     */
    internal lateinit var modifyDialogEdit: EditText

    /**
     * Label for the IP module row: a non-PCS IP170 shows "IP160 #:", an IP160 shows "IP150+ #:",
     * other types show their own moduleType, and a missing or PCS module shows "IP150 #:".
     */
    private val ipModuleLabelText: String
        get() {
            val ipModule = chosenSite.ipModule
            return if (ipModule != null && !ipModule.isPcs) {
                when (ipModule.moduleType) {
                    "IP170" -> stringFormat("%s #:", "IP160")
                    "IP160" -> stringFormat("%s #:", "IP150+")
                    else -> stringFormat("%s #:", ipModule.moduleType)
                }
            } else {
                "IP150 #:"
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        configMailButtons()
        // Clears the shared flag when the screen is created, so Back leaves directly unless the
        // flag is set again while the screen is open.
        changesMade[0] = false
    }

    private fun configMailButtons() {
        findViewById<View>(R.id.email_site).setOnClickListener { emailSite(false) }
        findViewById<View>(R.id.email_all).setOnClickListener { emailSite(true) }
    }

    /**
     * Asks the server to mail the site details. Both mail buttons stay disabled and a loader is
     * shown until the response arrives, so no second request can start while one is pending.
     */
    fun emailSite(allSites: Boolean) {


        findViewById<View>(R.id.email_site).isEnabled = false
        findViewById<View>(R.id.email_all).isEnabled = false
        val loadingScreenDialog = LoadingScreenDialog.show(this, null)

        val site = SwanV4Site(object : BasicRequest.ResponseListener {
            override fun onResponse(response: BasicRequest.Response) {
                // When the activity is already finishing, the response is ignored and the loader
                // and buttons are left as they are.
                if (!isFinishing) {

                    loadingScreenDialog.dismiss()

                    findViewById<View>(R.id.email_site).isEnabled = true
                    findViewById<View>(R.id.email_all).isEnabled = true

                    // A failed response only dismisses the loader and re-enables the buttons, with
                    // no message. A reply without a true "success" shows the server's "error"
                    // text, or a general error when that text is missing or empty.
                    if (response.isSuccess) {
                        val jObject = JSONObject(response.data)
                        if (jObject.has("success") && jObject.getBoolean("success")) {
                            setInsiteToastMessage(R.string.email_sent)
                        } else {
                            val message = if (jObject.has("error") && !TextUtils.isEmpty(jObject.getString("error"))) {
                                jObject.getString("error")
                            } else {
                                TranslationManager.getString(R.string.there_was_a_general_error_with_the_request)
                            }

                            Toast.makeText(this@EditSiteActivity,
                                    message,
                                    Toast.LENGTH_SHORT).show()
                        }
                    }
                }
            }
        })

        // For one site, the site user id is passed; null asks for all sites. The site email id is
        // sent in both cases.
        val siteEmail = if (allSites) null else RuntimeStatusManager.getInstance().siteLoginOneSiteSwanData.siteUserId
        site.requestEmailSite(siteEmail, RuntimeStatusManager.getInstance().siteLoginOneSiteSwanData.siteEmailId).execute(this)

    }

    /**
     * Sets the layout, hides the action bar and fills every fixed label and button text through
     * TranslationManager at runtime.
     */
    override fun setContent() {
        setContentView(R.layout.edit_site)
        supportActionBar!!.hide()
        findViewById<Button>(R.id.email_site).text = TranslationManager.getString(R.string.e_mail_site)
        findViewById<Button>(R.id.email_all).text = TranslationManager.getString(R.string.e_mail_all_sites)
        findViewById<TextView>(R.id.site_name_opt_text).text = TranslationManager.getString(R.string.app_name_opt)
        findViewById<TextView>(R.id.site_name_text).text = TranslationManager.getString(R.string.pmh_site_name)
        findViewById<TextView>(R.id.installerEmailLabel).text = TranslationManager.getString(R.string.installer_email)
        findViewById<TextView>(R.id.emailLabel).text = TranslationManager.getString(R.string.email)
        findViewById<TextView>(R.id.panel_type).text = TranslationManager.getString(R.string.panel)
        findViewById<TextView>(R.id.title_details).text = TranslationManager.getString(R.string.updates)
        findViewById<Button>(R.id.update_all).text = TranslationManager.getString(R.string.update_all)
        findViewById<Button>(R.id.update_all_2).text = TranslationManager.getString(R.string.update_all)
        findViewById<TextView>(R.id.recentlyUpdatedLabel).text = TranslationManager.getString(R.string.recently_updated)
    }

    override fun initVar() {
        findViewById<View>(R.id.loading_fragment).visibility = View.GONE

        // Falls back to an empty model when no site is loaded, so the rest of initVar reads
        // default values.
        chosenSite = RuntimeStatusManager.getInstance().siteLoginOneSiteSwanData ?: SitesFromDbModel()
        // The adapter receives this same list, so when unregisterModule removes an entry,
        // notifyDataSetChanged is enough to drop the row.
        chosenSiteCameras = chosenSite.cameraFromSwanModelArrayList

        findViewById<View>(R.id.relativeLayout_update_title).visibility = View.GONE
        findViewById<View>(R.id.recently_updated_cameras_sum).visibility = View.GONE


        (findViewById<TextView>(R.id.title_details)).text = TranslationManager.getString(R.string.camera_list_edit_site)
        update_cameras_activity_lv = findViewById<ListView>(R.id.cameras_to_update_activity_lv)

        // needToUpgrade is false and no click listeners are passed; AdapterForEditSite wires its
        // own edit and remove buttons on each row.
        upgradeCamerasLVAdapter = AdapterForEditSite(this, R.layout.upgrade_camera_layout, chosenSiteCameras, false, null, null)
        update_cameras_activity_lv.adapter = upgradeCamerasLVAdapter
        initEditBtnsForChangeSiteName()

        // The plus button unregisters the receiver before it starts QrCodeGeneratorActivity with a
        // forward slide animation.
        findViewById<View>(R.id.plus_site_btn).visibility = View.VISIBLE
        findViewById<View>(R.id.plus_site_btn).setOnClickListener {
            unRegisterReceiver()
            val plusIntent = Intent()
            plusIntent.setClass(this, QrCodeGeneratorActivity::class.java)
            startActivity(plusIntent)
            overridePendingTransition(R.anim.right_to_left_anim_forward,
                    R.anim.left_to_righ_anim_forward)
        }

        // Values longer than 18 characters are cut to their first 15 plus "...", so a 20-character
        // label shows as 18 characters; the user id field below follows the same rule.
        findViewById<EditText>(R.id.site_name_ed).setText(
                if (getNotNull(chosenSite.siteLabel).length > 18)
                    chosenSite.siteLabel.substring(0, 15) + "..."
                else
                    getNotNull(chosenSite.siteLabel),
                TextView.BufferType.EDITABLE)

        findViewById<EditText>(R.id.pmh_site_name).setText(
                if (chosenSite.siteUserId.length > 18)
                    chosenSite.siteUserId.substring(0, 15) + "..."
                else
                    chosenSite.siteUserId,
                TextView.BufferType.EDITABLE)
        findViewById<EditText>(R.id.emailId).setText(chosenSite.siteEmailId,
                TextView.BufferType.EDITABLE)
        findViewById<TextView>(R.id.ipModuleLabel).text = ipModuleLabelText
        // Joins the serial and version as "serial  v.version", only for a non-PCS module: serial
        // "A1" with version "4.2" gives "A1  v.4.2". When the serial part is empty, the trim
        // removes the leading spaces, giving "v.4.2".
        val ipModuleValue = (if (chosenSite.ipModule != null && !chosenSite.ipModule.isPcs) chosenSite.ipModule.serial else "") +
                if (chosenSite.ipModule != null && !chosenSite.ipModule.isPcs && !TextUtils.isEmpty(chosenSite.ipModule.version))
                    "  v." + chosenSite.ipModule.version
                else
                    ""
        findViewById<EditText>(R.id.ip150).setText(ipModuleValue.trim { it <= ' ' },
                TextView.BufferType.EDITABLE)

        //PCS
        findViewById<TextView>(R.id.pcs_type).text = (if (chosenSite.pcs != null && chosenSite.pcs.isPcs) chosenSite.pcs.moduleType else TranslationManager.getString(R.string.pcs_module_dis)!!) + " #:"

        // The PCS row mirrors the IP module row but only for a module flagged isPcs; otherwise its
        // label is the translated pcs_module_dis text and its value is empty.
        val pcsValue = (if (chosenSite.pcs != null && chosenSite.pcs.isPcs) chosenSite.pcs.serial else "") +
                if (chosenSite.pcs != null && chosenSite.pcs.isPcs && !TextUtils.isEmpty(chosenSite.pcs.version))
                    "  v." + chosenSite.pcs.version
                else
                    ""
        findViewById<EditText>(R.id.pcs).setText(pcsValue.trim { it <= ' ' },
                TextView.BufferType.EDITABLE)

        // A missing panel serial is taken from the first area's panel with spaces removed, so "12
        // 34 56" becomes "123456". Any exception on the way, such as no areas being loaded, sets
        // the serial to "" so the lines below still get a string.
        try {
            chosenSite.panelSerialNo =
                    if (chosenSite.panelSerialNo == null)
                        RuntimeStatusManager.getInstance().areaControlSummary.areasTheOriginal[0].panel._serialNo.replace(" ", "")
                    else
                        chosenSite.panelSerialNo

        } catch (ex: Exception) {
            ex.printStackTrace()
            chosenSite.panelSerialNo = ""
        }

        // The panel type, taken from the serial, prefixes the translated panel label.
        findViewById<TextView>(R.id.panel_type).text = getPanelLabelString(getPanelType(chosenSite.panelSerialNo))

        // Shows the serial with "  v.<version>" appended when the site has a panel version,
        // trimmed like the module rows.
        findViewById<EditText>(R.id.panel).setText(
                (chosenSite.panelSerialNo +
                        if (!TextUtils.isEmpty(chosenSite.getPanelVersion()))
                            "  v." + chosenSite.getPanelVersion()
                        else
                            ""
                        ).trim(),
                TextView.BufferType.EDITABLE)

        // Reads the installer email from the "installerData" object of the site's stored JSON. It
        // is copied into chosenSite only when chosenSite has none, so an email already on the
        // model wins. Malformed JSON is logged and the field keeps what chosenSite holds.
        var installEmail = ""
        try {
            if (chosenSite.getSiteSwanData() != null) {
                val data = JSONObject(chosenSite.getSiteSwanData())
                if (data.has("installerData")) {
                    data.getJSONObject("installerData").let { installerdata ->
                        if (installerdata.has("installeremail")) {
                            installEmail = installerdata.getString("installeremail")
                        }
                        if (installerdata.has("hash")) {
                            val hash = installerdata.getString("hash")
                        }
                        if (TextUtils.isEmpty(chosenSite.installerEmail)) {
                            chosenSite.installerEmail = installEmail
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        findViewById<EditText>(R.id.installerEmail).setText(chosenSite.installerEmail)
    }

    /**
     * Builds "<type> <translated panel> #:"; the !! throws when getPanelType returned null.
     */
    private fun getPanelLabelString(panelType: String?): String =
            stringFormat("%s %s%s", panelType!!, TranslationManager.getString(R.string.panel), " #:")

    /**
     * Wires the three edit buttons to the shared edit dialog. The site-name and installer-email
     * buttons set pmhAction and pass true, so their change goes to the server. The optional label
     * button passes false and only updates the local record.
     */
    private fun initEditBtnsForChangeSiteName() {

        findViewById<View>(R.id.edit_site_name).setOnClickListener {

            pmhAction = ACTION_EDIT_SITE_NAME
            openChangeSiteDialog(true, chosenSite.siteUserId, (findViewById<TextView>(R.id.site_name_text)).text.toString())
        }

        findViewById<View>(R.id.edit_opt_site).setOnClickListener {
            openChangeSiteDialog(false, chosenSite.siteLabel, (findViewById<TextView>(R.id.site_name_opt_text)).text.toString())
        }

        findViewById<View>(R.id.editInstallerEmail).setOnClickListener {
            pmhAction = ACTION_EDIT_INSTALLER_EMAIL

            openChangeSiteDialog(true, chosenSite.installerEmail, TranslationManager.getString(R.string.installer_email))
        }
    }

    //Open site name edit dialog
    private fun openChangeSiteDialog(needToBeSentToPMH: Boolean, siteName: String, nameForTitle: String) {
        // Builds a new dialog on each tap and stores it in changeSiteDialogGlobal, so async
        // callbacks can still reach its loader and OK button after this method returns.
        val changeSiteDialog = Dialog(this@EditSiteActivity)
        changeSiteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        changeSiteDialog.setContentView(R.layout.dialog_cam_configuration)
        changeSiteDialogGlobal = changeSiteDialog
        val cancelBtn = changeSiteDialog.findViewById<Button>(R.id.modify_CancelBtn)
        val okBtn = changeSiteDialog.findViewById<Button>(R.id.modify_SaveBtn)
        val siteNameTop = changeSiteDialog.findViewById<TextView>(R.id.category_label)
        siteNameTop.text = nameForTitle
        modifyDialogEdit = changeSiteDialog.findViewById<EditText>(R.id.category_textbox)
        val window = changeSiteDialog.window!!
        window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        okBtn.text = TranslationManager.getString(R.string.site_login_activity_ok)
        cancelBtn.text = TranslationManager.getString(R.string.Cancel)


        // Clears any stored token for the site email each time a dialog opens, so the OK handler
        // requests a new token instead of reusing one from an earlier action.
        InsightBaseActivity.tokenForSwanByEmail.put(RuntimeStatusManager.getInstance().siteLoginOneSiteSwanData.siteEmailId.trim { it <= ' ' }, null)

        // The watcher is attached before setText below, so loading the initial text runs it once.
        // beforeTextChanged greys OK, and onTextChanged keeps it grey while the trimmed text
        // equals the starting value. afterTextChanged then re-enables OK for the installer email,
        // which can therefore be submitted unchanged.
        modifyDialogEdit.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(arg0: CharSequence, arg1: Int, arg2: Int, arg3: Int) {
                okBtn.setEnabled(false)
                okBtn.setTextColor(Color.GRAY)
            }

            override fun onTextChanged(arg0: CharSequence, arg1: Int, arg2: Int, arg3: Int) {
                // Compares trimmed text, so adding only spaces around the starting value keeps OK
                // grey.
                if ((modifyDialogEdit.getEditableText()).toString().trim({ it <= ' ' }) == siteName) {
                    okBtn.setEnabled(false)
                    okBtn.setTextColor(Color.GRAY)
                } else {
                    okBtn.setEnabled(true)
                    okBtn.setTextColor(Color.WHITE)
                }
            }

            override fun afterTextChanged(arg0: Editable) {
                if (pmhAction != null && pmhAction == ACTION_EDIT_INSTALLER_EMAIL) {
                    okBtn.setEnabled(true)
                    okBtn.setTextColor(Color.WHITE)
                }

            }
        })


        // For server-side names (not the installer email), strips every character of
        // blockCharacterSet from typed or pasted text, so typing "my-site!" stores "mysite".
        // Returning null keeps the input as it is. The filter is attached before setText, so the
        // preloaded value passes through it too.
        modifyDialogEdit.filters = modifyDialogEdit.filters.addInputFilter(InputFilter { source, start, end, dest, dstart, dend ->
            if (source != null && needToBeSentToPMH && pmhAction != ACTION_EDIT_INSTALLER_EMAIL) {
                val blockCharacterSet = "_{}[]#%^*+=\\|~<>?!@$&'/,()-;\"•¥€£:”.₪״"

                val filteredStringBuilder = StringBuilder(end - start)
                val input = source.subSequence(start, end).toString()
                // Pattern.quote makes regex metacharacters such as ] and \ count as plain
                // characters inside the bracket class.
                val pattern = "[" + Pattern.quote(blockCharacterSet) + "]"
                val result = Regex(pattern).replace(input, "")
                filteredStringBuilder.append(result)

                // Spanned input gets its spans copied onto the filtered text, so styling on pasted
                // text is kept.
                if (source is Spanned) {
                    val sp = SpannableString(filteredStringBuilder)
                    TextUtils.copySpansFrom(source as Spanned?, start, result.length, null, sp,
                            0)
                    sp
                } else {
                    filteredStringBuilder
                }
            } else {
                null
            }
        })

        modifyDialogEdit.setText(siteName)

        cancelBtn.setOnClickListener { changeSiteDialog.dismiss() }
        // Three paths. The installer email is validated and sent on its own. A server-side name
        // must not already exist in the local database. The optional label is saved locally at
        // once. A server-side name then needs a verified email token before editSiteName runs.
        okBtn.setOnClickListener {
            hideKeyboard()
            // An empty installer email is accepted and sent as "", which closes the dialog. A
            // non-empty one must match Patterns.EMAIL_ADDRESS and then be confirmed by
            // checkInstallerEmail before it is saved.
            if (needToBeSentToPMH && pmhAction == ACTION_EDIT_INSTALLER_EMAIL) {
                val installerEmail = modifyDialogEdit.text.toString().trim()

                if (!TextUtils.isEmpty(installerEmail) && !Patterns.EMAIL_ADDRESS.matcher(installerEmail).matches())
                    setInsiteToastMessage(R.string.invalid_email_address)
                else if (installerEmail.length > 0)
                    checkInstallerEmail(installerEmail, changeSiteDialog)

                else {
                    changeSiteDialog.dismiss()
                    sendInstallerEmail("")
                }
                return@setOnClickListener
            } else if (needToBeSentToPMH) {
                // Duplicate names are rejected locally before any token is requested, and the
                // dialog stays open.
                if (InsightBaseActivity.dataSource.checkIfSiteExists(
                                modifyDialogEdit.getText().toString().trim { it <= ' ' })) {
                    setInsiteToastMessage(R.string.system_settings_activity_label_or_id_exists)
                    return@setOnClickListener
                }
            }

            //Only change site label
            if (!needToBeSentToPMH && InsightBaseActivity.dataSource.isOpen && modifyDialogEdit.getText().toString().trim { it <= ' ' }.isNotEmpty())
            {


                // The label is saved untrimmed; only the emptiness check above trims.
                val newSiteLabel = modifyDialogEdit.text.toString()
                changeSiteLabel(newSiteLabel)

                changeSiteDialog.dismiss()

            } else if (needToBeSentToPMH && modifyDialogEdit.getText().toString().trim { it <= ' ' }.isNotEmpty())
            {


                // Stored now because editSiteName runs later from verifyToken and reads this
                // field, not the dialog.
                newSiteNameAfterEdit = modifyDialogEdit.getText().toString().trim { it <= ' ' }

                // If a token was stored for the site email since the dialog opened, the token
                // request is skipped and the verification prompt opens at once.
                if (InsightBaseActivity.tokenForSwanByEmail.containsKey(RuntimeStatusManager.getInstance().siteLoginOneSiteSwanData.siteEmailId) && InsightBaseActivity.tokenForSwanByEmail[RuntimeStatusManager.getInstance().siteLoginOneSiteSwanData.siteEmailId] != null) {

                    changeSiteDialog.dismiss()

                    showDialogForEmailVerification(RuntimeStatusManager.getInstance().siteLoginOneSiteSwanData.siteEmailId)

                    return@setOnClickListener
                }
                //Ask for token
                askForTokenForSpecificCamera()

                // OK stays disabled with the loader shown until the token response arrives.
                // showDialogForEmailVerification or the token error path re-enables it.
                okBtn.isEnabled = false
                //Show loader while waiting for token
                changeSiteDialog.findViewById<View>(R.id.loading_edit_site).visibility = View.VISIBLE

            } else {
                // Blank input on either path only shows the fill-in message and leaves the dialog
                // open.
                setInsiteToastMessage(R.string.settings_activity_fill_all_the_filleds)
            }
        }

        // Puts the cursor after the preloaded text when the dialog appears.
        changeSiteDialog.setOnShowListener { modifyDialogEdit.setSelection(modifyDialogEdit.text.length) }
        changeSiteDialog.show()
    }

    /**
     * Asks the server whether the installer email is known. Only an explicit true "exists" saves
     * the email and closes the edit dialog. A failed request, malformed JSON or false shows the
     * invalid-address toast and keeps the dialog open. An empty string sends nothing.
     */
    internal fun checkInstallerEmail(installerEmail: String, editDialog: Dialog?) {
        if (installerEmail.length > 0) {
            val request = SwanVerifyInstallerEmail(installerEmail, object : BasicRequest.ResponseListener {
                override fun onResponse(response: BasicRequest.Response) {
                    val exists = if (response.isSuccess)
                        try {
                            val jObject = JSONObject(response.data)
                            jObject.has("exists") && jObject.getBoolean("exists")
                        } catch (e: Exception) {
                            e.printStackTrace()
                            false
                        }
                    else
                        false
                    if (exists) {
                        sendInstallerEmail(installerEmail)
                        editDialog?.dismiss()
                    } else
                        setInsiteToastMessage(R.string.invalid_email_address)

                }
            })

            request.execute(this)
        }
    }

    /**
     * Sends the installer email together with the site user id and email read from the screen's
     * fields, not from chosenSite.
     */
    internal fun sendInstallerEmail(installerEmail: String) {
        val paradoxSwanName = findViewById<EditText>(R.id.pmh_site_name).text.toString().trim { it <= ' ' }
        val paradoxSwanEmail = findViewById<EditText>(R.id.emailId).text.toString().trim { it <= ' ' }

        //Show loader
        val loadingScreenDialog = LoadingScreenDialog.show(this, null)


        SwanSetInstallerEmail(installerEmail,
                paradoxSwanName,
                paradoxSwanEmail,
                object : BasicRequest.ResponseListener {
                    override fun onResponse(response: BasicRequest.Response) {
                        var success = false

                        // Only a reply whose "success" is true stores the email on chosenSite,
                        // saves the site to the local database and refreshes the field. A failed
                        // request, a false or missing flag, or malformed JSON shows the try-again
                        // alert instead.
                        if (response.isSuccess && response.data!=null) {
                            try {

                                val jObject = JSONObject(response.data)
                                if (jObject.has("success") && jObject.getBoolean("success")) {
                                    success = true
                                    chosenSite.setInstallerEmail(installerEmail)
                                    initializeDB()
                                    dataSource.saveSite(chosenSite)
                                    val editInstallerEail = findViewById<EditText>(R.id.installerEmail)
                                    editInstallerEail.setText(installerEmail)

                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                        if (!success) {

                            run {
                                AlertDialog.Builder(this@EditSiteActivity)
                                        .setTitle(TranslationManager.getString(R.string.connection_problem))
                                        .setMessage(
                                                TranslationManager
                                                        .getString(R.string.error_please_try_again)
                                        )
                                        .setNeutralButton("OK", null)
                                        .show()

                            }

                        }

                        // The loader is closed after either outcome, after the alert has been
                        // created.
                        loadingScreenDialog.dismiss()
                    }
                })
                .execute(this)
    }

    /**
     * Moves the widget entry keyed by the old site id to the new name and keeps its value. The
     * loop breaks right after put, so the iterator is not used again once the map has changed.
     */
    private fun changeSiteNameOnWidgetIfExist(siteId: String) {
        if (PgmCommunicationBackground.getInstance().allSitesIndex != null &&
                PgmCommunicationBackground.getInstance().allSitesIndex.size > 0) {
            val allWidgetSize = PgmCommunicationBackground.getInstance().allSitesIndex.size
            for (i in 0 until allWidgetSize) {
                val iterator = PgmCommunicationBackground.getInstance().widgetIds.entries.iterator()
                while (iterator.hasNext()) {
                    val entry = iterator.next()
                    if (entry.key == siteId) {
                        iterator.remove()
                        PgmCommunicationBackground.getInstance().widgetIds.put(newSiteNameAfterEdit!!, entry.value)
                        break
                    }
                }
            }
        }
    }

    //Change site label for user only
    private fun changeSiteLabel(siteNameString: String) {
        // An empty label is stored in the database as the site user id, while the runtime model
        // gets the empty string as passed.
        InsightBaseActivity.dataSource.updateSite(if (siteNameString == "")
            chosenSite.siteUserId
        else
            siteNameString, chosenSite.siteUserId, chosenSite.siteEmailId, chosenSite.siteServerPassword, chosenSite.siteSwanData, chosenSite.id, "false")
        RuntimeStatusManager.getInstance().siteLoginOneSiteSwanData.siteLabel = siteNameString
        val changeSiteName = findViewById<EditText>(R.id.site_name_ed)
        // Refills the screen field from the dialog's text rather than from the argument, so
        // modifyDialogEdit must already be set.
        changeSiteName.setText(modifyDialogEdit.getText().toString())
    }

    /**
     * Opens camera configuration: HD88, HD89 and HD98 use PirConfigurationActivityNew, other types
     * PirConfigurationActivity. Camera data goes as separate extras and also as a LocatedDevice
     * serialised to JSON under "located_device". A null camera, a non-numeric port or a null JSON
     * throws inside the try; the exception is logged and no activity starts.
     */
    fun openPirConfigurationActivity(v: View, cameraPosition: Int, cameraFromSwanModel: CameraFromSwanModel?) {
        try {
            val localDevice = LocateControl.LocatedDevice()
            val intent = Intent(this@EditSiteActivity, if (listOf(ModuleType.HD88, ModuleType.HD89, ModuleType.HD98).contains(cameraFromSwanModel!!.type)) PirConfigurationActivityNew::class.java else PirConfigurationActivity::class.java)
            // Opened with NEW_TASK and CLEAR_TOP; "newInstall" false tells the target that this
            // camera is already installed.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.putExtra("newInstall", false)

            localDevice.mWiredIpAddress = cameraFromSwanModel.ipAddress
            // An empty wired IP sends the Wi-Fi IP as "cameraIP"; the LocatedDevice still keeps
            // the wired value.
            intent.putExtra("cameraIP", if (cameraFromSwanModel.ipAddress != "") cameraFromSwanModel.ipAddress else cameraFromSwanModel.wifiIpAddress)

            // A null HTTP port falls back to the Wi-Fi port. A non-numeric port throws here and is
            // caught, so the activity is not started.
            localDevice.mWiredIpPort = Integer.parseInt(cameraFromSwanModel.httpPort ?: cameraFromSwanModel.wifiHttpPort)
            intent.putExtra("cameraPort", cameraFromSwanModel.httpPort ?: cameraFromSwanModel.wifiHttpPort)

            localDevice.mWiredMacAddress = cameraFromSwanModel.cameraMacAddress
            intent.putExtra("mac", cameraFromSwanModel.cameraMacAddress)

            localDevice.mCameraVersion = cameraFromSwanModel.cameraVersion
            intent.putExtra("version", cameraFromSwanModel.cameraVersion)

            localDevice.mSerialNumber = cameraFromSwanModel.serialCameraNumber
            intent.putExtra("serial", cameraFromSwanModel.serialCameraNumber)


            intent.putExtra("cameraLabel", cameraFromSwanModel.moduleName)

            localDevice.setZoneNum(cameraFromSwanModel.zoneNumber)
            intent.putExtra("zoneNumber", cameraFromSwanModel.zoneNumber)

            intent.putExtra("site", chosenSite.siteLabel)

            localDevice.sessionKey = cameraFromSwanModel.sessionKey
            intent.putExtra("sessionKey", cameraFromSwanModel.sessionKey)

            localDevice.sessionId = cameraFromSwanModel.sessionID
            intent.putExtra("sessionId", cameraFromSwanModel.sessionID)

            localDevice.mIndexInArray(cameraPosition)
            intent.putExtra("cameraPosition", cameraPosition)

            // The panel serial comes from the site, not from the camera.
            localDevice.panelSerialNumber = chosenSite.panelSerialNo

            localDevice.mDeviceType = cameraFromSwanModel.type.toString()
            localDevice.mConnectionInterface = cameraFromSwanModel.connectionInterface

            val jObj = localDevice.toJSON()

            val paramsObject = jObj!!.toString()
            intent.putExtra("located_device", paramsObject)
            startActivity(intent)

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Reuses the upgrade row layout as an edit row: the retry button is hidden, and edit and
     * remove buttons are shown only for master users.
     */
    inner class AdapterForEditSite constructor(context: Context, textViewResourceId: Int, items: ArrayList<CameraFromSwanModel>, needToUpgrade: Boolean, listener: View.OnClickListener?, listener2: View.OnClickListener?) : UpgradeCamerasLVAdapter(context, textViewResourceId, items, needToUpgrade, listener, listener2) {

        val activity: EditSiteActivity get() = this@EditSiteActivity

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            // Visibility set to VISIBLE here is overridden below, so the final state depends on
            // isMasterUserInCamera.
            val vi = super.getView(position, convertView, parent)
            vi.findViewById<View>(R.id.update_retry_btn).visibility = View.GONE
            vi.findViewById<View>(R.id.remove).visibility = View.VISIBLE
            vi.findViewById<View>(R.id.edit).visibility = View.VISIBLE
            vi.findViewById<View>(R.id.edit).setOnClickListener {
                openPirConfigurationActivity(it, position, getItem(position) as CameraFromSwanModel?)
            }

            //Edit show
            val camFromSwan = getItem(position) as CameraFromSwanModel?
            val masterUser = InsightBaseActivity.isMasterUserInCamera()
            vi.findViewById<View>(R.id.edit).visibility = if (masterUser) View.VISIBLE else View.GONE
            vi.findViewById<View>(R.id.remove).visibility = if (masterUser) View.VISIBLE else View.GONE

            if (camFromSwan != null)
                // Edit is enabled only when the camera has a session id other than "-1"; with no
                // session the configuration screen would get no usable session.
                vi.findViewById<View>(R.id.edit).isEnabled = camFromSwan.sessionID != null && camFromSwan.sessionID != "-1"

            // Deletion asks for confirmation, then records the action, MAC and row, and requests a
            // token. The row is removed only later, in unregisterModule, once the token is
            // verified and the server accepts the request.
            vi.findViewById<View>(R.id.remove).setOnClickListener { removeView ->
                areYouSureDialog(View.OnClickListener {
                    pmhAction = ACTION_DELETE_CAMERA
                    primaryMac = (getItem(position) as CameraFromSwanModel?)?.cameraMacAddress ?: ""
                    cameraNumber = position
                    askForTokenForSpecificCamera()
                }, removeView)
            }
            return vi
        }


    }

    /**
     * When changesMade is set, Back only shows the re-login alert and the screen stays open.
     * Otherwise the verification prompt and edit dialog are closed before the activity goes back.
     */
    override fun onBackPressed() {
        if (changesMade[0])
            alertNeedToRelogin()
        else {
            alertDialogForEmailGlobal?.let {
                it.cancel()
                alertDialogForEmailGlobal = null
            }

            changeSiteDialogGlobal?.dismiss()
            super.onBackPressed()
        }
    }

    /**
     * Renames the site's media folder on external storage from the old user id to the new name. It
     * reads chosenSite.siteUserId, so editSiteName calls it before overwriting the user id. A
     * missing folder or missing storage permission skips the rename.
     */
    private fun ranameFolderIfExistToNewSiteName() {

        val dir = File(Environment.getExternalStorageDirectory().toString() + File.separator + "Insite_Gold/media/" + chosenSite.siteUserId)

        if (dir.exists() && isStoragePermissionGranted()) {
            val newFile = File(Environment.getExternalStorageDirectory().toString() + File.separator + "Insite_Gold/media/" + newSiteNameAfterEdit)
            dir.renameTo(newFile)
        }
    }

    /**
     * Its OK unregisters the receiver, shows the loading overlay, and goes to SiteLogin at
     * position 0 when exactly one site is stored, otherwise to SitesListActivity. CLEAR_TOP drops
     * the screens above the target.
     */
    private fun alertNeedToRelogin() {

        val builder = AlertDialog.Builder(this)
        val inflater = layoutInflater
        val dialogView = inflater.inflate(R.layout.alert_error_codes, null)
        (dialogView.findViewById<TextView>(R.id.error_codes_tv)).text = TranslationManager.getString(R.string.please_login_edit_change)

        builder.setCustomTitle(dialogView)

        val dialog = builder.create()


        dialogView.findViewById<View>(R.id.ok_btn).setOnClickListener {
            unRegisterReceiver()
            dialog.cancel()
            findViewById<View>(R.id.loading_fragment).visibility = View.VISIBLE
            val intent: Intent = if (InsightBaseActivity.dataSource.allSites.size == 1)
                Intent(this@EditSiteActivity, SiteLogin::class.java).putExtra("positionInLV", 0)
            else {
                Intent(this@EditSiteActivity, SitesListActivity::class.java)
            }
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP

            startActivity(intent)
            overridePendingTransition(R.anim.left_to_righ_anim_back, R.anim.right_to_left_anim_back)
        }

        dialog.show()
    }

    /**
     * The positive button is labelled No and only cancels; the negative button is labelled yes and
     * runs the listener with the tapped view.
     */
    internal fun areYouSureDialog(listener: View.OnClickListener, v: View) {
        val alertDialog = AlertDialog.Builder(this@EditSiteActivity)

        alertDialog.setTitle(TranslationManager.getString(R.string.system_settings_activity_alert))

        alertDialog.setMessage(TranslationManager.getString(R.string.system_settings_activity_are_you_sure_you_want_to_delete)!! + "?")
                .setCancelable(true)
                .setPositiveButton(TranslationManager.getString(R.string.No)) { dialog, _ -> dialog.cancel() }
                .setNegativeButton(TranslationManager.getString(R.string.yes)) { _, _ -> listener.onClick(v) }

        val alert = alertDialog.create()
        alert.show()
        val lp = alert.window!!.attributes
        // The button text is enlarged only after show, because AlertDialog creates its buttons
        // then and getButton returns null before that.
        val btnNegative = alert.getButton(AlertDialog.BUTTON_NEGATIVE)
        btnNegative.textSize = 18f
        val btnPositive = alert.getButton(AlertDialog.BUTTON_POSITIVE)
        btnPositive.textSize = 18f
    }

    @SuppressLint("SetTextI18n")
    private fun showDialogForEmailVerification(emailAddress: String) {


        hideKeyboard()

        changeSiteDialogGlobal?.let {
            it.findViewById<View>(R.id.loading_edit_site).visibility = View.GONE
            it.findViewById<View>(R.id.modify_SaveBtn).isEnabled = true
        }

        alertDialogForEmailGlobal?.let {
            if (it.isShowing) it.dismiss()
        }

        val builder = AlertDialog.Builder(this)
        val inflater = layoutInflater
        val dialogView = inflater.inflate(R.layout.alert_error_codes, null)
        (dialogView.findViewById<TextView>(R.id.error_codes_tv)).text = TranslationManager.getString(
                R.string.create_new_user_pmh_activity_an_email_has_been_sent_to) + " " +
                emailAddress + ". " +
                TranslationManager.getString(R.string.email_verification_msg)

        builder.setCustomTitle(dialogView)

        val dialog = builder.create()

        alertDialogForEmailGlobal = dialog


        dialogView.findViewById<View>(R.id.ok_btn).setOnClickListener { verifyToken(InsightBaseActivity.tokenForSwanByEmail[RuntimeStatusManager.getInstance().siteLoginOneSiteSwanData.siteEmailId]) }

        // Not shown when Back was already pressed or the activity is finishing; the reference is
        // kept either way.
        if (!isBackPressed && !isFinishing)
            dialog.show()

        dialog.setOnDismissListener {
            changeSiteDialogGlobal?.dismiss()
        }
    }

    /**
     * Checks whether the user has verified the token from the email. getString returns booleans as
     * text, so a boolean true or the string "true" both match. When "success" and "verified" are
     * both true, pmhAction picks the follow-up, and the token is cleared afterwards. A false
     * "verified" leaves the prompt open so the user can verify and tap OK again.
     */
    fun verifyToken(token: String?) {
        val request = SwanV1User(object : BasicRequest.ResponseListener {
            override fun onResponse(response: BasicRequest.Response) {
                if (!isFinishing) {
                    if (response.isSuccess && !TextUtils.isEmpty(response.data))
                        try {
                            val obj = JSONObject(response.data)
                            if (obj.getString("success") == "true" && obj.getString("verified") == "true") {
                                if (ACTION_DELETE_CAMERA == pmhAction) {

                                    alertDialogForEmailGlobal?.let {
                                        it.cancel()
                                        alertDialogForEmailGlobal = null
                                    }

                                    // Unregisters with the token that was just verified, using the
                                    // MAC and row recorded by the remove handler.
                                    unregisterModule(InsightBaseActivity.tokenForSwanByEmail[RuntimeStatusManager.getInstance().siteLoginOneSiteSwanData.siteEmailId], primaryMac, secondaryMac, cameraNumber)

                                    pmhAction = ""

                                } else if (ACTION_EDIT_SITE_NAME == pmhAction) {

                                    // The edit dialog's OK is disabled and its loader shown until
                                    // editSiteName answers.
                                    alertDialogForEmailGlobal!!.cancel()
                                    alertDialogForEmailGlobal = null

                                    changeSiteDialogGlobal!!.findViewById<View>(R.id.modify_SaveBtn).isEnabled = false
                                    changeSiteDialogGlobal!!.findViewById<View>(R.id.loading_edit_site).visibility = View.VISIBLE

                                    editSiteName(
                                            InsightBaseActivity.tokenForSwanByEmail[RuntimeStatusManager.getInstance().siteLoginOneSiteSwanData.siteEmailId],
                                            RuntimeStatusManager.getInstance().siteLoginOneSiteSwanData.siteUserId,
                                            newSiteNameAfterEdit,
                                            RuntimeStatusManager.getInstance().siteLoginOneSiteSwanData.siteEmailId)

                                    pmhAction = ""

                                }
                                // Clears the token after every verified result, whatever action
                                // ran, so the next action must request a new one.
                                InsightBaseActivity.tokenForSwanByEmail[RuntimeStatusManager.getInstance().siteLoginOneSiteSwanData.siteEmailId.trim { it <= ' ' }] = null

                            } else if (obj.getString("success") == "true" && obj.getString("verified") == "false") {
                                Toast.makeText(this@EditSiteActivity,
                                        TranslationManager.getString(R.string.email_verification_msg),
                                        Toast.LENGTH_LONG).show()
                            } else {
                                // Any other reply shows the server's "error" text; a missing
                                // "error" key throws JSONException, which is only logged.
                                Toast.makeText(this@EditSiteActivity,
                                        TranslationManager.getString(R.string.there_was_an_error_with_the_request_please_try_again_later)!! + obj.getString("error"),
                                        Toast.LENGTH_LONG).show()
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    else {

                        // A failed request or an empty body shows a general error and leaves the
                        // prompt open for another try.
                        Toast.makeText(this@EditSiteActivity,
                                TranslationManager.getString(R.string.there_was_a_general_error_with_the_request),
                                Toast.LENGTH_LONG).show()
                    }
                }
            }
        })
        request.requestVerifyToken(token).execute(this)
    }

    /**
     * Unregisters up to two modules by MAC with one token, one request for each non-empty MAC, all
     * run as one set. The outcome is judged only when the whole set has completed.
     */
    fun unregisterModule(token: String?, primaryMac: String?, secondaryMac: String?, position: Int) {

        val requests = BasicRequestSet()

        if (!TextUtils.isEmpty(primaryMac)) {
            requests.addRequest(SwanV1Module(null).requestUnregisterModule(token, primaryMac))
        }

        if (!TextUtils.isEmpty(secondaryMac)) {
            requests.addRequest(SwanV1Module(null).requestUnregisterModule(token, secondaryMac))
        }

        requests.run(this, object : BasicRequestSet.OnCompletionListener {

            // State shared across the set's responses: one successful response is enough for
            // isSuccess, and errorMessage keeps the last error text seen, even from a reply that
            // also succeeded.
            var errorMessage: String? = null
            var isSuccess: Boolean = false

            override fun onRequestCompleted(requestSet: BasicRequestSet, key: Int, response: BasicRequest.Response?) {

                // Responses that arrive after the activity starts finishing are ignored.
                if (isFinishing) return

                if (response != null && response.isSuccess) {
                    try {
                        val jObject = JSONObject(response.data)
                        if (jObject.has("success") && jObject.getBoolean("success")) {
                            isSuccess = true
                        }
                        if (jObject.has("error")) {
                            errorMessage = jObject.getString("error")
                        }
                    } catch (ignored: Exception) {
                    }

                }
            }

            override fun onRequestSetCompleted(requestSet: BasicRequestSet) {
                if (isFinishing) return

                if (isSuccess) {

                    // A position of -5 clears the site's IP module in the runtime model instead of
                    // removing a camera row. Any other position is removed only if it is still
                    // inside the list.
                    if (position == -5) {
                        RuntimeStatusManager.getInstance().siteLoginOneSiteSwanData.ipModule = null
                    } else if (chosenSiteCameras.size > position) {
                        chosenSiteCameras.removeAt(position)
                        upgradeCamerasLVAdapter?.notifyDataSetChanged()
                    }
                } else {
                    // With no server error text, the generic "action not performed" message is
                    // shown.
                    if (TextUtils.isEmpty(errorMessage))
                        errorMessage = TranslationManager.getString(R.string.action_not_performed)
                    Toast.makeText(this@EditSiteActivity, errorMessage, Toast.LENGTH_SHORT).show()

                }
                // The verification prompt is cancelled after both outcomes, which also closes the
                // edit dialog through its dismiss listener.
                alertDialogForEmailGlobal?.cancel()

            }
        })

    }

    /**
     * Sends the rename to the server. A false "success" shows the server "message" and re-enables
     * OK. A reply without "success" is shown as raw text and closes the dialog. A failed request
     * changes nothing here.
     */
    fun editSiteName(token: String?, oldSiteName: String?, newSiteName: String?, email: String?) {

        val request = SwanV5Site(object : BasicRequest.ResponseListener {
            override fun onResponse(response: BasicRequest.Response) {

                if (isFinishing) return

                if (response.isSuccess) {
                    try {
                        val obj = JSONObject(response.data)
                        if (obj.has("success") && obj.getBoolean("success")) {
                            // Keeps the current label and swaps only the user id, using
                            // newSiteNameAfterEdit.
                            dataSource.updateSite(
                                    chosenSite.siteLabel,
                                    newSiteNameAfterEdit,
                                    chosenSite.siteEmailId,
                                    chosenSite.siteServerPassword,
                                    chosenSite.siteSwanData,
                                    chosenSite.id,
                                    "false")

                            // The folder rename and the widget rekey run while chosenSite still
                            // holds the old user id, before the runtime model is updated below.
                            ranameFolderIfExistToNewSiteName()

                            changeSiteNameOnWidgetIfExist(chosenSite.siteUserId)

                            // When the label was simply the old user id, it follows the rename so
                            // it keeps matching the id.
                            if (chosenSite.siteLabel == chosenSite.siteUserId) {
                                RuntimeStatusManager.getInstance().siteLoginOneSiteSwanData.siteUserId = newSiteNameAfterEdit
                                changeSiteLabel(newSiteNameAfterEdit!!)
                            }

                            // Dismissing keeps the dialog object, so the loader and OK button can
                            // still be reset for the next time it is used.
                            changeSiteDialogGlobal?.dismiss()
                            changeSiteDialogGlobal!!.findViewById<View>(R.id.loading_edit_site).visibility = View.GONE
                            changeSiteDialogGlobal!!.findViewById<View>(R.id.modify_SaveBtn).isEnabled = true

                            RuntimeStatusManager.getInstance().siteLoginOneSiteSwanData.siteUserId = newSiteNameAfterEdit

                            //Show the new site name in the dialog and the main screen
                            modifyDialogEdit.setText(newSiteNameAfterEdit)
                            // The main screen's user id field shows the new name in full here,
                            // without the 18-character shortening done in initVar.
                            val changeUserName = findViewById<EditText>(R.id.pmh_site_name)
                            changeUserName.setText(newSiteNameAfterEdit)
                        } else if (obj.has("success") && !obj.getBoolean("success")) {
                            //Show error message to user
                            setInsightToast(obj.getString("message"), Toast.LENGTH_LONG)
                            changeSiteDialogGlobal!!.findViewById<View>(R.id.loading_edit_site).visibility = View.GONE
                            changeSiteDialogGlobal!!.findViewById<View>(R.id.modify_SaveBtn).isEnabled = true
                        } else {
                            setInsightToast(response.data, Toast.LENGTH_LONG)
                            changeSiteDialogGlobal!!.dismiss()
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }

                }
            }
        })
        request.requestEditSiteName(token, oldSiteName, newSiteName, email).execute(this)

    }

    //Ask for token
    internal fun askForTokenForSpecificCamera() {
        // Requests a "verify" token for the site email. A reply containing "token" stores it under
        // the trimmed email. Any reply that parses then opens the verification prompt, even
        // without a token. A failed request or malformed JSON goes to showTokenRequestError.
        val request = SwanV1User(object : BasicRequest.ResponseListener {
            override fun onResponse(response: BasicRequest.Response) {

                if (isFinishing) return

                if (response.isSuccess) {
                    try {
                        val tokensJSON = JSONObject(response.data)
                        if (tokensJSON.has("token")) {
                            InsightBaseActivity.tokenForSwanByEmail[RuntimeStatusManager.getInstance().siteLoginOneSiteSwanData.siteEmailId.trim { it <= ' ' }] = tokensJSON.getString("token")
                        }

                        hideKeyboard()
                        showDialogForEmailVerification(RuntimeStatusManager.getInstance().siteLoginOneSiteSwanData.siteEmailId)


                    } catch (e: JSONException) {
                        e.printStackTrace()
                        showTokenRequestError()
                    }

                } else {
                    showTokenRequestError()
                }
            }
        })
        request.requestToken("verify", RuntimeStatusManager.getInstance().siteLoginOneSiteSwanData.siteEmailId).execute(this)
    }

    /**
     * Undoes the waiting state set by the OK handler: it hides the loader and re-enables OK so the
     * user can retry, then shows a general error.
     */
    private fun showTokenRequestError() {
        changeSiteDialogGlobal?.let {
            it.findViewById<View>(R.id.loading_edit_site).visibility = View.GONE
            it.findViewById<View>(R.id.modify_SaveBtn).isEnabled = true
        }
        Toast.makeText(this@EditSiteActivity,
                TranslationManager.getString(R.string.there_was_a_general_error_with_the_request),
                Toast.LENGTH_LONG).show()
    }

    companion object {
        /**
         * A one-element array in the companion object, so every instance shares one public flag
         * that other classes can reach without a reference to this activity. onCreate resets it
         * and onBackPressed reads it.
         */
        var changesMade = BooleanArray(1)
    }


}
