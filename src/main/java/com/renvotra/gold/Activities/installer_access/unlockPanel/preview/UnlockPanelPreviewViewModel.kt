/*
 * Runs the preview, payment and purchase steps for unlocking panels, and hands the results to the
 * screen through two LiveData streams. getPreviewDetails fetches a price preview on an IO
 * coroutine, saves its total in totalAmount and posts display rows built by toPreviewUiModel.
 * getToken fetches and saves a client token. getPaymentRequest reads totalAmount and token to
 * build a Braintree drop-in request, so both fetches must have answered before it is called, or
 * nulls go into the request. setPurchaseData sends the resulting nonce with an unlock code for
 * each serial and posts whether the server accepted it.
 */
package com.renvotra.gold.Activities.installer_access.unlockPanel.preview

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.braintreepayments.api.dropin.DropInRequest
import com.braintreepayments.api.models.ThreeDSecureAdditionalInformation
import com.braintreepayments.api.models.ThreeDSecurePostalAddress
import com.braintreepayments.api.models.ThreeDSecureRequest
import com.google.common.base.CharMatcher
import com.google.gson.Gson
import com.renvotra.gold.Managers.InstallerPreferencesManager
import com.renvotra.gold.Managers.RuntimeStatusManager
import com.renvotra.gold.Managers.TranslationManager
import com.renvotra.gold.Models.BasicV5ApiResponse
import com.renvotra.gold.Models.InstallerBillingTokenModel
import com.renvotra.gold.Models.InstallerPreviewBillingModel
import com.renvotra.gold.Models.PreviewBillingUiModel
import com.renvotra.gold.Models.PreviewPlanRequest
import com.renvotra.gold.Models.PreviewUiModel
import com.renvotra.gold.Models.UnlockPanelPurchaseModel
import com.renvotra.gold.Models.UnlockPanelPurchaseSNModel
import com.renvotra.gold.R
import com.renvotra.gold.generateUnlockCode
import com.renvotra.gold.stringFormat
import com.renvotra.gold.volley.BasicRequest
import com.renvotra.gold.volley.SwanGetInstallerBillingToken
import com.renvotra.gold.volley.SwanGetInstallerPreview
import com.renvotra.gold.volley.SwanSetUnlockPanelPurchaseData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers.IO
import kotlinx.coroutines.launch

class UnlockPanelPreviewViewModel : ViewModel() {

    /**
     * The mutable holders stay private; callers only get the read-only LiveData views returned by
     * the getters below.
     */
    private val previewModelMutableLiveData = MutableLiveData<PreviewBillingUiModel>()
    private val previewModelLiveData : LiveData<PreviewBillingUiModel> = previewModelMutableLiveData

    private val isPurchaseSuccessFullMutableLiveData = MutableLiveData<Boolean>()
    private val isPurchaseSuccessLiveData : LiveData<Boolean> = isPurchaseSuccessFullMutableLiveData

    /**
     * Holds the string form of the plan total from the last preview response; it stays null until
     * getPreviewDetails has received an answer.
     */
    private var totalAmount : String? = null
    /**
     * Set only by the getToken callback and read by getPaymentRequest as the drop-in client token.
     */
    private var token : String? = null

    fun getPreviewModelLiveData(): LiveData<PreviewBillingUiModel> {
        return previewModelLiveData
    }

    fun isPurchaseSuccessLiveData(): LiveData<Boolean> {
        return isPurchaseSuccessLiveData
    }

    /**
     * A null serial list does nothing, so no preview is posted and totalAmount keeps its old
     * value.
     */
    fun getPreviewDetails(context : Context, panelSNList : List<String>?){

        panelSNList?.let {
            val request = getPreviewRequestModel(panelSNList)
            request?.let {
                CoroutineScope(IO).launch {
                    SwanGetInstallerPreview(request,  object : BasicRequest.ResponseListener {
                        override fun onResponse(response: BasicRequest.Response?) {
                            val result = Gson().fromJson(response?.data, InstallerPreviewBillingModel::class.java)
                            // Saved here because getPaymentRequest needs it later as the 3D Secure
                            // amount.
                            totalAmount = result.data.plan.total.toString()
                            postPreviewModel(toPreviewUiModel(result))
                        }
                    }).execute(context)
                }
            }
        }
    }

