/*
 * Runs the camera-facing screens (camera list thumbnails, recordings, live video, settings, ROT
 * zones and reset) against a CameraHost, with the site already logged in. The @Before step clears
 * two static caches and starts the host. It then logs a site holding one Hd89 camera in through
 * CameraLoginProcess and registers that site and its camera list in RuntimeStatusManager, so every
 * screen built afterwards finds them. Tests drive views directly or tap them by their text, then
 * poll the screen or host.setting until the effect shows. recordingsOnWifi and download are shared
 * helpers: the first sets up permission and Wi-Fi and opens the list, the second acts as the
 * download service. Screens that poll the camera from a pool thread are paused before their test
 * ends.
 */
package com.renvotra.gold.camera;

import static com.renvotra.gold.AppRunner.idleUntil;
import static com.renvotra.gold.AppRunner.tap;
import static com.renvotra.gold.login.LoginJobsTest.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.app.Dialog;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Looper;
import android.graphics.SurfaceTexture;
import android.view.TextureView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;

import com.renvotra.gold.Activities.MediaFilesActivity;
import com.renvotra.gold.Activities.PanelUserListActivity;
import com.renvotra.gold.Activities.ROTSettings;
import com.renvotra.gold.Activities.ResetToDefaultActivity;
import com.renvotra.gold.Activities.Setting_Activity;
import com.renvotra.gold.Activities.VODActivity;
import com.renvotra.gold.Activities.RotChooseCameraActivity;
import com.renvotra.gold.AppRunner;
import com.renvotra.gold.ShadowPjnathManager;
import com.renvotra.gold.CustomViews.MediaFilesListView;
import com.renvotra.gold.CustomViews.OnOffSwitch;
import com.renvotra.gold.Managers.Foreground;
import com.renvotra.gold.Managers.RuntimeStatusManager;
import com.renvotra.gold.Models.CameraFromSwanModel;
import com.renvotra.gold.Models.Hd89Model;
import com.renvotra.gold.Models.SitesFromDbModel;
import com.renvotra.gold.R;
import com.renvotra.gold.volley.BasicIterativeRequestSet;
import com.renvotra.gold.volley.BasicRequest;
import com.renvotra.gold.volley.BasicRequestSet;
import com.renvotra.gold.volley.CameraLoginProcess;
import com.renvotra.stubs.camera.CameraHost;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketTimeoutException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/** The camera jobs from the screens the app opens, on the logged-in site, against the camera stand-in. */
@RunWith(AppRunner.class)
@Config(shadows = ShadowPjnathManager.class)
public class CameraScreensTest {

    CameraHost host;
    SitesFromDbModel site;
    CameraFromSwanModel camera;

    @Before
    public void logInToTheSiteCamera() throws Exception {
        // kept statically for the first app of the sandbox; this test's app gets its own: the
        // foreground tracker and the share provider's folders
        clear(Foreground.class, "instance");
        // Recreates the foreground tracker for this test's application right after its static
        // instance was cleared.
        Foreground.get(RuntimeEnvironment.getApplication());
        // sCache is a map, so clear() empties it instead of nulling the field.
        clear(FileProvider.class, "sCache");
        host = new CameraHost(0, "paradox", "1234", "0000").start();
        // Points the camera at the host on the loopback address and the port the host reports.
        camera = new Hd89Model("127.0.0.1", String.valueOf(host.port()), "Front", "00:11:22:33:44:55", "wifi");
        camera.setSerialCameraNumber("E3A1B2C3");   // as the site data gives it; names the thumbnail files
        site = new SitesFromDbModel();
        site.setSiteLabel("Home");
        site.setSiteUserId("7");
        site.setSiteServerPassword("paradox");
        site.setCameraFromSwanModelArrayList(new ArrayList<>(Arrays.asList(camera)));
        final boolean[] done = new boolean[1];
        new CameraLoginProcess(site, 0, "1234", false).run(RuntimeEnvironment.getApplication(), new BasicIterativeRequestSet.OnCompletionListener() {
            public void onRequestCompleted(BasicIterativeRequestSet set, int key, BasicRequest.Response response) { }
            public void onRequestSetCompleted(BasicRequestSet set) { done[0] = true; }
        });
        // Waits for the whole login request set to finish before anything reads the camera
        // session.
        idleUntil(() -> done[0]);
        RuntimeStatusManager.getInstance().validApplicationSession = true;   // as the site login leaves it
        RuntimeStatusManager.getInstance().setSiteLoginOneSiteSwanData(site);
        // The update list is the same list object as the site's, so screens reading either one see
        // the same camera.
        RuntimeStatusManager.getInstance().setCameraFromSwanModelArrayListForUpdate(site.getCameraFromSwanModelArrayList());
    }

