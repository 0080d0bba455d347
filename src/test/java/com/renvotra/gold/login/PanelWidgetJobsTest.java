package com.renvotra.gold.login;

import static com.renvotra.gold.login.LoginJobsTest.waitFor;
import static com.renvotra.gold.login.PgmJobsTest.row;
import static com.renvotra.gold.login.PgmJobsTest.tapOn;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RemoteViewsService;

import com.renvotra.gold.Activities.WidgetSiteListSelectionActivity;
import com.renvotra.gold.AppRunner;
import com.renvotra.gold.Databases.SitesRepository;
import com.renvotra.gold.Managers.PgmCommunicationBackground;
import com.renvotra.gold.R;
import com.renvotra.gold.ShadowPjnathManager;
import com.renvotra.gold.TabMainPanel;
import com.renvotra.gold.Services.ConnectOrDisconnectToIp150OrPcs;
import com.renvotra.gold.Widget.PgmAdapterService;
import com.renvotra.gold.Widget.SimpleWidgetParadox;
import com.renvotra.gold.panel.ShadowPdxAes128Ecb;
import com.renvotra.gold.panel.ShadowRealTabHost;
import com.renvotra.stubs.cloud.CloudStandIn;

import org.junit.After;
import org.robolectric.RuntimeEnvironment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.List;

/** The home-screen widget of a cloud site whose module's version the cloud gives, so that it talks to the panel without a login (the module's status frames), against the panel and cloud stand-ins. */
@RunWith(AppRunner.class)
@Config(shadows = {ShadowPdxAes128Ecb.class, ShadowPjnathManager.class, ShadowRealTabHost.class, ShadowRealTabHost.RealTabSpec.class})
public class PanelWidgetJobsTest {

    final LoginJobsTest login = new LoginJobsTest();
    CloudStandIn cloud;

    @After
    public void stop() {
        try {
            PgmCommunicationBackground.getInstance().killComSocket(0, false);
            PgmCommunicationBackground.getInstance().killComSocket(1, false);
            PgmCommunicationBackground.getInstance().widgetIds.remove("cabin");
            ConnectOrDisconnectToIp150OrPcs.supportedPanelWidget = false;
        } finally {
            login.stop();
            cloud.stop();
        }
    }

    /** A site listed after one that already has its widget: the new widget arms that site's area, not the other site's. */
    @Test
    public void aWidgetSetUpForTheSiteAfterAWidgetedOneArmsThatSite() throws Exception {
        cloud = new CloudStandIn(0).start();
        SitesRepository sites = new SitesRepository(RuntimeEnvironment.getApplication());
        sites.open();
        sites.createSite("Cabin", "cabin", "owner@example.com", "paradox", "", "", 0, "", "");   // first in the site list
        PgmCommunicationBackground.getInstance().widgetIds.put("cabin", 5);   // and it has its widget already
        TabMainPanel panel = PanelUserJobsTest.cloudSitePanelScreen(login, cloud, "mgsp", "1234");
        garageArmedFromTheWidget(panel);
    }

