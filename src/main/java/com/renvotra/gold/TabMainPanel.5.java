package com.renvotra.gold;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import com.renvotra.gold.Activities.About_Activity;
import com.renvotra.gold.Dialogs.AreaControlSystemFragment;
import com.renvotra.gold.Interfaces.IPanel;
import com.renvotra.gold.Managers.GeneralSettingsManager;
import com.renvotra.gold.Managers.RuntimeStatusManager;
import com.renvotra.gold.Managers.TranslationManager;
import com.renvotra.gold.Models.AreaControlModel;
import com.renvotra.gold.Models.AreaControlSummary;
import com.renvotra.gold.Models.CameraFromSwanModel;
import com.renvotra.gold.Models.GeneralSettings;
import com.renvotra.gold.Models.SitesFromDbModel;
import com.renvotra.gold.Widget.WidgetArea;
import com.renvotra.gold.volley.BasicRequest;
import com.renvotra.gold.volley.BasicRequestSet;
import com.renvotra.gold.volley.CameraRequestGetConfig;
import com.renvotra.gold.volley.CameraRequestSetConfig;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

public class TabMainPanel extends InsightBaseActivity implements View.OnClickListener {
    public AreaControlSystemFragment areaControlSystemFragment;
    private boolean dualMode;
    private boolean ip150VersionRecived = true; //check if IP150 is loaded and init and used to show update badge
    private boolean ipModleCommunicatuionFailed;
    private boolean cameraSyncComplete = false; //check if camera loaded and init and used to show update badge
    private boolean needToGoStraitToUpdate = false; //define if going straith to update or wifi setting regarding pop up msg
    private SitesFromDbModel chosenSiteGlobal;
    private ReclickableTabHost tabHost;
    private boolean siteWithCamerasOnly;
    private boolean menuSettingsSyncing;
    private int menuUpdatesCounter;//represent how many update items available
    private boolean blockAllUsersClicked = false;
    private String chosenSiteLabel;
    private PNNeware module = null;
    private ImageView splitter;
    private boolean cameraVersionReceived;

    View loadingOverlay;

    private void initiateVarAndScheduler() {

        chosenSiteGlobal = RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData();
        generalInit();

            getThumbnails();

    }

    private void generalInit() {
        try {

                initCameraThumbnailList();
                findViewById(R.id.systemPgmShortcutListContainer).setVisibility(isLoggedIn() ? View.VISIBLE : View.GONE);

            // PGM buttons are shown only in portrait (orientation 1), only when IP module
            // communication has not failed, and not for a camera-only site whose cameras have PGM
            // enabled.
            if ((!siteWithCamerasOnly || !getPGMEnabledCamera(false)) && !ipModleCommunicatuionFailed && getResources().
                    getConfiguration().orientation == 1) {

                findViewById(R.id.pgm_plus_btn).setVisibility(View.VISIBLE);
                findViewById(R.id.pgm_plus_btn_system).setVisibility(View.VISIBLE);
                findViewById(R.id.pgm_plus_btn_rel).setVisibility(View.VISIBLE);
                checkIFPGMsStoredInDB();
                displaySelectedPGMSOnThumbnails();
            }

            chosenSiteLabel = chosenSiteGlobal.getSiteLabel();

            if (findViewById(R.id.tv_title_of_page) != null)
                ((TextView) findViewById(R.id.tv_title_of_page)).setText(chosenSiteLabel);

            numberOfCamerasFromPmh = chosenSiteGlobal.getCameraFromSwanModelArrayList().size();

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("need to check the click", "ONCLICK!!!");
        }
    }

    private void dimConfigPortrait(final boolean syncConfigState) {

        if (!isFinishing()) {
            if (getResources().getConfiguration().orientation == 1) {

                findViewById(R.id.loading_fragment).setVisibility(View.INVISIBLE);
                findViewById(R.id.back_dim_layout).setVisibility(View.VISIBLE);
                splitter.setVisibility(View.VISIBLE);
                findViewById(R.id.sync_pb).setVisibility(View.GONE);
                findViewById(R.id.loading_status).setVisibility(View.GONE);

            }
        }
    }

    private void dimConfigPortraitForSiteWithoutCameras(final boolean syncConfigState) {
            if (getResources().getConfiguration().orientation == 1) {

                findViewById(R.id.loading_fragment).setVisibility(View.INVISIBLE);

                findViewById(R.id.sync_pb).setVisibility(View.GONE);
                findViewById(R.id.loading_status).setVisibility(View.GONE);

            }
    }

