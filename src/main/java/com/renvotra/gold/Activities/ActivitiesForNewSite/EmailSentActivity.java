/*
 * Final step of adding a site: builds a JSON list of the pending modules, requests an access token
 * for the email, and waits for the user to press the verify button. Replies arrive as local
 * broadcasts. A token reply is cached per email and saved. A verified reply sends the saved site
 * JSON for registration. A successful registration stores the site in the local database,
 * registers for push, clears the saved installation data and returns to the site list. The pending
 * data is also written to the "installation" preferences so the resume subclass can rebuild the
 * screen without intent extras.
 */
package com.renvotra.gold.Activities.ActivitiesForNewSite;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;
import com.renvotra.gold.Activities.SitesListActivity;
import com.renvotra.gold.Constants.ConstantsData;
import com.renvotra.gold.Databases.SitesRepository;
import com.renvotra.gold.InsightBaseActivity;
import com.renvotra.gold.Managers.RuntimeStatusManager;
import com.renvotra.gold.Models.CameraFromPMHModel;
import com.renvotra.gold.Models.IPModuleModel;
import com.renvotra.gold.Models.SitesFromDbModel;
import com.renvotra.gold.R;
import com.renvotra.gold.Services.CamerasRegistrationPMHService;
import com.renvotra.gold.Services.ChangeWifiSettingsService;
import com.renvotra.gold.Services.PushNotificationRegistrationService;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields are protected so the resume subclass can fill them from preferences instead of intent
 * extras.
 */
public class EmailSentActivity extends InsightBaseActivity {
    /**
     * Used as the site name in the JSON, as the database key, and as the label when siteLabel is
     * empty.
     */
    protected String siteID;
    protected String emailID;
    protected String serverPassword;
    protected String siteLabel;

    /**
     * Push token and instance id are read once in onCreate and reused by both push payload
     * builders.
     */
    protected String regid;
    protected String instaceId;

    //database
    private SitesRepository datasource;
    ArrayList<SitesFromDbModel> values;

    /**
     * Holds {name, module[]} built by prepperPmhJson; saved to preferences and sent as the
     * siteData extra on registration.
     */
    protected JSONObject siteDataToSend;
    boolean continuePasswordCheck = true;
    public static final String PROPERTY_REG_ID = "registration_id";


