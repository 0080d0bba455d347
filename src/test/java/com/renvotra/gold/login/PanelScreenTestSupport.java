package com.renvotra.gold.login;

import static com.renvotra.gold.login.LoginJobsTest.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renvotra.gold.AppRunner;
import com.renvotra.gold.R;
import com.renvotra.gold.ShadowPjnathManager;
import com.renvotra.gold.TabMainPanel;
import com.renvotra.gold.panel.ShadowPdxAes128Ecb;
import com.renvotra.gold.panel.ShadowRealTabHost;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.List;

/** The panel screen after LoginJobsTest's static-IP login with the master code, against the panel stand-in, whose event lines are collected. */
@RunWith(AppRunner.class)
@Config(shadows = {ShadowPdxAes128Ecb.class, ShadowPjnathManager.class, ShadowRealTabHost.class, ShadowRealTabHost.RealTabSpec.class})
public abstract class PanelScreenTestSupport {

    final LoginJobsTest login = new LoginJobsTest();
    List<String> events;
    TabMainPanel panel;

    /** The panel family the stand-in plays ("mgsp" or "evo"). */
    String family() {
        return "mgsp";
    }

    /** The IP module the stand-in plays ("ip150", "ip160" or "ip150-4.20"). */
    String ipModule() {
        return "ip150";
    }

    @Before
    public void logIn() throws Exception {
        login.startPanel(family(), ipModule());
        events = login.events();
        panel = login.connectedPanelScreen("1234");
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

    /** The countdown shown on the area's entry in the strip. */
    String delayShown(int index) {
        RecyclerView strip = panel.findViewById(R.id.lv_area_control);
        return ((TextView) strip.getChildAt(index).findViewById(R.id.area_number)).getText().toString();
    }

    /** The row of the PGM tab's list labelled so (the IP module's two I/Os come before the panel's PGMs). */
    View pgmRow(String label) {
        return pgmRow(panel, label);
    }

    /** The row of the panel screen's PGM tab labelled so. */
    static View pgmRow(TabMainPanel panel, String label) {
        // the tab's content is there once the panel screen has built its tabs
        waitFor(() -> {
            ((TabHost) panel.findViewById(android.R.id.tabhost)).setCurrentTab(TabMainPanel.TAB_PGM);
            return panel.findViewById(R.id.lvPGMs) != null;
        });
        return PgmJobsTest.row(panel.findViewById(R.id.lvPGMs), label);
    }

    /** Presses an arming button and waits for the panel stand-in to log the command. */
    void press(int button, String event) {
        panel.findViewById(button).performClick();
        waitFor(() -> events.contains("event " + event));
    }
}
