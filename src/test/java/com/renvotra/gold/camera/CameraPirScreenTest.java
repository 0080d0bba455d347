/*
 * Drives the camera settings screen end to end under Robolectric against a CameraHost each test
 * starts. openSettingsOf first logs a site holding one camera in through CameraLoginProcess and
 * stores it in RuntimeStatusManager, then builds EditSiteActivity, clicks the first camera's edit
 * button and builds whatever activity that click started. Each test changes sensitivity, pet
 * immunity, Wi-Fi network or the name, presses the save button and polls host.setting(...) until
 * the camera holds the new value. The login must finish and the site must be registered before any
 * screen is built, which is why loggedInSite runs first inside openSettingsOf.
 */
package com.renvotra.gold.camera;

import static com.renvotra.gold.AppRunner.idleUntil;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.renvotra.gold.Activities.EditSiteActivity;
import com.renvotra.gold.AppRunner;
import com.renvotra.gold.CustomViews.PetImmunityDialog;
import com.renvotra.gold.Models.CameraFromSwanModel;
import com.renvotra.gold.Models.Hd78Model;
import com.renvotra.gold.Models.Hd89Model;
import com.renvotra.gold.Models.Network;
import com.renvotra.gold.Managers.RuntimeStatusManager;
import com.renvotra.gold.Models.SitesFromDbModel;
import com.renvotra.gold.R;
import com.renvotra.gold.ShadowPjnathManager;
import com.renvotra.gold.volley.BasicIterativeRequestSet;
import com.renvotra.gold.volley.BasicRequest;
import com.renvotra.gold.volley.BasicRequestSet;
import com.renvotra.gold.volley.CameraLoginProcess;
import com.renvotra.stubs.camera.CameraHost;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The camera's PIR, Wi-Fi and name set from the screen the site's camera list opens, against the camera stand-in. */
@RunWith(AppRunner.class)
@Config(shadows = ShadowPjnathManager.class)
public class CameraPirScreenTest {

    /**
     * A new host is started before each test and stopped after it, so no camera state carries from
     * one test to the next.
     */
    public CameraHost host;

    @Before
    public void startTheCamera() throws Exception {
        // The "paradox" and "1234" here are the same values loggedInSite gives the site password
        // and CameraLoginProcess, so the login succeeds.
        host = new CameraHost(0, "paradox", "1234", "0000").start();
    }

    @After
    public void stop() throws Exception {
        host.stop();
    }

    /** Logs in to the site's camera, then opens its settings from the site's camera list as the master user does. */
    @SuppressWarnings("unchecked")
    Activity openSettingsOf(CameraFromSwanModel camera, String serial) {
        // The serial, version and module name are set before the login so the camera goes in with
        // them; the rename test expects "Camera 1" to become "Back yard".
        camera.setSerialCameraNumber(serial);
        camera.setCameraVersion("2.3.0");
        camera.setModuleName("Camera 1");
        loggedInSite(camera);

        ActivityController<EditSiteActivity> editScreen = Robolectric.buildActivity(EditSiteActivity.class, new Intent()).setup();
        EditSiteActivity edit = editScreen.get();
        ListView cameras = edit.findViewById(R.id.cameras_to_update_activity_lv);
        // The ListView builds no child views by itself in Robolectric; without populateItems
        // getChildAt(0) would be null.
        shadowOf(cameras).populateItems();
        View editButton = cameras.getChildAt(0).findViewById(R.id.edit);
        assertTrue(editButton.getVisibility() == View.VISIBLE && editButton.isEnabled());   // the camera's master user
        editButton.performClick();
        // Robolectric records the started intent without launching anything, so the test builds
        // that activity itself two lines below.
        Intent opened = shadowOf(edit).getNextStartedActivity();
        editScreen.pause();   // covered by the camera's settings: its camera poll (a pool thread) stops, as Android leaves it
        // The intent's class comes back untyped, hence the unchecked cast and the method's
        // SuppressWarnings.
        Activity screen = Robolectric.buildActivity((Class<Activity>) shadowOf(opened).getIntentClass(), opened).setup().get();
        // This screen's inner bar counts 30 steps per level, so 60 means level 2; the save test
        // sets 4 * 30 = 120 and expects SensitivityLevel 4.
        idleUntil(() -> level(screen).getProgress() == 2 * 30);   // the camera's level shown
        return screen;
    }

