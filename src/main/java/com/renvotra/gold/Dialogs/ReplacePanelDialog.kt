/*
 * Shows a dialog that lets a user or installer replace a site's panel by entering an 8-character
 * serial, or only reports that the panel is not polling. Once the view exists, the site's
 * siteSwanData is parsed into a V5Site, and initLayout picks one of four layouts from installer
 * mode, panel status, module count and installer login. The OK button follows the edit text
 * through updateButtons. Sending goes through ReplacePanelHelper behind a loading screen, and its
 * callback stores the returned site, dismisses on success, shows the result and forwards success
 * to the OnCompletionListener.
 */
package com.renvotra.gold.Dialogs

import android.app.Activity
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.Guideline
import androidx.fragment.app.DialogFragment

import com.renvotra.gold.CustomViews.LoadingScreenDialog
import com.renvotra.gold.Managers.InstallerPreferencesManager
import com.renvotra.gold.Managers.ReplacePanelHelper
import com.renvotra.gold.Managers.TranslationManager
import com.renvotra.gold.Models.BasicConvertibleObject
import com.renvotra.gold.Models.SitesFromDbModel
import com.renvotra.gold.Models.V5Site
import com.renvotra.gold.R

/**
 * The fragment framework uses this no-argument constructor when it recreates the dialog, and in
 * that case site and the listener stay null.
 */
class ReplacePanelDialog() : BasicDialogFragment() {

    // model
    var site: SitesFromDbModel? = null
        private set
    /**
     * Parsed in onViewCreated and read only by initLayout to choose the layout.
     */
    private var mV5Site: V5Site? = null

    // state
    private var mIsInstallerMode: Boolean = false

    // callback
    private var mOnCompletionListener: OnCompletionListener? = null

    constructor(
        site: SitesFromDbModel?,
        onCompletionListener: OnCompletionListener? = null
    ) : this() {
        this.site = site
        this.mOnCompletionListener = onCompletionListener
    }

