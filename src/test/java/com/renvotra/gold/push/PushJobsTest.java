/*
 * Tests each push job from the system event or screen that starts it: FCM messages stored and
 * shown as notifications, panic dialogs in TransparentActivity, the ringtone picker, the boot
 * receiver and keep-alive service, token and filter sync with a local cloud server, smart push on
 * a local camera host, and the area and PGM widgets against a child panel host. setUp creates the
 * "Home" site that every test and push payload refers to. The cloud and camera servers are built
 * with port 0, and the tests read the real port back and stop the servers in finally blocks.
 * widgetOnPanel records each host process in hosts, which stopHosts uses to end the widget
 * connection and kill the processes.
 */
package com.renvotra.gold.push;

import static com.renvotra.gold.AppRunner.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renvotra.gold.Activities.PushConfigurationActivity;
import com.renvotra.gold.Activities.SelectRingtoneActivity;
import com.renvotra.gold.Activities.SitesListActivity;
import com.renvotra.gold.Activities.SmartPushConfiguration;
import com.renvotra.gold.Activities.TransparentActivity;
import com.renvotra.gold.Activities.WidgetSiteListSelectionActivity;
import com.renvotra.gold.AppRunner;
import com.renvotra.gold.Constants.SwanInfo;
import com.renvotra.gold.CustomViews.OnOffSwitch;
import com.renvotra.gold.CustomViews.RingtonesListView;
import com.renvotra.gold.Databases.PushRepository;
import com.renvotra.gold.Dialogs.PanicNotificationDialog;
import com.renvotra.gold.Databases.SitesRepository;
import com.renvotra.gold.Managers.GeneralSettingsManager;
import com.renvotra.gold.Managers.NotificationClickedReceiver;
import com.renvotra.gold.Managers.RuntimeStatusManager;
import com.renvotra.gold.Models.CameraFromSwanModel;
import com.renvotra.gold.Models.GeneralSettings;
import com.renvotra.gold.Models.Hd88Model;
import com.renvotra.gold.Models.PushModel;
import com.renvotra.gold.Models.Ringtone;
import com.renvotra.gold.Models.SitesFromDbModel;
import com.renvotra.gold.PushPreferences;
import com.renvotra.gold.R;
import com.renvotra.gold.Services.FcmService;
import com.renvotra.gold.Services.KeepAliveService;
import com.renvotra.gold.Splash;
import com.renvotra.gold.Widget.WidgetArea;
import com.renvotra.gold.ShadowPjnathManager;
import com.renvotra.gold.volley.BasicIterativeRequestSet;
import com.renvotra.gold.volley.BasicRequest;
import com.renvotra.gold.volley.BasicRequestSet;
import com.renvotra.gold.volley.CameraLoginProcess;
import com.renvotra.stubs.camera.CameraHost;
import com.renvotra.stubs.cloud.CloudStandIn;

import com.renvotra.gold.Managers.PgmCommunicationBackground;
import com.renvotra.gold.Models.StaticIpData;
import com.renvotra.gold.Widget.SimpleWidgetParadox;
import org.junit.After;
import org.robolectric.util.ReflectionHelpers;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * The push part's jobs, each from the system event or screen that starts it.
 */
