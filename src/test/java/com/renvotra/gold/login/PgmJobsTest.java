package com.renvotra.gold.login;

import static com.renvotra.gold.login.LoginJobsTest.module;
import static com.renvotra.gold.login.LoginJobsTest.nextStartedActivity;
import static com.renvotra.gold.login.LoginJobsTest.waitFor;
import static org.junit.Assert.*;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ListView;
import android.widget.TabHost;

import com.renvotra.gold.Activities.PGM_Edit_Activity;
import com.renvotra.gold.AppRunner;
import com.renvotra.gold.R;
import com.renvotra.gold.ShadowPjnathManager;
import com.renvotra.gold.TabMainPanel;
import com.renvotra.gold.panel.ShadowPdxAes128Ecb;
import com.renvotra.gold.panel.ShadowRealTabHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** The panel screen's PGM tab after LoginJobsTest's static-IP login, against the panel stand-in. */
@RunWith(AppRunner.class)
@Config(shadows = {ShadowPdxAes128Ecb.class, ShadowPjnathManager.class, ShadowRealTabHost.class, ShadowRealTabHost.RealTabSpec.class})
public class PgmJobsTest extends PanelScreenTestSupport {

    /** The row of the PGM tab's list labelled so (the IP module's two I/Os come before the panel's PGMs). */
    View pgmRow(String label) {
        ((TabHost) panel.findViewById(android.R.id.tabhost)).setCurrentTab(TabMainPanel.TAB_PGM);
        ListView list = panel.findViewById(R.id.lvPGMs);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (label.contentEquals(((TextView) row.findViewById(R.id.PGM_label)).getText())) return row;
        }
        throw new AssertionError("no PGM " + label);
    }

    @Test
    public void switchingAPgmFromThePgmTab() {
        pgmRow("Gate").findViewById(R.id.pgm_config_cb).performClick();
        waitFor(() -> events.contains("event pgm 1 on"));
        waitFor(() -> module(panel)._panel.getPGMs().get(0).state() == 1);
    }

    /** A switch asked for while another is being sent waits in the queue and follows it. */
    @Test
    public void pgmSwitchesInQuickSuccessionAllReachThePanel() {
        View gate = pgmRow("Gate"), lights = pgmRow("Lights");
        gate.findViewById(R.id.pgm_config_cb).performClick();
        lights.findViewById(R.id.pgm_config_cb).performClick();
        waitFor(() -> events.contains("event pgm 1 on") && events.contains("event pgm 2 on"));
    }

    @Test
    public void editingAPgmsLabel() {
        pgmRow("Lights").findViewById(R.id.pgm_edit).performClick();
        Intent edit = nextStartedActivity(panel);
        assertEquals(PGM_Edit_Activity.class.getName(), edit.getComponent().getClassName());
        PGM_Edit_Activity screen = Robolectric.buildActivity(PGM_Edit_Activity.class, edit).setup().get();
        ((EditText) screen.findViewById(R.id.PGM_label_edit)).setText("Porch");
        screen.findViewById(R.id.pgm_edit_save_btn).performClick();
        ShadowActivity shadow = shadowOf(screen);
        assertTrue(screen.isFinishing());
        shadowOf(panel).receiveResult(edit, shadow.getResultCode(), shadow.getResultIntent());
        waitFor(() -> events.contains("event write 0x210"));
        assertEquals("Porch", module(panel)._panel.getPGMs().get(1).getLabel().trim());
    }
}
