/*
 * Shows the stored sites in a reorderable list and tracks whether the SWAN server and the network
 * are reachable. It also offers an options menu and a hidden long-press that emails zipped logs.
 * onCreate copies the sites from the database into sitesFromDbModels, starts runOnCreateCoroutine
 * on the main thread, posts a one-time drag-and-drop tutorial, and then routes any push
 * notification passed in the launch intent. onResume starts runOnResumeCoroutine on the IO
 * dispatcher each time the screen resumes. It also checks pending installation sites once per
 * process. The flags mV5SiteRunning and mSendPingToSwanRunning stop launchSwanServer and
 * sendPingToSwan from overlapping; this class only ever sets them to true.
 */
package com.renvotra.gold.Activities

import android.Manifest
import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.text.TextUtils
import android.util.TypedValue
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar

import androidx.appcompat.widget.Toolbar
import androidx.core.view.MenuCompat
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.renvotra.ApplicationController
import com.renvotra.gold.Adapters.ListItemTouchHelperCallback
import com.renvotra.gold.Adapters.SiteListMainAdapter
import com.renvotra.gold.CustomViews.LoadingScreenDialog
import com.renvotra.gold.Databases.PushRepository
import com.renvotra.gold.Databases.SitesRepository
import com.renvotra.gold.Dialogs.RateUsDialog
import com.renvotra.gold.Dialogs.SimpleDialog
import com.renvotra.gold.Dialogs.SiteListDragDropTutorialDialog
import com.renvotra.gold.InsightBaseActivity
import com.renvotra.gold.Managers.CountClickListener
import com.renvotra.gold.Managers.GeneralSettingsManager
import com.renvotra.gold.Managers.GenericFileProvider
import com.renvotra.gold.Managers.LogcatHelper
import com.renvotra.gold.Managers.NetworkReceiver
import com.renvotra.gold.Managers.RateUsPreferences
import com.renvotra.gold.Managers.TranslationManager
import com.renvotra.gold.Models.BasicConvertibleObject
import com.renvotra.gold.Models.PushModel
import com.renvotra.gold.Models.SitesFromDbModel
import com.renvotra.gold.Models.V5Site
import com.renvotra.gold.Models.V5SiteResponse
import com.renvotra.gold.Preferences
import com.renvotra.gold.R
import com.renvotra.gold.Services.ConnectOrDisconnectToIp150OrPcs
import com.renvotra.gold.isFingerprintConfigured
import com.renvotra.gold.isFingerprintScannerReady
import com.renvotra.gold.installerAccess.main.InstallerAccessMainActivity
import com.renvotra.gold.volley.BasicRequest
import com.renvotra.gold.volley.BasicRequestSet
import com.renvotra.gold.volley.CameraRequestAppPingStatus
import com.renvotra.gold.volley.GetSitesInfoProcess
import com.renvotra.gold.volley.SwanV5Site

import ir.mahdi.mzip.zip.ZipArchive

import java.io.File
import java.text.SimpleDateFormat

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import timber.log.Timber

/**
 * Acts as a connectivity listener only between onStart and onStop, when it is registered with
 * NetworkReceiver.
 */
class SitesListActivity : InsightBaseActivity(), NetworkReceiver.OnConnectivityChangeListener {

    /**
     * Each menu id serves as both the group id and the item id, so every menu item sits in its own
     * group.
     */
    companion object {
        const val MENU_ID_NEW_INSTALLATION = 10
        const val MENU_ID_SETTINGS = 11
        const val MENU_ID_ABOUT = 13
        const val MENU_ID_INSTALLER_ACCESS = 14
        const val MENU_ID_ADD_SITE = 15
        const val NOTIFY_CHANGES_DELAY = 1000L
        const val REFRESH_DELAY = 30000L
        const val REQUEST_CODE_SEND_LOGS_PERMISSION = 101
        /**
         * A shared mutable formatter that gives local time to the second, with a literal T and no
         * zone or milliseconds.
         */
        @SuppressLint("SimpleDateFormat")
        var simpleDateFormatDate = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
    }

    private lateinit var toolbar: Toolbar
    private lateinit var siteListRecyclerView: RecyclerView
    lateinit var signalProgressBar: ProgressBar

    private lateinit var signalIndicatorImageView : ImageView
    private lateinit var swanIcon: ImageView

