/*
 * Opens the settings screens under AppRunner and uses them as a user would. The list settings test
 * grants the biometric permission and gives the fingerprint shadow hardware and one enrolled print
 * before the screen is built, then turns on the Biometric login row and follows the Language row.
 * The language test serves two translation sets from a CloudStandIn reached through the HTTP proxy
 * properties, picks the second one and saves; its finally block puts back the proxy, the default
 * locale and the loaded texts for later tests. The site settings test puts a static IP site on the
 * RuntimeStatusManager singleton and clears it afterwards.
 */
package com.renvotra.gold.sites;

import static com.renvotra.gold.AppRunner.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.renvotra.gold.Activities.About_Activity;
import com.renvotra.gold.Activities.AppLanguageActivity;
import com.renvotra.gold.Activities.SiteListSettingsActivity;
import com.renvotra.gold.Activities.SitesListActivity;
import com.renvotra.gold.Activities.Setting_Activity;
import com.renvotra.gold.Managers.RuntimeStatusManager;
import com.renvotra.gold.Models.SitesFromDbModel;
import com.renvotra.gold.AppRunner;
import com.renvotra.gold.Managers.GeneralSettingsManager;
import com.renvotra.gold.Constants.LocaleUtils;
import com.renvotra.gold.Managers.TranslationManager;
import com.renvotra.gold.R;
import com.renvotra.stubs.cloud.CloudStandIn;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

import java.util.Locale;

/** The list's settings, the app's language and the about page. */
@RunWith(AppRunner.class)
public class SettingsJobsTest {

    @Before
    public void fresh() {
        // Drops the statics that hold the sites database, so this test's app gets its own.
        Screens.freshDatabase();
    }
    @Test
    public void listSettingsSwitchBiometricLoginAndOpenTheLanguages() {
        Context app = RuntimeEnvironment.getApplication();
        // Permission, hardware and one enrolled print are all set before the screen is built, so
        // anything it checks while being created already sees them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.USE_BIOMETRIC);
        FingerprintManager fingerprints = app.getSystemService(FingerprintManager.class);
        ShadowFingerprintManager sensor = Shadow.extract(fingerprints);
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);

        SiteListSettingsActivity screen = Robolectric.buildActivity(SiteListSettingsActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.mainList);
        View biometric = row(list, "Biometric login");
        CompoundButton toggle = biometric.findViewById(R.id.switchBtn);
        // Pressed, then checked, as a tap would leave the switch.
        toggle.setPressed(true);
        toggle.setChecked(true);
        // The setting is stored when the switch changes, with no looper idling.
        assertEquals(Boolean.TRUE, GeneralSettingsManager.getBiometricLoginEnabled(app));
        // The row is found again after a fresh layout, so the checked state also holds in the row
        // as drawn anew.
        assertTrue(((CompoundButton) row(list, "Biometric login").findViewById(R.id.switchBtn)).isChecked());

        // The click goes to the row's contentContainer, not to the row view itself.
        row(list, "Language").findViewById(R.id.contentContainer).performClick();
        assertEquals(AppLanguageActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void choosingALanguageLoadsItsTextsAndGoesHome() throws Exception {
        CloudStandIn cloud = new CloudStandIn(0).start();
        // Plain HTTP requests from the JVM go to the local server as their proxy, so the
        // translation requests reach it whatever host they name.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(cloud.port()));
        // Kept so the finally block can undo the language change.
        Locale locale = Locale.getDefault();
        try {
            // Two sets, en and fr, each holding only layout_save; the list waits below for exactly
            // two rows.
            cloud.translations.put("en", texts("Save"));
            cloud.translations.put("fr", texts("Enregistrer"));
            AppLanguageActivity screen = Robolectric.buildActivity(AppLanguageActivity.class).setup().get();
            ListView list = screen.findViewById(R.id.mainList);
            // The rows come from a fetch that finishes later, so the test waits until both are in
            // the adapter.
            idleUntil(() -> list.getAdapter().getCount() == 2);
            // The list has no child views until it is measured and laid out; position 1 is fr, as
            // the assert on the current language then shows.
            list.measure(0, 0);
            list.layout(0, 0, 1000, 1000);
            list.performItemClick(list.getChildAt(1), 1, 1);
            screen.findViewById(R.id.saveBtn).performClick();

            // Saving loads the chosen set before the site list starts, so the test waits for that
            // start.
            idleUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
            assertEquals(SitesListActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
            assertEquals("fr", LocaleUtils.getCurrentLanguage(screen));
            // The text comes from the fr set served above, not from the app's resources.
            assertEquals("Enregistrer", TranslationManager.getString(R.string.layout_save));
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            cloud.stop();
            Locale.setDefault(locale);
            // Reloads the texts for the restored locale, so later tests do not see the French set.
            TranslationManager.loadCurrentTranslationSet(RuntimeEnvironment.getApplication());
        }
    }

    @Test
    public void siteSettingsOfferNoPushToAStaticIpSite() {
        SitesFromDbModel site = new SitesFromDbModel();
        site.setSiteLabel("Cabin");
        site.setStaticIp("{\"localIp\":\"192.168.1.20\",\"localPort\":10000}");
        // The settings screen reads the site from this singleton, which outlives the test, so it
        // and the session flag are reset in the finally block.
        RuntimeStatusManager.getInstance().setSiteLoginOneSiteSwanData(site);
        RuntimeStatusManager.getInstance().validApplicationSession = true;
        try {
            Setting_Activity settings = Robolectric.buildActivity(Setting_Activity.class).setup().get();
            assertEquals("Cabin - Settings", ((TextView) settings.findViewById(R.id.tv_title_of_page)).getText().toString());
            assertFalse(settings.findViewById(R.id.push_settings).isEnabled());
            // For a site reached by static IP, push is shown as Off and its row is disabled.
            assertEquals("Off", ((TextView) settings.findViewById(R.id.push_status)).getText().toString());
        } finally {
            RuntimeStatusManager.getInstance().validApplicationSession = false;
            RuntimeStatusManager.getInstance().setSiteLoginOneSiteSwanData(null);
        }
    }

    @Test
    public void aboutShowsTheAppVersion() {
        About_Activity about = Robolectric.buildActivity(About_Activity.class,
                new android.content.Intent(RuntimeEnvironment.getApplication(), About_Activity.class).putExtra("about_type", 1)).setup().get();
        // Only the prefix is checked, so the test holds whatever the version is.
        assertTrue(((TextView) about.findViewById(R.id.app_version)).getText().toString().startsWith("Version:"));
    }

    /**
     * A translation set maps a string resource's name to its text; here only layout_save.
     */
    static JsonObject texts(String save) {
        JsonObject set = new JsonObject();
        set.addProperty("layout_save", save);
        return set;
    }

    /** The settings row with this label, laid out as the list shows it. */
    static View row(ListView list, String label) {
        // A 3000 px tall frame lets the rows become child views; a row that does not get one is
        // not found.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        // Labels must match exactly; children without a name view are skipped.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.name);
            if (name != null && name.getText().toString().equals(label)) return list.getChildAt(i);
        }
        // Fails the test with the label when no row matches.
        throw new AssertionError("no row " + label);
    }
}