    /**
     * Does nothing until the overlay view has been assigned.
     */
    void toggleLoadingOverlay(boolean enable, String text) {
        if (loadingOverlay == null) return;
        loadingOverlay.setVisibility(enable ? View.VISIBLE : View.GONE);
        ((TextView) findViewById(R.id.loMessage)).setText(text);
    }

    int numberOfCamerasFromPmh;
    int numberOfAreas = 0;

    /**
     * Does nothing until the module, its panel and its area list all exist. The count is reset
     * before each pass so repeated calls don't add up.
     */
    private void updateAreas() {
        if (module != null && module._panel != null && module._panel._areas != null) {
            ArrayList<AreaControlModel> modelsAreaControlArrayList = new ArrayList<>();
            this.numberOfAreas = 0;

            for (Area a : module._panel._areas) {
                modelsAreaControlArrayList.add(new AreaControlModel(a));

                if (a.enabled())
                    this.numberOfAreas++;
            }
            // The summary is created on first use so that the setters below always have a target.
            if (RuntimeStatusManager.getInstance().getAreaControlSummary() == null)
                RuntimeStatusManager.getInstance().setAreaControlSummary(new AreaControlSummary());

            RuntimeStatusManager.getInstance().getAreaControlSummary().
                    setAreaControlModelArrayListFromIPModule(modelsAreaControlArrayList);
            RuntimeStatusManager.getInstance().getAreaControlSummary().setAreasTheOriginal(module._panel._areas);

            // The summary is filled before the fragment is told that status data arrived.
            areaControlSystemFragment.onIp150StatusDataReceived();

            // The settings are read, changed and written back as one unit. extractWidgetAreas
            // reads the site settings again by itself, so it still sees the widget areas saved
            // before this write.
            GeneralSettings.SiteSettings settings = GeneralSettingsManager.getSiteSettings(this, chosenSiteGlobal);
            settings.setSiteAreas(extractAreas(module._panel._areas));
            settings.widgetAreas = extractWidgetAreas(module._panel._areas);
            settings.lastLoginUserId = module._panel._userId;
            settings.supportActionCommands = ((IPanel) module._panel).supportsActionCommands();

            settings.supportPanelWidget = ((IPanel) module._panel).supportZoneAssignment();

            GeneralSettingsManager.setSiteSettings(this, settings);
        }
    }

    /**
     * Rebuilds the widget area list from the panel areas but keeps two user choices from the saved
     * list: the all-selected flag, which lives only on the first entry, and the one area pinned to
     * the widget.
     */
    private ArrayList<WidgetArea> extractWidgetAreas(CopyOnWriteArrayList<Area> areas) {
        ArrayList<WidgetArea> widgetAreas = GeneralSettingsManager.getSiteSettings(this, chosenSiteGlobal).widgetAreas;
        if (widgetAreas == null) widgetAreas = new ArrayList<>();

        boolean isAllAreasSelected = false;
        if (widgetAreas.size() > 0 && widgetAreas.get(0).allSelected) isAllAreasSelected = true;

        // If more than one saved entry is flagged, the last one wins. For example, if the saved
        // entry with areaIndex 2 was flagged, the rebuilt entry whose areaIndex is 2 gets the flag
        // back.
        int addToWidgetAreaIndex = -1;
        for (int i = 0; i < widgetAreas.size(); i++)
            if (widgetAreas.get(i).isAddedToWidget) addToWidgetAreaIndex = widgetAreas.get(i).areaIndex;

        // Clearing must come after both saved choices have been read, because the same list object
        // is reused for the rebuilt entries.
        widgetAreas.clear();

        for (int i = 0; i < areas.size(); i++) {
            widgetAreas.add(new WidgetArea());
            widgetAreas.get(i).enabled = areas.get(i).enabled();
            widgetAreas.get(i).areaLabel = areas.get(i).getLabel();
            widgetAreas.get(i).areaIndex = areas.get(i).get_index();
            widgetAreas.get(i).exitDelayTimer = areas.get(i).exitDelay();

            if (widgetAreas.get(i).areaIndex == addToWidgetAreaIndex)
                widgetAreas.get(i).isAddedToWidget = true;
        }

        // The all-selected flag is carried from the old first entry to the new first entry,
        // whichever area that now is.
        widgetAreas.get(0).allSelected = isAllAreasSelected;
        return widgetAreas;
    }

