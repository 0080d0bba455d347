/*
 * Drives an installer screen that reads and writes a connected module's network, IP receiver, SMTP
 * and email account settings. Construction builds the observable form delegates and at once
 * launches a background load. That load gets a module connection, reads each settings group
 * through ModuleConfigurationCommandHelper, applies it on the main thread, and then clears every
 * form's edit flag. Saving and account tests run in their own coroutines and send only groups
 * whose delegate is marked edited, or forced. A group's flag is cleared when the module accepts
 * it. Outcomes reach the view as booleans posted to LiveData, with a start and an end signal
 * around each coroutine.
 */
package com.renvotra.gold.dataBinding.viewModels

import androidx.databinding.Observable
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.renvotra.ApplicationController
import com.renvotra.gold.BR
import com.renvotra.gold.R
import com.renvotra.gold.Fragments.installerAccess.moduleConfiguration.ModuleConfigurationCommandHelper
import com.renvotra.gold.Fragments.installerAccess.moduleConfiguration.model.EmailAccountConfiguration
import com.renvotra.gold.Fragments.installerAccess.moduleConfiguration.model.IPReceiverConfiguration
import com.renvotra.gold.Fragments.installerAccess.moduleConfiguration.model.ModuleConfiguration
import com.renvotra.gold.Fragments.installerAccess.moduleConfiguration.model.SMTPServerConfiguration
import com.renvotra.gold.Managers.RuntimeStatusManager
import com.renvotra.gold.Managers.TranslationManager
import com.renvotra.gold.Models.BasicConvertibleObject
import com.renvotra.gold.Models.SitesFromDbModel
import com.renvotra.gold.Models.V5ModuleResponse
import com.renvotra.gold.Models.V5Site
import com.renvotra.gold.PNNeware
import com.renvotra.gold.getPanelType
import com.renvotra.gold.stringFormat
import com.renvotra.gold.dataBinding.delegates.InstallerAccessModuleConfigurationAccountDelegate
import com.renvotra.gold.dataBinding.delegates.InstallerAccessModuleConfigurationAccountListDelegate
import com.renvotra.gold.dataBinding.delegates.InstallerAccessModuleConfigurationEmailDelegate
import com.renvotra.gold.dataBinding.delegates.InstallerAccessModuleConfigurationNetworkDelegate
import com.renvotra.gold.dataBinding.delegates.InstallerAccessModuleConfigurationReceiverItemDelegate
import com.renvotra.gold.dataBinding.delegates.InstallerAccessModuleConfigurationReceiverListDelegate
import com.renvotra.gold.volley.BasicRequest
import com.renvotra.gold.volley.SwanV5Module
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import timber.log.Timber

/**
 * The delegates held in the LiveData fields act as the forms themselves. The coroutines read and
 * change their properties directly rather than posting new instances, so observers of the holders
 * only see the instances set in initData.
 */
class InstallerAccessModuleConfigurationViewModel : ViewModel() {
    /**
     * Holds the connection found by lookupModule; getModule reuses it while it reports connected.
     */
    private var mModule: PNNeware? = null
    /**
     * Read from RuntimeStatusManager on every access, so it follows whatever site is current at
     * that moment.
     */
    internal val site: SitesFromDbModel
        get() = RuntimeStatusManager.getInstance().siteLoginOneSiteSwanData

    /**
     * Also read fresh on each access; its panelSerial feeds the module list request and the panel
     * type check after loading.
     */
    internal val v5Site: V5Site
        get() = RuntimeStatusManager.getInstance().v5Site

    /**
     * These hold the last values read from the module. smtpServerConfiguration is also replaced
     * after a successful SMTP write, and onTestClick checks its password.
     */
    internal var ipModuleConfiguration: ModuleConfiguration? = null
    internal var ipReceiverConfiguration: IPReceiverConfiguration? = null
    internal var smtpServerConfiguration: SMTPServerConfiguration? = null

    val networkDelegateLiveData: MutableLiveData<InstallerAccessModuleConfigurationNetworkDelegate> = MutableLiveData()
    val receiversDelegateLiveData: MutableLiveData<InstallerAccessModuleConfigurationReceiverListDelegate> = MutableLiveData()
    val emailDelegateLiveData: MutableLiveData<InstallerAccessModuleConfigurationEmailDelegate> = MutableLiveData()
    val accountsDelegateLiveData: MutableLiveData<InstallerAccessModuleConfigurationAccountListDelegate> = MutableLiveData()

