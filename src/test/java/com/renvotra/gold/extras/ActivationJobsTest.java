/*
 * Drives the token activation screen through two flows against a CloudStandIn server on the
 * loopback address: a pending installation site found by the site list, and a site entered on the
 * migration summary screen. Each test builds the screens with Robolectric and hands each started
 * Intent to the next screen. It mixes idling the main looper with short real sleeps so that
 * background requests to the server can finish. Tests then change the server's state
 * (activatedTokens, a site's tags, installers) and poll until the screen reacts, while the @Before
 * and @After methods point the app at the server and undo it.
 */
package com.renvotra.gold.extras;

import static com.renvotra.gold.extras.StartJobsTest.idle;
import static com.renvotra.gold.extras.StartJobsTest.nextStartedActivity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.renvotra.ApplicationController;
import com.renvotra.gold.Activities.MigrateSiteSummaryActivity;
import com.renvotra.gold.Activities.MigrationStatusActivity;
import com.renvotra.gold.Activities.PaymentRenewalActivity;
import com.renvotra.gold.Activities.SitesListActivity;
import com.renvotra.gold.Activities.TokenActivationActivity;
import com.renvotra.gold.AppRunner;
import com.renvotra.gold.Constants.SwanInfo;
import com.renvotra.gold.Managers.GeneralSettingsManager;
import com.renvotra.gold.Managers.RuntimeStatusManager;
import com.renvotra.gold.Managers.TranslationManager;
import com.renvotra.gold.Models.SitesFromDbModel;
import com.renvotra.gold.R;
import com.renvotra.gold.ShadowPjnathManager;
import com.renvotra.gold.customs.TextInputEditText;
import com.renvotra.stubs.cloud.CloudStandIn;
import com.google.gson.JsonArray;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** A new site's token activated from its e-mail link, and a site migrated to the cloud with its status. */
@RunWith(AppRunner.class)
@Config(shadows = ShadowPjnathManager.class)
public class ActivationJobsTest {
    /**
     * Created in startCloud and stopped in stopCloud, so each test gets its own server instance
     * and its own tokens, sites and modules.
     */
    CloudStandIn cloud;

    @Before
    public void startCloud() throws Exception {
        cloud = new CloudStandIn(0).start();
        // The app's cloud address is set to this server's port on the loopback address, so the
        // app's cloud requests reach it.
        SwanInfo.setActualSwan("127.0.0.1:" + cloud.port());
        // the migration host is reached through the JVM's HTTP proxy, as the translation host is
        System.setProperty("http.proxyHost", "127.0.0.1");
        // The proxy port is the same server's port, so one server answers both the direct and the
        // proxied requests.
        System.setProperty("http.proxyPort", String.valueOf(cloud.port()));
    }

    @After
    public void stopCloud() {
        // System properties are JVM-wide; clearing them keeps later test classes from sending HTTP
        // through a proxy whose server is about to stop.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        cloud.stop();
    }

    /** Lets the screen's polls (every two seconds) run until it opens the next screen. */
    static Intent pollUntilNextScreen(Activity activity) {
        // Up to 100 rounds of two virtual seconds each, about 200 seconds of looper time, with 50
        // ms of real time per round for the server's answers; if no screen is started by then the
        // test fails, naming the screen's class.
        for (int i = 0; i < 100; i++) {
            // idleFor advances the main looper's clock, firing the screen's delayed polls without
            // waiting for them in real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            // getNextStartedActivity consumes the Intent, so the caller receives it here and a
            // later call only sees screens started after it.
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) return next;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError(activity.getClass().getSimpleName() + " opened no screen");
    }

    @Before
    public void noPendingSites() {
        // the activation screen stores a picture of the site's details
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The list is copied before the loop so the removals don't run over the list being
        // iterated; afterwards the site list finds only the sites a test adds.
        for (SitesFromDbModel pending : new java.util.ArrayList<>(GeneralSettingsManager.getPendingInstallationSiteList(RuntimeEnvironment.getApplication()))) {
            GeneralSettingsManager.removePendingInstallationSite(RuntimeEnvironment.getApplication(), pending);
        }
    }

    @Test
    public void aPendingSitesTokenIsActivatedFromItsEmailLinkAndItsModulesRegistered() {
        SitesFromDbModel site = new SitesFromDbModel();
        site.setSiteUserId("shop");
        site.setSiteEmailId("new@example.com");
        site.setPanelSerialNo("0511CCDD");
        // The modules JSON names the site, e-mail and panel serial and one IP150 module; after
        // activation the test checks that the server's last registered module carries this
        // panelSerial.
        site.setModulesToRegister("{\"name\":\"shop\",\"email\":\"new@example.com\",\"panelSerial\":\"0511CCDD\","
                + "\"module\":[{\"serial\":\"71000002\",\"mac\":\"00:1A:2B:3C:4D:5F\",\"type\":\"IP150\"}]}");
        GeneralSettingsManager.addPendingInstallationSite(RuntimeEnvironment.getApplication(), site);
        // Cleared so the site list checks the pending sites again when it starts and opens
        // activation for the one just added.
        ApplicationController.pendingInstallationSitesChecked = false;

        Activity sites = Robolectric.buildActivity(SitesListActivity.class).setup().get();
        Intent activation = nextStartedActivity(sites);
        assertEquals(TokenActivationActivity.class.getName(), activation.getComponent().getClassName());
        TokenActivationActivity screen = Robolectric.buildActivity(TokenActivationActivity.class, activation).setup().get();
        assertEquals("shop", ((TextView) screen.findViewById(R.id.siteId)).getText().toString());
        // At most 300 rounds of idle plus a 20 ms sleep, six seconds of real time or more, for the
        // screen to get its token from the server.
        for (int i = 0; i < 300 && screen.getMToken() == null; i++) {
            idle();
            sleep();
        }
        // The token on the screen must be the one the server issued for the site's e-mail.
        assertEquals(cloud.tokens.get("new@example.com"), screen.getMToken());

        // not yet activated: the screen keeps polling
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Five virtual seconds cover at least two of the screen's polls, each answered as not yet
        // activated.
        assertFalse(screen.getMTokenActivated());

        // Marking the token activated on the server lets the screen's next poll succeed.
        cloud.activatedTokens.add(screen.getMToken());
        Intent next = pollUntilNextScreen(screen);
        assertTrue(screen.getMTokenActivated());
        assertEquals(PaymentRenewalActivity.class.getName(), next.getComponent().getClassName());
        // The default false in getBooleanExtra means a missing new-installation extra fails this
        // check.
        assertTrue(next.getBooleanExtra(PaymentRenewalActivity.KEY_NEW_INSTALLATION_FLOW, false));
        assertEquals("0511CCDD", cloud.modules.get(cloud.modules.size() - 1).get("panelSerial").getAsString());
        // Once activated, the site is no longer in the stored pending list.
        assertTrue(GeneralSettingsManager.getPendingInstallationSiteList(screen).isEmpty());
    }