    @After
    public void stop() throws Exception {
        host.stop();
    }

    /**
     * Works only on static fields declared on owner itself, since the field is read and written
     * with a null target; an unknown name throws NoSuchFieldException.
     */
    static void clear(Class<?> owner, String staticField) throws Exception {
        Field field = owner.getDeclaredField(staticField);
        field.setAccessible(true);
        // A map is emptied in place, so code already holding that map sees it cleared; any other
        // value is replaced by null.
        if (field.get(null) instanceof Map) ((Map<?, ?>) field.get(null)).clear(); else field.set(null, null);
    }

    @Test
    public void theCameraListShowsEachCamerasThumbnail() {
        Robolectric.buildActivity(RotChooseCameraActivity.class).setup();
        // Waits until the list screen has fetched the thumbnail from the host; the test expects it
        // to be 64 pixels wide.
        idleUntil(() -> camera.getBitmap(true) != null);
        assertEquals(64, camera.getBitmap(true).getWidth());
    }

    /** A configuration change recreates the camera list: only the new screen goes on loading the thumbnails. */
    @Test
    public void aRecreatedCameraListEndsTheOldScreensThumbnailLoop() {
        ActivityController<RotChooseCameraActivity> screen = Robolectric.buildActivity(RotChooseCameraActivity.class).setup();
        RotChooseCameraActivity old = screen.get();
        // Reads the private flag directly, so the recreate happens between thumbnail passes rather
        // than during one.
        idleUntil(() -> !(Boolean) ReflectionHelpers.getField(old, "mGetThumbnailsRunning"));   // its first pass is done
        screen.recreate();
        // One-element arrays let the observers count changes from inside their anonymous classes.
        int[] oldChanges = new int[1], newChanges = new int[1];
        ((ListView) old.findViewById(R.id.site_list_activity_lv)).getAdapter().registerDataSetObserver(new DataSetObserver() {
            public void onChanged() { oldChanges[0]++; }
        });
        ((ListView) screen.get().findViewById(R.id.site_list_activity_lv)).getAdapter().registerDataSetObserver(new DataSetObserver() {
            public void onChanged() { newChanges[0]++; }
        });
        // Three changes on the new adapter while the old one sees none show that only the new
        // screen keeps loading.
        waitFor(() -> newChanges[0] >= 3);
        assertEquals(0, oldChanges[0]);
    }