    /** The widget arms its area and then shows it armed as the panel reports it; it switches its PGM and then shows it on. */
    @Test
    public void widgetShowsItsAreaAndPgmAsThePanelReportsThem() throws Exception {
        cloud = new CloudStandIn(0).start();
        TabMainPanel panel = PanelUserJobsTest.cloudSitePanelScreen(login, cloud, "mgsp", "1234");
        login.out = new BufferedReader(new InputStreamReader(login.host.getInputStream()));
        List<String> events = login.events();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(panel));
        RemoteViewsService.RemoteViewsFactory rows = widgetForGarageAndLights(panel, widgets);
        widgets.getViewFor(7).findViewById(R.id.widget_arm).performClick();
        waitFor(() -> events.contains("event arm area 2") && shadowOf(((ImageView) widgets.getViewFor(7).findViewById(R.id.widget_area_status)).getDrawable()).getCreatedFromResId() == R.drawable.ic_area_status_arm);
        ((PendingIntent) widgets.getViewFor(7).findViewById(R.id.pgmWidgetLV).getTag()).send(panel, 0, tapOn(rows));
        waitFor(() -> events.contains("event pgm 2 on") && tapOn(rows).getIntExtra("pgm_state", 0) == 1);
    }

    /** An MG5075 at firmware 2.05 takes action commands: the widget's setup offers its areas. */
    @Test
    public void anMg5075AtFirmware2OffersItsAreasToTheWidget() throws Exception {
        cloud = new CloudStandIn(0).start();
        TabMainPanel panel = PanelUserJobsTest.cloudSitePanelScreen(login, cloud, "mg5075", "1234");
        shadowOf(AppWidgetManager.getInstance(panel)).bindAppWidgetId(7, new ComponentName(panel, SimpleWidgetParadox.class));
        WidgetSiteListSelectionActivity setup = Robolectric.buildActivity(WidgetSiteListSelectionActivity.class,
                new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7)).setup().get();
        ((ListView) setup.findViewById(R.id.widget_site_list_lv)).performItemClick(null, 0, 0);
        row(setup.findViewById(R.id.lvAreas), "Garage");
    }

    /** After the widget has armed its area, the open panel screen still logs in again when its connection drops. */
    @Test
    public void thePanelScreenReconnectsAfterTheWidgetArmedItsArea() throws Exception {
        cloud = new CloudStandIn(0).start();
        TabMainPanel panel = PanelUserJobsTest.cloudSitePanelScreen(login, cloud, "mgsp", "1234");
        List<String> events = garageArmedFromTheWidget(panel);
        long logins = events.stream().filter("event login user 1"::equals).count();
        ConnectOrDisconnectToIp150OrPcs.activeSocket.socket.close();
        waitFor(() -> events.stream().filter("event login user 1"::equals).count() > logins);
    }

    /** Sets up widget 7 for Garage and Lights, arms Garage from it and waits until the panel is asked; gives the panel's events. */
    private List<String> garageArmedFromTheWidget(TabMainPanel panel) throws Exception {
        login.out = new BufferedReader(new InputStreamReader(login.host.getInputStream()));
        List<String> events = login.events();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(panel));
        widgetForGarageAndLights(panel, widgets);
        widgets.getViewFor(7).findViewById(R.id.widget_arm).performClick();
        waitFor(() -> events.contains("event arm area 2"));
        return events;
    }

    /**
     * Sets up widget 7 from the widget's site list for Home, the only site listed, with its Garage area and Lights PGM, and
     * waits until the widget shows its rows.
     */
    private RemoteViewsService.RemoteViewsFactory widgetForGarageAndLights(TabMainPanel panel, ShadowAppWidgetManager widgets) {
        widgets.bindAppWidgetId(7, new ComponentName(panel, SimpleWidgetParadox.class));
        WidgetSiteListSelectionActivity setup = Robolectric.buildActivity(WidgetSiteListSelectionActivity.class,
                new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7)).setup().get();
        ((ListView) setup.findViewById(R.id.widget_site_list_lv)).performItemClick(null, 0, 0);
        ((CheckBox) row(setup.findViewById(R.id.lvAreas), "Garage").findViewById(R.id.pgm_selected)).setChecked(true);
        ((CheckBox) row(setup.findViewById(R.id.lvPGMs), "Lights").findViewById(R.id.pgm_selected)).setChecked(true);
        setup.fireSavePgms(null);
        waitFor(() -> widgets.getViewFor(7) != null);
        widgets.getViewFor(7).findViewById(R.id.reloadWidget).performClick();
        RemoteViewsService.RemoteViewsFactory rows = Robolectric.setupService(PgmAdapterService.class)
                .onGetViewFactory(new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7));
        waitFor(() -> ConnectOrDisconnectToIp150OrPcs.supportedPanelWidget && tapOn(rows).hasExtra("row_number"));
        return rows;
    }
}
