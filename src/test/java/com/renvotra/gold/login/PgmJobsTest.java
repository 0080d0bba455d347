package com.renvotra.gold.login;

import static com.renvotra.gold.login.LoginJobsTest.module;
import static com.renvotra.gold.login.LoginJobsTest.nextStartedActivity;
import static com.renvotra.gold.login.LoginJobsTest.waitFor;
import static org.junit.Assert.*;

import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.RemoteViewsService;

import com.renvotra.gold.Activities.PGM_Edit_Activity;
import com.renvotra.gold.Activities.WidgetSiteListSelectionActivity;
import com.renvotra.gold.AppRunner;
import com.renvotra.gold.R;
import com.renvotra.gold.ShadowPjnathManager;
import com.renvotra.gold.panel.ShadowPdxAes128Ecb;
import com.renvotra.gold.panel.ShadowRealTabHost;
import com.renvotra.gold.Managers.PgmCommunicationBackground;
import com.renvotra.gold.Managers.RuntimeStatusManager;
import com.renvotra.gold.Pgm;
import com.renvotra.gold.Widget.PgmAdapterService;
import com.renvotra.gold.Widget.SimpleWidgetParadox;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** The panel screen's PGM tab and the site's home-screen widget after LoginJobsTest's static-IP login, against the panel stand-in. */
@RunWith(AppRunner.class)
@Config(shadows = {ShadowPdxAes128Ecb.class, ShadowPjnathManager.class, ShadowRealTabHost.class, ShadowRealTabHost.RealTabSpec.class})
public class PgmJobsTest extends PanelScreenTestSupport {

    @Rule
    public final TestName test = new TestName();

    /** The zone link's test runs on an IP150 at firmware 4.20, which has no zone assignment of its own. */
    @Override
    String ipModule() {
        return test.getMethodName().startsWith("aPgmLinkedToAZone") ? "ip150-4.20" : "ip150";
    }

