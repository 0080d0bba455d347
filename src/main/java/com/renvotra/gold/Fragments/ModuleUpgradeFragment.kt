/*
 * Lists module firmware versions for the logged-in site and starts upgrades. It has an overview
 * screen (category 0) and detail screens for IP (401), PCS (402), panel (403) and camera (404)
 * modules. onViewCreated reads the site, wires the list, button and picker listeners, builds the
 * first list, starts the version checks and registers the modules with a status poller. Version
 * responses and poll results land in shared fields, and each then calls reloadList, which rebuilds
 * the rows on a background task from those fields under locks. Start methods pass a disarm guard
 * (and, except for cameras, a static-site guard), then mark the serial as upgrading before sending
 * requests, so later rebuilds show its status.
 */
package com.renvotra.gold.Fragments

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView

import androidx.core.graphics.drawable.toBitmap

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.renvotra.gold.CustomViews.ModuleUpgradeListView
import com.renvotra.gold.Dialogs.SimpleDialog
import com.renvotra.gold.Dialogs.SimpleInstallerDialog
import com.renvotra.gold.Dialogs.YesNoInstallerDialog
import com.renvotra.gold.InsightBaseActivity
import com.renvotra.gold.Managers.RuntimeStatusManager
import com.renvotra.gold.Managers.TranslationManager
import com.renvotra.gold.Models.BasicConvertibleObject
import com.renvotra.gold.Models.CameraFromSwanModel
import com.renvotra.gold.Models.IPModuleModel
import com.renvotra.gold.Models.ModuleUpdateStatusResponse
import com.renvotra.gold.Models.ModuleUpgradeListItem
import com.renvotra.gold.Models.ModuleUpgradeListItemHolder
import com.renvotra.gold.Models.ModuleVersion
import com.renvotra.gold.Models.ModuleVersionResponse
import com.renvotra.gold.Models.SitesFromDbModel
import com.renvotra.gold.Models.SoftwareUpdateInfo
import com.renvotra.gold.Models.V5Site
import com.renvotra.gold.Models.VersionNumber
import com.renvotra.gold.R
import com.renvotra.gold.customs.UpdateSubmitButton
import com.renvotra.gold.volley.BasicRequest
import com.renvotra.gold.volley.BasicRequestSet
import com.renvotra.gold.volley.CameraRequestUpgrade
import com.renvotra.gold.volley.GetCameraUpdateInfoProcess
import com.renvotra.gold.volley.GetModulesUpgradeStatusProcess
import com.renvotra.gold.volley.GetModulesUpgradeStatusProcessNew
import com.renvotra.gold.volley.ModuleUpgradeProcess
import com.renvotra.gold.volley.SwanGetModuleVersions
import com.renvotra.gold.volley.SwanGetModuleVersions2
import com.renvotra.gold.volley.SwanGetModuleVersionsWolf
import com.renvotra.gold.volley.SwanGetPanelVersions
import com.renvotra.gold.volley.SwanInitPanelUpgrade
import com.renvotra.gold.volley.SwanUpgradeQueue
import com.renvotra.gold.getFormattedDate
import com.renvotra.gold.getPanelType
import com.renvotra.gold.getScreenSize
import com.renvotra.gold.stringFormat

import java.util.Collections
import java.util.Locale

/**
 * A fragment that also implements BasicFragmentCallback; category taps reach the host through
 * fragmentCallbackListener in showCategory.
 */
class ModuleUpgradeFragment : BasicFragment()  , BasicFragmentCallback {


    /**
     * Site snapshot taken from RuntimeStatusManager in onViewCreated; the overview, PCS, panel and
     * camera builders return an empty list while it is null.
     */
    var mSite: SitesFromDbModel? = null
    /**
     * V5 view of the same site; the IP screen, the IP and PCS rows of the overview and the picker
     * type lookup read their modules from here rather than from mSite.
     */
    var mV5Site: V5Site? = null

    /**
     * 0 selects the all-modules overview; 401 to 404 select a detail screen, matching the titles
     * in getTitle. Every builder, button handler and picker branch switches on this value.
     */
    var mCurrentCategory = 0

    /**
     * Cached PCS preview, set by the first Glide load in getPcsDataList, so later rebuilds reuse
     * the bitmap instead of loading the drawable again.
     */
    var mBitmap: Bitmap? = null

    /**
     * Latest camera firmware info keyed by camera type text, as returned by
     * GetCameraUpdateInfoProcess; null until that check answers, and meanwhile every camera row
     * counts as up to date.
     */
    var mCameraVersions : HashMap<String,SoftwareUpdateInfo>? = null
    /**
     * Versions from the generic request that carries no serial; getModuleVersionList reads this
     * list only while a beta key is set.
     */
    var mModuleVersions : ModuleVersionResponse? = null
    /**
     * Versions fetched with the IP module's serial; used for every non-PCS type when no beta key
     * is set.
     */
    var mIpModuleVersions : ModuleVersionResponse? = null
    /**
     * Versions fetched with the PCS serial; used for any type that starts with pcs in any letter
     * case when no beta key is set.
     */
    var mPcsModuleVersions : ModuleVersionResponse? = null

    /**
     * Panel versions fetched by panel type; the panel screen reads its details row, its picker
     * entries and the version it sends from here.
     */
    var mPanelVersions : ModuleVersionResponse? = null

    /**
     * Each flag is raised when its version check starts and cleared by its response; while any of
     * the five is true, row 0 shows the checking-for-updates spinner. The IP and PCS flags are
     * raised only when the site has such a module.
     */
    var mCheckForCameraUpdatesRunning = false
    var mCheckForModuleUpdatesRunning = false
    var mCheckForIpModuleUpdatesRunning = false
    var mCheckForPcsModuleUpdatesRunning = false
    var mCheckForPanelUpdatesRunning = false

    /**
     * Pair that merges reload requests: while a rebuild runs, further calls only set
     * mShouldReloadList, and onPostExecute starts one more rebuild. Example: three calls during
     * one rebuild lead to exactly one extra rebuild.
     */
    var mReloadListRunning = false
    var mShouldReloadList = false

    /**
     * Kept so that a repeated guard failure doesn't open a second dialog on top of one that is
     * still showing.
     */
    var mDisarmDialog : Dialog? = null
    var mStaticSiteDialog : Dialog? = null



    /**
     * Created once in setupVersionPicker; it wraps mVersionPickerDataList itself, so that list is
     * cleared and refilled in place and the adapter is then notified.
     */
    var mVersionPickerAdapter : ArrayAdapter<ModuleVersion>? = null
    var mVersionPickerDataList = ArrayList<ModuleVersion>()
    /**
     * Comes from the arguments or setBetaKey; a non-empty value is sent with every version request
     * and makes lookups use mModuleVersions.
     */
    var mBetaKey : String? = null

    /**
     * Serials whose upgrade this fragment started. A row shows a status only while its serial is
     * here, and each finished poll round drops the serials whose status has a finish time. Writers
     * lock on this list.
     */
    var mUpdatingModulesList = ArrayList<String>()

    /**
     * Poller that requests the status of each registered module; its results go into
     * mModuleUpgradeStatusList, keyed by serial.
     */
    var mGetModuleUpgradeStatusProcess = GetModulesUpgradeStatusProcessNew()
    /**
     * Latest polled status per serial. Poll callbacks write it and background rebuilds read it;
     * both sides lock on this map.
     */
    var mModuleUpgradeStatusList = HashMap<String,ModuleUpdateStatusResponse>()

    /**
     * Last status passed to showStatusOnSubmitBtn; isModuleUpdating treats 1 and 4 as an upgrade
     * in progress, which decides whether back-press shows the alert.
     */
    var mLastShownStatus : Int? = 0



    companion object {
        const val EXTRA_CATEGORY = "category"
        const val EXTRA_BETA_KEY = "beta_key"

        /**
         * Puts the category in the arguments so initCurrentCategory can read it back, including
         * after the fragment is recreated.
         */
        fun newInstance(
            category: Int
        ): ModuleUpgradeFragment {
            val fragment = ModuleUpgradeFragment()
            val args = Bundle()
            args.putInt(EXTRA_CATEGORY, category)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_module_upgrade, container, false)
    }