    /**
     * Returns the labels of enabled areas only, in panel order. For example, four areas with only
     * the second and fourth enabled give a two-element array. An empty first label is taken to
     * mean labels are not loaded yet, so the names from the area summary are used instead, all of
     * them and not only the enabled ones. If neither source has data, the result is an empty
     * array.
     */
    private String[] extractAreas(CopyOnWriteArrayList<Area> areas) {
        String[] siteAreas = new String[0];

        if (areas != null && areas.size() != 0 && !areas.get(0).getLabel().equals("")) {
            int enabledAreas = 0;
            for (Area a : areas)
                if (a.enabled())
                    enabledAreas += 1;

            siteAreas = new String[enabledAreas];

            int availableSiteAreaIndex = 0;
            for (int i = 0; i < areas.size(); i++)
                if (areas.get(i).enabled()) {
                    siteAreas[availableSiteAreaIndex] = areas.get(i).getLabel();
                    availableSiteAreaIndex += 1;
                }

        } else if (RuntimeStatusManager.getInstance().getAreaControlSummary() != null &&
                RuntimeStatusManager.getInstance().getAreaControlSummary().getAreaControlModelArrayList() != null) {
            ArrayList<AreaControlModel> areasNew = RuntimeStatusManager.getInstance().getAreaControlSummary().getAreaControlModelArrayList();
            siteAreas = new String[areasNew.size()];
            for (int i = 0; i < areasNew.size(); i++)
                siteAreas[i] = areasNew.get(i).getAreaName();
        }

        return siteAreas;
    }

    /**
     * The tab order set here fixes the indices used by setTabEnabled. The layout's tab host and
     * tab widget must be a ReclickableTabHost and a BadgeTabWidget, or the casts fail.
     */
    private void setupTabHost() {
        TabHost tabHostWidget = (TabHost) findViewById(android.R.id.tabhost);
        tabHostWidget.setup();
        tabHost = (ReclickableTabHost) tabHostWidget;
        // Tabs stay disabled while they are being added and are turned on only after all four
        // exist.
        tabHost.setEnabled(false);

        View view = LayoutInflater.from(this).inflate(R.layout.custom_tab, tabHost.getTabWidget(), false);

        ((TextView)view.findViewById(R.id.tab_text)).setText(TranslationManager.getString(R.string.security_tab));

        ((ImageView)view.findViewById(R.id.tab_icon)).setImageResource(R.drawable.tab_system_icon_bar);
        ((ImageView)view.findViewById(R.id.tab_icon)).setScaleType(ImageView.ScaleType.FIT_XY);

        tabHost.addTab(tabHost.newTabSpec("tbSys").setContent(R.id.layout_tab_one)
                .setIndicator(view));

        view = LayoutInflater.from(this).inflate(R.layout.custom_tab, tabHost.getTabWidget(), false);

        ((TextView)view.findViewById(R.id.tab_text)).setText(TranslationManager.getString(R.string.video_tab));
        ((ImageView)view.findViewById(R.id.tab_icon)).setImageResource(R.drawable.tab_cameras_icon_bar);
        tabHost.addTab(tabHost.newTabSpec("tbCam").setContent(R.id.layout_tab_two)
                .setIndicator(view));

        view = LayoutInflater.from(this).inflate(R.layout.custom_tab, tabHost.getTabWidget(), false);

        ((TextView)view.findViewById(R.id.tab_text)).setText(TranslationManager.getString(R.string.pgm_tab));
        ((ImageView)view.findViewById(R.id.tab_icon)).setImageResource(R.drawable.tab_pgm_icon_bar);

        tabHost.addTab(tabHost.newTabSpec("tbPGM").setContent(R.id.layout_tab_four)
                .setIndicator(view));

        view = LayoutInflater.from(this).inflate(R.layout.custom_tab, tabHost.getTabWidget(), false);

        ((TextView)view.findViewById(R.id.tab_text)).setText(TranslationManager.getString(R.string.access));
        ((ImageView)view.findViewById(R.id.tab_icon)).setImageResource(R.drawable.tab_door_icon_bar);

        tabHost.addTab(tabHost.newTabSpec("tbDoor").setContent(R.id.layout_tab_six)
                .setIndicator(view));

        for (int i=0; i<tabHost.getTabWidget().getChildCount(); i++)
            tabHost.getTabWidget().getChildAt(i).setBackgroundResource(R.drawable.tab_indicator_v4);

        if (siteWithCamerasOnly) {
            findViewById(R.id.pgm_plus_btn).setOnClickListener(this);
            findViewById(R.id.pgm_plus_btn_system).setOnClickListener(this);
        }

        setTabHostEnabled(true);
        final BadgeTabWidget tabWidget = (BadgeTabWidget) tabHost.getTabWidget();
        BadgeTabManager.getInstance().init(tabWidget);
        updateToolbar();
    }