    /*
    ###   This is the interface that defines the callback of the completion event
    */
    interface OnCompletionListener {
        fun onResult(dialog: ReplacePanelDialog, success: Boolean)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.change_panel_layout, container)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style must be set here, before the dialog window is built, for it to apply.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.ChangePanelDialogStyle)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Init other models
        mV5Site = BasicConvertibleObject.fromJSON(site?.siteSwanData, V5Site::class.java)

        // Populate the layout with TranslationManager data and SitesFromDbModel data
        initLayout()
    }

    fun initLayout() {
        /*
        ####    Get references to the components
        */
        val tvMessage = requireView().findViewById<TextView>(R.id.change_panel_message)
        val btnOK = requireView().findViewById<Button>(R.id.change_panel_ok_button)
        val btnCancel = requireView().findViewById<Button>(R.id.change_panel_cancel_button)
        val tvNewPanel = requireView().findViewById<TextView>(R.id.change_panel_edit_text_title)
        val editText = requireView().findViewById<EditText>(R.id.change_panel_edit_text)
        val ivLogo = requireView().findViewById<ImageView>(R.id.change_panel_paradox_logo)
        val guideline = requireView().findViewById<Guideline>(R.id.guideline2)

        /*
        ####    Update the translations
        */
        btnOK?.text = TranslationManager.getString(R.string.OK)
        btnCancel?.text = TranslationManager.getString(R.string.Cancel)

        /*
        ####    Set listeners
        */
        btnCancel?.setOnClickListener { v: View? -> dismiss() }

        /*
        ####    Set the text watcher for the edit text box so that the OK button is enabled only when it holds 8 characters
        */

        editText?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {
                updateButtons()
            }

            override fun afterTextChanged(editable: Editable) {}
        })

        // This runs once before the branches, so OK starts disabled at alpha 0.4 with an empty
        // box. The not-polling branch below hides the box and must re-enable OK itself, because
        // updateButtons ignores a hidden box.
        updateButtons()

        /*
        #### Show different content if is panel not polling
        */
        if (mIsInstallerMode || mV5Site != null && mV5Site!!.sitePanelStatus == 1 && (mV5Site!!.moduleList?.size ?: 0) == 0 && isInstallerLoggedIn) {
            // The condition groups as installer mode OR (status 1, no modules and installer logged
            // in), since && binds tighter than ||. isInstallerLoggedIn, and with it
            // requireContext, is evaluated only when the other parts leave it to decide.
            tvMessage?.text = TranslationManager.getString(R.string.if_you_wish)
            tvNewPanel?.text = TranslationManager.getString(R.string.SerialNumberCOLON)
            // The serial is sent with no further check, because OK is enabled only once
            // updateButtons sees exactly 8 characters.
            btnOK?.setOnClickListener { v: View? -> changePanelForInstaller(editText?.text?.toString()) }
        } else if (mV5Site != null && mV5Site!!.sitePanelStatus == 0) {
            // Panel not polling and user actually see that
            tvMessage?.text = TranslationManager.getString(R.string.panel_status_not_polling)
            // For status 0 the box, its title and Cancel are hidden, leaving the message and an OK
            // that just closes the dialog.
            tvNewPanel?.visibility = View.GONE
            editText?.visibility = View.GONE
            btnCancel?.visibility = View.GONE

            // Collapse the guideline
            guideline.setGuidelinePercent(0f)
            // Give some padding to the logo
            ivLogo?.setPadding(0, 600, 0, 0)

            // Set the ok button only for dismissing the dialog
            btnOK.isEnabled = true
            btnOK?.alpha = 1f
            btnOK?.setOnClickListener { v: View? -> dismiss() }
        } else if (mV5Site != null && mV5Site!!.sitePanelStatus == 1) {
            // Do nothing
        } else {
            // Panel status is unknown
            tvMessage?.text = TranslationManager.getString(R.string.panel_status_panel_replacement)
            // Any other case, including a null mV5Site or a status other than 0 or 1, lands here,
            // and an empty box only raises a toast.
            btnOK?.setOnClickListener {
                val panelModel = editText?.text?.toString()
                // Something is missing
                if ("" == panelModel) {
                    Toast.makeText(context, R.string.settings_activity_fill_all_the_filleds, Toast.LENGTH_SHORT).show()
                } else {
                    changePanelForUser(editText?.text?.toString())
                }
            }
        }
    }

    /**
     * Enables OK at full alpha only while the edit text is visible and holds exactly 8 characters.
     * For example, "1234567" disables it at alpha 0.4 and "12345678" enables it. A hidden or
     * missing box leaves OK unchanged.
     */
    fun updateButtons() {
        val textView = requireView().findViewById<EditText>(R.id.change_panel_edit_text)
        if (textView != null && textView.visibility == View.VISIBLE) {
            // This parses as (length ?: 0) == 8, because ?: binds tighter than ==, so a null text
            // counts as length 0.
            if (requireView().findViewById<EditText>(R.id.change_panel_edit_text)?.text?.length ?: 0 == 8) {
                requireView().findViewById<Button>(R.id.change_panel_ok_button)?.isEnabled = true
                requireView().findViewById<Button>(R.id.change_panel_ok_button)?.alpha = 1f
            } else {
                requireView().findViewById<Button>(R.id.change_panel_ok_button)?.isEnabled = false
                requireView().findViewById<Button>(R.id.change_panel_ok_button)?.alpha = 0.4f
            }
        }
    }

    /**
     * Hides the keyboard, shows a loading screen and hands the site and serial to
     * ReplacePanelHelper. The callback below hides the loading screen again.
     */
    private fun changePanelForUser(panelSerial: String?) {
        hideKeyboard()
        // show loading screen
        val loadingDialog: LoadingScreenDialog? = LoadingScreenDialog.show(context, null)
        // send
        ReplacePanelHelper.changePanelForUser(
            requireContext(),
            this.site, panelSerial, object : ReplacePanelHelper.OnCompletionListener {
                override fun onResult(helper: ReplacePanelHelper, success: Boolean, message: String?) {
                    // A result that arrives after the fragment was removed is dropped first, so
                    // the loading screen, site and listener are left as they were.
                    if (!this@ReplacePanelDialog.isAdded) {
                        return
                    }
                    // hide loading screen
                    loadingDialog?.dismiss()

                    // update the model
                    site = helper.site

                    // dismiss the dialog
                    if (success) dismiss()

                    // show alert dialog
                    helper.showResult(success, message)

                    // notify the callback
                    mOnCompletionListener?.onResult(this@ReplacePanelDialog, success)
                }
            }
        )
    }

    /**
     * Follows the same steps as changePanelForUser, but calls
     * ReplacePanelHelper.changePanelForInstaller.
     */
    fun changePanelForInstaller(panelSerial: String?) {
        hideKeyboard()
        // show loading screen
        val loadingDialog: LoadingScreenDialog? = LoadingScreenDialog.show(context, null)
        // send
        ReplacePanelHelper.changePanelForInstaller(
            requireContext(),
            this.site, panelSerial, object : ReplacePanelHelper.OnCompletionListener {
                override fun onResult(helper: ReplacePanelHelper, success: Boolean, message: String?) {
                    if (!this@ReplacePanelDialog.isAdded) {
                        return
                    }
                    // hide loading screen
                    loadingDialog?.dismiss()

                    // update the model
                    site = helper.site

                    // dismiss the dialog
                    if (success) dismiss()

                    // show alert dialog
                    helper.showResult(success, message)

                    // notify the callback
                    mOnCompletionListener?.onResult(this@ReplacePanelDialog, success)
                }
            }
        )
    }

    fun setOnCompletionListener(onCompletionListener: OnCompletionListener?): ReplacePanelDialog {
        mOnCompletionListener = onCompletionListener
        return this
    }

    fun setIsInstallerMode(isInstallerMode: Boolean): ReplacePanelDialog {
        mIsInstallerMode = isInstallerMode
        return this
    }

    /**
     * Only an AppCompatActivity has the support fragment manager needed here, so any other
     * activity, or null, is ignored. Any exception from show, such as one thrown after the
     * activity saved its state, is swallowed.
     */
    fun show(activity: Activity?) {
        if (activity is AppCompatActivity)
            try {
                show(activity.supportFragmentManager, javaClass.name)
            } catch (e: Exception) {
                // the dialog is simply not shown
            }
    }

    /**
     * Uses requireContext, so reading it while detached throws. It is true only when a manager
     * instance exists and reports an installer login.
     */
    val isInstallerLoggedIn: Boolean
        get() {
            val installerManager: InstallerPreferencesManager? =
                InstallerPreferencesManager.getInstance(requireContext())
            return installerManager != null && installerManager.isInstallerLoggedIn()
        }
}
