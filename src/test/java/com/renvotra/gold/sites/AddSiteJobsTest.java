package com.renvotra.gold.sites;

import static com.renvotra.gold.sites.Screens.idleUntil;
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
    CloudStandIn cloud;
    AddSiteActivity screen;

    @Before
    public void openScreen() throws Exception {
        Screens.freshDatabase();
        cloud = new CloudStandIn(0).start();
        SwanInfo.setActualSwan("127.0.0.1:" + cloud.port());
        cloud.addSite("home", "owner@example.com", "0511AABB", 30);
        screen = Robolectric.buildActivity(AddSiteActivity.class).setup().get();
    }

    @After
    public void stopCloud() {
        cloud.stop();
    }

    @Test
    public void cloudSiteIsFoundAndSavedWithItsPanelSerial() {
        type(R.id.siteLabel, "My home");
        type(R.id.siteId, "home");
        type(R.id.siteEmail, "owner@example.com");
        screen.findViewById(R.id.positiveBtn).performClick();

        idleUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(SitesListActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        SitesFromDbModel saved = savedSites().get(0);
        assertEquals("My home", saved.getSiteLabel());
        assertEquals("0511AABB", saved.getPanelSerialNo());
    }

    @Test
    public void staticIpSiteIsSavedWithItsAddress() {
        staticIp();
        type(R.id.siteLabel, "Cabin");
        type(R.id.localIp, "192.168.1.20");
        type(R.id.localPort, "10000");
        screen.findViewById(R.id.positiveBtn).performClick();

        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(SitesListActivity.class.getName(), next.getComponent().getClassName());
        SitesFromDbModel saved = savedSites().get(0);
        assertEquals("Cabin", saved.getSiteLabel());
        assertEquals("192.168.1.20", saved.getStaticIpData().getLocalIp());
        assertEquals(10000, saved.getStaticIpData().getLocalPort());
    }

    @Test
    public void unknownSiteIdGetsTheScreensError() {
        type(R.id.siteId, "nosuchsite");
        type(R.id.siteEmail, "owner@example.com");
        screen.findViewById(R.id.positiveBtn).performClick();

        idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("The site ID is not correct", ShadowToast.getTextOfLatestToast());
        assertTrue(savedSites().isEmpty());
    }

    @Test
    public void emptyNameAndBadAddressAreMarked() {
        staticIp();
        type(R.id.localIp, "300.1.1");
        type(R.id.localPort, "10000");
        screen.findViewById(R.id.positiveBtn).performClick();

        assertTrue(field(R.id.siteLabel).hasError());
        assertTrue(field(R.id.localIp).hasError());
        assertFalse(field(R.id.localPort).hasError());
        assertTrue(savedSites().isEmpty());

        type(R.id.siteLabel, "Cabin");
        screen.findViewById(R.id.positiveBtn).performClick();
        assertFalse(field(R.id.siteLabel).hasError());
        assertTrue(field(R.id.localIp).hasError());
    }

    void staticIp() {
        CheckBox box = screen.findViewById(R.id.staticIpSwitch);
        box.setPressed(true);
        box.setChecked(true);
    }

    TextInputEditText field(int id) {
        return screen.findViewById(id);
    }

    void type(int id, String text) {
        field(id).setText(text);
    }

    static List<SitesFromDbModel> savedSites() {
        SitesRepository sites = new SitesRepository(RuntimeEnvironment.getApplication());
        sites.open();
        return sites.getAllSites();
    }
}
