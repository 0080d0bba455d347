/*
 * Shows the installer option screens for one site by stacking a fragment for each chosen category
 * in one holder view. On first creation it reads the current site from RuntimeStatusManager and
 * fetches the site's module list through a BasicRequestSet. It then writes the updated site back
 * to RuntimeStatusManager and tries a connection through static IP data on an IO coroutine, before
 * showing the category passed in the intent. List row clicks and fragment results both lead into
 * showOptionsForCategory. Menu items depend on the last fragment in the fragment manager, so the
 * menu is rebuilt after transitions and back presses.
 */
package com.renvotra.gold.Activities.installer_access

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.recyclerview.widget.RecyclerView
import com.renvotra.gold.Activities.InstallerBaseActivity
import com.renvotra.gold.Activities.SiteLogin
import com.renvotra.gold.Adapters.BasicRecyclerViewCallback
import com.renvotra.gold.Adapters.InstallerAccessSiteOptionListAdapter
import com.renvotra.gold.Area
import com.renvotra.gold.Constants.ModuleType
import com.renvotra.gold.CustomViews.LoadingScreenDialog
import com.renvotra.gold.Dialogs.SimpleDialog
import com.renvotra.gold.Dialogs.SimpleInstallerDialog
import com.renvotra.gold.DoorModel
import com.renvotra.gold.Fragments.BasicFragmentCallback
import com.renvotra.gold.Fragments.FetchLogsFragment
import com.renvotra.gold.Fragments.InstallerAccessLabelEditFragment
import com.renvotra.gold.Fragments.InstallerAccessModuleResetFragment
import com.renvotra.gold.Fragments.InstallerAccessSiteDetailsFragment
import com.renvotra.gold.Fragments.InstallerAccessSiteOptionListFragment
import com.renvotra.gold.Fragments.ModuleUpgradeFragment
import com.renvotra.gold.Fragments.installerAccess.moduleConfiguration.InstallerAccessModuleConfigurationFragment
import com.renvotra.gold.Fragments.installerAccess.moduleConfiguration.PanelAccountConnectionHelper
import com.renvotra.gold.Managers.RuntimeStatusManager
import com.renvotra.gold.Managers.TranslationManager
import com.renvotra.gold.Models.BasicConvertibleObject
import com.renvotra.gold.Models.SitesFromDbModel
import com.renvotra.gold.Models.V5ModuleResponse
import com.renvotra.gold.Models.V5Site
import com.renvotra.gold.Models.V5SiteResponse
import com.renvotra.gold.Pgm
import com.renvotra.gold.R
import com.renvotra.gold.Zone
import com.renvotra.gold.volley.BasicRequest
import com.renvotra.gold.volley.BasicRequestSet
import com.renvotra.gold.volley.SwanV5Module
import com.renvotra.gold.volley.SwanV5Site
import java.util.ArrayList
import java.util.Calendar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * Acts as its own fragment callback and recycler view callback, so every option fragment and list
 * row reports back to this activity.
 */
