package com.renvotra.gold.login;

import static com.renvotra.gold.login.LoginJobsTest.module;
import static com.renvotra.gold.login.LoginJobsTest.waitFor;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.renvotra.gold.AppRunner;
import com.renvotra.gold.R;
import com.renvotra.gold.ShadowPjnathManager;
import com.renvotra.gold.panel.ShadowPdxAes128Ecb;
import com.renvotra.gold.panel.ShadowRealTabHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/** The panel screen's PGMs and exit delay on an EVO panel (EVO192 7.40), after LoginJobsTest's static-IP login. */
@RunWith(AppRunner.class)
@Config(shadows = {ShadowPdxAes128Ecb.class, ShadowPjnathManager.class, ShadowRealTabHost.class, ShadowRealTabHost.RealTabSpec.class})
public class EvoPanelJobsTest extends PanelScreenTestSupport {

    @Override
    String family() {
        return "evo";
    }

    /** The PGM tab lists the panel's PGMs by the labels of their records; each of two is switched on and off at the panel. */
    @Test
    public void evoPgmsAreListedAndSwitched() {
        String[] labels = {"Gate", "Lights"};
        for (int p = 0; p < 2; p++) {
            int pgm = p;
            for (String state : new String[]{"on", "off"}) {
                pgmRow(labels[p]).findViewById(R.id.pgm_config_cb).performClick();
                waitFor(() -> events.contains("event pgm " + (pgm + 1) + " " + state)
                        && module(panel)._panel.getPGMs().get(pgm).state() == (state.equals("on") ? 1 : 2));
            }
        }
    }

    /** Arming the garage, to which the panel gives a special exit delay, shows that delay counting down on the strip. */
    @Test
    public void armingShowsTheSpecialExitDelay() {
        selectArea(1);
        press(R.id.ibArea_Arm, "area 2 state 5");
        RecyclerView strip = panel.findViewById(R.id.lv_area_control);
        waitFor(() -> module(panel)._panel._areas.get(1).inSpecialExitDelay() && delayShown(1).matches("[1-9][0-9]*")
                && strip.getChildAt(1).findViewById(R.id.area_number_container).getVisibility() == View.VISIBLE);
    }
}