    /**
     * Written only by onConnectivityChange, and only while the activity is neither paused nor
     * finishing.
     */
    private var hasNetworkConnection: Boolean = false
    /**
     * Set by updateSwanConnectionStatus and handed to the adapter by setListAdapter, which decides
     * which status the rows show.
     */
    var hasSwanConnection: Boolean = false

    /**
     * This same list instance goes to both the adapter and GetSitesInfoProcess. If the property is
     * reassigned after the adapter exists, the adapter keeps showing the old list.
     */
    lateinit var sitesFromDbModels: ArrayList<SitesFromDbModel>
    /**
     * Stays null until the first setListAdapter call, which is how that method tells first-time
     * setup from a refresh.
     */
    var siteListAdapter: SiteListMainAdapter? = null

    var mV5SiteRunning = false
    var mSendPingToSwanRunning = false

    /**
     * Holds the last biometric setup prompt, so that checkBiometricLoginSetup never stacks a
     * second copy while one is showing.
     */
    var mBiometricLoginDialog: Dialog? = null

    private var pushDataSource: PushRepository? = null

    internal lateinit var dialog: Dialog

    /**
     * The order matters here: views are bound and the database is opened before anything reads
     * sitesFromDbModels or starts the coroutines that use it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sites_list)

        toolbar = findViewById(R.id.site_list_toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.title = ""

        siteListRecyclerView = findViewById(R.id.site_list_main_recyclerView)
        signalProgressBar = findViewById(R.id.toolbar_signal_progressBar)
        signalIndicatorImageView = findViewById(R.id.site_list_signal_imageView)
        swanIcon = findViewById(R.id.site_list_swan_imageView)

        // This is a snapshot of the stored sites at creation time.
        initDatabase()
        // Copies the repository result into a new list, so a null dataSource gives an empty list
        // instead of a crash.
        sitesFromDbModels = arrayListOf<SitesFromDbModel>().apply {
            val siteModels = ArrayList(dataSource?.getAllSites() ?: arrayListOf())
            addAll(siteModels)
        }

        // The coroutine receives the activity directly and runs on the main dispatcher, so it may
        // touch views.
        GlobalScope.launch(Dispatchers.Main) {
            runOnCreateCoroutine(this@SitesListActivity)
        }

        // Posting defers the check until the list view has been attached. The tutorial needs at
        // least two sites and appears once, because the setting is cleared before the dialog is
        // shown.
        siteListRecyclerView.post(Runnable {
            if (!isFinishing && GeneralSettingsManager.getShowSiteListDragDropTutorial(this)
                && sitesFromDbModels.size > 1) {
                GeneralSettingsManager.setShowSiteListDragDropTutorial(this, false)
                // Converts 90dp and 45dp separately, truncates each, and adds them. At density 2.0
                // that gives 180 + 90 = 270 px.
                val distanceToMoveSite = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 90f, resources.displayMetrics).toInt() +
                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45f, resources.displayMetrics).toInt()

                val siteListDragDropTutorialDialog = SiteListDragDropTutorialDialog()
                // Uses the second site (index 1), which the size check above guarantees exists.
                siteListDragDropTutorialDialog.loadSiteDetails(sitesFromDbModels.getOrNull(1))
                siteListDragDropTutorialDialog.updateRowPosition(distanceToMoveSite)
                siteListDragDropTutorialDialog.show(supportFragmentManager, "alert_drag_drop_tutorial")
            }
        })

        ApplicationController.getInstance().setFinishedLaunching(this, true)

        // Runs last, after sitesFromDbModels is filled, because the push handling searches that
        // list for the push's site.
        manageLoginFromPush()
    }

    override fun onStart() {
        super.onStart()
        NetworkReceiver.addOnConnectivityChangeListener(this, this)
    }

    override fun onStop() {
        super.onStop()
        NetworkReceiver.removeConnectivityChangeListener(this)
    }

    override fun onResume() {
        super.onResume()
        GlobalScope.launch(Dispatchers.IO) { runOnResumeCoroutine(this@SitesListActivity) }
        if (!ApplicationController.pendingInstallationSitesChecked) {
            ApplicationController.pendingInstallationSitesChecked = true
            checkPendingInstallationSites()
        }
    }

    /**
     * Opens the right screen for a push that launched the app. A panic push shows its dialog; any
     * other non-migration push opens SiteLogin for its site, but only if that site has days left.
     */
    fun manageLoginFromPush() {
        var pushModel: PushModel? = null
        // Only the first id in the long-array extra is used. If the extra is missing or empty, no
        // push is loaded.
        val pushNotificationToPlay = intent?.getLongArrayExtra("pushNotificationToPlay")?.getOrNull(0)
        if (pushNotificationToPlay != null)
            pushModel = PushRepository(this).getPushById(pushNotificationToPlay)

        // Find the site the push notification belongs to
        var v5site: V5Site? = null
        // Stays -1 when no site matches, which blocks the login branch below.
        var sitePosition = -1
        for ((index, site) in sitesFromDbModels.withIndex()) {
            // Matches the site by user id, ignoring case. When pushModel is null, siteId is null
            // and nothing matches.
            if (site.siteUserId != null && site.siteUserId.equals(pushModel?.siteId, ignoreCase = true)) {
                v5site = BasicConvertibleObject.fromJSON(site.siteSwanData, V5Site::class.java)
                sitePosition = index
                break
            }
        }

        // The panic dialog wins even when no site matched.
        if (pushModel != null && pushModel.shouldDisplayPanicNotificationDialog()) {
            TransparentActivity.showPanicNotificationDialog(this@SitesListActivity, pushModel)
        } else if (pushModel != null && !pushModel.isMigrationPush) {
            // A missing or unparsable site record counts as 0 days left, so a push for an expired
            // or unknown site does nothing.
            val daysLeft = v5site?.daysLeft ?: 0
            if (daysLeft > 0 && sitePosition >= 0) {
                // positionInLV is an index into sitesFromDbModels, so it is only valid while that
                // list keeps the order it had at launch.
                val items = Intent(this@SitesListActivity, SiteLogin::class.java)
                items.putExtra("positionInLV", sitePosition)
                items.putExtra("pushNotificationToPlay", longArrayOf(pushModel.id))
                items.putExtra("loginFromPush", true)
                startActivity(items)
            }
        }
    }

