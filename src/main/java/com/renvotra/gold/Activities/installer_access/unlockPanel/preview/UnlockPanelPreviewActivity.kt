/*
 * Drives the order summary shown before paying to unlock panels. It displays the client's billing
 * details, fetches preview line items and a total through UnlockPanelPreviewViewModel, and then
 * hands payment to the Braintree drop-in UI. A loading dialog covers the screen from creation
 * until the preview arrives, and again while a purchase is sent. The drop-in result comes back in
 * onActivityResult, which passes its nonce and device data to the ViewModel. The observed purchase
 * outcome is then forwarded, with the same "panelSN" list, to InstallerPaymentResultActivity under
 * the key that activity reads.
 */
package com.renvotra.gold.Activities.installer_access.unlockPanel.preview

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.braintreepayments.api.dropin.DropInResult
import com.google.common.base.Joiner
import com.renvotra.gold.Activities.InstallerBaseActivity
import com.renvotra.gold.Activities.installer_access.unlockPanel.paymentResult.InstallerPaymentResultActivity
import com.renvotra.gold.CustomViews.LoadingScreenDialog
import com.renvotra.gold.Managers.RuntimeStatusManager
import com.renvotra.gold.Managers.TranslationManager
import com.renvotra.gold.Models.PreviewBillingUiModel
import com.renvotra.gold.Models.PreviewUiModel
import com.renvotra.gold.R

/**
 * Shows the client a preview of what he is about to purchase
 */
class UnlockPanelPreviewActivity : InstallerBaseActivity() {

