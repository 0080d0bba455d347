/*
 * Runs the installer screens for one site. It shows a loading overlay and asks the connection
 * service to reach the site's module. Once a "ConnectionProcessFinished" broadcast names this
 * site, it opens a panel session through PanelConnectionTask and then pushes the first list
 * screen. Each list screen is an InstallerListFragment: its rows come from createListDataByTag,
 * and its row clicks go to navigateFromItem under the same tag, which pushes the next list or a
 * dedicated fragment. The live session is kept in managedConnection, so panel-backed screens need
 * HookupPanel to have completed first, and onDestroy tears that session down through
 * killComSocket.
 */
package com.renvotra.gold.Activities

import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toolbar

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.renvotra.gold.Adapters.GenericRecyclerViewAdapter
import com.renvotra.gold.Fragments.BasicFragment
import com.renvotra.gold.Fragments.BasicFragmentCallback
import com.renvotra.gold.Fragments.InstallerListFragment
import com.renvotra.gold.Fragments.InstallerObjectEdit
import com.renvotra.gold.Fragments.ModuleUpgradeFragment
import com.renvotra.gold.Fragments.ModulesResetFragment
import com.renvotra.gold.Fragments.ReadLogsFragment
import com.renvotra.gold.InsightBaseActivity
import com.renvotra.gold.InstallerListItem
import com.renvotra.gold.Managers.GeneralSettingsManager
import com.renvotra.gold.Managers.PanelConnectionTask
import com.renvotra.gold.Managers.RuntimeStatusManager
import com.renvotra.gold.Managers.TranslationManager
import com.renvotra.gold.Models.AreaControlModel
import com.renvotra.gold.Models.AreaControlSummary
import com.renvotra.gold.Models.BasicConvertibleObject
import com.renvotra.gold.Models.IPModuleModel
import com.renvotra.gold.Models.ManagedConnection
import com.renvotra.gold.Models.RefresherThread
import com.renvotra.gold.Models.SitesFromDbModel
import com.renvotra.gold.Models.V5Site
import com.renvotra.gold.R
import com.renvotra.gold.Services.ConnectOrDisconnectToIp150OrPcs
import com.renvotra.gold.Zone
import com.renvotra.gold.extractPanelSerial
import com.renvotra.gold.extractPanelVersion
import com.renvotra.gold.getPanelType

import java.text.SimpleDateFormat
import java.util.Calendar

import timber.log.Timber

/**
 * Also acts as the BasicFragmentCallback for fragments that report back, so a module chosen in
 * ModuleUpgradeFragment comes back through onCompletion.
 */
class InstallerMainActivity : InsightBaseActivity(), BasicFragmentCallback {
    /**
     * Each tag serves as a back-stack name and as the key that createListDataByTag and
     * navigateFromItem switch on. MODULE_UPDATE_NO_SITE is instead an intent extra key read by
     * initAndStopIfNoSwanSite, and NO_SITE tags the screen that path shows.
     */
    companion object {
        const val INSTALLER_MAIN_LIST = "installer_main_list"
        const val INSTALLER_SITE_DETAILS = "installer_site_details"
        const val INSTALLER_MODULE_LOGS = "installer_module_logs"
        const val INSTALLER_AREAS = "installer_areas"
        const val INSTALLER_ZONES = "installer_zones"
        const val INSTALLER_PGM = "installer_pgm"
        const val INSTALLER_ACCESS = "installer_access"
        const val INSTALLER_PANEL_EVENT_LOG = "installer_panel_event_log"
        const val INSTALLER_CAMERA_PROGRAMMING = "installer_camera_programming"
        const val INSTALLER_MODULE_UPDATE = "installer_module_update"
        const val INSTALLER_MODULE_RESET = "installer_module_reset"
        const val INSTALLER_MODULE_PROGRAMING = "installer_module_programing"
        const val MODULE_UPDATE_NO_SITE = "module_update_no_site"
        const val NO_SITE = "no_site"
    }
    /**
     * Set once a successful connection broadcast for this site arrives, after which the receiver
     * ignores later broadcasts. A failed broadcast leaves it false, so a later broadcast for the
     * same site runs HookupPanel again.
     */
    private var connectToModuleDone: Boolean = false
    /**
     * Holds one of "dual_mode", "camera_only", "static" or "ip_only", set by checkSiteType in
     * onCreate. It stays unset on the no-site path, because onCreate returns before computing it.
     */
    private lateinit var siteType: String
    /**
     * Plain-text share lines, rebuilt each time the site details list is built and empty until
     * then. getShareData wraps each line in a paragraph tag.
     */
    private var siteDataToShare = ArrayList<String>()
    /**
     * The live panel session, replaced with a new object on every HookupPanel call. It is never
     * set on camera-only or no-site launches, so reading it there throws
     * UninitializedPropertyAccessException.
     */
    lateinit var managedConnection: ManagedConnection
        private set
    /**
     * The site taken from RuntimeStatusManager in onCreate, or an empty SitesFromDbModel when none
     * is stored.
     */
    private lateinit var site: SitesFromDbModel
    private lateinit var homeButton: ImageButton
    private lateinit var toolbarTitle: TextView
    private lateinit var shareButton: ImageButton
    /**
     * Recreated by every transactFragment call, so only the adapter of the most recently pushed
     * list is kept here.
     */
    private lateinit var listAdapter: GenericRecyclerViewAdapter
    /**
     * Receives the connection service's result. The site id it expects is the user id joined to
     * itself with "#!#"; for example, user id "42" must arrive as "42#!#42".
     */
    private val connectToModule = object : BroadcastReceiver() {
        override fun onReceive(arg0: Context, intent: Intent) {
            Timber.d("from site: %s", intent.getStringExtra("site Id")!!)
            // Only react to the connection result broadcast for this site
            if (!connectToModuleDone  && site.siteUserId + "#!#" + site.siteUserId == intent.getStringExtra("site Id")) {
                // On success the receiver unregisters itself, so later broadcasts can't restart
                // the session. On failure it stays registered.
                if (intent.getBooleanExtra("success", false)) {
                    LocalBroadcastManager.getInstance(applicationContext).unregisterReceiver(this)
                    connectToModuleDone = true
                } else {
                    // On failure the active IP module is read from the service's active socket. If
                    // that read throws, a fixed placeholder IP150 model is stored instead, so the
                    // field is not left holding the old value.
                    try {
                        RuntimeStatusManager.getInstance().siteLoginOneSiteSwanData.activeIPModule = ConnectOrDisconnectToIp150OrPcs.activeSocket.ipModuleModel
                    }
                    catch(e:Exception) {
                        e.printStackTrace()
                        RuntimeStatusManager.getInstance().siteLoginOneSiteSwanData.activeIPModule = IPModuleModel("0.0.0.0", "0.0.0.0", "0", "0", "0", "IP150")
                    }
                }
                // Both outcomes go on to HookupPanel. Whether the panel session then works is
                // decided by PanelConnectionTask's own result.
                HookupPanel()
                Timber.d(" Success = %s", intent.getBooleanExtra("success", false))
            }


        }
    }