    fun getToken(context : Context){
        CoroutineScope(IO).launch {
            SwanGetInstallerBillingToken(object : BasicRequest.ResponseListener {
                override fun onResponse(response: BasicRequest.Response?) {
                    val result = Gson().fromJson(response?.data, InstallerBillingTokenModel::class.java)
                    token = result.data.token
                }
            }).execute(context)
        }
    }

    /**
     * The request pairs the customer ID from the shared runtime billing details with the serial
     * list as given.
     */
    private fun getPreviewRequestModel(panelSNList: List<String>): PreviewPlanRequest? {
        val runtimeStatusCurrent = RuntimeStatusManager.getInstance()
        val clientBillingDetails = runtimeStatusCurrent.clientBillingDetails
        return PreviewPlanRequest(clientBillingDetails.customerId, panelSNList)
    }

    private fun postPreviewModel(previewModel : PreviewBillingUiModel){
        // postValue is used because this runs from the request callback rather than the main
        // thread; if several values are posted before the main thread runs, observers get only the
        // latest one.
        previewModelMutableLiveData.postValue(previewModel)
    }

    /**
     * The rows are built in a fixed order: one row per serial, each showing the unit price; then
     * an optional discount; then the price without VAT; then the VAT rate and VAT amount. The
     * total is returned separately from the list. For example, a price of 10 with 3 serials gives
     * three rows of 10 and a price without VAT of 30.
     */
    private fun toPreviewUiModel(billing : InstallerPreviewBillingModel): PreviewBillingUiModel{

        val previewModelList : MutableList<PreviewUiModel> = ArrayList()
        val panelSNTemp = TranslationManager.getString(R.string.unlock_panel_sn_price).stringFormat(billing.data.plan.price)
        val totalString = TranslationManager.getString(R.string.unlock_panel_sn_price).stringFormat(billing.data.plan.total)
        val totalTitle = TranslationManager.getString(R.string.payment_total).stringFormat()
        val totalModel = PreviewUiModel(totalTitle, totalString)


        // The price without VAT is worked out here from the unit price times the number of
        // serials, not taken from the response.
        val priceWithOutTemp = TranslationManager.getString(R.string.unlock_panel_sn_price).stringFormat(billing.data.plan.price * billing.data.panelsSerialNumbers.size)
        // A rate of zero or below is shown as "-" instead of a formatted value; the VAT amount on
        // the next line follows the same rule.
        val vatTemp = if (billing.data.plan.vatRate > 0) TranslationManager.getString(R.string.vat_rate_price).stringFormat(billing.data.plan.vatRate) else "-"
        val vatChargePrice = if (billing.data.plan.vatCharge > 0) TranslationManager.getString(R.string.unlock_panel_sn_price).stringFormat(billing.data.plan.vatCharge) else "-"
        // null here means the discount row is left out entirely, instead of being shown as "-".
        val discount = if (billing.data.plan.discount.isNotEmpty()) TranslationManager.getString(R.string.discount_price).stringFormat(billing.data.plan.discount) else null

        // map is used only for its side effect of adding rows; the list it returns is discarded.
        billing.data.panelsSerialNumbers.map {

            previewModelList.add(PreviewUiModel(TranslationManager.getString(R.string.unlock_panel_sn).stringFormat(it), panelSNTemp))
        }
        discount?.let {
            previewModelList.add(PreviewUiModel(TranslationManager.getString(R.string.discount).stringFormat(), it))
        }

        previewModelList.add(PreviewUiModel(TranslationManager.getString(R.string.price_without_vat).stringFormat(), priceWithOutTemp))
        previewModelList.add(PreviewUiModel(TranslationManager.getString(R.string.vat_rate).stringFormat(), vatTemp))
        previewModelList.add(PreviewUiModel(TranslationManager.getString(R.string.vat).stringFormat(), vatChargePrice))

        return PreviewBillingUiModel(previewModelList, totalModel)
    }

