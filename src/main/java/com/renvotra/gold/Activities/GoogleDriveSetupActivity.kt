/*
 * Shows the chosen site's cameras, each with a checkbox that turns Google Drive on or off for that
 * camera through server requests. Creating the screen starts a fetch of the site's Drive status,
 * which redraws the list when it arrives, and builds a Google sign-in client that asks for Drive
 * scope and a server auth code. Checking a box puts the box back, signs out, then tries silent
 * sign-in and falls back to the interactive sign-in screen. A successful sign-in sends an enable
 * request with the auth code for the clicked camera, while unchecking sends a disable request at
 * once. The server's reply sets the camera model's flag, and the redrawn rows take their checked
 * state from that flag.
 */
package com.renvotra.gold.Activities

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast
import com.google.android.gms.auth.api.Auth
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.auth.api.signin.GoogleSignInResult
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.common.api.Scope
import com.renvotra.gold.Adapters.UpgradeCamerasLVAdapter
import com.renvotra.gold.CustomViews.LoadingScreenDialog
import com.renvotra.gold.Managers.RuntimeStatusManager
import com.renvotra.gold.Managers.TranslationManager
import com.renvotra.gold.Models.CameraFromSwanModel
import com.renvotra.gold.R
import com.renvotra.gold.getInt
import com.renvotra.gold.volley.BasicRequest
import com.renvotra.gold.volley.BasicRequestSet
import com.renvotra.gold.volley.CameraRequestSetConfig
import com.renvotra.gold.volley.GoogleDriveSiteStatusUpdateProcess
import org.json.JSONObject

/**
 * The adapter is only built when the click listener already exists, so the base class must call
 * setListenerForButton before initVar, or the list gets a null adapter.
 */
class GoogleDriveSetupActivity : ResetToDefaultActivity(), GoogleApiClient.OnConnectionFailedListener {

    /**
     * Created in setListenerForButton, handed to the adapter in initVar, and copied back here by
     * the adapter's init; null until setListenerForButton runs.
     */
    internal var enable_disble_drive_cb: View.OnClickListener? = null
    /**
     * Server auth code from the last successful sign-in; toggleGoogleDrive receives it as a
     * parameter rather than reading this field.
     */
    internal var authCode: String? = null
    /**
     * Last checkbox the user tapped; handleSignInResult walks up from it to find the camera, so it
     * checks isInitialized first.
     */
    internal lateinit var clickedView: CheckBox

    private var mGoogleApiClient: GoogleApiClient? = null
    private var mProgressDialog: ProgressDialog? = null
    /**
     * Blocks overlapping status fetches; it is cleared only when the request set completes while
     * the activity is still open.
     */
    internal var mIsGettingGoogleDriveStatus = false

    /**
     * Reading this property starts the status fetch, which is why onCreate reads it as a bare
     * statement; it returns at once if the activity is finishing or a fetch is already running.
     */
    internal val googleDriveStatus: Unit
        get() {
            if (isFinishing || mIsGettingGoogleDriveStatus) {
                return
            }
            mIsGettingGoogleDriveStatus = true
            val mCommunicator = RuntimeStatusManager.getInstance()
            // The superclass handles the response for the site's data, and this override then
            // redraws the list so the rows show the new state.
            val requestSet = object : GoogleDriveSiteStatusUpdateProcess(mCommunicator.getSiteLoginOneSiteSwanData()) {
                override fun onGoogleDriveStatusReceived(tag: Int, response: BasicRequest.Response) {
                    super.onGoogleDriveStatusReceived(tag, response)
                    if (!isFinishing)
                        upgradeCamerasLVAdapter.notifyDataSetChanged()
                }
            }
            // Per-request completion is ignored; only completion of the whole set clears the guard
            // flag.
            requestSet.run(this@GoogleDriveSetupActivity, object : BasicRequestSet.OnCompletionListener {
                override fun onRequestCompleted(requestSet: BasicRequestSet, key: Int, response: BasicRequest.Response) {

                }

                override fun onRequestSetCompleted(requestSet: BasicRequestSet) {
                    if (!isFinishing) {
                        mIsGettingGoogleDriveStatus = false
                        upgradeCamerasLVAdapter.notifyDataSetChanged()
                    }
                }
            })
        }