    override fun onCreate(savedInstanceState: Bundle?) {
        // Registered before anything else, so it is in place before startActionConnect below can
        // trigger the result broadcast. onDestroy unregisters it.
        LocalBroadcastManager.getInstance(this).registerReceiver(connectToModule, IntentFilter("ConnectionProcessFinished"))
        // Every create builds its first screen again below, and a list fragment can't keep its
        // adapter, so the fragments of a recreated activity are not restored.
        super.onCreate(null)
        setContentView(R.layout.activity_installer_main)
        val toolbar = findViewById<Toolbar>(R.id.installer_toolbar_main)
        setActionBar(toolbar)
        toolbarTitle = findViewById(R.id.installer_toolbar_title)
        homeButton = findViewById(R.id.installer_toolbar_home)
        shareButton = findViewById(R.id.installer_toolbar_share)
        val installerLoadingFragment = findViewById<RelativeLayout>(R.id.installer_loading_fragment)
        // The loading overlay stays up until a first list is pushed, either below for camera-only
        // sites or in HookupPanel's success path. On a failed login it stays up until the error
        // dialog finishes the activity.
        installerLoadingFragment.visibility = View.VISIBLE
        // Falls back to an empty model so the lateinit field is always set, even when nothing is
        // stored in RuntimeStatusManager.
        site =
            RuntimeStatusManager.getInstance().siteLoginOneSiteSwanData ?: SitesFromDbModel()
        // The toolbar's navigation icon behaves like the back button, including finishing the
        // activity on the first screen.
        toolbar.setNavigationOnClickListener { onBackPressed() }

        // A launch with the no-site extra shows only the module update screen. It returns before
        // the site type is computed or any connection starts.
        if (initAndStopIfNoSwanSite()) {
            return
        }

        // siteType is fixed from here for the life of the activity, and every later list and click
        // branch switches on it.
        siteType = checkSiteType()
        homeButton.setOnClickListener { goHome() }
        shareButton.setOnClickListener { shareSiteDetails() }

        // Every site except camera-only goes through the connection service. Its result comes back
        // through the connectToModule broadcast, not a return value.
        if (siteType != "camera_only") {
            ConnectOrDisconnectToIp150OrPcs.startActionConnect(this, site, true)
        } else {
            // onCreate already runs on the UI thread, so runOnUiThread runs this block at once.
            // The main list is shown with no panel session, so managedConnection stays unset for
            // camera-only sites.
            runOnUiThread {
                val installerLoadingFragment =
                    findViewById<RelativeLayout>(R.id.installer_loading_fragment)
                installerLoadingFragment.visibility = View.GONE
                transactFragment(INSTALLER_MAIN_LIST, site.siteLabel, false, false)
            }
        }
    }

    /**
     * Decides the site type from stored data. Cameras plus an IP module give "dual_mode", cameras
     * alone give "camera_only", no cameras with the static-IP flag give "static", and anything
     * else gives "ip_only". For example, two cameras and a null ipModule give "camera_only".
     */
    private fun checkSiteType(): String {
        return if (site.cameraFromSwanModelArrayList != null && site.cameraFromSwanModelArrayList.size > 0) {
            when (site.ipModule != null) {
                true -> "dual_mode"
                else -> "camera_only"
            }
        } else if (site.isStaticIpOnlySite) {
            "static"
        }
        else {
            "ip_only"
        }

    }

