/*
 * Drives a panic screen around one button: when panic is configured and location permission is
 * held, a touch grows a white circle from the button and starts a drag, dropping onto the target
 * runs a countdown, and the countdown's end sends an emergency panic. The panic goes to the panel
 * through IPanel.sendPanicType for the first enabled area with emergency, and otherwise to every
 * logged-in camera, while a separate enrich request carries the last known location to push users.
 * Progress is kept in mStatus, whose numbers match the STATUS_ constants in the companion. Delayed
 * steps share mHandler, so a new phase can cancel pending ones with
 * removeCallbacksAndMessages(null). loadData supplies the site and module, and reloadUI derives
 * the configured state, button visibility and settings button from them. Location permission,
 * provider settings and listener registration pass through the three REQUEST_CODE_ values back
 * into onRequestPermissionResult.
 */
package com.renvotra.gold.Fragments

import android.Manifest
import android.animation.Animator
import android.animation.IntEvaluator
import android.animation.ValueAnimator
import android.app.Activity
import android.app.AlertDialog
import android.content.ClipData
import android.content.ClipDescription
import android.content.Context
import android.content.Intent
import android.content.IntentSender
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Point
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.location.LocationManager.GPS_PROVIDER
import android.location.LocationManager.NETWORK_PROVIDER
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.util.Log
import android.util.Size
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.core.app.ActivityCompat

import com.airbnb.lottie.LottieAnimationView
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.common.api.ResultCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResult
import com.google.android.gms.location.LocationSettingsStatusCodes
import com.renvotra.ApplicationController
import com.renvotra.gold.R
import com.renvotra.gold.Area
import com.renvotra.gold.Dialogs.BasicDialogFragment
import com.renvotra.gold.Dialogs.PanicTutorialDialog
import com.renvotra.gold.Dialogs.SimpleDialog
import com.renvotra.gold.InsightBaseActivity
import com.renvotra.gold.Interfaces.IPanel
import com.renvotra.gold.Interfaces.TAction
import com.renvotra.gold.Managers.GeneralSettingsManager
import com.renvotra.gold.Managers.RuntimeStatusManager
import com.renvotra.gold.Managers.TranslationManager
import com.renvotra.gold.Models.BasicConvertibleObject
import com.renvotra.gold.Models.GeneralSettings
import com.renvotra.gold.Models.GetAreasResponse
import com.renvotra.gold.Models.PanicVerificationResponse
import com.renvotra.gold.Models.PushUsersResponse
import com.renvotra.gold.Models.SitesFromDbModel
import com.renvotra.gold.PNNeware
import com.renvotra.gold.PNPanel
import com.renvotra.gold.PanelUsersModel
import com.renvotra.gold.TabMainPanel
import com.renvotra.gold.getDisplayCode
import com.renvotra.gold.getInt
import com.renvotra.gold.max
import com.renvotra.gold.panelSupportsPanic
import com.renvotra.gold.uiUtils.animators.ResizeAnimator
import com.renvotra.gold.uiUtils.dragAndDrop.DragUtilListener
import com.renvotra.gold.uiUtils.dragAndDrop.InvisibleDragShadowBuilder
import com.renvotra.gold.uiUtils.dragAndDrop.VerticalDragUtil
import com.renvotra.gold.volley.BasicRequest
import com.renvotra.gold.volley.BasicRequestSet
import com.renvotra.gold.volley.CameraRequestGetAreas
import com.renvotra.gold.volley.CameraRequestSetPanic
import com.renvotra.gold.volley.SwanPanicEnrich
import com.renvotra.gold.volley.SwanV1PushUsers

import java.util.concurrent.CopyOnWriteArrayList


import timber.log.Timber

/**
 * Registers with RuntimeStatusManager in onCreate and unregisters in onDestroy, so panel user list
 * changes reach updatePanelUserList for the fragment's whole life. As a LocationListener it
 * receives fixes only after initLocationListener has registered it with mLocationManager.
 */
class PanicV2Fragment : BasicFragment(), LocationListener, RuntimeStatusManager.OnPanelUserListUpdatedListener {

    /** The activity this fragment is attached to. */
    private val lifecycleActivity: androidx.fragment.app.FragmentActivity? get() = activity


    /**
     * Site whose push users, cameras and serial number feed every request. loadData assigns it
     * only while no module area has been selected.
     */
    var mSite: SitesFromDbModel? = null

    /**
     * Handler bound to the looper of the thread that creates the fragment. Every delayed reveal
     * step is posted here, so each removeCallbacksAndMessages(null) call cancels all of them at
     * once.
     */
    var mHandler = Handler()

    /**
     * Current phase, using the numbers of the STATUS_ constants: 1 reveal, 2 info, 0 cleared, 3
     * countdown, 4 sending, then 5 or 6 once the panel or a camera answers. runSendResult acts
     * only on 5 or 6, and sendingFinished only on 0, 5 or 6.
     */
    var mStatus = 0
    /**
     * Last circle radius animator. clearReveal reads its animatedValue so the shrink starts from
     * the radius on screen, and runBgAnimation pauses it before starting a new one.
     */
    var mBgAnimator: ValueAnimator? = null

    /**
     * Most recent fix, seeded from the last known GPS or network position and replaced on each
     * onLocationChanged. It is sent with the enrich request and may be null.
     */
    var mLastLocation: Location? = null

    /**
     * Module whose _panel supplies areas, users and the IPanel send path. When it is null, panel
     * panic is unsupported and only cameras remain.
     */
    var mModule: PNNeware? = null
    /**
     * Push users for the site. It becomes an empty PushUsersResponse when the body does not parse,
     * so it is never null after a completed fetch. runSendResult does nothing while it is null.
     */
    var mPushUsersResponse: PushUsersResponse? = null
    /**
     * Camera areas with their panic options. Null means not loaded, which makes loadData start
     * getAvailablePanicOptions. An empty response means no camera support.
     */
    var mCameraAreaResponse: GetAreasResponse? = null
    /**
     * Panic types enabled on the selected module area, or restored from saved settings. It is
     * typed Any, so hasPanicEnabled checks both the enum value and its string form.
     */
    var mModuleEnabledPanicTypes: ArrayList<Any>? = null
    /**
     * Area chosen by loadData. Once it is set, later loadData calls keep the current site and
     * module and only refresh push users and the UI.
     */
    var mSelectedModuleArea: Area? = null

    /**
     * True while the tutorial dialog shows. reloadUI returns early meanwhile, so it does not make
     * the button visible under the dialog.
     */
    private var showingTutorial = false

    /**
     * True while camera area requests are outstanding. It is cleared on the first parsed response
     * or when the whole request set completes.
     */
    var mGetAvailablePanicOptionsRunning = false

    /**
     * Saved panic status, loaded once per fragment from GeneralSettingsManager in loadData.
     */
    var mPanicStatus: GeneralSettings.PanicStatus? = null

    var mLocationManager: LocationManager? = null

    /**
     * Set when the enrich response parses. Together with mPanicEnrichSent it lets sendingFinished
     * wait for the enrich answer before showing the completed title.
     */
    private var sendPanicEnrichFinished = false
    /**
     * Set when an enrich request goes out, and cleared at the start of each reveal.
     */
    var mPanicEnrichSent = false

    /**
     * Armed by the turn-on-location button so that the next location fix triggers sendPanicEnrich
     * once. onLocationChanged clears it.
     */
    private var onNextLocationUpdateSendEnrich = false

    /**
     * Panel user whose display code matches the login user code, as found by updatePanelUserList.
     */
    var mCurrentUser: PanelUsersModel? = null

    /**
     * True between drag start and drag finish. While it is set, reloadUI leaves the button
     * visibility alone.
     */
    var isDragging = false
    /**
     * True when emergency is enabled on a supported panel or camera, or when there is more than
     * one push user. reloadUI recomputes it only while a site is logged in, and it decides what a
     * touch on the button does.
     */
    var mPanicConfigured: Boolean = false
    /**
     * Guard pair for updatePanelUserList. The first flag marks a run in progress; the second
     * records that another run was asked for meanwhile, so that run happens once the current one
     * ends.
     */
    var mUpdatePanelUserListRunning = false
    var mShouldUpdatePanelUserListRunning = false

    /**
     * Cached result of isLocationPermissionGranted, refreshed in checkLocationPermission and
     * onRequestPermissionResult. A touch while it is false and panic is configured goes to the
     * permission flow instead of the reveal.
     */
    var permissionGranted: Boolean = false

