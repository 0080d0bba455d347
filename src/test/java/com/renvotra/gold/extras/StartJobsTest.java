/*
 * Tests what happens at app start: a forced update notice, and biometric login turned on or off
 * from the site list and then used from the splash screen. The class also holds looper helpers
 * that other tests import. idle runs the main looper until its queue is empty. nextStartedActivity
 * keeps idling and sleeping until an activity records a started intent.
 * sitesAskingForBiometricLogin prepares a phone with one enrolled fingerprint and accepted terms,
 * so the site list asks its biometric question.
 */
package com.renvotra.gold.extras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.renvotra.ApplicationController;
import com.renvotra.gold.Activities.BiometricLoginActivity;
import com.renvotra.gold.Activities.NewAppVersionActivity;
import com.renvotra.gold.Activities.SitesListActivity;
import com.renvotra.gold.AppRunner;
import com.renvotra.gold.Dialogs.SimpleDialog;
import com.renvotra.gold.Managers.GeneralSettingsManager;
import com.renvotra.gold.R;
import com.renvotra.gold.Splash;
import com.renvotra.gold.volley.CloudTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowFingerprintManager;

/** Jobs run from the app's start: the new-version notice and the biometric login. */
@RunWith(AppRunner.class)
@org.robolectric.annotation.Config(shadows = com.renvotra.gold.ShadowPjnathManager.class)
public class StartJobsTest extends CloudTestSupport {
    @Test
    public void aMandatoryNewVersionIsAnnouncedAndOnlyClosesTheApp() {
        // These version values on the inherited cloud field are what the update check gets back;
        // the notice is expected to carry the latest one.
        cloud.latestAppVersion = "2.9.0";
        cloud.minimumAppVersion = "2.8.0";
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The notice opens later from the given host, so nextStartedActivity polls for it.
        ApplicationController.getInstance().checkMandatoryUpdate(host);
        Intent notice = nextStartedActivity(host);
        assertEquals(NewAppVersionActivity.class.getName(), notice.getComponent().getClassName());
        assertEquals("2.9.0", notice.getStringExtra("latestVersion"));
        assertTrue(notice.getBooleanExtra("mustUpgrade", false));

        Activity screen = Robolectric.buildActivity(NewAppVersionActivity.class, notice).setup().get();
        // The message shows the latest version as (2.9.0). in its text.
        assertTrue(((TextView) screen.findViewById(R.id.version_available_message)).getText().toString().contains("(2.9.0)."));
        // With mustUpgrade set, the secondary button just finishes the notice.
        screen.findViewById(R.id.secondary_btn).performClick();
        assertTrue(screen.isFinishing());
    }

    /** The site list of a phone with an enrolled finger, once the user has agreed to the terms; it asks once whether to log in by finger. */
    static SitesListActivity sitesAskingForBiometricLogin(Application app) {
        // Both permissions are granted so that both the BiometricPrompt route and the older
        // fingerprint route see access.
        shadowOf(app).grantPermissions(Manifest.permission.USE_BIOMETRIC, Manifest.permission.USE_FINGERPRINT);
        // Reports a reader present with one enrolled fingerprint, the phone this helper's site
        // list is set up to ask about.
        ShadowFingerprintManager fingerprints = Shadow.extract(app.getSystemService(Context.FINGERPRINT_SERVICE));
        fingerprints.setIsHardwareDetected(true);
        fingerprints.setDefaultFingerprints(1);
        // Both agreement flags are written with commit, synchronously, before the site list
        // starts.
        app.getSharedPreferences("gdpr_agree", Context.MODE_PRIVATE).edit().putBoolean("gdpr_agree", true).commit();
        app.getSharedPreferences("iAgree", Context.MODE_PRIVATE).edit().putBoolean("iAgree", true).commit();
        SitesListActivity sites = Robolectric.buildActivity(SitesListActivity.class).setup().get();
        // The screen's start work runs first, then the question dialog is raised by calling
        // checkBiometricLoginSetup directly.
        idle();
        sites.checkBiometricLoginSetup();
        return sites;
    }

    @Test
    public void biometricLoginIsSetUpOnTheSiteListAndAsksForTheFingerAtStart() {
        Application app = RuntimeEnvironment.getApplication();
        // set up: the site list asks once, and Yes turns it on
        SitesListActivity sites = sitesAskingForBiometricLogin(app);
        ((SimpleDialog) sites.getMBiometricLoginDialog()).getPositiveButton().performClick();
        // The stored TRUE is what sends the splash to BiometricLoginActivity below.
        assertEquals(Boolean.TRUE, GeneralSettingsManager.getBiometricLoginEnabled(app));

        // used at start: the splash hands over to the fingerprint screen, which opens the site list
        Activity splash = Robolectric.buildActivity(Splash.class).setup().get();
        Intent login = nextStartedActivity(splash);
        assertEquals(BiometricLoginActivity.class.getName(), login.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(BiometricLoginActivity.class, login).setup().get();
        // Robolectric completes the current BiometricPrompt session as a recognised finger, and
        // idling lets the success callback open the site list.
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        idle();
        assertEquals(SitesListActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void biometricLoginCanBeDeclinedOnTheSiteList() {
        Application app = RuntimeEnvironment.getApplication();
        SitesListActivity sites = sitesAskingForBiometricLogin(app);
        // The No button is pressed by its text inside the dialog's window.
        AppRunner.tap(sites.getMBiometricLoginDialog().getWindow().getDecorView(), "NO");
        // Declining is stored as an explicit FALSE rather than left unset.
        assertEquals(Boolean.FALSE, GeneralSettingsManager.getBiometricLoginEnabled(app));
        assertFalse(sites.getMBiometricLoginDialog().isShowing());
    }

    static void idle() {
        // Runs all that is queued on the main looper up to now; tasks posted with a later time are
        // not run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper (and waits for the app's background work) until a screen is opened. */
    static Intent nextStartedActivity(Activity from) {
        // Up to 300 rounds with 50 ms sleeps, about 15 s, so that work on other threads can post
        // back to the main looper between idles.
        for (int i = 0; i < 300; i++) {
            idle();
            Intent next = shadowOf(from).getNextStartedActivity();
            // getNextStartedActivity removes the intent from Robolectric's record, so each started
            // screen is returned only once.
            if (next != null) return next;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a test failure and keeps the cause.
                throw new AssertionError(e);
            }
        }
        // Reached only after all 300 rounds found nothing started.
        throw new AssertionError(from.getClass().getSimpleName() + " opened no screen");
    }
}
