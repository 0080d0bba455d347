/*
 * Runs the Splash and SitesListActivity screens under Robolectric with ShadowPjnathManager,
 * against the CloudStandIn that CloudTestSupport starts before each test and stops after. One test
 * serves an English translation entry through an HTTP proxy aimed at that port, then waits until
 * TranslationManager returns it. The other test waits for the site list to report a cloud
 * connection, stops the cloud, pings again and expects the connection flag to drop.
 * AppRunner.idleUntil does the waiting for each condition.
 */
package com.renvotra.gold.volley;

import static com.renvotra.gold.AppRunner.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonObject;
import com.renvotra.gold.Activities.SitesListActivity;
import com.renvotra.gold.AppRunner;
import com.renvotra.gold.Managers.RuntimeStatusManager;
import com.renvotra.gold.Managers.TranslationManager;
import com.renvotra.gold.ShadowPjnathManager;
import com.renvotra.gold.Splash;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/** The cloud jobs of the app's start and its site list, against the cloud stand-in. */
@RunWith(AppRunner.class)
@Config(shadows = ShadowPjnathManager.class)
public class CloudScreensTest extends CloudTestSupport {
    @After
    public void clearProxy() {
        // The proxy settings are JVM-wide system properties. Clearing them after every test keeps
        // later HTTP calls going direct.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    @Test
    public void theStartLoadsTheTranslationListAndTheLanguagesSet() {
        JsonObject english = new JsonObject();
        english.addProperty("cloud_test_greeting", "Welcome home");
        cloud.translations.put("en", english);
        System.setProperty("http.proxyHost", "127.0.0.1");   // the translation host is reached through the stand-in
        System.setProperty("http.proxyPort", String.valueOf(cloud.port()));
        Robolectric.buildActivity(Splash.class).setup();
        idleUntil(() -> "Welcome home".equals(TranslationManager.getString("cloud_test_greeting")));
    }

    @Test
    public void theSiteListShowsWhetherTheCloudAnswers() {
        RuntimeStatusManager.getInstance().validApplicationSession = true;
        SitesListActivity list = Robolectric.buildActivity(SitesListActivity.class).setup().get();
        idleUntil(() -> list.getHasSwanConnection());

        cloud.stop();
        // The running flag is reset before pinging. The ping counts as finished once that flag
        // reads false again, and only then is the connection flag checked.
        list.setMSendPingToSwanRunning(false);
        list.sendPingToSwan();
        idleUntil(() -> !list.getMSendPingToSwanRunning());
        assertFalse(list.getHasSwanConnection());
    }
}