    /**
     * The order matters: site data and category are read first because the listeners,
     * checkStaticSite and reloadList below all depend on them.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        RuntimeStatusManager.getInstance().apply {
            mSite = getSiteLoginOneSiteSwanData()
            mV5Site = getV5Site()
        }
        // Must follow the site reads, because the no_site branch asks mSite's IP module whether it
        // is a PCS.
        mCurrentCategory = initCurrentCategory()

        // Null when neither the arguments nor setBetaKey supplied a key; setBetaKey saves null as
        // empty text, which isBetaKeyEnabled also treats as no key.
        mBetaKey = arguments?.getString(EXTRA_BETA_KEY)

        // Stays hidden until a rebuild finds picker versions or camera updates, or a status is
        // shown on the button.
        view.findViewById<RelativeLayout>(R.id.bottomContainer).visibility = View.GONE


        // When the static-site check passes and mSite has no IP module, one is built from the V5
        // static module so the start methods that read mSite.getIpModule find it. A failing check
        // already shows the public IP dialog at this point.
        if(checkStaticSite()){
            if(mSite?.getIpModule() == null){
                mSite?.setIpModule(IPModuleModel.fromV5Module(mV5Site?.staticIpModule))

                // Every plus sign is removed from the display type before it becomes the module
                // type; for example "X+" becomes "X".
                mSite?.getIpModule()?.setModuleType(mV5Site?.staticIpModule?.getDisplayType()?.replace("+",""))
            }
        }

        view.findViewById<ModuleUpgradeListView>(R.id.mainList)?.setOnActionListener(object : ModuleUpgradeListView.OnActionListener {
            override fun onItemDisplay(
                list: ModuleUpgradeListView,
                position: Int,
                holder: ModuleUpgradeListItemHolder?
            ) {



                // Row 0 doubles as the update-check indicator: it shows a spinner and label while
                // any of the five checks is running and hides both otherwise.
                when {
                    position == 0 -> {
                        if(mCheckForCameraUpdatesRunning || mCheckForModuleUpdatesRunning || mCheckForPanelUpdatesRunning || mCheckForIpModuleUpdatesRunning || mCheckForPcsModuleUpdatesRunning){
                            holder?.itemView?.findViewById<ProgressBar>(R.id.itemProgressBar)?.visibility = View.VISIBLE
                            holder?.itemView?.findViewById<TextView>(R.id.itemLabel)?.visibility = View.VISIBLE
                            holder?.itemView?.findViewById<TextView>(R.id.itemLabel)?.text = TranslationManager.getString(R.string.checking_for_updates)

                        }else{
                            holder?.itemView?.findViewById<ProgressBar>(R.id.itemProgressBar)?.visibility = View.GONE
                            holder?.itemView?.findViewById<TextView>(R.id.itemLabel)?.visibility = View.GONE
                        }
                    }
                }


                // On detail screens, type 7 rows keep mdBtn only on the camera screen, and only
                // for cameras whose isLatestVersion is false; screens 401 to 403 always hide it.
                when(mCurrentCategory){
                    401, 402, 403 -> {
                        val item = requireView().findViewById<ModuleUpgradeListView>(R.id.mainList).getDataList()[position] as ModuleUpgradeListItem

                        if(item.itemType == 7 && holder != null){
                            holder.itemView?.findViewById<Button>(R.id.mdBtn)?.visibility = View.GONE
                        }
                    }
                    404 -> {
                        val item = requireView().findViewById<ModuleUpgradeListView>(R.id.mainList).getDataList()[position] as ModuleUpgradeListItem

                        if(item.itemType == 7 && holder != null){
                            val show = item.isLatestVersion == false
                            holder.itemView?.findViewById<Button>(R.id.mdBtn)?.visibility = if(show) View.VISIBLE else View.GONE
                        }
                    }
                    else -> {}
                }
            }

            override fun onViewClick(
                list: ModuleUpgradeListView,
                position: Int,
                holder: ModuleUpgradeListItemHolder?,
                view: View
            ) {

                // The tapped view is disabled before work starts, so a repeated tap on the same
                // view doesn't send another request. reloadList then picks up the serials the
                // start method just added.
                when (view?.id) {

                    R.id.uiBtn, R.id.mdBtn -> {
                        view?.isEnabled = false
                        startCameraUpdate((list.getDataList()[position] as ModuleUpgradeListItem).module as? CameraFromSwanModel)
                        reloadList()
                    }

                    R.id.uaBtn -> {

                        view?.isEnabled = false

                        // uaBtn routes by screen; on the overview (and any other category) it
                        // queues every IP and PCS module that differs from its latest version.
                        when (mCurrentCategory) {
                            401 -> {

                                startIpModuleUpdate()
                            }

                            402 -> {

                                startPcsUpdate()
                            }

                            403 -> {
                                startPanelUpdate()
                            }

                            404 -> {
                                startCameraUpdate(null)
                            }

                            else ->{
                                startUpgradeQueue()

                            }
                        }
                        reloadList()

                    }
                }
            }
        })

        // Only rows whose item type is one of the four category codes open a detail screen; taps
        // on other rows do nothing here.
        requireView().findViewById<ModuleUpgradeListView>(R.id.mainList)?.setOnItemClickListener(object : AdapterView.OnItemClickListener {
            override fun onItemClick(p0: AdapterView<*>?, p1: View?, position: Int, p3: Long) {

                // Group rows open the matching module category
                when((requireView().findViewById<ModuleUpgradeListView>(R.id.mainList).getDataList()[position] as ModuleUpgradeListItem).itemType){
                    401,
                    402,
                    403,
                    404 -> showCategory((requireView().findViewById<ModuleUpgradeListView>(R.id.mainList).getDataList()[position] as ModuleUpgradeListItem).itemType)
                }
            }
        })

        // This polls the monitored modules' upgrade status with a 2000 ms delay. Monitoring stops in onDestroyView and onDetach.
        mGetModuleUpgradeStatusProcess.setDelay(2000).startMonitoring(requireContext(), object : BasicRequestSet.OnCompletionListener {

            override fun onRequestCompleted(requestSet: BasicRequestSet?, key: Int, response: BasicRequest.Response?) {
                // Each poll answers for one monitored module; its status is kept under the key
                // that GetModulesUpgradeStatusProcessNew.getSerial gives the module.
                val module = requestSet?.requestList?.get(key)?.tag
                // A body that doesn't parse gives null, which removes the stored status so the row
                // falls back to showing no progress.
                val status = BasicConvertibleObject.fromJSON(response?.data, ModuleUpdateStatusResponse::class.java)
                // Responses for modules whose serial can't be derived are ignored.
                GetModulesUpgradeStatusProcessNew.getSerial(module)?.let { serial ->
                    synchronized(mModuleUpgradeStatusList) {
                        if (status != null) {
                            mModuleUpgradeStatusList.put(serial, status)
                        } else {
                            mModuleUpgradeStatusList.remove(serial)
                        }
                    }
                }
            }

            // Runs after each full poll round; the isAdded and view check skips the work once the
            // fragment is gone, because the rebuild needs the view.
            override fun onRequestSetCompleted(requestSet: BasicRequestSet?) {

                if(isAdded && view != null){

                    run {
                        // Stop tracking the modules whose upgrade has finished
                        ArrayList(mUpdatingModulesList).forEach { serial ->
                            if (mModuleUpgradeStatusList.get(serial)?.timeFinished != null) {
                                // The loop walks a copy because this call edits
                                // mUpdatingModulesList, and removing from the list being iterated
                                // would throw ConcurrentModificationException.
                                removeModuleInUpgrade(serial)
                            }
                        }

                        // The rebuild runs after every round, so progress percentages refresh even
                        // when no upgrade finished.
                        reloadList()

                    }
                }
            }
        })




        // The bottom button does the same as uaBtn on detail screens; on the overview it does
        // nothing.
        requireView().findViewById<UpdateSubmitButton>(R.id.updateBtn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {


                when(mCurrentCategory){
                    401 -> startIpModuleUpdate()
                    402 -> startPcsUpdate()
                    403 -> startPanelUpdate()
                    404 -> startCameraUpdate(null)
                    else ->{
                    }
                }
            }
        })

        // Makes the label text view inside the custom button show its text in capitals.
        requireView().findViewById<UpdateSubmitButton>(R.id.updateBtn).findViewById<TextView>(R.id.usbLabel).isAllCaps = true


        reloadList()

        checkForUpdates()

        // Registers IP, PCS, panel and valid cameras with the poller started above; the poller's
        // set is cleared first, so calling this again replaces it instead of adding duplicates.
        setUpgradeMonitoringData()

    }

    /**
     * For the no_site tag the screen follows the IP module: 402 when it reports being a PCS, else
     * 401. Otherwise the category argument is used, with 0 (overview) when it is missing.
     */
    private fun initCurrentCategory(): Int {

        var currentCategory = 0

        if(tag == "no_site") {
            currentCategory = if (mSite?.getIpModule()?.isPcs()!!) 402 else 401
        }else{
            currentCategory = arguments?.getInt(EXTRA_CATEGORY)?:0
        }


        return currentCategory

    }



    /**
     * Stopping here as well as in onDestroyView covers both ways the fragment can go away; the
     * poller's callbacks also check isAdded.
     */
    override fun onDetach() {
        mGetModuleUpgradeStatusProcess.stopMonitoring()
        super.onDetach()
    }