    @Test
    public void theRecordingsAreListedAndFilteredByType() {
        MediaFilesActivity screen = Robolectric.buildActivity(MediaFilesActivity.class, new Intent()).setup().get();
        MediaFilesListView list = screen.findViewById(R.id.mainList);
        // The host lists two recordings, and the filter should leave one.
        idleUntil(() -> list.getDataList().size() == 2);
        screen.findViewById(R.id.filterFileType).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.mainList)).performItemClick(null, 2, 2);   // alarm
        idleUntil(() -> list.getDataList().size() == 1);
        // After filtering to alarm recordings, only the host's second recording remains.
        assertEquals("rec-0002", list.getDataList().get(0).mediaFileModel.getItemId());
    }

    @Test
    public void theStreamIsTunedFromTheLiveVideo() {
        VODActivity screen = Robolectric.buildActivity(VODActivity.class, new Intent()
                .putExtra("cameraNumber", 0).putExtra("ipModoleOn", false)).setup().get();
        // A wall-clock deadline of 15 seconds, while each idleFor advances the looper's clock by
        // 200 ms.
        long end = System.currentTimeMillis() + 15000;
        while (!host.streaming() && System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));   // the stream opens with the camera's tuning
        shadowOf(screen).clickMenuItem(R.id.tune);
        Dialog tuning = ShadowDialog.getLatestDialog();
        // Raises the day bitrate before it is read, so the saved value differs from the camera's
        // current one.
        tuning.findViewById(R.id.dayBitrateMoreBtn).performClick();
        String shown = ((EditText) tuning.findViewById(R.id.dayBitrate)).getText().toString();
        tap(tuning.getWindow().getDecorView(), "Save");
        // The camera holds eight times the value shown in the dialog, e.g. a shown "512" must
        // arrive as "4096", compared as text.
        idleUntil(() -> String.valueOf(Integer.parseInt(shown) * 8).equals(host.setting("Day", "Encode", "EncodeConfig", "0", "BitRate")));
    }

    @Test
    public void theDayModeButtonSwitchesTheCameraToDayAndBack() {
        VODActivity screen = Robolectric.buildActivity(VODActivity.class, new Intent()
                .putExtra("cameraNumber", 0).putExtra("ipModoleOn", false)).setup().get();
        ImageView button = screen.findViewById(R.id.dayModeButtonPortrait);
        // Runs twice: the first click switches to day and the second back to night.
        for (boolean day : new boolean[]{true, false}) {
            button.performClick();
            // The button stays disabled until the camera's reply has been read back.
            assertFalse(button.isEnabled());
            // the screen's poll reads the camera's colour state back: level 3 day, 0 night
            waitFor(() -> button.isEnabled() && button.getDrawable().getLevel() == (day ? 3 : 0));
            // The host keeps the colour state as a Boolean: true for day.
            assertEquals(day, host.setting("VodColorState"));
        }
    }

    @Test
    public void recordOnDemandCountsUpAndStopsWhenReleased() {
        VODActivity screen = Robolectric.buildActivity(VODActivity.class, new Intent()
                .putExtra("cameraNumber", 0).putExtra("ipModoleOn", false)).setup().get();
        CheckBox record = screen.findViewById(R.id.rec_video_checkbox);
        TextView time = screen.findViewById(R.id.record_tv_record);
        record.performClick();
        // RodUntil is a millisecond time; a value in the future means the camera is recording.
        waitFor(() -> (Long) host.setting("RodUntil") > System.currentTimeMillis());   // the camera records
        // The counter is zero-padded mm:ss, so the text comparison holds once two seconds have
        // been counted.
        waitFor(() -> record.isChecked() && record.isEnabled() && time.getText().toString().compareTo("00:02") >= 0);
        record.performClick();
        // Releasing the checkbox must clear RodUntil to 0, untick the checkbox and empty the
        // counter.
        waitFor(() -> (Long) host.setting("RodUntil") == 0 && !record.isChecked() && time.getText().length() == 0);
    }

    /** The recordings screen with the camera's two recordings listed, on Wi-Fi, allowed to store files. */
    static MediaFilesActivity recordingsOnWifi() {
        // Grants storage so the screen may write downloaded files.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reports an available, connected Wi-Fi network as the active network.
        shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        MediaFilesActivity screen = Robolectric.buildActivity(MediaFilesActivity.class, new Intent()).setup().get();
        MediaFilesListView list = screen.findViewById(R.id.mainList);
        idleUntil(() -> list.getDataList().size() == 2);
        return screen;
    }

    @Test
    public void aRecordingIsDownloadedSharedAndPlayedBack() throws Exception {
        MediaFilesActivity screen = recordingsOnWifi();
        MediaFilesListView list = screen.findViewById(R.id.mainList);

        // Only one download request may be queued, and its id is kept on the list item.
        list.onDownloadBtnPressed(0);
        ShadowDownloadManager downloads = shadowOf((DownloadManager) screen.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(1, downloads.getRequestCount());
        DownloadManager.Request request = downloads.getRequest(list.getDataList().get(0).downloadReference);
        File file = new File(shadowOf(request).getDestination().getPath());
        // Nothing in Robolectric fetches the URI, so the test copies it to the request's
        // destination itself.
        try (InputStream in = new URL(shadowOf(request).getUri().toString()).openStream()) {   // what the download service does
            Files.write(file.toPath(), in.readAllBytes());
        }
        // 0x47 is the sync byte every MPEG-TS packet starts with.
        assertEquals(0x47, Files.readAllBytes(file.toPath())[0]);   // MPEG-TS from the camera

        // Sharing must start a chooser that wraps an ACTION_SEND carrying the file as
        // EXTRA_STREAM.
        list.onShareBtnPressed(0);
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));

        // the surface a window gives a drawn TextureView, which Robolectric doesn't draw
        ((TextureView) screen.findViewById(R.id.playback_textureView)).setSurfaceTexture(new SurfaceTexture(false));
        list.onPlayBtnPressed(0);
        // Playing first shows the video container, then the play/pause checkbox is ticked once
        // playback runs.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.videoViewRelLay).getVisibility());
        idleUntil(() -> ((CheckBox) screen.findViewById(R.id.play_pause_btn)).isChecked());   // the player plays the file
    }

    /** What the download service does with a request: fetches the file, marks the request done and broadcasts so. */
    static void download(ShadowDownloadManager downloads, long id) throws Exception {
        // Unlike the copy in the download-and-share test, this also marks the request successful
        // and broadcasts its id, so a receiver for ACTION_DOWNLOAD_COMPLETE can act on it.
        DownloadManager.Request request = downloads.getRequest(id);
        try (InputStream in = new URL(shadowOf(request).getUri().toString()).openStream()) {
            Files.write(new File(shadowOf(request).getDestination().getPath()).toPath(), in.readAllBytes());
        }
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
    }

    @Test
    public void aRecordingPlaysInTheQualityPickedFromItsOptions() throws Exception {
        MediaFilesActivity screen = recordingsOnWifi();
        MediaFilesListView list = screen.findViewById(R.id.mainList);
        ((TextureView) screen.findViewById(R.id.playback_textureView)).setSurfaceTexture(new SurfaceTexture(false));
        TextView quality = screen.findViewById(R.id.currentQualityLabel);
        ShadowDownloadManager downloads = shadowOf((DownloadManager) screen.getSystemService(Context.DOWNLOAD_SERVICE));
        // Playback starts by requesting the 360p file, which the quality label shows once that
        // download completes.
        list.onPlayBtnPressed(0);
        download(downloads, list.getDataList().get(0).downloadReference);
        idleUntil(() -> "360p".equals(quality.getText().toString()));
        // Tapping the current quality opens the options, and picking 720p replaces the request
        // kept under the item's downloadReference.
        tap(screen.findViewById(R.id.playerControlsContainer), "360p");
        tap(screen.findViewById(R.id.qualityOptionContainer), "720p");
        // The replacing request must point at the file ending _720p.ts.
        assertTrue(shadowOf(downloads.getRequest(list.getDataList().get(0).downloadReference)).getUri().toString().endsWith("_720p.ts"));
        download(downloads, list.getDataList().get(0).downloadReference);
        idleUntil(() -> "720p".equals(quality.getText().toString()));
    }

    @Test
    public void twoRecordingsAreDeletedFromTheSelectBar() {
        MediaFilesActivity screen = recordingsOnWifi();
        MediaFilesListView list = screen.findViewById(R.id.mainList);
        // the alarm video is kept from deletion as a favourite: its star is taken off first
        for (int i = 0; i < 2; i++) if (list.getDataList().get(i).isFavorite()) list.onFavoriteBtnPressed(i);
        // Only recording 1 carried the star, and the host must have cleared its DeleteForbidden
        // before the delete is tried.
        idleUntil(() -> Boolean.FALSE.equals(host.setting("Recordings", "1", "DeleteForbidden")));
        // Select mode shows the group action bar used below.
        shadowOf(screen).clickMenuItem(R.id.select);
        View bar = screen.findViewById(R.id.groupActionContainer);
        tap(bar, "Select all");
        tap(bar, "Delete");
        // Waits for the confirmation sheet, looked up by its "sheet" tag, before tapping it.
        idleUntil(() -> screen.getSupportFragmentManager().findFragmentByTag("sheet") != null);
        tap(((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("sheet")).getDialog().getWindow().getDecorView(), "Yes delete files");
        // Both the host's list and the screen's list must end up empty.
        idleUntil(() -> ((List<?>) host.setting("Recordings")).isEmpty() && list.getDataList().isEmpty());
    }

    @Test
    public void theWhiteLedIsTurnedOffAfterTheWarning() {
        Setting_Activity screen = Robolectric.buildActivity(Setting_Activity.class, new Intent()
                .putExtra("isMaster", true).putExtra("moduleConnected", false)).setup().get();
        // Lets the settings load before the switch is read.
        shadowOf(Looper.getMainLooper()).idle();
        OnOffSwitch led = screen.findViewById(R.id.settings_enable_vod_led_cb);
        // Turning the LED off shows a warning, and Cancel must put the switch back on.
        led.setChecked(false);
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Cancel");
        assertTrue(led.isChecked());
        led.setChecked(false);
        // Only OK sends the change, which the host then stores as Enabled false.
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK");
        idleUntil(() -> Boolean.FALSE.equals(host.setting("System", "VideoOnDemandLed", "Enabled")));

        // The same screen opens the panel user list when that entry is tapped.
        tap(screen.getWindow().getDecorView(), "Panel users");
        assertEquals(PanelUserListActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void theWhiteLedTurnedOnKeepsTheServicesPushEmail() {
        ((Map<String, Object>) host.setting("System", "VideoOnDemandLed")).put("Enabled", false);
        // The LED was switched off on the host just above by writing into the map host.setting
        // returned, so this screen loads it unchecked.
        Setting_Activity screen = Robolectric.buildActivity(Setting_Activity.class, new Intent()
                .putExtra("isMaster", true).putExtra("moduleConnected", false)).setup().get();
        OnOffSwitch led = screen.findViewById(R.id.settings_enable_vod_led_cb);
        // Waits until the load has finished and shows the LED off, so the change below comes from
        // the user.
        idleUntil(() -> screen.findViewById(R.id.settings_pb).getVisibility() == View.GONE && !led.isChecked());
        // Turning it on shows no warning, so the change is sent at once.
        led.setChecked(true);
        idleUntil(() -> Boolean.TRUE.equals(host.setting("System", "VideoOnDemandLed", "Enabled")));
        // Saving the LED must leave the push email the host already held in System untouched.
        assertEquals("push.service@example.com", host.setting("System", "PushNotifications", "Email"));
    }

    @Test
    public void rotSettingsAreSavedToTheCamera() {
        // cameraNumber picks the site's only camera.
        ROTSettings screen = Robolectric.buildActivity(ROTSettings.class, new Intent().putExtra("cameraNumber", 0)).setup().get();
        idleUntil(() -> screen.findViewById(R.id.settings_pb).getVisibility() == View.GONE);
        screen.findViewById(R.id.rot_zones_save_changes_btn).performClick();
        idleUntil(() -> ((List<?>) host.setting("Rot", "Zones")).size() == 3);   // rows A, B and C
        // Zone 0 must be saved with arming enabled.
        assertEquals(Boolean.TRUE, host.setting("Rot", "Zones", "0", "Arm", "Enabled"));
    }

    @Test
    public void aCameraIsResetToDefaultWithTheInstallerCode() {
        ActivityController<ResetToDefaultActivity> controller = Robolectric.buildActivity(ResetToDefaultActivity.class).setup();
        ResetToDefaultActivity screen = controller.get();
        ListView cameras = screen.findViewById(R.id.cameras_to_update_activity_lv);
        // Builds the rows so the first camera's button can be clicked.
        shadowOf(cameras).populateItems();
        cameras.getChildAt(0).findViewById(R.id.update_retry_btn).performClick();
        // The negative button of the first prompt is the one that leads on to the code dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Runs the posted step that opens the code dialog.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog code = ShadowDialog.getLatestDialog();
        ((EditText) code.findViewById(R.id.user_code)).setText("0000");
        code.findViewById(R.id.wifi_SaveBtn).performClick();
        // After the reset the camera's session id is set to "-1".
        idleUntil(() -> "-1".equals(camera.getSessionID()));
        controller.pause();   // its camera poll (a pool thread) stops, rather than posting into later tests
    }

    @Test
    public void liveVideoStartsOnTheChosenCameraAndStopsWhenLeft() throws Exception {
        try (DatagramSocket relay = new DatagramSocket(0)) {   // the stream's relay endpoint, as the ICE stack hands it over
            // A 100 ms timeout keeps receive from blocking the loop that idles the looper.
            relay.setSoTimeout(100);
            // The screen sends its stream to this address, read from RuntimeStatusManager.
            RuntimeStatusManager.getInstance().setXorRelayAddress("127.0.0.1:" + relay.getLocalPort());
            ActivityController<VODActivity> screen = Robolectric.buildActivity(VODActivity.class, new Intent()
                    .putExtra("cameraNumber", 0).putExtra("ipModoleOn", false)).setup();
            DatagramPacket packet = new DatagramPacket(new byte[2048], 2048);
            long end = System.currentTimeMillis() + 15000;
            boolean received = false;
            while (!received && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));   // the screen polls its stream every second
                try { relay.receive(packet); received = true; } catch (SocketTimeoutException notYet) { }
            }
            assertTrue(received);
            // 0x80 is RTP version 2 with no padding, extension or CSRC entries.
            assertEquals((byte) 0x80, packet.getData()[0]);   // RTP
            TextView streamType = screen.get().findViewById(R.id.streamingTypeIndicator);
            idleUntil(() -> streamType.getText().length() > 0);   // the screen has taken the opened stream
            // Pausing the screen must make the host stop streaming.
            screen.pause();
            idleUntil(() -> !host.streaming());
        }
    }
}