    /**
     * Reuses the upgrade row layout and adapter, changing each row into a Drive toggle.
     */
    private inner class AdapterForGoogleDrive(context: Context, textViewResourceId: Int, items: ArrayList<CameraFromSwanModel>, needToUpgrade: Boolean, listener: View.OnClickListener?, listener2: View.OnClickListener) : UpgradeCamerasLVAdapter(context, textViewResourceId, items, needToUpgrade, listener, listener2) {

        init {
            enable_disble_drive_cb = listener2
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val view = super.getView(position, convertView, parent)
            val item = getItem(position) as CameraFromSwanModel?

            item.let {
                camera_lv_item_zone_details = view.findViewById(R.id.camera_lv_item_zone_details)
                // The toggle is enabled only when the camera at this position has both a sessionID
                // and a sessionKey other than "-1".
                if (chosenSiteCameras.get(position) != null && chosenSiteCameras.get(position)!!.sessionID != "-1" && chosenSiteCameras.get(position)!!.sessionKey != "-1")
                    view.findViewById<View>(R.id.enable_disble_drive_cb).isEnabled = true
                else
                    view.findViewById<View>(R.id.enable_disble_drive_cb).isEnabled = false

                // The layout's retry button is hidden, and the Drive checkbox and its label, which
                // the upgrade screen does not use, are shown.
                view.findViewById<View>(R.id.update_retry_btn).visibility = View.GONE
                view.findViewById<View>(R.id.enable_disble_drive_cb).visibility = View.VISIBLE
                view.findViewById<View>(R.id.enable_disble_drive_text).visibility = View.VISIBLE
                (view.findViewById<View>(R.id.enable_disble_drive_text) as TextView).text = TranslationManager.getString(R.string.enable_disable_google_drive)
                // A null module name is shown as an empty string.
                camera_current_version_lv.text = if (it!!.getModuleName() == null) "" else it.getModuleName()
                view.findViewById<View>(R.id.camera_lv_item_cam_serial).visibility = View.GONE
                // The listener is set again on every bind because rows are recycled. The checked
                // state is then taken from the model, so a redraw shows the confirmed state rather
                // than the tap.
                if (enable_disble_drive_cb != null) {
                    view.findViewById<View>(R.id.enable_disble_drive_cb).setOnClickListener(enable_disble_drive_cb)
                }
                (view.findViewById<View>(R.id.enable_disble_drive_cb) as CheckBox).setChecked(chosenSiteCameras.get(position).isGoogleDriveEnabled())
            }
            return view
        }

    }


    companion object {
        private val TAG = "SignInActivity"
        /**
         * Request code that onActivityResult matches to recognise the sign-in screen's result.
         */
        private val RC_SIGN_IN = 9001
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        allowKickOut()
        (findViewById<View>(R.id.tv_title_of_page) as TextView).text = sitesFromDbModel!!.getSiteLabel() + " - " + TranslationManager.getString(R.string.google_drive_setup)
        (findViewById<View>(R.id.title_details) as TextView).text = TranslationManager.getString(R.string.google_drive_setup)
        // The status fetch starts before init builds the sign-in client, and the two do not depend
        // on each other.
        googleDriveStatus
        init()
    }

    override fun initVar() {
        numberOfCameras = chosenSiteCameras!!.size
        findViewById<View>(R.id.relativeLayout_update_title).visibility = View.GONE
        findViewById<View>(R.id.recently_updated_cameras_sum).visibility = View.GONE
        (findViewById<View>(R.id.title_details) as TextView).text = TranslationManager.getString(R.string.reset_to_default_activity_reset_to_default)

        update_cameras_activity_lv = findViewById<ListView>(R.id.cameras_to_update_activity_lv)

        // With no listener yet this leaves the adapter null, and later notifyDataSetChanged calls
        // depend on it being set.
        upgradeCamerasLVAdapter = if (enable_disble_drive_cb != null) AdapterForGoogleDrive(this, R.layout.upgrade_camera_layout, chosenSiteCameras!!, false, null, enable_disble_drive_cb!!) else null

        update_cameras_activity_lv.adapter = upgradeCamerasLVAdapter
    }