    override fun onDestroyView() {
        mGetModuleUpgradeStatusProcess.stopMonitoring()
        super.onDestroyView()
    }

    /**
     * One title per screen; any category other than 401 to 404, including 0, gets the generic
     * modules title.
     */
    fun getTitle() : String {

        return when(mCurrentCategory){
            401 -> TranslationManager.getString(R.string.ip)

            402 -> TranslationManager.getString(R.string.pcs)

            403 -> TranslationManager.getString(R.string.panel)

            404 -> TranslationManager.getString(R.string.camera)

            else -> TranslationManager.getString(R.string.modules_updates)
        }

    }

    /**
     * Passes the chosen category to the host through the shared callback with two zero codes;
     * opening the new screen is left to the host.
     */
    fun showCategory(category: Int) {

        fragmentCallbackListener?.onCompletion(this, 0, 0, category)
    }

    /**
     * Builds the rows off the main thread, then swaps them into the list. onPreExecute first
     * refreshes the picker entries on the main thread, so builders that read the selected version
     * see current entries.
     */
    @SuppressLint("StaticFieldLeak")
    fun reloadList(){

        // Without attachment there is no view to update, so the call is dropped rather than
        // deferred.
        if(!isAdded){
            return
        }

        if(!mReloadListRunning) {
            mReloadListRunning = true

            object : AsyncTask<Unit,Unit,Unit>(){

                private var tmpList = ArrayList<ModuleUpgradeListItem>()

                override fun onPreExecute() {
                    super.onPreExecute()
                    setupVersionPicker()
                }

                /**
                 * Both locks are held while building, status map first and then serial list, so
                 * poll writes and add or remove calls wait until the snapshot is complete.
                 */
                override fun doInBackground(vararg params: Unit?) {
                    tmpList = synchronized(mModuleUpgradeStatusList) {
                        synchronized(mUpdatingModulesList) {
                            when(mCurrentCategory){
                                401 -> getIpDataList()
                                402 -> getPcsDataList()
                                403 -> getPanelDataList()
                                404 -> getCamerasDataList()
                                else -> getSiteDataList()
                            }
                        }
                    }

                }

                /**
                 * Runs on the main thread. The running flag is cleared only while attached, and a
                 * reload requested meanwhile starts one more rebuild.
                 */
                override fun onPostExecute(result: Unit?) {
                    super.onPostExecute(result)

                    if(isAdded) {

                        requireView().findViewById<ModuleUpgradeListView>(R.id.mainList)
                            .setDataList(tmpList)
                        mReloadListRunning = false

                        // Any version to pick reveals the bottom bar; nothing in this method hides
                        // it again.
                        if (mVersionPickerDataList.size > 0) {
                            requireView().findViewById<RelativeLayout>(R.id.bottomContainer).visibility =
                                View.VISIBLE
                        }

                        if (mShouldReloadList) {
                            mShouldReloadList = false
                            reloadList()
                        }
                    }
                }

            }.execute()
        } else {
            mShouldReloadList = true
        }
    }

    /**
     * Overview rows come in this order: IP, then PCS, then valid cameras. Each is compared with
     * its latest version and merged with any polled status. A banner with the update count goes on
     * top while nothing is upgrading.
     */
    fun getSiteDataList() : ArrayList<ModuleUpgradeListItem>{

        val list = ArrayList<ModuleUpgradeListItem>()

        // Without a site the list stays empty.
        mSite?.let { site ->

            list.add(ModuleUpgradeListItem(1,null,null))

            mV5Site?.getStaticIpOrIpModule()?.let { module ->
                var item = ModuleUpgradeListItem(401,module, TranslationManager.getString(R.string.ip))

                // A module counts as up to date until a version list has an entry for its type;
                // after that it counts as latest only when compare returns 0.
                item.isLatestVersion = (true)

                getModuleLatestVersion(module.type)?.let {
                    item.isLatestVersion = (VersionNumber.compare(module.version,it.version) == 0)
                }

                // A status is attached only when the poller has a response for the serial, and
                // getUpgradeStatus still gives 0 unless the serial is in mUpdatingModulesList.
                GetModulesUpgradeStatusProcessNew.getSerial(module)?.let { serial ->
                    mModuleUpgradeStatusList.get(serial)?.let {
                        item.updateStatus = (getUpgradeStatus(serial))
                        item.updateProgress = (it.progress)
                    }
                }

                // Modules being upgraded get their own labelled section
                if(item.updateStatus in arrayOf(1,3)) {
                    // A row with status 1 or 3 (updating or failed, as showStatusOnSubmitBtn shows
                    // them) becomes type 3 and gets a labelled header inserted just before it.
                    item.itemType = (3)
                    list.add(ModuleUpgradeListItem(1,
                        null,
                        TranslationManager.getString(R.string.ip)))
                }

                list.add(item)

            }


            mV5Site?.getPcsModule()?.let { module ->

                var item = ModuleUpgradeListItem(402,module, TranslationManager.getString(R.string.pcs))

                item.isLatestVersion = (true)

                getModuleLatestVersion(module.type)?.let {
                    item.isLatestVersion = (VersionNumber.compare(module.version,it.version) == 0)
                }

                GetModulesUpgradeStatusProcessNew.getSerial(module)?.let { serial ->
                        mModuleUpgradeStatusList.get(serial)?.let {
                            item.updateStatus = (getUpgradeStatus(serial))
                            item.updateProgress = (it.progress)
                        }
                    }

                if(item.updateStatus in arrayOf(1,3)) {
                    item.itemType = (3)
                    list.add(ModuleUpgradeListItem(1,
                        null,
                        TranslationManager.getString(R.string.pcs)))
                }

                list.add(item)

            }

            // Only cameras that pass the session key and id check are listed; the others are left
            // out of the overview entirely.
            val cameras = ArrayList<CameraFromSwanModel>()

            site.getCameraFromSwanModelArrayList()?.forEach {
                if(InsightBaseActivity.checkIfSessionKeyAndSessionIdAreValid(it)){
                    cameras.add(it)
                }
            }

            var camerasWithUpdates = 0

            if(cameras.size > 0) {

                cameras.forEach { camera ->
                    val item = ModuleUpgradeListItem(2,
                                                     camera,
                                                     null)


                    item.isLatestVersion = (true)

                    // The lookup key is the camera type text, or empty text when the type is
                    // missing.
                    mCameraVersions?.get(camera.getType()?.getText() ?: "")?.let {
                        item.isLatestVersion = (VersionNumber.compare(it.version, camera.getCameraVersion()) == 0)
                    }

                    GetModulesUpgradeStatusProcessNew.getSerial(camera)?.let { serial ->
                            mModuleUpgradeStatusList.get(serial)?.let {
                                item.updateStatus = (getUpgradeStatus(serial))
                                item.updateProgress = (it.progress)
                            }
                        }

                    if(item.updateStatus in arrayOf(1,3)) {
                        item.itemType = (3)
                        camerasWithUpdates++
                    }

                    list.add(item)
                }


                // Headers are placed at the start of the camera block by index: list.size minus
                // cameras.size points at the first camera. Example: a header and an IP row make 2,
                // three cameras make 5, so the header lands at 5 - 3 = 2.
                if(camerasWithUpdates > 0) {
                    list.add(
                        list.size - cameras.size,
                        ModuleUpgradeListItem(
                            1,
                            null,
                            TranslationManager.getString(R.string.camera)
                        )
                    )
                } else {

                    // With no camera upgrading, two rows are inserted: a blank type 1 at the block
                    // start, then the 404 group row. After the first insert the size is 6, so 6 -
                    // 3 = 3 puts the group row after the blank one and before the cameras.
                    list.add(list.size - cameras.size, ModuleUpgradeListItem(1,null,null))

                    list.add(
                    list.size - cameras.size,
                    ModuleUpgradeListItem(
                        404,
                        null,
                        TranslationManager.getString(R.string.camera)
                    )
                )
                }

            }

            // The found-updates banner appears only while no upgrade is tracked.
            if(mUpdatingModulesList.size == 0) {
                var modulesWithUpdates = 0
                list.forEach {
                    // Only rows whose isLatestVersion is exactly false and that have no tracked
                    // upgrade are counted.
                    if (!isModuleInUpgrade(it) && it.isLatestVersion == false) {
                        modulesWithUpdates++
                    }
                }

                if (modulesWithUpdates > 0) {
                    // Type 5 is inserted at 0 and then type 1 at 0, so the type 1 row ends up
                    // first and the banner second.
                    list.add(
                        0, ModuleUpgradeListItem(
                            5,
                            null,
                            stringFormat(
                                TranslationManager.getString(R.string.updates_were_found),
                                modulesWithUpdates.toString()
                            )
                        )
                    )

                    list.add(0, ModuleUpgradeListItem(1,null,null))
                }
            }
        }



        return list

    }

