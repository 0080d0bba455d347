/*
 * Tests unlocking a door from the panel screen's fourth tab against a cloud site whose panel runs
 * as an EVO. The test starts CloudStandIn and builds the screen through
 * PanelUserJobsTest.cloudSitePanelScreen with the LoginJobsTest helper. It then presses the first
 * door row's buttons: open, lock, and a steady unlock that needs a confirmation dialog. After each
 * press it waits for the row's button text to flip. stop() closes the helper's screen and panel
 * process first, then the cloud.
 */
package com.renvotra.gold.login;

import static com.renvotra.gold.login.LoginJobsTest.module;
import static com.renvotra.gold.login.LoginJobsTest.waitFor;
import static org.junit.Assert.*;

import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.renvotra.gold.AppRunner;
import com.renvotra.gold.DoorModel;
import com.renvotra.gold.PNEVO;
import com.renvotra.gold.R;
import com.renvotra.gold.ShadowPjnathManager;
import com.renvotra.gold.TabMainPanel;
import com.renvotra.gold.panel.ShadowPdxAes128Ecb;
import com.renvotra.gold.panel.ShadowRealTabHost;
import com.renvotra.stubs.cloud.CloudStandIn;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** A door unlocked from the panel screen's access tab, against the panel stand-in as an EVO192 (cloud site, static IP). */
@RunWith(AppRunner.class)
@Config(shadows = {ShadowPdxAes128Ecb.class, ShadowPjnathManager.class, ShadowRealTabHost.class, ShadowRealTabHost.RealTabSpec.class})
public class DoorJobsTest {

    // Used only as a helper, not run as a test class; its host process and screen are torn down in
    // stop().
    final LoginJobsTest login = new LoginJobsTest();
    CloudStandIn cloud;

    @After
    public void stop() {
        // Closes the screen, the module socket and the panel process before the cloud.
        login.stop();
        cloud.stop();
    }

    @Test
    public void unlockADoor() throws Exception {
        cloud = new CloudStandIn(0).start();
        TabMainPanel panel = PanelUserJobsTest.cloudSitePanelScreen(login, cloud, "evo", "1234");
        assertTrue(module(panel)._panel instanceof PNEVO);
        TabHost tabs = panel.findViewById(android.R.id.tabhost);
        // The tab at index 3 is disabled until the panel's data arrives, so it is selected only
        // after it becomes enabled.
        waitFor(() -> tabs.getTabWidget().getChildTabViewAt(3).isEnabled());
        tabs.setCurrentTab(3);
        ListView doors = panel.findViewById(R.id.lvUnlock_Doors_select);
        waitFor(() -> doors.getAdapter().getCount() > 0);
        // Kept so later waits can check the door model's own state as well as the row text.
        DoorModel office = (DoorModel) doors.getAdapter().getItem(0);
        assertEquals("Office door", office.getLabel());
        // A non-empty adapter does not mean rows are laid out, and getChildAt(0) below needs a row
        // view.
        waitFor(() -> doors.getChildCount() > 0);
        // the shown row follows each command as the screen's next status read finds the door, without reopening the tab
        Supplier<CharSequence> rowButton = () -> ((TextView) doors.getChildAt(0).findViewById(R.id.doorUnlockButtonText)).getText();
        doors.getChildAt(0).findViewById(R.id.doorOpenButton).performClick();
        waitFor(() -> "LOCK".contentEquals(rowButton.get()) && office.state() == DoorModel.DOOR_STATE_UNLOCKED);
        doors.getChildAt(0).findViewById(R.id.doorUnlockButton).performClick();     // lock
        waitFor(() -> "UNLOCK".contentEquals(rowButton.get()));
        doors.getChildAt(0).findViewById(R.id.doorUnlockButton).performClick();     // steady unlock, once confirmed
        // The steady unlock opens a dialog, and the command goes out only after its OK is pressed.
        ShadowDialog.getLatestDialog().findViewById(R.id.dlgOkButton).performClick();
        waitFor(() -> "LOCK".contentEquals(rowButton.get()));
        // Scans the panel process's output lines for the event it prints when the doors were
        // unlocked.
        assertTrue(PanelUserJobsTest.standInEvents(new BufferedReader(new InputStreamReader(login.host.getInputStream())))
                .contains("event doors unlocked"));
    }
}
