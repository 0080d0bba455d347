package com.renvotra.gold.login;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.renvotra.gold.AppRunner;
import com.renvotra.gold.PNNeware;
import com.renvotra.gold.R;
import com.renvotra.gold.Dialogs.SimpleDialog;
import com.renvotra.gold.Managers.TranslationManager;
import com.renvotra.gold.ShadowPjnathManager;
import com.renvotra.gold.panel.ShadowPdxAes128Ecb;
import com.renvotra.gold.panel.ShadowRealTabHost;
import com.renvotra.gold.TabMainPanel;
import com.renvotra.gold.Activities.SiteLogin;
import com.renvotra.gold.Databases.SitesRepository;
import com.renvotra.gold.Managers.RuntimeStatusManager;
import com.renvotra.gold.Models.SitesFromDbModel;
import com.renvotra.gold.Models.StaticIpData;
import com.renvotra.gold.Models.V5Site;
import com.renvotra.gold.Services.ConnectOrDisconnectToIp150OrPcs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;


import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** Site login and the panel screen, from the site list's hand-over, against the panel stand-in (stubs/panel). */
@RunWith(AppRunner.class)
@Config(shadows = {ShadowPdxAes128Ecb.class, ShadowPjnathManager.class, ShadowRealTabHost.class, ShadowRealTabHost.RealTabSpec.class})
public class LoginJobsTest {

    Process host;
    int port;
    ActivityController<TabMainPanel> screen;

    BufferedReader out;

    @Before
    public void startPanel() throws Exception {
        startPanel("mgsp");
    }

    /** Starts the panel stand-in as the given panel family ("mgsp" or "evo"). */
    public void startPanel(String family) throws Exception {
        startPanel(family, "ip150");
    }

    /** Starts the panel stand-in as the given panel family behind the given IP module ("ip150", "ip160" or "ip150-4.20"). */
    public void startPanel(String family, String module) throws Exception {
        host = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/panel/PanelHost.java", "0",
                "paradox", "1234", family, module).redirectErrorStream(true).start();
        out = new BufferedReader(new InputStreamReader(host.getInputStream()));
        port = Integer.parseInt(out.readLine().substring("listening ".length()));
    }

    /** The panel stand-in's output lines from now on ("event ..." for each command it carried out), read on their own thread. */
    public List<String> events() {
        List<String> events = new CopyOnWriteArrayList<>();
        Thread reader = new Thread(() -> {
            try {
                for (String line; (line = out.readLine()) != null; ) events.add(line);
            } catch (Exception ignored) {
            }
        });
        reader.setDaemon(true);
        reader.start();
        return events;
    }

    @After
    public void stop() {
        try {
            if (screen != null) screen.pause().stop().destroy();
        } finally {
            // the process's one module connection ends with the test's app
            if (ConnectOrDisconnectToIp150OrPcs.activeSocket != null) ConnectOrDisconnectToIp150OrPcs.activeSocket.close("test end");
            ConnectOrDisconnectToIp150OrPcs.activeSocket = null;
            host.destroy();
        }
    }

    /** A static-IP site saved as the add-site screen saves it (IP 127.0.0.1, the stand-in's port). */
    SitesFromDbModel staticSite() {
        SitesFromDbModel site = new SitesFromDbModel();
        site.setStaticIpData(new StaticIpData("127.0.0.1", port, "127.0.0.1", port));
        V5Site swan = new V5Site();
        V5Site.Module module = new V5Site.Module();
        swan.setModuleList(new ArrayList<>());
        module.ipAddress = "";
        module.port = 80;
        module.type = "IP";
        module.serial = "ffffffff";
        module.mac = "ffffffffffff";
        swan.getModuleList().add(module);
        swan.sitePanelStatus = 1;
        SitesRepository sites = new SitesRepository(RuntimeEnvironment.getApplication());
        sites.open();
        return sites.createSite("Home", "", "", "paradox", swan.toJSON().toString(), site.getStaticIp(), 0, "", "");
    }

    /** Opens the site's login as the site list does, types the code and presses connect; answers the panel screen's intent. */
    static Intent logIn(SitesFromDbModel site, String code) {
        RuntimeStatusManager.getInstance().validApplicationSession = true;    // as Splash marks it
        RuntimeStatusManager.getInstance().setSiteLoginOneSiteSwanData(site);
        SitesRepository sites = new SitesRepository(RuntimeEnvironment.getApplication());
        sites.open();
        int position = 0;
        while (sites.getAllSites().get(position).getId() != site.getId()) position++;
        Intent open = new Intent(RuntimeEnvironment.getApplication(), SiteLogin.class).putExtra("positionInLV", position);
        SiteLogin login = Robolectric.buildActivity(SiteLogin.class, open).setup().get();
        ((EditText) login.findViewById(R.id.site_login_user_code_input_et)).setText(code);
        login.findViewById(R.id.site_login_connect_to_site_btn).performClick();
        return nextStartedActivity(login);
    }

    static Intent nextStartedActivity(Activity from) {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Runs the main looper, moving its clock, until the condition holds (background threads work meanwhile). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The panel screen's session with the module. */
    public static PNNeware module(TabMainPanel screen) {
        try {
            java.lang.reflect.Field f = TabMainPanel.class.getDeclaredField("module");
            f.setAccessible(true);
            return (PNNeware) f.get(screen);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Logs in to the static-IP site and opens the panel screen the login hands over to. */
    public TabMainPanel panelScreen(String code) {
        Intent panelScreen = logIn(staticSite(), code);
        assertEquals(TabMainPanel.class.getName(), panelScreen.getComponent().getClassName());
        // kept before it is set up, so that the test's end closes the screen even when its start fails
        screen = Robolectric.buildActivity(TabMainPanel.class, panelScreen);
        screen.setup();
        return screen.get();
    }

    /** The panel screen once its session with the module has connected. */
    TabMainPanel connectedPanelScreen(String code) {
        TabMainPanel panel = panelScreen(code);
        waitFor(() -> module(panel) != null && module(panel)._flags.panelConnected);
        return panel;
    }

    @Test
    public void staticIpSiteLogsInToThePanelScreen() {
        TabMainPanel panel = connectedPanelScreen("1234");
        assertEquals("House", module(panel)._panel._areas.get(0).getLabel());
    }

    @Test
    public void wrongUserCodeGetsTheAppsMessage() {
        TabMainPanel panel = panelScreen("9999");
        String invalid = TranslationManager.getString(R.string.InvalidusercodeCOLON);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof SimpleDialog
                && invalid.contentEquals(((SimpleDialog) ShadowDialog.getLatestDialog()).getTitleView().getText()));
        assertFalse(module(panel)._flags.panelConnected);
    }
}