    /**
     * IP detail rows come from the V5 static or regular IP module: a spacer, the preview image,
     * type and version, an optional last-update date and a details row for the picked version.
     */
    fun getIpDataList() : ArrayList<ModuleUpgradeListItem> {

        val list = ArrayList<ModuleUpgradeListItem>()

        mV5Site?.getStaticIpOrIpModule()?.let {

            val staticModule = it


            list.add(

                ModuleUpgradeListItem(1,null,null)
            )


            list.add(
                ModuleUpgradeListItem(
                    6,
                    null,
                    null
                ).apply {
                    // Type 6 rows carry an image; this screen uses a drawable resource, while the
                    // PCS screen supplies a bitmap.
                    resourceId = (R.drawable.preview_ip150)
                }
            )

            list.add(
                ModuleUpgradeListItem(
                    7,
                    null,
                    null
                ).apply {
                    label = (staticModule.getDisplayType()?.trim())
                    version = ("v" + staticModule.version?.trim())
                }
            )

            // The date row appears only once the polled status for this serial has a finish time;
            // a missing timestamp is formatted from 0L.
            GetModulesUpgradeStatusProcess.getSerialForModule(it)?.let {

                if(mModuleUpgradeStatusList.get(it)?.timeFinished != null){

                    list.add(
                        ModuleUpgradeListItem(
                            7,
                            null,
                            null
                        ).apply {
                            label = (
                                TranslationManager.getString(R.string.last_update)
                            )
                            version = (
                                (mModuleUpgradeStatusList.get(it)?.getTimeFinishedTimestamp()
                                    ?:0L).getFormattedDate("MMM d, yyyy")
                            )
                        }
                    )
                }
            }

            // Reads the picker's current selection; because entries are sorted with the highest
            // version first, a picker nobody has touched points at the highest version.
            val picker : Spinner? = requireView().findViewById(R.id.module_version_picker)
            mVersionPickerDataList.getOrNull(picker?.selectedItemPosition!!)?.let {

                // A picked version that differs from the installed one shows its type, version and
                // notes, with - for missing notes. The installed version itself shows the
                // update-progress text with its notes instead.
                if(VersionNumber.compare(it.version,staticModule.version) != 0) {
                    list.add(
                        ModuleUpgradeListItem(
                            1,
                            null,null
                        ).apply {
                            label = (
                                stringFormat(TranslationManager.getString(R.string.update_details),
                                    it.type + " " + it.version + "\n",
                                    it.whatsNew ?: "-")
                            )
                        }
                    )
                } else {
                    list.add(
                        ModuleUpgradeListItem(
                            1,
                            null,null
                        ).apply {
                            label = (
                                stringFormat(TranslationManager.getString(R.string.update_progress),
                                    staticModule.type ?: "") + "\n" + (it.whatsNew ?: "-")
                            )
                        }
                    )
                }
            }

            // Button changes have to run on the main thread, while this builder runs in
            // doInBackground, so the status update is posted. isAdded is checked again because the
            // fragment may detach before the post runs.
            Handler(Looper.getMainLooper()).post {
                if (isAdded && isModuleInUpgrade(staticModule)) {
                    showStatusOnSubmitBtn(
                        getUpgradeStatus(staticModule),
                        mModuleUpgradeStatusList.get(GetModulesUpgradeStatusProcessNew.getSerial(staticModule))?.progress
                    )
                }
            }



        }

        return list

    }

    /**
     * Same layout as the IP screen, read from mSite's PCS, with a bitmap preview loaded by Glide.
     */
    fun getPcsDataList() : ArrayList<ModuleUpgradeListItem> {

        val list = ArrayList<ModuleUpgradeListItem>()

        mSite?.let { site ->

            list.add(ModuleUpgradeListItem(1,null,null))


            list.add(
                ModuleUpgradeListItem(
                    6,
                    null,
                    null
                )
                    .apply {
                        // The cached bitmap is used when present; otherwise Glide loads the
                        // preview, and its callback fills the cache.
                        mBitmap?.let {
                            bitmap = (it)
                        }?: run{

                            // The target size is the full screen width by a third of the height;
                            // for example, 1080 by 2400 pixels gives 1080 by 800.
                            val size = getScreenSize(requireContext())

                            val x = size.widthPixels

                            val y = size.heightPixels / 3

                            Glide.with(this@ModuleUpgradeFragment)
                                .load(R.drawable.preview_pcs)
                                .fitCenter()
                                .override(x,y)
                                .into(object : CustomTarget<Drawable>(x, y) {
                                    override fun onResourceReady(
                                        resource: Drawable,
                                        transition: Transition<in Drawable>?
                                    ) {
                                        // On load, the bitmap is cached and set on this item, and
                                        // this same list is pushed to the view again, because the
                                        // earlier setDataList call had no image.
                                        val bitmap = resource.toBitmap(x, y)
                                        mBitmap = bitmap
                                        this@apply.bitmap = (bitmap)

                                        if (isAdded) {
                                            requireView().findViewById<ModuleUpgradeListView>(R.id.mainList)?.setDataList(list)
                                        }
                                    }

                                    override fun onLoadCleared(placeholder: Drawable?) {
                                    }
                                })
                        }

                    }
            )



            list.add(
                ModuleUpgradeListItem(
                    7,
                    null,
                    null
                ).apply {
                    label = (site.getPcs()?.getModuleType()?.trim())
                    version = ("v" + site.getPcs()?.getVersion()?.trim())
                }
            )


            // Same last-update rule as the IP screen, keyed by the PCS serial.
            GetModulesUpgradeStatusProcess.getSerialForModule(site.getPcs())?.let {
                if(mModuleUpgradeStatusList.get(it)?.timeFinished != null) {

                    list.add(
                        ModuleUpgradeListItem(
                            7,
                            null,
                            null
                        ).apply {
                            label = (
                                TranslationManager.getString(R.string.last_update)
                            )
                            version = (
                                (mModuleUpgradeStatusList.get(it)?.getTimeFinishedTimestamp()
                                    ?:0L).getFormattedDate("MMM d, yyyy")
                            )
                        }
                    )
                }
            }

            val picker : Spinner? = requireView().findViewById(R.id.module_version_picker)
            mVersionPickerDataList.getOrNull(picker?.selectedItemPosition!!)?.let {

                // Compared with the installed PCS version; in the equal case the progress text has
                // no release notes, unlike the IP screen.
                if(VersionNumber.compare(it.version,site.getPcs()?.getVersion()) != 0) {
                    list.add(
                        ModuleUpgradeListItem(
                            1,
                            null,null
                        ).apply {
                            label = (
                                stringFormat(TranslationManager.getString(R.string.update_details),
                                    it.type + " " + it.version + "\n",
                                    it.whatsNew ?: "-")
                            )
                        }
                    )
                } else {

                    list.add(
                        ModuleUpgradeListItem(
                            1,
                            null,null
                        ).apply {
                            label = (
                                stringFormat(TranslationManager.getString(R.string.update_progress),
                                    site.getPcs()?.getModuleType())
                            )

                        }
                    )
                }
            }


            // Posted to the main thread for the same reason as on the IP screen, keyed by the PCS.
            Handler(Looper.getMainLooper()).post {
                if (isAdded && isModuleInUpgrade(site.getPcs())) {
                    showStatusOnSubmitBtn(
                        getUpgradeStatus(site.getPcs()),
                        mModuleUpgradeStatusList.get(GetModulesUpgradeStatusProcessNew.getSerial(site.getPcs()))?.progress
                    )
                }
            }
        }

        return list
    }