    /**
     * Each view getter looks its view up again through requireView on every access. None of them
     * may be read before onViewCreated or after the view is destroyed, because requireView then
     * throws IllegalStateException.
     */
    private val arrows_animation get() = requireView().findViewById<LottieAnimationView>(R.id.arrows_animation)
    private val central_animation get() = requireView().findViewById<LottieAnimationView>(R.id.central_animation)
    private val user_animation get() = requireView().findViewById<LottieAnimationView>(R.id.user_animation)
    private val panicCountdownView get() = requireView().findViewById<LottieAnimationView>(R.id.panicCountdownView)
    private val title get() = requireView().findViewById<TextView>(R.id.title)
    private val central_station get() = requireView().findViewById<TextView>(R.id.central_station)
    private val central_text_result get() = requireView().findViewById<TextView>(R.id.central_text_result)
    private val user_info get() = requireView().findViewById<TextView>(R.id.user_info)
    private val user_title get() = requireView().findViewById<TextView>(R.id.user_title)
    private val panicSendingMessage get() = requireView().findViewById<TextView>(R.id.panicSendingMessage)
    private val panicSendingTitle get() = requireView().findViewById<TextView>(R.id.panicSendingTitle)
    private val panicInfo get() = requireView().findViewById<TextView>(R.id.panicInfo)
    private val panic_progress_close get() = requireView().findViewById<TextView>(R.id.panic_progress_close)
    private val turn_location_on get() = requireView().findViewById<TextView>(R.id.turn_location_on)
    private val panicFabIcon get() = requireView().findViewById<ImageView>(R.id.panicFabIcon)
    private val divider get() = requireView().findViewById<View>(R.id.divider)
    private val panicCountdownContainer get() = requireView().findViewById<View>(R.id.panicCountdownContainer)
    private val panicFabInfoIndicator get() = requireView().findViewById<View>(R.id.panicFabInfoIndicator)
    private val panicFabLayout get() = requireView().findViewById<View>(R.id.panicFabLayout)
    private val panicSettingsBtn get() = requireView().findViewById<View>(R.id.panicSettingsBtn)
    private val panic_button_draggable get() = requireView().findViewById<View>(R.id.panic_button_draggable)
    private val panic_button_target get() = requireView().findViewById<View>(R.id.panic_button_target)
    private val panic_map_icon get() = requireView().findViewById<View>(R.id.panic_map_icon)
    private val panic_sending get() = requireView().findViewById<View>(R.id.panic_sending)
    private val panic_button_background get() = requireView().findViewById<View>(R.id.panic_button_background)
    private val panic_container get() = requireView().findViewById<View>(R.id.panic_container)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        super.onViewCreated(view, savedInstanceState)

        // Starts the push user fetch early when loadData set a site before the view existed. No
        // follow-up runnable is passed.
        if (mSite != null) {
            getPushUsers(null)
        }

        setupTranslations()

        // Closing the sending panel also removes the touch blocker that runReveal put on the root
        // view.
        panic_progress_close.setOnClickListener(View.OnClickListener {

            panic_sending.visibility = View.GONE
            title.text = TranslationManager.getString(R.string.panic_progress)
            view.setOnTouchListener(null)})

        // Asks for location settings under the panic-progress code and arms a one-shot enrich, so
        // the enrich goes out with the first fix after location comes on. The user row is switched
        // to the sending spinner in onRequestPermissionResult.
        turn_location_on.setOnClickListener(View.OnClickListener {

            displayLocationSettingsRequest(REQUEST_CODE_LOCATION_PANIC_PROGRESS)
            onNextLocationUpdateSendEnrich = true
        })

        // Null if there is no context or the service is not a LocationManager. Every use goes
        // through a safe call.
        mLocationManager = context?.getSystemService(Context.LOCATION_SERVICE) as? LocationManager

        panicCountdownContainer.visibility = View.GONE
        panicSendingTitle.visibility = View.GONE
        panicSendingMessage.visibility = View.GONE
        panicInfo.visibility = View.GONE
        panicFabLayout.isClickable=true
        // On ACTION_DOWN it first cancels any pending delayed step, such as a scheduled
        // clearReveal, and then chooses a path. Without permission it starts the permission flow;
        // when configured it runs the reveal and drag; otherwise it shows the no-users dialog.
        // Returning false leaves the event unconsumed.
        panicFabLayout?.setOnTouchListener{view, motionEvent ->
            if (motionEvent?.action == MotionEvent.ACTION_DOWN) {
                mHandler.removeCallbacksAndMessages(null)

                if(!permissionGranted && mPanicConfigured){
                    onPanicSettingsBtnClick()
                }else if(mPanicConfigured) {
                    runReveal()
                } else{
                    showConfigUsersForPanic()
                }


            }
            false
        }

        panicSettingsBtn.setOnClickListener {
            onPanicSettingsBtnClick()
        }

        panicSendingTitle.text = TranslationManager.getString(R.string.panic_activation_message1)
        panicSendingMessage.text = TranslationManager.getString(R.string.panic_activation_message2)
        panicInfo.text = TranslationManager.getString(R.string.panic_activation_info)

        // reloadUI runs after the texts and listeners are in place because it reads panicFabLayout
        // visibility and may show the tutorial. initLocationListener gets false, so it never
        // prompts here and registers only if permission is already held.
        reloadUI()

        updatePanelUserList()

