/*
 * Shows an order summary for a billing plan from JSON passed in intent extras, and returns
 * RESULT_OK only when the submit button is pressed. onCreate decodes the extras into fields.
 * loadContent then fills the billing address block and the price rows from the plan inside the
 * preview response, and hides the scroll view when that response or its data is missing. Labels go
 * through getLabel so each ends in a single colon. showConfirmationSheet offers an exit prompt
 * that finishes the activity on its positive button.
 */
package com.renvotra.gold.Activities

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import com.renvotra.gold.CustomViews.MediaFilesDownloadConfirmationSheet
import com.renvotra.gold.Managers.TranslationManager
import com.renvotra.gold.Models.BasicConvertibleObject
import com.renvotra.gold.Models.Billing
import com.renvotra.gold.Models.BillingPreviewV5ApiResponse
import com.renvotra.gold.Models.GeneralSettings
import com.renvotra.gold.R

class BillingPreviewActivity : BlueActionbarBaseActivity() {

    private var mBillingDetails: GeneralSettings.ClientBillingDetails? = null
    private var mPlan: Billing.Plan? = null
    private var mSiteName: String? = ""
    private var mSiteEmail: String? = ""
    /**
     * Source of every price row; loadContent reads its data.plan, and a null response or null data
     * keeps the summary hidden.
     */
    private var mPreviewResponse: BillingPreviewV5ApiResponse? = null