    /**
     * Created with the activity and attached to the list in initRecyclerView. Preview updates from
     * the ViewModel feed it directly.
     */
    private val adapter = BillingPreviewAdapter()
    private var viewModel: UnlockPanelPreviewViewModel? = null
    private var loadingScreenDialog: LoadingScreenDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // ViewModelProvider returns the same instance across configuration changes of this
        // activity.
        viewModel = ViewModelProvider(this).get(UnlockPanelPreviewViewModel::class.java)
        setContentView(R.layout.activity_installer_billing_preview)
        // Shown before the ViewModel requests start, so the screen stays covered until updateUi
        // dismisses it.
        showLoader()
        initViews()
        initViewModel()
    }

    private fun showLoader() {
        loadingScreenDialog = LoadingScreenDialog.show(this, null)
    }

    private fun initViewModel() {
        viewModel?.let {
            // Observers are tied to this activity's lifecycle. They receive updates only while it
            // is active and are removed when it is destroyed.
            it.getPreviewModelLiveData().observe(this) { model ->
                updateUi(model)
            }
            it.isPurchaseSuccessLiveData().observe(this) { isPurchaseSuccess ->
                showPurchaseResult(isPurchaseSuccess)
            }
            // The token and preview requests start only after both observers are attached.
            it.getToken(applicationContext)
            it.getPreviewDetails(this, getPanelSN())
        }
    }

    private fun showPurchaseResult(isPurchaseSuccess: Boolean) {
        loadingScreenDialog?.dismiss()
        // The loader is dismissed first. This activity stays in the back stack, and the result
        // screen's failure path returns to it.
        val intent = Intent(this, InstallerPaymentResultActivity::class.java)
        // PAYMENT_IS_SUCCESSFUL is the same "paymentIsSuccessful" key the result activity reads.
        intent.putExtra(PAYMENT_IS_SUCCESSFUL, isPurchaseSuccess)
        intent.putStringArrayListExtra("panelSN", getPanelSN())
        startActivity(intent)
    }

    private fun getPanelSN(): ArrayList<String>? {
        // Null when the extra is absent. The value is passed on unchanged to the ViewModel and to
        // the result intent.
        return intent.getStringArrayListExtra("panelSN")
    }

    private fun updateUi(model: PreviewBillingUiModel) {
        updateTotalAmount(model.totalAmount)
        updateAdapter(model.previewList)
        hideLoader()
    }

    private fun hideLoader() {
        loadingScreenDialog?.dismiss()
    }

    private fun updateAdapter(previewList: List<PreviewUiModel>) {
        adapter.updateItems(previewList)
    }

    private fun updateTotalAmount(totalAmount: PreviewUiModel) {
        // The total is also a PreviewUiModel: its name labels the total and its value holds the
        // amount.
        findViewById<TextView>(R.id.total_payment).text = totalAmount.name
        findViewById<TextView>(R.id.total_payment_value).text = totalAmount.value
    }

    private fun initViews() {
        initToolBar()
        initAccountDetails()
        initRecyclerView()
        findViewById<Button>(R.id.continue_btn).setOnClickListener { onContinueBtnClick() }
    }

    private fun initRecyclerView() {
        findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
    }

    private fun initAccountDetails() {
        val paymentDetails = RuntimeStatusManager.getInstance().clientBillingDetails
        // Each detail is written and made visible only when it is non-empty. An empty field leaves
        // its view as the layout defines it.
        if (paymentDetails.companyName.isNotEmpty()) {
            findViewById<TextView>(R.id.companyName).text = paymentDetails.companyName
            findViewById<TextView>(R.id.companyName).visibility = View.VISIBLE
        }
        if (paymentDetails.fullName.isNotEmpty()) {
            findViewById<TextView>(R.id.personName).text = paymentDetails.fullName
            findViewById<TextView>(R.id.personName).visibility = View.VISIBLE
        }
        if (paymentDetails.address1.isNotEmpty()) {
            // Street, city, country name and zip share one line, joined by a comma and a space,
            // and null parts are skipped. The line is shown only when address1 is non-empty.
            findViewById<TextView>(R.id.address1).text = Joiner.on(", ")
                    .skipNulls()
                    .join(paymentDetails.address1, paymentDetails.city, paymentDetails.country.name, paymentDetails.zipCode)
            findViewById<TextView>(R.id.address1).visibility = View.VISIBLE
        }

        if (paymentDetails.address2.isNotEmpty()) {
            findViewById<TextView>(R.id.address2).text = paymentDetails.address2
            findViewById<TextView>(R.id.address2).visibility = View.VISIBLE
        }
    }

    private fun initToolBar() {
        title = TranslationManager.getString(R.string.order_summary)
        setTapTwiceToExit(false)
    }

    private fun onContinueBtnClick() {
        val dropInRequest = viewModel?.getPaymentRequest(this)
        // The request is turned into the drop-in launch intent. Its answer arrives in
        // onActivityResult under REQUEST_CODE_BRAINTREE.
        startActivityForResult(dropInRequest?.getIntent(this), REQUEST_CODE_BRAINTREE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE_BRAINTREE && resultCode == RESULT_OK) {
            // The same dialog instance is shown again to cover the purchase, and
            // showPurchaseResult dismisses it.
            loadingScreenDialog?.show()
            // The result, the nonce and the device data are each required. If any of them is
            // absent, the method returns without sending a purchase.
            val result = data?.getParcelableExtra<DropInResult>("com.braintreepayments.api.dropin.EXTRA_DROP_IN_RESULT") ?: return
            val nonce = result.paymentMethodNonce?.nonce ?: return
            val deviceData = result.deviceData ?: return
            viewModel?.setPurchaseData(this, getPanelSN(), nonce, deviceData)
        } else {
            // the user canceled or the payment flow failed
            val error = data?.getSerializableExtra("com.braintreepayments.api.dropin.EXTRA_ERROR") as? Exception
            // Falls back to the translated connection message when no exception arrived or its
            // message is empty.
            val errorMsg = if (error?.message.isNullOrEmpty()) TranslationManager.getString(R.string.braintree_internet_error) else error?.message!!
            Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * The toolbar up arrow behaves exactly like the back button.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    companion object {
        const val PAYMENT_IS_SUCCESSFUL = "paymentIsSuccessful"
        /**
         * Identifies the drop-in launch when its result returns to onActivityResult.
         */
        const val REQUEST_CODE_BRAINTREE = 1001
    }
}
