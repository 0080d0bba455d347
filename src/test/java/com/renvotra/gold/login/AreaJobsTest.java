package com.renvotra.gold.login;

import static com.renvotra.gold.login.LoginJobsTest.module;
import static com.renvotra.gold.login.LoginJobsTest.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renvotra.gold.AppRunner;
import com.renvotra.gold.R;
import com.renvotra.gold.ShadowPjnathManager;
import com.renvotra.gold.TabMainPanel;
import com.renvotra.gold.Zone;
import com.renvotra.gold.panel.ShadowPdxAes128Ecb;
import com.renvotra.gold.panel.ShadowRealTabHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Area jobs on the panel screen (arm, stay, sleep, disarm, bypass), after LoginJobsTest's static-IP login. */
@RunWith(AppRunner.class)
@Config(shadows = {ShadowPdxAes128Ecb.class, ShadowPjnathManager.class, ShadowRealTabHost.class, ShadowRealTabHost.RealTabSpec.class})
public class AreaJobsTest {

    final LoginJobsTest login = new LoginJobsTest();
    final List<String> events = new CopyOnWriteArrayList<>();
    TabMainPanel panel;

    @Before
    public void logIn() throws Exception {
        login.startPanel();
        Thread reader = new Thread(() -> {
            try (BufferedReader out = new BufferedReader(new InputStreamReader(login.host.getInputStream()))) {
                for (String line; (line = out.readLine()) != null; ) events.add(line);
            } catch (Exception ignored) {
            }
        });
        reader.setDaemon(true);
        reader.start();
        panel = login.panelScreen("1234");
        waitFor(() -> module(panel) != null && module(panel)._flags.panelConnected);
    }

    @After
    public void stop() {
        login.stop();
    }

    /** Taps the area's entry in the panel screen's area strip (0-based), as the user does, and lets the strip redraw. */
    void selectArea(int index) {
        RecyclerView strip = panel.findViewById(R.id.lv_area_control);
        waitFor(() -> strip.getChildCount() > index);
        strip.getChildAt(index).performClick();
        // the arming buttons are bound to the selected area when the strip lays out again
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Presses an arming button and waits for the panel stand-in to log the command. */
    void press(int button, String event) {
        panel.findViewById(button).performClick();
        waitFor(() -> events.contains("event " + event));
    }

    /** The countdown shown on the area's entry in the strip. */
    String delayShown(int index) {
        RecyclerView strip = panel.findViewById(R.id.lv_area_control);
        return ((TextView) strip.getChildAt(index).findViewById(R.id.area_number)).getText().toString();
    }

    // in the stand-in area 2 ("Garage") has no open zone; area 1 ("House") has the open "Window"

    @Test
    public void stayArmingAnAreaShowsItsExitDelay() {
        selectArea(1);
        press(R.id.ibArea_Stay, "stay area 2");
        waitFor(() -> delayShown(1).matches("[1-9][0-9]*"));
    }

    @Test
    public void armingAndDisarmingAnArea() {
        selectArea(1);
        press(R.id.ibArea_Arm, "arm area 2");
        waitFor(() -> delayShown(1).matches("[1-9][0-9]*"));
        press(R.id.ibArea_Disarm, "disarm area 2");
    }

    @Test
    public void sleepArmingAnArea() {
        selectArea(1);
        press(R.id.ibArea_Sleep, "sleep area 2");
    }

    @Test
    public void bypassingAZoneFromTheZoneList() {
        selectArea(0);
        ListView zones = panel.findViewById(R.id.lvAreaZones);
        waitFor(() -> zones.getAdapter() != null && zones.getAdapter().getCount() > 0);
        int window = 0;
        while (!"Window".equals(((Zone) zones.getAdapter().getItem(window)).label())) window++;
        zones.getAdapter().getView(window, null, zones).findViewById(R.id.bypass_btn).performClick();
        waitFor(() -> events.contains("event bypass zone 5"));
        assertTrue(((Zone) zones.getAdapter().getItem(window)).bypassed());
    }
}