    private void setModuleDataForStaticSite() {
        if (chosenSiteGlobal != null && chosenSiteGlobal.isStaticIpOnlySite()) {
            // Version is stored as hex "swVer.swRev" in lowercase. For example, _swVer 0x4 and
            // _swRev 0x2A give "4.2a".
            chosenSiteGlobal.getIpModule().setVersion(Integer.toHexString(module._swVer) + "." +
                    Integer.toHexString(module._swRev));
            chosenSiteGlobal.getIpModule().setSerial(Integer.toHexString(module._serNo));
        }
    }

    private void checkStaticIpOnlySite() {
        if (chosenSiteGlobal != null && chosenSiteGlobal.isStaticIpOnlySite()) {
            // Tab indices follow the order in setupTabHost (0 system, 1 cameras, 2 PGM, 3 door),
            // so this turns off the camera and door tabs. Changing the tab order there changes
            // which tabs this affects.
            setTabEnabled(1, false);
            setTabEnabled(3, false);
        }
    }

    private void enableSyncSettingsMenu() {
        // Marking camera sync complete is one of the conditions the update badge logic waits for.
        menuSettingsSyncing = false;
        cameraSyncComplete = true;
        RuntimeStatusManager.getInstance().setSyncIsFinnished(true);
        validateSmartPushSettings();
    }

    private void validateSmartPushSettings() {
        if (isMasterUserInCamera()) {
            reloadSmartPush();
        }
    }

    /**
     * requests the system config from every camera with a valid session and parses the answers
     */
    private void getSystemData() {
        // The request key is the camera's position in the site list, so the callback can find the
        // camera by key. Cameras without a valid session are skipped and leave gaps in the keys.
        BasicRequestSet set = new BasicRequestSet();

        if (chosenSiteGlobal != null && chosenSiteGlobal.getCameraFromSwanModelArrayList() != null) {
            int size = chosenSiteGlobal.getCameraFromSwanModelArrayList().size();
            for (int i = 0; i < size; i++) {
                CameraFromSwanModel cam = chosenSiteGlobal.getCameraFromSwanModelArrayList().get(i);
                if (checkIfSessionKeyAndSessionIdAreValid(cam)) {
                    CameraRequestGetConfig requestGetConfig = new CameraRequestGetConfig(cam,
                            null).requestGetSystem();

                    requestGetConfig.setTag("UTF8");
                    set.addRequest(i, requestGetConfig);
                }
            }
        }

            set.run(this, new BasicRequestSet.OnCompletionListener() {
                @Override
                public void onRequestCompleted(BasicRequestSet requestSet, int key, BasicRequest.Response response) {
                    // Answers that arrive after the activity starts finishing are dropped.
                    if (!TabMainPanel.this.isFinishing())
                        CameraRequestGetConfig.parseTheCameraData(response.data,
                                chosenSiteGlobal.getCameraFromSwanModelArrayList().get(key), "System");
                }

                @Override
                public void onRequestSetCompleted(BasicRequestSet requestSet) {

                }
            });
    }


    private void startBlockUsersService() {
        if (chosenSiteGlobal != null) {
            BasicRequestSet requestSet = new BasicRequestSet();
            if (chosenSiteGlobal.getCameraFromSwanModelArrayList() != null &&
                    chosenSiteGlobal.getCameraFromSwanModelArrayList().size() > 0) {
                // The new privacy state is the opposite of the first camera's current state, and
                // it is sent to every camera. This makes the first camera's state decide the
                // toggle for the whole site.
                boolean privMode = !chosenSiteGlobal.getCameraFromSwanModelArrayList().get(0).getPrivacyModeStatus();
                int size = chosenSiteGlobal.getCameraFromSwanModelArrayList().size();
                for (int i = 0; i < size; i++) {

                    CameraFromSwanModel camera = chosenSiteGlobal.getCameraFromSwanModelArrayList().get(i);

                    if (checkIfSessionKeyAndSessionIdAreValid(camera)) {

                        CameraRequestSetConfig set = new CameraRequestSetConfig(camera, null).
                                requestBlockUsers(chosenSiteGlobal, camera, RuntimeStatusManager.getInstance().
                                        getGeneralSettings(), privMode);
                        requestSet.addRequest(i, set);
                    }
                }
            }
                requestSet.run(TabMainPanel.this,
                        new BasicRequestSet.OnCompletionListener() {
                            // Becomes true once any camera answers with Result-Code 0. A missing
                            // header counts as -1, which is a failure.
                            boolean isSuccess = false;
                            @Override
                            public void onRequestCompleted(BasicRequestSet requestSet, int key, BasicRequest.Response response) {
                                if (!TabMainPanel.this.isFinishing() && !isSuccess) {
                                    int newResCode = UtilsKt.getInt(response.getHeader("Result-Code"), -1);
                                    if (newResCode == 0) {
                                        isSuccess = true;
                                    }
                                }

                            }

                            @Override
                            public void onRequestSetCompleted(BasicRequestSet requestSet) {
                                // Local privacy flags change only if at least one camera accepted
                                // the request and the request came from a block-all click. The
                                // click flag is cleared so one click is applied only once.
                                if (!TabMainPanel.this.isFinishing() && isSuccess && blockAllUsersClicked) {
                                    blockAllUsersClicked = false;
                                    if (chosenSiteGlobal.getCameraFromSwanModelArrayList() != null &&
                                            chosenSiteGlobal.getCameraFromSwanModelArrayList().size() > 0) {
                                        // The new state is worked out again from the first
                                        // camera's current state, the same way as when the request
                                        // was sent.
                                        boolean privMode = !chosenSiteGlobal.getCameraFromSwanModelArrayList().get(0).getPrivacyModeStatus();
                                        for (CameraFromSwanModel camera : chosenSiteGlobal.getCameraFromSwanModelArrayList())
                                            camera.setPrivacyModeStatus(privMode);
                                    }
                                }
                            }
                        });

        }
    }

