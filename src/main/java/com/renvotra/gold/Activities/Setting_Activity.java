/*
 * Settings screen for the logged-in site: it shows a user layout, or a fuller master layout when
 * the "isMaster" intent extra is true. In master mode it dims the screen and sends batched
 * requests to every camera with a valid session to read record-on-trigger and system
 * configuration, and it removes the overlay and redraws the switches when the system batch
 * completes. Turning the video-on-demand LED switch off asks for confirmation first; each change
 * then sends a System JSON payload to the cameras and re-reads system data on success. Site,
 * settings and camera models come from the RuntimeStatusManager singleton, and a SitesRepository
 * is opened on resume to store password and push changes. The Google Drive icon shows as enabled
 * when at least one camera reports Drive enabled.
 */
package com.renvotra.gold.Activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;
import com.renvotra.gold.Constants.ConstantsData;
import com.renvotra.gold.CustomViews.LoadingScreenDialog;
import com.renvotra.gold.CustomViews.OnOffSwitch;
import com.renvotra.gold.Databases.SitesRepository;
import com.renvotra.gold.Dialogs.SimpleDialog;
import com.renvotra.gold.InsightBaseActivity;
import com.renvotra.gold.Managers.RuntimeStatusManager;
import com.renvotra.gold.Managers.TranslationManager;
import com.renvotra.gold.Models.CameraFromSwanModel;
import com.renvotra.gold.Models.SettingsModel;
import com.renvotra.gold.Models.SitesFromDbModel;
import com.renvotra.gold.R;
import com.renvotra.gold.UtilsKt;
import com.renvotra.gold.volley.BasicRequest;
import com.renvotra.gold.volley.BasicRequestSet;
import com.renvotra.gold.volley.CameraRequestGetConfig;
import com.renvotra.gold.volley.CameraRequestInstallerSetAccess;
import com.renvotra.gold.volley.CameraRequestSetConfig;
import com.renvotra.gold.volley.GoogleDriveSiteStatusUpdateProcess;
import com.renvotra.gold.volley.SwanV1PushUnregister;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens for changes on the LED OnOffSwitch; the listener is removed while the switch is set in
 * code, so only user toggles reach onCheckedChanged.
 */
public class Setting_Activity extends InsightBaseActivity implements CompoundButton.OnCheckedChangeListener {

    public final static String PROPERTY_REG_ID = "registration_id";
    TextView push_status;
    TextView push_text;
    TextView enable_push_off;
    TextView enable_push_on;
    RelativeLayout push_settings;
    /**
     * Filled in generalInit from the FirebaseInstanceId token; instaceId below holds the instance
     * id from the same source.
     */
    String regid;
    String instaceId;
    /**
     * Set in actionBarInit from RuntimeStatusManager; the request callbacks index into its camera
     * list and write ROT and system data onto those camera models.
     */
    SitesFromDbModel chosenSite;
    SettingsModel generalSettings;
    /**
     * Written by privacyStatus() from the first camera with a non-null session key, then sent as
     * the Privacy flag in the LED payload.
     */
    boolean privacyStatus;
    boolean isbackPress;
    /**
     * True only for the master layout; it must be set before generalInit because initVar reads it
     * to pre-check the LED switch.
     */
    boolean settingsForMaster ;
    /**
     * Read only by the change-password branch (type 5) of startActionSetNewData, which stores it
     * as the site's server password.
     */
    String changedTempPass;
    boolean installerAccessTag;
    OnOffSwitch settings_enable_vod_led_cb;

    private SitesRepository datasource;

