/*
 * Shows an about screen in one of two forms chosen by the about_type extra: a general page with
 * the app version, or a site page listing the logged-in site's cameras. On the site page, a
 * scheduler repeatedly has a worker pool run one thumbnail fetch for each camera that has a
 * session key. Each fetch posts its bitmap back to the main thread, stores it on the camera model
 * and refreshes the list. The update button compares camera versions with the server version, then
 * either opens an upgrade dialog that leads to UpdateCameraActivity or reports that all cameras
 * are current. Polling starts in onResume and stops in onPause, and a finished session returns the
 * user to the sites list.
 */
package com.renvotra.gold.Activities;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renvotra.gold.InsightBaseActivity;
import com.renvotra.gold.R;
import com.renvotra.gold.Activities.SitesListActivity;
import com.renvotra.gold.Activities.UpdateCameraActivity;
import com.renvotra.gold.Adapters.UpgradeCamerasLVAdapter;
import com.renvotra.gold.Constants.ConstantsData;
import com.renvotra.gold.Dialogs.AreaControlSystemFragment;
import com.renvotra.gold.Interfaces.TAction;
import com.renvotra.gold.Managers.RuntimeStatusManager;
import com.renvotra.gold.Models.CameraFromSwanModel;
import com.renvotra.gold.Models.IPModuleModel;
import com.renvotra.gold.Models.SoftwareUpdateInfo;
import com.renvotra.gold.Models.SitesFromDbModel;

