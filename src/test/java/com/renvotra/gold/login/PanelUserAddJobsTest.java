package com.renvotra.gold.login;

import static com.renvotra.gold.login.LoginJobsTest.module;
import static com.renvotra.gold.login.LoginJobsTest.nextStartedActivity;
import static com.renvotra.gold.login.LoginJobsTest.waitFor;
import static com.renvotra.gold.login.PanelUserJobsTest.cloudSitePanelScreen;
import static com.renvotra.gold.login.PanelUserJobsTest.save;
import static com.renvotra.gold.login.PanelUserJobsTest.standInEvents;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.renvotra.gold.AppRunner;
import com.renvotra.gold.PanelUsersModel;
import com.renvotra.gold.R;
import com.renvotra.gold.ShadowPjnathManager;
import com.renvotra.gold.TabMainPanel;
import com.renvotra.gold.Activities.EditPanelUserActivity;
import com.renvotra.gold.Activities.PanelUserListActivity;
import com.renvotra.gold.panel.ShadowPdxAes128Ecb;
import com.renvotra.gold.panel.ShadowRealTabHost;
import com.renvotra.stubs.cloud.CloudStandIn;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;

/** Adding a panel user from the panel users screen of an EVO site, against the panel and cloud stand-ins. */
@RunWith(AppRunner.class)
@Config(shadows = {ShadowPdxAes128Ecb.class, ShadowPjnathManager.class, ShadowRealTabHost.class, ShadowRealTabHost.RealTabSpec.class})
public class PanelUserAddJobsTest {

    final LoginJobsTest login = new LoginJobsTest();
    // Started inside the test, so it stays null if the test fails before that point; the @After
    // step checks for this.
    CloudStandIn cloud;

    @After
    public void stop() {
        login.stop();
        if (cloud != null) cloud.stop();
    }

    @Test
    public void addUserTakesTheFirstFreeSlot() throws Exception {
        cloud = new CloudStandIn(0).start();
        TabMainPanel panel = cloudSitePanelScreen(login, cloud, "evo", "1234");
        BufferedReader standIn = new BufferedReader(new InputStreamReader(login.host.getInputStream()));
        // the users' labels are in (read a few a poll): a named user is taken as in use until the users read tells
        waitFor(() -> TabMainPanel.isMasterUserInPanel() && "Anna".equals(module(panel)._panel._users.get(1).getUserLabel()));
        RoboMenu menu = new RoboMenu(panel);
        panel.onPrepareOptionsMenu(menu);
        // Item 103 is the panel users entry, which the menu offers only to a master user.
        panel.onOptionsItemSelected(menu.findItem(103));
        PanelUserListActivity list = Robolectric.buildActivity(PanelUserListActivity.class, nextStartedActivity(panel)).setup().get();
        // Two rows, Master and Anna, before anything is added.
        waitFor(() -> list.getMainList().getAdapter().getCount() == 2);

        shadowOf(list).clickMenuItem(R.id.add);
        Intent add = nextStartedActivity(list);
        assertEquals(3, add.getIntExtra(EditPanelUserActivity.KEY_EXTRA_USER_ID, 0));     // the slot after Master and Anna
        EditPanelUserActivity user = Robolectric.buildActivity(EditPanelUserActivity.class, add).setup().get();
        save(user, "Bob", "2468");
        List<String> events = standInEvents(standIn);
        assertTrue(events.toString(), events.contains("event write 0x4020"));             // user 3's label
        assertTrue(events.toString(), events.contains("event code of user 3"));

        // The edit screen was built on its own, so its result is delivered to the list by hand;
        // with this result code the list reloads and shows a third row.
        shadowOf(list).receiveResult(add, EditPanelUserActivity.RESULT_CODE_USER_UPDATED, null);
        waitFor(() -> list.getMainList().getAdapter().getCount() == 3);
        assertEquals("Bob", ((PanelUsersModel) list.getMainList().getAdapter().getItem(2)).getUserLabel());
    }
}