    /** A site holding the camera, logged in to the camera as the site login does, and the site the session is on. */
    public static SitesFromDbModel loggedInSite(CameraFromSwanModel camera) {
        SitesFromDbModel site = new SitesFromDbModel();
        site.setSiteLabel("Home");
        site.setSiteUserId("7");
        site.setSiteServerPassword("paradox");
        site.setCameraFromSwanModelArrayList(new ArrayList<>(Arrays.asList(camera)));
        // A one-element array lets the anonymous listener set the flag, since it may only capture
        // effectively final locals.
        boolean[] done = new boolean[1];
        new CameraLoginProcess(site, 0, "1234", false).run(RuntimeEnvironment.getApplication(), new BasicIterativeRequestSet.OnCompletionListener() {
            public void onRequestCompleted(BasicIterativeRequestSet set, int key, BasicRequest.Response response) { }
            public void onRequestSetCompleted(BasicRequestSet set) { done[0] = true; }
        });
        // Blocks until onRequestSetCompleted has run, so the camera session exists before any
        // screen is opened.
        idleUntil(() -> done[0]);
        RuntimeStatusManager.getInstance().validApplicationSession = true;
        RuntimeStatusManager.getInstance().setSiteLoginOneSiteSwanData(site);
        return site;
    }

    /**
     * Returns the inner SeekBar, whose progress is in steps rather than whole levels.
     */
    static SeekBar level(Activity screen) {
        return screen.findViewById(R.id.sensitivity_seekbar).findViewById(R.id.seekBar);
    }

    @Test
    public void sensitivityAndPetImmunityAreSaved() {
        Activity screen = openSettingsOf(new Hd89Model("127.0.0.1", String.valueOf(host.port()), "Front", "00:11:22:33:44:55", "wired"), "E3A1B2C3");
        // 4 * 30 = 120 steps, which the host should receive as level 4.
        level(screen).setProgress(4 * 30);
        CheckBox pet = screen.findViewById(R.id.settings_pet_cb);
        pet.setPressed(true);   // a tap
        pet.performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof PetImmunityDialog);
        // Confirms the pet immunity dialog so the checkbox stays ticked for the save.
        ShadowDialog.getLatestDialog().findViewById(R.id.submit_btn).performClick();
        screen.findViewById(R.id.pir_SaveBtn).performClick();
        // host.setting returns numbers as Long, so the expected value must be a Long; an Integer 4
        // would never be equal.
        idleUntil(() -> Long.valueOf(4).equals(host.setting("PirSettings", "SensitivityLevel")));
        // Pet immunity goes in the same save, so it is checked only once the sensitivity has
        // arrived.
        assertEquals(1L, host.setting("PirSettings", "PetImmunity"));
    }

    @Test
    public void theCameraJoinsTheChosenWifiNetwork() {
        Activity screen = openSettingsOf(new Hd78Model("127.0.0.1", String.valueOf(host.port()), "Front", "A4:11:22:33:44:55", "wifi"), "E1A1B2C3");
        Spinner networks = screen.findViewById(R.id.wifi_spinner);
        // Waits until the camera's network scan has filled the spinner with all three entries.
        idleUntil(() -> networks.getCount() == 3);
        networks.setSelection(1);   // HomeNetwork (WPA2): its password is asked
        // Runs the posted selection callback, which opens the password dialog read below.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("HomeNetwork", ((Network) networks.getSelectedItem()).name);
        Dialog password = ShadowDialog.getLatestDialog();
        ((EditText) password.findViewById(R.id.category_textbox)).setText("secret-1");
        // The password is confirmed first, then the screen's own save sends the network to the
        // camera.
        password.findViewById(R.id.modify_SaveBtn).performClick();
        screen.findViewById(R.id.pir_SaveBtn).performClick();
        // The path walks maps and lists alike; "0" indexes the first entry of the camera's Wifi
        // list.
        idleUntil(() -> "HomeNetwork".equals(host.setting("Network", "Wifi", "0", "SSID")));
        assertEquals("secret-1", host.setting("Network", "Wifi", "0", "Passphrase"));
    }

    @Test
    public void theCameraIsRenamedOnTheCameraAndInTheSite() {
        Activity screen = openSettingsOf(new Hd89Model("127.0.0.1", String.valueOf(host.port()), "Front", "00:11:22:33:44:55", "wired"), "E3A1B2C3");
        TextView zone = screen.findViewById(R.id.pir_zone_num_text_box);
        idleUntil(() -> "1".equals(zone.getText().toString()));   // the zone the camera reports to, read with its session
        ((EditText) screen.findViewById(R.id.pir_camera_label_textbox)).setText("Back yard");
        screen.findViewById(R.id.pir_SaveBtn).performClick();
        // Waits for the screen to finish after saving, so both the camera and the site copy have
        // been updated before the checks.
        idleUntil(screen::isFinishing);
        assertEquals("Back yard", host.setting("Module", "Name"));
        // The rename must also reach the site held in RuntimeStatusManager, not only the camera.
        assertEquals("Back yard", RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData()
                .getCameraFromSwanModelArrayList().get(0).getModuleName());
    }
}