    /**
     * Holds the translated counter text, rebuilt by updateAccountsHeader.
     */
    val accountsHeaderLiveData: MutableLiveData<String> = MutableLiveData()
    val accountAddedLiveData: MutableLiveData<Boolean> = MutableLiveData()

    /**
     * These are one-shot signals: each is posted true and never reset here, so an observer reacts
     * to the change and not to the value.
     */
    val dataLoadingStartLiveData: MutableLiveData<Boolean> = MutableLiveData()
    val dataLoadingEndLiveData: MutableLiveData<Boolean> = MutableLiveData()
    val formSavedSuccessLiveData: MutableLiveData<Boolean> = MutableLiveData()
    val formSavedFailedLiveData: MutableLiveData<Boolean> = MutableLiveData()
    val loadingDataFailedLiveData: MutableLiveData<Boolean> = MutableLiveData()
    val alertSMTPConfigurationLiveData: MutableLiveData<Boolean> = MutableLiveData()
    val alertSMTPPasswordLiveData: MutableLiveData<Boolean> = MutableLiveData()

    /**
     * Holds the accounts from the latest load and is cleared at the start of each read.
     */
    internal var accountConfigurationList = ArrayList<EmailAccountConfiguration>()

    /**
     * Creating the view model therefore also starts a module read.
     */
    init {
        initData()
    }

    /**
     * Counts the visible account rows and formats "count/4" into the translated text, falling back
     * to 1 when the list delegate is missing. With three rows visible the argument is "3/4".
     * postValue lets this run from the load coroutine as well as from the property callback.
     */
    fun updateAccountsHeader() {
        accountsHeaderLiveData.postValue(TranslationManager.getString(R.string.email_addresses_counter).stringFormat((accountsDelegateLiveData.value?.getVisibleItems()
                ?: 1).toString() + "/4"))
    }