    /**
     * Returns true when no prompt is needed. Returns false when a ready, configured scanner exists
     * but the biometric preference is still null (unset); in that case it shows a non-cancelable
     * prompt unless one is already showing.
     */
    fun checkBiometricLoginSetup() : Boolean {
        if (isFingerprintScannerReady(this) && isFingerprintConfigured(this) && GeneralSettingsManager.getBiometricLoginEnabled(this) == null) {
            if (mBiometricLoginDialog == null || !mBiometricLoginDialog!!.isShowing) {
                val simpleDialog = SimpleDialog(this)
                simpleDialog.setDialogTitle(TranslationManager.getString(R.string.biometric_login_config_message))
                simpleDialog.setOnActionListener(BiometricSetupListener())
                simpleDialog.setCancelable(false)
                simpleDialog.show()
                mBiometricLoginDialog = simpleDialog
            }
            return false
        }

        return true
    }

    /**
     * Callers may run this more than once; the push repository is created only on the first call.
     */
    fun initDatabase() {
        super.initializeDB()
        if (pushDataSource == null) {
            pushDataSource = PushRepository(this)
        }
    }

    // The three loads of onCreate (SitesListActivityOnCreate), each a task of its own
    internal suspend fun loadSitesPartOne() = LogoCheckTask(this).run()

    internal suspend fun loadSitesPartTwo() = RateCheckTask(this).run()

    internal suspend fun loadSitesPartThree() = SwanIconCounterTask(this).run()

    /**
     * The rating counter is updated even when the dialog is skipped because the activity is
     * finishing.
     */
    fun checkIfNeedToRate() {
        if (RateUsPreferences.checkIfShouldRate(this@SitesListActivity)) {
            if (!isFinishing) RateUsDialog(this@SitesListActivity).show()

            RateUsPreferences.updateRatingCounter(this@SitesListActivity, true)
        }
    }

    /**
     * Locks on the activity, so two callers cannot both pass the flag check and start duplicate
     * site loads. An empty site list starts nothing.
     */
    @Synchronized
    internal fun launchSwanServer() {
        if (mV5SiteRunning || activityPaused() || sitesFromDbModels.size == 0) {
            return
        }

        mV5SiteRunning = true
        GetSitesInfoProcess()
            .loadSites(sitesFromDbModels)
            .run(this, LaunchSwanServerListener(this))
    }

