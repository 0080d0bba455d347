package com.renvotra.gold.login;

import static com.renvotra.gold.AppRunner.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.renvotra.gold.Activities.AddSiteActivity;
import com.renvotra.gold.Activities.MediaFilesActivity;
import com.renvotra.gold.Activities.SiteLogin;
import com.renvotra.gold.Activities.SitesListActivity;
import com.renvotra.gold.Activities.UpdateCameraActivity;
import com.renvotra.gold.AppRunner;
import com.renvotra.gold.CustomViews.CameraThumbnailListView;
import com.renvotra.gold.Models.CameraFromSwanModel;
import com.renvotra.gold.Models.CameraThumbnailListItemModel;
import com.renvotra.gold.Databases.SitesRepository;
import com.renvotra.gold.Managers.NotificationClickedReceiver;
import com.renvotra.gold.Managers.RuntimeStatusManager;
import com.renvotra.gold.Models.SitesFromDbModel;
import com.renvotra.gold.R;
import com.renvotra.gold.Services.ConnectOrDisconnectToIp150OrPcs;
import com.renvotra.gold.Services.FcmService;
import com.renvotra.gold.Splash;
import com.renvotra.gold.customs.TextInputEditText;
import com.renvotra.gold.Constants.SwanInfo;
import com.renvotra.gold.ShadowPjnathManager;
import com.renvotra.gold.TabMainPanel;
import com.renvotra.gold.panel.ShadowPdxAes128Ecb;
import com.renvotra.gold.panel.ShadowRealTabHost;
import com.renvotra.gold.volley.CloudTestSupport;
import com.renvotra.stubs.camera.CameraHost;
import com.renvotra.stubs.cloud.CloudStandIn;
import com.renvotra.stubs.cloud.TurnStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Login to a cloud site (no static IP): the site and its module are found through the cloud stand-in, and
 * the module is reached through the TURN relay stand-in, which relays to the panel stand-in.
 */
@RunWith(AppRunner.class)
@Config(shadows = {ShadowPdxAes128Ecb.class, ShadowPjnathManager.class, ShadowRealTabHost.class, ShadowRealTabHost.RealTabSpec.class})
public class CloudLoginJobsTest {
    final LoginJobsTest panelLogin = new LoginJobsTest();
    CloudStandIn cloud;
    TurnStandIn turn;
    static SiteLogin siteLogin;   // the last login screen, read by the installer card's test

    @Before
    public void startStandIns() throws Exception {
        turn = new TurnStandIn(0).start();
        SwanInfo.setActualTurn("127.0.0.1");
        SwanInfo.setTurnPort(turn.port());
        cloud = CloudTestSupport.startCloudStandIn();
        panelLogin.startPanel();
        // the site and the module that registered with the cloud from behind the panel stand-in
        cloud.addSite("home", "owner@example.com", "29123456", 30);
        cloud.addModule("71000001", "00:1A:2B:3C:4D:5E", "IP150", "29123456")
                .addProperty("xoraddr", TurnStandIn.xorPeerAddress("127.0.0.1", panelLogin.port));
    }

    @After
    public void stop() throws Exception {
        try {
            panelLogin.stop();
        } finally {
            for (CameraHost camera : cameras) camera.stop();
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            cloud.stop();
            turn.stop();
        }
    }

    @Test
    public void cloudSiteLogsInThroughTheRelayToThePanelScreen() {
        logInFromTheSiteList();
        assertEquals("House", LoginJobsTest.module(panelLogin.screen.get())._panel._areas.get(0).getLabel());
        assertEquals(new InetSocketAddress("127.0.0.1", panelLogin.port), turn.peers.get(0));
    }

