package com.renvotra.gold.login;

import static com.renvotra.gold.login.LoginJobsTest.module;
import static com.renvotra.gold.login.LoginJobsTest.nextStartedActivity;
import static com.renvotra.gold.login.LoginJobsTest.waitFor;
import static org.junit.Assert.*;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.RemoteMessage;
import com.renvotra.gold.Activities.ClearAlarmInMemoryActivity;
import com.renvotra.gold.AppRunner;
import com.renvotra.gold.Constants.ConstantsData;
import com.renvotra.gold.Managers.RuntimeStatusManager;
import com.renvotra.gold.R;
import com.renvotra.gold.Services.FcmService;
import com.renvotra.gold.ShadowPjnathManager;
import com.renvotra.gold.panel.ShadowPdxAes128Ecb;
import com.renvotra.gold.panel.ShadowRealTabHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.io.PrintStream;
import java.util.HashMap;
import java.util.Map;

/** An alarm kept in an area's memory, seen and cleared from the panel screen, against an EVO panel stand-in. */
@RunWith(AppRunner.class)
@Config(shadows = {ShadowPdxAes128Ecb.class, ShadowPjnathManager.class, ShadowRealTabHost.class, ShadowRealTabHost.RealTabSpec.class})
public class AlarmInMemoryJobsTest extends PanelScreenTestSupport {

    @Override
    String family() {
        return "evo";
    }

    /** The garage (area 2) is armed, its door opens, it is disarmed: the strip shows its alarm in memory; a second tap opens it with the site's alarm reports, and it is cleared. */
    @Test
    public void anAlarmInMemoryIsSeenAndCleared() {
        selectArea(1);
        assertEquals(2, ((RecyclerView) panel.findViewById(R.id.lv_area_control)).getAdapter().getItemCount());     // the areas the panel uses
        press(R.id.ibArea_Arm, "area 2 state 5");
        PrintStream site = new PrintStream(login.host.getOutputStream(), true);
        site.println("open zone 4");
        waitFor(() -> module(panel)._panel._areas.get(1).inEntryDelay());     // the alarm follows the area's entry delay
        waitFor(() -> events.contains("event alarm area 2 zone 4"));
        // the site's alarm report comes in as its push
        Map<String, String> report = new HashMap<>();
        report.put("CustomData", "{\"Type\":43,\"SiteID\":\"" + RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData().getSiteUserId()
                + "\",\"EventTime\":\"2024-01-02T10:20\",\"ItemId\":\"\",\"SerialNumber\":\"05123456\"}");
        report.put("message", "Home Garage door");
        Robolectric.setupService(FcmService.class).onMessageReceived(new RemoteMessage.Builder("app@fcm").setData(report).build());
        press(R.id.ibArea_Disarm, "area 2 state 6");
        waitFor(() -> module(panel)._panel._areas.get(1).alarmInMemory() && !module(panel)._panel._areas.get(1).inAlarm());
        // the area strip shows the disarmed area's alarm in memory
        waitFor(() -> RuntimeStatusManager.getInstance().getAreaControlSummary().getAreaControlModelArrayListFromIPModule().get(1).getAreaState()
                == ConstantsData.areaArmingStatus.ALARMINMEMORY.getValue());
        selectArea(1);
        Intent memory = nextStartedActivity(panel);
        assertEquals(ClearAlarmInMemoryActivity.class.getName(), memory.getComponent().getClassName());
        ClearAlarmInMemoryActivity screen = Robolectric.buildActivity(ClearAlarmInMemoryActivity.class, memory).setup().get();
        RecyclerView alarms = screen.findViewById(R.id.alarm_list);
        waitFor(() -> alarms.getAdapter().getItemCount() == 1);
        screen.findViewById(R.id.clear_alarm_btn).performClick();
        waitFor(() -> events.contains("event clear alarm memory"));
        waitFor(() -> !module(panel)._panel._areas.get(1).alarmInMemory());
    }
}
