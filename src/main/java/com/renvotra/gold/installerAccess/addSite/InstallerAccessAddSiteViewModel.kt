/*
 * Backs a form for adding or editing an installer-access site. Two-way data-bound getters and
 * setters hold the label, panel serial and optional static IP fields, and LiveData fields tell the
 * view about validation errors, progress and the outcome. onSubmitClick runs checkForm, and only
 * if every check passes does verifySite send the stored installer email, password and panel
 * serial. On success, the shared v5Site is filled from the form and stored with addSite; otherwise
 * a translated failure message is posted. For editing, setIsInEditAccount and setSite must run
 * before submit so the duplicate check skips the edited site and v5Site keeps its id.
 */
package com.renvotra.gold.installerAccess.addSite

import android.content.Context
import androidx.databinding.Bindable
import androidx.databinding.Observable
import androidx.databinding.PropertyChangeRegistry
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.renvotra.gold.BR
import com.renvotra.gold.Managers.InstallerPreferencesManager
import com.renvotra.gold.Managers.TranslationManager
import com.renvotra.gold.Models.BasicConvertibleObject
import com.renvotra.gold.Models.StaticIpData
import com.renvotra.gold.Models.V5Site
import com.renvotra.gold.Models.VerifyInstallerResponse
import com.renvotra.gold.R
import com.renvotra.gold.getInt
import com.renvotra.gold.isValidIDomainName
import com.renvotra.gold.isValidIpAddress
import com.renvotra.gold.isValidPanelSerial
import com.renvotra.gold.isValidPort
import com.renvotra.gold.volley.BasicRequest
import com.renvotra.gold.volley.SwanVerifyInstaller

