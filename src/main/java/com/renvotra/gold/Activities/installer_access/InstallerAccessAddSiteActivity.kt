/*
 * Lets an installer add a site by entering a panel serial and an account label. Submitting first
 * validates both fields, then shows a loading dialog and sends a verify request built from the
 * stored installer email and password plus the serial. On a successful response, a V5Site with the
 * label and serial is added to the installer preferences and saved, RESULT_OK is set and the
 * screen closes. Any other outcome shows a failure dialog whose message is chosen from the
 * response status.
 */
package com.renvotra.gold.Activities.installer_access

import android.app.Activity
import android.os.Bundle
import android.text.TextUtils

import com.renvotra.gold.Activities.InstallerBaseActivity
import com.renvotra.gold.CustomViews.LoadingScreenDialog
import com.renvotra.gold.customs.TextInputEditText
import com.renvotra.gold.CustomViews.UpdateSubmitButton
import com.renvotra.gold.Dialogs.InfoDialog
import com.renvotra.gold.Managers.InstallerPreferencesManager
import com.renvotra.gold.Managers.TranslationManager
import com.renvotra.gold.Models.BasicConvertibleObject
import com.renvotra.gold.Models.V5Site
import com.renvotra.gold.Models.VerifyInstallerResponse
import com.renvotra.gold.R
import com.renvotra.gold.isValidPanelSerial
import com.renvotra.gold.volley.BasicRequest
import com.renvotra.gold.volley.SwanVerifyInstaller

class InstallerAccessAddSiteActivity : InstallerBaseActivity() {

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_installer_access_add_site)

		title = TranslationManager.getString(R.string.installer_access_add_site_title)
		findViewById<TextInputEditText>(R.id.accountLabel)?.hint = TranslationManager.getString(R.string.account_label)
		findViewById<TextInputEditText>(R.id.panelSerial)?.hint = TranslationManager.getString(R.string.panel_sn)
		findViewById<UpdateSubmitButton>(R.id.submitBtn)?.text = TranslationManager.getString(R.string.layout_add_account)

		// Canceled is set up front so leaving without a verified site reports RESULT_CANCELED;
		// only the success path replaces it with RESULT_OK.
		setResult(Activity.RESULT_CANCELED)

		findViewById<UpdateSubmitButton>(R.id.submitBtn)?.setOnClickListener { onSubmitClick() }
	}

	private fun onSubmitClick() {
		if (checkForm()) {
			verifySite()
		}
	}

	/**
	 * Both fields' errors are cleared first so marks from an earlier attempt don't linger, and
	 * both checks always run so every bad field is marked in one pass; true only when both pass.
	 */
	fun checkForm(): Boolean {
		var isAllTheAreFine = true

		findViewById<TextInputEditText>(R.id.panelSerial)?.clearError()
		findViewById<TextInputEditText>(R.id.accountLabel)?.clearError()

		if (!findViewById<TextInputEditText>(R.id.panelSerial)?.text?.toString().isValidPanelSerial) {
			findViewById<TextInputEditText>(R.id.panelSerial)?.markError()
			isAllTheAreFine = false
		}

		// TextUtils.isEmpty treats null as empty, so a missing field or text also fails here.
		if (TextUtils.isEmpty(findViewById<TextInputEditText>(R.id.accountLabel)?.text)) {
			findViewById<TextInputEditText>(R.id.accountLabel)?.markError()
			isAllTheAreFine = false
		}

		return isAllTheAreFine
	}

	private fun verifySite() {
		val loadingDialog = LoadingScreenDialog.show(this@InstallerAccessAddSiteActivity, null)
		hideKeyboard()

		val verifyInstallerRequest =
			SwanVerifyInstaller(
				InstallerPreferencesManager.getInstance(this@InstallerAccessAddSiteActivity).getInstallerEmail(),
				InstallerPreferencesManager.getInstance(this@InstallerAccessAddSiteActivity).getInstallerPassword(),
				findViewById<TextInputEditText>(R.id.panelSerial)?.text?.toString(),
				object : BasicRequest.ResponseListener {
					override fun onResponse(response: BasicRequest.Response?) {
						// A response arriving while the activity is finishing is ignored, so no
						// dialog, site or result is touched on a closing screen.
						if (!isFinishing) {
							loadingDialog.dismiss()
							// A parse yielding null falls to the failure branch with a null
							// status, which shows the generic message.
							val verifyInstallerResponse = BasicConvertibleObject.fromJSON(response?.data, VerifyInstallerResponse::class.java)
							if (verifyInstallerResponse != null && verifyInstallerResponse.isSuccess()) {
								InstallerPreferencesManager.getInstance(this@InstallerAccessAddSiteActivity).addSite(
									this@InstallerAccessAddSiteActivity,
									V5Site().apply {
										// The label and serial are read again from the fields when
										// the response arrives, not captured at submit time.
										name = findViewById<TextInputEditText>(R.id.accountLabel)?.text?.toString()
										panelSerial = findViewById<TextInputEditText>(R.id.panelSerial)?.text?.toString()
									}).save(this@InstallerAccessAddSiteActivity)

								setResult(Activity.RESULT_OK)

								finish()
							} else {
								showFailedDialog(verifyInstallerResponse?.status)
							}
						}
					}
				})
		verifyInstallerRequest.execute(this)
	}

	private fun showFailedDialog(status: Int?) {
		val dialog: InfoDialog = InfoDialog(
			this@InstallerAccessAddSiteActivity,
			TranslationManager.getString(R.string.installer_access_add_site_fail_title),
			when (status) {
				2 -> {
					TranslationManager.getString(R.string.invalid_credentials)
				}
				3 -> {
					TranslationManager.getString(R.string.credentials_blocked)
				}
				4 -> {
					TranslationManager.getString(R.string.reset_ongoing)
				}
				else -> {
					TranslationManager.getString(R.string.installer_access_add_site_fail_message)
				}
			})
		// The button only dismisses the dialog; the activity stays open so the installer can edit
		// the fields and retry.
		dialog.setButton(TranslationManager.getString(R.string.OK))
			.setOnClickListener {
				dialog.dismiss()
			}
		dialog.show()
	}
}
