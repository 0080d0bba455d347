/*
 * Shows a panic screen with police, fire, medical and location-share buttons, and sends the chosen
 * alarm through the site's panel module or, when that is not possible or the panel refuses, to
 * each camera with a valid session. reloadUI decides which buttons are enabled from the current
 * area, the area list fetched from the cameras and the stored panic contacts, and onResume runs it
 * again each time the screen returns. A send disables all buttons, slides up the bottom status
 * strip and passes the outcome to showResult, which animates the result and later re-enables
 * everything. Sharing location first passes a permission check, then takes the first location fix
 * and opens an SMS to the selected contacts. Panel users, refreshed while the fragment is resumed,
 * and up to three camera accounts supply the names shown in the second status line.
 */
package com.renvotra.gold.Fragments

import android.Manifest
import android.animation.Animator
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.renvotra.ApplicationController
import com.renvotra.gold.Area
import com.renvotra.gold.CustomViews.PanicOptionButton
import com.renvotra.gold.CustomViews.PanicStatusItemView
import com.renvotra.gold.InsightBaseActivity
import com.renvotra.gold.Interfaces.IPanel
import com.renvotra.gold.Interfaces.TAction
import com.renvotra.gold.Managers.GeneralSettingsManager
import com.renvotra.gold.Managers.RuntimeStatusManager
import com.renvotra.gold.Managers.TranslationManager
import com.renvotra.gold.Models.Alarm
import com.renvotra.gold.Models.CameraGetConfigResponse
import com.renvotra.gold.Models.Contact
import com.renvotra.gold.Models.GetAreasResponse
import com.renvotra.gold.PNNeware
import com.renvotra.gold.PNPanel
import com.renvotra.gold.PanelUsersModel
import com.renvotra.gold.R
import com.renvotra.gold.TabMainPanel
import com.renvotra.gold.getDisplayCode
import com.renvotra.gold.getInt
import com.renvotra.gold.sendSMS
import com.renvotra.gold.shake
import com.renvotra.gold.stringFormat
import com.renvotra.gold.volley.BasicRequest
import com.renvotra.gold.volley.BasicRequestSet
import com.renvotra.gold.volley.CameraRequestGetAreas
import com.renvotra.gold.volley.CameraRequestSetPanic
import com.renvotra.gold.volley.GetUsersProcess

import java.util.Locale
import java.util.concurrent.CopyOnWriteArrayList

import timber.log.Timber

/**
 * Also acts as the location listener for location sharing, and as a RuntimeStatusManager listener
 * while resumed, so the panel user list stays current.
 */
class PanicAlertFragment : Fragment(), LocationListener, RuntimeStatusManager.OnPanelUserListUpdatedListener {

    /** The activity this fragment is attached to. */
    private val lifecycleActivity: androidx.fragment.app.FragmentActivity? get() = activity


    /**
     * Contacts who receive the shared-location SMS. reloadUI rebuilds this list on each call, and
     * a non-empty list is what enables the share button.
     */
    var mContactSelectionList = ArrayList<Contact>()
    var mPanicOptions: Alarm? = null
    var mAreaResponse: GetAreasResponse? = null
    /**
     * Index into the fetched area list; the default -1 makes getOrNull return null, so only
     * mArea's own panic types count until setArea supplies an index.
     */
    var mAreaIndex = -1
    var mArea: Area? = null
    /**
     * Set by the share button and cleared by the first location fix it consumes, so one press
     * sends one SMS, even though two providers may report.
     */
    var mShareCurrentLocation = false
    var mLocationManager: LocationManager? = null
    /**
     * Panel users other than the logged-in one; getUserNameList prefers this list over
     * mCameraUserListData.
     */
    var mPanelUserListData = ArrayList<PanelUsersModel>()
    /**
     * At most the first three camera accounts from the last GetUsersProcess result.
     */
    var mCameraUserListData = ArrayList<CameraGetConfigResponse.Account>()
    var mUsersProcess: GetUsersProcess? = null
    var mGetAvailablePanicOptionsRunning = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_panic_alert, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The safe cast leaves the manager null when no context or service is available; every
        // later use goes through ?., so location calls then do nothing.
        mLocationManager = context?.getSystemService(Context.LOCATION_SERVICE) as? LocationManager

        val instructionView = requireView().findViewById<RelativeLayout>(R.id.instructionView)
        // The panic buttons themselves do not act on a click; they report state changes here and
        // are dispatched by view identity.
        shake(instructionView, null)

