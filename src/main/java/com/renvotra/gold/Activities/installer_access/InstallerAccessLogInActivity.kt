/*
 * Shows the installer login form and fills it with the stored email and password. When both are
 * stored and the intent has no "require_login" extra, it goes straight to the site list and closes
 * itself. A "logout" extra wipes the stored credentials first, so that shortcut cannot fire.
 * Submitting validates the form, sends the credentials through SwanVerifyInstaller, and on success
 * stores them and opens the site list; otherwise it shows an error dialog chosen by the response
 * status.
 */
package com.renvotra.gold.Activities.installer_access

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.widget.TextView
import com.renvotra.gold.Activities.InstallerBaseActivity
import com.renvotra.gold.CustomViews.LoadingScreenDialog
import com.renvotra.gold.Dialogs.InfoDialog
import com.renvotra.gold.Managers.InstallerPreferencesManager
import com.renvotra.gold.Managers.TranslationManager
import com.renvotra.gold.Models.BasicConvertibleObject
import com.renvotra.gold.Models.VerifyInstallerResponse
import com.renvotra.gold.R
import com.renvotra.gold.isValidEmail
import com.renvotra.gold.customs.TextInputEditText
import com.renvotra.gold.customs.UpdateSubmitButton
import com.renvotra.gold.volley.BasicRequest
import com.renvotra.gold.volley.SwanVerifyInstaller

class InstallerAccessLogInActivity : InstallerBaseActivity() {

    companion object {
        /**
         * Opened through an ACTION_VIEW intent, so whichever installed app handles this URI
         * displays it; the same applies to REGISTER_URL.
         */
        const val RECOVER_PASSWORD_URL = "https://www.vendor.example/ForgetPassword/FORGETPASSWORD_Form.aspx"
        const val REGISTER_URL = "http://www.vendor.example/requestlogin/rl_form.asp"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_installer_access_log_in)

        title = TranslationManager.getString(R.string.installer_access_title)
        (findViewById(R.id.email) as TextInputEditText).hint =
            TranslationManager.getString(R.string.installer_access_email)
        (findViewById(R.id.password) as TextInputEditText).hint =
            TranslationManager.getString(R.string.installer_access_password)
        (findViewById(R.id.registerMessage) as TextView).text =
            TranslationManager.getString(R.string.installer_access_register_message)
        (findViewById(R.id.recoverPasswordBtn) as TextView).text =
            TranslationManager.getString(R.string.forgot_password)
        (findViewById(R.id.registerBtn) as TextView).text = TranslationManager.getString(R.string.register)
        (findViewById(R.id.submitBtn) as UpdateSubmitButton).setText(
            TranslationManager.getString(R.string.installer_access_connect)
        )

        (findViewById(R.id.submitBtn) as UpdateSubmitButton).setOnClickListener { onSubmitBtnClick() }
        (findViewById(R.id.registerMessage) as TextView).setOnClickListener { onRegisterBtnClick() }
        (findViewById(R.id.registerBtn) as TextView).setOnClickListener { onRegisterBtnClick() }
        (findViewById(R.id.recoverPasswordBtn) as TextView).setOnClickListener { onRecoverPasswordBtnClick() }

        // Clearing runs before the fields are filled below, so after a logout both fields show
        // empty and the auto-forward check sees empty values.
        if (intent.getBooleanExtra("logout", false)) {
            val preferencesManager = InstallerPreferencesManager.getInstance(this)
            preferencesManager.installerEmail = ""
            preferencesManager.installerPassword = ""
            preferencesManager.save(this)
        }

        // Read after any logout clearing, so the form and the auto-forward check both see the
        // credentials as they now stand.
        val preferencesManager = InstallerPreferencesManager.getInstance(this)
        (findViewById(R.id.email) as TextInputEditText).setText(preferencesManager.installerEmail)
        (findViewById(R.id.password) as TextInputEditText).setText(preferencesManager.installerPassword)

