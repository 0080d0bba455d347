/*
 * Exercises the app's camera requests against a CameraHost serving on a free loopback port. Before
 * each test, a new host is started and a site holding one Hd88Model is built. CameraLoginProcess
 * then runs until its set completes, which leaves a session ID and key on the camera that the
 * later requests reuse. Single requests go through CloudTestSupport.run, which pumps the main
 * looper until the listener fires. Callback-based processes wait through waitFor in the same way.
 * After each test, the host is stopped.
 */
package com.renvotra.gold.volley;

import static com.renvotra.gold.volley.CloudTestSupport.run;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import com.renvotra.ahls.getter.Ahls;
import com.renvotra.gold.Models.BasicConvertibleObject;
import com.renvotra.gold.Models.CameraBitrateResponse;
import com.renvotra.gold.Models.CameraFromSwanModel;
import com.renvotra.gold.Models.GetCameraUpgradeStatusResponse;
import com.renvotra.gold.Models.Hd88Model;
import com.renvotra.gold.Models.MediaFileModel;
import com.renvotra.gold.Models.PirSettingsModel;
import com.renvotra.gold.Models.SetStreamResponse;
import com.renvotra.gold.Models.SitesFromDbModel;
import com.renvotra.stubs.camera.CameraHost;

import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.renvotra.gold.AppRunner;
import org.robolectric.RuntimeEnvironment;

/** The camera jobs through the app's camera requests, against the camera stand-in (stubs/camera). */
@RunWith(AppRunner.class)
public class CameraJobsTest {

    /**
     * Started before each test on a port chosen by the system and stopped after it.
     */
    CameraHost host;
    SitesFromDbModel site;
    CameraFromSwanModel camera;

    @Before
    public void loginToTheCamera() throws Exception {
        // Port 0 lets the system choose a free port, which host.port() then reports. The host's
        // password argument is the same string set as the site server password below, and its
        // second code is the one passed to CameraLoginProcess.
        host = new CameraHost(0, "paradox", "1234", "0000").start();
        camera = new Hd88Model("127.0.0.1", String.valueOf(host.port()), "Front", "00:11:22:33:44:55", "wifi");
        site = new SitesFromDbModel();
        site.setSiteServerPassword("paradox");
        // The camera list holds just this camera, so processes that work through the site's
        // cameras reach only it.
        site.setCameraFromSwanModelArrayList(new ArrayList<>(Arrays.asList(camera)));
        // A one-element array serves as a flag the anonymous listener can set, because inner
        // classes may capture only effectively final locals.
        final boolean[] done = new boolean[1];
        CameraLoginProcess login = new CameraLoginProcess(site, 0, "1234", false);
        login.run(RuntimeEnvironment.getApplication(), new BasicIterativeRequestSet.OnCompletionListener() {
            public void onRequestCompleted(BasicIterativeRequestSet set, int key, BasicRequest.Response response) { }
            // Per-request results are ignored. Only the completion of the whole set matters, and
            // success is read from the process and the camera afterwards.
            public void onRequestSetCompleted(BasicRequestSet set) { done[0] = true; }
        });
        waitFor(done);
        // Both the process and the camera model must report a login. Every test relies on the
        // session this leaves on camera.
        assertTrue(login.isLoginSuccessful());
        assertTrue(camera.isLoggedIn());
    }

    @After
    public void stop() throws Exception {
        // Stopping the host releases its port before the next test starts its own.
        host.stop();
    }