    /** A PCS registered to the site since its login: once the panel screen has reconnected, the site knows it as its PCS, and its IP module keeps its own relay address. */
    @Test
    public void aPcsRegisteredSinceTheLoginIsTheSitesPcsOnceThePanelScreenReconnects() throws Exception {
        logInFromTheSiteList();
        // the connection drops once the screen watches it: the panel's first status read is back and the screen's
        // refresh loop waits for its next read (a drop during that first read ends the login, with no reconnect)
        TabMainPanel screen = panelLogin.screen.get();
        LoginJobsTest.waitFor(() -> LoginJobsTest.module(screen)._panel._systemMonitoringStatus.getCount() == 0
                && ReflectionHelpers.<Thread>getField(screen, "refreshThread").getState() == Thread.State.TIMED_WAITING);
        SitesFromDbModel site = RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData();
        String relay = site.getIpModule().getXoradrr();
        cloud.addModule("72000001", "00:1A:2B:3C:4D:5F", "PCS265", "29123456")
                .addProperty("xoraddr", TurnStandIn.xorPeerAddress("127.0.0.1", 1));
        ConnectOrDisconnectToIp150OrPcs.activeSocket.socket.close();
        LoginJobsTest.waitFor(() -> site.getPcs() != null || !relay.equals(site.getIpModule().getXoradrr()));
        assertEquals(relay, site.getIpModule().getXoradrr());
        assertEquals("72000001", site.getPcs().getSerial());
    }

    @Test
    public void eachOfTheSitesTwoCamerasShowsItsThumbnail() throws Exception {
        addCameras();
        logInFromTheSiteList();
        CameraThumbnailListView thumbnails = panelLogin.screen.get().findViewById(R.id.cameraThumbnailList);
        idleUntil(() -> cameras.get(1).setting("Module", "SerialNo").equals(RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData()
                .getCameraFromSwanModelArrayList().get(1).getSerialCameraNumber())   // its info read
                && thumbnails.getData().stream().allMatch(c -> ((CameraThumbnailListItemModel) c).status == CameraThumbnailListItemModel.STATUS_OK));
    }

    @Test
    public void updateAllUpgradesTheCamerasToTheNewerFirmwareFromTheUpdateServer() throws Exception {
        addCameras();
        JsonObject newer = new JsonObject();
        newer.addProperty("Type", "HD78");
        newer.addProperty("Version", "2.3.1");
        newer.addProperty("FileName", "HD78_2.3.1.puf");
        cloud.versions.add(newer);
        System.setProperty("http.proxyHost", "127.0.0.1");   // the update server's fixed address reaches the cloud stand-in
        System.setProperty("http.proxyPort", String.valueOf(cloud.port()));
        logInFromTheSiteList();
        idleUntil(() -> RuntimeStatusManager.getInstance().getCameraUpgradeInfo("hd78") != null
                && "2.3.1".equals(RuntimeStatusManager.getInstance().getCameraUpgradeInfo("hd78").version)
                && RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData().getCameraFromSwanModelArrayList()
                        .stream().allMatch(CameraFromSwanModel::isLoggedIn));   // "Update all" upgrades the cameras logged in
        UpdateCameraActivity update = Robolectric.buildActivity(UpdateCameraActivity.class).setup().get();
        update.findViewById(R.id.update_all_2).performClick();
        idleUntil(() -> cameras.stream().allMatch(c -> String.valueOf(c.setting("Upgrade", "Message")).contains("/HD78_2.3.1.puf")));
    }

    @Test
    public void loginShowsTheCardOfTheSitesInstaller() {
        cloud.installers.put("installer@example.com", "secret");
        JsonObject dealer = new JsonObject();
        dealer.addProperty("name", "Fitter Alarms");
        dealer.addProperty("phone", "555 0100");
        dealer.addProperty("monitorPhone", "555 0199");
        cloud.dealers.put("installer@example.com", dealer);
        cloud.sites.get(0).addProperty("installerEmail", "installer@example.com");
        logInFromTheSiteList();
        View card = siteLogin.findViewById(R.id.installerInfoView);
        idleUntil(() -> "Fitter Alarms".contentEquals(((TextView) card.findViewById(R.id.name)).getText()));
        assertEquals(3, ((ListView) card.findViewById(R.id.detailsList)).getAdapter().getCount());   // monitor and service phones, service e-mail
    }