        // Saved credentials skip the form unless a fresh login is required
        if (!intent.getBooleanExtra("require_login", false) &&
            !TextUtils.isEmpty(preferencesManager.installerEmail) &&
            !TextUtils.isEmpty(preferencesManager.installerPassword)
        ) {
            // Only this forward carries require_login set to true; the normal post-login start
            // below sends no extras.
            startActivity(
                Intent(this, InstallerAccessSiteListActivity::class.java).putExtra(
                    "require_login",
                    true
                )
            )
            // Finishing removes the form from the back stack, so Back from the site list does not
            // return to it.
            finish()
        }
    }

    /**
     * The network is reached only when checkForm passes; a failed check leaves the fields marked
     * and sends nothing.
     */
    fun onSubmitBtnClick() {
        if (checkForm()) {
            val email = (findViewById(R.id.email) as TextInputEditText).text?.toString()
            val password = (findViewById(R.id.password) as TextInputEditText).text?.toString()
            verifyInstaller(email, password)
        }
    }

    /**
     * The loading dialog is created here and dismissed by the listener when the response arrives,
     * unless the activity is already finishing.
     */
    private fun verifyInstaller(emailVal: String?, passwordVal: String?) {
        val loadingDialog = LoadingScreenDialog.show(this, null)
        hideKeyboard()

        SwanVerifyInstaller(
            emailVal,
            passwordVal,
            object : BasicRequest.ResponseListener {

                override fun onResponse(response: BasicRequest.Response?) {
                    // A response that arrives after the activity started finishing is dropped,
                    // including the dialog dismissal and any error display.
                    if (isFinishing) {
                        return
                    }

                    loadingDialog.dismiss()
                    // When parsing yields null, the else branch runs with a null status, which
                    // showLoginError maps to the generic fail-to-connect message.
                    val data = BasicConvertibleObject.fromJSON(
                        response?.data,
                        VerifyInstallerResponse::class.java
                    )
                    if (data != null && data.isSuccess()) {
                        val preferences = InstallerPreferencesManager.getInstance(this@InstallerAccessLogInActivity)
                        // Credentials are stored only after the server reports success, which lets
                        // the next launch skip the form.
                        preferences.installerEmail = emailVal
                        preferences.installerPassword = passwordVal
                        preferences.save(this@InstallerAccessLogInActivity)

                        startActivity(Intent(this@InstallerAccessLogInActivity, InstallerAccessSiteListActivity::class.java))
                        finish()
                    } else {
                        val status = data?.status
                        showLoginError(status)
                    }

                }
            }
        ).execute(this)

    }

    /**
     * Both fields are checked even when the first fails, so every bad field is marked at once; old
     * marks are cleared first so a corrected field loses its error.
     */
    private fun checkForm(): Boolean {
        var success = true

        (findViewById(R.id.email) as TextInputEditText).clearError()
        (findViewById(R.id.password) as TextInputEditText).clearError()

        val emailText = (findViewById(R.id.email) as TextInputEditText).text
        // A null email counts as invalid, as does any text the isValidEmail extension rejects.
        if (emailText == null || !emailText.isValidEmail()) {
            (findViewById(R.id.email) as TextInputEditText).markError()
            success = false
        }

        val passwordText = (findViewById(R.id.password) as TextInputEditText).text
        // Only a non-null, empty password is flagged; a null text passes this check.
        if (passwordText != null && passwordText.isEmpty()) {
            (findViewById(R.id.password) as TextInputEditText).markError()
            success = false
        }

        return success
    }

    private fun onRegisterBtnClick() {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(REGISTER_URL)))
    }

    private fun onRecoverPasswordBtnClick() {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(RECOVER_PASSWORD_URL)))
    }

    /**
     * The dialog is built in a task posted to the main looper, so it runs on the UI thread
     * whichever thread calls this.
     */
    private fun showLoginError(status: Int?) {
        Handler(Looper.getMainLooper()).post {
            val title = TranslationManager.getString(R.string.installer_access_fail_to_connect_title)
            // For example, status 3 gives the blocked-credentials text; null, or any value other
            // than 2, 3 or 4, gives the generic message.
            val message = when (status) {
                2 ->
                    TranslationManager.getString(R.string.invalid_credentials)
                3 ->
                    TranslationManager.getString(R.string.credentials_blocked)
                4 ->
                    TranslationManager.getString(R.string.reset_ongoing)
                else ->
                    TranslationManager.getString(R.string.installer_access_fail_to_connect_message)
            }

            val dialog = InfoDialog(
                this@InstallerAccessLogInActivity,
                title,
                message
            )
            // The OK button only dismisses the dialog, leaving the form as it was for another
            // attempt.
            dialog.setButton(TranslationManager.getString(R.string.OK)).setOnClickListener {
                dialog.dismiss()
            }
            dialog.show()
        }
    }
}