    /**
     * Replaces every delegate with a new one and starts loadData, so calling it again drops any
     * unsaved form edits.
     */
    fun initData() {
        networkDelegateLiveData.value = InstallerAccessModuleConfigurationNetworkDelegate()
        // Receivers one and two are titled with their number and the third as backup; only the
        // first starts checked.
        receiversDelegateLiveData.value = InstallerAccessModuleConfigurationReceiverListDelegate().let { receiverList ->
            receiverList.item1 = InstallerAccessModuleConfigurationReceiverItemDelegate().also {
                it.title = TranslationManager.getString(R.string.ip_receiver_counter).stringFormat(1)
                it.checked = true
            }
            receiverList.item2 = InstallerAccessModuleConfigurationReceiverItemDelegate().also {
                it.title = TranslationManager.getString(R.string.ip_receiver_counter).stringFormat(2)
            }
            receiverList.item3 = InstallerAccessModuleConfigurationReceiverItemDelegate().also {
                it.title = TranslationManager.getString(R.string.ip_receiver_backup)
            }
            receiverList
        }
        emailDelegateLiveData.value = InstallerAccessModuleConfigurationEmailDelegate()
        accountsDelegateLiveData.value = InstallerAccessModuleConfigurationAccountListDelegate().also {
            // Keeps the "n/4" header in step as rows are shown or hidden.
            it.addOnPropertyChangedCallback(object : Observable.OnPropertyChangedCallback() {
                override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
                    // Bindable property id
                    if (propertyId == BR.visibleItems) {
                        updateAccountsHeader()
                    }
                }
            })
            // Uses setValue rather than postValue, so this callback has to fire on the main
            // thread.
            it.setOnAddClicked {
                accountAddedLiveData.value = true
            }
        }
        // Runs only after all delegates exist, because the load's completion handler touches each
        // of them.
        loadData()
    }

    /**
     * Tries, in order, the cached connection if still connected, then the managed connection's
     * module, then a fresh lookup. Only the lookup result is cached. If lookupModule takes over 30
     * seconds, withTimeout throws TimeoutCancellationException and the calling coroutine ends with
     * it. A null result means no module, and each caller turns that into a cancellation.
     */
    internal suspend fun getModule(): PNNeware? {
        if (mModule != null && mModule!!.IsConnnected())
            return mModule
        if (RuntimeStatusManager.getInstance().managedConnection?.module != null)
            return RuntimeStatusManager.getInstance().managedConnection?.module
        mModule = withTimeout(30000) {
            lookupModule()
        }
        return mModule
    }

    private fun loadData() {
        // GlobalScope has no dispatcher, so this runs on Dispatchers.Default and is not tied to
        // the view model's lifetime. The reads suspend one after another, while each apply step
        // switches to the main thread.
        GlobalScope.launch {
            dataLoadingStartLiveData.postValue(true)
            // cancel acts on the coroutine's own scope, so the completion handler receives a
            // CancellationException and a missing module is reported as a failed load.
            val module = getModule() ?: run {
                cancel("Module not connected", Throwable(("Module not connected")))
                return@launch
            }

            // Fires an asynchronous request and returns at once. Its answer sets isSwanSite
            // whenever it arrives, which can be after loading has ended.
            checkSwanSite()
            // A null result from any read skips only that group; the later reads still run.
            getModuleConfiguration(module)
            getReceiversConfiguration(module)
            getSMTPConfiguration(module)
            getEmailAccountsConfiguration(module)
            updateAccountsHeader()
        }.invokeOnCompletion { it ->
            networkDelegateLiveData.value?.isEdited = false
            // Flags are cleared whether loading succeeded or not, so a save right after sends only
            // groups changed after this point.
            receiversDelegateLiveData.value?.item1?.isEdited = false
            receiversDelegateLiveData.value?.item2?.isEdited = false
            receiversDelegateLiveData.value?.item3?.isEdited = false
            receiversDelegateLiveData.value?.item4?.isEdited = false
            emailDelegateLiveData.value?.setIsEdited(false)

            // Compares the lowercased panel type, so a type "SP1" becomes "sp1" and true is passed
            // to setIsMgSp on every account row. Using Locale.ROOT keeps the test independent of
            // the device language.
            val mgsp = getPanelType(v5Site.panelSerial).lowercase(Locale.ROOT).startsWith("mg") ||
                    getPanelType(v5Site.panelSerial).lowercase(Locale.ROOT).startsWith("sp")
            accountsDelegateLiveData.value?.getAccountList()?.forEach {
                it.setIsEdited(false)
                it.setIsMgSp(mgsp)
            }
            // Any throwable counts as a failed load, including the cancellation for a missing
            // module and a lookup timeout.
            if (it != null) {
                Timber.e("LOADING DATA FAILED * " + it?.message)
                loadingDataFailedLiveData.postValue(true)
            }
            // Posted last, once the edit flags are cleared: an edit made as soon as loading ends
            // is kept, and a failure is already posted when the end is seen.
            dataLoadingEndLiveData.postValue(true)
        }
    }

    /**
     * If the SMTP form was edited but its password is empty, this flags the field and raises an
     * alert instead of saving. Otherwise every edited group is saved.
     */
    fun onSaveClick() {
        val emailForm = emailDelegateLiveData.value
        if (emailForm != null && emailForm.getIsEdited() && emailForm.getActualPassword().length == 0) {
            emailForm.setPasswordError(TranslationManager.getString(R.string.enter_password))
            alertSMTPPasswordLiveData.postValue(true)
        } else {
            saveData()
        }
    }

    /**
     * Sends one account to the module as a test, even if it is unedited. Server, port and username
     * must be filled first, then the password. Only the loading start and end signals are posted;
     * whether the send succeeded is only logged.
     */
    internal fun onTestClick(delegate: InstallerAccessModuleConfigurationAccountDelegate) {
        GlobalScope.launch {
            dataLoadingStartLiveData.postValue(true)
            val module = getModule() ?: run {
                cancel("Module not connected", Throwable(("Module not connected")))
                return@launch
            }
            val emailForm = emailDelegateLiveData.value ?: run {
                cancel("Module not connected", Throwable(("Module not connected")))
                return@launch
            }
            if ((emailForm.getOutgoingServer().length == 0) || (emailForm.getPort().length == 0) || (emailForm.getUsername().length == 0)) {
                alertSMTPConfigurationLiveData.postValue(true)
            } else if ((emailForm.getActualPassword().length == 0)) {
                emailForm.setPasswordError(TranslationManager.getString(R.string.enter_password))
                alertSMTPPasswordLiveData.postValue(true)
            } else {
                // When no SMTP configuration was read, this is null and the comparison is false,
                // so no SMTP write happens. setSMTPConfiguration still skips the form if it is
                // unedited.
                if (smtpServerConfiguration?.password?.length == 0) {
                    setSMTPConfiguration(module)
                }
                setEmailAccountConfiguration(module, delegate, true)
            }
        }.invokeOnCompletion { ex ->
            dataLoadingEndLiveData.postValue(true)
            if (ex != null) {
                Timber.e("ACCOUNT TEST FAILED * " + ex?.message)
            }
        }
    }

    /**
     * Writes every edited group and reports the result through formSavedSuccessLiveData or
     * formSavedFailedLiveData.
     */
    private fun saveData() {
        GlobalScope.launch {
            dataLoadingStartLiveData.postValue(true)
            val module = getModule() ?: run {
                cancel("Module not connected", Throwable(("Module not connected")))
                return@launch
            }

            // A false result from any step is logged and later steps still run. A rejected step keeps
            // its edit flag set, which fails the save, as does an exception or a cancellation.
            setReceiversConfiguration(module)
            setSMTPConfiguration(module)
            setEmailAccountsConfiguration(module)
            setModuleConfiguration(module)
            // Any flag still set here means the module refused that group.
            if (networkDelegateLiveData.value?.isEdited == true ||
                    receiversDelegateLiveData.value?.run { item1.isEdited || item2.isEdited || item3.isEdited } == true ||
                    emailDelegateLiveData.value?.getIsEdited() == true ||
                    accountsDelegateLiveData.value?.getAccountList()?.any { it.getIsEdited() } == true) {
                // The cancellation reaches the completion handler as a non-null cause, which posts
                // formSavedFailedLiveData.
                cancel("Configuration rejected", Throwable("Configuration rejected"))
            }

        }.invokeOnCompletion { it ->
            dataLoadingEndLiveData.postValue(true)
            if (it != null) {
                Timber.e("SAVING DATA FAILED * " + it?.message)
                formSavedFailedLiveData.postValue(true)
            } else {
                formSavedSuccessLiveData.postValue(true)
            }
        }
    }

    private fun checkSwanSite() {
        val swan = SwanV5Module(object : BasicRequest.ResponseListener {
            override fun onResponse(response: BasicRequest.Response) {
                // A response that does not parse gives null, which is read as not in a site.
                val moduleResponse = BasicConvertibleObject.fromJSON(response.data, V5ModuleResponse::class.java)
                networkDelegateLiveData.value?.isSwanSite = moduleResponse?.inSite ?: false
            }
        })
        swan.getModuleList(v5Site.panelSerial).execute(ApplicationController.getInstance())
    }

    internal suspend fun getModuleConfiguration(module: PNNeware) {
        (ModuleConfigurationCommandHelper.getModuleConfiguration(module) ?: return).also {
            Timber.e("MODULE  = $it")
            // Storing and applying switch to the main thread, where the bound delegates are
            // updated.
            withContext(Dispatchers.Main) {
                ipModuleConfiguration = it
                applyModuleConfiguration(it)
            }
        }
    }

    internal suspend fun getReceiversConfiguration(module: PNNeware) {
        (ModuleConfigurationCommandHelper.getIPReceiverConfiguration(module)
                ?: return).also {
            Timber.e("IP RECEIVER = $it")
            withContext(Dispatchers.Main) {
                ipReceiverConfiguration = it
                applyReceiversConfiguration(it)
            }
        }
    }

    internal suspend fun getSMTPConfiguration(module: PNNeware) {
        (ModuleConfigurationCommandHelper.getSMTPConfiguration(module)
                ?: return).also {
            Timber.e("SMTP configuration received")
            withContext(Dispatchers.Main) {
                smtpServerConfiguration = it
                applySmtpConfiguration(it)
            }
        }
    }

    internal suspend fun getEmailAccountsConfiguration(module: PNNeware) {
        // Cleared before the reads so a reload does not duplicate entries. An index that returns
        // null leaves a gap, so list positions need not match indexes: if only 0 and 2 answer, the
        // list holds two entries.
        accountConfigurationList.clear()
        (0..3).forEach {
            // return@forEach skips only this index, and the loop goes on to the next one.
            val item = ModuleConfigurationCommandHelper.getEmailAccountConfiguration(module, it) ?: return@forEach
            Timber.e("EMAIL = $item")
            withContext(Dispatchers.Main) {
                accountConfigurationList.add(item)
                addEmailAccountConfiguration(item)
            }
        }
    }

    /**
     * Sends nothing unless the network form is edited. The flag is cleared only when the module
     * accepts, so a refused write stays pending for the next save.
     */
    internal suspend fun setModuleConfiguration(module: PNNeware) {
        networkDelegateLiveData.value?.run {
            if (!isEdited) {
                return
            }
            // The first argument is the negation of disablePolling, so a form with disablePolling
            // true sends false.
            val moduleConfiguration = ModuleConfiguration(!disablePolling, isDHCP, ipAddress, subnetMask, gateway, primaryDns, secondaryDns, port)
            val result = ModuleConfigurationCommandHelper.setModuleConfiguration(module, moduleConfiguration)
            Timber.e("setModuleConfiguration = $result")
            if (result) {
                isEdited = false
            }
        }
    }

    internal suspend fun setReceiversConfiguration(module: PNNeware) {
        receiversDelegateLiveData.value?.run {
            // An edit to item4 alone does not trigger a write.
            if (!item1.isEdited && !item2.isEdited && !item3.isEdited) {
                return
            }
            // An unchecked receiver is sent with empty strings for both addresses, while item4's
            // addresses are always sent as they stand. For example, item2 unchecked with addresses
            // filled gives "" as the third and fourth arguments.
            val receiverConfiguration = IPReceiverConfiguration(if (item1.checked) item1.wan1 else "", if (item1.checked) item1.wan2 else "", if (item2.checked) item2.wan1 else "", if (item2.checked) item2.wan2 else "",
                    if (item3.checked) item3.wan1 else "", if (item3.checked) item3.wan2 else "", item4.wan1, item4.wan2)
            val result = ModuleConfigurationCommandHelper.setIPReceiverConfiguration(module, receiverConfiguration)
            Timber.e("setIPReceiverConfiguration = $result")
            if (result) {
                item1.isEdited = false
                item2.isEdited = false
                item3.isEdited = false
                item3.isEdited = false
            }
        }
    }

    /**
     * Writes the SMTP form only when it is edited. When the module accepts, the sent values become
     * smtpServerConfiguration, which onTestClick checks.
     */
    internal suspend fun setSMTPConfiguration(module: PNNeware) {
        emailDelegateLiveData.value?.run {
            if (!getIsEdited()) {
                return
            }
            val smtpConfiguration = SMTPServerConfiguration(getOutgoingServer(), getPort(), true, getUsername(), getActualPassword())
            val result = ModuleConfigurationCommandHelper.setSMTPConfiguration(module, smtpConfiguration)
            Timber.e("setSMTPConfiguration = $result")
            if (result) {
                setIsEdited(false)
                smtpServerConfiguration = smtpConfiguration
            }
        }
    }

    /**
     * Each account is sent on its own, so a refusal for one does not stop the others.
     */
    internal suspend fun setEmailAccountsConfiguration(module: PNNeware) {
        accountsDelegateLiveData.value?.run {
            getAccountList()?.forEach { account ->
                setEmailAccountConfiguration(module, account, false)
            }
        } ?: return
    }

    /**
     * forceSend skips the edit check for tests. A successful send clears the flag either way.
     */
    internal suspend fun setEmailAccountConfiguration(module: PNNeware, delegate: InstallerAccessModuleConfigurationAccountDelegate, forceSend: Boolean) {
        if (!delegate.getIsEdited() && !forceSend) {
            return
        }

        val emailConfiguration = EmailAccountConfiguration(delegate.accountNumber, delegate.getEmail(), delegate.getAreaList(), delegate.getOptionList())
        val result = ModuleConfigurationCommandHelper.setEmailAccountConfiguration(module, emailConfiguration)
        Timber.e("setEmailAccountConfiguration ${delegate.accountNumber} = $result")

        if (result) {
            delegate.setIsEdited(false)
        }
    }
}
