/*
 * Shows the outcome of a panel unlock payment, read entirely from the launching intent: a boolean
 * under "paymentIsSuccessful" and a string list under "panelSN". onCreate inflates the layout, and
 * initViews fills the title, image, headline, details, greeting and button. Each of those steps
 * picks its content by reading the same success flag again. On success, both the button and back
 * navigation go to InstallerAccessMainActivity. On failure, they use the default back behaviour,
 * which returns to the screen underneath.
 */
package com.renvotra.gold.Activities.installer_access.unlockPanel.paymentResult

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.google.common.base.Joiner
import com.renvotra.gold.Activities.InstallerBaseActivity
import com.renvotra.gold.Managers.RuntimeStatusManager
import com.renvotra.gold.Managers.TranslationManager
import com.renvotra.gold.R
import com.renvotra.gold.installerAccess.main.InstallerAccessMainActivity
import com.renvotra.gold.stringFormat

class InstallerPaymentResultActivity : InstallerBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_panels_payment_result)
        initViews()
    }

    private fun initViews() {
        initTopBar()
        setPaymentImage()
        setPaymentText()
        setPaymentDetailsText()
        setClientName()
        setBtn()
    }

    private fun setBtn() {
        val btn = findViewById<Button>(R.id.payment_btn)
        btn.text = if (isPaymentSuccessful()) { TranslationManager.getString(R.string.go_back_site) }
                   else { TranslationManager.getString(R.string.try_again) }

        // The click reads the flag again instead of capturing it. The "try again" path goes
        // through onBackPressed, so it follows the same back rules as below.
        findViewById<Button>(R.id.payment_btn).setOnClickListener {
            if (isPaymentSuccessful()) goToSiteList()
            else {
                onBackPressed()
            }
        }
    }

    private fun goToSiteList() {
        val intent = Intent(this, InstallerAccessMainActivity::class.java)
        // CLEAR_TOP finishes the activities above an existing InstallerAccessMainActivity in the
        // task, so the result and preview screens are not left on top of it.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(intent)
        overridePendingTransition(R.anim.right_to_left_anim_forward, R.anim.left_to_righ_anim_forward)
    }

    private fun setPaymentDetailsText() {
        val view = findViewById<TextView>(R.id.payment_details)
        val text = if (isPaymentSuccessful()) {
            val serialNumbers = getSerialNumbers()
            val panelSNList = getPanelSN()
            // Uses the singular text for zero or one panel and the plural above one. For example,
            // ["A1","B2"] selects payment_unlock_panels and formats it with 2 and "A1, B2".
            val stringId = if (panelSNList.size > 1) R.string.payment_unlock_panels else R.string.payment_unlock_panel
            stringFormat(TranslationManager.getString(stringId), panelSNList.size, serialNumbers)
        } else {
            TranslationManager.getString(R.string.payment_result_fail_message2)
        }
        view.text = text
    }

    private fun getSerialNumbers(): String {
        val panelSNList = getPanelSN()
        // skipNulls drops null entries instead of throwing. An empty list gives an empty string.
        return Joiner.on(", ")
                .skipNulls()
                .join(panelSNList)
    }

    private fun setPaymentText() {
        val text = if (isPaymentSuccessful()) TranslationManager.getString(R.string.payment_result_success_title) else TranslationManager.getString(R.string.payment_result_fail_title)
        val view = findViewById<TextView>(R.id.payment_title)
        view.text = text
    }

    private fun setClientName() {
        val hi = stringFormat(TranslationManager.getString(R.string.hi_client),
                RuntimeStatusManager.getInstance().clientBillingDetails.fullName)
        findViewById<TextView>(R.id.payment_client_name).text = hi
    }

    private fun setPaymentImage() {
        val imgId = if (isPaymentSuccessful()) R.drawable.payment_successful else R.drawable.payment_failed
        findViewById<ImageView>(R.id.mainImage).setImageResource(imgId)
    }

    private fun isPaymentSuccessful() : Boolean {
        // Defaults to false when the extra is absent, so a missing flag shows the failure screen.
        return intent.getBooleanExtra("paymentIsSuccessful", false)
    }

    private fun getPanelSN(): List<String> {
        // A missing extra becomes an empty list, so callers can read its size and join it without
        // null checks.
        return intent.getStringArrayListExtra("panelSN") ?: listOf()
    }

    private fun initTopBar() {
        title = TranslationManager.getString(R.string.menu_billing)
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    /**
     * On success, back skips the previous screen and goes to the site list. On failure, the
     * default back finishes this activity.
     */
    override fun onBackPressed() {
        if (isPaymentSuccessful()) {
            goToSiteList()
        } else {
            super.onBackPressed()
        }
    }
}