    /**
     * Guards getGoogleDriveStatus so only one status request runs at a time; cleared when that
     * request set completes.
     */
    boolean mIsGettingGoogleDriveStatus = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        allowKickOut();
        // Without the extra, or with it false, the user layout is used and no camera configuration
        // is fetched.
        if (!getIntent().getBooleanExtra("isMaster", false)) {

            setContentView(R.layout.activity_setting_user);

            generalInit();

            TextView tv = (TextView)findViewById(R.id.push_text);
            tv.setText(TranslationManager.getString(R.string.push_notifications));
        }
        else {

            setContentView(R.layout.activity_setting_);
            // Assigned before generalInit so that initVar sees master mode.
            settingsForMaster = true;

            generalInit();

            // The push row keeps its layout default unless the caller passes "moduleConnected".
            if (getIntent().hasExtra("moduleConnected")) {
                push_settings.setEnabled(getIntent().getBooleanExtra("moduleConnected", false));
            }
            // Dims the screen and starts both camera batches; the system batch removes the overlay
            // when it finishes.
            launchSettingsServer();

            TextView tv = (TextView)findViewById(R.id.rel_lay_users_label);
            tv.setText(TranslationManager.getString(R.string.Users_activity_title));

            tv = (TextView)findViewById(R.id.settings_enable_google_drive_label);
            tv.setText(TranslationManager.getString(R.string.setup_google_drive));

            tv = (TextView)findViewById(R.id.rel_lay_rot_label);
            tv.setText(TranslationManager.getString(R.string.layout_record_on_trigger_setup));

            tv = (TextView)findViewById(R.id.settings_enable_vod_led_label);
            tv.setText(TranslationManager.getString(R.string.layout_enable_vod_led));

            tv = (TextView)findViewById(R.id.push_text);
            tv.setText(TranslationManager.getString(R.string.push_notifications));

            tv = (TextView)findViewById(R.id.fireResetToDefaultLabel);
            tv.setText(TranslationManager.getString(R.string.reset_to_default_activity_reset_to_default));
        }

        // Static-IP-only sites get a disabled push row with grey "off" text; all other sites show
        // the computed push state.
        if (!RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData().isStaticIpOnlySite()) {
          setPushSwitch();
        }
        else {
          push_settings.setEnabled(false);
          //set Textviews to grey
          enable_push_off.setTextColor(Color.GRAY);
          push_text.setEnabled(false);
        }