    @Test
    public void aSiteIsMigratedAndItsStatusFollowsTheCloud() {
        // RuntimeStatusManager is a singleton, so this empty site model stays set for later tests
        // too.
        RuntimeStatusManager.getInstance().setSiteLoginOneSiteSwanData(new SitesFromDbModel());
        MigrateSiteSummaryActivity summary = Robolectric.buildActivity(MigrateSiteSummaryActivity.class).setup().get();
        ((TextInputEditText) summary.findViewById(R.id.siteId)).setText("oldsite");
        ((TextInputEditText) summary.findViewById(R.id.masterEmail)).setText("old@example.com");
        // With the site ID and master e-mail filled in, the positive button starts the activation
        // screen.
        summary.findViewById(R.id.positiveBtn).performClick();
        Intent activation = nextStartedActivity(summary);
        assertEquals(TokenActivationActivity.class.getName(), activation.getComponent().getClassName());

        TokenActivationActivity token = Robolectric.buildActivity(TokenActivationActivity.class, activation).setup().get();
        for (int i = 0; i < 300 && token.getMToken() == null; i++) {
            idle();
            sleep();
        }
        cloud.activatedTokens.add(token.getMToken());
        Intent status = pollUntilNextScreen(token);
        assertEquals(MigrationStatusActivity.class.getName(), status.getComponent().getClassName());
        // The server must now hold a site named oldsite, created by the migration.
        assertNotNull(cloud.sites.stream().filter(s -> s.get("name").getAsString().equals("oldsite")).findFirst().orElse(null));

        MigrationStatusActivity screen = Robolectric.buildActivity(MigrationStatusActivity.class, status).setup().get();
        TextView text = screen.findViewById(R.id.text);
        // Before the upgrade completes, the button offers to go back to the app.
        assertEquals(TranslationManager.getString(R.string.go_back_to_app), ((TextView) screen.findViewById(R.id.positiveBtn)).getText().toString());

        // the cloud finishes the upgrade: the next status poll (once a minute) shows it
        JsonArray done = new JsonArray();
        done.add("upgrade_completed");
        // Adds an upgrade_completed tag to the server's record of oldsite, which the status screen
        // reads on its next poll.
        cloud.sites.stream().filter(s -> s.get("name").getAsString().equals("oldsite")).forEach(s -> s.add("tags", done));
        // 61 virtual seconds pass the one-minute poll interval by one second, so the poll fires.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        // At most 500 rounds of idle plus 20 ms, ten seconds of real time or more, until the
        // screen reports that its status check is done.
        for (int i = 0; i < 500 && screen.getMIsCheckingMigrationStatus(); i++) {
            idle();
            sleep();
        }
        // With the upgrade completed the same button now offers to proceed to billing.
        assertEquals(TranslationManager.getString(R.string.proceed_to_billing), ((TextView) screen.findViewById(R.id.positiveBtn)).getText().toString());
        assertTrue(text.getText().length() > 0);
    }

    /** A migration naming an installer the cloud knows opens the activation screen once. */
    @Test
    public void aMigrationWithAKnownInstallerOpensTheActivationScreenOnce() {
        // Registers the installer's e-mail with a password on the server, so the summary screen's
        // installer lookup finds it.
        cloud.installers.put("installer@example.com", "secret");
        RuntimeStatusManager.getInstance().setSiteLoginOneSiteSwanData(new SitesFromDbModel());
        MigrateSiteSummaryActivity summary = Robolectric.buildActivity(MigrateSiteSummaryActivity.class).setup().get();
        ((TextInputEditText) summary.findViewById(R.id.siteId)).setText("oldsite");
        ((TextInputEditText) summary.findViewById(R.id.masterEmail)).setText("old@example.com");
        ((TextInputEditText) summary.findViewById(R.id.installerEmail)).setText("installer@example.com");
        summary.findViewById(R.id.positiveBtn).performClick();
        Intent activation = nextStartedActivity(summary);
        assertEquals(TokenActivationActivity.class.getName(), activation.getComponent().getClassName());
        idle();
        // After the queued work has run, a second started screen would show up here; none may.
        assertNull(shadowOf(summary).getNextStartedActivity());
    }

    /**
     * 20 ms of real time between looper idles gives the server's responses time to arrive on their
     * threads.
     */
    static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
