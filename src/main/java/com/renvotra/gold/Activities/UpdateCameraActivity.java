package com.renvotra.gold.Activities;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.renvotra.gold.Adapters.UpgradeCamerasLVAdapter;
import com.renvotra.gold.Constants.ConstantsData;
import com.renvotra.gold.Constants.ModuleType;
import com.renvotra.gold.Dialogs.AreaControlSystemFragment;
import com.renvotra.gold.HttpCustomClient.HeaderObject;
import com.renvotra.gold.InsightBaseActivity;
import com.renvotra.gold.Interfaces.TAction;
import com.renvotra.gold.Managers.RuntimeStatusManager;
import com.renvotra.gold.Managers.ServerApi;
import com.renvotra.gold.Managers.TranslationManager;
import com.renvotra.gold.Managers.WebSocketManager;
import com.renvotra.gold.Models.AreaControlModel;
import com.renvotra.gold.Models.CameraConnection;
import com.renvotra.gold.Models.CameraFromSwanModel;
import com.renvotra.gold.Models.CameraToBeSavedInDB;
import com.renvotra.gold.Models.IPModuleModel;
import com.renvotra.gold.Models.ModuleUpdateStatusResponse;
import com.renvotra.gold.Models.SDP;
import com.renvotra.gold.Models.SitesFromDbModel;
import com.renvotra.gold.Models.SoftwareUpdateInfo;
import com.renvotra.gold.R;
import com.renvotra.gold.Services.ConnectOrDisconnectToIp150OrPcs;
import com.renvotra.gold.UtilsKt;
import com.renvotra.gold.volley.BasicRequest;
import com.renvotra.gold.volley.BasicRequestSet;
import com.renvotra.gold.volley.CameraRequestUpgrade;
import com.renvotra.gold.volley.GetModulesUpgradeStatusProcess;
import com.renvotra.gold.volley.GetThumbnailsProcess;
import com.renvotra.gold.volley.SwanV5Site;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifTextView;

import timber.log.Timber;

public class UpdateCameraActivity extends InsightBaseActivity implements View.OnClickListener{

    /**
     * Captured once, when the activity object is built. Request-set keys and the cameraNumber
     * argument of onUpgradeStatusChange are positions in this list. The split lists below hold the
     * same objects, so indexOf maps between the two kinds of position.
     */
    final ArrayList<CameraFromSwanModel> chosenSiteCameras = RuntimeStatusManager.getInstance().getCameraFromSwanModelArrayListForUpdate();
    Button update_all;
    /**
     * Made visible by the update-all click and hidden again when the first progress countdown for
     * a camera starts.
     */
    GifTextView loading_pb;
    /**
     * Shown while a countdown or WebSocket message is driving progress (refreshAdapter(true)) and
     * hidden after a notification or a redraw with false.
     */
    TextView updating_title;
    /**
     * Counts cameras started from their own row button. When it reaches the size of the pending
     * list, update-all is greyed out and the count goes back to 0.
     */
    int numOfClickedCams;
    /**
     * Cameras that the background validation task must keep pinging. When a response arrives while
     * this list is empty, the task marks the site as no longer updating and cancels itself.
     */
    ArrayList<CameraFromSwanModel> camerasInUpgradeFrom141 = new ArrayList<>();

    private NotificationManager mNotificationManager;
    /**
     * Incremented after every notify call, so each camera's result gets its own notification
     * instead of replacing the previous one.
     */
    int NOTIFICATION_ID = 2;

