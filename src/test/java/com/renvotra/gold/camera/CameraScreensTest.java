package com.renvotra.gold.camera;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.renvotra.gold.Activities.MediaFilesActivity;
import com.renvotra.gold.Activities.ResetToDefaultActivity;
import com.renvotra.gold.Activities.RotChooseCameraActivity;
import com.renvotra.gold.AppRunner;
import com.renvotra.gold.CustomViews.MediaFilesListView;
import com.renvotra.gold.Managers.Foreground;
import com.renvotra.gold.Managers.RuntimeStatusManager;
import com.renvotra.gold.Models.CameraFromSwanModel;
import com.renvotra.gold.Models.Hd88Model;
import com.renvotra.gold.Models.SitesFromDbModel;
import com.renvotra.gold.R;
import com.renvotra.gold.volley.BasicIterativeRequestSet;
import com.renvotra.gold.volley.BasicRequest;
import com.renvotra.gold.volley.BasicRequestSet;
import com.renvotra.gold.volley.CameraLoginProcess;
import com.renvotra.stubs.camera.CameraHost;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The camera jobs from the screens the app opens, on the logged-in site, against the camera stand-in. */
@RunWith(AppRunner.class)
public class CameraScreensTest {

    CameraHost host;
    SitesFromDbModel site;
    CameraFromSwanModel camera;

    @Before
    public void logInToTheSiteCamera() throws Exception {
        host = new CameraHost(0, "paradox", "1234", "0000").start();
        camera = new Hd88Model("127.0.0.1", String.valueOf(host.port()), "Front", "00:11:22:33:44:55", "wifi");
        site = new SitesFromDbModel();
        site.setSiteLabel("Home");
        site.setSiteServerPassword("paradox");
        site.setCameraFromSwanModelArrayList(new ArrayList<>(Arrays.asList(camera)));
        final boolean[] done = new boolean[1];
        new CameraLoginProcess(site, 0, "1234", false).run(RuntimeEnvironment.getApplication(), new BasicIterativeRequestSet.OnCompletionListener() {
            public void onRequestCompleted(BasicIterativeRequestSet set, int key, BasicRequest.Response response) { }
            public void onRequestSetCompleted(BasicRequestSet set) { done[0] = true; }
        });
        waitUntil(() -> done[0]);
        RuntimeStatusManager.getInstance().setSiteLoginOneSiteSwanData(site);
        RuntimeStatusManager.getInstance().setCameraFromSwanModelArrayListForUpdate(site.getCameraFromSwanModelArrayList());
    }

    @After
    public void stop() throws Exception {
        host.stop();
        // the app's foreground tracker is kept statically; the next test's app registers its own
        Field tracker = Foreground.class.getDeclaredField("instance");
        tracker.setAccessible(true);
        tracker.set(null, null);
    }

    static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(5); } catch (InterruptedException ignored) { }
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    @Test
    public void theCameraListShowsEachCamerasThumbnail() {
        Robolectric.buildActivity(RotChooseCameraActivity.class).setup();
        waitUntil(() -> camera.getBitmap(true) != null);
        assertEquals(64, camera.getBitmap(true).getWidth());
    }

    @Test
    public void theRecordingsAreListedAndFilteredByType() {
        MediaFilesActivity screen = Robolectric.buildActivity(MediaFilesActivity.class, new Intent()).setup().get();
        MediaFilesListView list = screen.findViewById(R.id.mainList);
        waitUntil(() -> list.getDataList().size() == 2);
        screen.findViewById(R.id.filterFileType).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.mainList)).performItemClick(null, 3, 3);   // motion
        waitUntil(() -> list.getDataList().size() == 1);
        assertEquals("rec-0001", list.getDataList().get(0).mediaFileModel.getItemId());
    }

    @Test
    public void aCameraIsResetToDefaultWithTheInstallerCode() {
        ResetToDefaultActivity screen = Robolectric.buildActivity(ResetToDefaultActivity.class).setup().get();
        ListView cameras = screen.findViewById(R.id.cameras_to_update_activity_lv);
        shadowOf(cameras).populateItems();
        cameras.getChildAt(0).findViewById(R.id.update_retry_btn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog code = ShadowDialog.getLatestDialog();
        ((EditText) code.findViewById(R.id.user_code)).setText("0000");
        code.findViewById(R.id.wifi_SaveBtn).performClick();
        waitUntil(() -> "-1".equals(camera.getSessionID()));
    }
}
