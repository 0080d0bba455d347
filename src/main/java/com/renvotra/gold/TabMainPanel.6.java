package com.renvotra.gold;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.TabHost;
import android.widget.Toast;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.android.volley.RequestQueue;
import com.renvotra.gold.Activities.PaymentRenewalActivity;
import com.renvotra.gold.Activities.TroublesActivity;
import com.renvotra.gold.Activities.VODActivity;
import com.renvotra.gold.Adapters.DoorListUnlockAdapter;
import com.renvotra.gold.Adapters.PgmAdapterSwitchHorizontal;
import com.renvotra.gold.Adapters.PgmAdapterSwitchVertical;
import com.renvotra.gold.Adapters.TroubleRecyclerViewAdapter;
import com.renvotra.gold.Constants.ConstantsData;
import com.renvotra.gold.Dialogs.AreaControlSystemFragment;
import com.renvotra.gold.Interfaces.IPanel;
import com.renvotra.gold.Managers.BackgroundBatteryDrainManager;
import com.renvotra.gold.Managers.GeneralSettingsManager;
import com.renvotra.gold.Managers.RuntimeStatusManager;
import com.renvotra.gold.Models.CameraFromSwanModel;
import com.renvotra.gold.Models.ConnectionResult;
import com.renvotra.gold.Models.SitesFromDbModel;
import com.renvotra.gold.Services.ConnectOrDisconnectToIp150OrPcs;
import com.renvotra.gold.volley.BasicRequest;
import com.renvotra.gold.volley.BasicRequestSet;
import com.renvotra.gold.volley.CameraRequestAppPingStatus;

import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.Semaphore;

import me.leolin.shortcutbadger.ShortcutBadger;

public class TabMainPanel extends InsightBaseActivity implements View.OnClickListener {

    private static TabMainPanel _instance;
    public AreaControlSystemFragment areaControlSystemFragment;

    private PgmAdapterSwitchHorizontal pgmAdapterSwitchHorizontal;
    private PgmAdapterSwitchVertical pgmAdapterSwitchVertical;
    private DoorListUnlockAdapter doorListUnlockAdapter;

    private boolean dualMode;

    private boolean siteWithCamerasOnly;
    private boolean needToEnablePgms = true;
    private Toast toast = null;
    private ConnectTask connectTask = null;
    private PNNeware module = null;
    private SitesFromDbModel chosenSiteGlobal;
    private RefresherThread refreshThread = null;
    private ReclickableTabHost tabHost;
    private int zoneViewTypeBypass_mask;
    private boolean ipModleCommunicatuionFailed;
    int mModuleLoginStatus;
    private Handler messageHandler;
    private TabHost.OnTabChangeListener tabChangeListener;
    private BroadcastReceiver connectToModule;
    RequestQueue queue;