        // triggers
        val onActionListener = object : PanicOptionButton.OnActionListener() {
            override fun onStateChange(view: PanicOptionButton, state: Int) {
                super.onStateChange(view, state)

                // Only state 2 starts an action; other states just fall through to the base
                // handling.
                if (state == 2) {
                    if (view == requireView().findViewById<PanicOptionButton>(R.id.policeBtn)) {
                        onPoliceBtnTrigger()
                    } else if (view == requireView().findViewById<PanicOptionButton>(R.id.shareBtn)) {
                        onShareBtnTrigger()
                    } else if (view == requireView().findViewById<PanicOptionButton>(R.id.fireBtn)) {
                        onFireBtnTrigger()
                    } else if (view == requireView().findViewById<PanicOptionButton>(R.id.medicalBtn)) {
                        onMedicalBtnTrigger()
                    }
                }
            }

            override fun onAnimationEnd(view: PanicOptionButton, animation: Animator?) {
                super.onAnimationEnd(view, animation)
            }
        }

        arrayOf(
            requireView().findViewById<PanicOptionButton>(R.id.policeBtn),
            requireView().findViewById<PanicOptionButton>(R.id.shareBtn),
            requireView().findViewById<PanicOptionButton>(R.id.fireBtn),
            requireView().findViewById<PanicOptionButton>(R.id.medicalBtn)
        ).forEach {
            it.setOnActionListener(onActionListener)
        }

        // Both fetches run asynchronously: the area response later calls reloadUI again, and the
        // camera users fill the name list used after a successful send.
        getAvailablePanicOptions()
        getCameraUsers()