    /**
     * Intent extra keys. Details, plan and preview data are JSON strings decoded with
     * BasicConvertibleObject.fromJSON, while site name and email are plain strings.
     */
    companion object {
        @JvmStatic
        val EXTRA_DETAILS = "details"
        @JvmStatic
        val EXTRA_SITE_NAME = "site_name"
        @JvmStatic
        val EXTRA_SITE_EMAIL = "site_email"
        @JvmStatic
        val EXTRA_PLAN = "plan"
        @JvmStatic
        val EXTRA_PREVIEW_DATA = "preview_data"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_billing_preview)
        // Sets cancel as the default result, so the caller sees RESULT_CANCELED unless
        // onSubmitBtnClick later sets RESULT_OK.
        setResult(RESULT_CANCELED)
        title = TranslationManager.getString(R.string.order_summary)
        mBillingDetails = BasicConvertibleObject.fromJSON(intent?.extras?.getString(EXTRA_DETAILS), GeneralSettings.ClientBillingDetails::class.java)
        mSiteName = intent?.extras?.getString(EXTRA_SITE_NAME)
        mSiteEmail = intent?.extras?.getString(EXTRA_SITE_EMAIL)
        mPlan = BasicConvertibleObject.fromJSON(intent?.extras?.getString(EXTRA_PLAN), Billing.Plan::class.java)
        mPreviewResponse = BasicConvertibleObject.fromJSON(intent?.extras?.getString(EXTRA_PREVIEW_DATA), BillingPreviewV5ApiResponse::class.java)
        loadContent()
    }

    private fun loadContent() {
        if (mPreviewResponse == null || mPreviewResponse!!.data == null) {
            findViewById<ScrollView>(R.id.scrollView).visibility = View.GONE
            return
        }

        val plan = mPreviewResponse!!.data?.plan
        findViewById<ScrollView>(R.id.scrollView).visibility = View.VISIBLE

        // Companies show the company name, plus the VAT number after a comma when one is present,
        // e.g. "Acme, DE123"; everyone else shows the full name here.
        if (mBillingDetails != null && mBillingDetails?.isCompany!!) {
            findViewById<TextView>(R.id.companyName).text = "${mBillingDetails?.companyName}${if (!mBillingDetails?.vatNumber.isNullOrEmpty()) ", ${mBillingDetails?.vatNumber}" else ""}"
        } else findViewById<TextView>(R.id.companyName).text = mBillingDetails?.getFullName()
        findViewById<TextView>(R.id.personName).text = mBillingDetails?.getFullName()
        // The person line appears only for companies with a non-empty full name, since for
        // individuals the name already sits in the line above.
        findViewById<TextView>(R.id.personName).visibility = if (mBillingDetails != null && mBillingDetails?.isCompany!! && !findViewById<TextView>(R.id.personName).text.isNullOrEmpty()) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.address1).text = mBillingDetails?.address1
        // This and the next two steps each append one part after a comma only when that part is
        // non-empty. For example, address1 "1 Main St", city "Oslo", an empty country and zip
        // "0150" give "1 Main St, Oslo, 0150".
        findViewById<TextView>(R.id.address1).text = "${findViewById<TextView>(R.id.address1).text.toString()}${if (!mBillingDetails?.city.isNullOrEmpty()) ", ${mBillingDetails?.city}" else ""}"
        findViewById<TextView>(R.id.address1).text = "${findViewById<TextView>(R.id.address1).text.toString()}${if (!mBillingDetails?.country?.name.isNullOrEmpty()) ", ${mBillingDetails?.country?.name}" else ""}"
        findViewById<TextView>(R.id.address1).text = "${findViewById<TextView>(R.id.address1).text.toString()}${if (!mBillingDetails?.zipCode.isNullOrEmpty()) ", ${mBillingDetails?.zipCode}" else ""}"
        findViewById<TextView>(R.id.address1).visibility = if (!findViewById<TextView>(R.id.address1).text.isNullOrEmpty()) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.address2).text = mBillingDetails?.address2
        findViewById<TextView>(R.id.address2).visibility = if (!findViewById<TextView>(R.id.address2).text.isNullOrEmpty()) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.address3).text = mBillingDetails?.getAddress3()
        findViewById<TextView>(R.id.address3).visibility = if (!findViewById<TextView>(R.id.address3).text.isNullOrEmpty()) View.VISIBLE else View.GONE
        // Whatever the previous line decided, the third address line ends up hidden.
        findViewById<TextView>(R.id.address3).visibility = View.GONE
        findViewById<TextView>(R.id.siteLabel).text = getLabel(R.string.site_name)
        findViewById<TextView>(R.id.siteValue).text = if (mSiteName.isNullOrEmpty()) "-" else mSiteName
        findViewById<TextView>(R.id.planLabel).text = getLabel(R.string.subscription_plan)
        findViewById<TextView>(R.id.planValue).text = if (!plan?.name.isNullOrEmpty()) plan?.name else "-"
        findViewById<TextView>(R.id.priceLabel).text = getLabel(R.string.price_without_vat)
        // Free plans show the translated free text. Otherwise the price gets a leading dollar sign
        // and a USD suffix, so 9.99 becomes "$9.99 USD".
        findViewById<TextView>(R.id.priceValue).text = if (plan != null && plan.isFree()) TranslationManager.getString(R.string.free) else "$${plan?.price} USD"
        findViewById<TextView>(R.id.discountLabel).text = getLabel(R.string.discount)
        // The discount row is hidden, although its value is still filled in below.
        findViewById<LinearLayout>(R.id.discountContainer).visibility = View.GONE
        findViewById<TextView>(R.id.discountValue).text = if (!plan?.discount.isNullOrEmpty()) plan?.discount else "-"
        findViewById<TextView>(R.id.vatRateLabel).text = getLabel(R.string.vat_rate)
        // Rate and charge rows show "-" unless the value is above zero; vatRate 20 gives "20%",
        // while 0 or a missing plan gives "-".
        findViewById<TextView>(R.id.vatRateValue).text = if ((plan?.vatRate ?: 0) > 0) "${plan?.vatRate}%" else "-"
        findViewById<TextView>(R.id.vatLabel).text = getLabel(R.string.vat)
        findViewById<TextView>(R.id.vatValue).text = if ((plan?.vatCharge ?: 0f) > 0) "$${plan?.vatCharge} USD" else "-"
        findViewById<TextView>(R.id.totalLabel).text = getLabel(R.string.total_amount)
        // The free check comes before the amount; a non-free plan with total 0, or a missing plan,
        // shows "-".
        findViewById<TextView>(R.id.totalValue).text = if (plan != null && plan.isFree()) TranslationManager.getString(R.string.free) else if ((plan?.total ?: 0f) > 0) "$${plan?.total} USD" else "-"
        // The button reads continue for free plans and pay otherwise, including when plan is null.
        findViewById<Button>(R.id.submitBtn).setText(TranslationManager.getString(if (plan?.isFree() == true) R.string.continue_txt else R.string.pay).toString())
    }

    /**
     * Strips every colon, then appends one, so "Discount" and "Discount:" both become "Discount:".
     */
    fun getLabel(resId: Int): String {
        val string: String = TranslationManager.getString(resId)
        return "${string.replace(":", "")}:"
    }

    /**
     * Takes the clicked View, reports RESULT_OK to the caller and closes the screen.
     */
    fun onSubmitBtnClick(view: View) {
        setResult(RESULT_OK)
        finish()
    }

    /**
     * Sheet texts are set in its onDisplay callback rather than before show. Only the positive
     * button acts: it finishes with the RESULT_CANCELED set in onCreate, while dismiss and
     * negative leave the screen open.
     */
    fun showConfirmationSheet() {
        val sheet = MediaFilesDownloadConfirmationSheet.newInstance()
        sheet.setOnDisplayListener(object : MediaFilesDownloadConfirmationSheet.OnDisplayListener {
            override fun onDisplay() {
                sheet.message1.text = TranslationManager.getString(R.string.exit_screen_confirmation)
                sheet.message2.text = TranslationManager.getString(R.string.resume_payment_message)
                sheet.checkboxContainer.visibility = View.GONE
                sheet.positiveBtn.text = TranslationManager.getString(R.string.yes)
                sheet.negativeBtn.text = TranslationManager.getString(R.string.No)
            }

            override fun onPositiveBtnClick() {
                finish()
            }

            override fun onDismiss() {
            }

            override fun onNegativeBtnClick() {
            }
        })
        sheet.show(supportFragmentManager, "sheet")
    }

}