    /**
     * Each site gets its own request set and its own completion listener, so sites finish
     * independently of each other.
     */
    fun sendPingForAllSites(siteList: List<SitesFromDbModel>?) {
        if (siteList != null) {
            siteList.forEach { site ->
                val requestSet = BasicRequestSet()
                // Rebuilds the camera list from the stored SWAN data on every call, replacing any
                // earlier list on the model.
                site.cameraFromSwanModelArrayList = SitesFromDbModel.extractCameras(site?.siteSwanData)

                // Ping every camera of the site that exposes an HTTP port
                site.cameraFromSwanModelArrayList?.withIndex()?.forEach { (cameraIndex, camera) ->
                    if (!TextUtils.isEmpty(camera.httpPort) && !camera.httpPort.equals("0", ignoreCase = true)) {
                        // Only marks the site as refreshing when at least one camera qualifies.
                        site.isRefreshingAreas = true
                        // Requests are keyed by camera index, which keeps results aligned with
                        // cameraFromSwanModelArrayList even when some cameras are skipped.
                        requestSet.addRequest(cameraIndex,
                            CameraRequestAppPingStatus(camera.ipAddress, camera.httpPort, site?.siteServerPassword, null))
                    }
                }

                // Runs even when no request was added, so the listener is still called for sites
                // with no pingable cameras.
                requestSet.run(this@SitesListActivity, PingCompletionListener(site, this))
            }
        }
    }

    /**
     * An expression body whose two branches both yield Unit. It does nothing while the activity is
     * finishing or paused, or while a ping is already running.
     */
    fun sendPingToSwan() = if (isFinishing || activityPaused() || mSendPingToSwanRunning) {}
    else {
        mSendPingToSwanRunning = true

        // Probes the server with a dummy-site request; PingResponseListener gets the result.
        SwanV5Site(PingResponseListener(this))
            .requestForDummySite().execute(this)
    }

    /**
     * The server counts as connected only if the response data parses as a V5SiteResponse. A null
     * response or unparsable data turns both icons off.
     */
    fun updateSwanConnectionStatus(response: BasicRequest.Response?) {
        hasSwanConnection = BasicConvertibleObject.fromJSON(response?.data, V5SiteResponse::class.java) != null
        signalIndicatorImageView.setImageResource(if (hasSwanConnection) R.drawable.ic_powered_by_connection_on else R.drawable.ic_powered_by_connection_off)
        swanIcon.setImageResource(if (hasSwanConnection) R.drawable.ic_swan_icon_connection_on else R.drawable.ic_swan_icon_connection_off)
    }

    fun startActionCleanupForIPModule() {
        Timber.d("ConnectOrDisconnect clean up sent")
        ConnectOrDisconnectToIp150OrPcs.startActionCleanUp(this@SitesListActivity)
    }

    /**
     * Wrapped in runOnUiThread so background coroutines can call it. The first call builds the
     * adapter and the drag support; later calls only push the new connection flag and redraw every
     * row.
     */
    fun setListAdapter() = runOnUiThread(Runnable {
        if (siteListAdapter == null) {
            siteListRecyclerView.layoutManager = LinearLayoutManager(this@SitesListActivity)
            siteListAdapter = SiteListMainAdapter(
                sitesFromDbModels, dataSource, hasSwanConnection)
            // Stable ids must be set before the adapter is attached to the RecyclerView.
            siteListAdapter?.setHasStableIds(true)
            siteListRecyclerView.adapter = siteListAdapter
            // Drag and swipe handling comes from the adapter-backed callback. This is only set up
            // once, together with the adapter.
            val callback = ListItemTouchHelperCallback(siteListAdapter!!)
            val touchHelper = ItemTouchHelper(callback)
            touchHelper.attachToRecyclerView(siteListRecyclerView)
        }
        else {
            siteListAdapter?.setHasSwanConnection(hasSwanConnection)
            siteListAdapter?.notifyDataSetChanged()
        }

        // Runs after both the build and the refresh paths, so the empty-list logo follows the
        // current site count.
        checkIfLogoShouldDisplayed()
    })

    /**
     * Shows the logo and the add-site hint by default and hides them when any site exists. With
     * zero sites they stay visible.
     */
    fun checkIfLogoShouldDisplayed() {
        findViewById<View>(R.id.paradox_logo).visibility = View.VISIBLE
        findViewById<View>(R.id.add_site_text).visibility = View.VISIBLE
        if (sitesFromDbModels.size > 0) {
            findViewById<View>(R.id.paradox_logo).visibility = View.GONE
            findViewById<View>(R.id.add_site_text).visibility = View.GONE
        }
    }

