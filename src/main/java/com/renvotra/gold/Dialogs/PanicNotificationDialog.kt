/*
 * Shows a panic push in a dialog that cannot be cancelled. The dialog gives a title with the
 * sender label, a message built from the push's phone number and site id, the push time, a call
 * button, and a map with a marker and a looked-up address when the push has a location. setPush
 * stores the push and its id in the arguments before show. onCreate restores the push from that id
 * after the system recreates the dialog, and onViewCreated attaches the map child fragment before
 * reload fills the views. The call and the my-location layer both pass through checkPermission,
 * and onRequestPermissionResult retries them with requestPermission false so they never prompt
 * twice.
 */
package com.renvotra.gold.Dialogs

import android.Manifest.permission
import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Address
import android.location.Geocoder
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.text.Html
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.fragment.app.DialogFragment

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.renvotra.gold.Databases.PushRepository
import com.renvotra.gold.Managers.TranslationManager
import com.renvotra.gold.Models.PushModel
import com.renvotra.gold.R
import com.renvotra.gold.getFormattedDate
import com.renvotra.gold.getNotNull
import com.renvotra.gold.openGoogleMaps
import com.renvotra.gold.setCameraPosition
import com.renvotra.gold.stringFormat

import java.util.Locale

class PanicNotificationDialog : BasicDialogFragment() {

    /** The activity this fragment is attached to. */
    private val lifecycleActivity: androidx.fragment.app.FragmentActivity? get() = activity

    /**
     * The marker currently on the map; showMarker removes it before adding a new one, so at most
     * one marker is shown.
     */
    var mMarker: Marker? = null

