package com.renvotra.gold;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TabHost;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.renvotra.ApplicationController;
import com.renvotra.gold.Activities.PGM_Edit_Activity;
import com.renvotra.gold.Activities.SiteLogin;
import com.renvotra.gold.Adapters.PgmAdapterSwitchVertical;
import com.renvotra.gold.CustomViews.PgmWidgetAvailableDialog;
import com.renvotra.gold.Dialogs.SimpleDialog;
import com.renvotra.gold.Interfaces.IPanel;
import com.renvotra.gold.Interfaces.TAction;
import com.renvotra.gold.Managers.GeneralSettingsManager;
import com.renvotra.gold.Managers.RuntimeStatusManager;
import com.renvotra.gold.Models.IPModuleModel;
import com.renvotra.gold.Models.PgmFromCameraModel;
import com.renvotra.gold.Models.SitesFromDbModel;
import com.renvotra.gold.Services.ConnectOrDisconnectToIp150OrPcs;
import java.util.Calendar;
import java.util.concurrent.CopyOnWriteArrayList;

import timber.log.Timber;

public class TabMainPanel extends InsightBaseActivity implements View.OnClickListener {
    private int lastTab = 0;

    private boolean dualMode;
    private SitesFromDbModel chosenSiteGlobal;
    boolean mReloadPanelUserListRunning = false;
    boolean mShouldReloadPanelUserList = false;
    boolean mGetThumbnailsRunning = false;
    boolean mSendPushLoginRunning = false;
    boolean mReloadZonesRunning = false;
    boolean mReloadSmartPushRunning = false;
    boolean mReloadAreasRunning = false;

    //region Areas and zones
    private ViewFlipperCleanupOnHome flipperAreaZones = null;
    //endregion

    //region PGM
    private CopyOnWriteArrayList<Pgm> selectedPGMs;
    /**
     * The PGM and door flippers stay null until their tab is first opened.
     */
    private ViewFlipperCleanupOnHome pgmFlipper;
    private ViewFlipperCleanupOnHome doorFlipper;
    private CopyOnWriteArrayList<Pgm> tempSelectedPGMs;
    private CopyOnWriteArrayList<PgmFromCameraModel> tempSelectedPGMsFromCamera;
    private ListView pgmListView;
    private boolean siteWithCamerasOnly;
    //endregion

    //region Menu Items IDs
    private final int MENU_ID_EDIT_SITE = 101;
    private final int MENU_ID_PRIVACY_MODE = 102;
    private final int MENU_ID_PANEL_USERS = 103;
    private final int MENU_ID_PUSH_NOTIFICATION = 104;
    private final int MENU_ID_MEDIA_FILES = 105;
    private final int MENU_ID_SOUNDS = 106;
    private final int MENU_ID_SETTINGS = 108;
    private final int MENU_ID_BILLING = 109;
    private final int MENU_ID_FEEDBACK = 110;
    private final int MENU_ID_UPDATES = 111;
    private final int MENU_ID_ENABLE_ALL_FEATURES = 112;
    private final int MENU_ID_SWITCH_USER = 113;
    private final int MENU_ID_SERVICE = 115;
    //endregion
    private boolean menuSettingsSyncing = false;

