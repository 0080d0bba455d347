/*
 * Collects an installer code and logs into a site's panel over an IP module connection. When the
 * view is created, site info is reloaded, a clean-up process runs, and then a module connection
 * starts; its outcome arrives as a local broadcast and is kept in mConnectToModuleStatus. A submit
 * either runs hookupPanel at once, shows the failure dialog, or sets mShouldRunLogin so the
 * broadcast receiver runs the login once the connection settles. A successful PanelConnectionTask
 * fills a ManagedConnection and the area summary in RuntimeStatusManager, then hands the
 * connection to fragmentCallbackListener; the assign and unassign buttons change the site's panel
 * serial through dialogs.
 */
package com.renvotra.gold.Fragments

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.InputFilter
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.renvotra.gold.Activities.SiteLogin
import com.renvotra.gold.CustomViews.LoadingScreenDialog
import com.renvotra.gold.Databases.SitesRepository
import com.renvotra.gold.Dialogs.ReplacePanelDialog
import com.renvotra.gold.Dialogs.SimpleDialog
import com.renvotra.gold.Dialogs.SimpleInstallerDialog
import com.renvotra.gold.InsightBaseActivity
import com.renvotra.gold.Managers.PanelConnectionTask
import com.renvotra.gold.Managers.ReplacePanelHelper
import com.renvotra.gold.Managers.RuntimeStatusManager
import com.renvotra.gold.Managers.TranslationManager
import com.renvotra.gold.Models.AreaControlModel
import com.renvotra.gold.Models.AreaControlSummary
import com.renvotra.gold.Models.IPModuleModel
import com.renvotra.gold.Models.ManagedConnection
import com.renvotra.gold.Models.RefresherThread
import com.renvotra.gold.Models.SitesFromDbModel
import com.renvotra.gold.R
import com.renvotra.gold.Services.ConnectOrDisconnectToIp150OrPcs
import com.renvotra.gold.addInputFilter
import com.renvotra.gold.customs.TextInputEditText
import com.renvotra.gold.customs.UpdateSubmitButton
import com.renvotra.gold.getNotNull
import com.renvotra.gold.stringFormat
import com.renvotra.gold.volley.CleanUpProcess
import com.renvotra.gold.volley.GetSitesInfoProcess

import timber.log.Timber

class InstallerAccessSiteLoginFragment : BasicFragment() {