    /**
     * Pushes one screen for a tag. The home-button call runs before the share-button call, so
     * share wins when both flags are true: showHome(true) shows home and hides share, then
     * showShare(true) shows share and hides home. The list and adapter are built for every tag,
     * but the reset, logs and update tags use their own fragments instead.
     */
    internal fun transactFragment(
        backStackLabel: String,
        title: String,
        showHome: Boolean,
        showShare: Boolean
    ) {
        showHomeButton(showHome)
        showShareButton(showShare)
        // The click handler captures this screen's tag, so a row click is always routed as a click
        // on this screen's list.
        val list = createListDataByTag(backStackLabel)
        listAdapter = GenericRecyclerViewAdapter(list)
        listAdapter.onItemClick = { _: InstallerListItem, position: Int -> navigateFromItem(position, backStackLabel) }

        // Built for every tag, but only the main list and the branch for the remaining tags place
        // it in the container.
        val fragment = InstallerListFragment(title, listAdapter)
        // Every branch replaces the whole container and adds the transaction to the back stack
        // under the tag, giving one entry per screen. Only the main list is pushed without slide
        // animations.
        when(backStackLabel) {
            INSTALLER_MODULE_RESET -> supportFragmentManager.beginTransaction()
                .setCustomAnimations(
                    R.anim.slide_in_right,  // enter
                    R.anim.slide_out_left,  // exit
                    android.R.anim.slide_in_left,   // popEnter
                    android.R.anim.slide_out_right  // popExit
                )
                .replace(R.id.installer_main_fragment, ModulesResetFragment(), backStackLabel)
                .addToBackStack(backStackLabel)
                .commit()
            INSTALLER_MODULE_LOGS -> supportFragmentManager.beginTransaction()
                .setCustomAnimations(
                    R.anim.slide_in_right,  // enter
                    R.anim.slide_out_left,  // exit
                    android.R.anim.slide_in_left,   // popEnter
                    android.R.anim.slide_out_right  // popExit
                )
                .replace(R.id.installer_main_fragment, ReadLogsFragment(), backStackLabel)
                .addToBackStack(backStackLabel)
                .commit()
            INSTALLER_MODULE_UPDATE -> supportFragmentManager.beginTransaction()
                .setCustomAnimations(
                    R.anim.slide_in_right,  // enter
                    R.anim.slide_out_left,  // exit
                    android.R.anim.slide_in_left,   // popEnter
                    android.R.anim.slide_out_right  // popExit
                )
                .replace(R.id.installer_main_fragment, ModuleUpgradeFragment(), backStackLabel)
                .addToBackStack(backStackLabel)
                .commit()
            // This is the first screen. When it is the only entry left, onBackPressed finishes the
            // activity instead of popping it.
            INSTALLER_MAIN_LIST -> supportFragmentManager.beginTransaction()
                .replace(R.id.installer_main_fragment, fragment, backStackLabel)
                .addToBackStack(backStackLabel)
                .commit()
            else -> supportFragmentManager.beginTransaction()
                .setCustomAnimations(
                    R.anim.slide_in_right,  // enter
                    R.anim.slide_out_left,  // exit
                    android.R.anim.slide_in_left,   // popEnter
                    android.R.anim.slide_out_right  // popExit
                )
                .replace(R.id.installer_main_fragment, fragment, backStackLabel)
                .addToBackStack(backStackLabel)
                .commit()
        }


    }

    /**
     * Maps a row click to the next screen. On the main list, every site type sends row 0 to module
     * programming and row 1 to site details. The only difference is the share button, which site
     * details shows for every type except camera-only.
     */
    private fun navigateFromItem(position: Int, fragmentTag: String) {
        when(fragmentTag) {
            INSTALLER_MAIN_LIST -> {
                when(siteType) {
                    "static", "ip_only" -> {
                        when(position) {
                            0 -> transactFragment(INSTALLER_MODULE_PROGRAMING, TranslationManager.getString(R.string.module_programming), false, false)
                            1 -> transactFragment(INSTALLER_SITE_DETAILS, TranslationManager.getString(R.string.site_details_item), false, true)
                        }
                    }
                    "dual_mode" -> {
                        when(position) {
                            0 -> transactFragment(INSTALLER_MODULE_PROGRAMING, TranslationManager.getString(R.string.module_programming), false, false)
                            1 -> transactFragment(INSTALLER_SITE_DETAILS, TranslationManager.getString(R.string.site_details_item), false, true)
                        }
                    }
                    "camera_only" -> {
                        when(position) {
                            0 -> transactFragment(INSTALLER_MODULE_PROGRAMING, TranslationManager.getString(R.string.module_programming), false, false)
                            1 -> transactFragment(INSTALLER_SITE_DETAILS, TranslationManager.getString(R.string.site_details_item), false, false)
                        }
                    }
                }
            }
            // Module programming has one row, module update; clicks at any other position do
            // nothing.
            INSTALLER_MODULE_PROGRAMING -> {
                when (position) {
                    0 -> transactFragment(
                        INSTALLER_MODULE_UPDATE, TranslationManager.getString(R.string.module_update), false, false
                    )
                }
            }
            INSTALLER_CAMERA_PROGRAMMING -> {
                site.cameraFromSwanModelArrayList
            }
            INSTALLER_MODULE_UPDATE -> {
            }
            // The panel screens read the live panel from managedConnection, so they need a
            // completed HookupPanel with a module. The clicked position is used directly as an
            // index into the panel's list, and each edit screen gets its own back-stack name, such
            // as "pgm pos 3".
            INSTALLER_PGM -> {
                val panel =  managedConnection.module!!._panel
                val pgm = panel.pgMs
                // An empty panel list skips navigation rather than indexing into it.
                if (pgm.size > 0) {
                    val item = pgm[position]
                    val objectEdit =
                        InstallerObjectEdit(item)
                    supportFragmentManager.beginTransaction()
                        .replace(R.id.installer_main_fragment, objectEdit)
                        .addToBackStack("pgm pos $position")
                        .commit()
                }
            }
            INSTALLER_AREAS -> {
                val panel =  managedConnection.module!!._panel
                val areas = panel.areas
                if (areas.size > 0) {
                    val item = areas[position]
                    val objectEdit =
                        InstallerObjectEdit(item)
                    supportFragmentManager.beginTransaction()
                        .replace(R.id.installer_main_fragment, objectEdit)
                        .addToBackStack("area pos $position")
                        .commit()
                }
            }
            INSTALLER_ZONES -> {
                val panel =  managedConnection.module!!._panel
                val zones = panel.zones()
                if (zones.size > 0) {
                    val item = zones[position]
                    val objectEdit =
                        InstallerObjectEdit(item)
                    supportFragmentManager.beginTransaction()
                        .replace(R.id.installer_main_fragment, objectEdit)
                        .addToBackStack("zone pos $position")
                        .commit()
                }
            }
            INSTALLER_ACCESS -> {
                val panel =  managedConnection.module!!._panel
                val doors = panel.doors()
                if (doors.size > 0) {
                    val item = doors[position]
                    val objectEdit = InstallerObjectEdit(item)
                    supportFragmentManager.beginTransaction()
                        .replace(R.id.installer_main_fragment, objectEdit)
                        .addToBackStack("door pos $position")
                        .commit()
                }
            }
            else -> {
            }
        }
    }