class InstallerAccessAddSiteViewModel(
    private val context: Context,
    private val installerPreferencesManager: InstallerPreferencesManager
) : ViewModel(), Observable {
    /**
     * Chooses between the edit and add titles and duplicate rules; it stays false unless
     * setIsInEditAccount is called.
     */
    private var isEditAccount: Boolean = false
    /**
     * Holds the data-binding observers registered through add and remove below; it is created
     * lazily on first use.
     */
    private val callbacks: PropertyChangeRegistry by lazy { PropertyChangeRegistry() }
    private var mAccountLabel: String = ""
    private var mPanelSerial: String = ""
    private var mLocalIp: String = ""
    /**
     * Ports are kept as text exactly as typed and are parsed only during validation and saving.
     */
    private var mLocalPort: String = ""
    private var mPublicIp: String = ""
    private var mPublicPort: String = ""
    private var mStaticIpEnabled: Boolean = false
    /**
     * An empty string means no panel serial error; any other value is the message to show.
     */
    val panelSerialErrorMsgLiveData = MutableLiveData<String>()
    val publicIpErrorLiveData = MutableLiveData<Boolean>()
    val publicPortErrorLiveData = MutableLiveData<Boolean>()
    val localIpErrorLiveData = MutableLiveData<Boolean>()
    val localPortErrorLiveData = MutableLiveData<Boolean>()
    val showProgressLiveData = MutableLiveData<Boolean>()
    /**
     * Progress is shown and hidden through two separate LiveData fields; the hide value is posted
     * as soon as any response arrives.
     */
    val hideProgressLiveData = MutableLiveData<Boolean>()
    val onSuccessLiveData = MutableLiveData<Boolean>()
    val onFailureLiveData = MutableLiveData<String>()
    /**
     * A new empty site unless setSite replaces it with an entry from siteList; verifySite then
     * changes this same object in place before saving it.
     */
    private var v5Site: V5Site = V5Site()

    /**
     * Each setter notifies observers only when the value really changes, so a two-way binding
     * writing back the same text triggers no further notification.
     */
    fun setAccountLabel(value: String) {
        if (mAccountLabel != value) {
            mAccountLabel = value
            callbacks.notifyChange(this, com.renvotra.gold.BR.accountLabel)
        }
    }

    @Bindable
    fun getAccountLabel(): String {
        return mAccountLabel
    }

    fun setPanelSerial(value: String) {
        if (mPanelSerial != value) {
            mPanelSerial = value
            // Editing the serial clears any earlier serial error straight away, without waiting
            // for the next submit.
            clearPanelError()
            callbacks.notifyChange(this, com.renvotra.gold.BR.panelSerial)
        }
    }

    @Bindable
    fun getPanelSerial(): String {
        return mPanelSerial
    }

    fun setLocalIp(value: String) {
        if (mLocalIp != value) {
            mLocalIp = value
            callbacks.notifyChange(this, BR.localIp)
        }
    }

    @Bindable
    fun getLocalIp(): String {
        return mLocalIp
    }

    fun setLocalPort(value: String) {
        if (mLocalPort != value) {
            mLocalPort = value
            callbacks.notifyChange(this, BR.localPort)
        }
    }

    @Bindable
    fun getLocalPort(): String {
        return mLocalPort
    }

    fun setPublicIp(value: String) {
        if (mPublicIp != value) {
            mPublicIp = value
            callbacks.notifyChange(this, BR.publicIp)
        }
    }

    @Bindable
    fun getPublicIp(): String {
        return mPublicIp
    }

    fun setPublicPort(value: String) {
        if (mPublicPort != value) {
            mPublicPort = value
            callbacks.notifyChange(this, BR.publicPort)
        }
    }

    @Bindable
    fun getPublicPort(): String {
        return mPublicPort
    }

    fun setStaticIpEnabled(value: Boolean) {
        if (mStaticIpEnabled != value) {
            mStaticIpEnabled = value
            callbacks.notifyChange(this, BR.staticIpEnabled)
        }
    }

    @Bindable
    fun getStaticIpEnabled(): Boolean {
        return mStaticIpEnabled
    }

    fun onSubmitClick() {
        if (checkForm()) {
            verifySite()
        }
    }

    private fun checkForm(): Boolean {
        var result = true
        // All error flags are reset first so errors from an earlier submit do not stay after the
        // user corrects them.
        clearPanelError()
        localIpErrorLiveData.postValue(false)
        localPortErrorLiveData.postValue(false)
        publicIpErrorLiveData.postValue(false)
        publicPortErrorLiveData.postValue(false)
        // panel serial check
        if (!isValidPanelSerial(mPanelSerial)) {
            showPanelError(TranslationManager.getString(R.string.wrong_sn))
            result = false
        }

        // This runs even when the serial format check failed, so when both fail the message posted
        // last is the "already exists" one.
        if (isAlreadyAddedPanel()) {
            showPanelError(TranslationManager.getString(R.string.already_exists))
            result = false
        }

        // Address fields are checked only when static IP is on. An empty IP with a port, such as
        // "" and "80", is an IP error. A non-empty IP that is neither a valid address nor a domain
        // name is also an error. Empty IP with empty port passes.
        if (mStaticIpEnabled) {
            // check local ip
            if ((getLocalIp().isEmpty() && getLocalPort().isNotEmpty()) ||
                getLocalIp().isNotEmpty() && !isValidIpAddress(getLocalIp()) && !isValidIDomainName(getLocalIp())) {
                localIpErrorLiveData.postValue(true)
                result = false
            }
            // check local port
            if (getLocalIp().isNotEmpty() && !isValidPort(getLocalPort().getInt(-1))) {
                localPortErrorLiveData.postValue(true)
                result = false
            }
            // check public ip
            if ((getPublicIp().isEmpty() && getPublicPort().isNotEmpty()) ||
                getPublicIp().isNotEmpty() && !isValidIpAddress(getPublicIp()) && !isValidIDomainName(getPublicIp())) {
                publicIpErrorLiveData.postValue(true)
                result = false
            }
            // check public port
            if (getPublicIp().isNotEmpty() && !isValidPort(getPublicPort().getInt(-1))) {
                publicPortErrorLiveData.postValue(true)
                result = false
            }
        }
        return result
    }

    /**
     * In edit mode, a site with the same id as v5Site is ignored. For example, re-saving site 7
     * with its own serial is not a duplicate, but using a serial held by site 8 is.
     */
    private fun isAlreadyAddedPanel(): Boolean {
        return when (isEditAccount) {
            true -> installerPreferencesManager.siteList.firstOrNull { it.panelSerial == mPanelSerial && it.id != v5Site.id } != null
            false -> installerPreferencesManager.siteList.firstOrNull { it.panelSerial == mPanelSerial } != null
        }
    }

    /**
     * Network verification runs only after checkForm passes; the listener posts results with
     * postValue.
     */
    private fun verifySite() {
        showProgressLiveData.postValue(true)
        val verifyInstallerRequest = SwanVerifyInstaller(
            installerPreferencesManager.installerEmail,
            installerPreferencesManager.installerPassword,
            mPanelSerial,
            object : BasicRequest.ResponseListener {
                override fun onResponse(rawResponse: BasicRequest.Response?) {
                    // Hiding the progress first means it is dismissed on both success and failure.
                    hideProgressLiveData.postValue(true)
                    val response: VerifyInstallerResponse? =
                        BasicConvertibleObject.fromJSON(
                            rawResponse?.data,
                            VerifyInstallerResponse::class.java
                        )
                    // A missing or unparseable response leaves response null, so it falls to the
                    // else branch, where a null status picks the generic failure message.
                    if (response != null && response.isSuccess()) {
                        v5Site.apply {
                            name = mAccountLabel
                            panelSerial = mPanelSerial
                            // When static IP is off, any saved static data is cleared. Otherwise
                            // the port text is parsed with 0 as the fallback.
                            staticIpData = if (mStaticIpEnabled) StaticIpData(
                                mLocalIp,
                                mLocalPort.getInt(0),
                                mPublicIp,
                                mPublicPort.getInt(0)
                            ) else null
                        }
                        // addSite is called in edit mode too, with the same v5Site instance taken
                        // from siteList.
                        installerPreferencesManager.addSite(context, v5Site)
                        onSuccessLiveData.postValue(true)
                    } else {
                        // Only three statuses have their own text; every other status, or a null
                        // response, gets the generic add-site failure message.
                        val failResString: String? =
                            when (response?.status) {
                                VerifyInstallerResponse.STATUS_INVALID_CREDENTIALS -> {
                                    TranslationManager.getString(R.string.invalid_credentials)
                                }
                                VerifyInstallerResponse.STATUS_CREDENTIALS_BLOCKED -> {
                                    TranslationManager.getString(R.string.credentials_blocked)
                                }
                                VerifyInstallerResponse.STATUS_RESET_ONGOING -> {
                                    TranslationManager.getString(R.string.reset_ongoing)
                                }
                                else -> {
                                    TranslationManager.getString(R.string.installer_access_add_site_fail_message)
                                }
                            }
                        onFailureLiveData.postValue(failResString)
                    }
                }
            })
        verifyInstallerRequest.execute(context)
    }

    /**
     * Title, failure-dialog title and button text all depend only on isEditAccount, so
     * setIsInEditAccount must run before the view reads them.
     */
    fun getActionBarTitle(): String = when (isEditAccount) {
        true -> TranslationManager.getString(R.string.installer_access_edit_site_title)
        false -> TranslationManager.getString(R.string.installer_access_add_site_title)
    }

    fun getFailedDialogTitle(): String = when (isEditAccount) {
        true -> TranslationManager.getString(R.string.installer_access_edit_site_fail_title)
        false -> TranslationManager.getString(R.string.installer_access_add_site_fail_title)
    }


    fun getSubmitBtnText(): String = when (isEditAccount) {
        true -> TranslationManager.getString(R.string.installer_access_edit_site_title)
        false -> TranslationManager.getString(R.string.layout_add_account)
    }

    /**
     * Panel errors go through postValue, so they can be posted from any thread and are delivered
     * on the main thread.
     */
    private fun showPanelError(str: String) {
        panelSerialErrorMsgLiveData.postValue(str)
    }

    private fun clearPanelError() {
        panelSerialErrorMsgLiveData.postValue("")
    }

    fun setIsInEditAccount(isInEdit: Boolean) {
         isEditAccount = isInEdit
    }

    override fun removeOnPropertyChangedCallback(callback: Observable.OnPropertyChangedCallback?) {
        callbacks.remove(callback)
    }

    override fun addOnPropertyChangedCallback(callback: Observable.OnPropertyChangedCallback?) {
        callbacks.add(callback)
    }

    /**
     * A position outside siteList is ignored, leaving the form and v5Site unchanged. Loading goes
     * through the public setters, so observers are notified and any panel error is cleared.
     */
    fun setSite(position: Int) {
        installerPreferencesManager
            .siteList
            .getOrNull(position)
            ?.let {
                v5Site = it
                setAccountLabel(it.name ?: "")
                setPanelSerial(it.panelSerial ?: "")
                // The static IP switch is on only when the saved data exists and reports isValid;
                // a null staticIpData gives false.
                setStaticIpEnabled(it.staticIpData?.isValid() ?: false)
                setLocalIp(it.staticIpData?.localIp ?: "")
                // A missing, zero or negative port shows as an empty field instead of "0"; the !!
                // is reached only when the port is above 0, which needs non-null staticIpData.
                setLocalPort(if ((it.staticIpData?.localPort ?: 0) > 0) it.staticIpData!!.localPort.toString() else "")
                setPublicIp(it.staticIpData?.publicIp ?: "")
                setPublicPort(if ((it.staticIpData?.publicPort ?: 0) > 0) it.staticIpData!!.publicPort.toString() else "")
            }
    }
}