        val statusContainer = requireView().findViewById<LinearLayout>(R.id.statusContainer)
        // The status strip stays hidden until sendPanic calls toggleStatusContainer(true).
        statusContainer.visibility = View.GONE
    }

    fun onPoliceBtnTrigger() {
        val policeBtn = requireView().findViewById<PanicOptionButton>(R.id.policeBtn)
        sendPanic(
            policeBtn,
            PNPanel.PanelPanicType.PanelPanicTypeEmergency,
            TranslationManager.getString(R.string.panic_sent)?.uppercase(Locale.getDefault()),
            TranslationManager.getString(R.string.fail_to_send)?.uppercase(Locale.getDefault())
        )
    }

    fun onShareBtnTrigger() {
        // Arms the one-shot flag before any location request, so a fix delivered at once from the
        // last known location is still used.
        mShareCurrentLocation = true
        val sharePanic = requireView().findViewById<PanicOptionButton>(R.id.shareBtn)
        // Puts the share button back to state 0 at once, because completion is shown only on
        // failure, through showFailedLocationSharing.
        sharePanic.setState(0)
        // Passing true allows the permission request or rationale dialog; the result comes back
        // through onRequestPermissionResult, which checks again without prompting.
        initLocationListener(true)
    }

    fun onFireBtnTrigger() {
        val fireBtn = requireView().findViewById<PanicOptionButton>(R.id.fireBtn)
        sendPanic(
            fireBtn,
            PNPanel.PanelPanicType.PanelPanicTypeFire,
            TranslationManager.getString(R.string.panic_sent)?.uppercase(Locale.getDefault()),
            TranslationManager.getString(R.string.fail_to_send)?.uppercase(Locale.getDefault())
        )
    }

    fun onMedicalBtnTrigger() {
        val medicalBtn = requireView().findViewById<PanicOptionButton>(R.id.medicalBtn)
        sendPanic(
            medicalBtn,
            PNPanel.PanelPanicType.PanelPanicTypeMedical,
            TranslationManager.getString(R.string.panic_sent)?.uppercase(Locale.getDefault()),
            TranslationManager.getString(R.string.fail_to_send)?.uppercase(Locale.getDefault())
        )
    }

    /**
     * Only the triggered button is animated, while enableAll blocks the other buttons and settings
     * so a second panic cannot start while one is in flight.
     */
    fun sendPanic(
        button: PanicOptionButton,
        panicType: PNPanel.PanelPanicType,
        successMessage: String?,
        failMessage: String?
    ) {
        // disable all buttons
        enableAll(false)

        button.playAnimation("animation_panic_sending_loop.json", 100)
        button.findViewById<TextView>(R.id.stateTitle).text =
            TranslationManager.getString(R.string.sending)?.uppercase(Locale.getDefault())

        // check if neEWare can support panic
        // If not. send to camera
        var isStatusCommandSupported = false
        var isStatusCommandSent = false
        val module = getModule()
        // Panel path: only when logged in, a module exists, it has a panel and that panel
        // implements IPanel. The success and failure actions are guarded by isAdded because they
        // can arrive after the user has left.
        if (module != null) {
            val panel = module._panel
            if (panel != null) {
                val statusPanel = panel as? IPanel
                if (statusPanel != null) {
                    isStatusCommandSupported = true
                    isStatusCommandSent = statusPanel.sendPanicType(
                        panicType,
                        mAreaIndex,
                        arrayOf(object : TAction<String> {
                            override fun execute(instance: String) {
                                if (isAdded) {
                                    showResult(true, button, successMessage, failMessage)
                                }
                            }
                        }),
                        arrayOf(object : TAction<String> {
                            override fun execute(instance: String) {
                                if (isAdded) {
                                    showResult(false, button, successMessage, failMessage)
                                }
                            }
                        }),
                    )
                }
            }
        }

        // Falls back to the cameras when there is no IPanel panel or sendPanicType returned false.
        // For example, no module gives supported=false, so the camera request set is used.
        if (!isStatusCommandSupported or !isStatusCommandSent) {
            sendPanicToCamera(getCameraPanicType(panicType), button, successMessage, failMessage)
        }

        // Runs after the send is started. showResult posts its work to the main looper, so when
        // called from the UI thread the result always renders after the strip is shown.
        toggleStatusContainer(true)
    }

    /**
     * Maps panel panic types to camera codes as Emergency→1, Medical→2, Fire→3, and any other type
     * to 0.
     */
    fun getCameraPanicType(panicType: PNPanel.PanelPanicType): Int {
        return when (panicType) {
            PNPanel.PanelPanicType.PanelPanicTypeEmergency -> 1
            PNPanel.PanelPanicType.PanelPanicTypeMedical -> 2
            PNPanel.PanelPanicType.PanelPanicTypeFire -> 3
            else -> 0
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloading on every resume picks up contacts or settings changed on another screen, and
        // any area set while the view was not ready.
        reloadUI()
        RuntimeStatusManager.getInstance().addPanelUserListUpdatedListener(this)
    }

    override fun onPause() {
        super.onPause()
        // Unregistered in onPause, so user list updates are received only while the fragment is
        // resumed.
        RuntimeStatusManager.getInstance().removePanelUserListUpdatedListener(this)
    }

    override fun onDestroyView() {
        // Stops location updates before the view goes away, because the location callbacks reach
        // the view through requireView.
        mLocationManager?.removeUpdates(this)
        super.onDestroyView()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A return from the app settings page opened by the rationale dialog arrives here with the
        // same request code, so the permission is checked again.
        onRequestPermissionResult(requestCode)

        if (requestCode == REQUEST_CODE_SEND_CURRENT_LOCATION) {
            Timber.e("LOCATION SMS RESULT = $resultCode")
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        onRequestPermissionResult(requestCode)
    }

    fun onRequestPermissionResult(requestCode: Int) {
        when (requestCode) {
            REQUEST_CODE_GET_CURRENT_LOCATION -> {
                // Checks again with requestPermission=false: if the permission is now granted,
                // updates start; if not, the share button shows a failure instead of prompting
                // again.
                initLocationListener(false)
            }
        }
    }

    /**
     * Rebuilds the button states, share contacts and share subtitle from the current login state,
     * area and stored settings. Safe to call repeatedly, since the contact list is cleared first
     * and every button is reset.
     */
    fun reloadUI() {
        val isSiteLoggedIn = isSiteLoggedIn()
        // Site whose contacts are used; it stays empty, and so adds no subtitle, when not logged
        // in and no stored master-login site has contacts.
        var masterUserSiteId: String? = ""

        mContactSelectionList.clear()
        if (isSiteLoggedIn) {
            val data = RuntimeStatusManager.getInstance().siteLoginOneSiteSwanData
            masterUserSiteId = data.siteUserId

            val settingsBtn = requireView().findViewById<ImageButton>(R.id.settingsBtn)
            settingsBtn.visibility = View.VISIBLE

            // get contacts
            val panicPageSettings = GeneralSettingsManager.getPanicContacts(
                context,
                RuntimeStatusManager.getInstance().siteLoginOneSiteSwanData
            )
            if (panicPageSettings != null && panicPageSettings.list != null) {
                mContactSelectionList.addAll(panicPageSettings.list!!)
            }

            // setup panic buttons
            listOf(
                requireView().findViewById<PanicOptionButton>(R.id.policeBtn),
                requireView().findViewById<PanicOptionButton>(R.id.fireBtn),
                requireView().findViewById<PanicOptionButton>(R.id.medicalBtn)
            ).forEach {
                // disabled by default, enabled below from the retrieved info
                it.showDisabled(null, null)
            }

            // override default values by site settings
            var isPoliceEnabled = false
            var isFireEnabled = false
            var isMedicalEnabled = false

            val area = mArea
            val areaList = mAreaResponse?.areas
            val enabledPanicTypes = area?.enabledPanicTypes

            // First source is the selected area's own list of enabled panic types.
            if (area != null && enabledPanicTypes != null) {
                isPoliceEnabled =
                    enabledPanicTypes.contains(PNPanel.PanelPanicType.PanelPanicTypeEmergency)
                isMedicalEnabled =
                    enabledPanicTypes.contains(PNPanel.PanelPanicType.PanelPanicTypeMedical)
                isFireEnabled = enabledPanicTypes.contains(PNPanel.PanelPanicType.PanelPanicTypeFire)
            }

            // Second source is the fetched area entry at mAreaIndex; its flags are OR-ed in, so a
            // type enabled by either source turns its button on. An index of -1 or one past the
            // end gives null, and then only the first source counts.
            if (areaList != null) {
                areaList?.getOrNull(mAreaIndex)?.apply {
                    val panicOptions = this?.options?.panic
                    if (panicOptions != null) {
                        isPoliceEnabled = isPoliceEnabled || panicOptions.emergency
                        isFireEnabled = isFireEnabled || panicOptions.fire
                        isMedicalEnabled = isMedicalEnabled || panicOptions.medical
                    }
                }
            }

            if (isPoliceEnabled) {
                requireView().findViewById<PanicOptionButton>(R.id.policeBtn).showEnabled()
            } else {
                val policePanic = requireView().findViewById<PanicOptionButton>(R.id.policeBtn)
                policePanic.findViewById<TextView>(R.id.restrictedMessage).text =
                    TranslationManager.getString(R.string.panic_not_available)
            }

            if (isFireEnabled) {
                requireView().findViewById<PanicOptionButton>(R.id.fireBtn).showEnabled()
            } else {
                val fireBtn = requireView().findViewById<PanicOptionButton>(R.id.fireBtn)
                fireBtn.findViewById<TextView>(R.id.restrictedMessage).text =
                    TranslationManager.getString(R.string.panic_not_available)
            }

            if (isMedicalEnabled) {
                requireView().findViewById<PanicOptionButton>(R.id.medicalBtn).showEnabled()
            } else {
                val medicalBtn = requireView().findViewById<PanicOptionButton>(R.id.medicalBtn)
                medicalBtn.findViewById<TextView>(R.id.restrictedMessage).text =
                    TranslationManager.getString(R.string.panic_not_available)
            }
        } else {
            val settingsBtn = requireView().findViewById<ImageButton>(R.id.settingsBtn)
            settingsBtn.visibility = View.GONE

            // show login warning
            val warningMsg = TranslationManager.getString(R.string.panic_option_login_restriction)

            listOf(
                requireView().findViewById<PanicOptionButton>(R.id.policeBtn),
                requireView().findViewById<PanicOptionButton>(R.id.fireBtn),
                requireView().findViewById<PanicOptionButton>(R.id.medicalBtn)
            ).forEach {
                // Logged out: the three alarm buttons stay disabled with the login warning, and
                // only location sharing can still be used.
                it.showDisabled(warningMsg, null)
            }

            // restore master user Site contacts
            val dataSource = InsightBaseActivity.dataSource
            // Looks through stored sites for contacts, which requires an open data source.
            if (dataSource != null && dataSource.isOpen) {
                val siteList = dataSource?.allSites
                if (siteList != null) {
                    for (oneSite in siteList) {
                        val allSettings =
                            GeneralSettingsManager.getSiteSettings(context, oneSite)
                        // Takes the first site whose last login was as master and that has at
                        // least one contact; master sites with no contacts are skipped, and break
                        // stops at the first match.
                        if (allSettings.lastLoginIsMaster) {
                            val contactListCount =
                                allSettings.panicInfo.contacts?.list?.count() ?: 0
                            if (contactListCount > 0) {
                                mContactSelectionList.addAll(
                                    allSettings.panicInfo.contacts.list!!
                                )

                                masterUserSiteId = oneSite.siteUserId
                                break
                            }
                        }
                    }
                }
            }
        }

        // handle share button
        if (mContactSelectionList.size > 0) {
            requireView().findViewById<PanicOptionButton>(R.id.shareBtn).showEnabled()
        } else {
            var homeData: String? = null

            // login check
            if (isSiteLoggedIn) {
                homeData = TranslationManager.getString(R.string.configure)
            }

            requireView().findViewById<PanicOptionButton>(R.id.shareBtn).showDisabled(
                TranslationManager.getString(R.string.panic_option_contacts_restriction),
                homeData
            )
        }

        // show the site whose contacts are used for sharing
        val shareBtn = requireView().findViewById<PanicOptionButton>(R.id.shareBtn)
        val title1 = shareBtn.findViewById<TextView>(R.id.title1).text.toString()
        var title2: String? = null
        // Adds a second title line naming the contact site only when a site id was found;
        // otherwise setTitle gets null and only the existing first title shows.
        if (!TextUtils.isEmpty(masterUserSiteId)) {
            title2 = stringFormat(
                TranslationManager.getString(R.string.with_site_contacts),
                *arrayOf(masterUserSiteId)
            )
        }
        shareBtn.setTitle(title1, title2)
    }

    /**
     * True only when attached to an activity whose exact class is TabMainPanel; a subclass does
     * not match, and a detached fragment returns false.
     */
    fun isSiteLoggedIn(): Boolean {
        if (this.lifecycleActivity != null) {
            mutableListOf<Class<*>>(
                TabMainPanel::class.java
            ).apply {
                return this.contains(this@PanicAlertFragment.lifecycleActivity!!.javaClass)
            }
        }

        return false
    }

    /**
     * Toggles the four panic buttons and the settings button together. It is called with false
     * when a send starts and with true when showResult finishes.
     */
    fun enableAll(value: Boolean) {
        mutableListOf(
            requireView().findViewById<PanicOptionButton>(R.id.policeBtn),
            requireView().findViewById<PanicOptionButton>(R.id.shareBtn),
            requireView().findViewById<PanicOptionButton>(R.id.fireBtn),
            requireView().findViewById<PanicOptionButton>(R.id.medicalBtn),
            requireView().findViewById<ImageButton>(R.id.settingsBtn)
        ).forEach {
            it.isEnabled = value
        }
    }

    /**
     * Always stores the area and index, but reloads only while added, since reloadUI needs the
     * view; otherwise the next onResume applies them.
     */
    public fun setArea(area: Area?, index: Int) {
        mAreaIndex = index
        mArea = area

        if (isAdded) {
            reloadUI()
        }
    }

    /**
     * Only when logged in: queries areas from each site camera with a valid session key and id,
     * and keeps the first response that parses into a GetAreasResponse.
     */
    private fun getAvailablePanicOptions() {
        if (isSiteLoggedIn()) {
            val requestSet = BasicRequestSet()

            mGetAvailablePanicOptionsRunning = true

            // site
            val data = RuntimeStatusManager.getInstance().siteLoginOneSiteSwanData
            data?.getCameraFromSwanModelArrayList()?.forEach { camera ->
                if (InsightBaseActivity.checkIfSessionKeyAndSessionIdAreValid(
                        camera
                    )
                ) {
                    requestSet.addRequest(
                        CameraRequestGetAreas(
                            camera,
                            null
                        )
                    )
                }
            }

            requestSet.run(context, object : BasicRequestSet.OnCompletionListener {

                // Lives inside the listener object, so it is reset for each run. Once one response
                // parses, later responses are ignored and reloadUI runs only once.
                var isSuccess = false

                override fun onRequestCompleted(
                    requestSet: BasicRequestSet,
                    key: Int,
                    response: BasicRequest.Response?
                ) {
                    if (isAdded && !isSuccess) {
                        mAreaResponse = GetAreasResponse.fromJSON(
                            response?.data,
                            GetAreasResponse::class.java
                        )
                        // A response that fails to parse sets mAreaResponse to null, and the next
                        // camera's response is tried.
                        if (mAreaResponse != null) {
                            isSuccess = true

                            mGetAvailablePanicOptionsRunning = false
                            reloadUI()
                        }
                    }
                }

                override fun onRequestSetCompleted(requestSet: BasicRequestSet) {
                    if (isAdded) {
                        mGetAvailablePanicOptionsRunning = false
                    }
                }

            })
        }
    }

    /**
     * Uses the module of the panel of the first area in the original area summary; the ?. chain
     * yields null if any link is missing, and it is always null when not logged in.
     */
    fun getModule(): PNNeware? {
        if (isSiteLoggedIn()) {
            val module =
                RuntimeStatusManager.getInstance()?.areaControlSummary?.areasTheOriginal?.getOrNull(0)?.panel?._module

            return module
        }

        return null
    }

    /**
     * Registers both providers with zero minimum time and distance, then feeds the last known
     * location, GPS first, so a cached fix can answer at once. onLocationChanged acts only once
     * per share.
     */
    fun initLocationListener(requestPermission: Boolean) {
        if (checkPermission(
                Manifest.permission.ACCESS_FINE_LOCATION,
                REQUEST_CODE_GET_CURRENT_LOCATION,
                TranslationManager.getString(R.string.allow_location_permission),
                requestPermission
            )
        ) {
            mLocationManager?.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0F, this)
            mLocationManager?.requestLocationUpdates(
                LocationManager.NETWORK_PROVIDER,
                0L,
                0F,
                this
            )

            // get last known location, GPS first, network otherwise
            (mLocationManager?.getLastKnownLocation(LocationManager.GPS_PROVIDER)
                ?: mLocationManager?.getLastKnownLocation(LocationManager.NETWORK_PROVIDER))?.let {
                onLocationChanged(it)
            }
        } else {
            // A denial while prompting is allowed is left to the dialog or the system request;
            // only the non-prompting recheck shows a failure.
            if (!requestPermission) {
                showFailedLocationSharing()
            }
        }
    }

    fun showFailedLocationSharing() {
        requireView().findViewById<PanicOptionButton>(R.id.shareBtn)
            .showFail(TranslationManager.getString(R.string.fail_to_send))
    }

    /**
     * The first fix after arming wins: the flag is cleared and updates are removed before sending.
     * Later fixes, or fixes when sharing was not requested, are ignored.
     */
    override fun onLocationChanged(location: Location) {
        if (mShareCurrentLocation) {
            mShareCurrentLocation = false
            mLocationManager?.removeUpdates(this)

            val message = getSharedMessage(location.latitude, location.longitude)

            val contactsListStr = message.toString()

            // go to messaging app
            if (mContactSelectionList.size > 0) {
                if (!sendSMS(
                        requireActivity(),
                        mContactSelectionList,
                        contactsListStr,
                        REQUEST_CODE_SEND_CURRENT_LOCATION
                    )
                ) {
                    // failed
                    showFailedLocationSharing()
                }
            }
        }
    }

    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {
    }

    override fun onProviderEnabled(provider: String) {
    }

    override fun onProviderDisabled(provider: String) {
    }

    /**
     * Builds a map search link with the coordinates placed after the query key, and puts it into
     * the translated share message.
     */
    fun getSharedMessage(lat: Double, lng: Double): CharSequence {
        val urlStr = "https://www.google.com/maps/search/?api=1&query=$lat,$lng&z=16"

        val message = stringFormat(
            TranslationManager.getString(R.string.panic_share_location_message),
            *arrayOf(urlStr)
        )

        return message
    }

    fun checkPermission(
        permission: String,
        requestCode: Int,
        rationaleMessage: String?,
        requestPermission: Boolean,
    ): Boolean {
        return checkPermission(
            listOf(permission),
            requestCode,
            rationaleMessage,
            requestPermission
        )
    }

    /**
     * On API levels below M this returns true with no checks. Otherwise each permission is checked
     * against the activity, and a null activity counts as not granted. Example: one location
     * permission denied with no rationale needed and requestPermission=true gives a system request
     * and false; with requestPermission=false it gives false with no UI.
     */
    fun checkPermission(
        permissionList: List<String>,
        requestCode: Int,
        rationaleMessage: String?,
        requestPermission: Boolean,
    ): Boolean {
        var permissionNotGiven = false

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permissionList.forEach {
                if (lifecycleActivity?.checkSelfPermission(it) != PackageManager.PERMISSION_GRANTED) {
                    permissionNotGiven = true
                    // A rationale is shown only when prompting is allowed, and it returns false at
                    // once, so the permissions that follow are not checked and no system request
                    // is made.
                    if (shouldShowRequestPermissionRationale(it) && requestPermission) {
                        // Show an explanation to the user asynchronously; the positive
                        // button leads to the app's settings page.
                        AlertDialog.Builder(lifecycleActivity as Context)
                            .setTitle(TranslationManager.getString(R.string.permission_required))
                            .setMessage(
                                TranslationManager.getString(
                                    rationaleMessage
                                )
                            )
                            .setPositiveButton(
                                "OK"
                            ) { dialogInterface, i ->

                                val intent =
                                    Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                                intent.data = Uri.parse("package:" + context?.packageName)
                                // Opens this app's details page in settings; the same request code
                                // brings the result to onActivityResult for a recheck.
                                startActivityForResult(intent, requestCode)
                            }
                            .setNegativeButton(
                                TranslationManager.getString(R.string.cancel)
                            ) { dialog, which ->
                                if (requestCode == REQUEST_CODE_GET_CURRENT_LOCATION) {
                                    showFailedLocationSharing()
                                }
                            }
                            .show()

                        return false
                    }
                }
            }

            // Requests all listed permissions together, not just the missing ones, and reports
            // false until the result callback checks again.
            if (permissionNotGiven && requestPermission) {
                // No explanation needed, we can request the permission.
                lifecycleActivity?.requestPermissions(permissionList.toTypedArray(), requestCode)

                return false
            }
        }
        return !permissionNotGiven
    }

    // handling panic through camera protocol
    internal fun sendPanicToCamera(
        panicType: Int,
        button: PanicOptionButton,
        successMessage: String?,
        failMessage: String?
    ) {
        if (isSiteLoggedIn()) {
            val requestSet = BasicRequestSet()

            // site
            val data = RuntimeStatusManager.getInstance().siteLoginOneSiteSwanData
            data?.getCameraFromSwanModelArrayList()?.forEach { camera ->
                if (InsightBaseActivity.checkIfSessionKeyAndSessionIdAreValid(
                        camera
                    )
                ) {
                    requestSet.addRequest(
                        CameraRequestSetPanic(
                            camera,
                            panicType,
                            null
                        )
                    )
                }
            }

            requestSet.run(context, object : BasicRequestSet.OnCompletionListener {

                // Ensures at most one success is shown: after the first 0 result code, later
                // responses are skipped, and the set-completion failure is suppressed.
                var isSuccess = false

                override fun onRequestCompleted(
                    requestSet: BasicRequestSet,
                    key: Int,
                    response: BasicRequest.Response?
                ) {
                    if (isAdded && !isSuccess) {
                        // The header is read as an int with -1 as the fallback, so only an
                        // explicit 0 counts as success.
                        isSuccess =
                            getInt(response?.getHeader("Result-Code"), -1) == 0

                        if (isSuccess) {
                            showResult(true, button, successMessage, failMessage)
                        }
                    }
                }

                override fun onRequestSetCompleted(requestSet: BasicRequestSet) {
                    // Failure is reported only once every request has finished and none succeeded.
                    if (isAdded && !isSuccess) {
                        showResult(false, button, successMessage, failMessage)
                    }
                }

            })
        }
    }

    /**
     * Switches to the main looper because the panel and camera callbacks may arrive on other
     * threads. Success is staged over time: the panel line at 1s, the button and user-name line at
     * 3s, the button again at 5s, and re-enabling plus hiding the strip at 6s. Each stage checks
     * isAdded, since the user may leave before it runs.
     */
    fun showResult(
        isSuccess: Boolean,
        button: PanicOptionButton,
        successMessage: String?,
        failMessage: String?
    ) {
        Handler(Looper.getMainLooper()).post {
            if (isSuccess) {
                Handler().postDelayed({
                    if (isAdded) {
                        requireView().findViewById<PanicStatusItemView>(R.id.statusMessage1)
                            .showMessage(
                                "animation_panic_success_small.json",
                                0,
                                stringFormat(
                                    TranslationManager.getString(R.string.sent_to),
                                    *arrayOf(
                                        TranslationManager.getString(R.string.panel)
                                    )
                                )
                            )
                    }
                }, 1000)

                Handler().postDelayed({
                    if (isAdded) {
                        button.showSuccess(successMessage)

                        requireView().findViewById<PanicStatusItemView>(R.id.statusMessage2)
                            .showMessage(
                                "animation_panic_success_small.json",
                                0,
                                stringFormat(
                                    TranslationManager.getString(R.string.sent_to),
                                    *arrayOf(
                                        getUserNameList()
                                    )
                                )
                            )
                    }
                }, 3000)

                Handler().postDelayed({
                    if (isAdded) {
                        button.showSuccess(successMessage)
                    }
                }, 5000)

                Handler().postDelayed({
                    if (isAdded) {
                        // enable all buttons
                        enableAll(true)

                        // hide status bottom view
                        toggleStatusContainer(false)
                    }
                }, 6000)
            } else {
                // Failure is shown at once, and the buttons are re-enabled without delay so the
                // user can retry.
                button.showFail(failMessage)

                // enable all buttons
                enableAll(true)

                // hide status bottom view
                toggleStatusContainer(false)
            }
        }
    }

    /**
     * Prefers panel users and uses camera accounts only when there are no panel users; blank names
     * are skipped. Example: labels "A", "" and "B" give "A, B", and no names at all give the
     * translated panel users text.
     */
    fun getUserNameList(): String {
        val nameList = arrayListOf<String>()

        if (mPanelUserListData.size > 0) {
            mPanelUserListData.forEach {
                if (!TextUtils.isEmpty(it.userLabel)) {
                    nameList.add(it.userLabel)
                }
            }
        } else if (mCameraUserListData.size > 0) {
            mCameraUserListData.forEach {
                if (!TextUtils.isEmpty(it.userName)) {
                    nameList.add(it.userName!!)
                }
            }
        }

        val streamText = nameList.joinToString(", ")
            .removeSuffix(", ")

        return if (TextUtils.isEmpty(streamText)) {
            TranslationManager.getString(R.string.panel_users)
        } else streamText
    }

    fun toggleStatusContainer(show: Boolean) {

        // Showing resets both status lines to their "sending to" text, so earlier results from a
        // previous send are replaced.
        if (show) {
            requireView().findViewById<PanicStatusItemView>(R.id.statusMessage1).showMessage(
                "animation_panic_sending_loop_small.json",
                10000,
                stringFormat(
                    TranslationManager.getString(R.string.sending_to),
                    *arrayOf(
                        TranslationManager.getString(R.string.panel)
                    )
                )
            )

            requireView().findViewById<PanicStatusItemView>(R.id.statusMessage2).showMessage(
                "animation_panic_sending_loop_small.json",
                10000,
                stringFormat(
                    TranslationManager.getString(R.string.sending_to),
                    *arrayOf(
                        TranslationManager.getString(R.string.panel_users)
                    )
                )
            )
        }

        val statusContainer = requireView().findViewById<LinearLayout>(R.id.statusContainer)
        // Made visible before either animation, so the slide-out still has a visible view to
        // animate.
        statusContainer.visibility = View.VISIBLE
        val animation = AnimationUtils.loadAnimation(
            context, if (show) R.anim.slide_in_bottom else R.anim.slide_out_bottom
        )
        // fillAfter keeps the final frame; after a slide-out the view is then cleared and set to
        // GONE, so the hidden strip takes no space.
        animation.fillAfter = true
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {

            }

            override fun onAnimationRepeat(animation: Animation?) {

            }

            override fun onAnimationEnd(animation: Animation?) {
                if (!show) {
                    requireView().findViewById<LinearLayout>(R.id.statusContainer).clearAnimation()
                    requireView().findViewById<LinearLayout>(R.id.statusContainer).visibility =
                        View.GONE
                }
            }
        })
        requireView().findViewById<LinearLayout>(R.id.statusContainer).startAnimation(animation)
    }

    /**
     * Loads users for the current site with the application context, so the request is not tied to
     * this fragment. The result is applied only while the fragment is added.
     */
    fun getCameraUsers() {
        mUsersProcess = null
        GetUsersProcess()
            .fromSite(RuntimeStatusManager.getInstance().siteLoginOneSiteSwanData)
            .run(
                ApplicationController.getInstance(),
                object : GetUsersProcess.OnCompletionListener {
                    override fun onRequestCompleted(process: GetUsersProcess) {
                        if (isAdded()) {
                            mUsersProcess = process

                            mCameraUserListData.clear()
                            mUsersProcess?.getConfigResponse?.accounts?.accounts?.let {

                                if (it.size > 0) {
                                    // Keeps no more than three accounts: with five, endIndex =
                                    // min(3, 5) = 3, so indices 0 to 2 are copied.
                                    val endIndex = Math.min(3, it.size)
                                    mCameraUserListData.addAll(
                                        it.subList(
                                            0,
                                            endIndex
                                        )
                                    )
                                }
                            }
                        }
                    }
                })
    }

    /**
     * The passed list is not used; valid users are looked up again for the current module.
     */
    override fun onPanelUserListUpdated(
        userList: CopyOnWriteArrayList<PanelUsersModel>
    ) {
        val validUsers = RuntimeStatusManager.getInstance().getValidPanelUsers(getModule())

        mPanelUserListData.clear()
        for (user in validUsers) {
            if (user != null) {
                val masterUserId = RuntimeStatusManager.getInstance().getUserCodeForLoginCall()

                // skip the user logged in with
                if (masterUserId != null && masterUserId != getDisplayCode(getModule(), user)) {
                    // add user to list
                    mPanelUserListData.add(user)
                }
            }
        }
    }

    /**
     * The request codes tell the location permission flow apart from the SMS activity result.
     */
    companion object {
        const val REQUEST_CODE_GET_CURRENT_LOCATION = 401
        const val REQUEST_CODE_SEND_CURRENT_LOCATION = 402
        const val DEFAULT_ZOOM = 16F

        /**
         * Creates the fragment with an empty arguments bundle; area data arrives later through
         * setArea.
         */
        fun newInstance() =
            PanicAlertFragment().apply {
                arguments = Bundle().apply {
                }
            }
    }
}