        initLocationListener(false, REQUEST_CODE_LOCATION_GPS_ENABLE)
    }

    /**
     * Fills the progress panel texts from TranslationManager. user_info starts with the
     * location-off message until runSending or a result replaces it.
     */
    private fun setupTranslations() {
        turn_location_on.text = TranslationManager.getString(R.string.turn_on_location_services)
        title.text=TranslationManager.getString(R.string.panic_progress)
        central_station.text=TranslationManager.getString(R.string.central_station)
        central_text_result.text=TranslationManager.getString(R.string.sending_to_central_station)
        user_title.text=TranslationManager.getString(R.string.users)
        user_info.text=TranslationManager.getString(R.string.your_device_location_is_off)
        turn_location_on.text=TranslationManager.getString(R.string.turn_on_location_services)
        panic_progress_close.text=TranslationManager.getString(R.string.close_lower_case)
    }

    /**
     * Stores each fix. When the turn-on-location button has armed it, the first fix afterwards
     * clears the flag and sends the enrich, so the request carries this fresh location.
     */
    override fun onLocationChanged(location: Location) {
        mLastLocation = location
        if(onNextLocationUpdateSendEnrich){
            onNextLocationUpdateSendEnrich = false
            sendPanicEnrich()
        }


    }

    /**
     * Provider changes are not tracked here; isLocationProviderEnabled queries the manager each
     * time it is needed.
     */
    override fun onProviderDisabled(provider: String) {
    }

    override fun onProviderEnabled(provider: String) {

    }


    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {

    }

    /**
     * Handles the end of any of the three location request codes, whether reached from a
     * permission result, a settings resolution or directly from displayLocationSettingsRequest. It
     * re-registers the location listener, records that permission has been asked, and reads
     * provider and permission state afresh. Every path ends in reloadUI.
     */
    override fun onRequestPermissionResult(requestCode: Int) {
        super.onRequestPermissionResult(requestCode)

        if (listOf(REQUEST_CODE_LOCATION_PERMISSION_ENABLE, REQUEST_CODE_LOCATION_GPS_ENABLE, REQUEST_CODE_LOCATION_PANIC_PROGRESS).contains(requestCode)) {
            initLocationListener(false, REQUEST_CODE_LOCATION_GPS_ENABLE)
            GeneralSettingsManager.setLocationPermissionAskedOnce(requireContext(), true)

            val enabled = isLocationProviderEnabled()
            permissionGranted = isLocationPermissionGranted()

            // With permission granted but both providers off, it chains into the settings dialog
            // under the GPS code. That result comes back here, falls into the empty GPS branch and
            // then reaches reloadUI.
            if (requestCode == REQUEST_CODE_LOCATION_PERMISSION_ENABLE && permissionGranted) {
                if (!enabled) {
                    displayLocationSettingsRequest(REQUEST_CODE_LOCATION_GPS_ENABLE)
                }
            } else if (requestCode == REQUEST_CODE_LOCATION_GPS_ENABLE && enabled) {

            } else if (requestCode == REQUEST_CODE_LOCATION_PANIC_PROGRESS && enabled) {
                // Only the spinner changes here. The enrich itself is sent by onLocationChanged on
                // the next fix, armed by the turn-on-location button.
                turn_location_on.visibility = View.GONE
                user_info.text = TranslationManager.getString(R.string.sending_to_users)
                user_info.setTextColor(resources.getColor(R.color.slate))
                user_animation.setImageDrawable(null)
                user_animation.setAnimation("animation_panic_v2_small_countdown.json")
                user_animation.visibility = View.VISIBLE
                user_animation.playAnimation()

            }

        }

        reloadUI()

    }

    /**
     * Requests fine location through the fragment under the GPS code. If permission was asked
     * before, it also calls forceAskPermission, which shows its settings dialog only when the
     * system will not prompt. The listener is then registered at once if permission is already
     * held.
     */
    private fun onPanicSettingsBtnClick() {

        requestPermissions(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), REQUEST_CODE_LOCATION_GPS_ENABLE)
        if (GeneralSettingsManager.locationPermissionAskedOnce(context)) {
            forceAskPermission()
        }
        initLocationListener(false, REQUEST_CODE_LOCATION_GPS_ENABLE)
    }


    /**
     * Single-permission form of the list overload below.
     */
    fun checkPermission(permission: String, requestCode: Int, alertMessage: String?, requestPermission: Boolean): Boolean {
        return checkPermission(listOf(permission), requestCode, alertMessage, requestPermission)
    }

    /**
     * Returns true only when every permission is held, and always below Android M. For the first
     * missing permission that needs a rationale, and only when requestPermission is true, it shows
     * a dialog leading to the app details settings under requestCode and returns false at once.
     * Otherwise, with any permission missing, it asks the activity for all of them when
     * requestPermission is true and returns false either way. Callers passing false therefore get
     * a check only.
     */
    fun checkPermission(permissions: List<String>, requestCode: Int, alertMessage: String?, requestPermission: Boolean): Boolean {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            var permissionRequired = false
            for (myPermission in permissions) {
                if (lifecycleActivity?.checkSelfPermission(myPermission) != PackageManager.PERMISSION_GRANTED) {
                    permissionRequired = true
                    if (shouldShowRequestPermissionRationale(myPermission) && requestPermission) {
                        AlertDialog.Builder(lifecycleActivity as Context)
                                .setTitle(TranslationManager.getString(R.string.permission_required))
                                .setMessage(TranslationManager.getString(alertMessage))
                                .setPositiveButton("OK") { dialog, id ->
                                    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                                    // Opens this app's details screen in system settings. The
                                    // result returns through startActivityForResult with the
                                    // caller's requestCode.
                                    intent.data = Uri.parse("package:" + context?.packageName)
                                    startActivityForResult(intent, requestCode)
                                }
                                .setNegativeButton(TranslationManager.getString(R.string.cancel)) { dialog, _ -> dialog.dismiss() }
                                .show()

                        return false
                    }
                }
            }

            if (permissionRequired) {
                // Request the missing permissions
                if (requestPermission) {
                    lifecycleActivity?.requestPermissions(permissions.toTypedArray(), requestCode)
                }
                return false
            }
        }

        return true
    }

    /**
     * Fetches the site's push users. The callback returns early if the fragment is no longer
     * added, stores an empty response when the body does not parse, and then runs
     * onFinishRunnable, so callers can chain a UI refresh or runSendResult after the data is in
     * place.
     */
    private fun getPushUsers(onFinishRunnable: Runnable?) {
        SwanV1PushUsers(mSite?.siteUserId, mSite?.siteEmailId, BasicRequest.ResponseListener label@ {

            if (!this.isAdded) {
                return@label
            }

            mPushUsersResponse = BasicConvertibleObject.fromJSON(it?.data, PushUsersResponse::class.java)
            if (mPushUsersResponse == null) {
                mPushUsersResponse = PushUsersResponse()
            }

            if (null != onFinishRunnable) {
                onFinishRunnable.run()
            }
        }).execute(context)
    }

    /**
     * Shows the no-users dialog. Both listener callbacks are empty, so the dialog only informs.
     */
    fun showConfigUsersForPanic() {

        val dialog = SimpleDialog(requireContext())
        dialog.setDialogTitle(TranslationManager.getString(R.string.no_users_for_panic_title))
        dialog.setDialogMessage(TranslationManager.getString(R.string.panic_no_users))

        dialog.setOnActionListener(object : SimpleDialog.OnActionListener {
            override fun onShow(dialog: SimpleDialog) {}
            override fun onViewClick(dialog: SimpleDialog, view: View) {}
        })
        dialog.show()

    }

    /**
     * Starts a panic attempt: it blocks touches on the root view, resets the enrich flag, grows
     * the button background, expands the white circle and starts a drag of the button. The rest is
     * driven by the drag events that VerticalDragUtil reports on the target. A drag start cancels
     * the pending clearReveal, entering the target starts the countdown, leaving it stops the
     * countdown, and finishing clears the reveal.
     */
    fun runReveal() {
        Timber.e("RUNNING REVEAL")

        // Block touches on the container while the reveal runs
        view?.setOnTouchListener { _, _ -> true }

        var scrWidth=view?.width ?: 0
        var scrHeight=view?.height ?: 0

        mStatus = 1

        mPanicEnrichSent = false

        panicCountdownContainer.visibility = View.GONE
        panicInfo.visibility = View.GONE

        mHandler.removeCallbacksAndMessages(null)

        val fab = panicFabLayout

        // Centre of the button in its parent's coordinates. clearReveal, runBgAnimation and
        // updateInfoPosition use the same formula, so the circle and the hint line up.
        val fabPoint = Point(fab.left + fab.width / 2, fab.top + fab.height / 2)

        // Passes the four distances from the button centre to the left, top, right and bottom
        // edges to max. For a 1080 by 1920 view with the centre at 540, 1700, these are 540, 1700,
        // 540 and 220. The result times 1.2 is the end radius of the circle.
        val corner = max(fabPoint.x, fabPoint.y,
                scrWidth - fabPoint.x, scrHeight - fabPoint.y).toInt()

        // ResizeAnimator is given panic_button_background, 1 dp and 90 dp in pixels, and 300 ms.
        // clearReveal uses the same values in reverse.
        ResizeAnimator(panic_button_background, InsightBaseActivity.convertDpToPixel(1f, requireContext()).toInt(),
                InsightBaseActivity.convertDpToPixel(90f, requireContext()).toInt(), 300, null).start()

        // runRevealInfo is started from onAnimationStart, so the hint and target appear as the
        // circle begins to grow rather than when it ends.
        runBgAnimation(0, (corner * 1.2).toInt(), 300, object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                this@PanicV2Fragment.runRevealInfo()
            }

            override fun onAnimationEnd(animation: Animator) {

            }

            override fun onAnimationCancel(animation: Animator) {

            }

            override fun onAnimationRepeat(animation: Animator) {

            }
        })

        // The drag payload is the button's tag as plain text, or null when the tag is not a
        // CharSequence. The shadow builder is given the button.
        val item = ClipData.Item(fab.tag as? CharSequence)

        val dragData = ClipData(fab.tag as? CharSequence,
                arrayOf(ClipDescription.MIMETYPE_TEXT_PLAIN), item)

        val shadowBuilder = InvisibleDragShadowBuilder(fab)
        val target = panic_button_target

        val dragContainer = panic_container

        val draggable = panic_button_draggable

        target.setOnDragListener(VerticalDragUtil(fab, dragContainer, draggable, object : DragUtilListener {
            // Cancels the 1500 ms clearReveal posted by runRevealInfo, so the reveal stays open
            // for as long as the drag lasts.
            override fun onDraggStarted() {
                mHandler.removeCallbacksAndMessages(null)

                val animation = arrows_animation

                animation.visibility=View.VISIBLE

                val animation2 = arrows_animation
                animation2.playAnimation()
                isDragging=true


            }

            // Reaching the target starts the countdown, and the countdown's end starts the send.
            override fun onDraggableEnterTarget() {
                runActivate()
            }

            // Leaving the target before the countdown ends stops it and brings back the arrows and
            // hint, so the user can drag back in to restart.
            override fun onDraggableLeaveTarget() {
                panicCountdownView.cancelAnimation()
                panicCountdownView.visibility = View.INVISIBLE

                arrows_animation.visibility=View.VISIBLE

                panicSendingMessage.visibility = View.GONE
                panicSendingTitle.visibility = View.GONE

                arrows_animation.playAnimation()

                panicInfo.visibility = View.VISIBLE
            }

            // Any drag end, with or without a send, shrinks the circle and clears isDragging.
            override fun onDraggFinished() {
                arrows_animation.visibility=View.VISIBLE
                arrows_animation.playAnimation()
                clearReveal()
                isDragging=false

            }
        }))

        // startDragAndDrop exists from Android N; older versions use startDrag with the same
        // arguments.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            panicFabLayout.startDragAndDrop(dragData,  //data to be dragged
                    shadowBuilder,  //drag shadow builder
                    null,  //local data about the drag and drop operation
                    0          //no needed flags
            )
        } else {
            panicFabLayout.startDrag(dragData,  //data to be dragged
                    shadowBuilder,  //drag shadow builder
                    null,  //local data about the drag and drop operation
                    0          //no needed flags
            )
        }

    }

    /**
     * Shows the hint beside the button and the drop target, then posts clearReveal after 1500 ms.
     * The post is cancelled if a drag starts or a later phase clears the handler, and it is
     * skipped if the fragment has been detached.
     */
    fun runRevealInfo() {
        Timber.e("RUNNING REVEAL INFO")

        mStatus = 2

        panicCountdownContainer.visibility = View.GONE
        panicSendingTitle.visibility = View.GONE
        panicSendingMessage.visibility = View.GONE

        panicCountdownView.cancelAnimation()

        mHandler.removeCallbacksAndMessages(null)

        updateInfoPosition()

        panicInfo.visibility = View.VISIBLE
        panic_button_target.visibility = View.VISIBLE
        arrows_animation.visibility=View.VISIBLE
        arrows_animation.playAnimation()

        mHandler.postDelayed({
            if (!isAdded) {
                return@postDelayed
            }
            clearReveal()
        }, 1500)
    }

    /**
     * Undoes the reveal in two steps. First the circle shrinks from its current radius to half the
     * largest edge distance over 500 ms while the background returns to 1 dp. Then, 200 ms later,
     * the hint, target and arrows hide, the circle shrinks from wherever it reached down to 1, and
     * the root view's touch blocker is removed.
     */
    fun clearReveal() {
        Timber.e("RUNNING CLEAR")

        mStatus = 0

        panicCountdownContainer.visibility = View.GONE
        panicSendingTitle.visibility = View.GONE
        panicSendingMessage.visibility = View.GONE
        panicInfo.visibility = View.VISIBLE

        panicCountdownView.cancelAnimation()

        mHandler.removeCallbacksAndMessages(null)

        ResizeAnimator(panic_button_background, InsightBaseActivity.convertDpToPixel(90f, requireContext()).toInt(),
                InsightBaseActivity.convertDpToPixel(1f, requireContext()).toInt(), 300, null).start()

        var scrWidth=view?.width ?: 0
        var scrHeight=view?.height ?: 0

        val fab = panicFabLayout

        val fabPoint = Point(fab.left + fab.width / 2, fab.top + fab.height / 2)

        // Half of the value runReveal passes to max, without the 1.2 factor. With the 1700 from
        // runReveal's example, the circle shrinks to 850.
        val corner = (max(fabPoint.x, fabPoint.y,
                scrWidth - fabPoint.x, scrHeight - fabPoint.y).toInt() * 0.5).toInt()

        // Starts from mBgAnimator's current value, so a shrink that interrupts the grow continues
        // from the radius on screen. runBgAnimation pauses the old animator first.
        runBgAnimation(mBgAnimator?.animatedValue as Int, corner, 500, null)

        // Re-enables both buttons, including the panic button that runSending disabled.
        panicSettingsBtn.isEnabled = true
        panicFabLayout.isEnabled = true

        mHandler.postDelayed({
            if (!isAdded) {
                return@postDelayed
            }
            panicInfo.visibility = View.GONE
            panic_button_target.visibility = View.GONE
            arrows_animation.visibility=View.GONE

            arrows_animation.cancelAnimation()

            // Reads the radius the 500 ms shrink has reached 200 ms in, so the last shrink starts
            // where that one stands.
            val offset = mBgAnimator?.animatedValue as Int
            runBgAnimation(offset, 1, 300, null)

            view?.setOnTouchListener(null)

        }, 200)

    }

    /**
     * Shows the countdown with the sending texts and hides the arrows. All listeners on the
     * countdown view are removed before one is added, so repeated enter and leave cycles leave a
     * single listener and one countdown end calls runSending once. runSending is skipped if the
     * fragment is no longer added.
     */
    fun runActivate(startProgress: Float = 0.05f) {
        Timber.e("RUNNING ACTIVATE")

        mStatus = 3

        panicCountdownContainer.visibility = View.VISIBLE
        panicCountdownView.visibility = View.VISIBLE
        panicSendingTitle.visibility = View.VISIBLE
        panicSendingMessage.visibility = View.VISIBLE
        panicInfo.visibility = View.INVISIBLE

        arrows_animation.cancelAnimation()
        arrows_animation.visibility = View.GONE

        panicCountdownView.removeAllUpdateListeners()
        panicCountdownView.removeAllAnimatorListeners()

        panicCountdownView.addAnimatorListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}

            override fun onAnimationEnd(animation: Animator) {
                if (!isAdded) {
                    return
                }
                runSending()
            }

            override fun onAnimationCancel(animation: Animator) {

            }

            override fun onAnimationRepeat(animation: Animator) {

            }
        })


        panicCountdownView.playAnimation()

    }

    /**
     * Sends the enrich request with the panel serial number, the last location, the display phone
     * from general panic info, and the user id with its label and type. mPanicEnrichSent is set
     * before the request so sendingFinished waits for the answer. A status of exactly 1 shows
     * success and the map icon; any other or missing status shows the error. If the body does not
     * parse, the row keeps its spinner and sendPanicEnrichFinished stays as it was.
     */
    fun sendPanicEnrich() {

        val moduleId = mModule?._panel?.userId ?: 1 // 1 stands for master user
        val siteId = mSite?.panelSerialNo
        val panicInfo = GeneralSettingsManager.getGeneralPanicInfo(context)
        // get user label from id
        val userLabel = getUserLabel(moduleId)
        // userType is the plain string Master for a master id, otherwise the translated user
        // string.
        val userType = if(InsightBaseActivity.isMasterUserBasedOnUserId(moduleId)) "Master" else TranslationManager.getString(R.string.user)

        mPanicEnrichSent = true
        SwanPanicEnrich(
                siteId,
                false,
                mLastLocation,
                panicInfo?.displayPhone,
                moduleId,
                userLabel,
                userType,
                BasicRequest.ResponseListener({ response ->

                    if(!isAdded){
                        return@ResponseListener
                    }
                    val basicResponse = BasicConvertibleObject.fromJSON(response?.data, PanicVerificationResponse::class.java)

                    basicResponse?.let {

                        Timber.e("ENRICH RESULT * %s", response?.data);

                        if(basicResponse.status == null || basicResponse.status != 1){
                            user_info.text=TranslationManager.getString(R.string.sent_to_users_error)
                            user_info.setTextColor(resources.getColor(R.color.panic_fail))
                            user_animation.setImageResource(R.drawable.panic_progress_error)
                        }else{
                            user_animation.setImageResource(R.drawable.panic_progress_ok)
                            user_info.text=TranslationManager.getString(R.string.sent_to_users)
                            user_info.setTextColor(resources.getColor(R.color.slate))
                            panic_map_icon.visibility=View.VISIBLE

                        }

                        sendPanicEnrichFinished = true
                        sendingFinished()
                    }

                })).execute(context)
    }

    /**
     * Returns the label of the first panel user whose id matches. Without a match, or without
     * panel users, it falls back to the translated master or panel user name, chosen by the
     * current login and not by mUserId.
     */
    private fun getUserLabel(mUserId:Int?): String {
        mModule?._panel?.get_users()?.let {
            it.forEach { user ->
                if(user != null && user.userId == mUserId){
                    return user.userLabel
                }
            }
        }
        return TranslationManager.getString(if(InsightBaseActivity.isMasterUserInPanel() || InsightBaseActivity.isMasterUserInCamera()) R.string.master_user else R.string.panel_user )
    }

    /**
     * Switches to the sending panel and fires both sends. The central station row shows when the
     * panel has an area with emergency or the first camera area has emergency enabled, and
     * sendPanic then starts. The user row shows when there is at least one push user beyond the
     * first entry: with location off it shows the error and the turn-on button, otherwise a
     * spinner and sendPanicEnrich.
     */
    fun runSending() {
        Timber.e("RUNNING SENDING")
        mStatus = 4

        // The panic button stays disabled until runSendResult or clearReveal re-enables it, so a
        // new panic cannot start while one is being sent.
        panicFabLayout.isEnabled = false

        panicCountdownContainer.visibility = View.VISIBLE

        panicSendingTitle.visibility = View.GONE
        panicSendingMessage.visibility = View.GONE
        panicCountdownView.visibility = View.GONE
        panic_button_draggable.visibility=View.GONE
        panic_button_target.visibility=View.GONE
        panic_map_icon.visibility=View.GONE
        arrows_animation.cancelAnimation()
        arrows_animation.visibility = View.GONE
        panic_sending.visibility=View.VISIBLE
        // Check if supports central station
        var supportsCamera = 0
        // Only the first camera area is consulted here, while hasPanicEnabled looks at every
        // enabled area.
        if (mCameraAreaResponse != null && mCameraAreaResponse!!.areas != null && mCameraAreaResponse!!.areas!!.size > 0) {
            supportsCamera =  if (mCameraAreaResponse!!.areas!![0].options?.panic?.emergency == true) 1 else 0
        }

        // Index of the first panel area usable for emergency, or -1 when there is none.
        val supportsPanel = getPanicEnabledModuleAreaIndex()

        val locationEnabled = isLocationProviderEnabled()

        // Check if supports users

        val totalPushUsers = if (mPushUsersResponse?.users != null && mPushUsersResponse!!.users!!.size > 0) (mPushUsersResponse!!.users!!.size - 1) else 0


        divider.visibility = View.VISIBLE
        if (supportsPanel < 0 && supportsCamera == 0) {

            central_station.visibility = View.GONE
            central_animation.visibility = View.GONE
            central_animation.cancelAnimation()
            central_text_result.visibility = View.GONE
            divider.visibility = View.GONE
            // STATUS_NONE lets sendingFinished mark the panic completed once any enrich has
            // answered, since no central result will arrive.
            mStatus = 0

        } else {
            central_station.visibility = View.VISIBLE
            central_animation.visibility = View.VISIBLE
            central_animation.setImageDrawable(null)
            central_animation.setAnimation("animation_panic_v2_small_countdown.json")
            central_animation.playAnimation()
            central_text_result.visibility = View.VISIBLE

            sendPanic(getPanicTypeToSend())

        }

        // totalPushUsers is the size of the user list minus one. Three push users give 2, while a
        // list of one gives 0 and hides the user row. reloadUI and checkLocationPermission use the
        // same rule of needing more than one entry.
        if (totalPushUsers > 0) {


            user_title.visibility = View.VISIBLE

            user_info.visibility = View.VISIBLE

            // With location off, no enrich is sent now; the turn-on button arms one for the next
            // fix.
            if(!locationEnabled){
                turn_location_on.visibility=View.VISIBLE
                user_animation.visibility=View.VISIBLE
                user_animation.setImageResource(R.drawable.panic_progress_error)
                user_info.text =TranslationManager.getString(R.string.your_device_location_is_off)
                user_info.setTextColor(resources.getColor(R.color.panic_fail))

            }else{

                turn_location_on.visibility=View.GONE
                user_info.text = TranslationManager.getString(R.string.sending_to_users)
                user_info.setTextColor(resources.getColor(R.color.slate))
                user_animation.setImageDrawable(null)
                user_animation.setAnimation("animation_panic_v2_small_countdown.json")
                user_animation.visibility = View.VISIBLE
                user_animation.playAnimation()
                sendPanicEnrich()

            }

        } else {
            user_title.visibility = View.GONE
            user_info.visibility = View.GONE
            turn_location_on.visibility=View.GONE
            user_animation.visibility = View.GONE
            divider.visibility = View.GONE

        }

    }

    /**
     * Shows the central station result once mStatus is 5 or 6. It returns while push users are
     * still null, which is why sendPanic refetches them with runSendResult as the follow-up:
     * whichever of the send result and the push users arrives last triggers the display. The view
     * work is posted to the main looper so it runs on the UI thread.
     */
    fun runSendResult() {

        if (!this.isAdded || mPushUsersResponse == null) {
            return
        }

        if (!listOf(STATUS_SENT_ERROR, STATUS_SENT_SUCCESS).contains(mStatus)) {
            return
        }

        val uiHandler = Handler(Looper.getMainLooper())

        uiHandler.post {
            panicFabLayout.isEnabled = true
            panicSendingTitle.visibility = View.GONE
            panicSendingMessage.visibility = View.GONE

            if(mStatus == STATUS_SENT_SUCCESS){
                central_animation.setImageResource(R.drawable.panic_progress_ok)
                central_text_result.text=TranslationManager.getString(R.string.sent_to_central_station)
                central_text_result.setTextColor(resources.getColor(R.color.slate))
            }else{
                central_animation.setImageResource(R.drawable.panic_progress_error)
                central_text_result.text=TranslationManager.getString(R.string.sent_to_central_error)
                central_text_result.setTextColor(resources.getColor(R.color.panic_fail))
            }
            // Called again here because the enrich may already have answered before the central
            // result.
            sendingFinished()
        }

    }

    /**
     * Shows the completed title only when the enrich was not sent or has answered, and mStatus is
     * 0, 5 or 6. For example, a camera success sets 5 while the enrich is still pending, so
     * nothing changes until the enrich callback calls this again.
     */
    fun sendingFinished() {

        if ((!mPanicEnrichSent || sendPanicEnrichFinished) && (mStatus == STATUS_NONE || mStatus == STATUS_SENT_SUCCESS || mStatus == STATUS_SENT_ERROR)) {
            title.text = TranslationManager.getString(R.string.panic_sent_completed)
        }
    }

    /**
     * The configured state swaps the icon and shows the settings button; the unconfigured state
     * shows the info indicator instead. checkLocationPermission may hide the settings button again
     * right after.
     */
    private fun showConfigured(configured: Boolean) {

        panicSettingsBtn.visibility = if (configured) View.VISIBLE else View.GONE
        panicFabInfoIndicator.visibility = if (configured) View.GONE else View.VISIBLE
        panicFabIcon.setImageResource(if (configured) R.drawable.btn_panic_enabled else R.drawable.btn_panic_disabled)
    }

    /**
     * Animates the circle radius from from to to over duration ms, rebuilding the root view
     * background on each frame. It uses the button centre and view size captured at the start. The
     * previous animator is paused, so it stops producing frames without firing end callbacks.
     * Frames that arrive after the fragment is detached are ignored.
     */
    private fun runBgAnimation(from: Int, to: Int, duration: Long, animatorListener: Animator.AnimatorListener?) {

        mBgAnimator?.pause()

        val scrWidth = view?.width ?: 0
        val scrHeight = view?.height ?: 0

        val fab = panicFabLayout

        val fabPoint = Point(fab.left + fab.width / 2, fab.top + fab.height / 2)
        val screenSize = Size(scrWidth, scrHeight)

        val eng = IntEvaluator()
        val animator = ValueAnimator.ofObject(eng, from, to)

        animator?.let {

            it.duration = duration

            it.addUpdateListener {

                if(!isAdded){
                    return@addUpdateListener
                }

                view?.background = getContainerBg(screenSize, fabPoint, it.animatedValue as Int)

            }

            animatorListener?.let {

                animator.addListener(it)

            }

        }

        mBgAnimator = animator

        animator?.start()

    }

    /**
     * Wraps the circle bitmap in a single-layer LayerDrawable.
     */
    private fun getContainerBg(imageSize: Size, center: Point, radius: Int): Drawable {

        val ovalDrawableCircle = getCircleDrawable(imageSize, center, radius, Color.WHITE)

        return LayerDrawable(arrayOf(ovalDrawableCircle))

    }

    /**
     * Draws a filled circle of the given color and radius around center into a new ARGB_8888
     * bitmap the size of the view, leaving the rest transparent. Bitmap.createBitmap throws for a
     * zero width or height, so the view must be laid out. A new full-size bitmap is made on every
     * animation frame.
     */
    private fun getCircleDrawable(imageSize: Size, center: Point, radius: Int, color: Int): Drawable {

        val bitmap = Bitmap.createBitmap(imageSize.width, imageSize.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)

        val paint = Paint()
        paint.color = color
        canvas.drawOval((center.x - radius).toFloat(), (center.y - radius).toFloat(), (center.x + radius).toFloat(), (center.y + radius).toFloat(), paint)

        return BitmapDrawable(resources, bitmap)

    }

    /**
     * Registers for panel user list changes before any view exists; onDestroy removes the
     * registration.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        RuntimeStatusManager.getInstance().addPanelUserListUpdatedListener(this)

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
            inflater.inflate(R.layout.fragment_panic_v2, container, false)

    /**
     * Stops location updates and unregisters the user list listener. When a site is set, it also
     * saves the enabled panic types and camera areas, so loadData in a later instance can restore
     * them without refetching.
     */
    override fun onDestroy() {

        super.onDestroy()
        mLocationManager?.removeUpdates(this)
        RuntimeStatusManager.getInstance().removePanelUserListUpdatedListener(this)
        mSite?.let {
            GeneralSettingsManager.setSitePanicStatus(context, mSite, GeneralSettings.PanicStatus().apply {
                enabledPanicTypes = mModuleEnabledPanicTypes
                cameraAreasResponse = mCameraAreaResponse
            })
        }

    }

    /**
     * Refreshes permissionGranted. The settings button shows only when the panic button is
     * visible, permission is missing, and panic is configured or there is more than one push user;
     * a size of 1 counts as no users.
     */
    private fun checkLocationPermission() {
        val totalPushUsers = if (mPushUsersResponse?.users != null) mPushUsersResponse?.users?.size ?: 0 else 0

        var hasUsers = false
        if (totalPushUsers <= 1) {
            hasUsers = false
        } else {
            hasUsers = true
        }

        permissionGranted = isLocationPermissionGranted()

        if(panicFabLayout.visibility==View.VISIBLE){
            if((permissionGranted)){
                panicSettingsBtn.visibility = View.GONE
            }else{
                if(mPanicConfigured || hasUsers){
                    panicSettingsBtn.visibility=View.VISIBLE
                }else{
                    panicSettingsBtn.visibility=View.GONE
                }
            }
        }else{
            panicSettingsBtn.visibility = View.GONE
        }

    }

    /**
     * Places the hint diagonally away from the button, by which quadrant of the view the button is
     * in. Old direction rules are removed first because addRule adds to whatever the params
     * already hold. A centre exactly on a middle line counts as left or top. For a centre at 900,
     * 1700 in a 1080 by 1920 view, the hint goes LEFT_OF and ABOVE panic_button.
     */
    fun updateInfoPosition() {

        val fab = panicFabLayout
        val fabPoint = Point(fab.left + fab.width / 2, fab.top + fab.height / 2)

        val scrWidth = view?.width ?: 0
        val scrHeight= view?.height ?: 0
        var layoutParamsFab: RelativeLayout.LayoutParams?

        layoutParamsFab = panicInfo.layoutParams as? RelativeLayout.LayoutParams
        layoutParamsFab?.removeRule(RelativeLayout.LEFT_OF)
        layoutParamsFab?.removeRule(RelativeLayout.RIGHT_OF)
        layoutParamsFab?.removeRule(RelativeLayout.ABOVE)
        layoutParamsFab?.removeRule(RelativeLayout.BELOW)
        panicInfo.layoutParams = layoutParamsFab


        if (fabPoint.x <= scrWidth / 2 && fabPoint.y <= scrHeight / 2) {
            layoutParamsFab = panicInfo.layoutParams as? RelativeLayout.LayoutParams
            layoutParamsFab?.addRule(RelativeLayout.RIGHT_OF, R.id.panic_button)
            layoutParamsFab?.addRule(RelativeLayout.BELOW, R.id.panic_button)

            panicInfo.layoutParams = layoutParamsFab

        } else if (fabPoint.x > scrWidth / 2 && fabPoint.y <= scrHeight / 2) {
            layoutParamsFab = panicInfo.layoutParams as? RelativeLayout.LayoutParams
            layoutParamsFab?.addRule(RelativeLayout.LEFT_OF, R.id.panic_button)
            layoutParamsFab?.addRule(RelativeLayout.BELOW, R.id.panic_button)

            panicInfo.layoutParams = layoutParamsFab

        } else if (fabPoint.x <= scrWidth / 2 && fabPoint.y > scrHeight / 2) {
            layoutParamsFab = panicInfo.layoutParams as? RelativeLayout.LayoutParams
            layoutParamsFab?.addRule(RelativeLayout.RIGHT_OF, R.id.panic_button)
            layoutParamsFab?.addRule(RelativeLayout.ABOVE, R.id.panic_button)

            panicInfo.layoutParams = layoutParamsFab

        } else if (fabPoint.x > scrWidth / 2 && fabPoint.y > scrHeight / 2) {
            layoutParamsFab = panicInfo.layoutParams as? RelativeLayout.LayoutParams
            layoutParamsFab?.addRule(RelativeLayout.LEFT_OF, R.id.panic_button)
            layoutParamsFab?.addRule(RelativeLayout.ABOVE, R.id.panic_button)

            panicInfo.layoutParams = layoutParamsFab

        }

    }

    /**
     * Reads the logged-in flag of the TabMainPanel instance, or false when there is none.
     */
    fun isSiteLoggedIn(): Boolean {

        return TabMainPanel.getInstance()?.isLoggedIn ?: false
    }

    fun getModule(): PNNeware? {
        return mModule
    }

    /**
     * Returns the index of the first enabled panel area whose enabled types include emergency,
     * counted over all areas including disabled ones. It returns -1 when none qualifies, when
     * supportsPanic is false, or when the module, panel or area list is missing. Example: areas
     * that are disabled, enabled with Medical, and enabled with Emergency give 2.
     */
    fun getPanicEnabledModuleAreaIndex(): Int {
        mModule?._panel?.areas?.let { if(it.isNotEmpty() )for ((index, area) in it.withIndex()) {

            if (!this.supportsPanic() || !area.enabled()) {
                continue
            }
            for (panicType in area.enabledPanicTypes) {
                if (panicType == PNPanel.PanelPanicType.PanelPanicTypeEmergency) {
                    return index
                }
            }
        } }
        return -1
    }

    /**
     * Sends the panic to the area from getPanicEnabledModuleAreaIndex when the panel implements
     * IPanel, with success and error actions that set mStatus to 5 or 6. When there is no such
     * area, the panel is not an IPanel, or sendPanicType returns false, it falls back to every
     * logged-in camera with the mapped camera type. Push users are refetched first, so
     * runSendResult is retried once they are in.
     */
    fun sendPanic(panicType: PNPanel.PanelPanicType) {


        var panicSupportedByModule = false
        var panicSentToModule = false
        var index = getPanicEnabledModuleAreaIndex()

        getPushUsers(Runnable {
            runSendResult()
        })

        if (index >= 0) {
            (getModule()?._panel as? IPanel)?.let {

                panicSentToModule = true
                panicSupportedByModule = it.sendPanicType(panicType, index, arrayOf(object : TAction<String> {
                    override fun execute(data: String?) {

                        Timber.e("PANIC TYPE SENT OK")
                        mStatus = STATUS_SENT_SUCCESS
                        runSendResult()

                    }
                }), arrayOf(object : TAction<String> {
                    override fun execute(data: String?) {
                        mStatus = STATUS_SENT_ERROR
                        runSendResult()

                    }
                }))

            }
        }
        if(!panicSentToModule || !panicSupportedByModule) {
            sendPanicToCamera(getCameraPanicType(panicType))
        }
    }

    /**
     * Sends a set-panic request to each camera with a valid session in the runtime login data. The
     * first response whose Result-Code header is 0 sets mStatus to 5 and reports, and later
     * responses are ignored. If the whole set completes without such a response, mStatus becomes
     * 6. Without a logged-in site, it returns before any request and reports nothing.
     */
    fun sendPanicToCamera(type: Int) {

        if (!this.isSiteLoggedIn()) {
            return
        }

        val request = BasicRequestSet()

        val rm = RuntimeStatusManager.getInstance()
        val siteLoginOneSiteSwanData = rm.siteLoginOneSiteSwanData

        if (null != siteLoginOneSiteSwanData) {

            // Check all cameras
            val allCams = siteLoginOneSiteSwanData.cameraFromSwanModelArrayList
            if (null != allCams) {
                for (camera in allCams) {
                    if (InsightBaseActivity.checkIfSessionKeyAndSessionIdAreValid(camera)) {
                        request.addRequest(CameraRequestSetPanic(camera, type, null))
                    }
                }
            }
        }

        request.run(context, object : BasicRequestSet.OnCompletionListener {
            var isSuccess = false

            override fun onRequestSetCompleted(requestSet: BasicRequestSet) {
                // All requests are done, and none has succeeded
                if (!isSuccess) {
                    mStatus = STATUS_SENT_ERROR
                    runSendResult()
                }
            }

            override fun onRequestCompleted(requestSet: BasicRequestSet, transactionId: Int, response: BasicRequest.Response?) {
                // Some requests are done, we'll keep waiting
                if (!isSuccess) {
                    // getInt gets -1 as the fallback, so a missing header is not taken as success.
                    isSuccess = getInt(response?.getHeader("Result-Code"), -1) == 0
                    if (isSuccess) {
                        mStatus = STATUS_SENT_SUCCESS
                        runSendResult()
                    }
                }
            }
        })
    }

    /**
     * Loads the site and module panic data
     */
    fun loadData(site: SitesFromDbModel?, module: PNNeware?) {

        // The site and module are taken only until an area is selected; after that, calls just
        // refresh missing push users and reload the UI. The saved panic status is applied once,
        // only while logged in, before module data replaces the enabled types.
        if (mSelectedModuleArea == null) {

            mSite = site
            mModule = module

            if (isSiteLoggedIn()) {
                if (null == mPanicStatus) {
                    val panicStatus = GeneralSettingsManager.getSitePanicStatus(context, site)
                    if (null != panicStatus) {
                        mPanicStatus = panicStatus
                        mCameraAreaResponse = panicStatus?.cameraAreasResponse
                        mModuleEnabledPanicTypes = panicStatus?.enabledPanicTypes
                    }
                }

                // Picks the first enabled area that has panic options, but switches to the first
                // such area with emergency and stops there. Example: areas that are disabled,
                // enabled with Medical, and enabled with Emergency select the third. Without an
                // emergency area, the second is kept.
                if (module!= null && module?._error == 0 && module?._panel != null) {

                    var firstArea: Area? = null

                    for (area in module._panel.areas?: listOf() ) {

                        if (!area.enabled()) {
                            // Area is not in use
                            continue
                        }

                        if (area.panicOptions == null) {
                            // Skip areas without panic options
                            continue
                        }

                        if (null == firstArea) {
                            firstArea = area
                        }

                        if (area.enabledPanicTypes.contains(PNPanel.PanelPanicType.PanelPanicTypeEmergency)) {
                            // This area supports emergency panic
                            firstArea = area
                            break
                        }
                    }

                    if (null != firstArea) {
                        // We found an enabled area
                        mSelectedModuleArea = firstArea
                        mModuleEnabledPanicTypes = firstArea.enabledPanicTypes
                    }
                }
            }

            // A missing camera answer, whether nothing was saved or nothing was fetched yet,
            // triggers a fetch. getAvailablePanicOptions stores an empty response at once when the
            // site is not logged in.
            if (null == mCameraAreaResponse) {
               getAvailablePanicOptions()
            }
        }

        // Fetched only once per fragment. reloadUI runs again when the users arrive because the
        // configured state depends on their count.
        if (null != mSite && null == mPushUsersResponse) {
            getPushUsers(Runnable {
                reloadUI()
            })
        }

        reloadUI()
    }

    /**
     * Maps panel panic types to the camera request numbers 1, 2 and 3; any other type maps to 0.
     */
    fun getCameraPanicType(panicType: PNPanel.PanelPanicType): Int {
        when (panicType) {
            PNPanel.PanelPanicType.PanelPanicTypeEmergency -> return 1
            PNPanel.PanelPanicType.PanelPanicTypeMedical -> return 2
            PNPanel.PanelPanicType.PanelPanicTypeFire -> return 3
            else -> return 0
        }
    }

    /**
     * Fetches area panic options from each camera of mSite with a valid session. The first
     * response that parses becomes mCameraAreaResponse and refreshes the UI. If none parses by the
     * end of the set, an empty GetAreasResponse is stored, so the camera side counts as
     * unsupported and loadData does not fetch again. When logged out, the empty response is stored
     * at once.
     */
    private fun getAvailablePanicOptions() {

        if (!this.isSiteLoggedIn()) {
            mCameraAreaResponse = GetAreasResponse()
            reloadUI()
            return
        }

        val request = BasicRequestSet()

        mGetAvailablePanicOptionsRunning = true

        if (null != mSite) {
            // Check all cameras
            val allCams = mSite?.cameraFromSwanModelArrayList
            if (null != allCams) {
                for (camera in allCams) {
                    if (InsightBaseActivity.checkIfSessionKeyAndSessionIdAreValid(camera)) {
                        request.addRequest(CameraRequestGetAreas(camera, null))
                    }
                }
            }
        }

        request.run(context, object : BasicRequestSet.OnCompletionListener {
            var isSuccess = false

            override fun onRequestSetCompleted(requestSet: BasicRequestSet) {
                // All requests are done, and none has succeeded
                mGetAvailablePanicOptionsRunning = false
                if (!isSuccess) {
                    mCameraAreaResponse = GetAreasResponse()
                    reloadUI()
                }
            }

            override fun onRequestCompleted(requestSet: BasicRequestSet, transactionId: Int, response: BasicRequest.Response?) {
                // Some requests are done, we'll keep waiting
                if (!isSuccess) {
                    mCameraAreaResponse = GetAreasResponse.fromJSON(response?.data, GetAreasResponse::class.java)
                    if (null != mCameraAreaResponse) {
                        isSuccess = true
                        mGetAvailablePanicOptionsRunning = false
                        reloadUI()
                    }
                }
            }
        })
    }

    /**
     * Recomputes the configured state and the button row; it returns while the tutorial shows or
     * the fragment is detached. When logged in, panic counts as configured if the panel or a
     * camera supports panic and emergency is enabled, or if there is more than one push user. The
     * first switch from unconfigured to configured asks TabMainPanel for panel users. The button
     * is made visible unless a drag is in progress, and then the settings button and the tutorial
     * are updated.
     */
    fun reloadUI() {
        if(showingTutorial){
            return
        }

        if(!isAdded) return

        val siteLoggedIn = isSiteLoggedIn()
        val hasPanic = this.supportsPanic()
        supportsFuturePanic()
        var hasUsers: Boolean
        if (siteLoggedIn) {
            val wasConfigured = mPanicConfigured
            mPanicConfigured = hasPanic && hasPanicEnabled(PNPanel.PanelPanicType.PanelPanicTypeEmergency)

            val totalPushUsers = if (mPushUsersResponse?.users != null) mPushUsersResponse?.users?.size ?: 0 else 0
            if (totalPushUsers <= 1) {
                hasUsers = false
            } else {
                hasUsers = true
            }

            showConfigured(mPanicConfigured || hasUsers)

            mPanicConfigured = mPanicConfigured || hasUsers

            if(!wasConfigured && mPanicConfigured){
                startGetPanelUsers()
            }


        }

        if(!isDragging){
            panicFabLayout.visibility = View.VISIBLE
        }

        checkLocationPermission()

        showPanicTutorialDialog()

    }

    /**
     * Combines module types with camera areas. A type counts if the module list holds the enum or
     * its string, or if any camera area the site reports as enabled has that panic option set.
     * With a panicType of emergency, medical or fire, it returns that one flag; with null or
     * another type, it returns whether any of the three is on. Example: a module list holding the
     * string of Medical gives true for null, but false for emergency unless a camera area has
     * emergency.
     */
    fun hasPanicEnabled(panicType: PNPanel.PanelPanicType? = null): Boolean {

        var hasEmergency = false
        var hasMedical = false
        var hasFire = false

        if (null != mModuleEnabledPanicTypes) {
            hasEmergency = mModuleEnabledPanicTypes?.contains(PNPanel.PanelPanicType.PanelPanicTypeEmergency) ?: false || mModuleEnabledPanicTypes?.contains(PNPanel.PanelPanicType.PanelPanicTypeEmergency.toString()) ?: false
            hasMedical = mModuleEnabledPanicTypes?.contains(PNPanel.PanelPanicType.PanelPanicTypeMedical) ?: false || mModuleEnabledPanicTypes?.contains(PNPanel.PanelPanicType.PanelPanicTypeMedical.toString()) ?: false
            hasFire = mModuleEnabledPanicTypes?.contains(PNPanel.PanelPanicType.PanelPanicTypeFire) ?: false|| mModuleEnabledPanicTypes?.contains(PNPanel.PanelPanicType.PanelPanicTypeFire.toString()) ?: false

        }

        if (null != mCameraAreaResponse) {
            mCameraAreaResponse?.areas?.let { if(it.isNotEmpty() )for (area in it) {
                // An area without an id is checked as id 0.
                if (null != mSite && mSite?.hasEnabledAreaInCamera(area?.id ?: 0) ?: false && null != area.options && null != area.options.panic) {
                    hasEmergency = hasEmergency || area.options.panic!!.emergency
                    hasMedical = hasMedical || area.options.panic!!.medical
                    hasFire = hasFire || area.options.panic!!.fire
                }
            } }
        }
        if (null != panicType) {
            when (panicType) {
                PNPanel.PanelPanicType.PanelPanicTypeEmergency -> return hasEmergency
                PNPanel.PanelPanicType.PanelPanicTypeMedical -> return hasMedical
                PNPanel.PanelPanicType.PanelPanicTypeFire -> return hasFire
                else -> {
                }
            }
        }
        return hasEmergency || hasMedical || hasFire
    }

    /**
     * True when at least one camera of the site has a valid session key and id.
     */
    fun supportsCameraPanic(): Boolean {

        if (null != mSite) {
            mSite?.cameraFromSwanModelArrayList?.let { if(it.isNotEmpty() )for (camera in it) {
                if (InsightBaseActivity.checkIfSessionKeyAndSessionIdAreValid(camera)) {
                    return true
                }
            } }
        }
        return false
    }

    /**
     * Panel support comes from panelSupportsPanic on the module panel; either that or any
     * logged-in camera makes panic supported.
     */
    fun supportsPanic(): Boolean {
        return panelSupportsPanic(getModule()?._panel) || supportsCameraPanic()
    }

    fun supportsFuturePanic(): Boolean {
        return (getModule()?._panel as? IPanel)?.supportsFuturePanic() ?: false
    }

    /**
     * The panic type sent is always emergency.
     */
    private fun getPanicTypeToSend(): PNPanel.PanelPanicType {

        return PNPanel.PanelPanicType.PanelPanicTypeEmergency
    }


    /**
     * Shows the tutorial at most once per process, through
     * ApplicationController.panicTutorialShown, and only when settings allow it, no dialog with
     * the tag exists and panic is configured. The visibilities of the settings button and the
     * panic button are saved, both are hidden while the dialog shows, and both are restored on
     * dismiss. Dismissal then clears showingTutorial and runs reloadUI again.
     */
    private fun showPanicTutorialDialog() {

      if (!this.isAdded) {
        return
      }

      val dialog = childFragmentManager.findFragmentByTag("panic_tutorial_dialog")

      val panicSettingsVisible = panicSettingsBtn.visibility
      val panicVisible = panicFabLayout.visibility
      if (!ApplicationController.panicTutorialShown && GeneralSettingsManager.getShowPanicFeatureTutorial(context) && dialog == null && mPanicConfigured) {
        ApplicationController.panicTutorialShown = true

        val panicDialog = PanicTutorialDialog()
        panicDialog.setOnCompletionListener(object : BasicDialogFragment.OnCompletionListener {
          override fun onDismiss(dialog: BasicDialogFragment) {
            if(!isAdded){
              return
            }
            panicSettingsBtn.visibility = panicSettingsVisible
            panicFabLayout.visibility = panicVisible

            showingTutorial = false
            reloadUI()
          }
        })

        showingTutorial = true
        panicSettingsBtn.visibility = View.INVISIBLE
        panicFabLayout.visibility = View.INVISIBLE


        panicDialog.show(childFragmentManager, "panic_tutorial_dialog")
      }
    }

    /**
     * Called by RuntimeStatusManager whenever the list changes. The list argument is ignored and
     * the current valid users are read again.
     */
    override fun onPanelUserListUpdated(users: CopyOnWriteArrayList<PanelUsersModel>?) {
        updatePanelUserList()
    }

    /**
     * Coalesces refreshes: a call made while one is running only flags a rerun, and onPostExecute
     * then starts exactly one more run however many calls came in. The valid users are copied on
     * the UI thread in onPreExecute. The background step stores the user whose display code
     * matches RuntimeStatusManager's login code in mCurrentUser and collects the rest into
     * filteredList.
     */
    @Synchronized
    fun updatePanelUserList() {

        if (mUpdatePanelUserListRunning) {
            mShouldUpdatePanelUserListRunning = true
            return
        }

        mUpdatePanelUserListRunning = true

        object : AsyncTask<Unit, Unit, Unit>() {
            var tempList: ArrayList<PanelUsersModel>? = null
            var filteredList: ArrayList<PanelUsersModel> = ArrayList()
            var module: PNNeware? = getModule()

            override fun doInBackground(vararg params: Unit) {

                if (null != tempList ) {
                    for (currUser  in tempList!!) {
                        if (null == currUser) {
                            continue
                        }

                        if (RuntimeStatusManager.getInstance().userCodeForLoginCall != null && RuntimeStatusManager.getInstance().userCodeForLoginCall.equals(getDisplayCode(module, currUser))  ){
                            mCurrentUser = currUser
                            continue
                        }

                        filteredList.add(currUser)

                    }
                }



            }

            override fun onPostExecute(result: Unit?) {
                super.onPostExecute(result)

                mUpdatePanelUserListRunning = false
                if( mShouldUpdatePanelUserListRunning){
                    mShouldUpdatePanelUserListRunning = false
                    updatePanelUserList()
                }

            }

            override fun onPreExecute() {
                super.onPreExecute()

                var rmUsers = ArrayList<PanelUsersModel>()
                rmUsers.addAll( RuntimeStatusManager.getInstance().getValidPanelUsers(module))
                tempList = rmUsers


            }
        }.execute()
    }

    /**
     * Asks TabMainPanel to check or load the panel users; nothing happens if there is no instance.
     */
    fun startGetPanelUsers() {
        TabMainPanel.getInstance()?.checkOrGetPanelUsers()
    }

    /**
     * Checks through Google Play services whether high-accuracy location settings are met, with a
     * 10 s interval and a 5 s fastest interval. If they are met, cannot be changed, or anything
     * throws while the request is built, it calls onRequestPermissionResult with requestCode
     * directly. When a resolution is needed, it shows the system dialog through the activity under
     * requestCode. The client disconnects when the result arrives.
     */
    fun displayLocationSettingsRequest(requestCode: Int) {
        try{
            val googleApiClient = GoogleApiClient.Builder(requireContext())
                    .addApi(LocationServices.API).build()
            googleApiClient.connect()

            val locationRequest = LocationRequest.create()
            locationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
            locationRequest.interval = (10 * 1000).toLong()
            locationRequest.fastestInterval = (5 * 1000).toLong()
            val builder = LocationSettingsRequest.Builder().addLocationRequest(locationRequest)

            builder.setAlwaysShow(true) //this is the key ingredient

            val result = LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build())
            result.setResultCallback(ResultCallback<LocationSettingsResult> {

                googleApiClient.disconnect()
                val status = it.status
                when (status.statusCode) {
                    LocationSettingsStatusCodes.SUCCESS -> {

                        Log.i("", "All location settings are satisfied.")
                        onRequestPermissionResult(requestCode)
                    }

                    LocationSettingsStatusCodes.RESOLUTION_REQUIRED -> {

                        Log.i("", "Location settings are not satisfied. Show the user a dialog to upgrade location settings ")

                        try {
                            // Show the dialog by calling startResolutionForResult()
                            status.startResolutionForResult(lifecycleActivity as Activity, requestCode)
                        } catch (e: IntentSender.SendIntentException) {
                            Log.i("", "PendingIntent unable to execute request.")
                        }

                    }

                    LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE -> {

                        Log.i("", "Location settings are inadequate, and cannot be fixed here. Dialog not created.")
                        onRequestPermissionResult(requestCode)
                    }
                }


            })
        }catch (e: Exception){
            onRequestPermissionResult(requestCode)
        }


    }

    /**
     * True when either the GPS or the network provider is on; false without a LocationManager.
     */
    private fun isLocationProviderEnabled(): Boolean {
        return mLocationManager?.isProviderEnabled(GPS_PROVIDER) ?: false || mLocationManager?.isProviderEnabled(NETWORK_PROVIDER) ?: false
    }


    /**
     * Shows a dialog leading to the app settings only when fine location is missing and no
     * rationale should be shown, which after an earlier request means the system will not prompt
     * again. The settings screen is started with the permission-enable code, which
     * onRequestPermissionResult handles by chaining into the location settings request when
     * providers are off.
     */
    private fun forceAskPermission() {
        val showRationale = ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(), Manifest.permission.ACCESS_FINE_LOCATION)

        if (!showRationale && !checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, 0, null, false)) {
            AlertDialog.Builder(lifecycleActivity as Context)
                    .setTitle(TranslationManager.getString(R.string.permission_required))
                    .setMessage(TranslationManager.getString(R.string.allow_location_permission))
                    .setPositiveButton("OK") { dialog, which ->
                        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                        intent.data = Uri.parse("package:" + context?.packageName)
                        startActivityForResult(intent, REQUEST_CODE_LOCATION_PERMISSION_ENABLE)
                    }
                    .setNegativeButton(TranslationManager.getString(R.string.cancel)) { dialog, _ -> dialog.dismiss() }
                    .show()
        }
    }

    /**
     * requestPermission is false, so this only checks and never prompts or shows a dialog.
     */
    fun isLocationPermissionGranted(): Boolean {
        return checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, 0, null, false)
    }

    /**
     * Works only when fine location is already granted. It registers this fragment for GPS and
     * network updates with no minimum time or distance, each in its own try so a failing provider
     * does not stop the other. It then seeds mLastLocation with the last GPS fix, or the last
     * network fix if there is none. With requestPermission true, a missing permission instead
     * triggers the request or rationale in checkPermission.
     */
    fun initLocationListener(requestPermission: Boolean, requestCode: Int) {
        if (checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, requestCode, TranslationManager.getString(R.string.allow_location_permission), requestPermission)) {
            try {
                mLocationManager?.requestLocationUpdates(GPS_PROVIDER, 0, 0f, this)
            } catch (e: Exception) {
            }

            try {
                mLocationManager?.requestLocationUpdates(NETWORK_PROVIDER, 0, 0f, this)
            } catch (e: Exception) {
            }

            try{
                mLastLocation = mLocationManager?.getLastKnownLocation(GPS_PROVIDER) ?: mLocationManager?.getLastKnownLocation(NETWORK_PROVIDER)
            } catch (e: Exception) {
            }

        }
    }

    /**
     * The status numbers match the literals assigned to mStatus in the phase methods. The request
     * codes are distinct so onRequestPermissionResult can tell which location step finished.
     */
    companion object {

        const val STATUS_NONE = 0
        const val STATUS_REVEALING = 1
        const val STATUS_INFO = 2
        const val STATUS_ACTIVATING = 3
        const val STATUS_SENDING = 4
        const val STATUS_SENT_SUCCESS = 5
        const val STATUS_SENT_ERROR = 6

        const val REQUEST_CODE_LOCATION_PERMISSION_ENABLE = 403
        const val REQUEST_CODE_LOCATION_GPS_ENABLE = 405
        const val REQUEST_CODE_LOCATION_PANIC_PROGRESS = 404
    }

}
