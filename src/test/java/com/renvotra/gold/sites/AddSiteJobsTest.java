/*
 * Drives AddSiteActivity through its form under AppRunner. Before each test the sites database is
 * reset, a CloudStandIn server is started with port 0 and read back through port(), SwanInfo is
 * pointed at it, and one site is added there. Each test types into the fields, clicks the positive
 * button, then checks the next started activity, field errors or the latest toast, and the saved
 * rows read through a new SitesRepository. A cloud lookup finishes off the main thread, so those
 * tests wait with idleUntil, while the static IP path is checked right after the click. The
 * helpers all act on the screen the last open call built, so open comes first.
 */
package com.renvotra.gold.sites;

import static com.renvotra.gold.AppRunner.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;

import com.renvotra.gold.Activities.AddSiteActivity;
import com.renvotra.gold.Activities.SitesListActivity;
import com.renvotra.gold.AppRunner;
import com.renvotra.gold.Constants.SwanInfo;
import com.renvotra.gold.Databases.SitesRepository;
import com.renvotra.gold.Models.SitesFromDbModel;
import com.renvotra.gold.R;
import com.renvotra.gold.customs.TextInputEditText;
import com.renvotra.stubs.cloud.CloudStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Adding a site: found in the cloud by its site ID (which brings its panel serial), or by static IP and port. */
@RunWith(AppRunner.class)
public class AddSiteJobsTest {
    /**
     * Started anew before each test and stopped after it; SwanInfo holds its port, so every cloud
     * lookup in a test reaches this instance.
     */
    CloudStandIn cloud;
    /**
     * Replaced by each open call; field, type and staticIp always act on the latest one.
     */
    AddSiteActivity screen;

    @Before
    public void openScreen() throws Exception {
        // Runs before anything opens the database, so the screen works on this test's own database
        // and not on one an earlier app left in statics.
        Screens.freshDatabase();
        cloud = new CloudStandIn(0).start();
        // Without this the lookup would not reach the server that holds the sites added below.
        SwanInfo.setActualSwan("127.0.0.1:" + cloud.port());
        // The site the cloud tests look up: ID home, the owner's e-mail, panel serial 0511AABB,
        // and 30 as the days left, the same argument SiteListJobsTest reads back as Remaining
        // days.
        cloud.addSite("home", "owner@example.com", "0511AABB", 30);
    }