    fun addClickCounterOnSwanIcon() {
        swanIcon.setOnLongClickListener(object: View.OnLongClickListener {
            override fun onLongClick(v: View?): Boolean {
                // A long press on the SWAN icon is the only path into the log export in this
                // class.
                sendLogsByEmail()
                return false
            }
        })
        swanIcon.setOnClickListener(object : CountClickListener(3, 1000L) {
            override fun onCountAchieved(v: View) = Unit
        })
    }

    /**
     * Shows a loading dialog, asks for storage permission without waiting for the answer, and then
     * builds the email on a background thread. onPostExecute closes the dialog whether or not a
     * chooser was opened.
     */
    private fun sendLogsByEmail() {
        val loadingScreenDialog = LoadingScreenDialog.show(this, TranslationManager.getString(R.string.loading))
        checkStoragePermission()

        @SuppressLint("StaticFieldLeak")
        val sendLogsTask = object : AsyncTask<Unit, Unit, Unit>() {
            override fun doInBackground(vararg args: Unit) {
                val intent = Intent(Intent.ACTION_SEND)
                intent.type = "text/email"
                intent.putExtra(Intent.EXTRA_EMAIL, arrayOf<String>("support@vendor.example"))
                // The subject combines phone info with the next log number, so each sent export
                // can be told apart.
                intent.putExtra(Intent.EXTRA_SUBJECT, LogcatHelper.getInstance().getPhoneInfo(this@SitesListActivity) + " Log No: ${Preferences.getNextLogcatSentCounter(this@SitesListActivity)}")
                intent.putExtra(Intent.EXTRA_TEXT, TranslationManager.getString(R.string.dear_paradox_team) + "\n\n\n" +
                        TranslationManager.getString(R.string.email_logs) + "\n" +
                        TranslationManager.getString(R.string.please_invesitgate) + "\n\n" +
                        TranslationManager.getString(R.string.panel_sn_for_support) + "\n\n" + panelSerialsForLog.contentToString())

                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.addFlags(Intent.FLAG_FROM_BACKGROUND)

                // The !! throws if external storage is unavailable; that line sits outside the try
                // below.
                val logcatExternalDir = this@SitesListActivity.getExternalFilesDir("logcat")!!
                val logcatPath = logcatExternalDir.absolutePath + File.separator + "pdx_logcat.zip"
                val file = File(logcatPath)
                try {
                    // Deletes any earlier archive so old content is not carried into this one.
                    if (file.exists()) {
                        file.delete()
                    }

                    if (!file.parentFile.exists()){
                        file.mkdirs()
                    }

                    LogcatHelper.getInstance().run {
                        // Zips every cache file into the same archive path, one file at a time.
                        cacheDirectory.listFiles()?.forEach { cacheFile ->
                            ZipArchive.zip(cacheFile.absolutePath, logcatPath, "ZIP_PASSWORD_PLACEHOLDER")
                        }
                    }
                } catch (e: Exception) {
                    // Errors are only printed. Whether anything is sent depends on the existence
                    // check that follows.
                    e.printStackTrace()
                }

                // The email is only sent, and the counter stored, when a readable archive exists;
                // otherwise the export ends silently.
                if (file.exists() && file.canRead()) {
                    // Shares the archive through a content URI with the provider authority, not a
                    // raw file path, so the receiving app can read it.
                    intent.putExtra(android.content.Intent.EXTRA_STREAM, GenericFileProvider.getUriForFile(this@SitesListActivity, "com.renvotra.gold.provider", file))
                    startActivity(Intent.createChooser(intent, TranslationManager.getString(R.string.send_email_chooser)))
                    Preferences.setLogcatSentCounter(this@SitesListActivity, Preferences.getNextLogcatSentCounter(this@SitesListActivity))
                }
            }

            override fun onPostExecute(result: Unit?) {
                super.onPostExecute(result)
                loadingScreenDialog.dismiss()
            }
        }

        sendLogsTask.execute()
    }

    /**
     * Queries the database again on every read. The array has one slot per site, with null where a
     * site has no serial, and is empty when there is no dataSource.
     */
    private val panelSerialsForLog: Array<String?>
        get() {
            val siteModels = dataSource?.getAllSites()
            val panelSerialsArray = arrayOfNulls<String>(siteModels?.size ?: 0)
            siteModels?.withIndex()?.forEach { (index, siteModel) ->
                panelSerialsArray[index] = siteModel.panelSerialNo
            }

            return panelSerialsArray
        }