    /**
     * Builds the rows for a tag. The event log tag, and any tag without a branch, get an empty
     * list.
     */
    private fun createListDataByTag(backStackLabel: String): ArrayList<InstallerListItem> {
        val list = ArrayList<InstallerListItem>()
        when(backStackLabel) {
            // Two fixed rows, in the order navigateFromItem expects: position 0 is module
            // programming and position 1 is site details.
            INSTALLER_MAIN_LIST -> {
                val isSwanOnlyOrDualMode = siteType == "ip_only" || siteType == "static"
                val moduleProgramming = TranslationManager.getString(R.string.module_programming)
                val modProgIcon =  resources.getDrawable(R.drawable.ic_module_programming)
                val siteDetails = TranslationManager.getString(R.string.site_details_item)
                val detailsIcon =  resources.getDrawable(R.drawable.ic_site_details_icon)
                list.add(InstallerListItem(moduleProgramming, modProgIcon))
                list.add(InstallerListItem(siteDetails, detailsIcon))
            }
            INSTALLER_MODULE_PROGRAMING -> {
                val moduleUpdate = TranslationManager.getString(R.string.module_update)
                val modUpdIcon =  resources.getDrawable(R.drawable.ic_module_update_icon)
                list.add(InstallerListItem(moduleUpdate, modUpdIcon))
            }
            // Rows depend on the site type. static gives IP only, ip_only gives IP, PCS and panel,
            // dual_mode adds camera after those three, and camera_only gives camera only. Each row
            // carries the same "version" text and a true flag.
            INSTALLER_MODULE_UPDATE -> {
                when (siteType) {
                    "static" -> {
                        list.add(
                            InstallerListItem(
                                TranslationManager.getString(R.string.ip),
                                "version",
                                true
                            )
                        )
                    }
                    "ip_only" -> {
                        list.add(
                            InstallerListItem(
                                TranslationManager.getString(R.string.ip),
                                "version",
                                true
                            )
                        )
                        list.add(
                            InstallerListItem(
                                TranslationManager.getString(R.string.pcs),
                                "version",
                                true
                            )
                        )
                        list.add(
                            InstallerListItem(
                                TranslationManager.getString(R.string.panel_item),
                                "version",
                                true
                            )
                        )
                    }
                    "dual_mode" -> {
                        list.add(
                            InstallerListItem(
                                TranslationManager.getString(R.string.ip),
                                "version",
                                true
                            )
                        )
                        list.add(
                            InstallerListItem(
                                TranslationManager.getString(R.string.pcs),
                                "version",
                                true
                            )
                        )
                        list.add(
                            InstallerListItem(
                                TranslationManager.getString(R.string.panel_item),
                                "version",
                                true
                            )
                        )
                        list.add(
                            InstallerListItem(
                                TranslationManager.getString(R.string.camera),
                                "version",
                                true
                            )
                        )
                    }
                    "camera_only" -> {
                        list.add(
                            InstallerListItem(
                                TranslationManager.getString(R.string.camera),
                                "version",
                                true
                            )
                        )
                    }
                }
            }
            // Only modules the site has are listed, so the list can be empty, hold IP or PCS
            // alone, or hold IP then PCS.
            INSTALLER_MODULE_RESET -> {
                if (site.ipModule != null)
                    list.add(InstallerListItem(TranslationManager.getString(R.string.ip)))
                if (site.pcs != null)
                    list.add(InstallerListItem(TranslationManager.getString(R.string.pcs)))
            }
            INSTALLER_CAMERA_PROGRAMMING -> {
                val cameras = site.cameraFromSwanModelArrayList
                for (camera in cameras) {
                    list.add(InstallerListItem(camera.moduleName))
                }
            }
            INSTALLER_AREAS -> {
                val panel =  managedConnection.module!!._panel
                val areas = panel.areas
                // A null area list gives an empty screen.
                areas?.forEach {
                    list.add(InstallerListItem(it.label))
                }
            }
            // Zones are grouped by area. Each area adds a row built from its label and 0, then
            // either its zone rows or a "no zones" row when it returns null. A final group row
            // follows the areas, and nothing at all is added when the panel has no areas.
            INSTALLER_ZONES -> {
                val panel =  managedConnection.module!!._panel
                val areas = panel.areas
                val notAssignedZones = ArrayList<Zone>()
                if (areas != null) {
                    for (it in areas) {
                        list.add(InstallerListItem(it.label, 0))
                        val zones = it.zones()
                        if (zones != null) {
                            zones.forEach {
                                list.add(InstallerListItem(it.label()))
                            }
                        } else {
                            list.add(InstallerListItem(TranslationManager.getString(R.string.no_zones)))
                        }
                    }
                    list.add(InstallerListItem("Not assigned zones", 0))
                    notAssignedZones.forEach {
                        list.add(InstallerListItem(it.label()))
                    }
                }
            }
            // Only enabled PGMs are listed.
            INSTALLER_PGM -> {
                val panel =  managedConnection.module!!._panel
                val pgm = panel.pgMs
                pgm?.forEach {
                    if(it.isEnabled)
                        list.add(InstallerListItem(it.label))
                }
            }
            // Only enabled doors are listed.
            INSTALLER_ACCESS -> {
                val panel =  managedConnection.module!!._panel
                val doors = panel.doors()
                doors?.forEach {
                    if(it.isEnabled)
                        list.add(InstallerListItem(it.label))
                }
            }
            INSTALLER_PANEL_EVENT_LOG -> {
            }
            // Builds the site details rows and, step by step, the share text, so both list the
            // same groups in the same order.
            INSTALLER_SITE_DETAILS -> {
                val modulesListTemp = ArrayList<Array<String>>()

                // Panel properties
                var serialNo: String? = GeneralSettingsManager.getSiteSettings(this, site).panelSerial?.replace(" ", "")
                var panelVersion = GeneralSettingsManager.getSiteSettings(this, site).panelVersion
                var panelType = GeneralSettingsManager.getSiteSettings(this, site).panelType
                // If the stored serial or version is missing, all three values are derived again
                // from the site's stored data, with the type computed from the serial.
                if (serialNo == null || panelVersion == null) {
                    panelVersion = extractPanelVersion(site.siteSwanData)
                    serialNo = extractPanelSerial(site.siteSwanData)
                    panelType = getPanelType(serialNo)
                }
                // Any value still empty falls back to the live panel. The ?. chain yields null
                // when the session has no module or panel, but managedConnection itself must
                // already be set.
                if (TextUtils.isEmpty(serialNo)) {
                    serialNo = managedConnection.module?._panel?._serialNo?.replace(" ", "")
                }
                if (TextUtils.isEmpty(panelVersion)) {
                    panelVersion = managedConnection.module?._panel?.panelVersion
                }
                // The type is recomputed from whichever serial was found last.
                if (TextUtils.isEmpty(panelType)) {
                    panelType = getPanelType(serialNo)
                }



                val site = BasicConvertibleObject.fromJSON(this.site.siteSwanData,V5Site::class.java)
                // Static-IP-only sites list no modules from stored data. They fall through to the
                // live-module row or the no-modules row.
                if (!this@InstallerMainActivity.site.isStaticIpOnlySite && site != null) {
                    site.moduleList?.forEach {
                        val pairModule = arrayOf(it.getDisplayType(), "v${it.version}")
                        modulesListTemp.add(pairModule)
                    }
                }
                // Puts IP modules first, then PC modules (both matched case-insensitively), then
                // the rest by name in descending order. For example, Camera, PCS, RX and IP150
                // sort to IP150, PCS, RX, Camera.
                modulesListTemp.sortWith { a: Array<String>, b: Array<String> ->
                    if (a.getOrNull(0)?.startsWith("IP", true) == true) -1
                    else if (b.getOrNull(0)?.startsWith("IP", true) == true) 1
                    else if (a.getOrNull(0)?.startsWith("PC", true) == true) -1
                    else if (b.getOrNull(0)?.startsWith("PC", true) == true) 1
                    else b[0].compareTo(a[0])
                }

                // General Information
                list.add(InstallerListItem(TranslationManager.getString(R.string.site_info), 0))
                // Each group opens with a row built from its title and a number, 0 through 3 in
                // order. Value rows carry a label, text and false. The site id shows the label, or
                // the user id when the label is null.
                list.add(InstallerListItem(TranslationManager.getString(R.string.site_id), this.site.siteLabel ?:this.site.siteUserId, false))
                list.add(InstallerListItem(TranslationManager.getString(R.string.email_item), this.site.siteEmailId, false))

                // Cleared first, so building site details again doesn't duplicate lines.
                siteDataToShare.clear()
                siteDataToShare.add(TranslationManager.getString(R.string.site_info) + ":")
                siteDataToShare.add(TranslationManager.getString(R.string.site_id) + ": " +(this.site.siteLabel ?:this.site.siteUserId))
                siteDataToShare.add(TranslationManager.getString(R.string.email_item) + ": " + this.site.siteEmailId)

                // User App Subscription Information
                list.add(InstallerListItem(TranslationManager.getString(R.string.user_app_subscription), 1))
                list.add(InstallerListItem(TranslationManager.getString(R.string.remaining_days), this.site.daysLeft.toString(), false))
                // The renewal date is computed twice, once for the row and once for the share
                // line, each from the current time.
                list.add(InstallerListItem(TranslationManager.getString(R.string.renewal_date_item), getRenewalDate(this.site), false))

                siteDataToShare.add(TranslationManager.getString(R.string.user_app_subscription) + ":")
                siteDataToShare.add(TranslationManager.getString(R.string.remaining_days) + ": " + this.site.daysLeft.toString())
                siteDataToShare.add(TranslationManager.getString(R.string.renewal_date_item) + ": " + getRenewalDate(this.site))


                // Panel Information
                list.add(InstallerListItem(TranslationManager.getString(R.string.panel_info), 2))
                list.add(InstallerListItem(TranslationManager.getString(R.string.panel_fw_version), panelVersion, false))
                list.add(InstallerListItem(TranslationManager.getString(R.string.panel_serial), serialNo, false))
                list.add(InstallerListItem(TranslationManager.getString(R.string.panel_type), panelType, false))

                siteDataToShare.add(TranslationManager.getString(R.string.panel_info) + ":")
                siteDataToShare.add(TranslationManager.getString(TranslationManager.getString(R.string.panel_fw_version) + ": " + panelVersion))
                siteDataToShare.add(TranslationManager.getString(TranslationManager.getString(R.string.panel_serial) + ": " + serialNo))
                siteDataToShare.add(TranslationManager.getString(TranslationManager.getString(R.string.panel_type) + ": " + panelType))

                // Modules list
                list.add(InstallerListItem(TranslationManager.getString(R.string.modules_list_item), 3))
                siteDataToShare.add(TranslationManager.getString(R.string.modules_list_item) + ":")
                // Module rows come from the parsed stored list when it has entries. Otherwise the
                // live module gives one row, for example type IP150 with display version 4.2 gives
                // "v4.2". If neither exists, a no-modules row is added. The share text mirrors
                // whichever case was taken.
                if (modulesListTemp.size > 0) {
                    modulesListTemp.forEach { module ->
                        list.add(InstallerListItem(module[0], module[1], false))
                        siteDataToShare.add(module[0] + ", " + module[1])
                    }
                } else if (managedConnection.module != null) {
                    val moduleVersion = managedConnection.module?.displayVersion
                    val module = "v$moduleVersion"
                    list.add(InstallerListItem(managedConnection.module?.moduleType, module, false))
                    siteDataToShare.add("${managedConnection.module?.moduleType}, $module")
                } else {
                    list.add(InstallerListItem(TranslationManager.getString(R.string.no_modules_to_present), "", false))
                    siteDataToShare.add(TranslationManager.getString(R.string.no_modules_to_present) + ".")
                }
            }
        }
        return list
    }

