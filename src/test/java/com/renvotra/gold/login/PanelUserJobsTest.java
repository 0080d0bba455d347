package com.renvotra.gold.login;

import static com.renvotra.gold.login.LoginJobsTest.logIn;
import static com.renvotra.gold.login.LoginJobsTest.module;
import static com.renvotra.gold.login.LoginJobsTest.nextStartedActivity;
import static com.renvotra.gold.login.LoginJobsTest.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.renvotra.gold.AppRunner;
import com.renvotra.gold.PNPanel;
import com.renvotra.gold.PanelUsersModel;
import com.renvotra.gold.R;
import com.renvotra.gold.UtilsKt;
import com.renvotra.gold.Activities.EditPanelUserActivity;
import com.renvotra.gold.Interfaces.IPanel;
import com.renvotra.gold.Interfaces.TAction;
import com.renvotra.gold.Managers.TranslationManager;
import com.renvotra.gold.customs.TextInputEditText;
import com.renvotra.gold.ShadowPjnathManager;
import com.renvotra.gold.TabMainPanel;
import com.renvotra.gold.Activities.PanelUserListActivity;
import com.renvotra.gold.Constants.SwanInfo;
import com.renvotra.gold.Databases.SitesRepository;
import com.renvotra.gold.Models.SitesFromDbModel;
import com.renvotra.gold.Models.StaticIpData;
import com.renvotra.gold.panel.ShadowPdxAes128Ecb;
import com.renvotra.gold.panel.ShadowRealTabHost;
import com.renvotra.stubs.cloud.CloudStandIn;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

/** The panel users, from the panel screen of a cloud site reached by its static IP, against the panel and cloud stand-ins. */
@RunWith(AppRunner.class)
@Config(shadows = {ShadowPdxAes128Ecb.class, ShadowPjnathManager.class, ShadowRealTabHost.class, ShadowRealTabHost.RealTabSpec.class})
public class PanelUserJobsTest {

    final LoginJobsTest login = new LoginJobsTest();
    CloudStandIn cloud;
    BufferedReader standIn;
    TabMainPanel panel;

    @Before
    public void start() throws Exception {
        cloud = new CloudStandIn(0).start();
    }