    /**
     * Panel rows show the installed type and version from the panel serial, an optional
     * last-update date and a details row from mPanelVersions; the picker selection isn't read
     * here.
     */
    fun getPanelDataList() : ArrayList<ModuleUpgradeListItem> {
        val list = ArrayList<ModuleUpgradeListItem>()
        mSite?.let { site ->
            list.add(ModuleUpgradeListItem(1,null,null))


            list.add(
                ModuleUpgradeListItem(
                    7,
                    null,
                    null
                ).apply {
                    label = (getPanelType(site.getPanelSerialNo()))
                    version = ("v" + site.getPanelVersion()?.trim())
                }
            )



            // The panel serial string itself is the status key, the same string registered with
            // the poller in setUpgradeMonitoringData.
            site.getPanelSerialNo()?.let {
                if(mModuleUpgradeStatusList.get(it)?.timeFinished != null) {

                    list.add(
                        ModuleUpgradeListItem(
                            7,
                            null,
                            null
                        ).apply {
                            label = (
                                TranslationManager.getString(R.string.last_update)
                            )
                            version = (
                                (mModuleUpgradeStatusList.get(it)?.getTimeFinishedTimestamp()
                                    ?: 0L ).getFormattedDate("MMM d, yyyy")
                            )
                        }
                    )
                }
            }


            // Looks up the panel's entry by type; when there is no entry, no details row is added.
            mPanelVersions?.getVersion(getPanelType(site.getPanelSerialNo()))?.let {

                if(VersionNumber.compare(it.version,site.getPanelVersion()) != 0) {
                    list.add(
                        ModuleUpgradeListItem(
                            1,
                            null,null
                        ).apply {
                            label = (
                                stringFormat(TranslationManager.getString(R.string.update_details),
                                    it.type + " " + it.version + "\n",
                                    it.whatsNew ?: "-")
                            )

                        }
                    )
                } else {
                    list.add(
                        ModuleUpgradeListItem(
                            1,
                            null,null
                        ).apply {
                            label = (
                                stringFormat(TranslationManager.getString(R.string.update_progress),
                                    TranslationManager.getString(R.string.panel))
                            )

                        }
                    )
                }
            }

            Handler(Looper.getMainLooper()).post {
                if (isAdded && isModuleInUpgrade(site.getPanelSerialNo())) {
                    showStatusOnSubmitBtn(
                        getUpgradeStatus(site.getPanelSerialNo()),
                        mModuleUpgradeStatusList.get(site.getPanelSerialNo())?.progress
                    )
                }
            }

        }



        return list
    }

    /**
     * Camera rows: one type 7 row per valid camera with its version and up-to-date flag, then one
     * details row for each camera type that has an update.
     */
    fun getCamerasDataList() : ArrayList<ModuleUpgradeListItem> {

        val list = ArrayList<ModuleUpgradeListItem>()

        mSite?.let { site ->

            list.add(ModuleUpgradeListItem(1,null,null))

            site.getCameraFromSwanModelArrayList()?.forEach {
                if(InsightBaseActivity.checkIfSessionKeyAndSessionIdAreValid(it)){
                    list.add(
                        ModuleUpgradeListItem(
                            7,
                            null,
                            null
                        ).apply {
                            label = (it.getDisplayZoneName())
                            version = ("v" + it.getCameraVersion())

                            isLatestVersion = (true)

                            mCameraVersions?.get(it.getType()?.getText()?:"")?.let { info ->
                                isLatestVersion = (VersionNumber.compare(info.version, it.getCameraVersion()) == 0)
                            }
                        }
                    )
                }
            }

            // Tracks the types already described so that each type gets only one details row.
            // Example: two outdated cameras of the same type count as 2 but add one row.
            val submittedTypes = ArrayList<String?>()

            var cameraWithUpdatesNum = 0

            site.getCameraFromSwanModelArrayList()?.let { cameras ->

                cameras.forEach {

                    if(InsightBaseActivity.checkIfSessionKeyAndSessionIdAreValid(it)){

                        mCameraVersions?.get(it.getType()?.getText()?:"")?.let {cameraData ->

                            if(VersionNumber.compare(cameraData.version,it.getCameraVersion()) != 0){
                                cameraWithUpdatesNum++

                                // One details row per camera type
                                if(!submittedTypes.contains(it.getType()?.getText())) {

                                    submittedTypes.add(it.getType()?.getText())

                                    list.add(
                                        ModuleUpgradeListItem(
                                            1,
                                            null,
                                            null
                                        ).apply {
                                            label = (
                                                stringFormat(
                                                    TranslationManager.getString(R.string.update_details),
                                                    it.getType()!!.getText() + " " + cameraData.version + "\n",
                                                    cameraData.whatsNew ?: "-"
                                                )
                                            )
                                        }
                                    )
                                }
                            }
                        }
                    }
                }

            }

            // Camera updates reveal the bottom bar on the main thread; this screen never calls
            // showStatusOnSubmitBtn.
            Handler(Looper.getMainLooper()).post {
                if (isAdded && cameraWithUpdatesNum > 0) {
                    requireView().findViewById<RelativeLayout>(R.id.bottomContainer).visibility = View.VISIBLE
                }
            }
        }

        return list

    }




    /**
     * Starts up to five independent checks: camera info, generic module versions, IP versions, PCS
     * versions and panel versions. Each response stores its result, clears its running flag and
     * calls reloadList; responses that arrive after detach are dropped and their flag stays set.
     */
    fun checkForUpdates() {

        if(!isAdded){
            return
        }


        mCheckForCameraUpdatesRunning = true

        // The result is also stored in RuntimeStatusManager, which startCameraUpdate later asks
        // for each camera type's download url.
        GetCameraUpdateInfoProcess().run(context,object : GetCameraUpdateInfoProcess.OnCompletionListener{
            override fun onProcessCompleted(
                process: GetCameraUpdateInfoProcess,
                result: HashMap<String, SoftwareUpdateInfo>
            ) {
                if(isAdded) {
                    RuntimeStatusManager.getInstance().setCameraUpgradeInfoList(
                        result
                    )
                    mCameraVersions = result
                    mCheckForCameraUpdatesRunning = false
                    reloadList()
                }
            }

            override fun onRequestCompleted(
                process: GetCameraUpdateInfoProcess,
                key: String?,
                info: SoftwareUpdateInfo?
            ) {
            }
        })

        mCheckForModuleUpdatesRunning = true

        // For the generic check, a null version selects the V request, which sends no serial.
        getBasicRequest(null, object : BasicRequest.ResponseListener{
            override fun onResponse(response: BasicRequest.Response?) {
                if(isAdded) {
                    mModuleVersions = ModuleVersionResponse.fromJSON(response?.data, ModuleVersionResponse::class.java)
                    mCheckForModuleUpdatesRunning = false
                    reloadList()
                }
            }

        },getSwanVersionType(null)).execute(context)

        // Module-specific checks pass the serial and the installed version, so the request type
        // follows that module's firmware version.
        mV5Site?.getStaticIpOrIpModule()?.let {
            mCheckForIpModuleUpdatesRunning = true
            getBasicRequest(it.serial, object : BasicRequest.ResponseListener{
                override fun onResponse(response: BasicRequest.Response?) {
                    if(isAdded) {
                        mIpModuleVersions = ModuleVersionResponse.fromJSON(
                            response?.data,
                            ModuleVersionResponse::class.java
                        )
                        mCheckForIpModuleUpdatesRunning = false
                        reloadList()
                    }
                }

            },getSwanVersionType(it.version)).execute(context)
        }

        mSite?.getPcs()?.let { pcs ->
            mCheckForPcsModuleUpdatesRunning = true

            getBasicRequest(pcs.getSerial(), object : BasicRequest.ResponseListener{
                override fun onResponse(response: BasicRequest.Response?) {
                    if(isAdded) {
                        mPcsModuleVersions = ModuleVersionResponse.fromJSON(
                            response?.data,
                            ModuleVersionResponse::class.java
                        )
                        mCheckForPcsModuleUpdatesRunning = false
                        reloadList()
                    }
                }

            }, getSwanVersionType(pcs.getVersion())).execute(context)
        }

        mCheckForPanelUpdatesRunning = true

        // The panel check always runs, even when the panel serial passed to getPanelType is null.
        SwanGetPanelVersions(getPanelType(mSite?.getPanelSerialNo()),object : BasicRequest.ResponseListener{
            override fun onResponse(response: BasicRequest.Response?) {

                if(isAdded) {
                    mPanelVersions = ModuleVersionResponse.fromJSON(
                        response?.data,
                        ModuleVersionResponse::class.java
                    )
                    mCheckForPanelUpdatesRunning = false
                    reloadList()
                }
            }
        }).execute(context)

        requireView().findViewById<ModuleUpgradeListView>(R.id.mainList)?.refresh()

    }


    /**
     * Maps the request type to a request class. V ignores the serial, while V2 and WOLF send it;
     * every variant carries mBetaKey.
     */
    private fun getBasicRequest(
        serial: String?,
        responseListener: BasicRequest.ResponseListener,
        swanVersionType: SwanVersionType
    ): BasicRequest {
        return when(swanVersionType) {
            SwanVersionType.V -> SwanGetModuleVersions(responseListener, mBetaKey)

            SwanVersionType.V2 -> SwanGetModuleVersions2(serial,mBetaKey, responseListener)

            SwanVersionType.WOLF -> SwanGetModuleVersionsWolf(serial,mBetaKey,responseListener)
        }

    }