    /**
     * Showing home also hides share; hiding home leaves share as it is.
     */
    private fun showHomeButton(show: Boolean) =
        when (show) {
            true -> {
                homeButton.visibility = View.VISIBLE
                shareButton.visibility = View.GONE
            }
            else -> { homeButton.visibility = View.GONE }
        }

    /**
     * Showing share also hides home; hiding share leaves home as it is, so the two buttons are
     * never visible together.
     */
    private fun showShareButton(show: Boolean) =
        when (show) {
            true -> {
                shareButton.visibility = View.VISIBLE
                homeButton.visibility = View.GONE
            }
            else -> { shareButton.visibility = View.GONE }
        }

    /**
     * Pops every back-stack entry at once, including the first screen, whereas onBackPressed pops
     * one step.
     */
    private fun goHome() {
        supportFragmentManager.popBackStackImmediate(
            null,
            FragmentManager.POP_BACK_STACK_INCLUSIVE
        )
    }

    /**
     * Shares the text built by the most recent site details screen. The subject uses the runtime
     * site's label, or its user id when the label is null.
     */
    private fun shareSiteDetails() {
        val site = RuntimeStatusManager.getInstance().siteLoginOneSiteSwanData
        val shareFileName = "${site?.siteLabel ?: site?.siteUserId} - ${TranslationManager.getString(R.string.site_details)}"
        val sendIntent = Intent()
        sendIntent.action = Intent.ACTION_SEND
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, shareFileName)
        // The paragraph-wrapped lines are parsed as HTML and flattened back to plain text, so each
        // line arrives separated by paragraph breaks while the declared type stays text/html.
        sendIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(getShareData()).toString())
        sendIntent.type = "text/html"
        startActivity(Intent.createChooser(sendIntent, TranslationManager.getString(R.string.send_site_details_using)))
    }

    /**
     * Joins the share lines, each written as <p>line</p> followed by a newline. If site details
     * hasn't been built yet, it returns an empty string.
     */
    private fun getShareData(): String {
        val sb = StringBuilder()
        siteDataToShare.forEach {
            sb.append("<p>" +it+ "</p>\n")
        }
        return sb.toString()
    }


    /**
     * The first screen is itself on the back stack. With one entry left, back therefore finishes
     * the activity instead of popping to an empty container. After each pop both toolbar buttons
     * are hidden, whichever screen comes back.
     */
    override fun onBackPressed() {
            if (supportFragmentManager.backStackEntryCount > 1) {
                supportFragmentManager.popBackStack()
                showHomeButton(false)
                showShareButton(false)
            } else {
                finish()
            }
    }


    /**
     * Stops the live session in order: the refresh thread, the connect task and the TCP link. It
     * then marks the session inactive and asks the service to clean up the connection result. Any
     * exception, including reading managedConnection before HookupPanel set it, makes it return
     * false.
     */
    fun killComSocket(startConnectionService: Boolean): Boolean {

        try {
                if (managedConnection.refreshThread != null) {
                    managedConnection.refreshThread!!.interrupt()
                }
                if (this.managedConnection.connectTask != null) {
                    this.managedConnection.connectTask!!.cancel(true)
                }
                if (this.managedConnection.connectionResult != null) {
                    if (this.managedConnection.connectionResult!!.tcpTurn != null) {
                        val tcpTurn = this.managedConnection.connectionResult!!.tcpTurn
                        tcpTurn?.shutDown()
                    }
                }

            this.managedConnection.isActive = false
            ConnectOrDisconnectToIp150OrPcs.startActionCleanupWidgetSocket(this, this.managedConnection.connectionResult)

        } catch (e: java.lang.Exception) {
            return false
        }

        return true
    }


    /**
     * The receiver is unregistered first, so a late broadcast can't start a new session during
     * teardown.
     */
    override fun onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(connectToModule)
            killComSocket(false)
        super.onDestroy()
    }

    /**
     * Returns "-" when no days remain (zero or negative). Otherwise it returns today's date plus
     * the remaining days as dd/MMM/yyyy, with the month as a short name in the default locale; for
     * example, 30 days left gives the date 30 days from now.
     */
    private fun getRenewalDate(sitesFromDbModel: SitesFromDbModel) : String {
        val remainingDays = sitesFromDbModel.daysLeft
        var renewalDate = "-"
        if (remainingDays > 0) {
            val formatter = SimpleDateFormat("dd/MMM/yyyy")
            val calendar = Calendar.getInstance()
            calendar.time = calendar.time
            calendar.add(Calendar.DAY_OF_YEAR, remainingDays)
            renewalDate = formatter.format(calendar.time)
        }
        return renewalDate
    }
    /**
     * Opens the panel session over the service's active socket. A new ManagedConnection is made on
     * each call, and the completion listener fills it in. Exceptions thrown while setting up or
     * starting the task are only printed.
     */
    internal fun HookupPanel() {
        try {
            managedConnection = ManagedConnection()
            managedConnection.site = site
            PanelConnectionTask(site, ConnectOrDisconnectToIp150OrPcs.activeSocket)
                .addCompletionListener(object : PanelConnectionTask.CompletionListener {
                    override fun onTaskCompleted(
                        sender: PanelConnectionTask,
                        success: Boolean,
                        errorMessage: String
                    ) {
                        // If the activity is already finishing, the result is dropped and no views
                        // or session state are touched.
                        if (isFinishing) return

                        // The session fields are filled before success is checked, so
                        // killComSocket can stop whatever was opened even after a failed login.
                        managedConnection.module = sender.module
                        managedConnection.connectionResult =
                            managedConnection.module?._commHandler?.connectionResult
                        // A new refresh thread is created for every result but started only on
                        // success.
                        managedConnection.refreshThread = RefresherThread(managedConnection)
                        managedConnection.isActive = true

                        if (success) {
                            // View and fragment work is posted to the UI thread.
                            runOnUiThread {
                                val installerLoadingFragment =
                                    findViewById<RelativeLayout>(R.id.installer_loading_fragment)
                                installerLoadingFragment.visibility = View.GONE

                                val site = RuntimeStatusManager.getInstance().siteLoginOneSiteSwanData
                                if (site != null) {
                                    // The live serial and version are written into the runtime
                                    // site, with spaces removed from the serial.
                                    site.panelSerialNo = managedConnection.module?._panel?._serialNo?.replace(" ", "")
                                    site.panelVersion = managedConnection.module?._panel?.panelVersion
                                }
                                val areaControlList = java.util.ArrayList<AreaControlModel>()
                                val areas = managedConnection.module?._panel?.areas
                                if (areas != null)
                                for (a in areas) {
                                    areaControlList.add(AreaControlModel(a))
                                }

                                // The summary is created on first use. Its area lists are then
                                // replaced with this panel's areas.
                                if (RuntimeStatusManager.getInstance().getAreaControlSummary() == null) {
                                    RuntimeStatusManager.getInstance().setAreaControlSummary(AreaControlSummary())
                                }

                                val areaControlSummary = RuntimeStatusManager.getInstance().getAreaControlSummary()
                                areaControlSummary?.areaControlModelArrayListFromIPModule = areaControlList
                                areaControlSummary?.areasTheOriginal = managedConnection.module?._panel?.areas

                                try {
                                    // The main list is pushed only after the panel data is stored,
                                    // so its screens find the session ready. A failure here is
                                    // printed, and the overlay stays hidden.
                                    transactFragment(INSTALLER_MAIN_LIST, this@InstallerMainActivity.site.siteLabel, false, false)
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }
                            // For static sites, the IP module's version and serial are taken from
                            // the live module before the refresh thread starts.
                            setModuleDataForStaticSite()
                            managedConnection.refreshThread!!.start()
                        } else {

                            // Reads the activity's launch intent, not the broadcast.
                            val fpSuccess = intent.getBooleanExtra("fp_success", false)

                            // Credential failures (wrong installer code, wrong user code or a
                            // blocked user) show their own message, or a fingerprint message when
                            // the launch flag is set. Any other failure with no module or a
                            // nonzero error shows a connection timeout. Both dialogs finish the
                            // activity, while a module with error 0 returns with no dialog and the
                            // overlay still up.
                            when {
                                (managedConnection.module != null && managedConnection.module?._error == R.string.InvalidinstallercodeCOLON)
                                        || (managedConnection.module != null && managedConnection.module?._error == R.string.error_this_user_has_been_blocked_due_to_too_many_incorrect_login_attempts)
                                        || (managedConnection.module != null && managedConnection.module?._error == R.string.InvalidusercodeCOLON)
                                        || (managedConnection.module != null && managedConnection.module?._error == R.string.error_this_user_has_been_blocked_due_to_too_many_incorrect_login_attempts) -> {
                                    val errorMsg = when {
                                        fpSuccess -> R.string.fingerprint_code_probably_changed
                                        managedConnection.module != null -> managedConnection.module?._error!!
                                        else -> 0
                                    }

                                    alertDialog(errorMsg, true)

                                }
                                managedConnection.module == null || managedConnection.module?._error != 0 -> {
                                    alertDialog(
                                        R.string.Connectiontimeout,
                                        true
                                    )

                                }
                                else -> {
                                    return
                                }
                            }
                        }
                    }
                }).execute()


        } catch (e: Exception) {
            try {
                e.printStackTrace()
            } catch (e1: Exception) {
                e1.printStackTrace()
            }
        }
    }

    /**
     * Shows a one-button error dialog. If the message id can't be loaded or its text is empty, a
     * connection-lost message is shown instead; for example, id 0 makes getText throw and falls
     * back.
     */
    fun alertDialog(msgID: Int, finishActivity: Boolean) {
        try {
            val alert = Dialog(this)
            alert.requestWindowFeature(Window.FEATURE_NO_TITLE)
            alert.setContentView(R.layout.alert_error_codes)
            var chekforempty: CharSequence? = null
            try {
                chekforempty = this.getText(msgID)
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
            val message = if (chekforempty == null || chekforempty.length == 0) R.string.ConnectionWithSystemLost else msgID
            val tv = alert.findViewById<TextView>(R.id.messageTxt)
            tv.text = this.getText(message)

            val dialogButtonOK = alert.findViewById<Button>(R.id.errorOKButton)
            dialogButtonOK.setOnClickListener { alert.dismiss() }
            // Any dismissal, not only the OK button, runs this listener, which finishes the
            // activity when requested.
            alert.setOnDismissListener {
                if (finishActivity) {
                    finish()
                }
            }
            alert.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * A resource title is translated first, then passed through the CharSequence overload below.
     */
    override fun setTitle(titleId: Int) {
        this.title = TranslationManager.getString(titleId)
    }

    /**
     * The base title is cleared, and the text goes only to the custom toolbar view, which exists
     * once onCreate has looked it up.
     */
    override fun setTitle(title: CharSequence?) {
        super.setTitle(null)
        toolbarTitle.text = title
    }
    /**
     * Looks the toolbar up again on each call rather than keeping a reference.
     */
    fun getToolbar(): Toolbar = findViewById(R.id.installer_toolbar_main)

    /**
     * For static-IP-only sites, writes the live module's software version in hex as "ver.rev" and
     * its serial in hex. For example, ver 1 and rev 16 give "1.10", and serial 255 gives "ff". It
     * needs a module in managedConnection.
     */
    internal fun setModuleDataForStaticSite() {
        if (site.isStaticIpOnlySite) {
            site.ipModule.version =
                "${Integer.toHexString(managedConnection.module!!._swVer.toInt())}.${Integer.toHexString(managedConnection.module!!._swRev.toInt())}"
            site.ipModule.serial =
                Integer.toHexString(managedConnection.module!!._serNo)
        }
    }

    /**
     * Returns true only when the MODULE_UPDATE_NO_SITE extra equals 1, since a missing extra reads
     * as -1. In that case only the module update screen is pushed and the overlay is hidden.
     */
    private fun initAndStopIfNoSwanSite(): Boolean {
        return if (intent.getIntExtra(MODULE_UPDATE_NO_SITE, -1) == 1) {
            supportFragmentManager.beginTransaction()
                .setCustomAnimations(
                    R.anim.slide_in_right,  // enter
                    R.anim.slide_out_left,  // exit
                    android.R.anim.slide_in_left,   // popEnter
                    android.R.anim.slide_out_right  // popExit
                )
                .replace(R.id.installer_main_fragment, ModuleUpgradeFragment(), NO_SITE).addToBackStack(NO_SITE)
                .commit()
            val installerLoadingFragment = findViewById<RelativeLayout>(R.id.installer_loading_fragment)
            installerLoadingFragment.visibility = View.GONE
            true
        } else {
            false
        }
    }

    /**
     * A ModuleUpgradeFragment reports the chosen module as an Int in data. Data of any other type,
     * or null, is ignored.
     */
    override fun onCompletion(returnFragment: Fragment, actionCode: Int, addStatus: Int, data: Any?) {
        when(returnFragment) {
            is ModuleUpgradeFragment -> {
                val selectedModulePosition = data as? Int
                selectedModulePosition?.let {
                    showModuleUpdateCategory(it)
                }
            }
            else -> {}
        }

    }

    /**
     * Pushes the update screen for one module type under a tag made of INSTALLER_MODULE_UPDATE
     * plus the type; for example, 2 gives "installer_module_update2", so each type is its own
     * back-stack entry. The new fragment gets this activity as its callback, so its choices come
     * back to onCompletion.
     */
    fun showModuleUpdateCategory(moduleType: Int) {
        val backStackLabel = "$INSTALLER_MODULE_UPDATE$moduleType"
        val frag = ModuleUpgradeFragment.newInstance(moduleType) as BasicFragment
        frag.setFragmentCallbackListener(this)
        supportFragmentManager.beginTransaction()
            .setCustomAnimations(
                R.anim.slide_in_right,  // enter
                R.anim.slide_out_left,  // exit
                android.R.anim.slide_in_left,   // popEnter
                android.R.anim.slide_out_right  // popExit
            )
            .replace(R.id.installer_main_fragment, frag as Fragment, backStackLabel)
            .addToBackStack(backStackLabel)
            .commit()
    }


}
