package com.renvotra.gold;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.airbnb.lottie.LottieDrawable;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.renvotra.gold.Adapters.DoorListUnlockAdapter;
import com.renvotra.gold.Adapters.PgmAdapterSwitchVertical;
import com.renvotra.gold.Constants.ConstantsData;
import com.renvotra.gold.Databases.SitesRepository;
import com.renvotra.gold.Dialogs.AreaControlSystemFragment;
import com.renvotra.gold.Dialogs.PushEventsControl;
import com.renvotra.gold.Fragments.PanicV2Fragment;
import com.renvotra.gold.Managers.RuntimeStatusManager;
import com.renvotra.gold.Managers.TranslationManager;
import com.renvotra.gold.Models.AreaControlSummary;
import com.renvotra.gold.Models.CameraFromSwanModel;
import com.renvotra.gold.Models.GetAreasResponse;
import com.renvotra.gold.Models.PgmFromCameraModel;
import com.renvotra.gold.Models.SitesFromDbModel;
import com.renvotra.gold.volley.BasicRequest;
import com.renvotra.gold.volley.BasicRequestSet;
import com.renvotra.gold.volley.CameraRequestGetAreas;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TabMainPanel extends InsightBaseActivity implements View.OnClickListener {

    public static int FILT_ALL;
    static {
        // 1 | 2 | 4 | 4 evaluates to 7, so the three lowest filter bits are set. Repeating 4 adds
        // nothing.
        TabMainPanel.FILT_ALL = (1 | 2 | 4 | 4);
    }

    public AreaControlSystemFragment areaControlSystemFragment;
    private CopyOnWriteArrayList<Pgm> tempSelectedPGMs;
    private CopyOnWriteArrayList<PgmFromCameraModel> tempSelectedPGMsFromCamera;
    private CopyOnWriteArrayList<Pgm> selectedPGMs;
    private CopyOnWriteArrayList<PgmFromCameraModel> selectedPGMsFromCamera;

    private ReclickableTabHost tabHost;
    private boolean ipModleCommunicatuionFailed;
    private int zoneViewTypeBypass_mask;
    /**
     * The chained assignment starts both masks at FILT_ALL. onCreate then replaces the zone mask
     * with the stored value, but the door mask keeps FILT_ALL until a door filter menu item
     * changes it.
     */
    private int doorViewTypeUnlock_mask = zoneViewTypeBypass_mask = TabMainPanel.FILT_ALL;
    private ToggleButton toggleAreaZonesArrow;
    private ToggleButton toggleAreaZonesArrowImage;
    private ViewFlipperCleanupOnHome flipperAreaZones = null;
    private ViewFlipperCleanupOnHome doorFlipper;
    private ViewFlipperCleanupOnHome pgmFlipper;
    private DoorListUnlockAdapter doorListUnlockAdapter;
    private PgmAdapterSwitchVertical pgmAdapterSwitchVertical;
    private RelativeLayout back_dim_layout;
    private ImageView splitter;
    private ImageView system_splitter;

    private ViewGroup splitterContentsSystem;

    private Toolbar toolbar;

    GetAreasResponse mGetAreasResponse;
    boolean mReloadAreasRunning;
    RequestQueue queue;
    private boolean dualMode;
    private boolean siteWithCamerasOnly;
    private TextView toolbarTitle;
    private PNNeware module = null;
    private SitesFromDbModel chosenSiteGlobal;

    View loadingOverlay;

    private boolean showingAlarm;
    private static TabMainPanel _instance;
    private static SitesFromDbModel value;
    private LottieDrawable lottieDrawable;
    private PanicV2Fragment panicV2Fragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _instance = this;

        // Prevent landscape view
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Log.d("tabMainPanel", "create!!");

        setContentView(R.layout.top_panel_with_cameras);
        this.queue = Volley.newRequestQueue(this);
        this.chosenSiteGlobal =RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData();
        // Only the presence of the extra counts, so an extra with the value false still turns the
        // mode on. The same applies to "camerasOnly".
        this.dualMode = (getIntent().hasExtra("Dual"));
        this.siteWithCamerasOnly = (getIntent().hasExtra("camerasOnly"));

        this.zoneViewTypeBypass_mask = getZoneView("zoneViewTypeBypass_mask",
                TabMainPanel.FILT_ALL);

        // These flags are static and outlive a previous instance of this activity, so each
        // creation resets them.
        PgmAdapterSwitchVertical.pgmPlus = false;
        PushEventsControl.pushPlayed = false;

        panicV2Fragment = (PanicV2Fragment) getSupportFragmentManager().findFragmentById(R.id.panicV2Fragment);
        lottieDrawable = createLottieDrawableForMenu();
        this.toolbar = (Toolbar) findViewById(R.id.site_toolbar);
        setSupportActionBar(this.toolbar);
        getSupportActionBar().setTitle("");
        toolbarTitle = (TextView) this.toolbar.findViewById(R.id.site_toolbar_title);
        allowKickOut();

        RuntimeStatusManager.getInstance().setCameraFromSwanModelArrayListForUpdate(new ArrayList<>());

        // Returning here leaves the tab host, flippers and PGM lists null. Code that can still run
        // afterwards, such as onKeyDown, has to tolerate that.
        boolean isNoSiteFound = (this.chosenSiteGlobal == null);
        if (isNoSiteFound) {
            finish();
            return;
        }

        this.tempSelectedPGMs = new CopyOnWriteArrayList<>();
        this.tempSelectedPGMsFromCamera = new CopyOnWriteArrayList<>();
        this.selectedPGMs = new CopyOnWriteArrayList<>();
        this.selectedPGMsFromCamera = new CopyOnWriteArrayList<>();

        // This is the exact complement of the condition at the cloud branch below, so exactly one
        // of the two setups runs.
        boolean popNotCloud = (!this.dualMode && !this.siteWithCamerasOnly);
        if (popNotCloud) {
            dimConfigPortraitForSiteWithoutCameras(true);
        }
        // Management of Area and Zones
        this.flipperAreaZones = (ViewFlipperCleanupOnHome) this.findViewById(R.id.Area_zones);

        this.flipperAreaZones.setOnSetDisplayedChildListener(child -> {
        });

        TabMainPanel.value = InsightBaseActivity.extractInitialDataFromDB();

        this.back_dim_layout = findViewById(R.id.back_dim_layout);

        this.splitter = findViewById(R.id.splitter_btn);
        this.system_splitter = findViewById(R.id.splitter_btn_system);
        this.toggleAreaZonesArrow = findViewById(R.id.toggle_area_zones);
        this.toggleAreaZonesArrowImage = findViewById(R.id.toggle_area_zones_image);

        this.areaControlSystemFragment = (AreaControlSystemFragment) getSupportFragmentManager().findFragmentById(R.id.stub_area_control);
        this.splitterContentsSystem = findViewById(R.id.splitterContentsSystem);
        this.loadingOverlay = findViewById(R.id.loadingOverlay);

        saveLastLoggedInUserType();

        boolean notSiteUseForCloud = (this.dualMode || this.siteWithCamerasOnly);
        if ((notSiteUseForCloud)) {
            boolean hasChosenSite = (this.chosenSiteGlobal != null);
            if ((hasChosenSite && !this.chosenSiteGlobal.isJsonParsed())) {
                loadCameraUpgradeInfoList();
            }

            boolean isOrientationPortrait = (getResources().getConfiguration().orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            boolean isLoginFromPush = (getIntent().getBooleanExtra("loginFromPush", false) == true);
            if ((isOrientationPortrait && isLoginFromPush)) {
                dimConfigPortrait(true);
            }

            // The repository is static and opened only for dual or camera-only sites. Code using
            // it must not assume it exists for other sites.
            TabMainPanel.dataSource = new SitesRepository(this);
            TabMainPanel.dataSource.open();
            startActionGetZones();
        }

        updateToolbar();

        showPushEvents();

        initiateSplitter();

        setupTabHost();

        updateServerWhenMasterLoggedIn();

        boolean mustHideNoCameraRelatedMessages = (this.siteWithCamerasOnly || this.dualMode);
        if ((mustHideNoCameraRelatedMessages)) {
            try {
                this.findViewById(R.id.layout_tab_two_no_cameras).setVisibility(View.GONE);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }

        setupCopyright();

        ((Button) findViewById(R.id.btnSavePGM)).setText(TranslationManager.getString(R.string.layout_save));
        ((Button) findViewById(R.id.btnCancelPGM)).setText(TranslationManager.getString(R.string.Cancel));
        ((TextView) findViewById(R.id.layout_tab_two_no_cameras_message))
                .setText(TranslationManager.getString(R.string.cameras_are_not_available_for_your_system_please_contact_your_dealer));
        ((TextView) findViewById(R.id.noDoorSupportedMessage1))
                .setText(TranslationManager.getString(R.string.access_available_on_evo_systems1));
        ((TextView) findViewById(R.id.noDoorSupportedMessage2))
                .setText(TranslationManager.getString(R.string.access_available_on_evo_systems2));
        ((TextView) findViewById(R.id.noDoorSupportedMessage3))
                .setText(TranslationManager.getString(R.string.access_available_on_evo_systems3));

        this.areaControlSystemFragment.addEventListener(new AreaControlSystemFragment.OnEventListener() {
            @Override
            public void OnSelectedAreaChanged(AreaControlSystemFragment f, int row) {
                super.OnSelectedAreaChanged(f, row);
                // The listener can fire after finish(), and the check keeps it from touching the
                // panic view then.
                if (!isFinishing())
                    updatePanicFabView();
            }
        });
        // Login starts last, so every view, fragment listener and PGM list is in place before any
        // result arrives.
        startLogin();

    }

    public static void updateAreaDelayTimers(Area area, boolean skipDelayArming, ImageView listRowPadlock, TextView listRowDelay,
                                             AreaControlSystemFragment.AreaControlLVAdapter adapter) {
        // When the exit timer has no inner timer, it is not cancelled and its reference stays set.
        // Each pass through exit delay creates a new exit timer, so the old one is cancelled first
        // to keep only one counting.
        if (area.exitDelayCountDownTimer != null && area.exitDelayCountDownTimer._cdt != null) {
            area.exitDelayCountDownTimer.cancel();
        }

        // Skipping the delay cancels and clears all three timers, whatever state the area reports.
        if ((skipDelayArming)) {
            if (area.entryDelayCountDownTimer != null) {
                area.entryDelayCountDownTimer.cancel();
                area.entryDelayCountDownTimer = null;
            }

            if ((area.exitDelayCountDownTimer != null)) {
                area.exitDelayCountDownTimer.cancel();
                area.exitDelayCountDownTimer = null;
            }

            if ((area.disarmDelayCountDownTimer != null)) {
                area.disarmDelayCountDownTimer.cancel();
                area.disarmDelayCountDownTimer = null;
            }
            return;
        }
        // States are tested in the order exit, disarm, entry. Disarm and entry timers are reused
        // through Update when they already exist, while the exit timer is always rebuilt. In the
        // exit-delay branch, any existing entry or disarm timer is left running.
        if (area.inExitDelay()) {
            area.exitDelayCountDownTimer = new ExitDelayCountDownTimer(listRowDelay, area, listRowPadlock, adapter);
        } else if (area.inDisarmDelay()) {
            if ((area.disarmDelayCountDownTimer == null)) {
                area.disarmDelayCountDownTimer = new DisarmDelayCountDownTimer(listRowDelay, area, listRowPadlock, adapter);
            } else {
                area.disarmDelayCountDownTimer.Update(listRowDelay);
            }
        } else if (area.inEntryDelay()) {
            if ((area.entryDelayCountDownTimer == null)) {
                area.entryDelayCountDownTimer = new EntryDelayCountDownTimer(listRowDelay, area, adapter);
            } else {
                area.entryDelayCountDownTimer.Update(listRowDelay);
            }
        } else {
            if ((area.entryDelayCountDownTimer != null)) {
                area.entryDelayCountDownTimer.cancel();
                area.entryDelayCountDownTimer = null;
            }

            if ((area.exitDelayCountDownTimer != null)) {
                area.exitDelayCountDownTimer.cancel();
                area.exitDelayCountDownTimer = null;
            }

            if ((area.disarmDelayCountDownTimer != null)) {
                area.disarmDelayCountDownTimer.cancel();
                area.disarmDelayCountDownTimer = null;
            }
        }
    }

    private void stopArmAllDisarmAllButtons() {
        this.areaControlSystemFragment.disarmAllBtn.stopBlinking();
        this.areaControlSystemFragment.armAllBtn.stopBlinking();
        this.areaControlSystemFragment.stayAllBtn.stopBlinking();
        this.areaControlSystemFragment.sleepAllBtn.stopBlinking();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first unwinds the current tab's inner screen. It reaches the default handling only
        // when there is nothing to unwind. Tab 1 and other tabs always go to the default.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning false here skips super, so back is not consumed while setup was cut short.
            if (this.tabHost == null) return false;
            boolean processed = true;
            switch (this.tabHost.getCurrentTab()) {
                case 0:
                    processed = showAreaList();
                    break;
                case 2:
                    if (this.pgmFlipper != null && this.pgmFlipper.getDisplayedChild() > 0) {
                        this.pgmFlipper.setDisplayedChild(0);
                    } else processed = false;
                    break;
                case 3:
                    if (this.doorFlipper != null && this.doorFlipper.getDisplayedChild() > 0) {
                        this.doorFlipper.setDisplayedChild(0);
                    } else processed = false;
                    break;
                default:
                    processed = false;
                    break;
            }
            if ((processed)) return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private boolean showAreaList() {
        // Child 1 is the zone list of an area, and back returns to the area list at child 0.
        if (this.flipperAreaZones.getDisplayedChild() == 1) {
            this.flipperAreaZones.setDisplayedChild(0);
            return true;
        }
        return false;
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (item.getGroupId() == R.id.idMenuDoorTypes) {
            if (this.doorListUnlockAdapter == null) return super.onContextItemSelected(item);
            int choice = this.doorListUnlockAdapter.getViewType();
            // The checked state is flipped first, and the bit is then set or cleared to match the
            // new state.
            item.setChecked(!item.isChecked());

            switch (item.getItemId()) {

                case R.id.itemOpen:
                    if (!item.isChecked()) choice = (choice & (~DoorListUnlockAdapter.FILT_OPEN));
                    else choice = (choice | DoorListUnlockAdapter.FILT_OPEN);
                    break;

                case R.id.itemClosed:
                    if (!item.isChecked()) choice = (choice & (~DoorListUnlockAdapter.FILT_CLOSED));
                    else choice = (choice | DoorListUnlockAdapter.FILT_CLOSED);
                    break;

                case R.id.itemUnlocked:
                    if (!item.isChecked()) choice = (choice & (~DoorListUnlockAdapter.FILT_UNLOCKED));
                    else choice = (choice | DoorListUnlockAdapter.FILT_UNLOCKED);
                    break;

                default:
                    return super.onContextItemSelected(item);
            }

            // The adapter's return value is stored rather than the requested choice.
            this.doorViewTypeUnlock_mask = this.doorListUnlockAdapter.setViewType(choice);
            return true;
        }

        // Any context item outside the door filter group is reported as handled and never reaches
        // super.
        return true;
    }

    private void refreshBadges() {

        if ((this.module == null || this.module._panel == null)) return;

        PNPanel _panel = this.module._panel;
        // Badge 0 shows -1 while the panel is in alarm and 0 otherwise. Badge 3 carries the count
        // of unlocked doors.
        BadgeTabManager.getInstance().setBadgeAtIndex((_panel.inAlarm() ? -1 : 0), 0);
        BadgeTabManager.getInstance().setBadgeAtIndex(_panel.doorUnlockedCount(), 3);

    }

    private void refresh() {
        Log.d("REFRESH", "REFRESH begin!!!!!!!!!!!!!!!!!!!!");

        refreshBadges();

        if ((this.tabHost == null)) return;

        switch (this.tabHost.getCurrentTab()) {
            case 0:

                updateToolbar();
                break;
            case 2:

                if (pgmAdapterSwitchVertical != null) {

                    if (this.dualMode) {
                        findViewById(R.id.pgm_save_cancel_layout).setVisibility(View.VISIBLE);
                    }
                    // The "TAB_PGM_CHOOSE" tag switches the PGM tab into selection mode. It shows
                    // save and cancel and hides the tab bar until the tag changes.
                    if (this.tabHost != null && this.tabHost.getTag() != null && this.tabHost.getTag()
                            .equals("TAB_PGM_CHOOSE")) {
                        PgmAdapterSwitchVertical.pgmPlus = true;

                        ((Button) findViewById(R.id.btnSavePGM)).setOnClickListener(this);
                        ((Button) findViewById(R.id.btnCancelPGM)).setOnClickListener(this);

                        this.tabHost.getTabWidget()
                                .setVisibility(View.GONE);
                    } else {
                        PgmAdapterSwitchVertical.pgmPlus = false;

                        if (this.dualMode) {
                            findViewById(R.id.pgm_save_cancel_layout).setVisibility(View.GONE);
                        }

                        ((TextView) findViewById(R.id.select_vod_title)).setVisibility(View.GONE);

                        this.tabHost.getTabWidget()
                                .setVisibility(View.VISIBLE);
                    }

                    pgmAdapterSwitchVertical.notifyDataSetChanged();

                }
                break;
            case 3:

                if (this.doorListUnlockAdapter != null) this.doorListUnlockAdapter.notifyDataSetChanged();
                break;
            default:
                break;
        }


        if (this.module == null || this.module._panel == null) {

        } else {
            // The label is built only once per alarm. showingAlarm becomes true only when an
            // enabled zone is in alarm, and it is reset only after the panel leaves alarm.
            if ((!this.showingAlarm) && this.module._panel.inAlarm()) {
                String title = TranslationManager.getString(R.string.inalarm);
                String data = "";
                try {
                    // Areas are reached through the first zone. A panel with no zones throws here,
                    // and the catch below absorbs it.
                    List<Area> areas = ((Zone) this.module._panel.zones()
                            .get(0))
                            .getArea().panel.getAreas();
                    for (Area a : areas) {
                        if (a.inAlarm()) {
                            data = data + a.getLabel();
                            List<Zone> zones = a.zones();
                            String zoneData = "";
                            for (Zone zone : zones) {
                                if (zone.enabled()) if (zone.inAlarm()) {
                                    if (!zoneData.equals("")) zoneData = zoneData + ", ";
                                    zoneData = zoneData + zone.label();
                                    this.showingAlarm = true;
                                }
                            }

                            // For example, area "A1" with alarmed zones "Z2" and "Z5" adds "A1(Z2,
                            // Z5) ". An area with no alarmed enabled zone adds only its label.
                            if (!zoneData.equals("")) data = data + "(" + zoneData + ") ";
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            if (!this.module._panel.inAlarm()) this.showingAlarm = false;
        }
        Log.d("REFRESH", "!!!!!!!!!!!!!!REFRESH end");
    }

    public void AlertDialog(int msgResourceID, final boolean fFinishActivity) {
        try {
            final Dialog dlg = new Dialog(this);
            dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dlg.setContentView(R.layout.alert_error_codes);

            CharSequence txt = null;
            try {
                txt = getText(msgResourceID);

            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // A bad resource id throws inside getText and leaves txt null. Both that case and an
            // empty text fall back to the connection-lost message.
            if ((txt == null || txt.length() <= 0)) msgResourceID = R.string.ConnectionWithSystemLost;

            TextView tv = (TextView) dlg.findViewById(R.id.text_info);
            tv.setText(getText(msgResourceID));

            Button okBtn = (Button) dlg.findViewById(R.id.btnCancel);
            // if button is clicked, close the custom dialog
            okBtn.setOnClickListener(v -> dlg.dismiss());

            // This runs on any dismissal, including back or the button. So with fFinishActivity
            // set, every way of closing the dialog ends the activity.
            dlg.setOnDismissListener(arg0 -> {
                if ((fFinishActivity)) finish();
            });

            dlg.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    void reloadAreas() {

        if ((isFinishing())) return;
        // The flag stays true while a round is in flight, so overlapping calls return here. It is
        // cleared only when the next round is scheduled.
        if ((this.mReloadAreasRunning)) return;
        BasicRequestSet set;

        this.mReloadAreasRunning = true;
        set = new BasicRequestSet();
        // While the activity is paused, no requests are added, but the empty set still runs.
        // Whether polling continues then depends on its completion callback.
        if (!activityPaused()) {
            if ((this.chosenSiteGlobal != null && this.chosenSiteGlobal.getCameraFromSwanModelArrayList() != null)) {
                int t = this.chosenSiteGlobal.getCameraFromSwanModelArrayList()
                        .size();
                for (int i = 0; i < t; ++i) {
                    CameraFromSwanModel camera = (CameraFromSwanModel) this.chosenSiteGlobal.getCameraFromSwanModelArrayList()
                            .get(i);
                    // The request index is the camera's position in the site list. Cameras without
                    // a valid session are skipped, so indexes can have gaps.
                    if (checkIfSessionKeyAndSessionIdAreValid(camera)) set.addRequest(i, new CameraRequestGetAreas(camera, null));
                }
            }

        }

        set.run(this, new BasicRequestSet.OnCompletionListener() {
            boolean isSuccess = false;
            boolean allSessionOver = false;

            @Override
            public void onRequestCompleted(BasicRequestSet set, int index, BasicRequest.Response response) {
                if ((isFinishing())) return;

                // A missing or unreadable Result-Code falls back to -1, which counts as neither
                // success nor session over.
                int rsult = UtilsKt.getInt(response.getHeader("Result-Code"), -1);
                // A 3 from any single camera marks the whole set as session over, even if another
                // camera succeeded.
                this.allSessionOver = this.allSessionOver || (rsult == 3);
                // Only the first response with code 0 is parsed. Later successful responses from
                // other cameras are ignored.
                if ((!this.isSuccess)) {
                    this.isSuccess = this.isSuccess || (rsult == 0);
                    if ((this.isSuccess)) {
                        mGetAreasResponse = GetAreasResponse.fromJSON(response.data, GetAreasResponse.class);

                        AreaControlSummary areaControl = CameraRequestGetAreas.parseTheAreas(
                                TabMainPanel.this.chosenSiteGlobal, response, RuntimeStatusManager.getInstance().getAreaControlSummary());

                        RuntimeStatusManager.getInstance().setAreaControlSummary(areaControl);

                    }
                }
            }

            @Override
            public void onRequestSetCompleted(BasicRequestSet set) {
                if ((isFinishing())) return;

                // A dropped socket counts only for sites that are not camera-only and that have a
                // socket object. Otherwise only the IP module failure flag stops the blinking
                // buttons.
                boolean disconnected = (!siteWithCamerasOnly && module != null && module._socket != null && module._socket.socket != null
                        && !module._socket.socket.isConnected());
                if ((disconnected || ipModleCommunicatuionFailed)) {
                    stopArmAllDisarmAllButtons();
                }
                areaControlSystemFragment.onStatusDataReceived();

                // On session end, mReloadAreasRunning is left true on purpose. That makes every
                // later reloadAreas call return at once, which ends the polling loop.
                if ((this.allSessionOver) || (!this.allSessionOver && RuntimeStatusManager.getInstance()
                        .isStopKeepAlive())) {
                    Intent intent = new Intent("AllSessionsAreOver");
                    LocalBroadcastManager.getInstance(getApplicationContext())
                            .sendBroadcast(intent);
                    RuntimeStatusManager.getInstance().setSessionOver(true);
                } else {
                    mReloadAreasRunning = false;
                    // The delay is the refresh time in seconds times 1000. For example, a refresh
                    // time of 5 gives 5000 ms. The Handler posts to the looper of the thread that
                    // runs this callback.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            reloadAreas();
                        }
                    }, ConstantsData.getInstance().getGetStatusRefreshTime() * 1000);
                }
            }
        });
    }
}