    /** The add screen as the site list's menu opens it, or as the site settings' edit button opens it for a saved site. */
    void open(Long siteId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddSiteActivity.class);
        // Only an edit gets the extra; with null the form starts empty, as for a new site.
        if (siteId != null) intent.putExtra(AddSiteActivity.EXTRA_SITE_ID, siteId.longValue());
        // setup runs create, start and resume, so the form's views can be found right away.
        screen = Robolectric.buildActivity(AddSiteActivity.class, intent).setup().get();
    }

    @After
    public void stopCloud() {
        cloud.stop();
    }

    @Test
    public void cloudSiteIsFoundAndSavedWithItsPanelSerial() {
        open(null);
        type(R.id.siteLabel, "My home");
        type(R.id.siteId, "home");
        type(R.id.siteEmail, "owner@example.com");
        // Starts the cloud lookup, whose reply comes back later, hence the wait below.
        screen.findViewById(R.id.positiveBtn).performClick();

        // Peeking leaves the intent in place, so getNextStartedActivity on the next line can still
        // take it.
        idleUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(SitesListActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        SitesFromDbModel saved = savedSites().get(0);
        assertEquals("My home", saved.getSiteLabel());
        // The serial was never typed: it comes from the cloud's record for the site ID home.
        assertEquals("0511AABB", saved.getPanelSerialNo());
    }

    /** An owner's e-mail with a plus, as ordinary addresses have, finds the site as any other. */
    @Test
    public void cloudSiteOfAnEmailWithAPlusIsFound() {
        // Added on top of the home site from setup; the lookup has to match this exact address,
        // plus sign included.
        cloud.addSite("cabin", "owner+cabin@example.com", "0511CCDD", 30);
        open(null);
        type(R.id.siteLabel, "Cabin");
        type(R.id.siteId, "cabin");
        type(R.id.siteEmail, "owner+cabin@example.com");
        screen.findViewById(R.id.positiveBtn).performClick();

        idleUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals("0511CCDD", savedSites().get(0).getPanelSerialNo());
    }

    @Test
    public void staticIpSiteIsSavedWithItsAddress() {
        open(null);
        // Must come after open, since it works on the check box of the screen just built.
        staticIp();
        type(R.id.siteLabel, "Cabin");
        type(R.id.localIp, "192.168.1.20");
        type(R.id.localPort, "10000");
        // No cloud call is made on this path, so the next activity is already recorded when the
        // click returns.
        screen.findViewById(R.id.positiveBtn).performClick();

        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(SitesListActivity.class.getName(), next.getComponent().getClassName());
        SitesFromDbModel saved = savedSites().get(0);
        assertEquals("Cabin", saved.getSiteLabel());
        assertEquals("192.168.1.20", saved.getStaticIpData().getLocalIp());
        // The typed text 10000 comes back as an int.
        assertEquals(10000, saved.getStaticIpData().getLocalPort());
    }

    @Test
    public void unknownSiteIdGetsTheScreensError() {
        open(null);
        type(R.id.siteId, "nosuchsite");
        type(R.id.siteEmail, "owner@example.com");
        screen.findViewById(R.id.positiveBtn).performClick();

        // The error toast only shows once the cloud has replied, so the test waits for it.
        idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("The site ID is not correct", ShadowToast.getTextOfLatestToast());
        // A failed lookup writes nothing to the database.
        assertTrue(savedSites().isEmpty());
    }

    @Test
    public void emptyNameAndBadAddressAreMarked() {
        open(null);
        staticIp();
        // A part above 255 and only three parts, so the field must be marked as a bad address.
        type(R.id.localIp, "300.1.1");
        type(R.id.localPort, "10000");
        screen.findViewById(R.id.positiveBtn).performClick();

        assertTrue(field(R.id.siteLabel).hasError());
        assertTrue(field(R.id.localIp).hasError());
        // The port is fine on its own; only the missing name and the bad address carry errors.
        assertFalse(field(R.id.localPort).hasError());
        assertTrue(savedSites().isEmpty());

        // With the name filled in, its error clears on the next click while the address error
        // stays, so each field is checked again on every submit.
        type(R.id.siteLabel, "Cabin");
        screen.findViewById(R.id.positiveBtn).performClick();
        assertFalse(field(R.id.siteLabel).hasError());
        assertTrue(field(R.id.localIp).hasError());
    }

    @Test
    public void formRules() {
        // a cloud site needs its site ID and a well-formed e-mail
        open(null);
        // An address cut off after the at sign, with the site ID left empty, so both fields are
        // marked.
        type(R.id.siteEmail, "owner@");
        screen.findViewById(R.id.positiveBtn).performClick();
        assertTrue(field(R.id.siteId).hasError());
        assertTrue(field(R.id.siteEmail).hasError());

        // a static IP site may be reached by a host name on its public side alone
        staticIp();
        // Still the first screen with the cloud fields' text left in it; only a label and a public
        // host on port 80 are given, with no local address.
        type(R.id.siteLabel, "Cabin");
        type(R.id.publicIp, "cabin.example.com");
        type(R.id.publicPort, "80");
        // Cleared so the bad e-mail typed above plays no part in this save.
        type(R.id.siteEmail, "");
        screen.findViewById(R.id.positiveBtn).performClick();
        // Read at once with no wait, since the static IP path makes no cloud call.
        assertEquals("cabin.example.com", savedSites().get(0).getStaticIpData().getPublicIp());

        // a second site may not take a name already used
        open(null);
        // A new screen from open replaces the one above and repeats the label Cabin.
        staticIp();
        type(R.id.siteLabel, "Cabin");
        type(R.id.localIp, "192.168.1.21");
        type(R.id.localPort, "10000");
        screen.findViewById(R.id.positiveBtn).performClick();
        // The clash is reported by a toast and nothing new is saved.
        assertEquals("A site with this name or ID already exists", ShadowToast.getTextOfLatestToast());
        assertEquals(1, savedSites().size());
    }

    @Test
    public void editChangesTheNameAndTheConnection() {
        SitesRepository sites = new SitesRepository(RuntimeEnvironment.getApplication());
        sites.open();
        // The static IP data is stored as JSON text; the empty site ID and e-mail make this a
        // static IP site.
        long id = sites.createSite("Cabin", "", "", "paradox", "", "{\"localIp\":\"192.168.1.20\",\"localPort\":10000}", 0, "").getId();
        // The site list is opened once and then paused and stopped, as SiteListJobsTest does after
        // each test, so its repeating refresh is not left running.
        Robolectric.buildActivity(SitesListActivity.class).setup().pause().stop();
        // Passing the id puts EXTRA_SITE_ID on the intent, so the form opens filled from the saved
        // row.
        open(id);
        assertEquals("Cabin", field(R.id.siteLabel).getText().toString());
        assertEquals("10000", field(R.id.localPort).getText().toString());

        type(R.id.siteLabel, "Lake cabin");
        // A host name is accepted in the local address field too.
        type(R.id.localIp, "cabin.example.com");
        type(R.id.localPort, "10001");
        screen.findViewById(R.id.positiveBtn).performClick();

        assertEquals(SitesListActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // Read back by the same id: the edit changed that row, and the count below shows no second
        // row was made.
        SitesFromDbModel saved = sites.getSiteBySiteId(id);
        assertEquals("Lake cabin", saved.getSiteLabel());
        assertEquals("cabin.example.com", saved.getStaticIpData().getLocalIp());
        assertEquals(10001, saved.getStaticIpData().getLocalPort());
        assertEquals(1, savedSites().size());
    }

    /**
     * Marks the box pressed before checking it, so the change carries the same pressed state a
     * real tap would.
     */
    void staticIp() {
        CheckBox box = screen.findViewById(R.id.staticIpSwitch);
        box.setPressed(true);
        box.setChecked(true);
    }

    TextInputEditText field(int id) {
        return screen.findViewById(id);
    }

    /**
     * Sets the text directly; an empty string clears the field.
     */
    void type(int id, String text) {
        field(id).setText(text);
    }

    /**
     * A new repository on each call, so each read sees whatever the screen has saved by then.
     */
    static List<SitesFromDbModel> savedSites() {
        SitesRepository sites = new SitesRepository(RuntimeEnvironment.getApplication());
        sites.open();
        return sites.getAllSites();
    }
}