    /** The row of the list labelled so, once the list has it. */
    static View row(ListView list, String label) {
        View[] row = new View[1];
        waitFor(() -> {
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                row[0] = list.getAdapter().getView(i, null, list);
                if (label.contentEquals(((TextView) row[0].findViewById(R.id.PGM_label)).getText())) return true;
            }
            return false;
        });
        return row[0];
    }

    @Test
    public void switchingAPgmFromThePgmTab() {
        pgmRow("Gate").findViewById(R.id.pgm_config_cb).performClick();
        waitFor(() -> events.contains("event pgm 1 on"));
        waitFor(() -> module(panel)._panel.getPGMs().get(0).state() == 1);
    }

    /** The IP module's own I/Os are listed by the labels the module keeps, and one is switched on at the module. */
    @Test
    public void switchingAnIoOfTheModule() {
        pgmRow("Porch light").findViewById(R.id.pgm_config_cb).performClick();
        waitFor(() -> events.contains("event io 2 on"));
        Pgm io = module(panel).pgmFromIpModuleHandler.getArrayOfPgmsFromModule().get(1);
        waitFor(() -> io.state() == 1 && io.isEnabled());
    }

    /** The gate has a timer (2:30): switched on, its row counts down the time that the panel's status reads report. */
    @Test
    public void aTimedPgmCountsDown() {
        pgmRow("Gate").findViewById(R.id.pgm_config_cb).performClick();
        waitFor(() -> events.contains("event pgm 1 on"));
        // two status reads handed over after the switch: the later one was asked for after it
        for (int read = 0; read < 2; read++) {
            Object before = RuntimeStatusManager.getInstance().getAreaControlSummary().getAreaControlModelArrayListFromIPModule();
            waitFor(() -> RuntimeStatusManager.getInstance().getAreaControlSummary().getAreaControlModelArrayListFromIPModule() != before);
        }
        waitFor(() -> ((TextView) pgmRow("Gate").findViewById(R.id.pgm_time)).getText().toString().matches("00:0[12]:[0-5][0-9]"));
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

    /** A zone delay saved with its seconds field left empty counts the seconds as 00. */
    @Test
    public void aZoneDelayWithAnEmptySecondsFieldIsSaved() {
        pgmRow("Lights").findViewById(R.id.pgm_edit).performClick();
        Intent edit = nextStartedActivity(panel);
        PGM_Edit_Activity screen = Robolectric.buildActivity(PGM_Edit_Activity.class, edit).setup().get();
        ((Spinner) screen.findViewById(R.id.zones_spinner)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        ((CheckBox) screen.findViewById(R.id.zone_status_enable_cb)).setChecked(true);
        ((CheckBox) screen.findViewById(R.id.zone_delay_cb)).setChecked(true);
        ((EditText) screen.findViewById(R.id.zone_timer_minute)).setText("01");
        ((EditText) screen.findViewById(R.id.zone_timer_second)).setText("");
        screen.findViewById(R.id.pgm_edit_save_btn).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(60, shadowOf(screen).getResultIntent().getIntExtra("zoneTimer", -1));
    }

    /** A panel with PGM timers but no zone assignment of its own: a zone linked to a PGM with a delay on its edit screen shows on the PGM's row after the next read, and on the widget's; once unlinked, on neither. */
    @Test
    public void aPgmLinkedToAZoneShowsItOnThePanelScreenAndTheWidget() throws Exception {
        linkZone("Lights", 1);
        waitFor(() -> pgmRow("Lights").findViewById(R.id.pgm_zone_open_close).getVisibility() == View.VISIBLE
                && module(panel)._panel.getPGMs().get(1).getZoneTimer() == 90);
        RemoteViewsService.RemoteViewsFactory rows = widget(shadowOf(AppWidgetManager.getInstance(panel)));
        waitFor(() -> zoneOnTheWidget(rows) == View.VISIBLE);
        linkZone("Lights", 0);   // "not assigned"
        waitFor(() -> pgmRow("Lights").findViewById(R.id.pgm_zone_open_close).getVisibility() != View.VISIBLE && zoneOnTheWidget(rows) != View.VISIBLE);
        PgmCommunicationBackground.getInstance().killComSocket(0, false);
    }

    /** On the PGM's edit screen: the zone in the list's position linked with a delay of 1:30, saved and handed back to the panel screen. */
    void linkZone(String pgm, int position) {
        pgmRow(pgm).findViewById(R.id.pgm_edit).performClick();
        Intent edit = nextStartedActivity(panel);
        PGM_Edit_Activity screen = Robolectric.buildActivity(PGM_Edit_Activity.class, edit).setup().get();
        ((Spinner) screen.findViewById(R.id.zones_spinner)).setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
        ((CheckBox) screen.findViewById(R.id.zone_status_enable_cb)).setChecked(true);
        ((CheckBox) screen.findViewById(R.id.zone_delay_cb)).setChecked(true);
        ((EditText) screen.findViewById(R.id.zone_timer_minute)).setText("01");
        ((EditText) screen.findViewById(R.id.zone_timer_second)).setText("30");
        screen.findViewById(R.id.pgm_edit_save_btn).performClick();
        shadowOf(panel).receiveResult(edit, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** Whether the widget's first PGM row, as its list now shows it, shows its zone. */
    int zoneOnTheWidget(RemoteViewsService.RemoteViewsFactory rows) {
        rows.onDataSetChanged();
        return rows.getViewAt(0).apply(panel.getApplicationContext(), new FrameLayout(panel.getApplicationContext())).findViewById(R.id.zone_status_indicator).getVisibility();
    }

    /** The widget of the site set up on its screen with the area Garage and the PGM Lights, and refreshed: the rows of its PGM list once connected. */
    RemoteViewsService.RemoteViewsFactory widget(ShadowAppWidgetManager widgets) {
        widgets.bindAppWidgetId(widgetId, new ComponentName(panel, SimpleWidgetParadox.class));
        WidgetSiteListSelectionActivity setup = Robolectric.buildActivity(WidgetSiteListSelectionActivity.class,
                new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)).setup().get();
        ((ListView) setup.findViewById(R.id.widget_site_list_lv)).performItemClick(null, 0, 0);
        ((CheckBox) row(setup.findViewById(R.id.lvAreas), "Garage").findViewById(R.id.pgm_selected)).setChecked(true);
        ((CheckBox) row(setup.findViewById(R.id.lvPGMs), "Lights").findViewById(R.id.pgm_selected)).setChecked(true);
        setup.fireSavePgms(null);
        waitFor(() -> widgets.getViewFor(widgetId) != null);
        widgets.getViewFor(widgetId).findViewById(R.id.reloadWidget).performClick();
        RemoteViewsService.RemoteViewsFactory rows = Robolectric.setupService(PgmAdapterService.class)
                .onGetViewFactory(new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId));
        waitFor(() -> tapOn(rows).hasExtra("row_number"));
        return rows;
    }

    final int widgetId = 7;

    /** The widget of the site as added and logged in (its module's version unknown), set up on its screen: it arms the chosen area at the panel and then shows it armed, disarms it likewise, and switches the chosen PGM at the panel. */
    @Test
    public void widgetArmsItsAreaAndSwitchesItsPgm() throws Exception {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(panel));
        RemoteViewsService.RemoteViewsFactory rows = widget(widgets);
        widgets.getViewFor(widgetId).findViewById(R.id.widget_arm).performClick();
        waitFor(() -> events.contains("event arm area 2") && shadowOf(((ImageView) widgets.getViewFor(widgetId).findViewById(R.id.widget_area_status)).getDrawable()).getCreatedFromResId() == R.drawable.ic_area_status_arm);
        widgets.getViewFor(widgetId).findViewById(R.id.widget_disarm).performClick();
        waitFor(() -> events.contains("event disarm area 2") && shadowOf(((ImageView) widgets.getViewFor(widgetId).findViewById(R.id.widget_area_status)).getDrawable()).getCreatedFromResId() == R.drawable.ic_area_status_disarm);
        // the home screen sends the list's template filled in with the tapped row's intent
        ((PendingIntent) widgets.getViewFor(widgetId).findViewById(R.id.pgmWidgetLV).getTag()).send(panel, 0, tapOn(rows));
        waitFor(() -> events.contains("event pgm 2 on") && tapOn(rows).getIntExtra("pgm_state", 0) == 1);
        PgmCommunicationBackground.getInstance().killComSocket(0, false);
    }

    /** The fill-in intent that the widget's first PGM row, as its list now shows it, carries for a tap. */
    static Intent tapOn(RemoteViewsService.RemoteViewsFactory rows) {
        rows.onDataSetChanged();
        for (Object action : (List<?>) ReflectionHelpers.getField(rows.getViewAt(0), "mActions"))
            if (action.getClass().getSimpleName().equals("SetOnClickResponse")) return ReflectionHelpers.getField(ReflectionHelpers.getField(action, "mResponse"), "mFillIntent");
        return new Intent();
    }
}