    private void sendIp150CommunicationFinished(final boolean success, boolean reconnect) {
        if (areaControlSystemFragment != null) {
            areaControlSystemFragment.onIp150CommunicationFinished(success);
        }

        ipModleCommunicatuionFailed = !success;
        // The view changes are posted to the UI thread, while the reconnect logic further down
        // keeps running on the calling thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // On failure the PGM tab (2) is disabled only for sites whose PGMs come through
                // the camera, but tab 3 is disabled on every failure.
                if (!success && refreshThread.isRunning()) {
                    mModuleLoginStatus = 3;
                    if (getPGMEnabledCamera(false)) {
                        setTabEnabled(2, false);
                        if (findViewById(R.id.pgm_plus_btn) != null) {
                            findViewById(R.id.pgm_plus_btn).setVisibility(View.GONE);
                        }
                        if (findViewById(R.id.pgm_plus_btn_rel) != null) {
                            findViewById(R.id.pgm_plus_btn_rel).setVisibility(View.GONE);
                        }
                        if (findViewById(R.id.pgm_plus_btn_system) != null) {
                            findViewById(R.id.pgm_plus_btn_system).setVisibility(View.GONE);
                        }
                        if (findViewById(R.id.systemPgmShortcutListContainer) != null) {
                            findViewById(R.id.systemPgmShortcutListContainer).setVisibility(View.GONE);
                        }
                        disappearAppearPGMlv(false);
                    }
                    setTabEnabled(3, false);
                    if (pgmAdapterSwitchVertical != null) {
                        PgmAdapterSwitchVertical.setIpModuleOnSite(getPGMEnabledCamera(false));
                        pgmAdapterSwitchVertical.notifyDataSetChanged();
                    }
                    if (pgmAdapterSwitchHorizontal != null) {
                        PgmAdapterSwitchHorizontal.setIpModuleOnSite(getPGMEnabledCamera(false));
                        pgmAdapterSwitchHorizontal.notifyDataSetChanged();
                    }
                } else if (success && module._socket.socket.isConnected()) {
                    setTabHostEnabled(true);
                    // Error 0 and error 2306 both count as logged in (status 2); any other error
                    // gives status 3.
                    mModuleLoginStatus = (module._error == 0) ? 2 : ((module._error == 2306) ? 2 : 3);
                    if (findViewById(R.id.pgm_plus_btn) != null) {
                        findViewById(R.id.pgm_plus_btn).setVisibility(View.VISIBLE);
                    }
                    if (findViewById(R.id.pgm_plus_btn_rel) != null) {
                        findViewById(R.id.pgm_plus_btn_rel).setVisibility(View.VISIBLE);
                    }
                    if (findViewById(R.id.pgm_plus_btn_system) != null) {
                        findViewById(R.id.pgm_plus_btn_system).setVisibility(View.VISIBLE);
                    }
                    if (findViewById(R.id.systemPgmShortcutListContainer) != null) {
                        findViewById(R.id.systemPgmShortcutListContainer).setVisibility(View.VISIBLE);
                    }
                    disappearAppearPGMlv(true);
                    if (pgmAdapterSwitchVertical != null) {
                        PgmAdapterSwitchVertical.setIpModuleOnSite(getPGMEnabledCamera(true));
                        pgmAdapterSwitchVertical.notifyDataSetChanged();
                    }
                    if (pgmAdapterSwitchHorizontal != null) {
                        PgmAdapterSwitchHorizontal.setIpModuleOnSite(getPGMEnabledCamera(true));
                        pgmAdapterSwitchHorizontal.notifyDataSetChanged();
                    }

                    // This block runs once per activity instance in portrait, because
                    // needToEnablePgms is cleared here and nothing shown sets it back.
                    if (((!siteWithCamerasOnly) || getPGMEnabledCamera(false) == false) && (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT && needToEnablePgms)) {
                        needToEnablePgms = false;
                        findViewById(R.id.pgm_plus_btn).setVisibility(View.VISIBLE);
                        findViewById(R.id.pgm_plus_btn_system).setVisibility(View.VISIBLE);
                        findViewById(R.id.pgm_plus_btn_rel).setVisibility(View.VISIBLE);
                        findViewById(R.id.pgm_plus_btn).setOnClickListener(TabMainPanel.this);
                        findViewById(R.id.pgm_plus_btn_system).setOnClickListener(TabMainPanel.this);

                        checkIFPGMsStoredInDB();
                        displaySelectedPGMSOnThumbnails();
                    }

                    // The trouble list is rebuilt from the fresh module data before updateTroubles
                    // reads it.
                    RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData().setTroublesToDisplay(TroubleRecyclerViewAdapter.troubleToDisplay(module, TabMainPanel.this));

                    updateTroubles();
                    updateAreas();
                    stopArmAllDisarmAllButtons();
                    refresh();
                    refreshBadges();
                    if (doorListUnlockAdapter != null) {
                        doorListUnlockAdapter.notifyDataSetChanged();
                    }
                }

                // These two calls run after both branches and also when neither branch matched.
                setModuleDataForStaticSite();
                checkStaticIpOnlySite();
            }
        });
        if (success) {
            // PGM zone assignment is done here only for panels that do not support it themselves.
            if (module != null && !((IPanel) module._panel).supportZoneAssignment()) {
                assignedZonesToPGMS();
            }
        }
        // A reconnect is tried only when the read failed, the caller asked for it, no connect or
        // disconnect is already running, the refresh loop is still active, the network is up and
        // the activity is not finishing.
        boolean shouldDoReconnect = module != null && !success && !ConnectOrDisconnectToIp150OrPcs.isRunning() && reconnect && refreshThread.isRunning() && isNetworkConnected(this) && !isFinishing() && shouldRefreshByRefreshConfiguration();
        if (shouldDoReconnect) {
            try {
                refreshThread.setFailsInARow(refreshThread.getFailsInARow() + 1);
                // The second acquire below blocks this thread until the failure callback returns
                // the permit, so the method does not go on while a reconnect attempt is still
                // pending.
                final Semaphore s = new Semaphore(1);
                s.acquire();
                final TabMainPanel panel = this;
                if (ConnectOrDisconnectToIp150OrPcs.activeSocket != null && ConnectOrDisconnectToIp150OrPcs.activeSocket.success) {
                    ConnectOrDisconnectToIp150OrPcs.activeSocket.close("from reconnect");
                }
                // Marks the module as reconnecting; handleSuccessReconnection overwrites this with
                // 2306 unless the panel reported a user code or blocked-user error.
                module._error = 2305;
                ConnectOrDisconnectToIp150OrPcs.startActionReconnect(this.getApplicationContext(), result -> panel.handleSuccessReconnection(result), failConnection -> s.release(), () -> {
                    try {
                        this.module._prepareDisconnect();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
                s.acquire();
                s.release();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } else if (success) {
            Log.d(this.getClass().getName(), "read success");
            mModuleLoginStatus = 2;
        } else {
            if (isNetworkConnected(this)) {
                refreshThread.setFailsInARow(refreshThread.getFailsInARow() + 1);
            }
            Log.d(this.getClass().getName(), "read fail atemt: " + refreshThread.getFailsInARow());
        }
        // Marks the shared socket as used after every communication result, whether or not a
        // reconnect was started.
        if (ConnectOrDisconnectToIp150OrPcs.activeSocket != null) {
            ConnectOrDisconnectToIp150OrPcs.activeSocket.allreadyUsed = true;
        }
    }

    /**
     * Rebinds the module to the new connection: socket, output stream, cryptor and IO support all
     * come from the reconnect result, and the sequence id starts over at 2.
     */
    private void handleSuccessReconnection(ConnectionResult reConnectResult) {
        this.module._socket = reConnectResult;
        this.module._commHandler.connectionResult = reConnectResult;
        try {
            if (reConnectResult.socket != null) {
                this.module._commHandler.mStrmOut = reConnectResult.socket.getOutputStream();
            }
            this.module.sequenceId = 2;
            this.module._cryptor = reConnectResult.cryptor;
            this.module.supportedIOs = ConnectOrDisconnectToIp150OrPcs.isCommModuleSupportsIOs(this.module._socket);

            if ((this.module).supportedIOs && this.module.pgmFromIpModuleHandler == null) {
                this.module.pgmFromIpModuleHandler = new PgmFromIpModuleHandler(getApplicationContext(), this.module);
            }
            // A failure in connectToPanel is logged and swallowed so the error check below still
            // runs and onModuleLoginFinish is always called.
            try {
                this.module.connectToPanel();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The configuration request is sent only after connectToPanel, and only when the new
            // connection supports IOs.
            if (this.module.supportedIOs && this.module.pgmFromIpModuleHandler != null) {
                this.module.pgmFromIpModuleHandler.prepareGetConfigurationRequest(null, null);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // A wrong user code or a blocked user keeps its error; any other outcome is treated as a
        // successful reconnect.
        if ((this.module._error != R.string.InvalidusercodeCOLON)
                && (this.module._error != R.string.error_this_user_has_been_blocked_due_to_too_many_incorrect_login_attempts)) {
            this.module._error = 2306;
            Log.d(TabMainPanel.this.getClass().getName(), "re connect success");
            if (connectTask == null) {
                connectTask = new ConnectTask();
            }
            connectTask.successful = true;
            // onPostExecute is posted to the main looper because this method is called from the
            // reconnect callback.
            Handler handler = new Handler(getMainLooper());
            handler.post(() -> connectTask.onPostExecute(module._error));
        }

        onModuleLoginFinish();
    }

    /**
     * Enables every tab, then disables tab 2 and tab 3 again when the module socket is known to be
     * disconnected.
     */
    private void releaseBadges() {
        for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
            tabHost.getTabWidget().getChildAt(i).setEnabled(true);
            if (i == 2) {
                // Tab 2 also stays disabled after a failed communication, but only for sites whose
                // PGMs come through the camera.
                if (((module != null && module._socket != null && module._socket.socket != null && !module._socket.socket.isConnected()) || ipModleCommunicatuionFailed) && getPGMEnabledCamera(false)) {
                    setTabEnabled(i, false);
                    if (findViewById(R.id.pgm_plus_btn) != null) {
                        findViewById(R.id.pgm_plus_btn).setVisibility(View.GONE);
                    }
                    if (findViewById(R.id.pgm_plus_btn_system) != null) {
                        findViewById(R.id.pgm_plus_btn_system).setVisibility(View.GONE);
                    }
                    if (findViewById(R.id.pgm_plus_btn_rel) != null) {
                        findViewById(R.id.pgm_plus_btn_rel).setVisibility(View.GONE);
                    }
                    if (findViewById(R.id.systemPgmShortcutListContainer) != null) {
                        findViewById(R.id.systemPgmShortcutListContainer).setVisibility(View.GONE);
                    }
                }
            }
            if (i == 3) {
                if (module != null && module._socket != null && module._socket.socket != null && !module._socket.socket.isConnected()) {
                    setTabEnabled(i, false);
                    if (findViewById(R.id.pgm_plus_btn) != null) {
                        findViewById(R.id.pgm_plus_btn).setVisibility(View.GONE);
                    }
                    if (findViewById(R.id.pgm_plus_btn_system) != null) {
                        findViewById(R.id.pgm_plus_btn_system).setVisibility(View.GONE);
                    }
                    if (findViewById(R.id.pgm_plus_btn_rel) != null) {
                        findViewById(R.id.pgm_plus_btn_rel).setVisibility(View.GONE);
                    }
                    if (findViewById(R.id.systemPgmShortcutListContainer) != null) {
                        findViewById(R.id.systemPgmShortcutListContainer).setVisibility(View.GONE);
                    }
                }
            }
        }


        this.tabHost.setOnTabChangedListener(tabChangeListener);

        if ((siteWithCamerasOnly || dualMode)) {
            findViewById(R.id.pgm_plus_btn).setOnClickListener(this);
            findViewById(R.id.pgm_plus_btn_system).setOnClickListener(this);
        }
        tabHost.setEnabled(true);
        // After a successful login connectTask is dropped 800 ms later, so the next connect builds
        // a new task.
        if (mModuleLoginStatus == 2) {
            messageHandler.postDelayed(() -> connectTask = null, 800);
        }
    }

    private void saveSiteDetailsToDB() {
        if (module != null) {
            chosenSiteGlobal.setPanelVersion(module._panel.getPanelVersion());
            dataSource.updateSitePanelVersion(chosenSiteGlobal.getId(), module._panel.getPanelVersion());
        }
    }

    /**
     * Refreshes the camera's local status with a ping before opening the video screen; the ping is
     * added only when the camera has a LAN connection whose local ping already succeeded.
     */
    private void startVODActivity(int cameraNumber, int resultCode) {
        final CameraFromSwanModel cam = (CameraFromSwanModel) chosenSiteGlobal.getCameraFromSwanModelArrayList().get(cameraNumber);
        BasicRequestSet requests = new BasicRequestSet();
        if (cam.getCameraHostLanConnection() != null && cam.isLocalPingSuccess()) {
            String address = cam.getCameraHostLanConnection().getAddress();
            String port = String.valueOf(cam.getCameraHostLanConnection().getPort());
            requests.addRequest(new CameraRequestAppPingStatus(address, port, chosenSiteGlobal.getSiteServerPassword(), null));
        }
        requests.run(this, new BasicRequestSet.OnCompletionListener() {

            @Override
            public void onRequestCompleted(BasicRequestSet requestSet, int tag, BasicRequest.Response response) {
                // Responses that arrive after the activity started finishing are ignored.
                if (!isFinishing()) {
                    CameraRequestAppPingStatus.parseTheCameraDataFromLocal(cam, response);
                }
            }

            @Override
            public void onRequestSetCompleted(BasicRequestSet requestSet) {

                if (!isFinishing()) {
                    Intent vodA = new Intent(TabMainPanel.this, VODActivity.class);
                    // The IP module flag is passed as false when the horizontal PGM adapter was
                    // never created.
                    vodA.putExtra("cameraNumber", cameraNumber).putExtra("ipModoleOn", pgmAdapterSwitchHorizontal != null && PgmAdapterSwitchHorizontal.isIpModuleOnSite());
                    vodA.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivityForResult(vodA, resultCode);
                }
            }
        });
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.btnSavePGM:
                pgmSave();
                break;
            case R.id.btnCancelPGM:
                pgmCancel();
                break;

            case R.id.pgm_plus_btn:
            case R.id.pgm_plus_btn_system:
                pgmAddition();
                updatePanicFabView();
                break;

            case R.id.site_toolbar_billing_icon:
                startNextActivity(PaymentRenewalActivity.class, new Intent());
                break;
            case R.id.site_toolbar_troubles_layout:
                Intent intent = new Intent(getApplicationContext(), TroublesActivity.class);
                startActivity(intent);
                break;
        }

        // re-enable the clicked view after a short delay
        new Handler().postDelayed(() -> v.setEnabled(true), 500);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!isFinishing()) {
            initPGMsLV();
            displayDisabledSelectedPgms();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        initPGMsLV();
        if (dualMode || siteWithCamerasOnly) {
            final SitesFromDbModel site = RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData();
            initiateVarAndScheduler();
            // When the sync has not finished yet for a master user, the sync settings menu is
            // enabled after 10 seconds instead of at once.
            if (RuntimeStatusManager.getInstance().isSyncIsFinnished() == false && isMasterUserInCamera()) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        enableSyncSettingsMenu();
                    }
                }, 10 * 1000);
            } else if (isMasterUserInCamera() || RuntimeStatusManager.getInstance().isSyncIsFinnished() || (site != null && site.getCameraFromSwanModelArrayList() != null && site.getCameraFromSwanModelArrayList().size() == 1)) {
                enableSyncSettingsMenu();
            }
            if (ConstantsData.getInstance().getCameraType().isCamera()) {
                reloadAreas();
                reloadZones();
                validateSmartPushSettings();
            }
            // After a login from a push notification the portrait dimming is lifted 6 seconds
            // later.
            if (getIntent().hasExtra("loginFromPush")) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dimConfigPortrait(false);
                    }
                }, (long) (6 * 1000));
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        SitesFromDbModel site = RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData();
        // The push counter of this site user is reset first, so the launcher badge shows only the
        // count that is left.
        if (site != null && site.getSiteUserId() != null) {
            dataSource.setPushCounter(site.getSiteUserId(), 0);
        }
        ShortcutBadger.applyCount(this.getApplicationContext(), dataSource.getPushCounter());
    }

    @Override
    public void onStop() {
        super.onStop();
        // Keeps the bypass view mask across launches; commit writes it synchronously before the
        // activity stops.
        SharedPreferences sharedPreferences = getSharedPreferences("ParadoxPrefsFile", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt("zoneViewTypeBypass_mask", zoneViewTypeBypass_mask);
            editor.commit();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared first so nothing reaches this activity through the static instance while it is
        // being torn down.
        _instance = null;
        if (queue != null) {
            queue.stop();
        }
        try {
            // The refresh loop is stopped by flag and by interrupt, and the battery manager loses
            // its reference to it.
            if (refreshThread != null) {
                refreshThread.setRunning(false);
                refreshThread.interrupt();
            }
            BackgroundBatteryDrainManager.getInstance().setRefreshThread(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (connectTask != null) {
                connectTask.cancel(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
        if (module != null) {
            // The disconnect runs on its own thread because it talks to the module over the
            // network.
            Thread disconnectThread = new Thread(() -> {
                try {
                    module.disconnect(chosenSiteGlobal, getApplicationContext());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            if (module != null) {
                disconnectThread.start();
            } else {
                disconnectThread.interrupt();
            }
        }
        setLoggedOutFromCameras();

        try {
            if (module != null) {
                if (module._panel != null) {
                    if (module._panel._areas != null) {
                        // The entry, exit and disarm timers of every area are cancelled so none of
                        // them fires after the activity is destroyed.
                        for (Area area : module._panel._areas) {
                            if (area.entryDelayCountDownTimer != null) {
                                area.entryDelayCountDownTimer.cancel();
                            }
                            if (area.exitDelayCountDownTimer != null) {
                                area.exitDelayCountDownTimer.cancel();
                            }
                            if (area.disarmDelayCountDownTimer != null) {
                                area.disarmDelayCountDownTimer.cancel();
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The receiver is unregistered after the module and timers are shut down.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(connectToModule);
        if (tabHost != null) {
            new AsyncTask<Void, Void, Void>() {
                // The site, the current tab and the context are captured when the task is created,
                // on the main thread, before the activity is gone.
                SitesFromDbModel site = chosenSiteGlobal;
                int currentTab = tabHost.getCurrentTab();
                Context context = TabMainPanel.this;

                @Override
                protected Void doInBackground(final Void... params) {
                    try {
                        // Only tab 0 or tab 1 is remembered as the last selected tab; any other
                        // tab leaves the stored value as it was.
                        if (Arrays.asList(new Integer[]{0, 1}).contains(currentTab)) {
                            GeneralSettingsManager.setLastSelectedTab(context, site, currentTab);
                        }
                    } catch (Exception e) {

                    }
                    return null;
                }
            }.execute();
        }
    }

}
