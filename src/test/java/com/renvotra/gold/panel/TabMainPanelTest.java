/*
 * Starts a panel host in a separate JVM, builds the login state that a static-IP site hands to
 * TabMainPanel, then opens the screen under Robolectric and checks its four tabs once the screen's
 * own connection has logged in. startPanel must run before loggedIn, because the site's static-IP
 * data takes the port from the host's first output line. The test drives the main looper in
 * virtual-time steps until the first tab turns on. stop tears down the activity and then, inside a
 * finally block, closes the shared static socket and kills the child, so a failing teardown still
 * frees the port and ends the process.
 */
package com.renvotra.gold.panel;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.renvotra.gold.AppRunner;
import com.renvotra.gold.InsightBaseActivity;
import com.renvotra.gold.R;
import com.renvotra.gold.TabMainPanel;
import com.renvotra.gold.Activities.SiteLogin;
import com.renvotra.gold.Databases.SitesRepository;
import com.renvotra.gold.Managers.RuntimeStatusManager;
import com.renvotra.gold.Models.SitesFromDbModel;
import com.renvotra.gold.Services.ConnectOrDisconnectToIp150OrPcs;
import com.renvotra.gold.Models.StaticIpData;
import com.renvotra.gold.Models.V5Site;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;

/** The panel screen as SiteLogin opens it once a static-IP site has logged in (stubs/panel behind it). */
@RunWith(AppRunner.class)
@Config(shadows = {ShadowPdxAes128Ecb.class, ShadowRealTabHost.class, ShadowRealTabHost.RealTabSpec.class})
public class TabMainPanelTest {

    // The child JVM; stop destroys it.
    Process host;
    // The port the child reports; loggedIn writes it into both address pairs of the site's
    // StaticIpData.
    int port;

    @Before
    public void startPanel() throws Exception {
        // The port argument is 0, and the port in use is read back from the output rather than
        // fixed here; the password and user code given here match those set on the site in
        // loggedIn.
        host = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/panel/PanelHost.java", "0",
                "paradox", "1234", "mgsp").redirectErrorStream(true).start();
        // This blocks until the child prints its first line; with "listening 40123", dropping the
        // 10-character prefix leaves 40123. Error output is merged into this stream, so an error
        // printed first makes the parse throw instead of hanging.
        port = Integer.parseInt(new BufferedReader(new InputStreamReader(host.getInputStream())).readLine()
                .substring("listening ".length()));
    }

    // Stays null if the test fails before building the activity, which stop checks for.
    ActivityController<TabMainPanel> controller;

    @After
    public void stop() {
        try {
            // The pause, stop, destroy order follows the activity lifecycle, so the screen can
            // release its resources.
            if (controller != null) controller.pause().stop().destroy();
        } finally {
            // activeSocket is static, so a socket left open would carry over to the next test in
            // the same JVM.
            if (ConnectOrDisconnectToIp150OrPcs.activeSocket != null) ConnectOrDisconnectToIp150OrPcs.activeSocket.close("test end");
            ConnectOrDisconnectToIp150OrPcs.activeSocket = null;
            // This sits in the finally block, so the child process ends even if the activity
            // teardown throws.
            host.destroy();
        }
    }

    /** The state and the intent that Splash and SiteLogin.onLoginSuccessful hand over for a saved static-IP site. */
    Intent loggedIn() {
        // The singleton is process-wide, so every flag set below stays set for later code in the
        // same run.
        RuntimeStatusManager status = RuntimeStatusManager.getInstance();
        status.validApplicationSession = true;
        V5Site swan = new V5Site();
        V5Site.Module module = new V5Site.Module();
        module.ipAddress = "";
        module.port = 80;
        module.type = "IP";
        module.serial = "ffffffff";
        module.mac = "ffffffffffff";
        swan.setModuleList(new ArrayList<>());
        swan.getModuleList().add(module);
        SitesRepository sites = new SitesRepository(RuntimeEnvironment.getApplication());
        sites.open();
        InsightBaseActivity.dataSource = sites;   // the site list's repository, which SiteLogin reads the site from
        // The fourth argument is the same password the host was started with, and the swan JSON
        // carries the single module built above.
        SitesFromDbModel site = sites.createSite("Home", "", "", "paradox", swan.toJSON().toString(),
                new StaticIpData("127.0.0.1", port, "127.0.0.1", port).toJSON().toString(), 0, "", "");
        // Derives the IP module from the stored swan data and gives it the site's server password
        // for the module login.
        site.setIpModule(SiteLogin.Companion.extractIPModule(site.getSiteSwanData()));
        site.getIpModule().setModulePassword(site.getSiteServerPassword());
        site.setUserCode("1234");
        // "1234" is the user code the host was started with.
        status.setUserCodeForLoginCall("1234");
        status.setSyncIsFinnished(false);
        status.setAreaControlSummary(null);
        status.setSiteLoginOneSiteSwanData(site);
        status.setSessionOver(false);
        return new Intent(RuntimeEnvironment.getApplication(), TabMainPanel.class)
                .putExtra("fp_success", false).putExtra("site_index", 0);
    }

    @Test
    public void opensForTheLoggedInSiteWithItsTabs() {
        controller = Robolectric.buildActivity(TabMainPanel.class, loggedIn());
        controller.setup();
        TabMainPanel screen = controller.get();
        TabHost tabs = screen.findViewById(android.R.id.tabhost);
        // the tabs stay off until the screen's own connection to the module has logged in
        long end = System.currentTimeMillis() + 20000;
        while (!tabs.getTabWidget().getChildTabViewAt(0).isEnabled() && System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertFalse(screen.isFinishing());
        assertEquals(4, tabs.getTabWidget().getTabCount());
        String[] labels = new String[4];
        boolean[] enabled = new boolean[4];
        for (int i = 0; i < 4; i++) {
            View tab = tabs.getTabWidget().getChildTabViewAt(i);
            // The label is read from R.id.tab_text inside each indicator view, which the real
            // TabHost shadow places on the TabWidget.
            labels[i] = ((TextView) tab.findViewById(R.id.tab_text)).getText().toString();
            enabled[i] = tab.isEnabled();
        }
        assertArrayEquals(new String[]{screen.getString(R.string.security_tab), screen.getString(R.string.video_tab),
                screen.getString(R.string.pgm_tab), screen.getString(R.string.access)}, labels);
        // a static-IP-only site: its camera and door tabs stay off
        assertArrayEquals(new boolean[]{true, false, true, false}, enabled);
        // The system tab is expected to be selected, with its area and zone layouts shown.
        assertEquals(TabMainPanel.TAB_SYSTEM, tabs.getCurrentTab());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_tab_one).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.Area_zones).getVisibility());
    }
}