    /**
     * Filled lazily by getSite() from RuntimeStatusManager, and replaced by the dialog's site
     * after a successful panel assignment.
     */
    var mSite: SitesFromDbModel? = null
    /**
     * Three states: null while a connection attempt is pending, true or false once the receiver
     * (or the camera-only branch) has decided; onSubmitBtnClick branches on it.
     */
    var mConnectToModuleStatus: Boolean? = null
    /**
     * Set when a submit arrives before the connection result, so the receiver knows to run
     * hookupPanel or show the failure dialog; hookupPanel and a failed submit clear it.
     */
    var mShouldRunLogin: Boolean = false
    /**
     * Shown on a non-empty submit and dismissed either by showLoginFailedDialog or when the panel
     * task completes.
     */
    var mLoadingScreenDialog: LoadingScreenDialog? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_installer_access_site_login, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<UpdateSubmitButton>(R.id.submitBtn)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                onSubmitBtnClick()
            }
        })

        // only hexadecimal characters are accepted in the installer code
        view.findViewById<TextInputEditText>(R.id.userCode).editText.filters = view.findViewById<TextInputEditText>(R.id.userCode).editText.filters.addInputFilter(object : InputFilter {
            // Returning null tells Android to keep the typed text unchanged; otherwise every
            // non-hex character is dropped, so typing "1g2F" leaves "12F", and spans are copied
            // when the source is styled.
            override fun filter(source: CharSequence?, start: Int, end: Int, dest: Spanned?, dstart: Int, dend: Int): CharSequence? {
                if (source != null) {
                    val sb = StringBuilder(end - start)
                    val filtered = source.subSequence(start, end).toString().replace("[^0123456789abcdefABCDEF]".toRegex(), "")
                    sb.append(filtered)
                    if (source is Spanned) {
                        val sp = SpannableString(sb)
                        TextUtils.copySpansFrom(source, start, filtered.length, null, sp, 0)
                        return sp
                    } else {
                        return sb
                    }
                }
                return null
            }

        })

        // Shows the serial of whichever site getSite() resolves, before any connection has been
        // made.
        refreshPanelSerial()

        view.findViewById<TextView>(R.id.assignPanelBtn).setOnClickListener { onAssignPanelBtnClick() }
        view.findViewById<TextView>(R.id.unassignPanelBtn).setOnClickListener { onUnassignPanelBtnClick() }

        //Swan 5
        updateV5Swan();
    }

    /**
     * Builds the label from the translated panel_sn text with its colons removed, then ": ", then
     * the serial, or the translated none text when the serial is null or empty; view!! means it
     * may only run while the fragment has a view.
     */
    fun refreshPanelSerial() {
        view!!.findViewById<TextView>(R.id.panelSerialLabel).text =
                TranslationManager.getString(R.string.panel_sn).replace(":", "") + ": " +
                    if (TextUtils.isEmpty(getSite()?.panelSerialNo)) TranslationManager.getString(R.string.none) else getSite()?.panelSerialNo
    }

    override fun onDetach() {
        super.onDetach()
        // Unregistering on detach stops connection broadcasts from reaching a fragment that is no
        // longer attached.
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(connectToModuleReceiver)
        // Passing false runs the clean-up without starting a new connection afterwards.
        startCleanUp(false)
    }

    /**
     * Runs the default CleanUpProcess; only when connect is true does its completion call
     * initConnectToModule, so a connection attempt always starts after clean-up has finished.
     */
    fun startCleanUp(connect: Boolean) {
        CleanUpProcess.startDefault(object : CleanUpProcess.OnCompletionListener {
            override fun onItemCompleted(process: CleanUpProcess, item: Any?) {
                Timber.e("CLEAN UP NEW ITEM")
            }

            override fun onProcessCompleted(process: CleanUpProcess) {
                if (connect) {
                    initConnectToModule()
                }
            }
        })
    }

    //SWAN
    fun updateV5Swan() {

        // Loads info for mSite as a one-element list (read directly, so it may still be null), and
        // once the whole process completes starts clean-up with a reconnect; also reached from the
        // retry button of the failure dialog.
        GetSitesInfoProcess()
                .loadSites(arrayListOf(mSite))
                .run(requireContext(), object : GetSitesInfoProcess.OnCompletionListener {
                    override fun onRequestCompleted(process: GetSitesInfoProcess?, sitesInfo: ArrayList<SitesFromDbModel>?) {
                    }

                    override fun onProcessCompleted(process: GetSitesInfoProcess?) {
                        startCleanUp(true)
                    }
                })

    }

    //Connect to module
    fun initConnectToModule() {
        // Resets the status to pending before each attempt, so a submit made meanwhile waits for
        // this attempt instead of using an old result.
        mConnectToModuleStatus = null

        context?.let {
            // Removing any earlier registration first keeps a retry from leaving the same receiver
            // registered twice.
            LocalBroadcastManager.getInstance(it).unregisterReceiver(connectToModuleReceiver)
        }
        // Camera-only sites never start a connection, so the status is set to false and a submit
        // shows the failure dialog.
        if (mSite?.siteType != "camera_only") {
            // getSite() reads this same RuntimeStatusManager field, so the site being connected
            // becomes the one the rest of the fragment uses.
            RuntimeStatusManager.getInstance().siteLoginOneSiteSwanData = mSite
            context?.let {
                LocalBroadcastManager.getInstance(it).registerReceiver(connectToModuleReceiver, IntentFilter("ConnectionProcessFinished"))
            }
            // The result does not come back from this call; it arrives as the
            // ConnectionProcessFinished broadcast handled by connectToModuleReceiver.
            ConnectOrDisconnectToIp150OrPcs.startActionConnect(context, mSite, true)
        } else {
            mConnectToModuleStatus = false
        }
    }

    private val connectToModuleReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            Timber.d("from site: %s", intent.getStringExtra("site Id")!!)
            // The expected id is siteUserId, "#!#", and siteUserId again, so a siteUserId of 42
            // only matches "42#!#42"; on a mismatch the status turns false and the receiver stays
            // registered.
            if ((getSite()?.siteUserId + "#!#" + getSite()?.siteUserId) != intent.getStringExtra("site Id")) {
                mConnectToModuleStatus = false

                if (mShouldRunLogin) {
                    showLoginFailedDialog(TranslationManager.getString(R.string.there_was_a_general_error_with_the_request), false)
                }

                return
            }
            // After a matching broadcast the receiver removes itself, so later broadcasts are
            // ignored until initConnectToModule registers it again.
            LocalBroadcastManager.getInstance(context).unregisterReceiver(this)

            if (intent.getBooleanExtra("success", false)) {

                mConnectToModuleStatus = true
                try {
                    // Records the active socket's module on the site; if that throws, a fixed
                    // IPModuleModel with all-zero address fields and type IP150 is set instead.
                    getSite()?.setActiveIPModule(ConnectOrDisconnectToIp150OrPcs.activeSocket?.ipModuleModel)
                } catch (ex: Exception) {
                    ex.printStackTrace()
                    getSite()?.setActiveIPModule(IPModuleModel("0.0.0.0", "0.0.0.0", "0",
                            "0", "0", "IP150"))
                }

                // Runs the login that an earlier submit deferred while the connection was pending.
                if (mShouldRunLogin) {
                    hookupPanel()
                }
            } else {
                mConnectToModuleStatus = false

                if (mShouldRunLogin) {
                    // Passing true makes the dialog show the retry-or-limited text with Try again
                    // and Limited buttons.
                    showLoginFailedDialog(TranslationManager.getString(R.string.cannot_connect_to_ip_module), true)
                }
            }
            Timber.d(" Success = %s", intent.getBooleanExtra("success", false))
        }
    }

    /**
     * Blank or whitespace-only codes only show an error; otherwise the trimmed code is stored on
     * the site and in RuntimeStatusManager before branching on the connection status.
     */
    fun onSubmitBtnClick() {
        view?.findViewById<TextInputEditText>(R.id.userCode)?.clearError()
        val s = view?.findViewById<TextInputEditText>(R.id.userCode)!!.text.toString()
        if (s.trim().isEmpty()) {
            view?.findViewById<TextInputEditText>(R.id.userCode)?.setError(TranslationManager.getString(R.string.invalid_installer_code))
        } else {
            hideKeyboard()
            mLoadingScreenDialog = LoadingScreenDialog.show(context, null)

            getSite()?.userCode = view!!.findViewById<TextInputEditText>(R.id.userCode).text.toString().trim()
            RuntimeStatusManager.getInstance().setUserCodeForLoginCall(getSite()?.userCode)

            // Connected already, so the panel login starts now; false fails at once; null waits
            // for the receiver.
            if (mConnectToModuleStatus == true) {
                hookupPanel()
            } else if (mConnectToModuleStatus == false) {
                mShouldRunLogin = false
                showLoginFailedDialog(TranslationManager.getString(R.string.cannot_connect_to_ip_module), true)
            } else {
                mShouldRunLogin = true
            }
        }
    }

    /**
     * Resolves the site once: it prefers siteLoginOneSiteSwanData, otherwise looks up v5Site's
     * panel serial in the database, extracts the IP module and PCS from siteSwanData, gives both
     * the siteServerPassword, marks installer mode and stores the result back. If neither source
     * is set, null is returned and the lookup repeats on the next call.
     */
    fun getSite(): SitesFromDbModel? {
        if (mSite == null) {
            if (RuntimeStatusManager.getInstance().siteLoginOneSiteSwanData != null) {
                mSite = RuntimeStatusManager.getInstance().siteLoginOneSiteSwanData
            } else if (RuntimeStatusManager.getInstance().v5Site != null) {
                mSite = InsightBaseActivity.dataSource.getSiteByPanelSerial(RuntimeStatusManager.getInstance().v5Site?.panelSerial)
                mSite?.ipModule = SiteLogin.extractIPModule(mSite?.siteSwanData)
                mSite?.ipModule?.setModulePassword(mSite?.siteServerPassword)
                mSite?.pcs = SiteLogin.extractPcs(mSite?.siteSwanData)
                mSite?.pcs?.setModulePassword(mSite?.siteServerPassword)
                mSite?.isInstallerMode = true
                RuntimeStatusManager.getInstance().siteLoginOneSiteSwanData = mSite
            }
        }
        return mSite
    }

    var mManagedConnection: ManagedConnection? = null

    /**
     * Created once, bound to the current site and registered with RuntimeStatusManager, so every
     * later call returns the same instance.
     */
    fun getManagedConnection(): ManagedConnection? {
        if (mManagedConnection == null) {
            mManagedConnection = ManagedConnection()
            mManagedConnection?.site = getSite()
            RuntimeStatusManager.getInstance().setManagedConnection(mManagedConnection)
        }
        return mManagedConnection
    }

    fun hookupPanel() {
        // Cleared first so a late connection broadcast cannot start a second login.
        mShouldRunLogin = false
        PanelConnectionTask(getSite(),
                ConnectOrDisconnectToIp150OrPcs.activeSocket)
                .addCompletionListener(object : PanelConnectionTask.CompletionListener {
                    override fun onTaskCompleted(task: PanelConnectionTask, isSuccess: Boolean, message: String) {
                        // Results arriving after the fragment is removed are dropped, so no dialog
                        // or context is touched then.
                        if (!this@InstallerAccessSiteLoginFragment.isAdded) {
                            return
                        }
                        mLoadingScreenDialog?.dismiss()
                        // The module, its connection result and a RefresherThread are stored even
                        // on failure, but the thread is only started on success.
                        getManagedConnection()?.module = task.module
                        getManagedConnection()?.connectionResult = getManagedConnection()?.module?._commHandler?.connectionResult
                        getManagedConnection()?.refreshThread = RefresherThread(getManagedConnection())
                        if (isSuccess) {
                            getManagedConnection()?.isActive = true
                            activity?.runOnUiThread(object : Runnable {
                                override fun run() {
                                    getSite()?.let {
                                        // Spaces are stripped from the panel's serial, so "12 34
                                        // 56" is stored as "123456".
                                        it.panelSerialNo = getManagedConnection()?.module?._panel?._serialNo?.replace(" ", "")
                                        it.panelVersion = getManagedConnection()?.module?._panel?.panelVersion
                                    }
                                    val areaControlModelArrayList: ArrayList<AreaControlModel> = ArrayList()
                                    getManagedConnection()?.let { managedConnection ->
                                        managedConnection.module?._panel?.areas?.forEach { area ->
                                            areaControlModelArrayList.add(AreaControlModel(area))
                                        }
                                    }
                                    // The summary is created on demand, then filled both with
                                    // AreaControlModels wrapping each panel area and with the raw
                                    // area list.
                                    if (RuntimeStatusManager.getInstance().areaControlSummary == null) {
                                        RuntimeStatusManager.getInstance().areaControlSummary = AreaControlSummary()
                                    }
                                    RuntimeStatusManager.getInstance().areaControlSummary?.setAreaControlModelArrayListFromIPModule(areaControlModelArrayList)
                                    RuntimeStatusManager.getInstance().areaControlSummary?.setAreasTheOriginal(getManagedConnection()?.module?._panel?.areas)
                                    // Module details are saved before the refresher starts and
                                    // before the success callback hands the connection on.
                                    setModuleDataForStaticSite()
                                    getManagedConnection()?.refreshThread?.start()
                                    onLoginSuccess()
                                }
                            })
                        } else {
                            getManagedConnection()?.isActive = false
                            val errorResource = getManagedConnection()?.module?._error
                            var msg = ""
                            var isLimited = false
                            // These three errors show their own translated text with only an OK
                            // button; every other error falls to the limited dialog.
                            if (errorResource == R.string.InvalidinstallercodeCOLON || errorResource == R.string.error_this_user_has_been_blocked_due_to_too_many_incorrect_login_attempts ||
                                    errorResource == R.string.InvalidusercodeCOLON) {
                                msg = TranslationManager.getString(errorResource ?: 0)
                            } else {
                                // Because isLimited is true here, showLoginFailedDialog replaces
                                // this message with the retry-or-limited text.
                                msg = if (errorResource == 0) "" else TranslationManager.getString(R.string.Connectiontimeout)
                                isLimited = true
                            }
                            showLoginFailedDialog(msg, isLimited)
                        }
                    }
                })
                .execute()
    }

    /**
     * showLimited picks between the retry-or-limited text with Try again and Limited buttons, and
     * the given message (empty if null) with only OK. The positive button reruns updateV5Swan,
     * meaning info reload, clean-up and reconnect, in both modes; Limited completes through
     * onLoginSuccess even though the managed connection may not be active.
     */
    fun showLoginFailedDialog(message: String?, showLimited: Boolean) {
        mLoadingScreenDialog?.dismiss()
        val retryOrLimitedMessage = TranslationManager.getString(R.string.retry_or_limited)
        val dialogMessage = if (showLimited) retryOrLimitedMessage else message ?: ""
        SimpleInstallerDialog(requireContext()).setDialogTitle(TranslationManager.getString(R.string.connection_to_swan_failed)).setDialogMessage(dialogMessage)
                .setOnActionListener(object : SimpleDialog.OnActionListener {
                    override fun onShow(dialog: SimpleDialog) {
                        dialog.positiveButton.text = TranslationManager.getString(if (showLimited) R.string.try_again else R.string.OK)
                        dialog.negativeButton.text = TranslationManager.getString(R.string.limited)
                        dialog.negativeButton.visibility = if (showLimited) View.VISIBLE else View.GONE
                        dialog.neutralButton.visibility = View.GONE
                    }

                    override fun onViewClick(dialog: SimpleDialog, v: View) {
                        if (v == dialog.positiveButton) {
                            updateV5Swan()
                        } else if (v == dialog.negativeButton) {
                            onLoginSuccess()
                        }
                    }
                }).show()
    }

    // module data for static IP sites

    internal fun setModuleDataForStaticSite() {
        // Only static-IP-only sites are changed: the version is the hex of _swVer and _swRev
        // joined by a dot, so 4 and 18 give "4.12", and the serial is the hex of _serNo; the !!
        // calls throw if the managed connection has no module.
        if (getSite()?.isStaticIpOnlySite == true) {
            getSite()?.ipModule?.setVersion(Integer.toHexString(getManagedConnection()?.module!!._swVer.toInt()).toString() + "." + Integer.toHexString(getManagedConnection()?.module!!._swRev.toInt()).toString())
            getSite()?.ipModule?.setSerial(Integer.toHexString(getManagedConnection()?.module!!._serNo).toString())
            val dataSource = SitesRepository(context)
            // The repository is opened only when closed, so the update never runs against a closed
            // database.
            if (!dataSource.isOpen) {
                dataSource.open()
            }
            getSite()?.let {
                dataSource.updateSitePanelSerial(it.id, it.panelSerialNo)
            }
        }
    }

    fun onLoginSuccess() {
        // Reports request code 0 with RESULT_OK and the managed connection; the Limited button
        // reaches here too, without a successful panel login.
        fragmentCallbackListener?.onCompletion(this, 0, Activity.RESULT_OK, getManagedConnection())
    }

    /**
     * On success the dialog's site replaces mSite and the serial label is redrawn; results
     * arriving after the fragment is removed are ignored.
     */
    fun onAssignPanelBtnClick() {
        ReplacePanelDialog(getSite(), object : ReplacePanelDialog.OnCompletionListener {
            override fun onResult(dialog: ReplacePanelDialog, isSuccess: Boolean) {

                if (!isAdded) {
                    return
                }

                if (isSuccess) {
                    mSite = dialog.site
                    refreshPanelSerial()
                }
            }
        }).setIsInstallerMode(true).show(activity as Activity?)
    }

    fun onUnassignPanelBtnClick() {
        // The title formats panel_unassign_alert with the site's panel serial; only the YES button
        // leads to doUnassignPanel, while cancel just closes the dialog.
        SimpleInstallerDialog(requireContext()).setDialogTitle(stringFormat(true, TranslationManager.getString(R.string.panel_unassign_alert), getSite()?.panelSerialNo.getNotNull()))
                .setOnActionListener(object : SimpleDialog.OnActionListener {
                    override fun onShow(dialog: SimpleDialog) {
                        dialog.positiveButton.text = TranslationManager.getString(R.string.YES)
                        dialog.neutralButton.text = TranslationManager.getString(R.string.cancel)
                        dialog.findViewById<EditText>(R.id.textInput).visibility = View.GONE
                        dialog.negativeButton.visibility = View.GONE
                    }

                    override fun onViewClick(dialog: SimpleDialog, v: View) {
                        if (v == dialog.positiveButton) {
                            doUnassignPanel()
                        }
                    }
                }).show()
    }

    /**
     * Uses mSite directly rather than getSite(); when the helper finishes, the loading dialog is
     * dismissed, the serial label is redrawn and the helper shows its own result message.
     */
    fun doUnassignPanel() {
        var loadingScreenDialog: LoadingScreenDialog? = LoadingScreenDialog.show(context, null)
        ReplacePanelHelper.unassignPanel(requireContext(), mSite, object : ReplacePanelHelper.OnCompletionListener {
            override fun onResult(provider: ReplacePanelHelper, isSuccess: Boolean, message: String?) {
                if (!isAdded) {
                    return
                }

                loadingScreenDialog?.dismiss()
                refreshPanelSerial()
                provider.showResult(isSuccess, message)
            }
        })
    }

}