    /**
     * Both receiver hooks are left empty, so this screen registers no broadcast receivers.
     */
    override fun registerReceiver() {}

    override fun unRegisterReceiver() {}

    override fun setListenerForButton() {
        enable_disble_drive_cb = object : View.OnClickListener {
            override fun onClick(v: View) {

                // A CheckBox has already toggled itself when onClick runs, so isChecked is the
                // state the user asked for.
                clickedView = v as CheckBox
                if (clickedView.isChecked()) {

                    // Enabling: the box is put back to unchecked and only becomes checked after
                    // sign-in and a successful server reply redraw the row.
                    clickedView.isChecked = false
                    validate()


                } else {

                    // Disabling: the box is put back to checked until the server confirms, and
                    // then the redraw shows it unchecked.
                    clickedView.isChecked = true
                    // Assumes the ListView is the checkbox's third ancestor in the row layout;
                    // getPositionForView maps the row to the camera in the adapter.
                    val correctPosition = (clickedView.parent.parent.parent as ListView).adapter.getItem((clickedView.parent.parent.parent as ListView).getPositionForView(clickedView)) as CameraFromSwanModel
                    toggleGoogleDrive(correctPosition, false, null)


                }
            }
        }
    }

    internal fun init() {
        val requestServerCode = true
        // The second argument to requestServerAuthCode, set from requestServerCode, asks for a
        // code that can be exchanged for a refresh token.
        val webServerClientId = "YOUR_WEB_CLIENT_ID.apps.googleusercontent.com"

        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestScopes(Scope("https://www.googleapis.com/auth/drive"))
                .requestServerAuthCode(webServerClientId, requestServerCode)
                .build()
        // enableAutoManage ties the client's connection to this activity's lifecycle and sends
        // unresolved connection failures to onConnectionFailed.
        mGoogleApiClient = GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build()
    }

    internal fun validate() {

        Log.d(this.javaClass.name, "validate")
        // The sign-out result is not awaited before the silent sign-in starts.
        Auth.GoogleSignInApi.signOut(mGoogleApiClient)

        val opr = Auth.GoogleSignInApi.silentSignIn(mGoogleApiClient)

        if (opr.isDone) {
            // If the user's cached credentials are valid, the OptionalPendingResult will be "done"
            // and the GoogleSignInResult will be available instantly.
            Log.d(TAG, "Got cached sign-in")
            val result = opr.get()
            // A null result means sign-in failed, so the interactive screen is launched; on
            // success handleSignInResult has already sent the enable request.
            if (handleSignInResult(result!!) == null) {
                signIn()
            }
        } else {
            // Otherwise wait for the silent sign-in; fall back to the interactive sign-in if it fails.
            showProgressDialog()
            opr.setResultCallback { googleSignInResult ->
                hideProgressDialog()
                if (handleSignInResult(googleSignInResult) == null) {
                    signIn()
                }
            }
        }
    }

    /**
     * Only the sign-in request code is handled here; a failed result shows a toast, and the enable
     * request for a success is sent inside handleSignInResult.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Result returned from launching the Intent from GoogleSignInApi.getSignInIntent(...);
        if (requestCode == GoogleDriveSetupActivity.RC_SIGN_IN) {
            val result = Auth.GoogleSignInApi.getSignInResultFromIntent(data)
            if (handleSignInResult(result!!) == null) {
                setInsightToast(TranslationManager.getString(R.string.login_failed), Toast.LENGTH_SHORT)
            }
        }
    }

    /**
     * Returns null unless sign-in succeeded. On success it also sends the enable request for the
     * camera of clickedView, when the click listener has set clickedView.
     */
    private fun handleSignInResult(result: GoogleSignInResult): GoogleSignInAccount? {
        Log.d(TAG, "handleSignInResult:" + result.isSuccess)
        var acct: GoogleSignInAccount? = null
        if (result.isSuccess) {
            // Signed in: enable Google Drive for the clicked camera with the server auth code.
            acct = result.getSignInAccount()
            this.authCode = acct!!.getServerAuthCode()
            // With no tapped checkbox there is no camera to enable, so only the account is
            // returned.
            if (!::clickedView.isInitialized) return acct

            val correctPosition = (clickedView.parent.parent.parent as ListView).adapter.getItem((clickedView.parent.parent.parent as ListView).getPositionForView(clickedView)) as CameraFromSwanModel
            toggleGoogleDrive(correctPosition, true, authCode)
        }
        return acct
    }