    companion object {
        /**
         * Passed to checkPermission and used both for the system request and for the settings
         * screen, then matched in onRequestPermissionResult to know which action to retry.
         */
        const val REQUEST_CODE_CALL = 1001
        const val REQUEST_CODE_MAP_MY_LOCATION = 1002
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NORMAL, R.style.PanicNotificationDialogStyle)
        // Back presses and touches outside do not close it; only the neutral button dismisses it.
        isCancelable = false
        // Recreated by the system (a rotation): the push comes back from the id kept in the arguments.
        if (mNotification == null) mNotification = arguments?.let { PushRepository(requireContext()).getPushById(it.getLong("pushId")) }
    }

    private var mMapFragment: SupportMapFragment? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = inflater.inflate(R.layout.dialog_panic_notification, container)
        return v
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must run before reload, because showMarker and showMyLocationInMap do nothing while
        // mMapFragment is null.
        addMapFragment()
        requireView().findViewById<LinearLayout>(R.id.pndPositiveBtn).setOnClickListener { onPositiveBtnClick() }
        requireView().findViewById<LinearLayout>(R.id.pndNeutralBtn).setOnClickListener { dismiss() }
        reload()
    }

    private fun addMapFragment() {
        // Looking the fragment up by tag reuses the one the child manager restored after
        // recreation, instead of stacking a second map.
        var fragment = childFragmentManager.findFragmentByTag("pndMapFragment")
        mMapFragment = fragment as? SupportMapFragment
        if (mMapFragment == null) {
            mMapFragment = SupportMapFragment()
            val transaction = childFragmentManager.beginTransaction()
            // commitNow adds the fragment synchronously, so it is attached before reload asks it
            // for the map.
            transaction.add(R.id.pndMapHolder, mMapFragment!!, "pndMapFragment" )
                .commitNow()
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        val mapFragment = mMapFragment
        if (mapFragment != null) {
            try {
                if (mapFragment.isAdded) {
                    // Skips removing the map fragment when the host activity is finishing; any
                    // exception from the transaction is swallowed.
                    if (lifecycleActivity != null && lifecycleActivity!!.isFinishing) return
                    val transaction = childFragmentManager.beginTransaction()?.remove(mapFragment)?.commit()
                }
            } catch (e: Exception) {}
        }
    }

    /**
     * Push being shown; while it is null the icon resource is 0 and no number, site id, date or
     * location is filled in.
     */
    private var mNotification: PushModel? = null
    fun setPush(notification: PushModel?): PanicNotificationDialog {
        mNotification = notification
        // A null push stores id 0, which onCreate then looks up after recreation.
        arguments = Bundle().apply { putLong("pushId", notification?.id ?: 0L) }
        return this
    }
    fun reload() {
        val notification = mNotification?.customData
        // A label that is null, or blank once trimmed, falls back to "MASTER" in both the title
        // and the note.
        var userLabel: String? = mNotification?.parseUserLabel(context)?.trim()
        if (TextUtils.isEmpty(userLabel)) userLabel = "MASTER"
        requireView().findViewById<ImageView>(R.id.pndTitleIcon).setImageResource(mNotification?.panicIconResId ?: 0)
        requireView().findViewById<TextView>(R.id.pndTitle).text = stringFormat(true, TranslationManager.getString(R.string.panic_notification_dialog_title), userLabel)
        // Three parts joined by newlines: the urgent-help text, the phone line (only when a number
        // exists), and the site line, giving two or three lines.
        requireView().findViewById<TextView>(R.id.pndMessage).text =
            TranslationManager.getString(R.string.need_urgent_help) +
            (if (!TextUtils.isEmpty(notification?.phoneNumber)) ("\n" + stringFormat(TranslationManager.getString(R.string.panic_sms2), notification?.phoneNumber.getNotNull())) else "") + "\n" +
            stringFormat(TranslationManager.getString(R.string.panic_sms3), notification?.siteId.getNotNull())
        // When the push has no time, the date view keeps whatever text the layout gives it.
        val date = mNotification?.time?.time
        if (date != null) {
            requireView().findViewById<TextView>(R.id.pndDate).text = getFormattedDate(date, "dd.MM.yy HH:mm")
        }

        // The number is trimmed here, so a number made only of spaces hides the call button.
        requireView().findViewById<LinearLayout>(R.id.pndPositiveBtn).visibility = if (TextUtils.isEmpty(notification?.phoneNumber?.trim())) View.GONE else View.VISIBLE

        // Passes false, so opening the dialog never prompts; the my-location layer appears only if
        // access is already granted.
        showMyLocationInMap(false)

        var showMap = false
        // Location is expected as "lat,lng", e.g. "52.1,4.3" splits into two parts and gives
        // LatLng(52.1, 4.3); any other part count, or a part that is not a number (the parse
        // throws and is caught), leaves showMap false and the map hidden.
        if (!TextUtils.isEmpty(notification?.location)) {
            notification?.location?.split(",")?.apply {
                if (this.size == 2) {
                    try {
                        showMarker(LatLng(this[0].toDouble(), this[1].toDouble()))
                        showMap = true
                    } catch (e: Exception) {}
                }
            }
        }
        requireView().findViewById<CardView>(R.id.pndMapContainer).visibility = if (showMap) View.VISIBLE else View.GONE

        requireView().findViewById<TextView>(R.id.pndNote).text =
            Html.fromHtml(stringFormat(true, TranslationManager.getString(R.string.panic_notification_dialog_note), userLabel))
        // The note is only shown when there is neither a map nor a number to call
        requireView().findViewById<TextView>(R.id.pndNote).visibility = if (showMap || !TextUtils.isEmpty(notification?.phoneNumber?.trim())) View.GONE else View.VISIBLE
        // Hidden here, and later shown by reloadAddress's onPostExecute, which runs on the main
        // thread after reload returns, so this line cannot hide an address that has already been
        // found.
        requireView().findViewById<TextView>(R.id.pndAddress).visibility = View.GONE
    }

    /**
     * Runs inside getMapAsync, so the marker appears only once the map is ready; tapping the map
     * opens Google Maps at zoom 15. reloadAddress runs even for null, which leaves the address
     * hidden.
     */
    fun showMarker(position: LatLng?) {
        mMapFragment?.getMapAsync { map ->
            mMarker?.remove()
            if (position != null) {
                mMarker = map.addMarker(MarkerOptions().position(position))
                setCameraPosition(map, position, 15f, false)
                map.setOnMapClickListener { openGoogleMaps(lifecycleActivity!!, position, 15f) }
            }
        }
        reloadAddress(position)
    }

    fun showMyLocationInMap(requestPermission: Boolean) {
        // The fourth argument is true only when a prompt was asked for and no rationale is due.
        // When a rationale is due, this call shows neither the settings dialog nor the system
        // request.
        if (checkPermission(permission.ACCESS_FINE_LOCATION, REQUEST_CODE_MAP_MY_LOCATION, TranslationManager.getString(R.string.allow_location_permission), !shouldShowRequestPermissionRationale(permission.ACCESS_FINE_LOCATION) && requestPermission)) {
            mMapFragment?.getMapAsync { map ->
                try {
                    // Enabling the layer without location permission throws a SecurityException,
                    // which is caught here.
                    map.isMyLocationEnabled = true
                } catch (e: Exception) {}
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    fun reloadAddress(position: LatLng?) {
        // Geocoding runs off the main thread; only the first result is kept, and any failure or
        // empty result leaves address null.
        object: AsyncTask<Unit, Unit, Unit>() {
            var address: Address? = null
            override fun doInBackground(vararg p0: Unit?) {
                try {
                    if (position != null) {
                        val mGeocoder = Geocoder(lifecycleActivity, Locale.getDefault())
                        val addresses: List<Address> = mGeocoder.getFromLocation(position.latitude, position.longitude, 1)
                        address = addresses.getOrNull(0)
                    }
                } catch (e: Exception) { }
            }
            override fun onPostExecute(result: Unit) {
                super.onPostExecute(result)
                // The dialog may have been dismissed before the lookup ended; requireView would
                // throw then.
                if (!isAdded) return
                requireView().findViewById<TextView>(R.id.pndAddress).text = address?.getAddressLine(0)
                // A null address line leaves the text empty, so the view stays hidden.
                requireView().findViewById<TextView>(R.id.pndAddress).visibility = if (TextUtils.isEmpty(requireView().findViewById<TextView>(R.id.pndAddress).text)) View.GONE else View.VISIBLE
            }
        }.execute()
    }

    /**
     * Moves the camera to the position at zoom 17 with an animation, once the map is ready.
     */
    fun pointToPosition(position: LatLng?) {
        mMapFragment?.getMapAsync { map ->
            map.animateCamera(CameraUpdateFactory.newCameraPosition(CameraPosition.Builder().target(position).zoom(17f).build()))
        }
    }

    fun onPositiveBtnClick() {
        doCall(true)
    }

    /**
     * With permission granted, ACTION_CALL places the call at once. When the first try prompts,
     * nothing happens until onRequestPermissionResult calls doCall(false). That call places the
     * call if access was granted, or else opens the dialer with ACTION_DIAL, which needs no
     * permission.
     */
    fun doCall(requestPermission: Boolean) {
        val phoneNumber = mNotification?.customData?.phoneNumber
        if (!TextUtils.isEmpty(phoneNumber)) {
            if (checkPermission(permission.CALL_PHONE, REQUEST_CODE_CALL, TranslationManager.getString(R.string.allow_call_permission), requestPermission)) {
                startActivity(Intent(Intent.ACTION_CALL, Uri.parse("tel:${mNotification?.customData?.phoneNumber}")))
            } else if (!requestPermission) {
                startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phoneNumber")))
            }
        } else {
            // Shown when the push has no phone number at all.
            Toast.makeText(context, TranslationManager.getString(R.string.action_not_performed), Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Works only from an AppCompatActivity; any other activity shows nothing, and any exception
     * from show is swallowed.
     */
    fun show(activity: Activity) {
        if (activity is AppCompatActivity) {
            try {
                show((activity as AppCompatActivity).supportFragmentManager, PanicNotificationDialog::class.java.name)
            } catch (e: Exception) {}
        }
    }

    fun checkPermission(permission: String, requestCode: Int, rationaleMessage: String?, requestPermission: Boolean): Boolean {
        return this.checkPermission(listOf(permission), requestCode, rationaleMessage, requestPermission)
    }

    /**
     * Before API 23, or when every permission is granted, returns true. It returns false when it
     * opens the settings rationale dialog or the system request. With requestPermission false it
     * never prompts and returns false for a missing permission.
     */
    fun checkPermission(permissionList: List<String>, requestCode: Int, rationaleMessage: String?, requestPermission: Boolean): Boolean {
        // Becomes true once any permission in the list is missing; the result is its negation,
        // e.g. all granted gives true.
        var onePermStatus = false
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (str in permissionList) {
                val permissionCheck = lifecycleActivity?.checkSelfPermission(str)
                if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                    onePermStatus = true
                    // For the first missing permission that needs a rationale, it offers the app's
                    // settings screen and stops looping.
                    if (this.shouldShowRequestPermissionRationale(str) && requestPermission) {
                        AlertDialog.Builder(lifecycleActivity)
                            .setTitle(TranslationManager.getString(R.string.permission_required))
                            .setMessage(rationaleMessage)
                            .setPositiveButton("OK") { _, _ ->
                                val intent = Intent().apply {
                                    action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                                    val packageUri = Uri.parse("package:" + context?.packageName)
                                    data = packageUri
                                }
                                startActivityForResult(intent, requestCode)
                            }.setNegativeButton(TranslationManager.getString(R.string.cancel)) { dialog, _ -> }.show()
                        return false
                    }
                }
            }
            if (onePermStatus && requestPermission) {
                // Requests the whole list, including permissions that are already granted.
                lifecycleActivity?.requestPermissions(permissionList.toTypedArray(), requestCode)
                return false
            }
        }
        return !onePermStatus
    }

    /**
     * Retries the action that matches the returned code without prompting again.
     */
    override fun onRequestPermissionResult(requestCode: Int) {
        super.onRequestPermissionResult(requestCode)
        if (requestCode == REQUEST_CODE_CALL) {
            doCall(false)
        }
        if (requestCode == REQUEST_CODE_MAP_MY_LOCATION) {
            showMyLocationInMap(false)
        }
    }
}