    /**
     * Picks the version request type for the given module firmware version; no version means the generic request.
     * */
    private fun getSwanVersionType(version: String?): SwanVersionType {

        // Example: a null version gives V; any version that compares at or above 5.03.20 gives
        // WOLF, and anything lower gives V2.
        if(version != null) {
            return if (VersionNumber.compare(version, "5.03.20") >= 0) {
                SwanVersionType.WOLF
            } else {
                SwanVersionType.V2
            }
        }

        return SwanVersionType.V
    }


    /**
     * Request variants for module version lookups, chosen by getSwanVersionType.
     */
    enum class SwanVersionType{
        V,
        V2,
        WOLF
    }



    /**
     * With a beta key, every type reads mModuleVersions. Otherwise, types starting with pcs in any
     * case read the PCS list, and every other type, including null, reads the IP list.
     */
    fun getModuleVersionList(type: String?) : ModuleVersionResponse? {

        val list = if(isBetaKeyEnabled()){
            mModuleVersions
        }else{
            when {
                type?.lowercase(Locale.getDefault())?.startsWith("pcs") == true -> mPcsModuleVersions
                else -> mIpModuleVersions
            }
        }

        return list
    }

    /**
     * Returns null when the chosen list is missing or has no entry for the type; callers then
     * treat the module as up to date or leave it out of the queue.
     */
    fun getModuleLatestVersion(type: String?) : ModuleVersion? {

        getModuleVersionList(type).let {
            return it?.getVersion(type)
        }

    }


    /**
     * Both null and empty text count as no key.
     */
    fun isBetaKeyEnabled() : Boolean{
        return mBetaKey.isNullOrEmpty() == false
    }

    /**
     * Gets all the modules that need to be monitored and add it on the monitoring process.
     *
     * */
    fun setUpgradeMonitoringData(){

        // Clearing first means repeated calls replace the registered set.
        mGetModuleUpgradeStatusProcess.clear()

        mSite?.let {

            it.getIpModule()?.let { ipModule ->
                mGetModuleUpgradeStatusProcess.add(ipModule)
            }

            it.getPcs()?.let { pcs ->
                mGetModuleUpgradeStatusProcess.add(pcs)
            }

            // The panel is registered by its serial string rather than by an object; status
            // lookups later key on that same string.
            it.getPanelSerialNo()?.let {
                mGetModuleUpgradeStatusProcess.add(it)
            }

            it.getCameraFromSwanModelArrayList()?.forEach {

                if(InsightBaseActivity.checkIfSessionKeyAndSessionIdAreValid(it)){
                    mGetModuleUpgradeStatusProcess.add(it)

                }

            }

        }
    }

    /**
     * This function disable the update button for 10 seconds and then come back.
     *
     * */
    fun disableUpdateBtnOnTrigger(){

        // Locks the button and picker right away, then checks again after 10000 ms. Only the IP,
        // PCS and panel screens restore the button then, and only if their serial is no longer
        // upgrading.
        requireView().findViewById<UpdateSubmitButton>(R.id.updateBtn)?.isEnabled = false

        requireView().findViewById<UpdateSubmitButton>(R.id.updateBtn)?.backgroundTintList = resources.getColorStateList(R.color.purple_btn_updating)

        requireView().findViewById<UpdateSubmitButton>(R.id.updateBtn)?.setText(TranslationManager.getString(R.string.updating_status))

        requireView().findViewById<Spinner?>(R.id.module_version_picker)?.isEnabled = false


        Handler(Looper.getMainLooper()).postDelayed({

            if(isAdded) {
                mSite?.let {

                // The 403 branch restores the button but leaves the picker disabled; other
                // categories restore nothing.
                when (mCurrentCategory) {
                    401,
                    402 -> {

                        // Category 402 checks the PCS serial, and 401 checks the IP module's
                        // serial.
                        val checkSerial =
                            (if (mCurrentCategory == 402) it.getPcs() else it.getIpModule())?.getSerial()

                        if (!isModuleInUpgrade(checkSerial)) {
                            requireView().findViewById<UpdateSubmitButton>(R.id.updateBtn)?.isEnabled =
                                true

                            requireView().findViewById<UpdateSubmitButton>(R.id.updateBtn)?.backgroundTintList =
                                ColorStateList.valueOf(Color.TRANSPARENT)

                            requireView().findViewById<UpdateSubmitButton>(R.id.updateBtn)?.setText(
                                TranslationManager.getString(R.string.update))

                            requireView().findViewById<Spinner>(R.id.module_version_picker)?.isEnabled =
                                true
                        }
                    }
                    403 -> {

                        if (!isModuleInUpgrade(mSite?.getPanelSerialNo())) {
                            requireView().findViewById<UpdateSubmitButton>(R.id.updateBtn)?.isEnabled =
                                true

                            requireView().findViewById<UpdateSubmitButton>(R.id.updateBtn)?.backgroundTintList =
                                ColorStateList.valueOf(Color.TRANSPARENT)

                            requireView().findViewById<UpdateSubmitButton>(R.id.updateBtn)?.setText(
                                TranslationManager.getString(R.string.update))


                        }
                    }
                }
            }
        }
        },10000)

    }

    /**
     * Adds module on the update queue to remember which modules are records now of her upgrades
     * status.
     *
     * @param serial(String?) The serial number whose module will update.
     * */
    fun addModuleInUpgrade(serial : String?){
        // Empty or null serials and serials already listed are ignored, so each serial appears at
        // most once.
        if(!TextUtils.isEmpty(serial) && !mUpdatingModulesList.contains(serial)){
            synchronized(mUpdatingModulesList) {
                mUpdatingModulesList.add(serial!!)
            }

        }
    }

    /**
     * Remove the module from the queue to not record it in updates.
     *
     * @param serial(String?) the serial number that belongs to the module that will remove from upgrades.
     * */
    fun removeModuleInUpgrade(serial: String?){
        // Removing a serial that isn't listed leaves the list unchanged.
        if(!TextUtils.isEmpty(serial)){
            synchronized(mUpdatingModulesList) {
                mUpdatingModulesList.remove(serial!!)
            }
        }
    }


    /**
     * Return true or false if the module is upgrading right now.
     *
     * @param module(Any?) The module or its serial number
     * @return (Boolean) true if is in upgrades and false if it is not.
     * */
    fun isModuleInUpgrade(module: Any?) : Boolean{
        // Accepts a module or a serial; a value with no derivable serial is never treated as
        // upgrading.
        val serial = GetModulesUpgradeStatusProcessNew.getSerial(module)

        serial?.let {
            return mUpdatingModulesList.contains(it)
        }

        return false
    }

    /**
     * Returns upgrades status from the list.
     *
     * @param module(Any?) the module or its serial number
     *
     * @return (Int) The status number.
     *
     * */
    fun getUpgradeStatus(module: Any?) : Int{

        val serial = GetModulesUpgradeStatusProcessNew.getSerial(module)

        // Gives 0 for untracked serials even when a polled status exists. Otherwise the status
        // class derives the number from the module and its latest response, which may be null.
        return if(isModuleInUpgrade(serial)){
            GetModulesUpgradeStatusProcessNew.getUpgradeStatus(module,mModuleUpgradeStatusList.get(serial))
        }else{
            0
        }
    }