class InstallerAccessSiteOptionListActivity : InstallerBaseActivity(), BasicFragmentCallback,
    BasicRecyclerViewCallback {

    /**
     * Taken from RuntimeStatusManager and possibly null at start; if so, it is built from mV5Site
     * after loading and stored back to the manager.
     */
    var mSite: SitesFromDbModel? = null
    /**
     * Runtime V5 site first, otherwise parsed from mSite's swan data JSON; its module list is
     * later overwritten by the request responses.
     */
    var mV5Site: V5Site? = null
    var mTitle: String? = null
    /**
     * Category read from the intent, default 0; it is the first screen shown after loading
     * finishes.
     */
    var mCategory = 0

    /**
     * Null until the user confirms the beta key dialog; it is passed to each ModuleUpgradeFragment
     * created afterwards.
     */
    var mBetaKey: String? = null

    /**
     * The coroutine started by loadStaticModule. It is cancelled in onDestroy; its withContext
     * switches to Main check for cancellation, so UI steps that have not yet begun are skipped.
     */
    private var staticModuleJob: Job? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_installer_access_site_option_list)

        //region get intent/arguments
        mSite = RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData()
        mV5Site = RuntimeStatusManager.getInstance().getV5Site()
            ?: BasicConvertibleObject.fromJSON(mSite?.getSiteSwanData(), V5Site::class.java)

        // The title uses the intent title if it is non-empty, else the site label if it is
        // non-empty, else the V5 display label. The ?: sits inside the else branch, so it applies
        // only when the intent title is empty.
        mTitle = intent?.getStringExtra(Intent.EXTRA_TITLE)
        mCategory = intent.getIntExtra(EXTRA_CATEGORY, 0)
        //endregion

        //region /// view initialization ////////////////////////////////////////////////////////////
        title = if (!mTitle.isNullOrEmpty()) mTitle else mSite?.siteLabel.takeUnless { it.isNullOrEmpty() }
            ?: mV5Site?.displayLabel
        //endregion

        if (supportFragmentManager.backStackEntryCount == 0) {
            // Loading runs only when the back stack is empty. When the activity is recreated, the
            // fragment manager restores the stacked screens, and loading again would push a second
            // first screen.
            loadSiteModules()
        }

        if (isLoggedIntoSite()) {
            // Tap-twice-to-exit is enabled only when a managed connection is active and the
            // activity was opened on category 0.
            setTapTwiceToExit(mCategory == 0)
        }
    }

    override fun onDestroy() {
        staticModuleJob?.cancel()
        super.onDestroy()
    }

    /**
     * Maps a category code to a fragment and pushes it. Codes not listed fall through to
     * InstallerAccessSiteOptionListFragment with that code, so list screens can nest. item is the
     * tapped row's ViewHolder when one exists; label editors read an index from its item tag.
     */
    fun showOptionsForCategory(category: Int, item: Any?) {
        var fragment: Fragment? = null
        when (category) {
            105 -> {
                fragment = InstallerAccessSiteDetailsFragment()
            }

            120 -> {
                fragment = InstallerAccessModuleConfigurationFragment()
            }

            // Category 108 opens the upgrade fragment with category 0, the only case where the
            // beta key menu item is shown. Codes 401 to 404 pass their own code instead.
            108 -> {
                fragment = ModuleUpgradeFragment.newInstance(0).setBetaKey(mBetaKey).also {
                    it.setFragmentCallbackListener(this)
                }
            }

            401, 402, 403, 404 -> {
                fragment = ModuleUpgradeFragment.newInstance(category).setBetaKey(mBetaKey).also {
                    it.setFragmentCallbackListener(this)
                }
            }

            107 -> {
                fragment = InstallerAccessModuleResetFragment()
                // The reset fragment's completion with RESULT_OK closes this activity; see
                // onCompletion.
                fragment.setFragmentCallbackListener(this)
            }

            109 -> {
                fragment = FetchLogsFragment()
            }

            // label editors get the index of the selected item, or -1 when there is none
            114 -> {
                fragment = InstallerAccessLabelEditFragment.newInstance(
                    114, (item as? InstallerAccessSiteOptionListAdapter.ViewHolder)?.item?.tag.let { it as? Area }?.index()
                        ?: -1, 16
                ).also {
                    it.setFragmentCallbackListener(this)
                }
            }

            115 -> {
                fragment = InstallerAccessLabelEditFragment.newInstance(115, (item as? InstallerAccessSiteOptionListAdapter.ViewHolder)?.item?.tag.let { it as? Zone }?.index()
                        ?: -1, 16
                ).also {
                    it.setFragmentCallbackListener(this)
                }
            }

            117 -> {
                fragment = InstallerAccessLabelEditFragment.newInstance(117, (item as? InstallerAccessSiteOptionListAdapter.ViewHolder)?.item?.tag.let { it as? Pgm }?.index()
                            ?: -1, 16
                ).also {
                    it.setFragmentCallbackListener(this)
                }
            }

            116 -> {
                fragment = InstallerAccessLabelEditFragment.newInstance(116,
                        (item as? InstallerAccessSiteOptionListAdapter.ViewHolder)?.item?.tag.let { it as? Pgm }?.let {
                            // Reads the same Pgm tag as 117 but passes the config's storage index
                            // instead of index(). It falls back to -1 when the tag is not a Pgm or
                            // config() is null.
                            it.config()?.getStorageIndex()
                        } ?: -1, 16
                ).also { it.setFragmentCallbackListener(this) }
            }

            118 -> {
                fragment = InstallerAccessLabelEditFragment.newInstance(
                    118, (item as? InstallerAccessSiteOptionListAdapter.ViewHolder)?.item?.tag.let { it as? DoorModel }?.index() ?: -1,
                    16
                ).also {
                    it.setFragmentCallbackListener(this)
                }
            }

            else -> fragment = InstallerAccessSiteOptionListFragment.newInstance(category).also {
                it.setFragmentCallbackListener(this)
            }
        }

        // Each tag is the class name, a dash and the current millis. The same fragment type can
        // therefore be stacked more than once under distinct back stack entries.
        fragment?.let { fragment ->
            val tag: String = fragment.javaClass.toString() + "-" + Calendar.getInstance().timeInMillis

            val fragmentTransaction: FragmentTransaction = supportFragmentManager.beginTransaction()
            // With an empty stack, the first screen appears without sliding. Later screens slide
            // in from the right, and the pop animations reverse this on back.
            if(supportFragmentManager.backStackEntryCount > 0) {
                fragmentTransaction.setCustomAnimations(
                    R.anim.slide_in_right,
                    R.anim.slide_out_left,
                    android.R.anim.slide_in_left,
                    android.R.anim.slide_out_right
                )
            }
            // replace plus addToBackStack means each back press pops to the previous screen
            // instead of leaving the activity.
            fragmentTransaction
                .replace(R.id.installer_fragment_holder, fragment, tag)
                .addToBackStack(tag)
                .commit()

            // this dirty hack is just to update the menu after the fragment transition
            findViewById<FrameLayout?>(R.id.installer_fragment_layout)?.apply {
                post {
                    // commit() only schedules the transaction. Posting to the view's queue lets
                    // onCreateOptionsMenu run after the new fragment is in the manager's list.
                    invalidateOptionsMenu()
                }
            }
        }
    }

    //region implemented interfaces //////////////////////////////////////////////////////////
    override fun getRecyclerViewCallbackListener(fragment: Fragment): BasicRecyclerViewCallback = this
    /**
     * A row's itemType becomes the next category, 0 when the row has no item. Clicks from other
     * ViewHolder types are ignored.
     */
    override fun onClick(adapter: RecyclerView.Adapter<*>?, viewHolder: RecyclerView.ViewHolder?, view: View?, tag: Any?) {
        if (viewHolder is InstallerAccessSiteOptionListAdapter.ViewHolder) {
            showOptionsForCategory(viewHolder.item?.itemType ?: 0, viewHolder)
        }
    }

    override fun onClick(fragment: Fragment, index: Int, view: View) {
        // No extra handling here; the interface's default behaviour is kept.
        super<BasicFragmentCallback>.onClick(fragment, index, view)
    }

    /**
     * An upgrade fragment returns the next category as an Int in data, and any other data type is
     * ignored. A reset fragment closes the activity only on RESULT_OK. A label editor's completion
     * simply goes back one screen.
     */
    override fun onCompletion(fragment: Fragment, requestCode: Int, resultCode: Int, data: Any?) {
        // region handle fragment -> activity communication
        if (fragment is ModuleUpgradeFragment) {
            (data as? Int)?.let { category -> showOptionsForCategory(category, null) }
        } else if (fragment is InstallerAccessModuleResetFragment) {
            if (resultCode == RESULT_OK) {
                finish()
            }
        } else if (fragment is InstallerAccessLabelEditFragment) {
            onBackPressed()
        }
        // endregion handle fragment -> activity communication
    }
    //endregion implemented interfaces //////////////////////////////////////////////////////////

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.installer_access_site_option_list, menu)

        // The top fragment is the last entry in the manager's list. getOrNull covers an empty
        // list, where the index is 0 - 1 = -1 and the result is null.
        val currentFragment = supportFragmentManager.fragments.getOrNull(supportFragmentManager.fragments.size - 1)

        // region /// handle menu item visibility ////////////////////////////////////////////////
        menu?.findItem(R.id.share)?.isVisible = currentFragment is InstallerAccessSiteDetailsFragment
        // The beta key item appears only for an upgrade fragment opened with category 0, meaning
        // category 108, not 401 to 404.
        menu?.findItem(R.id.key)?.isVisible =
            currentFragment is ModuleUpgradeFragment && currentFragment.mCurrentCategory == 0
        // endregion

        return true
    }

    //region menu item listener
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Both items fall through to super, so its return value is what the platform receives.
        when (item.itemId) {
            R.id.share -> {
                val currentFragment = supportFragmentManager.fragments.getOrNull(supportFragmentManager.fragments.size - 1)
                (currentFragment as? InstallerAccessSiteDetailsFragment)?.shareSiteDetails()
            }

            R.id.key -> showBetaKeyDialog()

        }

        return super.onOptionsItemSelected(item)
    }
    //endregion menu item listener

    override fun onBackPressed() {
        // While the top upgrade fragment reports that a module is updating, back is forwarded to
        // that fragment instead of popping the stack.
        if (!isModuleInUpdateProcess()) {
            super.onBackPressed()

            // The top fragment has changed, so menu item visibility must be recomputed.
            invalidateOptionsMenu()
        } else {
            getTopModuleUpgradeFragment()?.onBackPressed()
        }
    }

    /**
     * Returns null when the stack is empty or the top fragment is of another type.
     */
    private fun getTopModuleUpgradeFragment() : ModuleUpgradeFragment? {
        val currentFragment =
            supportFragmentManager.fragments.getOrNull(supportFragmentManager.fragments.size - 1)

        return currentFragment as? ModuleUpgradeFragment
    }

    private fun isModuleInUpdateProcess() : Boolean {
        // False whenever the top fragment is not an upgrade fragment.
        return getTopModuleUpgradeFragment()?.isModuleUpdating() ?: false
    }

    fun isLoggedIntoSite(): Boolean {
        val runTimeStatusManager = RuntimeStatusManager.getInstance()
        // True only when the manager, its managed connection and that connection's active flag are
        // all present and true.
        return runTimeStatusManager?.managedConnection?.isActive == true
    }

    /**
     * Adds at most one request: a site list request for swan sites, or a module list request by
     * panel serial otherwise. No request is added when mV5Site or its panelSerial is null. The
     * loading dialog stays up until the whole set completes.
     */
    private fun loadSiteModules() {
        val context: Context = this@InstallerAccessSiteOptionListActivity
        val loadingDialog: LoadingScreenDialog? = LoadingScreenDialog.show(context, null)
        val requestSet = BasicRequestSet()
        mV5Site?.panelSerial?.let { panelSerial ->
            if (mSite?.isSwanSite() == true) {
                SwanV5Site(null).requestForSites(ArrayList(listOf(mSite))).also {
                    // The class name is used as the tag, so the completion callback can tell which
                    // kind of response arrived.
                    it.setTag(SwanV5Site::class.java.name)
                    requestSet.addRequest(it)
                }
            } else {
                SwanV5Module(null).getModuleList(panelSerial).also {
                    it.setTag(SwanV5Module::class.java.name)
                    requestSet.addRequest(it)
                }
            }
        }
        requestSet.run(context, object : BasicRequestSet.OnCompletionListener {
            override fun onRequestCompleted(
                requestSet: BasicRequestSet,
                key: Int,
                response: BasicRequest.Response
            ) {
                // Responses are ignored once the activity is finishing, so no state is changed for
                // a closing screen.
                if (!isFinishing) {

                    // key indexes requestList, so the tag identifies the request that produced
                    // this response.
                    when (requestSet.requestList[key].tag) {
                        SwanV5Site::class.java.name -> {
                            // Only the first site in the response is used, and its module list
                            // replaces the reference held by mV5Site.
                            BasicConvertibleObject.fromJSON(
                                response.data,
                                V5SiteResponse::class.java
                            )?.siteList?.getOrNull(0)?.let { site ->
                                mV5Site?.moduleList = site.moduleList
                            }
                        }
                        // The existing list is cleared and refilled in place, with each module
                        // stamped with the site's panel serial. If mV5Site's moduleList is null,
                        // nothing is added.
                        SwanV5Module::class.java.name -> {
                            BasicConvertibleObject.fromJSON(
                                response.data,
                                V5ModuleResponse::class.java
                            )?.let { moduleResponse ->
                                mV5Site?.moduleList?.clear()
                                moduleResponse.moduleList?.forEach {
                                    it.panelSerial = mV5Site?.panelSerial
                                    mV5Site?.moduleList?.add(it)
                                }
                            }
                        }
                    }
                }
            }

            override fun onRequestSetCompleted(requestSet: BasicRequestSet?) {
                // The dialog is dismissed even when finishing, but state updates and further
                // loading happen only for a live activity.
                loadingDialog?.dismiss()
                if (!isFinishing) {
                    // With no stored site, one is built from the V5 site. Its swan data is the V5
                    // site's JSON, so extractIPModule and extractPcs read their modules from it,
                    // and both get the site server password as module password.
                    if (mSite == null) {
                        mSite = SitesFromDbModel().apply {
                            setSiteLabel(mV5Site?.name)
                            setSiteUserId(mV5Site?.name)
                            setSiteSwanData(mV5Site?.toJSON()?.toString())
                            panelSerialNo = mV5Site?.panelSerial
                            siteServerPassword = "paradox"

                            ipModule = SiteLogin.extractIPModule(siteSwanData)
                            ipModule?.modulePassword = siteServerPassword

                            pcs = SiteLogin.extractPcs(siteSwanData)
                            pcs?.modulePassword = siteServerPassword

                            isInstallerMode = true
                        }
                        RuntimeStatusManager.getInstance().siteLoginOneSiteSwanData = mSite
                    }
                    RuntimeStatusManager.getInstance().v5Site = mV5Site
                    // This runs after the V5 site is stored, so the static connection attempt and
                    // later fragments see the fresh module list.
                    loadStaticModule()
                }
            }
        })
    }

    /**
     * Runs on IO. It picks static IP data, and if there is none it shows the category at once.
     * Otherwise it shows a loading dialog and opens a connection. On success it records the
     * connected module on mV5Site and publishes both sites. The category is shown whether or not
     * the connection succeeds.
     */
    private fun loadStaticModule() {
        val loadingScreenDialog = LoadingScreenDialog.get(this, null)
        // Runs on IO because the connection attempt blocks; dialog and fragment calls switch to Main.
        staticModuleJob = GlobalScope.launch(Dispatchers.IO) {
            // mSite's static data is used if it is valid. Otherwise the V5 site's data is used
            // when hasStaticIpData is true; isValid is not checked on this branch. Otherwise the
            // value is null.
            val staticIpData =
                mSite?.staticIpData.takeIf { it?.isValid() == true } ?: if (mV5Site?.hasStaticIpData() == true) {
                    mV5Site?.staticIpData
                } else {
                    null
                }

            // if there is no valid static ip data - just show the regular options
            if (staticIpData == null) {
                withContext(Dispatchers.Main) {
                    showOptionsForCategory(mCategory, null)
                }
                return@launch
            }

            withContext(Dispatchers.Main) {
                loadingScreenDialog.show()
            }
            // try to connect through the static ip data
            val staticIpModule = V5Site.Module().apply {
                panelSerial = mV5Site?.panelSerial
                type = ModuleType.IP150.text
            }

            // temporary site used only to open the connection, with the site's module password
            val tempSite = SitesFromDbModel().apply {
                panelSerialNo = mV5Site?.panelSerial
                siteServerPassword = mSite?.siteServerPassword
            }
            val accountConnectionResult = PanelAccountConnectionHelper.getConnection(
                this@InstallerAccessSiteOptionListActivity,
                tempSite,
                staticIpModule,
                staticIpData,
                true,
                true
            )
            Timber.e("PANEL SERIAL = ${accountConnectionResult.pnModule?._panel?._serialNo}")
            // On a failed connection nothing is stored, and the fallthrough below still shows the
            // options.
            if (accountConnectionResult.moduleConnected) {
                mV5Site?.let { site ->
                    site.panelSerial = accountConnectionResult.pnModule?._panel?._serialNo?.replace(" ", "")
                    staticIpModule.panelSerial = site.panelSerial
                    staticIpModule.type = accountConnectionResult._productId
                    staticIpModule.serial = accountConnectionResult.pnModule?.serialNumber
                    staticIpModule.mac = ""
                    staticIpModule.version = accountConnectionResult._productIdSerialNumber
                        ?: accountConnectionResult.pnModule?.displayVersion
                    staticIpModule.ipAddress = accountConnectionResult.socket?.inetAddress?.hostAddress ?: "0.0.0.0"
                    staticIpModule.port = accountConnectionResult.socket?.port ?: 80
                    site.staticIpModule = staticIpModule
                }

                // Same construction as in onRequestSetCompleted. It covers the case where mSite is
                // still null here.
                if (mSite == null) {
                    mSite = SitesFromDbModel().apply {
                        setSiteLabel(mV5Site?.name)
                        setSiteUserId(mV5Site?.name)
                        setSiteSwanData(mV5Site?.toJSON()?.toString())
                        panelSerialNo = mV5Site?.panelSerial
                        siteServerPassword = "paradox"

                        ipModule = SiteLogin.extractIPModule(siteSwanData)
                        ipModule?.modulePassword = siteServerPassword

                        pcs = SiteLogin.extractPcs(siteSwanData)
                        pcs?.modulePassword = siteServerPassword

                        isInstallerMode = true
                    }
                }

                // take over the site's static ip data when the stored one is not valid
                mSite?.let { site ->
                    if (site.staticIpData?.isValid() != true && mV5Site?.staticIpData?.isValid() == true) {
                        site.staticIpData = mV5Site?.staticIpData
                    }
                }

                // Both objects are published so that screens opened next read the static module
                // and IP data.
                RuntimeStatusManager.getInstance().v5Site = mV5Site
                RuntimeStatusManager.getInstance().siteLoginOneSiteSwanData = mSite
            }

            // finished loading - dismiss loading dialog and load the regular options
            withContext(Dispatchers.Main) {
                loadingScreenDialog.dismiss()
                // Also reached after a failed connection, so the requested category always opens
                // once loading ends.
                showOptionsForCategory(mCategory, null)
            }
        }
    }

    /**
     * Reuses the simple dialog with its text input shown and prefilled with the current key. The
     * negative button and title are hidden, and neutral acts as cancel. Only the positive button
     * stores the typed text.
     */
    private fun showBetaKeyDialog() {
        SimpleInstallerDialog(this)
            .setDialogMessage(TranslationManager.getString(R.string.beta_key_dialog_message))
            .setOnActionListener(object : SimpleDialog.OnActionListener {
                override fun onShow(dialog: SimpleDialog) {
                    dialog.positiveButton.text = TranslationManager.getString(R.string.OK)
                    dialog.neutralButton.text = TranslationManager.getString(R.string.cancel)
                    (dialog as Dialog).findViewById<EditText>(R.id.textInput).visibility = View.VISIBLE
                    dialog.findViewById<EditText>(R.id.textInput).setText(mBetaKey)
                    dialog.negativeButton.visibility = View.GONE
                    dialog.titleView.visibility = View.GONE
                }

                override fun onViewClick(dialog: SimpleDialog, view: View) {
                    when(view) {
                        dialog.positiveButton -> {
                            // An empty input stores an empty string, not null.
                            setBetaKey((dialog as Dialog).findViewById<EditText>(R.id.textInput).text.toString())
                        }
                    }
                }

            })
            .show()
    }

    /**
     * Stores the key for future upgrade fragments. If the top fragment is an upgrade fragment, it
     * receives the key at once and checks for updates again. Fragments lower in the stack are not
     * updated.
     */
    fun setBetaKey(betaKey: String?) {
        mBetaKey = betaKey

        supportFragmentManager.fragments.getOrNull(supportFragmentManager.fragments.size - 1)?.apply {
            (this as? ModuleUpgradeFragment)?.also {
                it.setBetaKey(mBetaKey)
                it.checkForUpdates()
            }
        }
    }

    companion object {
        /**
         * Intent extra read in onCreate with getIntExtra, so callers must put an Int; a missing
         * extra means category 0.
         */
        const val EXTRA_CATEGORY = "category"
    }
}