    private int menuUpdatesCounter = 0;
    private boolean cameraVersionReceived = false;
    private Handler messageHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (msg.what == PNNeware.MSG_REFRESH_AREA) {
                refresh();
            } else if (msg.what == PNNeware.MSG_REFRESH_PANEL) {
                refresh();
            } else if (msg.what == PNNeware.MSG_ADD_NEW_AREA) {
                Log.d("Area(RX msg)******", "Using area " + ((Area) msg.obj).getLabel());
            } else if ((msg.what & PNNeware.MSG_SHOW_ALERT_DIALOG) == PNNeware.MSG_SHOW_ALERT_DIALOG) {
                Log.d("hook the panel", "retry login");
            } else {
                Log.e("UNHANDLED MESSAGE!!", "what=" + msg.what);
            }
        }
    };
    private ReclickableTabHost tabHost;
    private TabHost.OnTabChangeListener tabChangeListener = new TabHost.OnTabChangeListener() {
        public void onTabChanged(String id) {
            //hide the loading overlay when switching tabs
            toggleLoadingOverlay(false, null);
            // Every tab change first disables all menus, before the new tab updates the toolbar.
            Intent intent0 = new Intent("disableAllMenus");
            LocalBroadcastManager.getInstance(TabMainPanel.this).sendBroadcast(intent0);
            Log.d("onTabChanged", "id=" + id);

            // Tab 0 holds areas and zones, tab 2 the PGMs and tab 3 the doors. Each tab refreshes
            // its own content and then the toolbar.
            switch (tabHost.getCurrentTab()) {
                case 0:
                    tabHost.setTag(null);
                    if (findViewById(R.id.pgm_save_cancel_layout) != null)
                        findViewById(R.id.pgm_save_cancel_layout).setVisibility(View.GONE);

                    // Selecting the tab that was last recorded sends its flipper back to the first
                    // page.
                    if (lastTab == tabHost.getCurrentTab())
                        if (flipperAreaZones.getDisplayedChild() > 0)
                            flipperAreaZones.setDisplayedChild(0);

                    // Areas update 100 ms later, after this tab change has finished.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            updateAreas();
                        }
                    }, 100);

                    displayPGMsLvOnScreen();
                    refresh();
                    updateToolbar();
                    break;
                case 1:
                    displayPGMsLvOnScreen();
                    updateToolbar();
                    break;
                case 2:
                    if (tabHost.getTag() != null)
                        if (tabHost.getTag().equals("TAB_PGM_CHOOSE"))
                            findViewById(R.id.pgm_save_cancel_layout).setVisibility(View.VISIBLE);

                    // The PGM views are built only on the first visit. With tag TAB_PGM_CHOOSE the
                    // tab opens in selection mode: save and cancel are wired and the tab bar is
                    // hidden.
                    if (pgmFlipper == null) {
                        initPGM();

                        if (tabHost.getTag() != null && tabHost.getTag().equals("TAB_PGM_CHOOSE")) {
                            PgmAdapterSwitchVertical.pgmPlus = true;
                            ((Button) findViewById(R.id.btnSavePGM)).setOnClickListener(TabMainPanel.this);
                            ((Button) findViewById(R.id.btnCancelPGM)).setOnClickListener(TabMainPanel.this);
                            tabHost.getTabWidget().setVisibility(View.GONE);
                        } else {
                            // The PGM widget dialog is shown at most once per
                            // ApplicationController instance, and never while the stored display
                            // status is 2.
                            if (!isFinishing() && !ApplicationController.getInstance().pgmWidgetAvailableDialogDisplayed && GeneralSettingsManager.getPgmTabDialogDisplayStatus(TabMainPanel.this) != 2) {
                                ApplicationController.getInstance().pgmWidgetAvailableDialogDisplayed = true;
                                PgmWidgetAvailableDialog pgmWidgetAvailableDialog = new PgmWidgetAvailableDialog(TabMainPanel.this);
                                pgmWidgetAvailableDialog.show();
                            }
                        }
                    } else {
                        if (lastTab == tabHost.getCurrentTab())
                            if (pgmFlipper.getDisplayedChild() > 0)
                                pgmFlipper.setDisplayedChild(0);
                        // Sites with cameras only always reopen the PGM tab in selection mode,
                        // with the tab bar hidden.
                        if (!siteWithCamerasOnly) {
                            initPgmAdapterSwitchVertical();
                            refresh();
                        } else {
                            PgmAdapterSwitchVertical.pgmPlus = true;
                            ((Button) findViewById(R.id.btnSavePGM)).setOnClickListener(TabMainPanel.this);
                            ((Button) findViewById(R.id.btnCancelPGM)).setOnClickListener(TabMainPanel.this);
                            tabHost.getTabWidget().setVisibility(View.GONE);
                        }
                    }
                    updateToolbar();
                    break;
                case 3:
                    tabHost.setTag(null);
                    // The door stub is inflated only if the panel supports doors. Otherwise
                    // doorFlipper stays null, so this check repeats on every visit.
                    if (doorFlipper == null) {
                        if (panelSupportsDoor()) {
                            ViewStub stub = (ViewStub) findViewById(R.id.stub_door);
                            doorFlipper = (ViewFlipperCleanupOnHome) stub.inflate().findViewById(R.id.door_flipper);
                            initDoor();
                        } else {
                            findViewById(R.id.noDoorSupported).setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (lastTab == tabHost.getCurrentTab())
                            if (doorFlipper.getDisplayedChild() > 0)
                                doorFlipper.setDisplayedChild(0);

                        refresh();
                    }
                    updateToolbar();
                    break;
            }

            // lastTab changes only when the tag is set and is not TAB_PGM_CHOOSE. Tabs 0 and 3
            // clear the tag first, so they are never recorded here.
            if (tabHost.getTag() != null && !tabHost.getTag().equals("TAB_PGM_CHOOSE"))
                lastTab = tabHost.getCurrentTab();
        }
    };
    private boolean showingAlarm = false;
    private static TabMainPanel _instance;

    /**
     * Returns whatever _instance holds, which is null until it is assigned.
     */
    public static TabMainPanel getInstance() {
        return _instance;
    }
    private boolean connectToModuleDone = false;
    private PNNeware module = null;
    private BroadcastReceiver connectToModule = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("ConnectOrDisconnect", "from site: " + intent.getStringExtra("site Id"));

            // Act only on the first matching broadcast. It matches when no site is chosen or when
            // "site Id" equals the chosen site user id written twice with "#!#" between them.
            if (!connectToModuleDone && (chosenSiteGlobal == null || (chosenSiteGlobal.getSiteUserId() + "#!#" + chosenSiteGlobal.getSiteUserId()).equals(intent.getStringExtra("site Id")))) {
                if (isFinishing())
                    return;


                // From here on, further connect broadcasts are not delivered to this receiver.
                LocalBroadcastManager.getInstance(context).unregisterReceiver(this);


                if (intent.getBooleanExtra("success", false)) {

                    if (!siteWithCamerasOnly) {
                        Log.d("connectBReceiver", " Success = " + intent.getBooleanExtra("success", false));


                        try {
                            // On crossfire, or when the site's swan data lacks the active socket's
                            // module address, install a placeholder IP150 with zeroed fields and
                            // close the socket. The throw then skips setting connectToModuleDone,
                            // so a retry is scheduled.
                            if (SiteLogin.Companion.thereIsCrossFireOnIpModule() || !RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData().getSiteSwanData().contains(ConnectOrDisconnectToIp150OrPcs.activeSocket.ipModuleModel.getXoradrr())) {
                                IPModuleModel ip150NoCommunication = new IPModuleModel("0", "0", "0", "0", "0", "IP150");
                                RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData().setActiveIPModule(ip150NoCommunication);
                                ConnectOrDisconnectToIp150OrPcs.activeSocket.socket.close();
                                Log.d("connectBReceiver", " Success = " + intent.getBooleanExtra("success", false));


                                throw new Exception("crossfire !!!");

                            } else {
                                RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData().setActiveIPModule(ConnectOrDisconnectToIp150OrPcs.activeSocket.ipModuleModel);

                                // This is the only place connectToModuleDone becomes true. Any
                                // exception in this block, including a null activeSocket, leaves
                                // it false.
                                connectToModuleDone = ConnectOrDisconnectToIp150OrPcs.activeSocket != null;
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();


                        }
                        if (dualMode || siteWithCamerasOnly)
                            if (chosenSiteGlobal.getActiveIPModule() != null && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                                findViewById(R.id.pgm_plus_btn).setVisibility(View.VISIBLE);
                                findViewById(R.id.pgm_plus_btn_system).setVisibility(View.VISIBLE);
                                findViewById(R.id.pgm_plus_btn_rel).setVisibility(View.VISIBLE);
                                findViewById(R.id.systemPgmShortcutListContainer).setVisibility(View.VISIBLE);
                            }
                    }

                } else {
                    try {
                        RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData().setActiveIPModule(ConnectOrDisconnectToIp150OrPcs.activeSocket.ipModuleModel);

                    } catch (Exception ex) {
                        // No usable active socket: fall back to an IP module without
                        // communication.
                        ex.printStackTrace();
                        //no usable active socket: fall back to an IP module without communication
                        RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData().setActiveIPModule(new IPModuleModel("0.0.0.0", "0.0.0.0", "0", "0", "0", "IP150"));
                    }

                    Log.d("connectBReceiver", " Success = " + intent.getBooleanExtra("success", false));


                }


                Timber.e("LOGIN * CONNECT TO MODULE = " + connectToModuleDone + " * " + Calendar.getInstance().getTimeInMillis());

                // Hook up the panel once connected; otherwise try connecting again after 2000 ms.
                if (connectToModuleDone)
                    HookupPanel();
                else
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startConnectToModule();
                        }
                    }, 2000);
            }

        }
    };
    boolean mPanelUserParsingStarted = false;

    //region PGM
    private TAction<Pgm> pgm_edit_listener = new TAction<Pgm>() {
        @Override
        public void execute(Pgm pgm) {

            Intent intent = new Intent(TabMainPanel.this, PGM_Edit_Activity.class);
            intent.putExtra("pgmPosition", pgm.index());
            intent.putExtra("pgmLabel", pgm.config().getLabel());
            // Timer, zone-assignment and module extras need the panel. Without it the edit screen
            // receives only position and label.
            if (module._panel != null) {
                intent.putExtra("pgmFromModule", pgm.isPgmOnIpModule());
                intent.putExtra("pgm_time_avalable", ((IPanel) module._panel).supportsPgmTimers());
                intent.putExtra("zone_Assignment_avalable", ((IPanel) module._panel).supportZoneAssignment());
                intent.putExtra("pgm_time_enabled", pgm.isTimerEnabled());
                intent.putExtra("is_pgm", pgm.config().isPGM());
                // Timer is sent in seconds. With delay 5, minutes give 300 and hours give 18000.
                // For other time bases a non-positive delay becomes 0.
                intent.putExtra("pgm_time", pgm.timeBase() == Pgm.PGMTimeBase.pgmInMin ? pgm.delay() * 60 :
                        pgm.timeBase() == Pgm.PGMTimeBase.pgmInHour ? pgm.delay() * 3600 :
                                pgm.delay()>0 ? pgm.delay() : 0);

                intent.putExtra("supports_pgm_timer_hours", ((IPanel) module._panel).supportsPgmTimerHours());
            }


            startActivityForResult(intent, 0);


        }
    };
    private View.OnClickListener pgm_choose_listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // The list position comes from the clicked checkbox. Panel PGMs are used when the site
            // has an IP module with a connected socket; otherwise camera PGMs are used. Modules
            // with supportedIOs go through savePgmWithI_Os instead of direct list edits.
            if (((CheckBox) v).isChecked()) {
                if (PgmAdapterSwitchVertical.isIpModuleOnSite() && module != null && module._panel != null && module._socket.socket.isConnected()) {
                    if (module.supportedIOs) {
                        savePgmWithI_Os(tempSelectedPGMs, true, pgmListView.getPositionForView(v));
                    } else {
                        tempSelectedPGMs.add((Pgm) module._panel.getPGMs().get(pgmListView.getPositionForView(v)));
                    }
                } else if (!PgmAdapterSwitchVertical.isIpModuleOnSite() && chosenSiteGlobal.getArrayOfPgmFromCameraModel() != null) {
                    if (module.supportedIOs) {
                        savePgmWithI_Os(tempSelectedPGMsFromCamera, true, pgmListView.getPositionForView(v));
                    } else {
                        tempSelectedPGMsFromCamera.add((PgmFromCameraModel) chosenSiteGlobal.getArrayOfPgmFromCameraModel().get(pgmListView.getPositionForView(v)));
                    }
                    // The temporary camera selection is published to RuntimeStatusManager after
                    // every change.
                    RuntimeStatusManager.getInstance().setTempSelectedPGMs(tempSelectedPGMsFromCamera);

                }

            } else {
                if (PgmAdapterSwitchVertical.isIpModuleOnSite() && module != null && module._panel != null && module._socket.socket.isConnected()) {
                    if (module.supportedIOs) {
                        savePgmWithI_Os(tempSelectedPGMs, false, pgmListView.getPositionForView(v));
                    } else {
                        tempSelectedPGMs.remove(module._panel.getPGMs().get(pgmListView.getPositionForView(v)));
                    }
                    // Unchecking also drops the PGM from the committed selection. Failures there
                    // are printed and ignored.
                    try {
                        if (module.supportedIOs) {
                            savePgmWithI_Os(selectedPGMs, false, pgmListView.getPositionForView(v));
                        } else {
                            selectedPGMs.remove(module._panel.getPGMs().get(pgmListView.getPositionForView(v)));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (!PgmAdapterSwitchVertical.isIpModuleOnSite() && chosenSiteGlobal.getArrayOfPgmFromCameraModel() != null) {
                    if (module.supportedIOs) {
                        savePgmWithI_Os(tempSelectedPGMsFromCamera, false, pgmListView.getPositionForView(v));
                    } else {


                        // Camera PGMs are removed by looking up their id through
                        // filterSelectedPGMFromCamera, not by the list object.
                        tempSelectedPGMsFromCamera.remove(filterSelectedPGMFromCamera(((PgmFromCameraModel) chosenSiteGlobal.getArrayOfPgmFromCameraModel().get(pgmListView.getPositionForView(v))).getId()));
                    }
                    RuntimeStatusManager.getInstance().setTempSelectedPGMs(tempSelectedPGMsFromCamera);
                }
            }
        }
    };
    //endregion

    private boolean mKeepAliveRunning = false;
    boolean mIsOfflineMode = false;

    boolean mLoginFromPushPanicNotificationChecked = false;
    SimpleDialog mResultDialog = null;
}