import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class About_Activity extends InsightBaseActivity {

    String versionName;
    /**
     * These three values are copied from the upgrade info in showSpecificAboutPage; a null
     * cameraUpgradeWhatsNew makes the update button show a general error instead of counting
     * cameras.
     */
    String cameraUpgradeServerVersion;
    String cameraUpgradeWhatsNew;
    String cameraUpgradeLink;
    /**
     * Set only on the site page path; its camera list is the same one the adapter displays and the
     * thumbnail callables write bitmaps into, so setting a bitmap and notifying the adapter is
     * enough to redraw.
     */
    SitesFromDbModel chosenSiteglobal;
    private ListView cameras_tn_lv;
    private UpgradeCamerasLVAdapter aboutCamerasLVAdapter;
    private ImageButton areaControl;
    AreaControlSystemFragment areaControlSystemFragment;

    /**
     * Runs the blocking thumbnail fetches; it is recreated in each onResume and shut down in
     * onPause.
     */
    ExecutorService executorService;

    /**
     * Only fires the refresh runnable at a fixed rate; the network work itself goes to
     * executorService.
     */
    ScheduledExecutorService scheduler;

    /**
     * Built with no looper argument while the activity is constructed, so it posts to the main
     * thread.
     */
    Handler handler = new Handler();

    /**
     * Runs on a scheduler thread and hops to the main thread before reading the camera list, so
     * the list is only read where the adapter also reads it. Each camera with a session key gets a
     * callable carrying its list index, and that index is later used to store the returned bitmap.
     */
    private Runnable runnable = new Runnable() {
        public void run() {
            handler.post(new Runnable() {
                public void run() {
                    for (int i = 0; i < chosenSiteglobal.getCameraFromSwanModelArrayList().size(); i++) {
                        if (chosenSiteglobal.getCameraFromSwanModelArrayList().get(i).getSessionKey() != null) {
                            executorService.submit(new ServiceCallable(chosenSiteglobal.getCameraFromSwanModelArrayList().get(i).getIpAddress(), chosenSiteglobal.getCameraFromSwanModelArrayList().get(i).getHttpPort(), chosenSiteglobal.getCameraFromSwanModelArrayList().get(i).getSessionKey(), chosenSiteglobal.getCameraFromSwanModelArrayList().get(i).getSessionID(), i));
                        }
                    }
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_);
        actionBarInit();
        generalInit();
        setAppVersion();

        // about_type 1 selects the general page; about_type 2 selects the site page, but only when
        // the logged-in site has a panel serial number. With any other value the initial layout
        // stays and no camera polling starts.
        if (getIntent().getExtras() != null) {
            if (getIntent().getExtras().containsKey("about_type") &&
                    getIntent().getExtras().getInt("about_type") == 1) {

                showGeneralAboutPage();
                // Called again because the general page replaces the content view, and the earlier
                // call wrote into the layout that was just discarded.
                setAppVersion();
            } else {
                if (getIntent().getExtras().containsKey("about_type") &&
                        getIntent().getExtras().getInt("about_type") == 2 &&
                        RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData().getPanelSerialNo() != null) {
                    showSpecificAboutPage();
                    if (!isMasterUserInCamera()) {
                        // INVISIBLE keeps the button's space in the layout, so the page keeps the
                        // same arrangement for users who cannot update.
                        findViewById(R.id.version_update_button).setVisibility(View.INVISIBLE);
                    } else {

                        findViewById(R.id.version_update_button).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                int numberOfNeedToUpdate =0;
                                int numberOfUpdated =0;
                                boolean needToUpdate = false;
                                if (cameraUpgradeWhatsNew != null) {
                                    // Cameras with an empty version string are left out of both
                                    // counts. Any other version that differs from the server
                                    // version as a string, whether higher or lower, counts as
                                    // needing an update. Example: with server "2.1" and cameras
                                    // "2.1", "2.0" and "", needToUpdate is 1 and updated is 1, so
                                    // the dialog opens.
                                    for (int i = 0; i < chosenSiteglobal.getCameraFromSwanModelArrayList().size(); i++) {
                                        if (!chosenSiteglobal.getCameraFromSwanModelArrayList().get(i).getCameraVersion().equals("") &&
                                                !chosenSiteglobal.getCameraFromSwanModelArrayList().get(i).getCameraVersion().equals(cameraUpgradeServerVersion)) {
                                            needToUpdate = true;
                                            numberOfNeedToUpdate++;
                                        } else if (!chosenSiteglobal.getCameraFromSwanModelArrayList().get(i).getCameraVersion().equals("")) {
                                                numberOfUpdated++;
                                        }
                                    }
                                    if (needToUpdate) {
                                        openUpgradeDialog(numberOfNeedToUpdate, numberOfUpdated);
                                    } else {

                                        Dialog noUpdateRequiredDialog = new Dialog(About_Activity.this);
                                        noUpdateRequiredDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                        noUpdateRequiredDialog.setContentView(R.layout.ab_general_layout);
                                        TextView info = (TextView) noUpdateRequiredDialog.findViewById(R.id.tv_title_of_page);
                                        info.setText(getString(R.string.about_activity_all_cameras_are_at_the_latest_version));
                                        info.setTypeface(Typeface.DEFAULT_BOLD);
                                        info.setTextSize(22);
                                        info.setGravity(Gravity.CENTER);
                                        noUpdateRequiredDialog.show();
                                    }

                                } else {
                                    setInsightToast(R.string.there_was_a_general_error_with_the_request, Toast.LENGTH_SHORT);
                                }
                            }
                        });
                    }

                }
            }
        }

    }

    private void setAppVersion() {
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // versionName is still dereferenced here if the package lookup failed and the catch block
        // only logged the error.
        if (!versionName.equals("")) {
            ((TextView) findViewById(R.id.app_version)).setText(getString(R.string.layout_app_version) + ":" + versionName);
        }
    }

    private void actionBarInit() {
        getSupportActionBar().hide();
    }

    private void generalInit() {

    }

    private void showGeneralAboutPage() {
        setContentView(R.layout.new_general_about_layout);
    }

    private void showSpecificAboutPage() {
        chosenSiteglobal = RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData();
        // The upgrade offered is the one for the type of the site's first camera.
        SoftwareUpdateInfo cameraUpgradeInfo = RuntimeStatusManager.getInstance().getCameraUpgradeInfo(chosenSiteglobal.getCameraFromSwanModelArrayList().isEmpty() ? null : chosenSiteglobal.getCameraFromSwanModelArrayList().get(0).getType());
        cameraUpgradeServerVersion = cameraUpgradeInfo.version;
        cameraUpgradeWhatsNew = cameraUpgradeInfo.whatsNew;
        cameraUpgradeLink = cameraUpgradeInfo.url;
        cameras_tn_lv = (ListView) findViewById(R.id.about_lv);
        findViewById(R.id.paradox_copyright).setVisibility(View.GONE);
    }

    private void executorInit() {
        // The fetch pool has one thread per camera, so each refresh round can run every fetch at
        // once.
        int numberOfCamerasFromPmh = chosenSiteglobal.getCameraFromSwanModelArrayList().size();
        executorService = newScheduledThreadPool(numberOfCamerasFromPmh);
        scheduler = Executors.newScheduledThreadPool(8);
        // The first run starts immediately and later runs repeat every getThumbnailRefreshTime()
        // seconds. The runnable posts and returns at once, so rounds do not wait for earlier
        // fetches to finish.
        scheduler.scheduleAtFixedRate(runnable, 0L, ConstantsData.getInstance().getThumbnailRefreshTime(), TimeUnit.SECONDS);
    }

    private void openUpgradeDialog(int numberOfNeedToUpdate,int numberOfUpdated) {
        final Dialog upgradeDialog = new Dialog(this);
        upgradeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        upgradeDialog.setContentView(R.layout.alert_upgrade_cameras);
        areaControl = (ImageButton) upgradeDialog.findViewById(R.id.areaControl);

        // A drawable level of 2 or more prompts the user to disarm. Any lower level shows the
        // general error toast.
        areaControl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int state = areaControl.getDrawable().getLevel();
                if (state >= 2) {
                    Toast.makeText(About_Activity.this, getString(R.string.update_Dialog_please_disarm_before_update), Toast.LENGTH_LONG).show();

                } else {
                    setInsightToast(R.string.there_was_a_general_error_with_the_request, Toast.LENGTH_LONG);
                }
            }
        });


        final ImageButton areaControlDialog = (ImageButton) upgradeDialog.findViewById(R.id.areaControl);
        areaControlDialog.setImageLevel(areaControl.getDrawable().getLevel());

        final Button more_details = (Button) upgradeDialog.findViewById(R.id.alert_update_skip_btn);
        final Button update_all = (Button) upgradeDialog.findViewById(R.id.alert_update_now_btn);
        more_details.setText(getString(R.string.about_activity_more_details));
        update_all.setText(getString(R.string.about_activity_update_all));

        TextView updateDetails = (TextView) upgradeDialog.findViewById(R.id.title);
        final TextView whatsNew = (TextView) upgradeDialog.findViewById(R.id.whats_new_details);
        CheckBox remind = (CheckBox) upgradeDialog.findViewById(R.id.remind_le_later);
        remind.setVisibility(View.GONE);

        // When at least one camera is current, the header shows both counts on two lines.
        // Otherwise it shows only the server version that is available.
        if (numberOfUpdated >0) {
            updateDetails.setText(numberOfUpdated + " " + getString(R.string.About_Activity_cameras_have_latest_version) +
                    "\n" + numberOfNeedToUpdate + " " + getString(R.string.about_activity_cameras_need_to_be_updated));
        } else {
            updateDetails.setText(getString(R.string.about_activity_version) + " " + cameraUpgradeServerVersion + " " + getString(R.string.about_activity_is_available_for_update));
        }
        whatsNew.setText(getString(R.string.update_Dialog_whats_new) + cameraUpgradeWhatsNew);
        // The area control button only needs to appear when its level signals that the user must
        // disarm.
        if (areaControl.getDrawable().getLevel() >= 2)
            areaControlDialog.setVisibility(View.VISIBLE);

        more_details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // false means UpdateCameraActivity starts without the updateAll extra, so it gets
                // only the firmware link.
                startUpdateActivity(false);
                upgradeDialog.dismiss();
            }
        });
        update_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startUpdateActivity(true);
                upgradeDialog.dismiss();
            }
        });
        areaControlDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEditDialog();
            }
        });
        // Avoids opening a dialog window on an activity that is already finishing.
        if (!isFinishing()) {
            upgradeDialog.show();
        }
    }

    private void startUpdateActivity(boolean needToUpdateAll) {
        // isSiteInUpdate maps a site user id to a flag. If this site is already updating, the
        // update screen reopens without the updateAll extra. If another site is updating, the user
        // gets a refusal toast. Example: with the map {A: true}, site A resumes its update, site B
        // is refused, and with an empty map the update starts normally.
        if (ConstantsData.getInstance().isSiteInUpdate().containsKey(chosenSiteglobal.getSiteUserId()) && ConstantsData.getInstance().isSiteInUpdate().get(chosenSiteglobal.getSiteUserId())) {
            Intent intent = new Intent(getApplicationContext(), UpdateCameraActivity.class);
            intent.putExtra("pufLink", cameraUpgradeLink);
            startActivity(intent);
            overridePendingTransition(R.anim.right_to_left_anim_forward, R.anim.left_to_righ_anim_forward);
        } else {
            if (ConstantsData.getInstance().isSiteInUpdate().containsValue(true)) {
                Toast.makeText(About_Activity.this, R.string.update_cannot_update_site_still_in_update, Toast.LENGTH_LONG).show();
            } else {
                Intent intent = new Intent(getApplicationContext(), UpdateCameraActivity.class);
                intent.putExtra("pufLink", cameraUpgradeLink);
                if (needToUpdateAll) {
                    intent.putExtra("updateAll", true);
                }
                startActivity(intent);
                overridePendingTransition(R.anim.right_to_left_anim_forward, R.anim.left_to_righ_anim_forward);
            }
        }
    }


    private void showEditDialog() {

        getSupportFragmentManager();
        areaControlSystemFragment = new AreaControlSystemFragment();

    }

    @Override
    protected void onPause() {
        super.onPause();
        // shutdownNow interrupts fetches still in flight and cancels the fixed-rate schedule, so
        // no polling continues while the activity is in the background.
        if (executorService != null) {
            executorService.shutdownNow();
        }
        if (scheduler != null) {
            scheduler.shutdownNow();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A finished session on the site page sends the user to the sites list. CLEAR_TOP removes
        // any activities stacked above an existing sites list instance.
        if (RuntimeStatusManager.getInstance().isSessionOver() && getIntent().getExtras() != null && getIntent().getExtras().containsKey("about_type") &&
                getIntent().getExtras().getInt("about_type") == 2) {

            Intent startMain = new Intent(this, SitesListActivity.class);
            startMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(startMain);
            overridePendingTransition(R.anim.left_to_righ_anim_back, R.anim.right_to_left_anim_back);
        } else if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("about_type") &&
                getIntent().getExtras().getInt("about_type") == 2 && chosenSiteglobal != null && chosenSiteglobal.getCameraFromSwanModelArrayList() != null) {
            // A new adapter and new executors are made on every resume because onPause shut the
            // previous executors down.
            aboutCamerasLVAdapter = new UpgradeCamerasLVAdapter(this, R.layout.upgrade_camera_layout, chosenSiteglobal.getCameraFromSwanModelArrayList(), false, null, null);
            executorInit();
            cameras_tn_lv.setAdapter(aboutCamerasLVAdapter);
        }
    }

    /**
     * Each instance holds the connection details of one camera, captured when it is submitted.
     * cameraNumber still indexes the live camera list when the result comes back.
     */
    class ServiceCallable implements Callable {

        String ipAddress;
        String httpPort;
        String sessionKey;
        String sessionId;
        int cameraNumber;

        public ServiceCallable(String ipAddress, String httpPort, String sessionKey, String sessionId, int cameraNumber) {
            this.ipAddress = ipAddress;
            this.httpPort = httpPort;
            this.sessionKey = sessionKey;
            this.sessionId = sessionId;
            this.cameraNumber = cameraNumber;
        }

        @Override
        public String call() {
            String paramFromPingStatus[] = new String[1];
            // The thumbnail endpoint is a plain HTTP URL built from the camera's own address and
            // port.
            String url = "http://" + ipAddress + ":" + httpPort + "/vod/thumbnail/get";
            getThumbnailFromCamera(url, sessionKey, sessionId, new TAction<Bitmap>() {
                @Override
                public void execute(final Bitmap bitmap) {
                    // The callback runs on the fetch thread, so the model update and the adapter
                    // refresh are posted to the main thread.
                    handler.post(new Runnable() {
                        public void run() {
                            // A bitmap is stored only for indices 0 through 7, and only when both
                            // the session key and the bitmap are non-null. The adapter is
                            // refreshed after every result, including ones that were not stored.
                            switch (cameraNumber) {
                                case 0:
                                    if (sessionKey != null && bitmap != null) {
                                        chosenSiteglobal.getCameraFromSwanModelArrayList().get(cameraNumber).setBitmap(bitmap);
                                    }
                                    break;
                                case 1:
                                    if (sessionKey != null && bitmap != null) {
                                        chosenSiteglobal.getCameraFromSwanModelArrayList().get(cameraNumber).setBitmap(bitmap);
                                    }
                                    break;
                                case 2:
                                    if (sessionKey != null && bitmap != null) {
                                        chosenSiteglobal.getCameraFromSwanModelArrayList().get(cameraNumber).setBitmap(bitmap);
                                    }
                                    break;
                                case 3:
                                    if (sessionKey != null && bitmap != null) {
                                        chosenSiteglobal.getCameraFromSwanModelArrayList().get(cameraNumber).setBitmap(bitmap);
                                    }
                                    break;
                                case 4:
                                    if (sessionKey != null && bitmap != null) {
                                        chosenSiteglobal.getCameraFromSwanModelArrayList().get(cameraNumber).setBitmap(bitmap);
                                    }
                                    break;
                                case 5:
                                    if (sessionKey != null && bitmap != null) {
                                        chosenSiteglobal.getCameraFromSwanModelArrayList().get(cameraNumber).setBitmap(bitmap);
                                    }
                                    break;
                                case 6:
                                    if (sessionKey != null && bitmap != null) {
                                        chosenSiteglobal.getCameraFromSwanModelArrayList().get(cameraNumber).setBitmap(bitmap);
                                    }
                                    break;
                                case 7:
                                    if (sessionKey != null && bitmap != null) {
                                        chosenSiteglobal.getCameraFromSwanModelArrayList().get(cameraNumber).setBitmap(bitmap);
                                    }
                                    break;
                            }
                            aboutCamerasLVAdapter.notifyDataSetChanged();
                        }
                    });
                }
            }, new TAction<String>() {
                @Override
                public void execute(String param) {

                }
            });
            return paramFromPingStatus[0];
        }
    }


    /** Fetches one camera's thumbnail (an empty JSON body encrypted with its session) and hands it on. */
    void getThumbnailFromCamera(String serverUrl, String sessionKey, String sessionID, TAction<Bitmap> action, TAction<String> errorAction) {
        // Runs synchronously on the calling thread, which here is a fetch pool thread, never the
        // main thread.
        com.renvotra.gold.HttpCustomClient.HttpClient client = new com.renvotra.gold.HttpCustomClient.HttpClient();
        // Each read is bounded by the thumbnail refresh interval in milliseconds.
        client.setReadTimeout(ConstantsData.thumbnailRefreshTimeMilli);
        try {
            com.renvotra.gold.HttpCustomClient.HttpResponse res = client.execute(com.renvotra.gold.Encryption.AESNewCrypt.setPostParamsWithModuleSessionNewEncryption(new org.json.JSONObject(), serverUrl, sessionID, sessionKey));
            // A null response or empty content calls neither callback, so that camera keeps its
            // previous bitmap.
            if (res != null && res.getContent() != null) {
                byte[] data = com.renvotra.gold.Encryption.AESNewCrypt.getStringResponseForBitmap(res, sessionKey);
                // decodeByteArray returns null for bytes it cannot decode, and the thumbnail
                // callback ignores a null bitmap.
                action.execute(android.graphics.BitmapFactory.decodeByteArray(data, 0, data.length));
            }
        } catch (Exception e) {
            e.printStackTrace();
            errorAction.execute(e.getMessage());
        } finally {
            // The client is shut down on every path, including after an exception has been passed
            // to errorAction.
            client.shutdown();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applied after super so that the closing activity uses the back-direction animation.
        overridePendingTransition(R.anim.left_to_righ_anim_back, R.anim.right_to_left_anim_back);

    }

    /**
     * What the logged-in site can update, for the panel screen's menu and the update screen: the
     * cameras below the server's version for their type, and the IP150 and PCS modules below theirs.
     */
    public static final class Companion {

        /**
         * Returns 0 when the site, its camera list or the info map is null. Each camera's type
         * text is lowercased before lookup, so a type text of "ABC" matches the key "abc". Cameras
         * with no type or no matching info are skipped, and the rest count when
         * cameraVersionChecker returns true for their version against the server version.
         */
        public static int getNumberOfCamerasForUpdate(SitesFromDbModel site, HashMap<String, SoftwareUpdateInfo> upgradeInfo) {
            int count = 0;
            if (site != null && site.getCameraFromSwanModelArrayList() != null && upgradeInfo != null) {
                for (CameraFromSwanModel camera : site.getCameraFromSwanModelArrayList()) {
                    SoftwareUpdateInfo info = camera.getType() == null ? null : upgradeInfo.get(camera.getType().getText().toLowerCase());
                    if (info != null && UpdateCameraActivity.cameraVersionChecker(camera.getCameraVersion(), info.version, false))
                        count++;
                }
            }
            return count;
        }

        public static boolean isIp150NeedsUpdate() {
            SitesFromDbModel site = RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData();
            // Returns false when no site is logged in.
            return site != null && needsUpdate(site.getIpModule());
        }

        public static boolean isPcsNeedsUpdate() {
            SitesFromDbModel site = RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData();
            return site != null && needsUpdate(site.getPcs());
        }

        static boolean needsUpdate(IPModuleModel module) {
            // Returns false for a missing module or module type. Otherwise it compares the
            // module's version with the server version for that module type.
            return module != null && module.getModuleType() != null && UpdateCameraActivity.cameraVersionChecker(module.getVersion(),
                    RuntimeStatusManager.getInstance().getIpModuleUpgradeServerVersion(module.getModuleType()), false);
        }
    }
}
