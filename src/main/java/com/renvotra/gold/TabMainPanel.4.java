package com.renvotra.gold;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.renvotra.ApplicationController;
import com.renvotra.gold.Adapters.PgmAdapterSwitchHorizontal;
import com.renvotra.gold.Adapters.PgmAdapterSwitchVertical;
import com.renvotra.gold.Constants.ConstantsData;
import com.renvotra.gold.Constants.ModuleType;
import com.renvotra.gold.Dialogs.PushEventsControl;
import com.renvotra.gold.Fragments.PanicV2Fragment;
import com.renvotra.gold.Interfaces.IPanel;
import com.renvotra.gold.Interfaces.TAction;
import com.renvotra.gold.Managers.BackgroundBatteryDrainManager;
import com.renvotra.gold.Managers.GeneralSettingsManager;
import com.renvotra.gold.Managers.RuntimeStatusManager;
import com.renvotra.gold.Models.CameraFromSwanModel;
import com.renvotra.gold.Models.GeneralSettings;
import com.renvotra.gold.Models.GetPushConfigResponse;
import com.renvotra.gold.Models.SitesFromDbModel;
import com.renvotra.gold.Services.ConnectOrDisconnectToIp150OrPcs;
import com.renvotra.gold.volley.BasicIterativeRequestSet;
import com.renvotra.gold.volley.BasicRequest;
import com.renvotra.gold.volley.BasicRequestSet;
import com.renvotra.gold.volley.CameraRequestGetConfig;
import com.renvotra.gold.volley.SwanV1PushConfig;
import com.renvotra.gold.volley.SwanV1PushLogin;
import com.renvotra.gold.volley.SwanV1PushRegister;
import com.renvotra.gold.volley.SwanV1PushRole;
import com.renvotra.gold.volley.SwanV1PushUnregister;
import org.json.JSONObject;

import timber.log.Timber;

public class TabMainPanel extends InsightBaseActivity implements View.OnClickListener {
    private SitesFromDbModel chosenSiteGlobal;

    private ConnectTask connectTask = null;
    private PNNeware module = null;
    private RefresherThread refreshThread = null;
    private PgmAdapterSwitchVertical pgmAdapterSwitchVertical;
    private PgmAdapterSwitchHorizontal pgmAdapterSwitchHorizontal;
    private boolean dualMode;
    private boolean siteWithCamerasOnly;
    PushEventsControl pushEventsControl;
    private PanicV2Fragment panicV2Fragment;

    private Handler messageHandler;

    boolean mReloadSmartPushRunning;