    /** The installer's dealer info changed since the site's login last showed it: the login shows his new card (its cached one first). */
    @Test
    public void theSitesLoginShowsTheInstallersNewCardOnceHisDealerInfoChanged() {
        cloud.installers.put("installer@example.com", "secret");
        JsonObject dealer = new JsonObject();
        dealer.addProperty("name", "Fitter Alarms");
        dealer.addProperty("phone", "555 0100");
        cloud.dealers.put("installer@example.com", dealer);
        cloud.sites.get(0).addProperty("installerEmail", "installer@example.com");
        addTheSite();
        // the site's row carries its installer's e-mail, as a migrated site's does
        SitesRepository repository = new SitesRepository(RuntimeEnvironment.getApplication());
        repository.open();
        SitesFromDbModel site = repository.getAllSites().get(0);
        site.setInstallerEmail("installer@example.com");
        repository.saveSite(site);
        RuntimeStatusManager.getInstance().validApplicationSession = true;
        Intent open = new Intent(RuntimeEnvironment.getApplication(), SiteLogin.class).putExtra("positionInLV", 0);
        ActivityController<SiteLogin> first = Robolectric.buildActivity(SiteLogin.class, open).setup();
        idleUntil(() -> "Fitter Alarms".contentEquals(((TextView) first.get().findViewById(R.id.installerInfoView).findViewById(R.id.name)).getText()));
        first.pause().stop();

        dealer.addProperty("name", "Fitter Alarms North");
        SiteLogin again = Robolectric.buildActivity(SiteLogin.class, open).setup().get();
        idleUntil(() -> "Fitter Alarms North".contentEquals(((TextView) again.findViewById(R.id.installerInfoView).findViewById(R.id.name)).getText()));
    }

    final List<CameraHost> cameras = new ArrayList<>();

    /** The site's two cameras as the cloud knows them, each a camera stand-in with its module's serial. */
    void addCameras() throws Exception {
        for (int i = 1; i <= 2; i++) {
            CameraHost camera = new CameraHost(0, "paradox", "1234", "0000", "E100000" + i).start();
            cameras.add(camera);
            JsonObject module = cloud.addModule("E100000" + i, "00:11:22:33:44:5" + i, "HD78", "29123456");
            module.addProperty("ipAddress", "127.0.0.1");
            module.addProperty("port", String.valueOf(camera.port()));
            module.addProperty("name", "Camera " + i);
            module.addProperty("lastUpdate", "2026-01-01T00:00:00");
        }
    }

    /** A dual site (its module through the relay, and cameras): a PGM switched on from the PGM tab shows on, and off again. */
    @Test
    public void aDualSitesPgmShowsOnAndOffAgain() throws Exception {
        List<String> events = panelLogin.events();
        addCameras();
        logInFromTheSiteList();
        PanelScreenTestSupport.pgmRow(panelLogin.screen.get(), "Lights");
        ListView pgms = panelLogin.screen.get().findViewById(R.id.lvPGMs);
        for (String to : new String[]{"on", "off"}) {
            PgmJobsTest.row(pgms, "Lights").findViewById(R.id.pgm_config_cb).performClick();
            LoginJobsTest.waitFor(() -> events.contains("event pgm 2 " + to)
                    && ((CheckBox) PgmJobsTest.row(pgms, "Lights").findViewById(R.id.pgm_config_cb)).isChecked() == to.equals("on"));
        }
    }