    /**
     * One countdown per position in chosenSiteNeedToUpdate (16 slots). The timers are cancelled on
     * completion, on failure messages and when the camera is found at the new version.
     */
    CountDownTimer[] downloadTimer = new CountDownTimer[16];
    /**
     * Filled by sortRequiredUpdateCameras with the same objects as chosenSiteCameras. Positions
     * here pick notifications, timers and database updates.
     */
    ArrayList<CameraFromSwanModel> chosenSiteNeedToUpdate;
    /**
     * Backs upgradedCamerasLVAdapter. Cameras appended here on completion appear in the
     * recently-updated list after the next notify.
     */
    ArrayList<CameraFromSwanModel> chosenSiteUpdated;
    /**
     * Site row re-read from the database right before each camera-list write, so the write starts
     * from the stored JSON rather than an old copy.
     */
    SitesFromDbModel value;
    private static final int PCS_UPGRADE_START_DELAY_MILLIS = 180000;
    private static final int IP150_UPGRADE_START_DELAY_MILLIS = 180000;
    /**
     * Set in actionBarInit. Its user id is the key under which ConstantsData records whether the
     * site is in an update.
     */
    SitesFromDbModel sitesFromDbModel;
    int numberOfCameras;
    /**
     * Pending list adapter. It is rebuilt in every onResume, so the module entries match the
     * versions current at that moment.
     */
    UpgradeCamerasLVAdapter upgradeCamerasLVAdapter;
    /**
     * Built once in initVar over chosenSiteUpdated plus the modules that are already current.
     */
    UpgradeCamerasLVAdapter upgradedCamerasLVAdapter;
    ListView update_cameras_activity_lv;
    ListView updated_cameras_activity_lv;
    RelativeLayout updated_cams_sum;
    private Gson gson;
    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera_upgrade_lv_screen);

        // generalInit loads sitesFromDbModel. When no site is logged in it has already called
        // finish(), and this return skips the database, receivers and polling.
        generalInit();
        if (sitesFromDbModel == null) {
            return;
        }
        initializeDB();
        // Receivers registered here are removed in onDestroy, and also in onBackPressed.
        registerReceiver();
        value = extractInitialDataFromDB();
        // Restarts ping validation for cameras that were already mid-upgrade when the activity was
        // created. It needs chosenSiteCameras, which is set at construction.
        resumePingIfNeeded();
        // Starts the status poll. It reschedules itself and stops only when the activity finishes
        // or is destroyed.
        getUpgradeProcessStatus();
    }

    /**
     * Guards against a second poll starting while one is still running. It is cleared only in
     * onProcessCompleted.
     */
    boolean mGetUpgradeProcessStatusRunning = false;
    /**
     * Set in onDestroy. It stops a delayed re-poll that fires after destruction from starting a
     * new run.
     */
    private boolean mDestroyed = false;
    /**
     * Polls module upgrade status every 3 s after each run completes, until the activity is
     * finishing or destroyed. The running flag stops a second run from overlapping. While the activity is
     * paused, null is passed instead of the site.
     */
    void getUpgradeProcessStatus() {
        if(!isFinishing() && !mDestroyed) {
            if(!mGetUpgradeProcessStatusRunning) {
                mGetUpgradeProcessStatusRunning = true;
                new GetModulesUpgradeStatusProcess().fromSite(activityPaused() ? null : RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData())
                        .run(UpdateCameraActivity.this, new GetModulesUpgradeStatusProcess.OnCompletionListener() {
                            boolean updateInterface = false;
                            @Override
                            public void onRequestCompleted(GetModulesUpgradeStatusProcess process, BasicRequestSet requestSet, int key, final Object module, ModuleUpdateStatusResponse response) {
                                if(!isFinishing()) {
                                    try {
                                        // Any response showing progress or completion sets
                                        // updateInterface.
                                        if(response.upgradeComplete || response.progress > 0) {
                                            updateInterface = true;
                                        }

                                        // Only IPModuleModel responses reach the list rows here.
                                        // Responses about other module objects are dropped.
                                        if (module != null && module instanceof IPModuleModel) {
                                            final IPModuleModel ipModuleModel = (IPModuleModel) module;

                                            // A failed module upgrade only shows a toast. A
                                            // completed one sets singleSecondShow100 so both lists
                                            // draw the row at 100% for one second (1000 ms below),
                                            // then the flag is cleared and the rows redraw.
                                            if(response.upgradeFailed) {
                                                setInsiteToastMessage(R.string.update_module_failed_timed_out);
                                            }
                                            else if(response.upgradeComplete) {
                                                ipModuleModel.getUpgradeStatus().singleSecondShow100 = true;
                                                upgradeCamerasLVAdapter.notifyDataSetChanged();
                                                upgradedCamerasLVAdapter.notifyDataSetChanged();
                                                new Handler().postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        ipModuleModel.getUpgradeStatus().singleSecondShow100 = false;
                                                        upgradeCamerasLVAdapter.notifyDataSetChanged();
                                                        upgradedCamerasLVAdapter.notifyDataSetChanged();
                                                    }
                                                }, 1000);
                                            }
                                        }
                                    }
                                    catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            @Override
                            public void onProcessCompleted(GetModulesUpgradeStatusProcess process) {
                                if(!isFinishing()) {
                                    // The running flag is cleared before the next run is
                                    // scheduled. When the activity is finishing, the flag stays
                                    // set and the 3 s loop ends here.
                                    mGetUpgradeProcessStatusRunning = false;
                                    // After each round, the update-all button is recomputed from
                                    // the latest camera and module states.
                                    checkIfUpdateAllDisabled();
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            getUpgradeProcessStatus();
                                        }
                                    }, 3000);
                                }
                            }
                        });
            }
        }
    }


    private void generalInit(){
        // actionBarInit must run first because it sets sitesFromDbModel, which both the check
        // below and initVar depend on.
        actionBarInit();
        if (sitesFromDbModel == null) {
            return;
        }
        // initVar wires the buttons and lists before the labels below are translated.
        initVar();
        ((TextView) findViewById(R.id.title_details)).setText(TranslationManager.getString(R.string.updates));
        ((Button) findViewById(R.id.update_all)).setText(TranslationManager.getString(R.string.update_all));
        ((Button) findViewById(R.id.update_all_2)).setText(TranslationManager.getString(R.string.update_all));
        ((TextView) findViewById(R.id.recentlyUpdatedLabel)).setText(TranslationManager.getString(R.string.recently_updated));
    }


    private void actionBarInit() {
        setActionBar(R.layout.ab_general_layout);
        // Reads the logged-in site. When there is none, the activity finishes and returns, and
        // generalInit sees the null and stops too.
        sitesFromDbModel = RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData();
        if (sitesFromDbModel == null) {
            finish();
            return;
        }

        TextView siteName = (TextView) findViewById(R.id.tv_title_of_page);

        // The title reads as the site label, then " - ", then the translated module-list text.
        if (siteName != null) {
            siteName.setText(sitesFromDbModel.getSiteLabel()
                    + " - "
                    + TranslationManager.getString(R.string.update_camera_activity_module_list_details));
            Log.w(getClass().getName(), "cannot init action bar");
        }

        //prevent sleep of the screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private void initVar() {


        // The second update-all button is the one in use (update_all points at update_all_2), and
        // the updating-title row starts hidden.
        findViewById(R.id.update_all_2).setVisibility(View.VISIBLE);
        findViewById(R.id.relativeLayout_update_title).setVisibility(View.GONE);
        // numberOfCameras is 0 when the camera list is null.
        numberOfCameras = chosenSiteCameras!=null?chosenSiteCameras.size():0;
        update_all = (Button) findViewById(R.id.update_all_2);
        loading_pb = (GifTextView) findViewById(R.id.loading_pb);
        // The activity itself is wrapped as the listener, so onClick runs only when ArmChecker
        // finds every area disarmed. Otherwise the translated "please disarm" text is shown as a
        // toast.
        update_all.setOnClickListener(new ArmChecker(UpdateCameraActivity.this, UpdateCameraActivity.this, TranslationManager.getString(R.string.cannot_upgrade_please_disarm_the_system)));
        // The "updateAll" extra fires the same armed-state check and onClick at once. update_all
        // and loading_pb are already assigned, and onClick null-checks the pending adapter, which
        // does not exist yet.
        if (getIntent().getBooleanExtra("updateAll", false)){
            update_all.performClick();
        }
        updating_title = (TextView) findViewById(R.id.updating_title);
        // Must run before either adapter is built, because both lists it fills are handed to them.
        sortRequiredUpdateCameras();
        updated_cams_sum = (RelativeLayout) findViewById(R.id.recently_updated_cameras_sum);
        update_cameras_activity_lv = (ListView) findViewById(R.id.cameras_to_update_activity_lv);
        updated_cameras_activity_lv = (ListView) findViewById(R.id.updated_cameras_activity_lv);
        // Modules whose version is not below the server version for their type count as already
        // upgraded and appear in the recently-updated list.
        ArrayList<IPModuleModel> ipModuleModelsThatAreUpgradeComplete = new ArrayList<>();
        if(RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData().getIpModule() != null) {
            IPModuleModel ipModuleModelInside = RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData().getIpModule();
            // isNeedUpdateIpModule compares the IP module's version with the server version looked
            // up by the module's type.
            boolean ip150UpdateNeeded = isNeedUpdateIpModule(ipModuleModelInside, RuntimeStatusManager.getInstance().getIpModuleUpgradeServerVersion(RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData().getIpModule().getModuleType()));
            if(ipModuleModelInside != null && !ip150UpdateNeeded) {
                ipModuleModelsThatAreUpgradeComplete.add(ipModuleModelInside);
            }
        }

        // The PCS gets the same check. When both modules are current, both are listed.
        if(RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData().getPcs() != null) {
            IPModuleModel ipModuleModelInside = RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData().getPcs();
            boolean pcsUpdateNeeded = isNeedUpdateIpModule(ipModuleModelInside, RuntimeStatusManager.getInstance().getIpModuleUpgradeServerVersion(ipModuleModelInside.getModuleType()));
            if(ipModuleModelInside != null && !pcsUpdateNeeded) {
                ipModuleModelsThatAreUpgradeComplete.add(ipModuleModelInside);
            }
        }
        // Built with false and no row listeners, unlike the pending adapter created in onResume.
        upgradedCamerasLVAdapter = new UpgradeCamerasLVAdapter(UpdateCameraActivity.this, R.layout.upgrade_camera_layout, chosenSiteUpdated, false, null, null, ipModuleModelsThatAreUpgradeComplete);
        updated_cameras_activity_lv.setAdapter(upgradedCamerasLVAdapter);
        // When any updated entries exist, the pending list is shrunk to half the screen height
        // minus 150 px. For example, a 1920 px tall display gives 810 px, which leaves room for
        // the second list.
        if (upgradedCamerasLVAdapter.getCount() > 0) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((update_cameras_activity_lv.getLayoutParams()));
            Display display = getWindowManager().getDefaultDisplay();
            Point size  = new Point();
            display.getSize(size);
            int width  = size.x;
            int height = size.y;
            layoutParams.height = (height/2) - 150;
            update_cameras_activity_lv.setLayoutParams(layoutParams);
        }
        // The header shows the adapter's count. With no entries, both the header and its list are
        // hidden.
        if (upgradedCamerasLVAdapter.getCount() > 0) {
            ((TextView) findViewById(R.id.recently_updated_number)).setText(Integer.toString(upgradedCamerasLVAdapter.getCount()));
        }
        else{
            updated_cams_sum.setVisibility(View.GONE);
            updated_cameras_activity_lv.setVisibility(View.GONE);
        }
        // Sets the button's starting state from the sorted lists and module flags.
        checkIfUpdateAllDisabled();
    }

    private void registerReceiver(){
        // Both receivers are registered with LocalBroadcastManager, so only broadcasts sent inside
        // this app process with these exact action strings reach them.
        LocalBroadcastManager.getInstance(UpdateCameraActivity.this).registerReceiver(upgradeProcessStart, new IntentFilter("UpgradeProcessStart"));
        LocalBroadcastManager.getInstance(UpdateCameraActivity.this).registerReceiver(upgradeProcessStartPushReceived, new IntentFilter("UpgradeProcessStartPushReceived"));

    }

    private void unRegisterReceiver(){
        LocalBroadcastManager.getInstance(UpdateCameraActivity.this).unregisterReceiver(upgradeProcessStart);
        LocalBroadcastManager.getInstance(UpdateCameraActivity.this).unregisterReceiver(upgradeProcessStartPushReceived);
    }

    /**
     * Wraps a click listener and forwards the click only when every area in both summaries has
     * state 0 or 1 (or, in the second list, AREA_STATE_OFFLINE); otherwise it shows toShow. A
     * missing summary or list counts as disarmed.
     */
    public static class ArmChecker implements View.OnClickListener {

        /**
         * The listener that receives the click when the armed-state check passes.
         */
        View.OnClickListener listener;
        Context context;
        String toShow;

        public ArmChecker(View.OnClickListener toActivate, Context context, String toShow) {
            this.listener = toActivate;
            this.context = context;
            this.toShow = toShow;
        }

        @Override
        public void onClick(View view) {

            // Any exception is printed and the click is dropped. Nothing is forwarded and no toast
            // is shown.
            try {
                // check for area control
                boolean isAllDisarmed = true;

                // Both summary lists are checked, and a single blocking area in either one is
                // enough to block.
                if (RuntimeStatusManager.getInstance().getAreaControlSummary() != null && RuntimeStatusManager.getInstance().getAreaControlSummary().getAreaControlModelArrayListFromIPModule() != null){
                    for (AreaControlModel eachModel : RuntimeStatusManager.getInstance().getAreaControlSummary().getAreaControlModelArrayListFromIPModule()) {

                        // any area state other than 0 or 1 blocks the action
                        if (!(eachModel.getAreaState() == 0) && !(eachModel.getAreaState() == 1)){
                            isAllDisarmed = false;
                        }

                    }
                }

                if (RuntimeStatusManager.getInstance().getAreaControlSummary() != null
                        && RuntimeStatusManager.getInstance().getAreaControlSummary().getAreaControlModelArrayList() != null) {
                    for (AreaControlModel eachModel : RuntimeStatusManager.getInstance().getAreaControlSummary().getAreaControlModelArrayList()) {
                        // any area state other than 0 or 1 blocks the action; an offline placeholder area does not
                        if (eachModel.getAreaState() != AreaControlSystemFragment.AREA_STATE_OFFLINE && !(eachModel.getAreaState() == 0) && !(eachModel.getAreaState() == 1)){
                            isAllDisarmed = false;
                        }
                    }
                }

                // The flag starts true, so empty lists also forward the click.
                if (isAllDisarmed) {
                    listener.onClick(view);
                } else {
                    Toast.makeText(context, toShow, Toast.LENGTH_SHORT).show();
                }
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }
    }
    /**
     * A camera counts as updated only when its version string equals the server version for its
     * type exactly. For example, "1.4.2" against "1.4.2" is updated, while "1.4.1" and "1.4.10"
     * both go to the pending list.
     */
    private void sortRequiredUpdateCameras() {
        chosenSiteNeedToUpdate = new ArrayList<CameraFromSwanModel>();
        chosenSiteUpdated = new ArrayList<CameraFromSwanModel>();
        for (int i = 0; i < chosenSiteCameras.size(); i++){
            CameraFromSwanModel camera = chosenSiteCameras.get(i);
            SoftwareUpdateInfo info = RuntimeStatusManager.getInstance().getCameraUpgradeInfo(camera.getType());
            if (camera.getCameraVersion().equals(info.version))
                chosenSiteUpdated.add(camera);
            else
                chosenSiteNeedToUpdate.add(camera);
        }
    }

    /**
     * notIndex is a position in chosenSiteNeedToUpdate. The notification text is built from that
     * camera's zone name and number, for example "Door #3".
     */
    private void createUpdateNotification(int notIndex, boolean isSucceed) {
        mNotificationManager =  (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent();
        // The PendingIntent wraps an empty Intent with FLAG_ONE_SHOT, and is attached to both the
        // success and the failure notification.
        PendingIntent contentIntent = PendingIntent.getActivity(UpdateCameraActivity.this, 0,
                intent, PendingIntent.FLAG_ONE_SHOT);
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.insight_gold_icon);
        // On success, refreshAdapter(false) also hides the updating title. On failure, the
        // camera's progress is set to 1 instead.
        if (isSucceed) {

            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(this)
                            .setColor(9247001)
                            .setSmallIcon(R.drawable.message_small_icon)
                            .setContentTitle(TranslationManager.getString(R.string.hd78_cameras_update))
                            .setContentText(UtilsKt.stringFormat(TranslationManager.getString(R.string.update_completed_for), new Object[]{chosenSiteNeedToUpdate.get(notIndex).getZoneName() + " #"+chosenSiteNeedToUpdate.get(notIndex).getZoneNumber()}))
                            .setAutoCancel(true)
                            .setLargeIcon(bitmap);

            mBuilder.setDefaults(Notification.DEFAULT_SOUND);
            mBuilder.setContentIntent(contentIntent);
            // Post-increment gives this notification the current id and moves the id on for the
            // next camera.
            mNotificationManager.notify(NOTIFICATION_ID++, mBuilder.build());
            refreshAdapter(false);
        }
        else {
            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(this)
                            .setColor(9247001)
                            .setSmallIcon(R.drawable.message_small_icon)
                            .setContentTitle(TranslationManager.getString(R.string.hd78_cameras_update))
                            .setContentText(UtilsKt.stringFormat(TranslationManager.getString(R.string.update_failed_for), new Object[]{chosenSiteNeedToUpdate.get(notIndex).getZoneName() + " #"+chosenSiteNeedToUpdate.get(notIndex).getZoneNumber()}))
                            .setAutoCancel(true)
                            .setLargeIcon(bitmap);
            mBuilder.setDefaults(Notification.DEFAULT_SOUND);
            mBuilder.setContentIntent(contentIntent);
            mNotificationManager.notify(NOTIFICATION_ID++, mBuilder.build());
            // Progress 1 is the failure state that checkIfUpdateAllDisabled and the adapters read.
            chosenSiteNeedToUpdate.get(notIndex).setProgressBar(1);
        }
    }

    /**
     * Counts cameras with a real session id (not null and not "-1") that are running (progress
     * above 1) or already at the server version. If that count equals every camera with a session
     * id and neither module needs an update, the button is greyed out. Example: three session
     * cameras, two running and one current, gives 3 == 3, so disabled. One idle outdated camera
     * gives 2 != 3, so enabled. Cameras without a session id never count on either side.
     */
    public void checkIfUpdateAllDisabled() {
        int numOfCamerasReadyToUpdate = 0;
        for (CameraFromSwanModel camerasFromNeedToUpdateList : chosenSiteNeedToUpdate){
            SoftwareUpdateInfo cameraToBeUpgraded = RuntimeStatusManager.getInstance().getCameraUpgradeInfo(camerasFromNeedToUpdateList.getType());
            if (camerasFromNeedToUpdateList.getSessionID() != null){
                if (!(camerasFromNeedToUpdateList.getSessionID().equals("-1")) && camerasFromNeedToUpdateList.getProgressBar() > 1){
                    numOfCamerasReadyToUpdate++;
                }
                else if ((!camerasFromNeedToUpdateList.getSessionID().equals("-1")) && (cameraToBeUpgraded !=null) && (camerasFromNeedToUpdateList.getCameraVersion().equals(cameraToBeUpgraded.version))){
                    numOfCamerasReadyToUpdate++;
                }
            }
        }
        if (numOfCamerasReadyToUpdate == camerasThatHaveSessionID() && !About_Activity.Companion.isIp150NeedsUpdate() && !About_Activity.Companion.isPcsNeedsUpdate()) {
            update_all.setEnabled(false);
            update_all.setTextColor(Color.GRAY);
        } else {
            update_all.setEnabled(true);
            update_all.setTextColor(Color.WHITE);
        }
    }

    /**
     * Same session-id filter as above, used as the denominator in checkIfUpdateAllDisabled.
     */
    private int camerasThatHaveSessionID() {
        int numOfCamerasReadyToUpdate = 0;
        for (int i = 0; i < chosenSiteNeedToUpdate.size(); i++) {

            if (chosenSiteNeedToUpdate.get(i).getSessionID() != null){
                if (!(chosenSiteNeedToUpdate.get(i).getSessionID().equals("-1"))){
                    numOfCamerasReadyToUpdate++;
                }
            }
        }
        return numOfCamerasReadyToUpdate;
    }

    /**
     * Receivers are registered in onCreate and unregistered in onDestroy. The
     * pending-upgrade adapter is rebuilt each time so module entries reflect the current versions.
     */
    @Override
    protected void onResume() {
        super.onResume();
        checkIfUpdateAllDisabled();
        // Starts the thumbnail loop. It stops itself while the activity is paused, so each resume
        // starts it again.
        getThumbnails();
        // Mirrors initVar but keeps the modules that still need an upgrade, so they show in the
        // pending list with the cameras.
        ArrayList<IPModuleModel> ipModuleModelsRequestUpgrade = new ArrayList<>();
        if(RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData().getIpModule() != null) {
            IPModuleModel ipModuleModelInside = RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData().getIpModule();
            boolean ip150UpdateNeeded = isNeedUpdateIpModule(ipModuleModelInside, RuntimeStatusManager.getInstance().getIpModuleUpgradeServerVersion(ipModuleModelInside.getModuleType()));
            if(ipModuleModelInside != null && ip150UpdateNeeded) {
                ipModuleModelsRequestUpgrade.add(ipModuleModelInside);
            }
        }

        if(RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData().getPcs() != null) {
            IPModuleModel ipModuleModelInside = RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData().getPcs();
            boolean pcsUpdateNeeded = isNeedUpdateIpModule(ipModuleModelInside, RuntimeStatusManager.getInstance().getIpModuleUpgradeServerVersion(ipModuleModelInside.getModuleType()));
            if(ipModuleModelInside != null && pcsUpdateNeeded) {
                ipModuleModelsRequestUpgrade.add(ipModuleModelInside);
            }
        }
        // Row taps open the expanded view through expendedTN. Each row's update button goes
        // through ArmChecker before singleUpdatePerformed.
        upgradeCamerasLVAdapter = new UpgradeCamerasLVAdapter(UpdateCameraActivity.this, R.layout.upgrade_camera_layout, chosenSiteNeedToUpdate, true, expendedTN, new ArmChecker(singleUpdatePerformed, this, TranslationManager.getString(R.string.cannot_upgrade_please_disarm_the_system)), ipModuleModelsRequestUpgrade);
        update_cameras_activity_lv.setAdapter(upgradeCamerasLVAdapter);
        upgradeCamerasLVAdapter.notifyDataSetChanged();
    }

    /**
     * cameraNumber is a position in chosenSiteCameras. With refresh true or an index outside the
     * list (such as -1), only the two adapters are notified. refreshAdapter and the failure paths
     * use that to force a redraw.
     */
    void onUpgradeStatusChange(final int cameraNumber, final boolean success, boolean refresh) {
        if(!refresh && chosenSiteCameras != null && chosenSiteCameras.size() > cameraNumber && cameraNumber >= 0) {
            if (success) {
                //check for old cameras only
                if(chosenSiteCameras.get(cameraNumber).getType().equals(ModuleType.HD78) && UpdateCameraActivity.cameraVersionChecker(chosenSiteCameras.get(cameraNumber), "1.4.2", false)) {
                    Log.d("UpdateCamera", "startUpgradeWithPingValidation starting");
                    startUpgradeWithPingValidation(cameraNumber);
                } else {
                    startWebSocketCom(cameraNumber);
                }
                // Marks the site as updating. The map is keyed by site user id and cleared on
                // WebSocket end, on error, on success messages and when the ping list empties.
                ConstantsData.getInstance().isSiteInUpdate().put(sitesFromDbModel.getSiteUserId(), true);

            } else {
                // A failed request sets progress 1 and the message "Failure", then publishes the
                // pending list to RuntimeStatusManager.
                chosenSiteCameras.get(cameraNumber).setProgressBar(1);
                chosenSiteCameras.get(cameraNumber).setWebSocketMessege("Failure");
                RuntimeStatusManager.getInstance().setCameraFromSwanModelArrayListForUpdate(chosenSiteNeedToUpdate);
            }
        }

        upgradeCamerasLVAdapter.notifyDataSetChanged();
        upgradedCamerasLVAdapter.notifyDataSetChanged();
    }

    public static boolean cameraVersionChecker(CameraFromSwanModel camera, String docVersionObj , boolean isNeedToBeHigher){
        // Uses the camera's own version string as the left side of the comparison.
        return cameraVersionChecker(camera.getCameraVersion(), docVersionObj, isNeedToBeHigher);
    }

    /**
     * Compares dot-separated numeric parts from left to right, and the first differing part
     * decides. With isNeedToBeHigher false, it returns true when the camera is lower. Example:
     * "1.4.1" against "1.4.2" gives equal, equal, then 1 < 2, so true, while "1.5.0" gives 5 > 4,
     * so false. With true, it returns true when the camera is higher. Equal versions, empty inputs
     * and an empty part all give false.
     */
    public static boolean cameraVersionChecker(String cameraVersion, String docVersionObj , boolean isNeedToBeHigher){

        boolean output = false;
        if (!TextUtils.isEmpty(docVersionObj) && !TextUtils.isEmpty(cameraVersion)){
            String[] cameraVersionParts = cameraVersion.split("\\.");
            String[] docVersionObjParts = docVersionObj.split("\\.");
            try{
                for (int i=0; i < cameraVersionParts.length; i++) {
                    if (!"".equals(cameraVersionParts[i])) {
                        if (isNeedToBeHigher) {
                            if (Integer.parseInt(cameraVersionParts[i]) > Integer.parseInt(docVersionObjParts[i])) {
                                output = true;
                                break;
                            } else if (Integer.parseInt(cameraVersionParts[i]) < Integer.parseInt(docVersionObjParts[i])) {
                                output = false;
                                break;
                            }
                        } else {
                            if (Integer.parseInt(cameraVersionParts[i]) < Integer.parseInt(docVersionObjParts[i])) {
                                output = true;
                                break;
                            } else if (Integer.parseInt(cameraVersionParts[i]) > Integer.parseInt(docVersionObjParts[i])) {
                                output = false;
                                break;
                            }
                        }
                    } else {
                        output = false ; break;
                    }
                }
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }
        return output;
    }

    /**
     * Returns true only when the module's version is lower than the server version, using the same
     * part-by-part rule. "2.9" against "2.10" is true, "2.10" against "2.9" is false, and an empty
     * server version gives false.
     */
    private boolean isNeedUpdateIpModule(IPModuleModel ipModuleModelInside, String docVersionObj) {

        boolean output = false;
        String[] cameraVersionParts = ipModuleModelInside.getVersion().split("\\.");
        String[] docVersionObjParts = docVersionObj.split("\\.");
        // The version strings are split before this check. Splitting an empty string does not
        // throw, so the early return still applies.
        if ("".equals(docVersionObj)) {
            return false;
        }
        try{
            for (int i=0; i < cameraVersionParts.length; i++) {
                if (Integer.parseInt(cameraVersionParts[i]) < Integer.parseInt(docVersionObjParts[i])) {
                    output = true;
                    break;
                }
                else if (Integer.parseInt(cameraVersionParts[i]) > Integer.parseInt(docVersionObjParts[i])) {
                    output = false;
                    break;
                }
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return output;
    }

    @Override
    public void onBackPressed() {
        // Receivers are unregistered here as well as in onDestroy, so broadcasts stop once the
        // user leaves.
        super.onBackPressed();
        unRegisterReceiver();
        // While the IP module upgrade is running or waiting for its start broadcast, leaving goes
        // straight back to SiteLogin (when exactly one site is stored, at position 0) or to the
        // site list. FLAG_ACTIVITY_CLEAR_TOP clears the screens above it.
        if (RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData().getIpModule() != null && (RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData().getIpModule().getUpgradeStatus().inProgress || RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData().getIpModule().getUpgradeStatus().pendingResponse) ){
            Intent startActivityIntent;
            if(dataSource.getAllSites().size() == 1) {
                startActivityIntent = new Intent(getApplicationContext(), SiteLogin.class);
                startActivityIntent.putExtra("positionInLV", 0);
            }
            else{
                startActivityIntent = new Intent(getApplicationContext(), SitesListActivity.class);
            }
            startActivityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(startActivityIntent);
            overridePendingTransition(R.anim.left_to_righ_anim_back, R.anim.right_to_left_anim_back);
        }
        overridePendingTransition(R.anim.left_to_righ_anim_back, R.anim.right_to_left_anim_back);
    }

    @Override
    public void onClick(View view) {
        // Camera requests go out only when About_Activity counts at least one camera to update for
        // this site against the server list.
        if (About_Activity.Companion.getNumberOfCamerasForUpdate(RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData(), RuntimeStatusManager.getInstance().getCameraUpgradeInfoList()) != 0) {
            startUpdateAll();
        }

        // The IP150 is upgraded first. The PCS branch runs only when the IP150 needs nothing, and
        // only when the IP module exists and is neither running nor waiting for a response.
        if (About_Activity.Companion.isIp150NeedsUpdate()){
            {
                IPModuleModel ipModuleModelInside = RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData().getIpModule();
                ipModuleModelInside.getUpgradeStatus().inProgress = false;
                ipModuleModelInside.getUpgradeStatus().inRecovery = false;
                ipModuleModelInside.getUpgradeStatus().progress = 0;
                // pendingResponse stays set until the UpgradeProcessStart broadcast for this
                // serial and type arrives. While it is set, back navigation goes to the site
                // screens and the PCS branch is skipped.
                ipModuleModelInside.getUpgradeStatus().pendingResponse = true;
                ConnectOrDisconnectToIp150OrPcs.startActionUpgrade(UpdateCameraActivity.this, RuntimeStatusManager.getInstance().getIpModuleUpgradeURL(ipModuleModelInside.getModuleType()),
                        RuntimeStatusManager.getInstance().getIpModuleUpgradeFileName(ipModuleModelInside.getModuleType()), ipModuleModelInside.getModuleType(), ipModuleModelInside.getSerial());
            }
        }else if (About_Activity.Companion.isPcsNeedsUpdate()
                && RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData().getIpModule() != null
                && !RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData().getIpModule().getUpgradeStatus().inProgress
                && !RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData().getIpModule().getUpgradeStatus().pendingResponse){
            {
                IPModuleModel ipModuleModelInside = RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData().getPcs();
                ipModuleModelInside.getUpgradeStatus().inProgress = false;
                ipModuleModelInside.getUpgradeStatus().inRecovery = false;
                ipModuleModelInside.getUpgradeStatus().progress = 0;
                ipModuleModelInside.getUpgradeStatus().pendingResponse = true;
                ConnectOrDisconnectToIp150OrPcs.startActionUpgrade(UpdateCameraActivity.this, RuntimeStatusManager.getInstance().getIpModuleUpgradeURL(ipModuleModelInside.getModuleType()),
                        RuntimeStatusManager.getInstance().getIpModuleUpgradeFileName(ipModuleModelInside.getModuleType()), ipModuleModelInside.getModuleType(), ipModuleModelInside.getSerial());
            }
        }

        // The adapter can still be null when the "updateAll" extra fires this click from initVar.
        if (upgradeCamerasLVAdapter != null) {
            upgradeCamerasLVAdapter.notifyDataSetChanged();
        }

        // After starting, the spinner is shown and the button is greyed out. The next status poll
        // round calls checkIfUpdateAllDisabled, which can enable it again.
        ConstantsData.getInstance().setTimeOutForUpdateLockSite();
        loading_pb.setVisibility(View.VISIBLE);
        update_all.setEnabled(false);
        update_all.setTextColor(Color.GRAY);
    }

    void startUpdateAll() {
        // Each request is keyed by the camera's position in chosenSiteCameras, and that key is
        // passed straight to onUpgradeStatusChange.
        BasicRequestSet requestSet = new BasicRequestSet();
        if(chosenSiteCameras != null) {
            int size = chosenSiteCameras.size();
            for (int i = 0; i < size; i++) {
                CameraFromSwanModel cameraFromSwanModel = chosenSiteCameras.get(i);
                SoftwareUpdateInfo recentVersion = RuntimeStatusManager.getInstance().getCameraUpgradeInfo(cameraFromSwanModel.getType());
                // A camera is requested only when checkIfSessionKeyAndSessionIdAreValid accepts
                // it, its progress is 0 (not running and not failed) and its version differs from
                // the server version.
                if (checkIfSessionKeyAndSessionIdAreValid(cameraFromSwanModel)) {
                    if(cameraFromSwanModel.getProgressBar() == 0 && !cameraFromSwanModel.getCameraVersion().equals(recentVersion.version)) {
                        requestSet.addRequest(i, new CameraRequestUpgrade(cameraFromSwanModel, recentVersion != null ? recentVersion.url : "", null));
                    }
                }
            }
        }

        requestSet.run(UpdateCameraActivity.this, new BasicRequestSet.OnCompletionListener() {
            @Override
            public void onRequestCompleted(BasicRequestSet requestSet, int key, BasicRequest.Response response) {
                if(!isFinishing()) {
                    // The result comes from the "Result-Code" header, read with -1 as the
                    // fallback, and only 0 counts as success.
                    int result = UtilsKt.getInt(response.getHeader("Result-Code"), -1);
                    UpdateCameraActivity.this.onUpgradeStatusChange(key, result == 0, false);
                }
            }

            @Override
            public void onRequestSetCompleted(BasicRequestSet requestSet) {

            }
        });
    }




    /**
     * Posts to the UI thread so WebSocket and background callbacks can call it.
     * onUpgradeStatusChange(-1, false, true) only notifies the adapters, and addToRun chooses
     * whether the updating title is shown.
     */
    private synchronized void refreshAdapter(final boolean addToRun){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onUpgradeStatusChange(-1, false, true);
                if (addToRun){
                    updating_title.setVisibility(View.VISIBLE);
                }
                else{
                    updating_title.setVisibility(View.GONE);
                }
            }
        });
    }


    private View.OnClickListener expendedTN = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The row's tag holds an Integer camera position, which is forwarded as the
            // "cameraNumber" extra.
            int number = (Integer) view.getTag();
            Intent i = new Intent(UpdateCameraActivity.this, UpdateCameraExpendedViewActivity.class);
            i.putExtra("cameraNumber", number);
            startActivity(i);
        }
    };


    private View.OnClickListener singleUpdatePerformed = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The tag is a position in chosenSiteNeedToUpdate. The success path maps the camera
            // back to chosenSiteCameras with indexOf, because onUpgradeStatusChange expects that
            // list's index.
            final int cameraNumber = (Integer) view.getTag();
            final CameraFromSwanModel camera = chosenSiteNeedToUpdate.get(cameraNumber);
            SoftwareUpdateInfo recentVersion = RuntimeStatusManager.getInstance().getCameraUpgradeInfo(camera.getType());
            // Only a camera at progress 0 is started. The button is disabled and the camera's
            // loading flag is set before the request goes out.
            if (camera.getProgressBar() == 0) {
                numOfClickedCams++;
                camera.setLoadingEnabled(true);
                view.setEnabled(false);
                view.setClickable(false);

                ConstantsData.getInstance().setTimeOutForUpdateLockSite();

                new CameraRequestUpgrade(camera, recentVersion.url, new BasicRequest.ResponseListener() {
                    @Override
                    public void onResponse(BasicRequest.Response response) {
                        if(!UpdateCameraActivity.this.isFinishing()) {
                            int result = UtilsKt.getInt(response.getHeader("Result-Code"), -1);
                            // Only Result-Code 0 moves the upgrade on. Any other result leaves the
                            // camera as it was set above.
                            if(result == 0) {
                                onUpgradeStatusChange(chosenSiteCameras.indexOf(camera), true, false);
                            }
                        }
                    }
                }).execute(UpdateCameraActivity.this);
            }
            // Example: with three pending cameras, the third click greys out update-all and resets
            // the click count to 0.
            if (chosenSiteNeedToUpdate.size() == numOfClickedCams) {
                update_all.setEnabled(false);
                update_all.setTextColor(Color.GRAY);
                numOfClickedCams = 0;
            }
        }
    };


    boolean mGetThumbnailsRunning = false;
    void getThumbnails() {
        // Skipped while paused. onResume calls this again, and because the running flag was
        // cleared the loop restarts.
        if(!isFinishing() && !activityPaused()) {
            if(!mGetThumbnailsRunning) {
                mGetThumbnailsRunning = true;
                new GetThumbnailsProcess().fromSite(RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData()).singleRun(UpdateCameraActivity.this, new GetThumbnailsProcess.OnCompletionListener() {
                    @Override
                    public void onRequestCompleted(GetThumbnailsProcess process, BasicRequestSet requestSet, int key, int cameraIndex, Bitmap newThumbnail) {
                        if(!isFinishing()) {
                            SitesFromDbModel thisSite = RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData();
                            // cameraIndex is a position in the site's camera list, and indexes
                            // outside that list are ignored.
                            if (thisSite != null && cameraIndex >= 0 && thisSite.getCameraFromSwanModelArrayList() != null && thisSite.getCameraFromSwanModelArrayList().size() > cameraIndex) {
                                // Only a non-null bitmap with a positive width replaces the
                                // camera's thumbnail, and both lists are then redrawn.
                                if (newThumbnail != null && newThumbnail.getWidth() > 0 && newThumbnail.getWidth() > 0) {
                                    CameraFromSwanModel camera = thisSite.getCameraFromSwanModelArrayList().get(cameraIndex);
                                    camera.setBitmap(newThumbnail);
                                    if(upgradeCamerasLVAdapter != null) {
                                        upgradeCamerasLVAdapter.notifyDataSetChanged();
                                    }
                                    if(upgradedCamerasLVAdapter != null) {
                                        upgradedCamerasLVAdapter.notifyDataSetChanged();
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onRequestSetCompleted(GetThumbnailsProcess process) {
                        if(!isFinishing()) {
                            // The flag is cleared before the next run is scheduled,
                            // thumbnailRefreshTime seconds later. If the activity is finishing,
                            // the flag stays set and the loop ends.
                            mGetThumbnailsRunning = false;

                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    getThumbnails();
                                }
                            }, (long) ConstantsData.thumbnailRefreshTime * 1000);
                        }
                    }
                });
            }
        }
    }


    private BroadcastReceiver upgradeProcessStart = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent != null) {

                // The module is looked up by the "extraSerial" extra, and the update applies only
                // if "extraType" matches its module type.
                String serial = intent.getStringExtra("extraSerial");
                IPModuleModel ipModuleModel = RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData().getIPModuleModel(serial);

                if (ipModuleModel != null) {

                    if (intent.getStringExtra("extraType").equals(ipModuleModel.getModuleType())) {

                        boolean isSucceed = intent.getBooleanExtra("success", false);
                        // pendingResponse is cleared whether the start succeeded or not. Success
                        // sets inProgress with progress 0, and failure toasts the "error massage"
                        // extra.
                        ipModuleModel.getUpgradeStatus().pendingResponse = false;
                        if (isSucceed){
                            ipModuleModel.getUpgradeStatus().inProgress = true;
                            ipModuleModel.getUpgradeStatus().progress = 0;
                        }
                        else{
                            setInsightToast(intent.getStringExtra("error massage"), Toast.LENGTH_SHORT);
                        }
                    }
                }
                // The button and both lists refresh even when no module matched the serial.
                checkIfUpdateAllDisabled();
                upgradeCamerasLVAdapter.notifyDataSetChanged();
                upgradedCamerasLVAdapter.notifyDataSetChanged();
            }
        }
    };





    private BroadcastReceiver upgradeProcessStartPushReceived = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent != null) {
                // Acts only when the broadcast's "extraSiteUserId" equals the logged-in site's
                // user id. It then marks the matching module as running and does not notify the
                // adapters.
                if (RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData().getSiteUserId().equals(intent.getStringExtra("extraSiteUserId"))){
                    String serial = intent.getStringExtra("extraSerial");
                    IPModuleModel ipModuleModel = RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData().getIPModuleModel(serial);
                    if (ipModuleModel != null) {
                        ipModuleModel.getUpgradeStatus().inProgress = true;
                    }
                }
            }
        }
    };


    private void startPingToCamera(final CameraFromSwanModel cameraForPing){
        String formatAddress = "/app/ping";
        // A null camera means findCameraBySerial found no match in the site response, so nothing
        // is pinged this round.
        if (cameraForPing == null){
            Log.d("UpdateCamera", "camera not found");
            return;
        }

        ServerApi.getInstance().pingStatus("http://" + cameraForPing.getIpAddress() + ":" + cameraForPing.getHttpPort() + formatAddress, new TAction<String>() {
            @Override
            public void execute(final String param){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            JSONObject pingObject = new JSONObject(param);
                            Log.d("UpdateCamera", "params from ping: " + param);
                            // The camera is done only when params.Module.Version equals the server
                            // version for its type. Any other version leaves it in the ping list,
                            // and the next 5 s round pings again.
                            if (pingObject.has("params")){
                                if (pingObject.getJSONObject("params").has("Module")){
                                    CameraFromSwanModel cameraModelForUi = chosenSiteNeedToUpdate.get(chosenSiteNeedToUpdate.indexOf(cameraForPing));
                                    SoftwareUpdateInfo latesSwModelVersion = RuntimeStatusManager.getInstance().getCameraUpgradeInfo(cameraModelForUi.getType());
                                    String newVersion = pingObject.getJSONObject("params").getJSONObject("Module").getString("Version");
                                    if (newVersion.equals(latesSwModelVersion.version)){
                                        // Completion state: progress 0 and the message
                                        // "Completed", the same values the WebSocket path sets.
                                        cameraModelForUi.setProgressBar(0);
                                        cameraModelForUi.setWebSocketMessege("Completed");
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                chosenSiteNeedToUpdate.get(chosenSiteNeedToUpdate.indexOf(cameraForPing)).setCameraVersion(latesSwModelVersion.version);
                                                // The camera is appended before the count is read,
                                                // so the header includes it.
                                                chosenSiteUpdated.add(cameraForPing);
                                                updated_cams_sum.setVisibility(View.VISIBLE);
                                                updated_cameras_activity_lv.setVisibility(View.VISIBLE);
                                                ((TextView) UpdateCameraActivity.this.findViewById(R.id.recently_updated_number)).setText(Integer.toString(upgradedCamerasLVAdapter.getCount()));
                                                upgradeCamerasLVAdapter.hideCamera(chosenSiteNeedToUpdate.indexOf(cameraForPing));
                                                upgradeCamerasLVAdapter.notifyDataSetChanged();
                                            }
                                        });
                                        // The notification, the database write and the timer slot
                                        // all use the camera's position in chosenSiteNeedToUpdate.
                                        createUpdateNotification(chosenSiteNeedToUpdate.indexOf(cameraForPing) ,true);
                                        updateCamerasToBeSavedInDB(chosenSiteNeedToUpdate.indexOf(cameraForPing));
                                        // Removing the camera here lets the validation task cancel
                                        // itself once no cameras remain.
                                        camerasInUpgradeFrom141.remove(cameraForPing);
                                        if (downloadTimer[chosenSiteNeedToUpdate.indexOf(cameraForPing)] != null) {
                                            downloadTimer[chosenSiteNeedToUpdate.indexOf(cameraForPing)].cancel();
                                        }
                                        refreshAdapter(false);
                                    }
                                }
                            }

                        }
                        catch (JSONException e){
                            e.printStackTrace();
                        }

                    }
                });
            }
        }, new TAction<String>() {
            @Override
            public void execute(final String param) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
        });
    }


    /**
     * Reads site[0].module[] from the site response and looks for an HD78 entry with the camera's
     * serial. It updates that camera's address and port in place and returns it, or returns null
     * when nothing matches.
     */
    private CameraFromSwanModel findCameraBySerial(String val, CameraFromSwanModel cameraForPing){
        boolean flag = false;
        CameraFromSwanModel cameraFromArrayList = null;
        JSONArray moduleArray = null;

        try {
            JSONObject object = new JSONObject(val);

            if (object.has("site")) {
                moduleArray = object.getJSONArray("site").getJSONObject(0).getJSONArray("module");

                if (moduleArray.length() > 0){
                    for (int i=0; i<moduleArray.length(); i++){
                        if (moduleArray.getJSONObject(i).has("serial") && moduleArray.getJSONObject(i).has("type") && moduleArray.getJSONObject(i).getString("type").equals("HD78")){
                            if (moduleArray.getJSONObject(i).getString("serial").equals(cameraForPing.getSerialCameraNumber())) {
                                // The flag is set before the address fields are read. A JSON error
                                // while reading them still returns the camera, keeping its old
                                // address.
                                flag = true;
                                // With an "sdp" object, the address and port come from its
                                // "control" connection. Without one, they come from the module's
                                // "ipAddress" (trimmed) and "port" fields.
                                if (moduleArray.getJSONObject(i).has("sdp")){
                                    cameraForPing.sdp = SDP.fromJSON(moduleArray.getJSONObject(i).get("sdp").toString(), SDP.class);
                                    CameraConnection connection = new CameraConnection();
                                    JSONObject controlConnection = connection.findConnectionObject(moduleArray.getJSONObject(i).getJSONObject("sdp").getJSONArray("Connections"), "control");


                                    if (controlConnection.has("address")) {
                                        cameraForPing.setIpAddress(controlConnection.getString("address"));
                                        cameraForPing.setHttpPort(String.valueOf(controlConnection.getInt("port")));
                                    }
                                }
                                else{
                                    cameraForPing.setIpAddress(moduleArray.getJSONObject(i).getString("ipAddress").trim());
                                    cameraForPing.setHttpPort(moduleArray.getJSONObject(i).getString("port"));
                                }
                                break;
                            }
                        }
                    }
                }
            }


        }

        catch (JSONException e) {
            e.printStackTrace();
        }
        if (flag){
            cameraFromArrayList = cameraForPing;
        }
        return cameraFromArrayList;
    }


    /**
     * Runs from onCreate while the task is still pending. Cameras past progress 2 that are HD78
     * below 1.4.2 are added to the ping list again, and the task starts only if at least one was
     * found.
     */
    private void resumePingIfNeeded() {
        if (updateValidationTask.getStatus() != AsyncTask.Status.RUNNING){
            for (int i=0; i<chosenSiteCameras.size(); i++) {
                if (chosenSiteCameras.get(i).getProgressBar() > 2) {

                    if(chosenSiteCameras.get(i).getType().equals(ModuleType.HD78) && UpdateCameraActivity.cameraVersionChecker(chosenSiteCameras.get(i), "1.4.2", false)) {
                        camerasInUpgradeFrom141.add(chosenSiteCameras.get(i));
                    }
                }
            }
            if (updateValidationTask != null && camerasInUpgradeFrom141.size() > 0){
                updateValidationTask.execute("");
            }
        }
    }

    private void startPingAndGetInfoForSite() {
        // An AsyncTask can execute only once, so a finished or cancelled task is replaced before
        // execute is called.
        if (updateValidationTask.getStatus() == AsyncTask.Status.FINISHED || updateValidationTask.isCancelled()) {
            updateValidationTask = newUpdateValidationTask();
        }
        if (updateValidationTask.getStatus() != AsyncTask.Status.RUNNING){
            updateValidationTask.execute("");
        }

    }

    /**
     * Created with the activity, so resumePingIfNeeded and startPingAndGetInfoForSite always have
     * a task to check.
     */
    private AsyncTask<String, String, String> updateValidationTask = newUpdateValidationTask();

    /**
     * The task loops in the background every 5 s until interrupted. Each round requests the
     * current site from the server, and the response callback pings every camera in the ping list
     * with its refreshed address.
     */
    private AsyncTask<String, String, String> newUpdateValidationTask() {
        return new AsyncTask<String, String, String>() {
        @Override
        protected String doInBackground(String... objects) {

            try {
                ArrayList<String>usernameArray = new ArrayList<>();
                ArrayList<String>emailArray = new ArrayList<>();

                usernameArray.add(RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData().getSiteUserId());
                emailArray.add(RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData().getSiteEmailId());

                // Thread.interrupted reads and clears the flag. cancel(true), from onDestroy or
                // from an empty ping list, interrupts the thread, and the sleep then exits through
                // InterruptedException.
                while (!Thread.interrupted())
                {
                    Log.d("UpdateCamera", "getInfoNew starting");
                    SwanV5Site getSwanV5Site =  new SwanV5Site(new BasicRequest.ResponseListener() {
                        @Override
                        public void onResponse(BasicRequest.Response response) {
                            if(!isFinishing() && !TextUtils.isEmpty(response.data)) {
                                // An empty ping list means every validation has finished or
                                // failed. The site is marked as not updating and the task stops.
                                if (camerasInUpgradeFrom141.size() == 0){
                                    ConstantsData.getInstance().isSiteInUpdate().put(sitesFromDbModel.getSiteUserId(), false);
                                    updateValidationTask.cancel(true);
                                }
                                else {
                                    for (int i = 0; i < camerasInUpgradeFrom141.size(); i++) {
                                        startPingToCamera(findCameraBySerial(response.data, camerasInUpgradeFrom141.get(i)));
                                    }
                                }
                            }
                        }
                    });

                    getSwanV5Site.requestForSites(Arrays.asList(RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData())).execute(UpdateCameraActivity.this);
                    Thread.sleep(5 * 1000);
                }

            } catch (InterruptedException e) {
                Log.d("UpdateCamera", "InterruptedException");
            }

            return "";
        }
    };
    }

    private synchronized void startUpgradeWithPingValidation(final int cameraNumberInCamerasArrayList){
        if (!isBackPressed){
            // The argument is a position in chosenSiteCameras. indexOf turns it into
            // this camera's position in chosenSiteNeedToUpdate, and that position also picks the
            // downloadTimer slot.
            final int cameraNumber = chosenSiteNeedToUpdate.indexOf(chosenSiteCameras.get(cameraNumberInCamerasArrayList));
            if (cameraNumber < 0) {
                return;
            }
            // Progress 2 counts as running in checkIfUpdateAllDisabled. The first tick moves it to
            // 3, which resumePingIfNeeded picks up after a restart.
            chosenSiteNeedToUpdate.get(cameraNumber).setProgressBar(2);
            Log.d("UpdateCamera", "startPingAndGetInfoForSite starting");
            // The camera is added to the ping list before the task starts, so the first response
            // already includes it.
            camerasInUpgradeFrom141.add(chosenSiteNeedToUpdate.get(cameraNumber));
            startPingAndGetInfoForSite();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loading_pb.setVisibility(View.INVISIBLE);

                    // A 15-minute countdown ticking every 9 s, about 100 ticks. It is cancelled
                    // when the ping sees the new version. Otherwise onFinish marks the camera as
                    // failed.
                    downloadTimer[cameraNumber] = new CountDownTimer(900000, 9000) {
                        public void onTick(long timeTillFinish) {
                            try {
                                // Each tick adds 1 to progress. Starting from 2, progress reaches
                                // 15 on the 13th tick and 20 on the 18th.
                                chosenSiteNeedToUpdate.get(cameraNumber).setProgressBar(chosenSiteNeedToUpdate.get(cameraNumber).getProgressBar() + 1);
                                final int whereAmIInProgress = chosenSiteNeedToUpdate.get(cameraNumber).getProgressBar();

                                int we = 0;
                                // The later checks take precedence where the ranges would meet.
                                // Values 31 to 59 and above 98 leave we at 0, so the previous
                                // message stays.
                                if (whereAmIInProgress >= 60 && whereAmIInProgress <= 98) {
                                    we = 4;
                                }
                                if (whereAmIInProgress >= 20 && whereAmIInProgress <= 30) {
                                    we = 3;
                                }
                                if (whereAmIInProgress >= 15 && whereAmIInProgress <= 19) {
                                    we = 2;
                                }

                                switch (we) {

                                    case 2:
                                        // progress 15-19
                                        chosenSiteNeedToUpdate.get(cameraNumber).setWebSocketMessege(TranslationManager.getString(R.string.update_download));
                                        break;
                                    case 3:
                                        // progress 20-30
                                        chosenSiteNeedToUpdate.get(cameraNumber).setWebSocketMessege(TranslationManager.getString(R.string.update_updating));
                                        break;
                                    case 4:
                                        // progress 60-98
                                        chosenSiteNeedToUpdate.get(cameraNumber).setWebSocketMessege(TranslationManager.getString(R.string.update_validating));
                                        break;
                                }
                                // Shows the updating title and redraws both lists on every tick.
                                refreshAdapter(true);
                            }
                            catch (Exception  e){
                                e.printStackTrace();;
                            }


                        }

                        public void onFinish() {
                            try {
                                // Removed from the ping list first, so the validation task no
                                // longer pings this camera. Then progress 1 and the update_failed
                                // text are set, and the list is published to RuntimeStatusManager.
                                camerasInUpgradeFrom141.remove(chosenSiteNeedToUpdate.get(cameraNumber));
                                chosenSiteNeedToUpdate.get(cameraNumber).setProgressBar(1);
                                chosenSiteNeedToUpdate.get(cameraNumber).setWebSocketMessege(TranslationManager.getString(R.string.update_failure));
                                chosenSiteNeedToUpdate.get(cameraNumber).setWebSocketMessege(TranslationManager.getString(R.string.update_failed));
                                RuntimeStatusManager.getInstance().setCameraFromSwanModelArrayListForUpdate(chosenSiteNeedToUpdate);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        onUpgradeStatusChange(-1, false, true);
                                    }
                                });
                            }
                            catch (Exception  e){
                                e.printStackTrace();;
                            }
                        }
                    }.start();
                }
            });
        }
    }


    private synchronized void startWebSocketCom (final int cameraNumberInCamerasArrayList) {

        if (!isBackPressed){
            // The argument is a position in chosenSiteCameras.
            if (chosenSiteNeedToUpdate != null && cameraNumberInCamerasArrayList >= 0 && cameraNumberInCamerasArrayList < chosenSiteCameras.size()) {
                // indexOf maps that camera to the same object's position in
                // chosenSiteNeedToUpdate. Every callback below and the downloadTimer slot use this
                // mapped index. A camera missing from that list gives -1 and stops here.
                final int cameraNumber = chosenSiteNeedToUpdate.indexOf(chosenSiteCameras.get(cameraNumberInCamerasArrayList));
                if (cameraNumber < 0 || cameraNumber >= chosenSiteNeedToUpdate.size()) {
                    return;
                }

                // The session id is sent as the line "Session-Id: <id>" 2.5 s after connecting.
                String sessionID = chosenSiteNeedToUpdate.get(cameraNumber).getSessionID();
                String cameraURL = chosenSiteNeedToUpdate.get(cameraNumber).getIpAddress() + ":" + chosenSiteNeedToUpdate.get(cameraNumber).getHttpPort();

                // The camera address is also passed to WebSocketManager as a "cameraURL" header.
                HeaderObject header = new HeaderObject("cameraURL", cameraURL);
                List<HeaderObject> headerObjectArrayList = Arrays.asList(header);
                final WebSocketManager webSocket = new WebSocketManager(URI.create("ws://" + cameraURL + "/upgrade/status"), new WebSocketManager.Listener() {

                    @Override
                    public void onConnect() {
                    }

                    @Override
                    public void onMessage(String message) {
                        Timber.e( "WEBSOCKET MESSAGE " + chosenSiteNeedToUpdate.get(cameraNumber).getSerialCameraNumber() + " = " + message);
                         if (!isBackPressed){
                             // Progress is read once, before the message is handled. Each later
                             // set starts from this value, so a second set replaces the first
                             // instead of adding to it.
                             int whereAmIInProgress = chosenSiteNeedToUpdate.get(cameraNumber).getProgressBar();
                             // The start message starts a 30 s countdown that adds 2 every 3 s,
                             // about 20 points in all, and sets the download text.
                             if (message.contains("Starting firwmare upgrade")) {
                                 runOnUiThread(new Runnable() {
                                     @Override
                                     public void run() {
                                         loading_pb.setVisibility(View.INVISIBLE);

                                         downloadTimer[cameraNumber] = new CountDownTimer(30000, 3000) {
                                             public void onTick(long timeTillFinish) {
                                                 chosenSiteNeedToUpdate.get(cameraNumber).setProgressBar(chosenSiteNeedToUpdate.get(cameraNumber).getProgressBar() + 2);
                                                 refreshAdapter(true);
                                             }

                                             public void onFinish() {
                                             }

                                         }.start();
                                     }
                                 });


                             } else if (message.contains("Checking the puf file's integrity") || message.contains("Upgrade status")) {
                                 // these messages leave the progress unchanged
                             } else if (message.contains("Decrypting the puf file")) {
                                 if (downloadTimer[cameraNumber] != null) {
                                     downloadTimer[cameraNumber].cancel();
                                     chosenSiteNeedToUpdate.get(cameraNumber).setProgressBar(whereAmIInProgress + 8);
                                 }
                             } else {
                                 chosenSiteNeedToUpdate.get(cameraNumber).setProgressBar(whereAmIInProgress + 8);
                             }

                             // A success or bootbank message pins progress at 99, which
                             // onDisconnect requires before it treats the upgrade as complete, and
                             // marks the site as no longer updating.
                             if (message.contains("Upgrade successful") || message.contains("Setting the bootbank")) {
                                 chosenSiteNeedToUpdate.get(cameraNumber).setProgressBar(99);
                                 ConstantsData.getInstance().isSiteInUpdate().put(sitesFromDbModel.getSiteUserId(), false);
                             } else if (message.contains("Starting firwmare upgrade")) {
                                 chosenSiteNeedToUpdate.get(cameraNumber).setWebSocketMessege(TranslationManager.getString(R.string.update_download));

                             } else if (message.contains("Upgrade failed")) {
                                 if (downloadTimer[cameraNumber] != null) {
                                     downloadTimer[cameraNumber].cancel();
                                 }
                                 chosenSiteNeedToUpdate.get(cameraNumber).setProgressBar(1);
                                 chosenSiteNeedToUpdate.get(cameraNumber).setWebSocketMessege(TranslationManager.getString(R.string.update_failed));

                             } else if (message.contains("Decrypting the puf file")) {
                                 chosenSiteNeedToUpdate.get(cameraNumber).setWebSocketMessege(TranslationManager.getString(R.string.update_updating));
                                 chosenSiteNeedToUpdate.get(cameraNumber).setProgressBar(whereAmIInProgress + 10);

                             } else if (message.contains("Upgrading the root file system")) {
                                 chosenSiteNeedToUpdate.get(cameraNumber).setWebSocketMessege(TranslationManager.getString(R.string.update_validating));
                                 chosenSiteNeedToUpdate.get(cameraNumber).setProgressBar(whereAmIInProgress + 10);
                             }
                             // The list is published to RuntimeStatusManager after every message,
                             // and the updating title is shown.
                             RuntimeStatusManager.getInstance().setCameraFromSwanModelArrayListForUpdate(chosenSiteNeedToUpdate);
                             refreshAdapter(true);
                         }
                    }

                    @Override
                    public void onMessage(byte[] data) {
                    }

                    @Override
                    public void onDisconnect(int code, String reason) {
                        Timber.e( "WEBSOCKET DISCONNECT " + chosenSiteNeedToUpdate.get(cameraNumber).getSerialCameraNumber());
                        if (!isBackPressed) {
                            // On disconnect the stored message decides the outcome. A null message
                            // changes nothing but still triggers a redraw.
                            if (chosenSiteNeedToUpdate.get(cameraNumber).getWebSocketMessege() != null) {
                                if (chosenSiteNeedToUpdate.get(cameraNumber).getWebSocketMessege().contains("Completed") ||
                                        chosenSiteNeedToUpdate.get(cameraNumber).getWebSocketMessege().contains("Installing") ||
                                        chosenSiteNeedToUpdate.get(cameraNumber).getWebSocketMessege().contains("Upgrade successful") ||
                                        chosenSiteNeedToUpdate.get(cameraNumber).getWebSocketMessege().contains("Setting the bootbank")) {
                                    int whereAmIInProgress = chosenSiteNeedToUpdate.get(cameraNumber).getProgressBar();
                                    // Only progress 99 completes the camera. It gets progress 0
                                    // and the message "Completed", its version becomes the server
                                    // version, it moves to the recently-updated list and its
                                    // pending row is hidden.
                                    if (whereAmIInProgress == 99) {
                                        chosenSiteNeedToUpdate.get(cameraNumber).setProgressBar(0);
                                        chosenSiteNeedToUpdate.get(cameraNumber).setWebSocketMessege("Completed");
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                SoftwareUpdateInfo latesSwModelVersion = RuntimeStatusManager.getInstance().getCameraUpgradeInfo(chosenSiteNeedToUpdate.get(cameraNumber).getType());
                                                chosenSiteNeedToUpdate.get(cameraNumber).setCameraVersion(latesSwModelVersion.version);
                                                chosenSiteUpdated.add(chosenSiteNeedToUpdate.get(cameraNumber));
                                                updated_cams_sum.setVisibility(View.VISIBLE);
                                                updated_cameras_activity_lv.setVisibility(View.VISIBLE);
                                                ((TextView) UpdateCameraActivity.this.findViewById(R.id.recently_updated_number)).setText(Integer.toString(upgradedCamerasLVAdapter.getCount()));
                                                upgradeCamerasLVAdapter.hideCamera(cameraNumber);
                                                upgradeCamerasLVAdapter.notifyDataSetChanged();
                                            }
                                        });
                                        // Notification, database update and refresh run right
                                        // after the UI post, using the same pending-list position.
                                        createUpdateNotification(cameraNumber, true);
                                        updateCamerasToBeSavedInDB(cameraNumber);
                                    }
                                    refreshAdapter(false);

                                } else if (!chosenSiteNeedToUpdate.get(cameraNumber).getWebSocketMessege().contains("Completed")) {
                                    chosenSiteNeedToUpdate.get(cameraNumber).setWebSocketMessege("Failure");
                                    if (downloadTimer[cameraNumber] != null) {
                                        downloadTimer[cameraNumber].cancel();
                                    }
                                    chosenSiteNeedToUpdate.get(cameraNumber).setProgressBar(1);
                                    RuntimeStatusManager.getInstance().setCameraFromSwanModelArrayListForUpdate(chosenSiteNeedToUpdate);
                                    createUpdateNotification(cameraNumber, false);
                                }
                            }
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    onUpgradeStatusChange(-1, false, true);
                                }
                            });
                        }
                        // The site is marked as not updating on every disconnect, including when
                        // back was pressed.
                        ConstantsData.getInstance().isSiteInUpdate().put(sitesFromDbModel.getSiteUserId(), false);

                    }

                    @Override
                    public void onError(Exception error) {
                        Timber.e( "WEBSOCKET ERROR " + chosenSiteNeedToUpdate.get(cameraNumber).getSerialCameraNumber() + " = " + error.getMessage());
                        if (!isBackPressed) {
                            Log.e("webSocket", "Error!", error);
                            // A socket error sets progress 1 and the update_failure text,
                            // publishes the list, then redraws on the UI thread.
                            chosenSiteNeedToUpdate.get(cameraNumber).setProgressBar(1);
                            chosenSiteNeedToUpdate.get(cameraNumber).setWebSocketMessege(TranslationManager.getString(R.string.update_failure));
                            RuntimeStatusManager.getInstance().setCameraFromSwanModelArrayListForUpdate(chosenSiteNeedToUpdate);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    onUpgradeStatusChange(-1, false, true);
                                }
                            });
                        }
                        ConstantsData.getInstance().isSiteInUpdate().put(sitesFromDbModel.getSiteUserId(), false);
                    }
                }, headerObjectArrayList);

                // The session line is posted with a fixed 2.5 s delay after connect() rather than
                // from onConnect.
                webSocket.connect();

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        webSocket.send("Session-Id: " + sessionID);
                    }
                }, 2500);
            }
        }
    }

    /**
     * Builds a record with the address, port, serial and type of the camera at this pending-list
     * position. Its version is set to the server version for the type. The record then replaces
     * the stored camera-list entry with the same "serialCameraNumber".
     */
    public void updateCamerasToBeSavedInDB(final int cameraNumber){
        CameraToBeSavedInDB cameraToBeSavedInArrayList = new CameraToBeSavedInDB();
        if (cameraNumber > -1){
            if (chosenSiteNeedToUpdate.size() > cameraNumber && chosenSiteNeedToUpdate.get(cameraNumber) != null){
                cameraToBeSavedInArrayList.setIpAddress(chosenSiteNeedToUpdate.get(cameraNumber).getIpAddress());
                cameraToBeSavedInArrayList.setHttpPort(chosenSiteNeedToUpdate.get(cameraNumber).getHttpPort());
                cameraToBeSavedInArrayList.setSerialCameraNumber(chosenSiteNeedToUpdate.get(cameraNumber).getSerialCameraNumber());
                cameraToBeSavedInArrayList.setType(chosenSiteNeedToUpdate.get(cameraNumber).getType());
            }
        }

        // An index outside the list leaves the record's type null. The version is then not set,
        // and the lookup result is unused.
        SoftwareUpdateInfo software = RuntimeStatusManager.getInstance().getCameraUpgradeInfo(cameraToBeSavedInArrayList.getType());

        if (cameraToBeSavedInArrayList.getType() != null){
            cameraToBeSavedInArrayList.setCameraVersion(software.version);
        }

        try {
                // The site row is re-read here so the JSON array starts from what is stored now.
                value = extractInitialDataFromDB();
                JSONArray arrayFromJson = new JSONArray(value.getJsonArrayOfCameras());
                gson = new Gson();
                JSONObject objectToPut = new JSONObject(gson.toJson(cameraToBeSavedInArrayList));

                for (int i = 0; i < arrayFromJson.length(); i++) {
                    String serialCameraNumber = arrayFromJson.getJSONObject(i).getString("serialCameraNumber");
                    for (int j = 0; j < chosenSiteNeedToUpdate.size(); j++) {
                        if (cameraToBeSavedInArrayList.getSerialCameraNumber().equals(serialCameraNumber)) {
                            // JSONArray.remove exists only from API 19 (KITKAT), so older devices
                            // skip the removal.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                arrayFromJson.remove(i);
                            }
                            arrayFromJson.put(objectToPut);
                            break;
                        }
                    }
                }
                // The rebuilt array is written back under the site's database id.
                dataSource.updateCamerasList(arrayFromJson.toString(), sitesFromDbModel.getId());


            }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {

        // Setting this first stops any status poll already queued from starting again.
        mDestroyed = true;
        unRegisterReceiver();
        if(updateValidationTask != null) {
            // cancel(true) interrupts the validation thread, so its 5 s loop ends.
            updateValidationTask.cancel(true);
        }

        super.onDestroy();
    }

}