    /**
     * Starts the panel stand-in ("mgsp", "mg5075" or "evo"), keeps a site on the cloud stand-in that names its
     * module (with the module's version), stores the site as the add-site screen does (the cloud's answer and the module's static
     * IP), logs in with the code as the site list does and opens the panel screen.
     */
    public static TabMainPanel cloudSitePanelScreen(LoginJobsTest login, CloudStandIn cloud, String family, String code) throws Exception {
        login.host = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/panel/PanelHost.java", "0",
                "paradox", "1234", family).redirectErrorStream(true).start();
        login.port = Integer.parseInt(readLine(login.host).substring("listening ".length()));
        String serial = family.equals("evo") ? "05123456" : family.equals("mg5075") ? "22123456" : "29123456";
        SwanInfo.setActualSwan("127.0.0.1:" + cloud.port());
        cloud.addSite("home", "owner@example.com", serial, 30);
        JsonObject module = cloud.addModule("ffffffff", "ffffffffffff", "IP150", serial);
        module.addProperty("ipAddress", "127.0.0.1");
        module.addProperty("port", String.valueOf(login.port));
        module.addProperty("version", "4.40.004");
        JsonObject swan = cloud.sites.get(0).deepCopy();
        JsonArray modules = new JsonArray();
        modules.add(module);
        swan.add("module", modules);
        SitesRepository sites = new SitesRepository(RuntimeEnvironment.getApplication());
        sites.open();
        SitesFromDbModel site = sites.createSite("Home", "home", "owner@example.com", "paradox", swan.toString(),
                new StaticIpData("127.0.0.1", login.port, "127.0.0.1", login.port).toJSON().toString(), 0, "", "");
        sites.updateSitePanelSerial(site.getId(), serial);
        Intent screen = logIn(site, code);
        assertEquals(TabMainPanel.class.getName(), screen.getComponent().getClassName());
        login.screen = Robolectric.buildActivity(TabMainPanel.class, screen);
        login.screen.setup();
        TabMainPanel panel = login.screen.get();
        waitFor(() -> module(panel) != null && module(panel)._flags.panelConnected);
        return panel;
    }

    /** One line of the stand-in's output, read byte by byte so that nothing after it is buffered away. */
    static String readLine(Process host) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int c; (c = host.getInputStream().read()) != '\n' && c >= 0; ) line.append((char) c);
        return line.toString();
    }

    @After
    public void stop() {
        login.stop();
        cloud.stop();
    }

    /** The panel screen's "panel users" item (a master's) opens the list, which shows the panel's users. */
    PanelUserListActivity openUserList() throws Exception {
        panel = cloudSitePanelScreen(login, cloud, "mgsp", "1234");
        standIn = new BufferedReader(new InputStreamReader(login.host.getInputStream()));
        waitFor(TabMainPanel::isMasterUserInPanel);
        RoboMenu menu = new RoboMenu(panel);
        panel.onPrepareOptionsMenu(menu);
        assertNotNull(menu.findItem(103));
        panel.onOptionsItemSelected(menu.findItem(103));
        Intent open = nextStartedActivity(panel);
        assertEquals(PanelUserListActivity.class.getName(), open.getComponent().getClassName());
        PanelUserListActivity list = Robolectric.buildActivity(PanelUserListActivity.class, open).setup().get();
        waitFor(() -> list.getMainList().getAdapter().getCount() == 2);
        return list;
    }

    /** Fills the user screen's name and code and presses its button; waits until it closes with the list's "updated" result. */
    static void save(EditPanelUserActivity user, String name, String code) {
        ((TextInputEditText) user.findViewById(R.id.userName)).setText(name);
        ((TextInputEditText) user.findViewById(R.id.userCode)).setText(code);
        user.findViewById(R.id.submitBtn).performClick();
        waitFor(user::isFinishing);
        assertEquals(EditPanelUserActivity.RESULT_CODE_USER_UPDATED, shadowOf(user).getResultCode());
    }

    /** The users as the panel now holds them, read again from the stand-in. */
    PNPanel reread() {
        PNPanel p = module(panel)._panel;
        boolean[] done = new boolean[1];
        @SuppressWarnings("unchecked") TAction<String>[] good = new TAction[]{r -> done[0] = true};
        ((IPanel) p).getUsersFromPanel(good, null);
        waitFor(() -> done[0]);
        return p;
    }

    @Test
    public void aUserWhoIsNotTheMasterGetsNoPanelUsers() throws Exception {
        TabMainPanel anna = cloudSitePanelScreen(login, cloud, "mgsp", "5678");
        RoboMenu menu = new RoboMenu(anna);
        anna.onPrepareOptionsMenu(menu);
        assertFalse(TabMainPanel.isMasterUserInPanel());
        assertNull(menu.findItem(103));
    }

    @Test
    public void listShowsThePanelsUsers() throws Exception {
        PanelUserListActivity list = openUserList();
        assertEquals("Master", ((PanelUsersModel) list.getMainList().getAdapter().getItem(0)).getUserLabel());
        assertEquals("Anna", ((PanelUsersModel) list.getMainList().getAdapter().getItem(1)).getUserLabel());
    }

    /** What the stand-in reported doing since the last look (its "event ..." lines). */
    static List<String> standInEvents(BufferedReader standIn) throws IOException {
        List<String> events = new ArrayList<>();
        while (standIn.ready()) events.add(standIn.readLine());
        return events;
    }

    @Test
    public void editThenDeleteUser() throws Exception {
        PanelUserListActivity list = openUserList();
        shadowOf(list.getMainList()).performItemClick(1);
        Intent edit = nextStartedActivity(list);
        assertEquals(3, edit.getIntExtra(EditPanelUserActivity.KEY_EXTRA_USER_ID, 0));    // Anna, the panel's second user
        EditPanelUserActivity anna = Robolectric.buildActivity(EditPanelUserActivity.class, edit).setup().get();
        // this panel takes four-digit codes: three are refused with the rule, and nothing goes to the panel
        ((TextInputEditText) anna.findViewById(R.id.userCode)).setText("135");
        anna.findViewById(R.id.submitBtn).performClick();
        assertEquals(TranslationManager.getString(R.string.user_code_condition).replace("%s", "4"),
                ((TextInputEditText) anna.findViewById(R.id.userCode)).textInputLayout.getError().toString());
        assertFalse(anna.isFinishing());
        save(anna, "Annie", "1357");
        assertEquals("Annie", reread()._users.get(1).getUserLabel());
        assertTrue(standInEvents(standIn).contains("event code of user 2: 1357"));

        EditPanelUserActivity user = Robolectric.buildActivity(EditPanelUserActivity.class, edit).setup().get();
        shadowOf(user).clickMenuItem(R.id.delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.yes_no_dialog_positive_button).performClick();
        waitFor(user::isFinishing);
        assertTrue(standInEvents(standIn).contains("event delete user 2"));
        assertFalse(UtilsKt.isValidPanelUser(module(panel), reread()._users.get(1)));
    }
}