    /** A video push of the site's camera is tapped: the app's start opens the site's login, and after it the push's clip plays. */
    @Test
    public void aTappedVideoPushPlaysItsClipAfterTheLogin() throws Exception {
        addCameras();
        addTheSite();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Map<String, String> data = new HashMap<>();
        data.put("CustomData", "{\"Type\":4,\"SiteID\":\"home\",\"EventTime\":\"2024-01-02T10:20\",\"ItemId\":\"rec-0001\","
                + "\"SerialNumber\":\"E1000001\",\"ModuleType\":\"HD78\"}");
        data.put("message", "home Front door motion");
        Robolectric.setupService(FcmService.class).onMessageReceived(new RemoteMessage.Builder("app@fcm").setData(data).build());
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        new NotificationClickedReceiver().onReceive(app, shadowOf(shown.contentIntent).getSavedIntent());

        // a user who has agreed to the terms before: the splash opens the site list, which opens the site's login
        app.getSharedPreferences("gdpr_agree", Context.MODE_PRIVATE).edit().putBoolean("gdpr_agree", true).commit();
        app.getSharedPreferences("iAgree", Context.MODE_PRIVATE).edit().putBoolean("iAgree", true).commit();
        Splash splash = Robolectric.buildActivity(Splash.class, shadowOf(app).getNextStartedActivity()).setup().get();
        SitesListActivity list = Robolectric.buildActivity(SitesListActivity.class, LoginJobsTest.nextStartedActivity(splash)).setup().get();
        openPanelScreen(loggedIn(LoginJobsTest.nextStartedActivity(list)));

        Intent clip = LoginJobsTest.nextStartedActivity(panelLogin.screen.get());
        assertEquals("rec-0001", clip.getStringExtra("item_id"));
        MediaFilesActivity player = Robolectric.buildActivity(MediaFilesActivity.class, clip).setup().get();
        ShadowDownloadManager downloads = shadowOf((DownloadManager) player.getSystemService(Context.DOWNLOAD_SERVICE));
        idleUntil(() -> downloads.getRequestCount() == 1);   // the clip the camera listed is fetched to be played
    }

    /** Adds the site by its ID and logs in to it from the site list, up to the connected panel screen. */
    void logInFromTheSiteList() {
        openPanelScreen(panelScreenFromTheSiteList());
    }

    /** Opens the panel screen that a login started, up to its connected panel. */
    void openPanelScreen(Intent panelScreen) {
        panelLogin.screen = Robolectric.buildActivity(TabMainPanel.class, panelScreen);
        panelLogin.screen.setup();
        LoginJobsTest.waitFor(() -> LoginJobsTest.module(panelLogin.screen.get()) != null && LoginJobsTest.module(panelLogin.screen.get())._flags.panelConnected);
    }

    /** Adds the cloud's site "home" by its ID and logs in to it from the site list with the master code; answers the panel screen's intent. */
    public static Intent panelScreenFromTheSiteList() {
        addTheSite();
        // its login opened from the site list; the screen lets the login on once it has refreshed the site from the cloud
        SitesRepository repository = new SitesRepository(RuntimeEnvironment.getApplication());
        repository.open();
        List<SitesFromDbModel> sites = repository.getAllSites();
        int position = 0;
        for (int i = 0; i < sites.size(); i++) if (sites.get(i).getId() > sites.get(position).getId()) position = i;
        RuntimeStatusManager.getInstance().validApplicationSession = true;
        return loggedIn(new Intent(RuntimeEnvironment.getApplication(), SiteLogin.class).putExtra("positionInLV", position));
    }

    /** The site added by its ID from the add-site screen, as the cloud gives it. */
    static void addTheSite() {
        AddSiteActivity add = Robolectric.buildActivity(AddSiteActivity.class).setup().get();
        ((TextInputEditText) add.findViewById(R.id.siteLabel)).setText("Home");
        ((TextInputEditText) add.findViewById(R.id.siteId)).setText("home");
        ((TextInputEditText) add.findViewById(R.id.siteEmail)).setText("owner@example.com");
        add.findViewById(R.id.positiveBtn).performClick();
        idleUntil(() -> shadowOf(add).peekNextStartedActivity() != null);
        // taken off the started screens, so that the wait below is for the login's own next screen
        assertEquals(SitesListActivity.class.getName(), shadowOf(add).getNextStartedActivity().getComponent().getClassName());
    }

    /** Logs in from the site's login screen opened so, with the master code; answers the panel screen's intent. */
    static Intent loggedIn(Intent open) {
        ActivityController<SiteLogin> loginScreen = Robolectric.buildActivity(SiteLogin.class, open).setup();
        SiteLogin login = siteLogin = loginScreen.get();
        ((EditText) login.findViewById(R.id.site_login_user_code_input_et)).setText("1234");
        login.findViewById(R.id.site_login_connect_to_site_btn).performClick();

        idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent panelScreen = shadowOf(login).getNextStartedActivity();
        assertEquals(TabMainPanel.class.getName(), panelScreen.getComponent().getClassName());
        loginScreen.pause().stop();   // covered by the panel screen, as Android leaves it: its site refresh and login timer stop
        return panelScreen;
    }
}