    fun getPaymentRequest(context : Context): DropInRequest {
        val telesaleDetails = try {
            val runtimeStatusCurrent = RuntimeStatusManager.getInstance()
            val clientBillingDetails = runtimeStatusCurrent.clientBillingDetails
            // Non-ASCII names are left out of the 3D Secure address
            ThreeDSecurePostalAddress()
                    .givenName(if (CharMatcher.ascii().matchesAllOf(clientBillingDetails.firstName)) clientBillingDetails.firstName else "")
                    .surname(if (CharMatcher.ascii().matchesAllOf(clientBillingDetails.lastName)) clientBillingDetails.lastName else "")
                    .streetAddress(clientBillingDetails.address1)
                    .extendedAddress(clientBillingDetails.address2)
                    .locality(clientBillingDetails.city)
                    .postalCode(clientBillingDetails.zipCode)
                    .countryCodeAlpha2(clientBillingDetails.country.code)
        } catch (e : Exception){
            // Any exception while reading the billing details gives an empty address, so the
            // payment request can still be built without it.
            ThreeDSecurePostalAddress()
        }

        val additionalInformation = ThreeDSecureAdditionalInformation().shippingAddress(telesaleDetails)
        // The amount is the saved preview total, and 3D Secure version 2 is requested.
        val threeDSecureRequest = ThreeDSecureRequest()
                .amount(totalAmount)
                .email(InstallerPreferencesManager.getInstance(context).installerEmail)
                .versionRequested("2")
                .additionalInformation(additionalInformation)

        // Asks for 3D Secure verification, turns off PayPal and collects device data, which
        // setPurchaseData later sends to the server.
        return DropInRequest()
                .requestThreeDSecureVerification(true)
                .disablePayPal()
                .threeDSecureRequest(threeDSecureRequest)
                .clientToken(token)
                .collectDeviceData(true)
    }

    /**
     * The nonce and device data are passed through unchanged; a null serial list sends nothing and
     * posts no status.
     */
    fun setPurchaseData(context: Context, panelSNList: List<String>?, nonce: String, deviceData: String){
        panelSNList?.let {
            val request = getPurchaseRequestModel(context, panelSNList, nonce, deviceData)
            request?.let {
                CoroutineScope(IO).launch {
                    SwanSetUnlockPanelPurchaseData(request,  object : BasicRequest.ResponseListener {
                        override fun onResponse(response: BasicRequest.Response?) {
                            val result = BasicV5ApiResponse.fromJSON(response?.data, BasicV5ApiResponse::class.java)
                            // Only a meta code of exactly 1 counts as success; any other code
                            // posts false.
                            postPurchaseStatus(result.meta.code == 1)
                        }
                    }).execute(context)
                }
            }
        }
    }

    private fun postPurchaseStatus(isSuccess : Boolean){
        isPurchaseSuccessFullMutableLiveData.postValue(isSuccess)
    }

    /**
     * Each serial is paired with the code generateUnlockCode produces for it, and a missing
     * installer email is sent as an empty string.
     */
    private fun getPurchaseRequestModel(context: Context, panelSNList: List<String>, nonce: String, deviceData: String):UnlockPanelPurchaseModel{
        val runtimeStatusCurrent = RuntimeStatusManager.getInstance()
        val clientBillingDetails = runtimeStatusCurrent.clientBillingDetails
        val userEmail = InstallerPreferencesManager.getInstance(context).installerEmail ?: ""
        return UnlockPanelPurchaseModel(nonce, deviceData, clientBillingDetails.customerId, panelSNList.map {
            UnlockPanelPurchaseSNModel(it, generateUnlockCode(it))
        }, userEmail)
    }
}