    fun startIpModuleUpdate(){

        // The guards run in this order, so the static-site dialog only appears once the system is
        // disarmed.
        if(!checkSystemDisarmed()) return

        if(!checkStaticSite()) return



        mSite?.getIpModule()?.let {Ip->

            addModuleInUpgrade(Ip.getSerial())
            // The serial is tracked before the request starts, so rebuilds triggered by polling
            // already treat the module as upgrading.
            disableUpdateBtnOnTrigger()
            // On the IP screen the picked version is sent, which may be lower than the highest;
            // elsewhere the latest version for the module type is sent, or null when none is
            // known.
            val ipVersion = if(mCurrentCategory == 401){
                val picker : Spinner? = requireView().findViewById(R.id.module_version_picker)
                mVersionPickerDataList.getOrNull(picker?.selectedItemPosition!!)
            }else {
                getModuleLatestVersion(mSite?.getIpModule()?.getModuleType())
            }

            // The listener callbacks do nothing; progress reaches the screen only through the
            // status poller.
            ModuleUpgradeProcess(mSite, Ip, ipVersion).setOnCompletionListener(object : ModuleUpgradeProcess.OnCompletionListener{
                override fun onStatusChange(
                    process: ModuleUpgradeProcess?,
                    type: Int,
                    data: Any?,
                    message: String?
                ) {
                    if(isAdded) {
                    }
                }

                override fun onProcessFinish(process: ModuleUpgradeProcess?) {

                }
            }).startUpdate(context,true)

        }
    }
    /**
     * Mirrors startIpModuleUpdate for the PCS, reading the picker only on screen 402.
     */
    fun startPcsUpdate(){

        if(!checkSystemDisarmed()) return

        if(!checkStaticSite()) return



        mSite?.getPcs()?.let {pcs ->

            addModuleInUpgrade(pcs.getSerial())
            disableUpdateBtnOnTrigger()
            val pcsVersion = if(mCurrentCategory == 402){
                val picker : Spinner? = requireView().findViewById(R.id.module_version_picker)
                mVersionPickerDataList.getOrNull(picker?.selectedItemPosition!!)
            }else {
                getModuleLatestVersion(mSite?.getPcs()?.getModuleType())
            }
            ModuleUpgradeProcess(mSite,pcs, pcsVersion).setOnCompletionListener(object : ModuleUpgradeProcess.OnCompletionListener{
                override fun onStatusChange(
                    process: ModuleUpgradeProcess?,
                    type: Int,
                    data: Any?,
                    message: String?
                ) {
                    if(isAdded) {
                    }
                }

                override fun onProcessFinish(process: ModuleUpgradeProcess?) {

                }
            }).startUpdate(context,true)

        }


    }
    /**
     * The panel upgrade is sent through the site's IP module, or through its PCS when there is no
     * IP module; with neither, nothing happens.
     */
    fun startPanelUpdate(){

        if(!checkSystemDisarmed()) return

        if(!checkStaticSite()) return

        mSite?.let { site ->

            (site.getIpModule()?:site.getPcs())?.let {

                addModuleInUpgrade(site.getPanelSerialNo())

                // Status 1 shows the updating state on the button immediately, before any poll
                // result arrives.
                showStatusOnSubmitBtn(1, null)

                disableUpdateBtnOnTrigger()

                // The version sent is the mPanelVersions entry for the panel type; the response
                // body isn't read.
                SwanInitPanelUpgrade(it.getXoradrr(),
                    it.getSerial(),
                    it.getModulePassword(),
                    site.getPanelSerialNo(),
                    mPanelVersions?.getVersion(getPanelType(site.getPanelSerialNo())),
                    object : BasicRequest.ResponseListener {
                        override fun onResponse(response: BasicRequest.Response?) {
                        }
                    }
                ).execute(context)


            }
        }

    }
    /**
     * Builds one queue request holding every IP and PCS module that differs from its latest
     * version, then executes it; the queue runs even when no entry was added.
     */
    fun startUpgradeQueue(){

        if(!checkSystemDisarmed()) return

        if(!checkStaticSite()) return


        mSite?.let {

            val queue = SwanUpgradeQueue(object : BasicRequest.ResponseListener {
                override fun onResponse(response: BasicRequest.Response?) {
                }
            })

            it.getIpModule()?.let {

               getModuleLatestVersion(it.getModuleType())?.let {latestVersion->

                   if(VersionNumber.compare(latestVersion.version,it.getVersion()) != 0){

                       addModuleInUpgrade(it.getSerial())

                       // The module password falls back to the site server password. A public IP
                       // and port are sent only for static-IP-only sites; otherwise empty text and
                       // 0 are sent.
                       queue.add(mSite!!,
                           it.getModuleType(),
                           it.getSerial(),
                           it.getModulePassword()?: mSite!!.getSiteServerPassword(),
                           it.getModuleMac(),
                           it.getSerial(),
                           if(mSite!!.isStaticIpOnlySite()) mSite!!.getStaticIpData().publicIp else "",
                           if(mSite!!.isStaticIpOnlySite()) mSite!!.getStaticIpData().publicPort else 0,
                           latestVersion
                       )
                   }

               }

            }

            it.getPcs()?.let {

                getModuleLatestVersion(it.getModuleType())?.let {latestVersion->

                    if(VersionNumber.compare(latestVersion.version,it.getVersion()) != 0){

                        addModuleInUpgrade(it.getSerial())

                        // PCS entries never carry a public address: empty text and port 0.
                        queue.add(mSite!!,
                            it.getModuleType(),
                            it.getSerial(),
                            it.getModulePassword()?:mSite!!.getSiteServerPassword(),
                            it.getModuleMac(),
                            it.getSerial(),
                            "",
                            0,
                            latestVersion
                        )
                    }

                }

            }

            queue.execute(context)


        }


    }
    /**
     * A null camera upgrades every camera on the site, and each camera still has to pass the
     * session check. Only the disarm guard applies here.
     */
    fun startCameraUpdate(camera: CameraFromSwanModel?){

        if(!checkSystemDisarmed()) return


        val updateRequestSet = BasicRequestSet()


        (if(camera == null){

            mSite?.getCameraFromSwanModelArrayList()

        }else{
            ArrayList<CameraFromSwanModel>().apply { add(camera)    }
        })?.forEachIndexed { index, cameraFromSwanModel ->

            if(InsightBaseActivity.checkIfSessionKeyAndSessionIdAreValid(cameraFromSwanModel)){

                // The download url comes from the info stored by checkForUpdates; before that
                // check answers, it is empty text.
                var url = RuntimeStatusManager.getInstance().getCameraUpgradeInfo(cameraFromSwanModel.getType())?.url?:""

                CameraRequestUpgrade(cameraFromSwanModel, url, null).apply {

                    // The tag is the camera's index in the list being iterated.
                    setTag(index)

                    updateRequestSet.addRequest(this)

                    addModuleInUpgrade(cameraFromSwanModel.getSerialNumber())

                }


            }
        }

        // Upgrading all cameras hides the bottom bar that the camera screen shows when updates are
        // pending.
        if(camera == null) {
            requireView().findViewById<RelativeLayout>(R.id.bottomContainer).visibility = View.GONE
        }

        // Responses are not read; camera progress comes from the poller.
        updateRequestSet.run(context, object : BasicRequestSet.OnCompletionListener {
            override fun onRequestCompleted(requestSet: BasicRequestSet?, key: Int, response: BasicRequest.Response?) {
            }

            override fun onRequestSetCompleted(requestSet: BasicRequestSet?) {
            }
        })
    }




    /**
     * Maps a status to the bottom button: 1 is updating with an optional percent, 4 is validating,
     * 2 is success plus a dialog, and 3 is failure. Other values, including 0 and null, change
     * nothing on screen but are still recorded.
     */
    fun showStatusOnSubmitBtn(status : Int?, progress : Int?){

        mLastShownStatus = status

        if(status == 1) {

            requireView().findViewById<RelativeLayout>(R.id.bottomContainer).visibility = View.VISIBLE

            requireView().findViewById<UpdateSubmitButton>(R.id.updateBtn)?.isEnabled = false

            requireView().findViewById<UpdateSubmitButton>(R.id.updateBtn)?.backgroundTintList = resources.getColorStateList(R.color.purple_btn_updating)

            requireView().findViewById<Spinner?>(R.id.module_version_picker)?.isEnabled = false


            requireView().findViewById<UpdateSubmitButton>(R.id.updateBtn)?.showProgress()

            // Example: status 1 with progress 42 shows the updating text followed by 42%, while
            // null progress shows the text alone.
            requireView().findViewById<UpdateSubmitButton>(R.id.updateBtn)?.setText(TranslationManager.getString(R.string.updating_status) + (if (progress != null) "$progress%" else ""))
        }
        else if (status == 4){
            // Status 4 changes only the label and keeps the disabled state that status 1 set.
            requireView().findViewById<UpdateSubmitButton>(R.id.updateBtn)?.setText(TranslationManager.getString(R.string.validating_status))
        }
        else if(status == 2){
            requireView().findViewById<UpdateSubmitButton>(R.id.updateBtn)?.hideProgress()

            requireView().findViewById<RelativeLayout>(R.id.bottomContainer).visibility = View.VISIBLE
            requireView().findViewById<UpdateSubmitButton>(R.id.updateBtn)?.isEnabled = false

            requireView().findViewById<UpdateSubmitButton>(R.id.updateBtn)?.backgroundTintList = resources.getColorStateList(R.color.purple_btn_update_finished)
            requireView().findViewById<UpdateSubmitButton>(R.id.updateBtn)?.setText(TranslationManager.getString(R.string.update_successful)?.uppercase(Locale.getDefault()))

            requireView().findViewById<Spinner?>(R.id.module_version_picker)?.isEnabled = false


            // Status 2 also opens the completion dialog, whose button finishes the activity.
            showCompleteDialog()
        }
        else if(status == 3){
            requireView().findViewById<UpdateSubmitButton>(R.id.updateBtn)?.hideProgress()

            requireView().findViewById<RelativeLayout>(R.id.bottomContainer).visibility = View.VISIBLE
            requireView().findViewById<UpdateSubmitButton>(R.id.updateBtn)?.isEnabled = false
            requireView().findViewById<Spinner?>(R.id.module_version_picker)?.isEnabled = false
            requireView().findViewById<UpdateSubmitButton>(R.id.updateBtn)?.backgroundTintList = resources.getColorStateList(R.color.purple_btn_update_finished)
            requireView().findViewById<UpdateSubmitButton>(R.id.updateBtn)?.setText(TranslationManager.getString(R.string.update_failed)?.uppercase(Locale.getDefault()))
        }



    }