@RunWith(AppRunner.class)
@Config(shadows = {ShadowPjnathManager.class, com.renvotra.gold.panel.ShadowPdxAes128Ecb.class})
public class PushJobsTest {
    // The application that every repository, settings and shadow call below goes through.
    Application app;
    // A new site is created for each test; several tests then change its swan data, password or
    // cameras in memory only.
    SitesFromDbModel site;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        SitesRepository sites = new SitesRepository(app);
        sites.open();
        // "Home" is the SiteID that each push payload carries, and the key that getPushForSite and
        // deletePushBySiteId use. Its name and email also make up the push registration key seeded
        // in pushConfigurationSavesTheChosenEvents.
        site = sites.createSite("Home", "Home", "home@mail.example", "", "", "", 1, "");
    }

    /** An incoming push is shown as its notification, lands in the site's push list, and a tap opens the app on it. */
    @Test
    public void incomingPushIsShownListedAndOpensTheApp() {
        Map<String, String> data = new HashMap<>();
        // Type 10 is stored and read back as the string "10".
        data.put("CustomData", "{\"Type\":10,\"SiteID\":\"Home\",\"EventTime\":\"2024-01-02T10:20\",\"ItemId\":\"\",\"SerialNumber\":\"12345678\"}");
        data.put("message", "Home Area1");
        // setupService creates the service, and onMessageReceived is called directly, as FCM would
        // call it.
        Robolectric.setupService(FcmService.class).onMessageReceived(new RemoteMessage.Builder("app@fcm").setData(data).build());

        List<PushModel> pushes = new PushRepository(app).getPushForSite("Home");
        assertEquals(1, pushes.size());
        assertEquals("10", pushes.get(0).getType());
        // The notification id is the push's database id cast to int, so the stored push leads to
        // its notification.
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification((int) pushes.get(0).getId());
        assertEquals("Home", shown.extras.getString(Notification.EXTRA_TITLE));
        assertTrue(shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString().endsWith("Area1"));

        // The saved intent from the notification's PendingIntent goes straight to the receiver, as
        // a tap would send it. The receiver then starts Splash with the push id in a long array
        // and the site id.
        new NotificationClickedReceiver().onReceive(app, shadowOf(shown.contentIntent).getSavedIntent());
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Splash.class.getName(), opened.getComponent().getClassName());
        assertEquals(pushes.get(0).getId(), opened.getLongArrayExtra("pushNotificationToPlay")[0]);
        assertEquals("Home", opened.getStringExtra("SiteID"));
    }

    /** A missing-module push names the serial its raw data carries, also when its first two bytes cancel out (0x01, 0xFF). */
    @Test
    public void missingModulePushShowsTheSerialOfItsRawData() {
        Map<String, String> data = new HashMap<>();
        // raw holds 01FF1234 after ten zero bytes; the assertion below looks for those eight hex
        // digits in the notification text.
        data.put("CustomData", "{\"Type\":53,\"SiteID\":\"Home\",\"EventTime\":\"2024-01-02T10:20\",\"ItemId\":\"\",\"SerialNumber\":\"12345678\","
                + "\"panel_type\":\"MG5050\",\"raw\":\"0000000000000000000001FF1234000000000000000000\",\"rawarealabel\":\"4D6F64756C65\"}");
        data.put("message", "Home Module");
        Robolectric.setupService(FcmService.class).onMessageReceived(new RemoteMessage.Builder("app@fcm").setData(data).build());

        List<PushModel> pushes = new PushRepository(app).getPushForSite("Home");
        assertEquals(1, pushes.size());
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification((int) pushes.get(0).getId());
        // The shown text is also the failure message, so a mismatch prints what was shown.
        assertTrue(shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString(),
                shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString().contains("01FF1234"));
    }

    /** An emergency panic sent from the app, pushed while the app is in front on the site list, opens its dialog at once. */
    @Test
    public void panicPushOpensItsDialogWhileTheAppIsInFront() {
        Intent opened = panicPushedWhileTheSiteListIsInFront();
        TransparentActivity screen = Robolectric.buildActivity(TransparentActivity.class, opened).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog is expected to be the activity's first fragment.
        PanicNotificationDialog dialog = (PanicNotificationDialog) screen.getSupportFragmentManager().getFragments().get(0);
        assertTrue(((TextView) dialog.requireView().findViewById(R.id.pndTitle)).getText().toString().contains("Anna"));
    }

    /** The call button of a panic dialog, the call permission refused before and not given in the settings either: the number goes to the dialer. */
    @Test
    public void panicCallWithoutThePermissionOpensTheDialer() {
        Intent opened = panicPushedWhileTheSiteListIsInFront();
        TransparentActivity screen = Robolectric.buildActivity(TransparentActivity.class, opened).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // With the rationale flag on, CALL_PHONE counts as refused before, so the call button
        // leads to the settings prompt rather than the permission request.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE, true);
        PanicNotificationDialog dialog = (PanicNotificationDialog) screen.getSupportFragmentManager().getFragments().get(0);
        dialog.requireView().findViewById(R.id.pndPositiveBtn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();   // to the app's settings
        shadowOf(Looper.getMainLooper()).idle();
        // Answers the settings screen the app started with RESULT_CANCELED, as if the user came
        // back without granting the permission. The app then falls back to ACTION_DIAL with the
        // push's phone number.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        Intent call = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:+100", call.getDataString());
    }

    /** The panic dialog's screen recreated (a rotation): the dialog comes back with the panic's sender. */
    @Test
    public void panicDialogKeepsItsPushWhenItsScreenIsRecreated() {
        ActivityController<TransparentActivity> screen = Robolectric.buildActivity(TransparentActivity.class, panicPushedWhileTheSiteListIsInFront()).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // recreate destroys the activity and builds a new instance with saved state, so the
        // dialogs checked below are restored ones.
        screen.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment dialog : screen.get().getSupportFragmentManager().getFragments())
            assertTrue(((TextView) dialog.requireView().findViewById(R.id.pndTitle)).getText().toString().contains("Anna"));
    }

    /** A panic push deleted before its dialog's screen opens: the screen closes instead of staying on top with nothing. */
    @Test
    public void panicScreenClosesWhenItsPushIsGone() {
        Intent opened = panicPushedWhileTheSiteListIsInFront();
        // The pushes are deleted before the screen is built, so the push the intent refers to no
        // longer exists.
        new PushRepository(app).deletePushBySiteId("Home");
        TransparentActivity screen = Robolectric.buildActivity(TransparentActivity.class, opened).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
    }

    /** A bundled sound tapped in the picker becomes the setting's ringtone and plays. */
    @Test
    public void chosenRingtoneIsStoredAndPlayed() throws Exception {
        // the app's start copies its bundled sounds into the folder (clearing it first) in the background
        ThreadPoolExecutor background = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long end = System.currentTimeMillis() + 15000;
        while (background.getCompletedTaskCount() < background.getTaskCount() && System.currentTimeMillis() < end) Thread.sleep(5);
        File chime = new File(GeneralSettingsManager.getRingtoneFolder(app), "Chime.mp3");
        // Registers the file's path with a 1000 ms duration and no preparation delay; without an
        // entry, Robolectric's shadow player rejects the data source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(chime.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(1000, 0));

        // Setting type 202 is the same key read back by getRingtoneSetting below.
        SelectRingtoneActivity picker = Robolectric.buildActivity(SelectRingtoneActivity.class,
                new Intent(app, SelectRingtoneActivity.class).putExtra("setting_type", 202)).setup().get();
        RingtonesListView list = picker.findViewById(R.id.ringtoneList);
        int row = 0;
        while (list.getData().get(row).ringtone == null || !chime.getAbsolutePath().equals(list.getData().get(row).ringtone.uri)) row++;
        list.performItemClick(null, row, 0);
        shadowOf(Looper.getMainLooper()).idle();

        // The settings are read with a null site, as the picker was opened without one.
        assertEquals(chime.getAbsolutePath(), GeneralSettingsManager.getSiteSettings(app, null).getRingtoneSetting(202).ringtone.uri);
        assertEquals(Ringtone.PLAYBACK_STATUS_PLAYING, list.getData().get(row).ringtone.playbackStatus);
    }

    /** After a reboot the keep-alive service starts only when the background notifications setting is on. */
    @Test
    public void bootStartsKeepAliveOnlyWhenTheSettingIsOn() {
        // The first broadcast is sent with the setting at its default, so this checks that the
        // default starts nothing.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedService());

        GeneralSettingsManager.setBackgroundNotificationsServiceEnabled(app, true);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(KeepAliveService.class.getName(), started.getComponent().getClassName());

        // Flags 0 and start id 1; the service is expected to go to the foreground with a
        // notification on its first start command.
        KeepAliveService service = Robolectric.buildService(KeepAliveService.class, started).create().startCommand(0, 1).get();
        assertNotNull(shadowOf(service).getLastForegroundNotification());
    }

    /** A new push token is synced with the cloud, which records it for the device, and the sync is remembered as sent. */
    @Test
    @Config(shadows = ShadowFirebaseInstanceId.class)
    public void newTokenIsSyncedWithTheCloud() throws Exception {
        // Built with port 0; port() gives the real port for the cloud address below.
        CloudStandIn cloud = new CloudStandIn(0).start();
        try {
            // Points the app's cloud address at the local server.
            SwanInfo.setActualSwan("127.0.0.1:" + cloud.port());
            // Reset so that the loop below waits for this sync and not an earlier one.
            PushPreferences.setTokenSent(app, false);
            FirebaseInstanceId host = FirebaseInstanceId.getInstance();
            Robolectric.setupService(FcmService.class).onNewToken(host.getToken());
            long end = System.currentTimeMillis() + 15000;
            // Runs the main looper and sleeps between passes so results from the request thread
            // are posted and handled, for at most 15 s.
            while (!PushPreferences.getTokenSent(app) && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(5);
            }
            assertTrue(PushPreferences.getTokenSent(app));
            // The cloud keeps devices under the instance id, and the stored token must equal the
            // one handed to onNewToken.
            assertEquals(host.getToken(), cloud.pushDevices.get(host.getId()).get("pushToken").getAsString());
        } finally {
            cloud.stop();
        }
    }
    /** Push settings: a category turned off is saved at the cloud as the site's chosen events and kept for the site. */
    @Test
    public void pushConfigurationSavesTheChosenEvents() throws Exception {
        CloudStandIn cloud = new CloudStandIn(0).start();
        try {
            SwanInfo.setActualSwan("127.0.0.1:" + cloud.port());
            // Seeds the site's existing registration with all three categories on, in both filter
            // and master_filter.
            cloud.pushRegistrations.put("Home|home@mail.example|", JsonParser.parseString(
                    "{\"filter\":{\"Alarm/Panic\":true,\"Arm/Disarm\":true,\"Troubles\":true},"
                    + "\"master_filter\":{\"Alarm/Panic\":true,\"Arm/Disarm\":true,\"Troubles\":true}}").getAsJsonObject());
            // Gives the site one IP150 module; this change is kept only in memory.
            site.setSiteSwanData("{\"module\":[{\"serial\":\"71000001\",\"type\":\"IP150\",\"mac\":\"00:1A:2B:3C:4D:5E\","
                    + "\"ipAddress\":\"127.0.0.1\",\"port\":\"80\",\"version\":\"5.0.1\"}]}");
            // The activity is built without extras, so the site comes from this runtime state; the
            // finally block clears it for later tests.
            RuntimeStatusManager.getInstance().setSiteLoginOneSiteSwanData(site);
            PushConfigurationActivity screen = Robolectric.buildActivity(PushConfigurationActivity.class).setup().get();
            CheckBox troubles = ((OnOffSwitch) screen.findViewById(R.id.troubles_push_cb)).checkbox;
            // Waits until the settings have loaded and the troubles switch is on and enabled, so
            // the click below turns it off.
            idleUntil(() -> site.getUserPushSettings() != null && troubles.isChecked() && troubles.isEnabled());

            // The switch is marked pressed before the click, as a real touch would leave it.
            troubles.setPressed(true);
            troubles.performClick();
            idleUntil(() -> !site.getUserPushSettings().troubles);
            // The saved registration is the one with an "email" field; the seeded entry has none.
            JsonObject saved = cloud.pushRegistrations.values().stream().filter(j -> j.has("email")).findFirst().get();
            assertFalse(saved.getAsJsonObject("filter").get("Troubles").getAsBoolean());
            assertTrue(saved.getAsJsonObject("filter").get("Arm/Disarm").getAsBoolean());
            assertFalse(troubles.isChecked());
        } finally {
            RuntimeStatusManager.getInstance().setSiteLoginOneSiteSwanData(null);
            cloud.stop();
        }
    }

    /** Smart push: video notifications with a 60-minute smart push are saved on the logged-in camera. */
    @Test
    public void smartPushSettingsAreSavedOnTheCamera() throws Exception {
        // Built with port 0; the same server password is set on the site below for the camera
        // login.
        CameraHost host = new CameraHost(0, "paradox", "1234", "0000").start();
        try {
            CameraFromSwanModel camera = new Hd88Model("127.0.0.1", String.valueOf(host.port()), "Front", "00:11:22:33:44:55", "wifi");
            site.setSiteServerPassword("paradox");
            site.setCameraFromSwanModelArrayList(new ArrayList<>(Arrays.asList(camera)));
            // Logs in camera 0 with user code "1234"; the listener only marks the whole set as
            // done.
            CameraLoginProcess login = new CameraLoginProcess(site, 0, "1234", false);
            boolean[] loggedIn = new boolean[1];
            login.run(app, new BasicIterativeRequestSet.OnCompletionListener() {
                public void onRequestCompleted(BasicIterativeRequestSet set, int key, BasicRequest.Response response) { }
                public void onRequestSetCompleted(BasicRequestSet set) { loggedIn[0] = true; }
            });
            idleUntil(() -> loggedIn[0]);
            RuntimeStatusManager.getInstance().setSiteLoginOneSiteSwanData(site);

            // cameraNumber 0 selects the camera placed in the site's list above.
            SmartPushConfiguration screen = Robolectric.buildActivity(SmartPushConfiguration.class,
                    new Intent(app, SmartPushConfiguration.class).putExtra("cameraNumber", 0)).setup().get();
            ((OnOffSwitch) screen.findViewById(R.id.smart_push_configuration_cb)).checkbox.performClick();
            ((Spinner) screen.findViewById(R.id.time_spinner)).setSelection(2);
            screen.findViewById(R.id.smart_push_save_btn).performClick();
            // The screen finishes after the save, and the result and camera fields are checked
            // only after that.
            idleUntil(screen::isFinishing);

            assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
            assertTrue(camera.isVideoNotificationEnabled());
            // The spinner's third entry is expected to give 60 minutes.
            assertEquals(60, camera.getSmartPushTime());
        } finally {
            RuntimeStatusManager.getInstance().setSiteLoginOneSiteSwanData(null);
            host.stop();
        }
    }

    /** The area widget's set-up lists the site's areas as its last login stored them; the one ticked is kept for the widget. */
    @Test
    public void widgetSetupListsTheSiteAreasAndKeepsTheChosenOne() {
        // Stores two enabled areas as a login would, with action commands supported.
        GeneralSettings.SiteSettings settings = GeneralSettingsManager.getSiteSettings(app, site);
        settings.supportActionCommands = true;
        settings.widgetAreas = new ArrayList<>();
        for (String label : new String[]{"House", "Garage"}) {
            WidgetArea area = new WidgetArea();
            area.areaLabel = label;
            area.enabled = true;
            // Taken from the list size, so House gets index 0 and Garage index 1.
            area.areaIndex = settings.widgetAreas.size();
            settings.widgetAreas.add(area);
        }
        GeneralSettingsManager.setSiteSettings(app, settings);

        WidgetSiteListSelectionActivity setup = Robolectric.buildActivity(WidgetSiteListSelectionActivity.class,
                new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7)).setup().get();
        ((ListView) setup.findViewById(R.id.widget_site_list_lv)).performItemClick(null, 0, 0);
        ListView areas = setup.findViewById(R.id.lvAreas);
        assertEquals(2, areas.getAdapter().getCount());
        // Builds Garage's row from the adapter and ticks it through its checkbox.
        View garage = areas.getAdapter().getView(1, null, areas);
        assertEquals("Garage", ((TextView) garage.findViewById(R.id.PGM_label)).getText().toString());
        garage.findViewById(R.id.pgm_selected).performClick();
        // Saves directly through the screen's handler, with no view.
        setup.fireSavePgms(null);

        assertEquals(Activity.RESULT_OK, shadowOf(setup).getResultCode());
        List<WidgetArea> saved = GeneralSettingsManager.getSiteSettings(app, site).widgetAreas;
        // Index 1 is Garage, the only area ticked.
        assertTrue(saved.get(1).isAddedToWidget);
        assertFalse(saved.get(0).isAddedToWidget);
    }

    /** The panel stand-in, a static-IP site on it logged in as the widget's, and a widget set up on it; events are collected. */
    List<String> widgetOnPanel(boolean supportPanelWidget, PgmCommunicationBackground[] background) throws Exception {
        // The same panel host launch as in TabMainPanelTest, with the port read back from its
        // first line.
        Process host = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/panel/PanelHost.java", "0",
                "paradox", "1234", "mgsp").redirectErrorStream(true).start();
        // Recorded here so that stopHosts ends the process whether the test passes or fails.
        hosts.add(host);
        BufferedReader out = new BufferedReader(new InputStreamReader(host.getInputStream()));
        int port = Integer.parseInt(out.readLine().substring("listening ".length()));
        // A copy-on-write list, because the reader thread appends while the test thread checks
        // contains.
        List<String> events = new java.util.concurrent.CopyOnWriteArrayList<>();
        // Drains the host's output for as long as the process runs, so each "event ..." line
        // becomes visible to waitForPanel conditions.
        new Thread(() -> out.lines().forEach(events::add)).start();
        SitesRepository sites = new SitesRepository(app);
        sites.open();
        // Points the site at the child's port through static-IP data; the module's own address is
        // left empty.
        sites.updateSite("Home", "Home", "home@mail.example", "paradox", "{\"module\":[{\"serial\":\"71000001\",\"type\":\"IP150\","
                + "\"mac\":\"00:1A:2B:3C:4D:5E\",\"ipAddress\":\"\",\"port\":\"80\",\"version\":\"5.0.1\"}]}", site.getId(),
                new StaticIpData("127.0.0.1", port, "127.0.0.1", port).toJSON().toString());
        sites.updateSitePanelSerial(site.getId(), "29123456");
        sites.updateSitePanelVersion(site.getId(), "7.30");
        sites.updateUserCode("1234", site.getId());
        RuntimeStatusManager.getInstance().setUserCodeForLoginCall("1234");
        GeneralSettings.SiteSettings settings = GeneralSettingsManager.getSiteSettings(app, site);
        // true sets up the area widget (areaWidgetArmsItsArea) and false the PGM widget
        // (pgmWidgetSwitchesAPgm).
        settings.supportPanelWidget = supportPanelWidget;
        WidgetArea garage = new WidgetArea();
        garage.areaLabel = "Garage";
        garage.areaIndex = 1;
        garage.isAddedToWidget = true;
        // A blank area fills index 0 so Garage sits at index 1; the arm test expects the host to
        // log it as area 2.
        settings.widgetAreas = new ArrayList<>(Arrays.asList(new WidgetArea(), garage));
        GeneralSettingsManager.setSiteSettings(app, settings);
        android.appwidget.AppWidgetProviderInfo info = new android.appwidget.AppWidgetProviderInfo();
        info.provider = new android.content.ComponentName(app, SimpleWidgetParadox.class);
        info.initialLayout = R.layout.main_widget_1column;
        // Installs the widget provider and binds widget id 7 to it, so SimpleWidgetParadox sees an
        // existing widget.
        shadowOf(AppWidgetManager.getInstance(app)).addInstalledProvider(info);
        shadowOf(AppWidgetManager.getInstance(app)).bindAppWidgetId(widgetId, info.provider);
        // Links widget 7 to the site "Home".
        SimpleWidgetParadox.addToSharedPreferences(app, widgetId, "Home");
        // Clears the static singleton so this test gets a new PgmCommunicationBackground, not one
        // left from an earlier test.
        ReflectionHelpers.setStaticField(PgmCommunicationBackground.class, "instance", null);
        background[0] = PgmCommunicationBackground.getInstance();
        return events;
    }

    final List<Process> hosts = new ArrayList<>();
    final int widgetId = 7;

    @After
    public void stopHosts() {
        // Only when widgetOnPanel ran; it drops connection 0 before the hosts are killed.
        if (!hosts.isEmpty()) PgmCommunicationBackground.getInstance().killComSocket(0, false);   // ends the widget's refresher
        for (Process host : hosts) host.destroy();
    }

    // Builds the broadcast that a widget button sends, for widget 7.
    Intent widgetAction(String action) {
        return new Intent(app, SimpleWidgetParadox.class).setAction(action).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
    }

    // Advances the main looper by 100 ms of virtual time and sleeps 5 ms, for at most 20 real
    // seconds, then asserts the condition so a timeout fails here.
    static void waitForPanel(java.util.function.BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(5);
        }
        assertTrue(done.getAsBoolean());
    }

    /** The area widget: its refresh connects to the module, and its arm button arms the widget's area on the panel. */
    @Test
    public void areaWidgetArmsItsArea() throws Exception {
        PgmCommunicationBackground[] background = new PgmCommunicationBackground[1];
        List<String> events = widgetOnPanel(true, background);
        new SimpleWidgetParadox().onReceive(app, widgetAction("ACTION_REFRESH_WIDGET"));
        // Waits until connection 0 exists, has a result and is no longer connecting, so the arm
        // action below has a live connection.
        waitForPanel(() -> background[0].getManagedConnection(0) != null && background[0].getManagedConnection(0).getWidgetConnectionResult() != null
                && !background[0].getManagedConnection(0).inConnectionProgress);
        new SimpleWidgetParadox().onReceive(app, widgetAction("ACTION_SET_ARM"));
        waitForPanel(() -> events.contains("event arm area 2"));
    }

    /** The PGM widget: once connected (the panel logged in), a tap on a PGM's row switches it on at the panel. */
    @Test
    public void pgmWidgetSwitchesAPgm() throws Exception {
        PgmCommunicationBackground[] background = new PgmCommunicationBackground[1];
        List<String> events = widgetOnPanel(false, background);
        new SimpleWidgetParadox().onReceive(app, widgetAction("ACTION_REFRESH_WIDGET"));
        // Waits for the host's user login event and for the module to report the panel connected.
        waitForPanel(() -> events.contains("event login user 1") && background[0].getManagedConnection(0).module._flags.panelConnected);
        // the row's fill-in intent as PgmAdapterService sets it on the list's template
        new SimpleWidgetParadox().onReceive(app, widgetAction("ACTION_SET_PGM").putExtra("row_number", 2).putExtra("pgm_state", 2));
        // Row number 2 is expected to appear at the host as PGM 2 switched on.
        waitForPanel(() -> events.contains("event pgm 2 on"));
    }

    /** An emergency panic of Home's user Anna is pushed while the site list is in front; returns the screen it opens. */
    private Intent panicPushedWhileTheSiteListIsInFront() {
        // Puts the site list in front, so the panic push opens TransparentActivity at once.
        Robolectric.buildActivity(SitesListActivity.class).setup();
        Map<String, String> data = new HashMap<>();
        // Type 47 carries the sender "Anna" and the number "+100", which the panic tests check in
        // the dialog title and the dial intent.
        data.put("CustomData", "{\"Type\":47,\"SiteID\":\"Home\",\"EventTime\":\"2024-01-02T10:20\",\"userLabel\":\"Anna\",\"phonenumber\":\"+100\"}");
        data.put("message", "Home");
        Robolectric.setupService(FcmService.class).onMessageReceived(new RemoteMessage.Builder("app@fcm").setData(data).build());

        // The push handling is expected to have started TransparentActivity, and the helper
        // returns that intent for the tests to build the screen from.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(TransparentActivity.class.getName(), opened.getComponent().getClassName());
        return opened;
    }
}
