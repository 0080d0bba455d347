/*
 * Turns on Google Drive backup for a site camera, reaching the drive setup screen from the site
 * settings. Before each test it starts the camera host through CameraPirScreenTest, builds an
 * Hd89Model for it and logs into a site holding that camera, so the setup screen lists it. The
 * test first cancels Google's sign-in and checks that nothing changes. It then returns a signed-in
 * account and waits until the camera reports Drive enabled, checking that the host received both
 * the enabled setting and the account's server auth code. After each test the drive screen is
 * paused, the session is marked invalid and the host is stopped.
 */
package com.renvotra.gold.extras;

import static com.renvotra.gold.AppRunner.idleUntil;
import static com.renvotra.gold.extras.StartJobsTest.nextStartedActivity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.SignInHubActivity;
import com.renvotra.gold.Activities.GoogleDriveSetupActivity;
import com.renvotra.gold.Activities.Setting_Activity;
import com.renvotra.gold.AppRunner;
import com.renvotra.gold.Managers.RuntimeStatusManager;
import com.renvotra.gold.Managers.TranslationManager;
import com.renvotra.gold.Models.CameraFromSwanModel;
import com.renvotra.gold.Models.Hd89Model;
import com.renvotra.gold.Models.SitesFromDbModel;
import com.renvotra.gold.R;
import com.renvotra.gold.ShadowPjnathManager;
import com.renvotra.gold.camera.CameraPirScreenTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Google Drive backup set up for a site's camera from the site settings, against the camera stand-in. */
@RunWith(AppRunner.class)
@Config(shadows = ShadowPjnathManager.class)
public class GoogleDriveJobsTest {
    /**
     * Used as a helper: it starts the camera host and builds the logged-in site around the camera.
     */
    final CameraPirScreenTest cameraSite = new CameraPirScreenTest();
    CameraFromSwanModel camera;

    @Before
    public void logInToTheSiteCamera() throws Exception {
        cameraSite.startTheCamera();
        // Points the camera model at the host's loopback address and port.
        camera = new Hd89Model("127.0.0.1", String.valueOf(cameraSite.host.port()), "Front", "00:11:22:33:44:55", "wifi");
        camera.setSerialCameraNumber("E3A1B2C3");   // as the site data gives it; names the thumbnail files
        SitesFromDbModel site = CameraPirScreenTest.loggedInSite(camera);
        // as the site login leaves it
        RuntimeStatusManager.getInstance().setCameraFromSwanModelArrayListForUpdate(site.getCameraFromSwanModelArrayList());
    }

    /**
     * Kept as a field so stop can pause the screen; it stays null when a test fails before
     * building it.
     */
    ActivityController<GoogleDriveSetupActivity> driveScreen;

    @After
    public void stop() throws Exception {
        if (driveScreen != null) driveScreen.pause();   // its camera poll (a pool thread) stops, rather than posting into later tests
        // RuntimeStatusManager is a singleton; leaving the session valid would carry this login
        // into later tests.
        RuntimeStatusManager.getInstance().validApplicationSession = false;
        cameraSite.stop();
    }

    @Test
    public void driveBackupIsTurnedOnForTheCameraOnceGoogleSignInSucceeds() throws Exception {
        Setting_Activity settings = Robolectric.buildActivity(Setting_Activity.class, new Intent()
                .putExtra("isMaster", true).putExtra("moduleConnected", false)).setup().get();
        ((View) settings.findViewById(R.id.settings_enable_google_drive_img).getParent()).performClick();
        Intent next = nextStartedActivity(settings);
        assertEquals(GoogleDriveSetupActivity.class.getName(), next.getComponent().getClassName());
        driveScreen = Robolectric.buildActivity(GoogleDriveSetupActivity.class, next).setup();
        GoogleDriveSetupActivity screen = driveScreen.get();
        ListView cameras = screen.findViewById(R.id.cameras_to_update_activity_lv);
        // populateItems lays out the ListView's rows, so getChildAt(0) returns the camera's row.
        shadowOf(cameras).populateItems();
        CheckBox drive = cameras.getChildAt(0).findViewById(R.id.enable_disble_drive_cb);
        assertFalse(drive.isChecked());

        // the user leaves Google's sign-in: nothing is turned on
        drive.performClick();
        // Clicking the box starts Google's sign-in for a result rather than changing the setting
        // directly.
        Intent signIn = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(SignInHubActivity.class.getName(), signIn.getComponent().getClassName());
        // A cancelled result with no data shows the login-failed toast and leaves the box
        // unchecked.
        shadowOf(screen).receiveResult(signIn, Activity.RESULT_CANCELED, null);
        assertEquals(TranslationManager.getString(R.string.login_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(drive.isChecked());

        // signed in: the camera is linked to Drive with the account's server auth code
        drive.performClick();
        signIn = shadowOf(screen).getNextStartedActivityForResult().intent;
        // GoogleSignInAccount.zaa builds the account from this JSON, which grants the Drive scope;
        // its serverAuthCode auth-7 is what the host must receive.
        GoogleSignInAccount account = GoogleSignInAccount.zaa("{\"id\":\"1\",\"email\":\"owner@example.com\",\"expirationTime\":\"4102444800\","
                + "\"grantedScopes\":[\"https://www.googleapis.com/auth/drive\"],\"obfuscatedIdentifier\":\"o1\",\"serverAuthCode\":\"auth-7\"}");
        // The account goes back in the googleSignInAccount extra of the result Intent.
        shadowOf(screen).receiveResult(signIn, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account));
        // Waits until the camera model reports Drive enabled before the host's settings are read.
        idleUntil(camera::isGoogleDriveEnabled);
        assertEquals(Boolean.TRUE, cameraSite.host.setting("GoogleDrive", "Enabled"));
        assertEquals("auth-7", cameraSite.host.setting("GoogleDrive", "AuthCode"));
        assertTrue(drive.isChecked());
    }
}