    /**
     * Reloads the smart push update of each camera
     */
    void reloadSmartPush() {
        // Only one reload runs at a time; the flag blocks overlapping calls from the callback and
        // other callers.
        if (isFinishing() || mReloadSmartPushRunning) { return; }
        mReloadSmartPushRunning = true;

        final BasicRequestSet mRequestSet = new BasicRequestSet();
        // While paused or with no cameras the set is still run, only with no requests.
        if (!activityPaused() &&
                chosenSiteGlobal != null &&
                chosenSiteGlobal.getCameraFromSwanModelArrayList() != null) {

            int num = chosenSiteGlobal.getCameraFromSwanModelArrayList().size();
            for (int i = 0; i < num; ++i) {
                CameraFromSwanModel camera = chosenSiteGlobal.getCameraFromSwanModelArrayList().get(i);
                if (checkIfSessionKeyAndSessionIdAreValid(camera)) {
                    CameraRequestGetConfig req = new CameraRequestGetConfig(camera, null);
                    BasicRequest r = req.requestGetSmartPush();
                    // Each request is keyed by the camera's list index so onRequestCompleted can
                    // map the response back to the same camera; cameras without a valid session
                    // key and id are skipped, leaving gaps in the indices.
                    mRequestSet.addRequest(i, r);
                }
            }
        }

        mRequestSet.run(this, new BasicRequestSet.OnCompletionListener() {
            boolean allSessionOver = false;
            @Override
            public void onRequestCompleted(BasicRequestSet requestSet, int index, BasicRequest.Response response) {
                if (!isFinishing()) {
                    int resultCode = UtilsKt.getInt(response.getHeader("Result-Code"), -1);
                    // A Result-Code of 3 from any single camera marks all sessions over for the
                    // whole set; a missing or unparsable header reads as -1 and never sets the
                    // flag.
                    allSessionOver = allSessionOver || (resultCode == 3);
                    // chosenSiteGlobal must still hold the same camera list as when the requests
                    // were built.
                    CameraFromSwanModel camera = chosenSiteGlobal.getCameraFromSwanModelArrayList().get(index);
                    CameraRequestGetConfig.parseTheCameraDataForSmartPush(camera, response);
                }
            }

            @Override
            public void onRequestSetCompleted(BasicRequestSet requestSet) {
                if (!isFinishing()) {
                    if (!allSessionOver && !RuntimeStatusManager.getInstance().isStopKeepAlive()) {
                        // The running flag is cleared only on this path, so once sessions are over
                        // or keep-alive is stopped, later calls to reloadSmartPush return at the
                        // guard for the life of this activity.
                        mReloadSmartPushRunning = false;
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!isFinishing()) {
                                    reloadSmartPush();
                                }
                            }
                        }, (ConstantsData.thumbnailRefreshTime) * 1000);
                    }
                    else {
                        // Tells local listeners that all sessions are over and records it
                        // globally, and no further reload is scheduled.
                        Intent intent = new Intent("AllSessionsAreOver");
                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                        RuntimeStatusManager.getInstance().setSessionOver(true);
                    }
                }
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            findViewById(R.id.LinearLayout01).setVisibility(View.GONE);
            if (dualMode || siteWithCamerasOnly) {
                findViewById(R.id.back_dim_layout).setVisibility(View.GONE);
            }
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            params.setMargins(0, 0, 0, 0);
            findViewById(android.R.id.tabcontent).setLayoutParams(params);
        } else {
            findViewById(R.id.LinearLayout01).setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            // Portrait keeps a 60 dp bottom margin on the tab content for the bar at
            // LinearLayout01; landscape hides that bar and lets the content fill the screen.
            int dpMeasure = (int) convertDpToPixel(60, getApplicationContext());
            params.setMargins(0, 0, 0, dpMeasure);
            findViewById(android.R.id.tabcontent).setLayoutParams(params);
        }

        if ((newConfig.orientation == Configuration.ORIENTATION_PORTRAIT && dualMode) ||
                (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT && siteWithCamerasOnly)) {
            if (findViewById(R.id.tv_title_of_page) != null)
                ((TextView) findViewById(R.id.tv_title_of_page)).setText(chosenSiteGlobal.getSiteLabel());
            if (dualMode || siteWithCamerasOnly) {
                findViewById(R.id.back_dim_layout).setVisibility(View.VISIBLE);
            }
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (panicV2Fragment != null) {
            panicV2Fragment.onRequestPermissionResult(requestCode);
        }
        // Result code 1 carries an edited PGM and result code 2 carries the IP module state; both
        // read extras from data, so data must be non-null for these codes.
        switch (resultCode) {
            case 1:
                // Without both a label and a position nothing is changed.
                if (!data.hasExtra("pgmLabel") || !data.hasExtra("pgmPosition")) return;
                final boolean pgmFromIpModule = data.getBooleanExtra("pgmFromIpModule", false);
                final String pgmLabelRaw = data.getStringExtra("pgmLabel");
                final int finalPgmPosition1 = data.getIntExtra("pgmPosition", -1);
                final boolean enablePgmTime = data.getBooleanExtra("pgmDelayEnable", false);
                final int finalPgmDelayTime1 = data.getIntExtra("pgmDelayTime", 0);

                if (pgmFromIpModule) {
                    // IP module PGMs follow the panel's 32 in the combined list, so subtracting 32
                    // gives the index in the module's own list, e.g. position 33 gives index 1,
                    // while prepareSetIoConfiguration receives position minus 31, here 2.
                    final int finalPgmPosition2 = finalPgmPosition1 - 32;
                    final String finalPgmLabel = pgmLabelRaw;
                    TAction r = new TAction<String>() {
                        @Override
                        public void execute(String data) {
                            // Runs only when the IO configuration succeeds, so the module's local
                            // PGM keeps its old label, delay and timer until then.
                            Pgm p = module.pgmFromIpModuleHandler.getArrayOfPgmsFromModule().get(finalPgmPosition2);
                            p.timeBase(Pgm.PGMTimeBase.pgmInSec);
                            p.setLabel(PNLanguageUtil.GetBytes(finalPgmLabel));
                            p.delay(finalPgmDelayTime1);
                            p.setTimerEnabled(enablePgmTime);
                        }
                    };

                    TAction badCB = new TAction<String>() {
                        @Override
                        public void execute(String data) {
                            Log.d("PGM from ip module", "BAD ACTION");
                        }
                    };
                    module.pgmFromIpModuleHandler.prepareSetIoConfiguration(finalPgmPosition1 - 31,
                            pgmLabelRaw,
                            finalPgmDelayTime1,
                            enablePgmTime,
                            new TAction[]{r},
                            new TAction[]{badCB});
                    if (((IPanel) module._panel).supportZoneAssignment()) {
                        int assignedZoneId = data.getIntExtra("assignedZoneId", 0);
                        int zoneTimer = data.getIntExtra("zoneTimer", 0);
                        // Reversal is only kept when a zone is actually assigned, and negative
                        // zone ids are clamped to 0 before sending.
                        boolean reversedZone = (data.getBooleanExtra("reversedZone", false) && assignedZoneId > 0);
                        if (assignedZoneId < 0) assignedZoneId = 0;
                        ((IPanel) module._panel).setZoneAssignmentAndTimer(finalPgmPosition1, assignedZoneId, reversedZone, zoneTimer, false, null, null);


                        try {
                            ((IPanel) module._panel).setPgmTimer(finalPgmPosition1, enablePgmTime, finalPgmDelayTime1, reversedZone, null, null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    dataSource.getPgmDataSource().updatePgm(module.pgmFromIpModuleHandler.getArrayOfPgmsFromModule().get(finalPgmPosition2), RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData());
                } else {
                    if (((IPanel) module._panel).supportsPgmTimers()) {
                        try {

                            final int assignedZoneId = data.getIntExtra("assignedZoneId", 0);
                            final boolean reversedZone = (data.getBooleanExtra("reversedZone", false) && assignedZoneId > 0);
                            ((IPanel) module._panel).setPgmTimer(finalPgmPosition1, enablePgmTime, finalPgmDelayTime1, reversedZone, new TAction<String>() {
                                @Override
                                public void execute(String data) {
                                    // Rounds down to the even index of the PGM pair, e.g. position
                                    // 5 clears the label state on PGM 4.
                                    module._panel.getPGMs().get((finalPgmPosition1 / 2) * 2).config().setLabelBC(-1);
                                }
                            }, new TAction<String>() {
                                @Override
                                public void execute(String data) {
                                    // On failure, send the timer once more
                                    try {
                                        ((IPanel) module._panel).setPgmTimer(finalPgmPosition1, enablePgmTime, finalPgmDelayTime1, reversedZone, new TAction<String>() {
                                            @Override
                                            public void execute(String data) {
                                                module._panel.getPGMs().get((finalPgmPosition1 / 2) * 2).config().setLabelBC(-1);
                                            }
                                        }, new TAction<String>() {
                                            @Override
                                            public void execute(String data) {
                                                module._panel.getPGMs().get((finalPgmPosition1 / 2) * 2).config().setLabelBC(-1);
                                            }
                                        });
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }


                    final byte[] label;
                    // Right-to-left labels are reversed before encoding, and the same bytes go to
                    // the panel and to the local PGM.
                    label = PNLanguageUtil.GetBytes(PNLanguageUtil.checkRtl(pgmLabelRaw) ? ApplicationController.reverseWord(pgmLabelRaw) : pgmLabelRaw);
                    ((IPanel) module._panel).setPgm(finalPgmPosition1,label, null, null);
                    module._panel.getPGMs().get(finalPgmPosition1).setLabel(label);


                    if (((IPanel) module._panel).supportZoneAssignment()) {
                        int assignedZoneId = data.getIntExtra("assignedZoneId", 0);
                        int zoneTimer = data.getIntExtra("zoneTimer", 0);
                        boolean reversedZone = (data.getBooleanExtra("reversedZone", false) && assignedZoneId > 0);
                        if (assignedZoneId < 0) assignedZoneId = 0;
                        ((IPanel) module._panel).setZoneAssignmentAndTimer(finalPgmPosition1, assignedZoneId, reversedZone, zoneTimer, false, null, null);
                    }
                    dataSource.getPgmDataSource().updatePgm(module._panel.getPGMs().get(finalPgmPosition1), RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData());
                    // Resets the static flag shared by all vertical adapters before the lists are
                    // redrawn.
                    PgmAdapterSwitchVertical.pgmPlus = false;
                    pgmAdapterSwitchVertical.notifyDataSetChanged();
                    if (pgmAdapterSwitchHorizontal != null)
                        pgmAdapterSwitchHorizontal.notifyDataSetChanged();
                }
                // Panels that support zone assignment received it per PGM above, so the separate
                // assignment pass runs only for the others.
                if (!((IPanel) module._panel).supportZoneAssignment()){
                    assignedZonesToPGMS();}

                break;

            case 2:
                // Applied 100 ms later, reading the extra under the key "ipModoleOn" exactly as
                // spelled.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (pgmAdapterSwitchVertical != null) {
                            PgmAdapterSwitchVertical.setIpModuleOnSite(getPGMEnabledCamera(data.getBooleanExtra("ipModoleOn", false)));
                            pgmAdapterSwitchVertical.notifyDataSetChanged();
                        }
                        if (pgmAdapterSwitchHorizontal != null) {
                            PgmAdapterSwitchHorizontal.setIpModuleOnSite(getPGMEnabledCamera(data.getBooleanExtra("ipModoleOn", false)));
                            pgmAdapterSwitchHorizontal.notifyDataSetChanged();
                        }
                    }
                }, 100);
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (panicV2Fragment != null) {
            panicV2Fragment.onRequestPermissionResult(requestCode);
        }
    }

    boolean mSendPushLoginRunning;

    /**
     * Registers for push, logs in to the push service and reads the push filter configuration.
     * Retries until the push login succeeds.
     */
    private void sendPushLogin() {
        // chosenSiteGlobal must be non-null here. Sites with only a static IP never use push, and
        // the running flag keeps a second login sequence from overlapping the first.
        if (isFinishing() || mSendPushLoginRunning || chosenSiteGlobal.isStaticIpOnlySite()) { return; }
        Timber.e("SEND PUSH LOGIN *************************");
        mSendPushLoginRunning = true;

        // The iterative set runs register, login and config in the order they are added.
        final BasicIterativeRequestSet mRequestSet = new BasicIterativeRequestSet();

        SwanV1PushRegister register = new SwanV1PushRegister(chosenSiteGlobal.getSiteUserId(), chosenSiteGlobal.getSiteEmailId(), null);
        register.setTag("push_register");
        mRequestSet.addRequest(register);

        SwanV1PushLogin login = new SwanV1PushLogin(RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData(),
                RuntimeStatusManager.getInstance().getAreaControlSummary(), null);
        login.setTag("push_login");
        mRequestSet.addRequest(login);

        SwanV1PushConfig config = new SwanV1PushConfig(chosenSiteGlobal, chosenSiteGlobal.getUserPushSettings(), null)
                .requestFilterConfigGet(chosenSiteGlobal);
        config.setTag("push_config");
        mRequestSet.addRequest(config);

        mRequestSet.run(this, new BasicIterativeRequestSet.OnCompletionListener() {
            boolean pushLoginSuccess = false;
            boolean shouldRegister = false;

            @Override
            public void onRequestCompleted(BasicIterativeRequestSet requestSet, int index, BasicRequest.Response response) {
                if (!isFinishing()) {
                    BasicRequest request = requestSet.getRequestList().get(index);
                    String tag = request.getTag() != null ? request.getTag().toString() : "";

                    if ("push_register".equalsIgnoreCase(tag)) {
                        if (SwanV1PushRegister.isSuccess(response)) {
                            chosenSiteGlobal.setPushEnabled(1);
                            dataSource.updatePushState(1, chosenSiteGlobal.getId());
                        }
                    } else if ("push_login".equalsIgnoreCase(tag)) {
                        if (!TextUtils.isEmpty(response.data)) {
                            try {
                                JSONObject object = new JSONObject(response.data);
                                if (object.has("success") && object.getBoolean("success")) {
                                    pushLoginSuccess = true;
                                } else if (object.has("message") && object.get("message").equals("No such registration.")) {
                                    pushLoginSuccess = true;
                                    // A master user with push enabled registers again
                                    if ((isMasterUserInPanel() || isMasterUserInCamera())
                                            && chosenSiteGlobal.getPushEnabled() == 1) {
                                        pushLoginSuccess = false;
                                        shouldRegister = true;
                                    }
                                }
                            } catch (Exception e) {
                            }
                        }
                    } else if ("push_config".equalsIgnoreCase(tag)) {
                        GetPushConfigResponse configResponse = GetPushConfigResponse.fromJSON(response.data, GetPushConfigResponse.class);
                        if (configResponse != null && configResponse.userFilter != null) {
                            chosenSiteGlobal.setUserPushSettings(configResponse.userFilter);
                            chosenSiteGlobal.setMasterPushSettings(configResponse.masterFilter);
                        }
                        // Push state is refreshed even when the config reply has no user filter.
                        updatePushState();
                    }
                }
            }

            @Override
            public void onRequestSetCompleted(BasicRequestSet requestSet) {
                if (!isFinishing()) {
                    // The flag is cleared before the retry is posted so the next call is not
                    // rejected by the guard; retries continue until login succeeds or the activity
                    // finishes.
                    mSendPushLoginRunning = false;
                    if (!pushLoginSuccess) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                sendPushLogin();
                            }
                        }, shouldRegister ? 1L : 5000L);
                    }
                }
            }
        });
    }

    public void pushUnregister() {
        new SwanV1PushUnregister(chosenSiteGlobal.getSiteUserId(), chosenSiteGlobal.getSiteEmailId(), null).execute(this);
    }

    private void saveLastLoggedInUserType() {
        GeneralSettings.SiteSettings siteSettings = GeneralSettingsManager.getSiteSettings(this,
                RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData());
        // Master in either the camera or the panel counts as master.
        siteSettings.lastLoginIsMaster = isMasterUserInCamera() || isMasterUserInPanel();
        GeneralSettingsManager.setSiteSettings(this, siteSettings);
    }

    private void setupCopyright() {
        TextView view = (TextView) findViewById(R.id.copyright_text);
        if (view != null) {
            view.setText(ApplicationController.getCopyrightText());
        }
    }

    /**
     * Returns the sub type of the first camera logged in with user type 4, or -1.
     */
    private int getSubType() {
        ModuleType cameraType = ConstantsData.getInstance().getCameraType();
        if (chosenSiteGlobal != null && chosenSiteGlobal.getCameraFromSwanModelArrayList() != null) {
            for (CameraFromSwanModel camera : chosenSiteGlobal.getCameraFromSwanModelArrayList()) {
                // The camera type check does not depend on the camera, so when it is false every
                // camera is skipped and -1 is returned.
                if (cameraType.isCamera() && camera.getCpUserType() == 4) {
                    return camera.getSubType();
                }
            }
        }
        return -1;
    }

    private void updateServerWhenMasterLoggedIn() {
        int subType = getSubType();
        SitesFromDbModel site = RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData();
        // The role is sent only for a camera master user, a found sub type and a site reached
        // through the push service.
        if (isMasterUserInCamera() && subType != -1 && site != null && !site.isStaticIpOnlySite()) {
            new SwanV1PushRole(site, subType, new BasicRequest.ResponseListener() {
                @Override
                public void onResponse(BasicRequest.Response response) {
                    // The response is not used.
                    TabMainPanel.this.isFinishing();
                }
            }).execute(this);
        }
    }

    private void HookupPanel() {
        try {
            // The refresher is also handed to the battery drain manager so it can control it in
            // the background.
            refreshThread = new RefresherThread(messageHandler, true, 5000);
            BackgroundBatteryDrainManager.getInstance().setRefreshThread(refreshThread);
            module = new PNNeware(getApplicationContext(), chosenSiteGlobal, ConnectOrDisconnectToIp150OrPcs.activeSocket);


            if (chosenSiteGlobal != null && module != null && module._panel != null) {
                //set serial number
                String serial =
                        (module._panel._serialNo != null ? module._panel._serialNo : "").replace(" ", "");
                String version = module._panel.getPanelVersion();

                // The database and both site objects get the serial and version only for
                // static-IP-only sites; panel info is saved for every site.
                if (chosenSiteGlobal.isStaticIpOnlySite()) {
                    dataSource.updateSitePanelSerial(chosenSiteGlobal.getId(), serial);
                    dataSource.updateSitePanelVersion(chosenSiteGlobal.getId(), version);
                    chosenSiteGlobal.setPanelSerialNo(serial);
                    chosenSiteGlobal.setPanelVersion(version);
                    RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData().setPanelSerialNo(serial);
                    RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData().setPanelVersion(version);
                }

                // Save panel info
                GeneralSettingsManager.setPanelInfo(this, chosenSiteGlobal, version, serial);
            }

            connectTask = new ConnectTask();
            connectTask.execute(chosenSiteGlobal);
        } catch (Exception e) {
            e.printStackTrace();
            startConnectToModule();
        }
    }



    private void showPushEvents() {
        pushEventsControl = new PushEventsControl();
        // The dialog's onCreate is called directly with an empty bundle.
        pushEventsControl.onCreate(Bundle.EMPTY);
    }
}