    private void handleAboutUpdateMenuOptionInit() {        // this code handle about/update options when swan site has Swan+PMH/PMH only and static Ip site
        // Runs when no site is chosen, or for a site that is not static-IP-only when the user is
        // master on the camera or on the panel.
        if (chosenSiteGlobal == null || (!chosenSiteGlobal.isStaticIpOnlySite() && (isMasterUserInCamera() || isMasterUserInPanel()))) {

            // Here the menu counter holds only camera updates, while the total also counts IP150
            // and PCS. For example, 2 cameras plus IP150 give a counter of 2 and a total of 3.
            if (cameraSyncComplete && ip150VersionRecived && cameraVersionReceived) {

                boolean ip150NeedUpdate = About_Activity.Companion.isIp150NeedsUpdate();
                boolean pcsNeedUpdate = About_Activity.Companion.isPcsNeedsUpdate();

                int totalUpdates = About_Activity.Companion.
                        getNumberOfCamerasForUpdate(chosenSiteGlobal,
                                RuntimeStatusManager.getInstance().getCameraUpgradeInfoList());
                this.menuUpdatesCounter = totalUpdates;

                if (ip150NeedUpdate)
                    totalUpdates++;

                if (pcsNeedUpdate)
                    totalUpdates++;

                // In the first two branches the go-to-update flag is only ever set, never cleared.
                // Only the panel-only branch resets it.
                if (totalUpdates != 0)
                    needToGoStraitToUpdate = true;


            } else if (cameraSyncComplete && siteWithCamerasOnly && cameraVersionReceived) {

                this.menuUpdatesCounter = About_Activity.Companion.
                        getNumberOfCamerasForUpdate(chosenSiteGlobal,
                                RuntimeStatusManager.getInstance().getCameraUpgradeInfoList());

                if (this.menuUpdatesCounter != 0)
                    needToGoStraitToUpdate = true;

            } else if (!siteWithCamerasOnly &&
                    !dualMode && ip150VersionRecived) {

                boolean ip150NeedUpdate = About_Activity.Companion.isIp150NeedsUpdate();
                boolean pcsNeedUpdate = About_Activity.Companion.isPcsNeedsUpdate();

                int totalnewVersions = 0;
                if (ip150NeedUpdate)
                    totalnewVersions++;

                if (pcsNeedUpdate)
                    totalnewVersions++;

                if (totalnewVersions != 0) {
                    needToGoStraitToUpdate = true;
                    menuUpdatesCounter = totalnewVersions;
                } else {
                    needToGoStraitToUpdate = false;
                    menuUpdatesCounter = 0;
                }
            }
        }
    }

    private void startNextActivity(Class nameOfClass, Intent aboutIntent) {

        aboutIntent.putExtra("about_type", 2);

        // The about screen is told the site type. It is IP module only when the site is neither
        // dual mode nor camera-only.
        aboutIntent.putExtra("ipModuleOnly",
                !dualMode && !siteWithCamerasOnly);

        aboutIntent.putExtra("camerasOnly", siteWithCamerasOnly);

        aboutIntent.setClass(this, nameOfClass);
        startActivity(aboutIntent);
        overridePendingTransition(R.anim.right_to_left_anim_forward, R.anim.left_to_righ_anim_forward);

    }
}