    /**
     * Returns the disarm state from RuntimeStatusManager. When the system is armed, it shows the
     * disarm dialog unless one is already showing; the dialog's positive button only dismisses it.
     */
    fun checkSystemDisarmed(): Boolean {

        val disarmed = RuntimeStatusManager.getInstance().siteIsDisarmed()

        if (!disarmed) {
            if (mDisarmDialog == null || !mDisarmDialog!!.isShowing()) {

                mDisarmDialog = SimpleInstallerDialog(requireContext()).setDialogTitle(
                    TranslationManager.getString(
                        R.string.disarm_system_message
                    )
                ).setOnActionListener(object : SimpleDialog.OnActionListener {
                    override fun onShow(dialog: SimpleDialog) {}

                    override fun onViewClick(dialog: SimpleDialog, v: View) {
                        if (v == dialog.positiveButton) {
                            dialog.dismiss()
                        }
                    }
                })
                mDisarmDialog?.show()
            }
        }
        return disarmed
    }

    fun checkStaticSite() : Boolean{

        // Static IP sites need public access data; otherwise a valid static IP setup must expose a public address
        var valid = if (mSite?.isStaticIpOnlySite() == true) {
            mSite?.getStaticIpData()?.hasPublic() == true
        } else if (mV5Site?.staticIpData?.isValid() == true) {
            mV5Site?.staticIpData?.hasPublic() == true
        } else {
            true
        }
        // Example: a site that isn't static-only and has no valid V5 static data passes with true.
        // A failing check shows the public IP and port dialog unless that dialog is already
        // showing.
        if (!valid) {
            if (mStaticSiteDialog == null || !mStaticSiteDialog!!.isShowing()) {

                mStaticSiteDialog =
                    SimpleInstallerDialog(requireContext()).setDialogTitle(
                        TranslationManager.getString(
                            R.string.provide_public_ip_port
                        )
                    )
                        .setOnActionListener(object : SimpleDialog.OnActionListener {
                            override fun onShow(dialog: SimpleDialog) {}

                            override fun onViewClick(dialog: SimpleDialog, v: View) {}
                        })
                mStaticSiteDialog?.show()
            }
        }

        return valid
    }

    /**
     * Refreshes the picker entries for the current screen; the adapter and its selection listener
     * are created on the first call only.
     */
    fun setupVersionPicker(){

        if(mVersionPickerAdapter == null){
            mVersionPickerAdapter = object :
                ArrayAdapter<ModuleVersion>(requireContext(),
                                            R.layout.support_simple_spinner_dropdown_item,
                                            mVersionPickerDataList
                                            ) {
                override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                    return getDefaultView(position, convertView, parent)
                }
                override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
                    return getDefaultView(position, convertView, parent)
                }

                fun getDefaultView(position: Int, convertView: View?, parent: ViewGroup) : View{

                    var convertView = convertView

                    if(convertView == null){
                        convertView = LayoutInflater.from(context).inflate(R.layout.support_simple_spinner_dropdown_item, null)
                    }

                    (convertView as? TextView)?.apply {
                        // Entries are labelled by file name; entries without one are filtered out
                        // below, so they never reach the adapter.
                        text = mVersionPickerDataList.getOrNull(position)?.filename
                    }


                    return convertView!!
                }
            }.apply {

                val picker : Spinner? = requireView().findViewById(R.id.module_version_picker)
                picker?.adapter = this

                (picker as? Spinner)?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener{
                    // Every selection rebuilds the list, so the details row follows the picked
                    // version.
                    override fun onItemSelected(p0: AdapterView<*>?, p1: View?, p2: Int, p3: Long) {
                        reloadList()
                    }

                    override fun onNothingSelected(p0: AdapterView<*>?) {

                    }
                }

            }
        }

        var type : String? = null

        when(mCurrentCategory){
            401 -> {
                // The V5 module's display type chooses the IP or PCS version list; the panel type
                // comes from the V5 panel serial.
                type = mV5Site?.getStaticIpOrIpModule()?.getDisplayType()
            }
            402 -> {
                type = mV5Site?.getPcsModule()?.getDisplayType()
            }
            403 -> {
                type = getPanelType(mV5Site?.readPanelSerial())
            }
        }

        mVersionPickerDataList?.clear()

        var versions = (when(mCurrentCategory){
            // The overview gets no picker entries; the panel screen uses panel versions, and the
            // rest use the module list for the type.
            0 -> null
            403 -> mPanelVersions
            else -> getModuleVersionList(type)
        })

        versions?.versionList?.forEach {
            if(!TextUtils.isEmpty(it?.filename)){
                mVersionPickerDataList.add(it)
            }
        }

        // Newest versions first
        Collections.sort(mVersionPickerDataList, Comparator<ModuleVersion> { first, second ->
            VersionNumber.compare(first?.version, second?.version)
        })
        // Sorting and then reversing turns versions a < b < c into c, b, a, so position 0 is the
        // highest.
        mVersionPickerDataList.reverse()

        mVersionPickerAdapter?.notifyDataSetChanged()


    }

    /**
     * Also stores the key in the arguments, so onViewCreated reads it back after recreation; null
     * is saved as empty text, which isBetaKeyEnabled treats as no key. Returns this for chaining.
     */
    fun setBetaKey(key: String?) : ModuleUpgradeFragment {

        mBetaKey = key

        arguments = (arguments?: Bundle()).apply {

            putString(EXTRA_BETA_KEY, mBetaKey?:"")
        }

        return this
    }

    fun getBetaKey() : String? {
        return mBetaKey
    }


    /**
     * Button handler that only dismisses the alert, which keeps the user on this screen.
     */
    private class StayClickListener(private val dialog: YesNoInstallerDialog) : View.OnClickListener {
        override fun onClick(v: View) {
            dialog.dismiss()
        }
    }

    /**
     * True while the last shown status was updating or validating.
     */
    fun isModuleUpdating(): Boolean {
        return (mLastShownStatus == 1 || mLastShownStatus == 4)
    }

    /**
     * Name used in the upgrade alert and the completion dialog; empty on the overview and the
     * camera screen.
     */
    fun getModuleName(): String {
        return when(mCurrentCategory){
            401 -> mSite?.getIpModule()?.getModuleType()?:""

            402 -> mSite?.getPcs()?.getModuleType()?:""

            403 -> getPanelType(mSite?.getPanelSerialNo())

            else -> ""
        }
    }

    /**
     * Shows the alert only during an upgrade; otherwise this method does nothing.
     */
    fun onBackPressed(){
        if(isModuleUpdating()){
            showUpdateProcessAlert()
        }
    }

    /**
     * A dialog that can't be cancelled: stay dismisses it, and go back finishes the activity.
     */
    private fun showUpdateProcessAlert() {
        val dialog = YesNoInstallerDialog(
            requireContext(),
            stringFormat(TranslationManager.getString(R.string.module_upgrade_started),getModuleName()),
            TranslationManager.getString(R.string.module_will_reboot))
        dialog.setCancelable(false)
        dialog.setNegativeButton(TranslationManager.getString(R.string.stay).uppercase(Locale.getDefault()))?.setOnClickListener(StayClickListener(dialog))
        dialog.setPositiveButton(TranslationManager.getString(R.string.go_back).uppercase(Locale.getDefault()))?.setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View) {
                goToSiteList()
                dialog.dismiss()
            }
        })
        dialog.show()
    }

    /**
     * A dialog that can't be cancelled, with one button; onShow relabels the positive button and
     * hides the negative and neutral ones.
     */
    private fun showCompleteDialog() {
        SimpleInstallerDialog(requireContext()).apply {
            setCancelable(false)
            setDialogTitle(stringFormat(TranslationManager.getString(R.string.module_upgrade_completed), getModuleName()))
            setDialogMessage(TranslationManager.getString(R.string.log_in_again))
            setOnActionListener(object : SimpleDialog.OnActionListener {
                override fun onShow(dialog: SimpleDialog) {
                    dialog.positiveButton.text = TranslationManager.getString(R.string.go_back_installer_site_list)
                    dialog.negativeButton.visibility = View.GONE
                    dialog.neutralButton.visibility = View.GONE
                }

                override fun onViewClick(dialog: SimpleDialog, v: View) {
                    if (v == dialog.positiveButton) {
                        goToSiteList()
                    }
                }
            }).show()
        }
    }

    /**
     * Going back to the site list means finishing the hosting activity.
     */
    private fun goToSiteList() {
        requireActivity().finish()
    }

}