    /**
     * Order matters: getExtras must set emailID before generalInit requests a token with it, and
     * the repository must be open before a registration reply can reach addOrUpdateSiteToDB.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.email_sent_layout);
        getExtras();
        generalInit();
        dataBaseInit();
        ChangeWifiSettingsService.startActionGetWanIP(this);

        getSharedPreferences(
                SitesListActivity.class.getSimpleName(),
                Context.MODE_PRIVATE);
        regid = FirebaseInstanceId.getInstance().getToken();
        instaceId = FirebaseInstanceId.getInstance().getId();

        // If building fails, the error is only logged; siteDataToSend keeps whatever was added
        // before the failure, and saveData is not reached.
        try {
            prepperPmhJson();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests a token for emailID at once and dims the screen until the reply is handled in
     * PMHVerificationReceived.
     */
    protected void generalInit() {
        CamerasRegistrationPMHService.startActionAskForToken(this, emailID);
        enableDim(true);

        findViewById(R.id.add_site_verification_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no cached token the click does nothing; with one, verification is requested
                // and the reply arrives in PMHVerificationReceived.
                if (tokenForPMH_ByEmail.get(emailID) != null) {
                    enableDim(true);
                    continuePasswordCheck = true;
                    CamerasRegistrationPMHService.startActionVerifyToken(EmailSentActivity.this, tokenForPMH_ByEmail.get(emailID));
                }
            }
        });

    }

    /**
     * The overlay, spinner and disabled button go together, so the verify button cannot be pressed
     * while a request is pending.
     */
    protected void enableDim(boolean enable) {
        if (enable) {
            findViewById(R.id.bac_dim_layout_register).setVisibility(View.VISIBLE);
            findViewById(R.id.progress_bar_register).setVisibility(View.VISIBLE);
            findViewById(R.id.add_site_verification_btn).setEnabled(false);
        } else {
            findViewById(R.id.bac_dim_layout_register).setVisibility(View.GONE);
            findViewById(R.id.progress_bar_register).setVisibility(View.GONE);
            findViewById(R.id.add_site_verification_btn).setEnabled(true);

        }

    }

    /**
     * Opens the repository that addOrUpdateSiteToDB writes to; that method only writes while it is
     * still open.
     */
    private void dataBaseInit() {
        datasource = new SitesRepository(this);
        datasource.open();
        values = datasource.getAllSites();
    }

    /**
     * Extras that are absent leave the fields null.
     */
    protected void getExtras() {
        if (getIntent().hasExtra("siteID")) {
            siteID = getIntent().getStringExtra("siteID");
        }

        if (getIntent().hasExtra("emailID")) {
            emailID = getIntent().getStringExtra("emailID");
        }
        if (getIntent().hasExtra("serverPassword")) {
            serverPassword = getIntent().getStringExtra("serverPassword");
        }

        if (getIntent().hasExtra("siteLabel")) {
            siteLabel = getIntent().getStringExtra("siteLabel");
        }
    }


    /**
     * Handles the registration result. A finishedWithSuccess reply whose param contains "success"
     * is parsed as JSON: success true stores the site and leaves the screen, while success false
     * or unparsable JSON shows a connection error. A param without that text is shown as is. The
     * two extras are checked by separate ifs, so an intent carrying both runs both branches.
     */
    BroadcastReceiver PMHregistrationReceived = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            Log.d("PMHregistrationReceived", "PMHregistrationReceived");

            if (intent.hasExtra("finishedWithSuccess")) {
                if (intent.getStringExtra("param").contains("success")) {
                    try {
                        if (new JSONObject(intent.getStringExtra("param")).getBoolean("success")) {
                            addOrUpdateSiteToDB();
                        } else {
                            enableDim(false);
                            setInsightToast(R.string.settings_activity_connection_problem);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        enableDim(false);
                        setInsightToast(R.string.settings_activity_connection_problem);
                    }
                } else {
                    enableDim(false);
                    Toast.makeText(EmailSentActivity.this, intent.getStringExtra("param"), Toast.LENGTH_LONG).show();
                }
            }
            if (intent.hasExtra("finishedWithFail")) {
                Toast.makeText(EmailSentActivity.this, intent.getStringExtra("param"), Toast.LENGTH_LONG).show();
                enableDim(false);
            }
        }
    };

    /**
     * Handles both the token reply and the verification reply. A token reply with success and a
     * token caches it for emailID, saves it and lifts the dim. Otherwise, a tokenUserValidated
     * reply with success and verified both true registers the modules. Success true with verified
     * false asks the user to confirm the email. Any other result, or bad JSON, shows a retry
     * error. A failVerification reply shows its param followed by a general error.
     */
    BroadcastReceiver PMHVerificationReceived = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            if (intent.hasExtra("tokenUserCreated") && intent.getStringExtra("tokenUserCreated").contains("success") && intent.getStringExtra("tokenUserCreated").contains("success")) {
                try {
                    JSONObject jsonToken = new JSONObject(intent.getStringExtra("tokenUserCreated"));
                    if (jsonToken.getBoolean("success") && jsonToken.has("token")) {
                        InsightBaseActivity.tokenForPMH_ByEmail.put(emailID, jsonToken.getString("token"));
                        saveToken(jsonToken.getString("token"));
                        enableDim(false);
                    }
                } catch (Exception e) {
                    Toast.makeText(EmailSentActivity.this, "unknown error", Toast.LENGTH_LONG).show();
                }
            } else {
                if (intent.hasExtra("tokenUserValidated")) {
                    String result = intent.getStringExtra("tokenUserValidated");
                    try {
                        JSONObject jsonResult = new JSONObject(result);
                        // getString on Android's org.json coerces values, so a boolean true and
                        // the string "true" both compare equal to "true" here.
                        if (jsonResult.getString("success").equals("true") && jsonResult.getString("verified").equals("true")) { // validated - register devices
                            registerCamerasToPMH();
                        } else {
                            if (jsonResult.getString("success").equals("true") && jsonResult.getString("verified").equals("false")) { //not validated - error
                                enableDim(false);
                                Toast.makeText(EmailSentActivity.this, getString(R.string.email_verification_msg), Toast.LENGTH_LONG).show();
                            } else {
                                enableDim(false);
                                Toast.makeText(EmailSentActivity.this, getString(R.string.error_please_try_again), Toast.LENGTH_LONG).show();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        enableDim(false);
                        Toast.makeText(EmailSentActivity.this, getString(R.string.error_please_try_again), Toast.LENGTH_LONG).show();
                    }
                } else {
                    if (intent.hasExtra("failVerification")) { //not validated - error
                        enableDim(false);
                        Toast.makeText(EmailSentActivity.this, intent.getStringExtra("param") + getString(R.string.there_was_a_general_error_with_the_request), Toast.LENGTH_LONG).show();
                    }

                }
            }
        }
    };

    /**
     * Only shows the service's failure text; the dim state is left unchanged.
     */
    private BroadcastReceiver pingStatusForCamerasFailed = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Toast.makeText(EmailSentActivity.this, intent.getStringExtra("resultCodeString"), Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Clears the whole installation preferences file, including the saved token, once the site has
     * been stored.
     */
    private void clearSaveddata() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("installation", 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.clear();
        editor.apply();
    }

    /**
     * Stores everything the resume subclass reads back, plus a timestamp in epoch milliseconds
     * under "date".
     */
    private void saveData() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("installation", 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("siteDataToSend", siteDataToSend.toString());
        editor.putString("siteID", siteID);
        editor.putString("siteLabel", siteLabel);
        editor.putString("serverPassword", serverPassword);
        editor.putString("emailID", emailID);
        Date date = new Date();
        editor.putLong("date", date.getTime());
        editor.apply();
    }

    /**
     * Kept with the installation data so a resumed screen can use it without requesting a new
     * token.
     */
    private void saveToken(String token) {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("installation", 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("token", token);
        editor.apply();
    }

    /**
     * Each camera adds one HD78 entry with its main MAC and HTTP port, and a second entry with its
     * WiFi MAC and WiFi port when that MAC is not empty. An IP150 and a PCS module each add one
     * entry when present, including swport. MACs lose their colons, so "AA:BB:CC:11:22:33" becomes
     * "AABBCC112233", and every entry uses the trimmed WAN IP. Example: two cameras, one with
     * WiFi, plus an IP150 give four entries.
     */
    protected void prepperPmhJson() throws JSONException {
        siteDataToSend = new JSONObject();
        JSONObject pmhJsonTopObject = new JSONObject();
        JSONArray modulesArray = new JSONArray();
        ArrayList<CameraFromPMHModel> cameraFromPMHModelsForPMH = RuntimeStatusManager.getInstance().getCameraFromPMHModelArrayListForWifi();
        if (cameraFromPMHModelsForPMH != null && cameraFromPMHModelsForPMH.size() > 0) {
            for (int i = 0; i < cameraFromPMHModelsForPMH.size(); i++) {
                JSONObject moduleData = new JSONObject();
                moduleData.put("name", cameraFromPMHModelsForPMH.get(i).getModuleName());
                String deviceMac = cameraFromPMHModelsForPMH.get(i).getCameraMacAddress();
                if (deviceMac != null){
                    deviceMac = deviceMac.replace(":", "");
                }
                moduleData.put("mac", deviceMac);
                moduleData.put("serial", cameraFromPMHModelsForPMH.get(i).getSerialCameraNumber());
                moduleData.put("ip", ConstantsData.getWanIP().trim());
                moduleData.put("port", cameraFromPMHModelsForPMH.get(i).getHttpPort());
                moduleData.put("type", "HD78");
                modulesArray.put(moduleData);
                if (!cameraFromPMHModelsForPMH.get(i).getWifiMacAddress().equals("")) {
                    JSONObject moduleData1 = new JSONObject();
                    moduleData1.put("name", cameraFromPMHModelsForPMH.get(i).getModuleName());
                    deviceMac = cameraFromPMHModelsForPMH.get(i).getWifiMacAddress();
                    if (deviceMac != null) {
                        deviceMac = deviceMac.replace(":", "");
                    }
                    moduleData1.put("mac", deviceMac);
                    moduleData1.put("serial", cameraFromPMHModelsForPMH.get(i).getSerialCameraNumber());
                    moduleData1.put("ip", ConstantsData.getWanIP().trim());
                    moduleData1.put("port", cameraFromPMHModelsForPMH.get(i).getWifiHttpPort());
                    moduleData1.put("type", "HD78");
                    modulesArray.put(moduleData1);
                }
            }
        }

        if (RuntimeStatusManager.getInstance().getTempIp150() != null) {
            JSONObject moduleData = new JSONObject();
            IPModuleModel tempIP150 = RuntimeStatusManager.getInstance().getTempIp150();
            moduleData.put("name", tempIP150.getModuleLabel());
            String deviceMac = tempIP150.getModuleMac();
            if (deviceMac != null) {
                deviceMac = deviceMac.replace(":", "");
            }
            moduleData.put("mac", deviceMac);
            moduleData.put("serial", tempIP150.getSerial());
            moduleData.put("ip", ConstantsData.getWanIP().trim());
            moduleData.put("port", tempIP150.getWebPortPort());
            moduleData.put("swport", tempIP150.getSwPort());
            moduleData.put("type", "IP150");
            modulesArray.put(moduleData);
        }

        if (RuntimeStatusManager.getInstance().getTempPCS() != null) {
            JSONObject moduleData = new JSONObject();
            IPModuleModel tempPcs = RuntimeStatusManager.getInstance().getTempPCS();
            moduleData.put("name", tempPcs.getModuleLabel());
            String deviceMac = tempPcs.getModuleMac();
            if (deviceMac != null) {
                deviceMac = deviceMac.replace(":", "");
            }
            moduleData.put("mac", deviceMac);
            moduleData.put("serial", tempPcs.getSerial());
            moduleData.put("ip", ConstantsData.getWanIP().trim());
            moduleData.put("port", tempPcs.getWebPortPort());
            moduleData.put("swport", tempPcs.getSwPort());
            // Unlike the IP150 entry, the type comes from the model rather than a fixed string.
            moduleData.put("type", tempPcs.getModuleType());
            modulesArray.put(moduleData);
        }
        siteDataToSend.put("name", siteID);
        siteDataToSend.put("module", modulesArray);
        // Saved right away so the pending site can be restored if this screen is left before
        // verification.
        saveData();

    }


    /**
     * Sends the built site JSON with the token cached for emailID; the outcome returns as the
     * registrationReceived broadcast.
     */
    private void registerCamerasToPMH() throws JSONException {
        Intent regToPMH = new Intent(this, CamerasRegistrationPMHService.class);
        regToPMH.putExtra("siteData", siteDataToSend.toString());
        regToPMH.putExtra("token", tokenForPMH_ByEmail.get(emailID));
        startService(regToPMH);
    }

    /**
     * The action strings must match what the services broadcast. Receivers are added in onResume
     * and removed in onPause, so replies that arrive while paused are not handled by this screen.
     */
    private void registerReceivers() {
        LocalBroadcastManager.getInstance(this).registerReceiver(PMHregistrationReceived, new IntentFilter("registrationReceived"));
        LocalBroadcastManager.getInstance(this).registerReceiver(PMHVerificationReceived, new IntentFilter("PMHVerificationReceived"));
        LocalBroadcastManager.getInstance(this).registerReceiver(pingStatusForCamerasFailed, new IntentFilter("pingStatusForCamerasFailed"));

    }

    @Override
    protected void onResume() {
        super.onResume();
        registerReceivers();

    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(PMHregistrationReceived);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(pingStatusForCamerasFailed);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(PMHVerificationReceived);

    }

    /**
     * Reached only after a successful registration reply. Creates the site, using siteID as the
     * label when siteLabel is empty. It then writes panel status 1 and daysLeft 2 into the site's
     * stored data and sends the push registration. Navigation, clearing the saved data and finish
     * run even when the repository is closed.
     */
    private void addOrUpdateSiteToDB() {
        RuntimeStatusManager.getInstance().getTempSitePushEnabledState();
        if (datasource.isOpen()) {
            datasource.createSite(
                    (siteLabel.equals("")) ? siteID : siteLabel,
                    siteID,
                    emailID,
                    "paradox",
                    "",
                    "false",
                    1,
                    ""
            );
            // update the panel status to 1. because online verification is valid
            try {
                dataSource.updateSitePmhDataOnly(new JSONObject().put("sitePanelStatus", 1).put("daysLeft", 2).toString(), dataSource.getLongIdFor(siteID));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            sendPushappdetails();

        }

        enableDim(false);
        // CLEAR_TOP with NEW_TASK returns to an existing site list and removes the screens above
        // it.
        Intent intent = new Intent(this, SitesListActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        overridePendingTransition(R.anim.right_to_left_anim_forward, R.anim.left_to_righ_anim_forward);

        clearSaveddata();

        finish();
    }

    /**
     * Back does not close this screen; it only shows a toast.
     */
    @Override
    public void onBackPressed() {
        setInsightToast(R.string.this_function_is_not_available);
    }

    /**
     * Builds the push registration body: device details with push token, instance id, model, OS
     * and app versions, a fixed time zone value, SDK level and app id, plus SiteID and email. If
     * the package lookup fails, versionName stays null and org.json drops the AppVersion key.
     * Errors are only logged, and the service is still started with whatever was built.
     */
    public void sendPushappdetails() {
        PackageInfo pinfo = null;
        String versionName = null;
        try {
            pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = pinfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        int apiVersion = android.os.Build.VERSION.SDK_INT;
        String myDeviceModel = android.os.Build.MODEL;
        String androidVersion = android.os.Build.VERSION.RELEASE;
        int timeZone = 120;

        JSONObject finalObj = new JSONObject();


        try {
            JSONObject DeviceDetails = new JSONObject();
            DeviceDetails.put("PushToken", regid);
            DeviceDetails.put("instanceID", instaceId);
            DeviceDetails.put("DeviceDescription", myDeviceModel);
            DeviceDetails.put("DeviceType", "Android");

            DeviceDetails.put("OSVersion", androidVersion);
            DeviceDetails.put("AppVersion", versionName);
            DeviceDetails.put("TimeZone", timeZone);
            DeviceDetails.put("SdkType", apiVersion);
            DeviceDetails.put("AppIdentifier", "com.renvotra.gold");

            finalObj.put("DeviceDetails", DeviceDetails);
            finalObj.put("SiteID", siteID);
            finalObj.put("email", emailID);


        } catch (Exception e) {
            e.printStackTrace();
            Log.d("HTTPsss", "Error on funds " + e.getMessage());
        }

        PushNotificationRegistrationService.startActionGetInitialData(this, finalObj.toString());
    }

    /**
     * Builds the unregistration body for the given site from the same push token and instance id;
     * errors are logged and the request is still sent.
     */
    public void sendUnPushDetails(String siteID) {
        JSONObject sentData = new JSONObject();
        try {
            sentData.put("SiteID", siteID);
            sentData.put("PushToken", regid);
            sentData.put("instanceID", instaceId);

        } catch (Exception e) {
            e.printStackTrace();
            Log.d("HTTPsss", "Error on funds " + e.getMessage());
        }

        PushNotificationRegistrationService.startActionUnregisterInitialData(this, sentData.toString());
    }
}
