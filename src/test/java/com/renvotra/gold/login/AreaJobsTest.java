package com.renvotra.gold.login;

import static com.renvotra.gold.AppRunner.tap;
import static com.renvotra.gold.login.LoginJobsTest.waitFor;
import static org.junit.Assert.*;

import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renvotra.gold.AppRunner;
import com.renvotra.gold.CustomViews.ArmingActionButton;
import com.renvotra.gold.Dialogs.AreaArmingConfirmationDialog;
import com.renvotra.gold.Managers.RuntimeStatusManager;
import com.renvotra.gold.R;
import com.renvotra.gold.ShadowPjnathManager;
import com.renvotra.gold.Zone;
import com.renvotra.gold.panel.ShadowPdxAes128Ecb;
import com.renvotra.gold.panel.ShadowRealTabHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Area jobs on the panel screen (arm, stay, sleep, disarm, bypass), after LoginJobsTest's static-IP login. */
@RunWith(AppRunner.class)
@Config(shadows = {ShadowPdxAes128Ecb.class, ShadowPjnathManager.class, ShadowRealTabHost.class, ShadowRealTabHost.RealTabSpec.class})
public class AreaJobsTest extends PanelScreenTestSupport {

    /** The countdown shown on the area's entry in the strip. */
    String delayShown(int index) {
        RecyclerView strip = panel.findViewById(R.id.lv_area_control);
        return ((TextView) strip.getChildAt(index).findViewById(R.id.area_number)).getText().toString();
    }

    /** Whether the arming button is the lit one (its label in black). */
    boolean lit(int button) {
        return ((ArmingActionButton) panel.findViewById(button)).labelUnder.getCurrentTextColor() == Color.BLACK;
    }

    // in the stand-in area 2 ("Garage") has no open zone; area 1 ("House") has the open "Window"

    @Test
    public void stayArmingAnAreaShowsItsExitDelay() {
        selectArea(1);
        press(R.id.ibArea_Stay, "stay area 2");
        waitFor(() -> delayShown(1).matches("[1-9][0-9]*"));
        // the countdown stays shown once the next status read has come in, while the panel reports the exit delay
        Object before = RuntimeStatusManager.getInstance().getAreaControlSummary().getAreaControlModelArrayListFromIPModule();
        RecyclerView strip = panel.findViewById(R.id.lv_area_control);
        waitFor(() -> RuntimeStatusManager.getInstance().getAreaControlSummary().getAreaControlModelArrayListFromIPModule() != before
                && strip.getChildAt(1).findViewById(R.id.area_number_container).getVisibility() == View.VISIBLE);
        waitFor(() -> lit(R.id.ibArea_Stay));
    }

    @Test
    public void armingAndDisarmingAnArea() {
        selectArea(1);
        press(R.id.ibArea_Arm, "arm area 2");
        waitFor(() -> delayShown(1).matches("[1-9][0-9]*"));
        waitFor(() -> lit(R.id.ibArea_Arm));
        press(R.id.ibArea_Disarm, "disarm area 2");
        waitFor(() -> lit(R.id.ibArea_Disarm));
    }

    @Test
    public void sleepArmingAnArea() {
        selectArea(1);
        press(R.id.ibArea_Sleep, "sleep area 2");
        waitFor(() -> lit(R.id.ibArea_Sleep));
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

    @Test
    public void armingAndDisarmingAllAreasByTheirLabels() {
        View allAreas = panel.findViewById(R.id.allAreasActionContent);
        waitFor(allAreas::isShown);
        tap(allAreas, "Arm");
        // the open window is asked about first
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AreaArmingConfirmationDialog);
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Bypass and arm");
        waitFor(() -> events.contains("event arm area 1") && events.contains("event arm area 2"));
        tap(allAreas, "Disarm");
        waitFor(() -> events.contains("event disarm area 1") && events.contains("event disarm area 2"));
    }
}