    /**
     * Polls the flag for up to 15 seconds. Between 5 ms sleeps it idles the main looper, because
     * callbacks posted to the main thread run under Robolectric only when that looper is idled.
     */
    static void waitFor(boolean[] flag) {
        long end = System.currentTimeMillis() + 15000;
        while (!flag[0] && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(5); } catch (InterruptedException ignored) { }
        }
        // On timeout the flag is still false, so the test stops here with "timed out" instead of
        // going on without data.
        assertTrue("timed out", flag[0]);
    }

    @Test
    public void theSiteShowsTheCameraThumbnail() {
        final Bitmap[] thumb = new Bitmap[1];
        final boolean[] done = new boolean[1];
        new GetThumbnailsProcess().fromSite(site).singleRun(RuntimeEnvironment.getApplication(), new GetThumbnailsProcess.OnCompletionListener() {
            // The listener keeps whichever bitmap arrives last. With one camera in the site, that
            // is its thumbnail.
            public void onRequestCompleted(GetThumbnailsProcess p, BasicRequestSet set, int i, int cameraIndex, Bitmap bitmap) { thumb[0] = bitmap; }
            public void onRequestSetCompleted(GetThumbnailsProcess p) { done[0] = true; }
        });
        waitFor(done);
        assertNotNull(thumb[0]);
        // Checks that a bitmap was actually decoded from the host's answer, with the expected
        // width of 64 pixels.
        assertEquals(64, thumb[0].getWidth());
    }

    @Test
    public void liveVideoStartsOnTheEndpointAndStops() throws Exception {
        // A UDP socket on a free port is offered as the stream destination, so the test can catch
        // what the camera sends there. try-with-resources closes the socket afterwards.
        try (DatagramSocket receiver = new DatagramSocket(0)) {
            // Without a timeout, receive would block forever if no packet came. With the timeout,
            // it throws after 5 seconds and the test fails.
            receiver.setSoTimeout(5000);
            String port = String.valueOf(receiver.getLocalPort());
            // true opens the stream. The later call, with false and otherwise the same arguments,
            // closes it again.
            BasicRequest.Response open = run(new CameraRequestStreamSet(camera.getIpAddress(), camera.getHttpPort(),
                    camera.getSessionID(), camera.getSessionKey(), true, 2, "127.0.0.1", port, null));
            assertTrue(CameraRequestStreamSet.isSuccessfulResponse(open));
            SetStreamResponse stream = BasicConvertibleObject.fromJSON(open.data, SetStreamResponse.class);
            // The SDP answer must carry the receiver's port on its video line. For example, it
            // must contain m=video 50123 when the socket got port 50123.
            assertTrue(stream.sdp.contains("m=video " + port));
            DatagramPacket packet = new DatagramPacket(new byte[2048], 2048);
            receiver.receive(packet);
            assertEquals((byte) 0x80, packet.getData()[0]);   // RTP
            assertTrue(CameraRequestStreamSet.isSuccessfulResponse(run(new CameraRequestStreamSet(camera.getIpAddress(),
                    camera.getHttpPort(), camera.getSessionID(), camera.getSessionKey(), false, 2, "127.0.0.1", port, null))));
        }
    }

    @Test
    public void recordingsAreListedDownloadedAndLockedOnesAreNotDeleted() throws Exception {
        BasicRequest.Response list = run(new CameraRequestGetRecordings(camera.getIpAddress(), camera.getHttpPort(),
                camera.getSessionID(), camera.getSessionKey(), null));
        JSONArray recordings = new JSONObject(list.data).getJSONArray("Recordings");
        // Exactly two recordings are listed. The first is downloaded and the second is used for
        // the refused delete.
        assertEquals(2, recordings.length());
        MediaFileModel first = BasicConvertibleObject.fromJSON(recordings.getJSONObject(0).toString(), MediaFileModel.class);
        String guid = first.getItemId();
        // The download bypasses the app's request classes and uses java.net.URL directly, passing
        // the session ID and the recording's GUID as query parameters.
        try (InputStream in = new URL("http://127.0.0.1:" + host.port() + "/recording/download?sid=" + camera.getSessionID()
                + "&guid=" + guid).openStream()) {
            byte[] file = in.readAllBytes();
            assertEquals(0x47, file[0]);   // MPEG-TS
            // The byte count must equal the size the listing reported, so a truncated or padded
            // file fails.
            assertEquals(first.getSize(), file.length);
        }
        // The second recording is locked, so the delete answer carries Result-Code 27 instead of
        // success.
        BasicRequest.Response locked = run(new CameraRequestDeleteRecordings(camera.getIpAddress(), camera.getHttpPort(),
                camera.getSessionID(), camera.getSessionKey(), Arrays.asList(recordings.getJSONObject(1).getString("GUID")), null));
        assertEquals("27", locked.getHeader("Result-Code"));
    }

    @Test
    public void cameraSettingsAreWrittenAndReadBack() throws Exception {
        // The settings model is taken from the camera and changed, and its send JSON is captured
        // for the request body.
        PirSettingsModel pir = camera.getPirSettingsModel();
        pir.setSensitivityLevel(4);
        pir.setPetImmunity(true);
        final JSONObject send = pir.getSendJson();
        // Overriding getJSONBody makes the request carry exactly the captured JSON.
        run(new CameraRequestSetPirSettings(camera.getIpAddress(), camera.getHttpPort(), camera.getSessionID(), camera.getSessionKey(), null) {
            @Override
            public JSONObject getJSONBody() { return send; }
        });
        BasicRequest.Response read = run(new CameraRequestGetPirSettings(camera, null));
        JSONObject settings = new JSONObject(read.data).getJSONObject("PirSettings");
        assertEquals(4, settings.getInt("SensitivityLevel"));
        // Pet immunity set to true is read back as the integer 1.
        assertEquals(1, settings.getInt("PetImmunity"));

        // A new CameraBitrateResponse already has a Day encode config list with an entry at index
        // 0, which is written directly here.
        CameraBitrateResponse bitrate = new CameraBitrateResponse();
        bitrate.Day.Encode.EncodeConfig.get(0).BitRate = "900";
        run(new CameraRequestBitrateSet(camera.getIpAddress(), camera.getHttpPort(), camera.getSessionID(), camera.getSessionKey(), bitrate, null));
        CameraBitrateResponse back = BasicConvertibleObject.fromJSON(run(new CameraRequestBitrateGet(camera.getIpAddress(),
                camera.getHttpPort(), camera.getSessionID(), camera.getSessionKey(), null)).data, CameraBitrateResponse.class);
        assertEquals("900", back.Day.Encode.EncodeConfig.get(0).BitRate);

        run(new CameraRequestVODColorSet(camera, true, null));
        assertTrue(new JSONObject(run(new CameraRequestVODColorGet(camera, null)).data).getBoolean("VodColorState"));

        run(new CameraRequestSetModuleName(camera.getIpAddress(), camera.getHttpPort(), camera.getSessionID(), camera.getSessionKey(), "Garage", null));
        // requestGetSystem returns the request whose reply holds a Module object. Its Name must
        // show the name just set.
        String config = run(new CameraRequestGetConfig(camera, null).requestGetSystem()).data;
        assertEquals("Garage", new JSONObject(config).getJSONObject("Module").getString("Name"));
    }

    @Test
    public void aFirmwareUpdateRunsToTheNewVersion() throws Exception {
        // The version in the file name, 2.3.1, is what the status must report once the upgrade
        // ends.
        run(new CameraRequestUpgrade(camera, "http://127.0.0.1/HD78_2.3.1.puf", null));
        GetCameraUpgradeStatusResponse status = null;
        // Polls every 100 ms, at most 60 times (about 6 seconds), until progress reaches 100.
        // status is null only before the first read.
        for (int i = 0; i < 60 && (status == null || status.getProgress() < 100); i++) {
            Thread.sleep(100);
            status = BasicConvertibleObject.fromJSON(run(new CameraRequestGetUpgradeStatus(camera, null)).data, GetCameraUpgradeStatusResponse.class);
        }
        assertEquals(100, status.getProgress());
        // The version is checked on a new status read taken 300 ms after progress first hit 100,
        // not on that poll itself.
        Thread.sleep(300);
        status = BasicConvertibleObject.fromJSON(run(new CameraRequestGetUpgradeStatus(camera, null)).data, GetCameraUpgradeStatusResponse.class);
        assertEquals("2.3.1", status.version);
    }

    @Test
    public void resetToDefaultNeedsTheInstallerCode() throws Exception {
        run(new CameraRequestSetModuleName(camera.getIpAddress(), camera.getHttpPort(), camera.getSessionID(), camera.getSessionKey(), "Garage", null));
        // The reset is sent with no session ID or key. The outcome depends on the code argument:
        // the first code is refused and the second accepted.
        assertFalse(CameraRequestInstallerResetToDefault.isSuccess(run(new CameraRequestInstallerResetToDefault(
                camera.getIpAddress(), camera.getHttpPort(), null, null, "9999", null))));
        assertTrue(CameraRequestInstallerResetToDefault.isSuccess(run(new CameraRequestInstallerResetToDefault(
                camera.getIpAddress(), camera.getHttpPort(), null, null, "0000", null))));
        // the reset ends every session
        assertEquals("3", run(new CameraRequestGetConfig(camera, null).requestGetSystem()).getHeader("Result-Code"));
    }

    @Test
    public void aMediaPlaylistsSegmentsAreQueuedOnceAndTheGetterCompletes() throws Exception {
        final boolean[] completed = new boolean[1];
        // The playlist URL points at the host, and the session ID is passed along. The completion
        // callback sets the flag.
        Ahls stream = new Ahls("http://127.0.0.1:" + host.port() + "/vod/live.m3u8", new Ahls.Listener() {
            public void onAhlsError(Ahls ahls, String error) { }
            public void onAhlsCompletion(Ahls ahls) { completed[0] = true; }
        }, camera.getSessionID());
        stream.start();
        // Waits up to 200 times 50 ms (10 seconds) for completion. join then waits for the getter
        // to finish before its segments are read.
        for (int i = 0; i < 200 && !completed[0]; i++) Thread.sleep(50);
        stream.join();
        assertTrue(completed[0]);
        assertFalse(stream.isVod());   // no master playlist: one pass
        ArrayList<byte[]> segments = new ArrayList<>(stream.segments());
        assertFalse(segments.isEmpty());
        for (int i = 0; i < segments.size(); i++) {
            assertEquals(0x47, segments.get(i)[0]);   // MPEG-TS
            // Only neighbouring segments are compared, so a segment queued twice back to back
            // fails this check.
            if (i > 0) assertFalse(Arrays.equals(segments.get(i - 1), segments.get(i)));
        }
    }

    @Test
    public void requestsOfAnUnknownSessionAreRefused() {
        // A valid session gets the info reply first. This shows that the refusal below comes from
        // the session ID alone.
        BasicRequest.Response response = run(new CameraRequestGetInfo(camera, null));
        assertTrue(new String(response.data).contains("SerialNo"));
        camera.setSessionID("nosuchsession");
        // An unknown session is answered with Result-Code 3, the same code the reset test expects
        // once sessions have ended.
        assertEquals("3", run(new CameraRequestGetInfo(camera, null)).getHeader("Result-Code"));
    }
}