    /**
     * Runs only on API 23 and above when the permission is missing. If a rationale is due, it
     * sends the user to the app's settings page; otherwise it uses the system request dialog.
     */
    private fun checkStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
            && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                val alertDialog = android.app.AlertDialog.Builder(this)
                alertDialog.setTitle(TranslationManager.getString(R.string.permission_required))
                alertDialog.setMessage(R.string.send_logs_permission_rationale)
                alertDialog.setPositiveButton("OK") { dialogInterface, which ->
                    val intentSettings = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)

                    intentSettings.data = Uri.parse("package:" + this.applicationContext.packageName)
                    // The result comes back through onActivityResult with this code, which
                    // restarts the export.
                    this@SitesListActivity.startActivityForResult(intentSettings, REQUEST_CODE_SEND_LOGS_PERMISSION)
                }
                alertDialog.setNegativeButton(TranslationManager.getString(R.string.cancel), null)
                alertDialog.show()
            } else {
                requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), REQUEST_CODE_SEND_LOGS_PERMISSION)
            }
        }
    }

    /**
     * Returning from the settings screen runs the export again, whatever resultCode is.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE_SEND_LOGS_PERMISSION) {
            sendLogsByEmail()
        }
    }

    /**
     * The menu is rebuilt on every prepare. Clearing it first prevents duplicate items, and
     * because each item has its own group, dividers appear between all of them.
     */
    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        menu?.clear()
        MenuCompat.setGroupDividerEnabled(menu, true)
        menu?.add(MENU_ID_NEW_INSTALLATION, MENU_ID_NEW_INSTALLATION, 0,
            TranslationManager.getString(R.string.menu_new_installation))

        menu?.add(MENU_ID_SETTINGS, MENU_ID_SETTINGS, 0,
            TranslationManager.getString(R.string.menu_settings))

        menu?.add(MENU_ID_INSTALLER_ACCESS, MENU_ID_INSTALLER_ACCESS, 0,
            TranslationManager.getString(R.string.menu_installer_access))

        menu?.add(MENU_ID_ABOUT, MENU_ID_ABOUT, 0,
            TranslationManager.getString(R.string.menu_about))

        // The add-site item has an empty title and always shows as a toolbar icon.
        menu?.add(MENU_ID_ADD_SITE, MENU_ID_ADD_SITE, 0, "")?.run {
            setIcon(R.drawable.ic_add_site_icon)
            setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS)
        }
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when(item.itemId) {
            MENU_ID_NEW_INSTALLATION -> {
                // Reopens the sites repository if it was closed, before opening the installation
                // flow.
                if (!(dataSource as SitesRepository).isOpen) (dataSource as SitesRepository).open()

                Intent(this@SitesListActivity, SystemSettingsActivity::class.java).run {
                    putExtra("installation", true)
                    putExtra("about_type", 1)
                    startActivity(this)
                    overridePendingTransition(R.anim.right_to_left_anim_forward, R.anim.left_to_righ_anim_forward)
                }
            }

            MENU_ID_SETTINGS -> {
                startActivity(Intent(this@SitesListActivity, SiteListSettingsActivity::class.java))
            }

            MENU_ID_INSTALLER_ACCESS -> {
                startActivity(Intent(this@SitesListActivity, InstallerAccessMainActivity::class.java))
            }

            MENU_ID_ABOUT -> {
                Intent().run {
                    putExtra("about_type", 1)
                    setClass(this@SitesListActivity, About_Activity::class.java)
                    startActivity(this)
                    overridePendingTransition(R.anim.right_to_left_anim_forward, R.anim.left_to_righ_anim_forward)
                }
            }

            MENU_ID_ADD_SITE -> {
                startActivity(Intent(this@SitesListActivity, AddSiteActivity::class.java))
            }
        }
        // Every branch falls through to the superclass, whose result is returned.
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        tapTwiceToExit(findViewById(R.id.site_list_main_layout))
    }

    /**
     * Updates are ignored while the activity is paused or finishing, so hasNetworkConnection can
     * be out of date after a resume until the next change arrives.
     */
    override fun onConnectivityChange(connectionType: Int) {
        if (!isFinishing && !activityPaused()) {
            hasNetworkConnection = NetworkReceiver.isConnected(connectionType)
        }
    }
}