        // Reset on each creation; set to true only in onBackPressed.
        isbackPress = false;
    }

    /**
     * actionBarInit must run first, since it loads chosenSite and generalSettings, which later
     * steps such as setPushSwitch read.
     */
    private void generalInit() {
        actionBarInit();
        initVar();
        regid = FirebaseInstanceId.getInstance().getToken();
        instaceId = FirebaseInstanceId.getInstance().getId();

        // The push row and its splitter are shown only when the inflated layout contains both
        // views.
        if (findViewById(R.id.push_settings) != null && findViewById(R.id.push_settings_splitter) != null) {
            findViewById(R.id.push_settings).setVisibility(View.VISIBLE);
            findViewById(R.id.push_settings_splitter).setVisibility(View.VISIBLE);
        }
    }

    private void actionBarInit(){
        setActionBar(R.layout.ab_general_layout);
        String subtitle = "";
        // The title reads "<site label> - <Settings>"; with a null label it becomes " - " followed
        // by the translated word.
        chosenSite = RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData();
        generalSettings = RuntimeStatusManager.getInstance().getGeneralSettings();
        subtitle = (chosenSite.getSiteLabel() != null ? chosenSite.getSiteLabel(): "");
        TextView titleTextView = (TextView) findViewById(R.id.tv_title_of_page);
        titleTextView.setText(subtitle + " - " + TranslationManager.getString(R.string.menu_settings));
    }

    private void initVar(){
        settings_enable_vod_led_cb = (OnOffSwitch)findViewById(R.id.settings_enable_vod_led_cb);

        // In master mode the switch starts checked; setSwitches later matches it to the stored VOD
        // LED status.
        if (settingsForMaster) {
            settings_enable_vod_led_cb.setChecked(true);
        }

        push_settings = (RelativeLayout) findViewById(R.id.push_settings);
        push_text = (TextView) findViewById(R.id.push_text);

        push_status = (TextView) findViewById(R.id.push_status);
        enable_push_off = (TextView) findViewById(R.id.push_off_tv);
        enable_push_on = (TextView) findViewById(R.id.push_on_tv);

        // With "camerasOnly" true the panel-users row and divider are hidden; with no extras at
        // all their visibility stays as inflated.
        if (getIntent() != null && getIntent().getExtras() != null) {
            Bundle extras = getIntent().getExtras();
            int usersLayoutVisibility = View.VISIBLE;

            if (extras.getBoolean("camerasOnly", false)) {
                usersLayoutVisibility = View.GONE;
            }

            findViewById(R.id.rel_lay_panel_users).setVisibility(usersLayoutVisibility);
            findViewById(R.id.panelUsersDivider).setVisibility(usersLayoutVisibility);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // An expired session returns to the sites list with CLEAR_TOP; the Drive and switch
        // refresh below still run on this pass.
        if (RuntimeStatusManager.getInstance().isSessionOver()) {
            Intent intent = new Intent(this, SitesListActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            overridePendingTransition(R.anim.left_to_righ_anim_back, R.anim.right_to_left_anim_back);
        }
        else {
            dataBaseInit();
        }


        // The icon is first drawn from cached camera flags, then drawn again when the fresh status
        // request completes.
        if (getIntent().getBooleanExtra("isMaster", false)) {
            refreshGoogleDriveStatus();

            getGoogleDriveStatus();
        }

        setSwitches();
    }

    /**
     * Syncs the LED switch, its labels and the push text with the current general settings.
     */
    private void setSwitches(){
        SettingsModel generalSettings = RuntimeStatusManager.getInstance().getGeneralSettings();
        if (generalSettings != null) {
            // Copies the push state computed from both push-setting sets into the general settings
            // model.
            generalSettings.setPushStatus(getPushState(chosenSite));

            // The listener is removed here so that setChecked does not open the disable dialog or
            // send a request; it is attached again at the end.
            settings_enable_vod_led_cb.setOnCheckChangeListener(null);
            // setChecked is called only when the values differ, e.g. stored false while the switch
            // shows true.
            if (generalSettings.isVODLEDStatus() != settings_enable_vod_led_cb.isChecked() ) {
                settings_enable_vod_led_cb.setChecked(generalSettings.isVODLEDStatus());
            }
        }

        // The switch's on/off labels are toggled by hand to match its checked state.
        if (settings_enable_vod_led_cb.isChecked()) {
            settings_enable_vod_led_cb.labelOff.setVisibility(View.INVISIBLE);
            settings_enable_vod_led_cb.labelOn.setVisibility(View.VISIBLE);
        }
        else {
            settings_enable_vod_led_cb.labelOn.setVisibility(View.INVISIBLE);
            settings_enable_vod_led_cb.labelOff.setVisibility(View.VISIBLE);
        }

        setPushSwitch();
        settings_enable_vod_led_cb.labelOff.setTextSize(13);
        settings_enable_vod_led_cb.labelOff.setTypeface(null, Typeface.BOLD);

        settings_enable_vod_led_cb.labelOn.setTextSize(13);
        settings_enable_vod_led_cb.labelOn.setTypeface(null, Typeface.BOLD);

        settings_enable_vod_led_cb.setOnCheckChangeListener(this);

        refreshGoogleDriveStatus();
    }

    /**
     * Scans cameras and stops at the first one with Drive enabled; e.g. flags false, true, false
     * stop at index 1 and show the Drive icon.
     */
    private void refreshGoogleDriveStatus() {

        boolean googleDriveStatus = false;
        SitesFromDbModel siteData = RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData();

        // With no site or no camera list the status stays false and the "off" image is shown.
        if (siteData != null) {
            List<CameraFromSwanModel> cameras = RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData().getCameraFromSwanModelArrayList();

            if (cameras != null) {
                for (int i = 0; i < cameras.size() && !googleDriveStatus; i++) {
                    googleDriveStatus = cameras.get(i).isGoogleDriveEnabled();
                }
            }
        }

        ((ImageView)findViewById(R.id.settings_enable_google_drive_img)).setImageResource(
                googleDriveStatus ? R.drawable.btn_google_drive_idle : R.drawable.off_button_idle);
    }

    /**
     * Shows the translated on/off text for getPushState of the chosen site.
     */
    private void setPushSwitch(){
        boolean status = getPushState(chosenSite);
        push_status.setText(TranslationManager.getString(status ? R.string.check_box_on : R.string.check_box_off));
    }

    /**
     * Both batches start at once without waiting for each other; only getSystemData's completion
     * removes the overlay.
     */
    private void launchSettingsServer() {
        dimConfig(true);
        getSystemData();
        startActionGetAllCamerasRot();
    }

    /**
     * Sends one ROT read per camera that has a valid session and parses each reply into that
     * camera's model.
     */
    void startActionGetAllCamerasRot() {
        // one ROT request per camera with a valid session
        BasicRequestSet reqSet = new BasicRequestSet();

        if ((chosenSite != null) &&(chosenSite.getCameraFromSwanModelArrayList() != null)) {
            final int cameraCount = chosenSite.getCameraFromSwanModelArrayList().size();

            for (int i = 0; i < cameraCount; i++) {
                CameraFromSwanModel camera = chosenSite.getCameraFromSwanModelArrayList().get(i);
                if (checkIfSessionKeyAndSessionIdAreValid(camera)) {
                    CameraRequestGetConfig getThread = new CameraRequestGetConfig(camera, null);
                    // The list position i is the request key, so the callback's index points back
                    // to the same camera; skipped cameras have no entry.
                    reqSet.addRequest(i, getThread.requestGetRot());
                }
            }
        }

        reqSet.run(this, new BasicRequestSet.OnCompletionListener() {
            @Override
            public void onRequestSetCompleted(BasicRequestSet reqSet) {

            }

            @Override
            public void onRequestCompleted(BasicRequestSet requestSet, int index, BasicRequest.Response response) {
                if (!isFinishing()) {
                    // The Result-Code header is read as an int with -1 passed as the default; only
                    // 0 counts as success.
                    final int resultCode = UtilsKt.getInt(response.getHeader("Result-Code"), -1);
                    // no error (get data succeeded)
                    if (resultCode == 0) {
                        try {
                            CameraFromSwanModel camera = chosenSite.getCameraFromSwanModelArrayList().get(index);
                            // The raw reply is stored wrapped under "params"; e.g. data
                            // {"Rot":{"Enabled":true}} is saved as
                            // {"params":{"Rot":{"Enabled":true}}}, and rotEnabled is set to true.
                            JSONObject obj = new JSONObject();
                            JSONObject paramsObj = new JSONObject(response.data);

                            obj.put("params", paramsObj);
                            camera.setRotSettingsJsonObject(obj.toString());

                            if (paramsObj.has("ROT Enabled")) {
                                camera.setRotEnabled(paramsObj.getBoolean("ROT Enabled"));
                            }

                            // When both keys are present, the nested "Rot" value wins because it
                            // is applied second.
                            if (paramsObj.has("Rot")) {
                                camera.setRotEnabled(paramsObj.getJSONObject("Rot").getBoolean("Enabled"));
                            }
                        } catch (Exception ex) {

                        }
                    }
                }
            }
        });
    }

    /**
     * Opens the Google Drive setup screen; its result is picked up by the status refresh in
     * onResume.
     */
    public void fireGoogleDriveSetup(View view) {
        Intent intent = new Intent(this, GoogleDriveSetupActivity.class);
        startActivity(intent);
    }
    public void fireUsersAlert(View view) {
        Intent intent=new Intent(Setting_Activity.this, UsersActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.right_to_left_anim_forward, R.anim.left_to_righ_anim_forward);
    }

    public void setInstallerAccessTag(View view) {
        // Only sets the flag; no other shown code reads it.
        installerAccessTag = true;
    }

    public void fireResetToDefault(View view) {
        Intent intent = new Intent(this, ResetToDefaultActivity.class);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // In master mode the SMTP server name in the shared general settings is cleared on
        // leaving.
        super.onBackPressed();
        isbackPress = true;
        if (settingsForMaster){
            RuntimeStatusManager.getInstance().getGeneralSettings().setSMTPServerName(null);
        }
        overridePendingTransition(R.anim.left_to_righ_anim_back, R.anim.right_to_left_anim_back);

    }

    /**
     * Turning the LED off needs confirmation through a dialog, while turning it on updates the
     * labels and sends the change right away.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, final boolean value) {
        if (!value) {// case switched off
            alertVODLedPermission(value);
        }
        else { // case switched on
            settings_enable_vod_led_cb.labelOff.setVisibility(View.INVISIBLE);
            settings_enable_vod_led_cb.labelOn.setVisibility(View.VISIBLE);
            changeVodSwitch(value);
        }
    }
    /**
     * OK sends the "off" value to the cameras. Cancel puts the switch back to on with the listener
     * removed, so no second dialog or request is fired.
     */
    private void alertVODLedPermission(final boolean value) {
        new SimpleDialog(this).setDialogTitle(TranslationManager.getString(R.string.settings_activity_disable_vod_led)).
                setDialogMessage(TranslationManager.getString(R.string.settings_activity_law_requirment)).
                setOnActionListener(new SimpleDialog.OnActionListener() {
                    @Override
                    public void onShow(SimpleDialog dialog) {
                        dialog.getPositiveButton().setText(TranslationManager.getString(R.string.OK));
                        dialog.getNegativeButton().setText(TranslationManager.getString(R.string.Cancel));
                        dialog.getNeutralButton().setVisibility(View.GONE);
                    }

                    @Override
                    public void onViewClick(SimpleDialog dialog, View view) {
                        int id = view.getId();
                        if (id == dialog.getPositiveButton().getId()) {
                            changeVodSwitch(value);
                        } else if (id == dialog.getNegativeButton().getId()) {
                            // The listener is removed around setChecked(true) so the reverted
                            // state does not reach onCheckedChanged again.
                            settings_enable_vod_led_cb.setOnCheckChangeListener(null);
                            settings_enable_vod_led_cb.setChecked(true);
                            settings_enable_vod_led_cb.setOnCheckChangeListener(Setting_Activity.this);
                            settings_enable_vod_led_cb.labelOn.setVisibility(View.VISIBLE);
                            settings_enable_vod_led_cb.labelOff.setVisibility(View.INVISIBLE);
                            dialog.dismiss();
                        }
                    }
                }).show();
    }

    /**
     * Builds a System object with Privacy, VideoOnDemandLed, PushNotifications, Password and
     * Timestamp, e.g. {"System":{"VideoOnDemandLed":{"Enabled":false},...}}, and sends it as type
     * 2 so system data is re-read on success.
     */
    private void changeVodSwitch(boolean value){
        dimConfig(true);
        JSONObject obj = new JSONObject();

        JSONObject systemObj = new JSONObject();
        JSONObject pushNotification = new JSONObject();
        JSONObject privacyObj = new JSONObject();
        JSONObject vodLed = new JSONObject();

        long timestamp = ConstantsData.getInstance().getCurrentTimestamp();

        try
        {
            // Refreshes the privacyStatus field from the cameras before it is placed in the
            // payload.
            privacyStatus();
            privacyObj.put("Enabled", privacyStatus);
            systemObj.put("Privacy", privacyObj);

            vodLed.put("Enabled", value);
            systemObj.put("VideoOnDemandLed", vodLed);

            // Push notifications are always sent as enabled with a fixed address, whatever the
            // current push state.
            pushNotification.put("Enabled", true);
            pushNotification.put("Email", "push.service@example.com");
            systemObj.put("PushNotifications", pushNotification);

            systemObj.put("Password", chosenSite.getSiteServerPassword());
            systemObj.put("Timestamp", timestamp);

            obj.put("System", systemObj);
        }
        catch (JSONException e)
        {
            // On a JSONException the stack trace is printed and whatever was built so far is still
            // sent.
            e.printStackTrace();
        }

        // Type 2 selects the system-config branch in the completion handler.
        startActionSetNewData(this, obj.toString(), 2, RuntimeStatusManager.getInstance().getCurrentRevisionNumberForCurrentSite());
    }

    /**
     * *************************** service tasks stuff *********************
     */

    void startActionSetNewData(Context context, String params, final int setNewDataType, int rev) {
        // one set request per camera with a valid session
        BasicRequestSet reqSet = new BasicRequestSet();

        if ((chosenSite != null) &&(chosenSite.getCameraFromSwanModelArrayList() != null)) {
            final int cameraCount = chosenSite.getCameraFromSwanModelArrayList().size();

            for (int i = 0; i < cameraCount; i++) {
                CameraFromSwanModel camera = chosenSite.getCameraFromSwanModelArrayList().get(i);
                if (checkIfSessionKeyAndSessionIdAreValid(camera)) {
                    if (setNewDataType != 3) {

                        CameraRequestSetConfig setThread = new CameraRequestSetConfig(camera, null);
                        reqSet.addRequest(i, setThread.requestSetNewData(params));
                    }
                    else {

                        CameraRequestInstallerSetAccess getThread = new CameraRequestInstallerSetAccess(camera, null);
                        reqSet.addRequest(i, getThread.requestSetNewData(params));
                    }
                }
            }
        }

        reqSet.run(this, new BasicRequestSet.OnCompletionListener() {

            // Kept inside the listener, so each call has its own flag; one camera returning
            // Result-Code 0 is enough, e.g. codes -1, 0, -1 give success.
            boolean isSuccess = false;

            @Override
            public void onRequestSetCompleted(BasicRequestSet requestSet) {
                if (!isFinishing()) {

                    // On success the follow-up depends on the type: 2 re-reads system data, 5
                    // stores the new password and then reloads, and 1, 3 and 4 reload all
                    // settings.
                    if (isSuccess) {
                        RuntimeStatusManager.getInstance().setCurrentRevisionNumberForCurrentSite(RuntimeStatusManager.getInstance().getCurrentRevisionNumberForCurrentSite());
                        switch (setNewDataType) {
                            case 1:
                                launchSettingsServer();
                                break;
                            case 2: // System Config.
                                getSystemData();
                                break;
                            case 3:
                                //Installer Access
                                launchSettingsServer();
                                break;
                            case 4:
                                launchSettingsServer();
                                break;
                            case 5: // Change password
                                // The password is stored against the site id from
                                // RuntimeStatusManager, using changedTempPass set before the
                                // request.
                                long currentSiteID = RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData().getId();
                                datasource.updateSiteServerPassword(changedTempPass, currentSiteID);
                                launchSettingsServer();

                                break;

                            default:
                                break;
                        }

                    } else {
                        // When no camera reports success, only a translated toast is shown.
                        String message = TranslationManager.getString(R.string.action_not_performed);
                        Toast.makeText(Setting_Activity.this, message, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onRequestCompleted(BasicRequestSet requestSet, int index, BasicRequest.Response response) {

                // Once one success is seen, the remaining responses are not parsed.
                if (!isFinishing() && !isSuccess) {
                    final int resultCode = UtilsKt.getInt(response.getHeader("Result-Code"), -1);
                    // no error (set data succeeded)
                    if (resultCode == 0) {
                        isSuccess = true;
                    }
                }
            }
        });
    }

    /**
     * Reads the "System" section from each camera with a valid session. When the whole set
     * completes, the overlay is removed and setSwitches redraws from the updated settings.
     */
    void getSystemData() {

        // one system request per camera with a valid session
        BasicRequestSet reqSet = new BasicRequestSet();

        if ((chosenSite != null) &&(chosenSite.getCameraFromSwanModelArrayList() != null)) {
            final int cameraCount = chosenSite.getCameraFromSwanModelArrayList().size();

            for (int i = 0; i < cameraCount; i++) {

                CameraFromSwanModel camera = chosenSite.getCameraFromSwanModelArrayList().get(i);
                if (checkIfSessionKeyAndSessionIdAreValid(camera)) {

                    CameraRequestGetConfig getThread = new CameraRequestGetConfig(camera, null);
                    CameraRequestGetConfig req = getThread.requestGetSystem();
                    // Each system request is tagged "UTF8" before it joins the set.
                    req.setTag("UTF8");
                    reqSet.addRequest(i, req);
                }
            }
        }

        reqSet.run(this, new BasicRequestSet.OnCompletionListener() {
            @Override
            public void onRequestSetCompleted(BasicRequestSet requestSet) {
                if (!isFinishing()) {
                    dimConfig(false);
                    setSwitches();
                }
            }

            @Override
            public void onRequestCompleted(BasicRequestSet requestSet, int index, BasicRequest.Response response) {
                if (!isFinishing()) {

                    CameraFromSwanModel camera = chosenSite.getCameraFromSwanModelArrayList().get(index);
                    // The reply is parsed into the camera at the same list position as the request
                    // key.
                    CameraRequestGetConfig.parseTheCameraData(response.data, camera, "System");
                    // The overlay is cleared when the whole set completes.
                }
            }
        });
    }

    /**
     * Takes the privacy mode of the first camera with a non-null session key; if none has one, the
     * field keeps its previous value.
     */
    private boolean privacyStatus(){
        int i;
        for (i=0; i<chosenSite.getCameraFromSwanModelArrayList().size(); i++){
            if (chosenSite.getCameraFromSwanModelArrayList().get(i).getSessionKey()!= null ){
                privacyStatus = chosenSite.getCameraFromSwanModelArrayList().get(i).isPrivacyModeStatus();
                break;
            }
        }return privacyStatus;
    }
    /**
     * true shows the dim overlay and progress bar and, in master mode, disables the LED switch,
     * ROT and users rows; false reverses all of it.
     */
    private void dimConfig(final boolean dimConfigState) {
        if (dimConfigState) {
            findViewById(R.id.bac_dim_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.settings_pb).setVisibility(View.VISIBLE);

            if (getIntent().getBooleanExtra("isMaster", false)) {
                settings_enable_vod_led_cb.setEnabled(false);
                findViewById(R.id.rel_lay_rot).setEnabled(false);
                findViewById(R.id.rel_lay_users).setEnabled(false);
            }
        }
        else {
            findViewById(R.id.bac_dim_layout).setVisibility(View.GONE);
            findViewById(R.id.settings_pb).setVisibility(View.GONE);

            if (getIntent().getBooleanExtra("isMaster", false)) {
                settings_enable_vod_led_cb.setEnabled(true);
                findViewById(R.id.rel_lay_rot).setEnabled(true);
                findViewById(R.id.rel_lay_users).setEnabled(true);
            }
        }
    }
    // ***************** data base methods **************
    // open the data source connection
    private void dataBaseInit(){
        // The repository is created and opened on the first resume only.
        if (datasource == null) {
            // Opened on the first resume only and reused after that; store calls in the callbacks
            // depend on this instance.
            datasource = new SitesRepository(this);
            datasource.open();
        }
    }
    // ************** push *****************************
    public boolean getPushState(SitesFromDbModel siteFromDB){
        boolean push_state = false;
        if (siteFromDB != null)
        {
            if (siteFromDB.getUserPushSettings() != null && siteFromDB.getMasterPushSettings() != null) {
                if (siteFromDB.getUserPushSettings().alarmPanic && siteFromDB.getMasterPushSettings().alarmPanic){
                    push_state = true;
                }
            }
        }
        return push_state;
    }
    /**
     * Shows a loading dialog and unregisters push for the site's user id and email. On success the
     * push state is set to 0 in the model and the store; otherwise a connection-problem toast is
     * shown.
     */
    public void sendUnPushDetails() {

        final LoadingScreenDialog loadingScreenDialog = LoadingScreenDialog.show(this, null);

        new SwanV1PushUnregister(chosenSite.getSiteUserId(),
                chosenSite.getSiteEmailId(), new BasicRequest.ResponseListener() {
            @Override
            public void onResponse(BasicRequest.Response response) {
                // The dialog is dismissed and the overlay removed only while the activity is still
                // running.
                if (!isFinishing()) {
                    loadingScreenDialog.dismiss();

                    dimConfig(false);

                    if (SwanV1PushUnregister.isSuccess(response)) {
                        chosenSite.setPushEnabled(0);
                        dataSource.updatePushState(0, chosenSite.getId());
                    }
                    else{
                        setInsiteToastMessage(R.string.settings_activity_connection_problem);
                    }
                }
            }
        }).execute(this);
    }

    //************************* tasks ************************

    public void fireROT(View v) {
        Intent intent = new Intent(this, RotChooseCameraActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.right_to_left_anim_forward, R.anim.left_to_righ_anim_forward);
    }

    /**
     * Opens push configuration; the push text is recomputed by setSwitches when this screen
     * resumes.
     */
    public void firePushSettings(@SuppressWarnings("unused") View view) {

        Intent intent=new Intent (Setting_Activity.this, PushConfigurationActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.right_to_left_anim_forward, R.anim.left_to_righ_anim_forward);
    }

    //************************** google drive *************************
    void getGoogleDriveStatus() {
        // The in-flight flag stops repeat calls from onResume starting overlapping Drive status
        // requests.
        if (!isFinishing()
                && !mIsGettingGoogleDriveStatus) {
            mIsGettingGoogleDriveStatus = true;

            new GoogleDriveSiteStatusUpdateProcess(RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData()).run(Setting_Activity.this,
                    new BasicRequestSet.OnCompletionListener() {
                @Override
                public void onRequestSetCompleted(BasicRequestSet requestSet) {
                    if (!isFinishing()) {
                        // The flag is cleared and the icon redrawn from the updated camera flags,
                        // but only if the activity is not finishing.
                        mIsGettingGoogleDriveStatus = false;

                        refreshGoogleDriveStatus();
                    }
                }

                @Override
                public void onRequestCompleted(BasicRequestSet requestSet, int index, BasicRequest.Response response) {

                }
            });
        }
    }

    public void onPanelUsersClick(View view) {
        Intent intent = new Intent(this, PanelUserListActivity.class);
        startActivity(intent);
    }
}