    /**
     * Shows a blocking loading dialog, sends the enable request with authCode or the disable
     * request for one camera, and updates that camera's flag only when the server reports success.
     */
    internal fun toggleGoogleDrive(correctCamera: CameraFromSwanModel?, enabled: Boolean, authCode: String?) {
        val d = LoadingScreenDialog.show(this@GoogleDriveSetupActivity, null)
        val cameraRequestSetConfig = CameraRequestSetConfig(correctCamera, object : BasicRequest.ResponseListener {
            override fun onResponse(response: BasicRequest.Response) {
                if (!this@GoogleDriveSetupActivity.isFinishing) {
                    // When the activity is already finishing, the dialog is not dismissed and the
                    // reply is ignored.
                    d.dismiss()

                    // The Result-Code header is read with -1 as the fallback passed to getInt;
                    // only 0 counts as success.
                    val mResultCode = getInt(response.getHeader("Result-Code"), -1)
                    if (mResultCode == 0) {

                        if (correctCamera != null)
                            // The flag is only written on success, so a failed request leaves the
                            // checkbox at its previous state after the redraw.
                            correctCamera.isGoogleDriveEnabled = enabled

                    } else {
                        var errorMessage = ""
                        try {
                            // The body is tried as JSON with an "error" field, and any parse
                            // failure leaves errorMessage empty.
                            val responseObject = JSONObject(response.data)

                            if (responseObject.has("error")) {
                                errorMessage = responseObject.getString("error")
                            }
                        } catch (e: Exception) {
                            // unreadable response: the generic message is shown
                        }

                        // An empty error message falls back to the translated "action not
                        // performed" text.
                        Toast.makeText(applicationContext, if (TextUtils.isEmpty(errorMessage)) TranslationManager.getString(R.string.action_not_performed) else errorMessage, Toast.LENGTH_SHORT).show()
                    }
                    // The redraw runs on both success and failure so the checkbox matches the
                    // model again.
                    upgradeCamerasLVAdapter.notifyDataSetChanged()
                }
            }
        })

        if (enabled) {
            cameraRequestSetConfig.requestEnableGoogleDrive(authCode)
        } else {
            cameraRequestSetConfig.requestDisableGoogleDrive()
        }

        cameraRequestSetConfig.execute(this@GoogleDriveSetupActivity)

    }

    /**
     * The result comes back through onActivityResult under RC_SIGN_IN.
     */
    private fun signIn() {


        val signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient)
        startActivityForResult(signInIntent, GoogleDriveSetupActivity.RC_SIGN_IN)
    }

    private fun signOut() {

        // The sign-out result callback does nothing.
        Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback {
        }
    }

    private fun revokeAccess() {

        // The revoke-access result callback does nothing.
        Auth.GoogleSignInApi.revokeAccess(mGoogleApiClient).setResultCallback {
        }
    }

    //We override this method from GoogleApiClient.OnConnectionFailedListener
    override fun onConnectionFailed(connectionResult: ConnectionResult) {
        // Connection failures are only logged, with no retry or resolution.
        Log.d(TAG, "onConnectionFailed:" + connectionResult)
    }

    /**
     * The dialog is created on first use and then reused for later sign-ins.
     */
    private fun showProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = ProgressDialog(this)
            mProgressDialog!!.setMessage(TranslationManager.getString(R.string.loading))
            mProgressDialog!!.isIndeterminate = true
        }

        mProgressDialog!!.show()
    }

    private fun hideProgressDialog() {
        if (mProgressDialog != null && mProgressDialog!!.isShowing) {
            // hide keeps the dialog instance so that showProgressDialog can show it again.
            mProgressDialog!!.hide()
        }
    }

}
