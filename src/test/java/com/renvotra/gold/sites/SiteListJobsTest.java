/*
 * Tests the site list screen on two sites saved before each test: Home, a cloud site whose status
 * JSON gives 0 days left, and Shop, a static IP site. openList builds a new SitesListActivity,
 * keeps its controller so the After method can pause and stop it, and waits until the
 * RecyclerView's adapter holds the expected number of rows; layout then gives the list a size so
 * rows exist as children. Tests that need the cloud start a CloudStandIn, add their own site to it
 * and to the database, and stop the server in a finally block. Rows are found by position, which
 * follows the saved order.
 */
package com.renvotra.gold.sites;

import static com.renvotra.gold.AppRunner.idleUntil;
import static com.renvotra.gold.sites.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.renvotra.gold.Activities.SiteInfoActivity;
import com.renvotra.gold.Activities.SitesListActivity;
import com.renvotra.gold.Adapters.ListItemTouchHelperCallback;
import com.renvotra.gold.Adapters.SiteListMainAdapter;
import com.renvotra.gold.AppRunner;
import com.renvotra.gold.Databases.SitesRepository;
import com.renvotra.gold.Dialogs.ReplacePanelDialog;
import com.renvotra.gold.Models.SitesFromDbModel;
import com.renvotra.gold.R;
import com.renvotra.gold.Constants.SwanInfo;
import com.renvotra.gold.Managers.GeneralSettingsManager;
import com.renvotra.gold.volley.CloudTestSupport;
import com.renvotra.stubs.camera.CameraHost;
import com.renvotra.stubs.cloud.CloudStandIn;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The site list: saved sites with their status, delete, and reorder by drag. */
@RunWith(AppRunner.class)
public class SiteListJobsTest {
    /**
     * Opened on this test's fresh database; used both to save sites and to read back what the
     * screen changed.
     */
    SitesRepository sites;
    /**
     * Both this and the list below point at the latest list opened; openList replaces them.
     */
    SitesListActivity activity;
    RecyclerView list;

    @Before
    public void saveTwoSites() {
        // Must come before the repository is made, so that it writes to this test's database.
        Screens.freshDatabase();
        sites = new SitesRepository(RuntimeEnvironment.getApplication());
        sites.open();
        // A cloud site whose status gives 0 days left, which the list shows as Payment needed.
        sites.createSite("Home", "home", "owner@example.com", "paradox", "{\"daysLeft\":0}", "", 1, "");
        // A static IP site with no cloud ID; the list shows Log in to see the areas for it.
        sites.createSite("Shop", "", "", "paradox", "", "{\"localIp\":\"127.0.0.1\",\"localPort\":10000}", 0, "");
    }

    /** The list's refresh and ping repeat every 30 s while it is in front: each test leaves it paused. */
    @After
    public void pauseLists() {
        // Every list opened in the test, not only the last one, is paused and stopped.
        for (ActivityController<SitesListActivity> opened : lists) opened.pause().stop();
    }

    /**
     * Filled by openList; a test that opens the list twice leaves two controllers here.
     */
    final List<ActivityController<SitesListActivity>> lists = new ArrayList<>();

    void openList(int expectedRows) {
        lists.add(Robolectric.buildActivity(SitesListActivity.class).setup());
        activity = lists.get(lists.size() - 1).get();
        list = activity.findViewById(R.id.site_list_main_recyclerView);
        // The rows are loaded in the background; the wait ends only at exactly the expected count.
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == expectedRows);
        layout();
    }

    void layout() {
        // A 1000 by 2000 frame makes the RecyclerView create views for its rows; before that
        // getChildAt has nothing to return.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
    }

    @Test
    public void listShowsSavedSitesWithTheirStatus() {
        openList(2);
        assertEquals("Home", text(list.getChildAt(0), R.id.site_list_item_label_textView));
        assertEquals("Payment needed", text(list.getChildAt(0), R.id.statusMessage));
        assertEquals("Shop", text(list.getChildAt(1), R.id.site_list_item_label_textView));
        assertEquals("Log in to see the areas", text(list.getChildAt(1), R.id.statusMessage));
        // With sites saved, the add-site hint is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.add_site_text).getVisibility());
    }

    @Test
    public void loggedInSiteShowsTheAreasItsCameraReports() throws Exception {
        // Started on port 0 and read back through port(), which the module record below uses.
        CameraHost camera = new CameraHost(0, "paradox", "1234", "0000").start();
        CloudStandIn cloud = new CloudStandIn(0).start();
        try {
            // Set before the list opens, so its cloud requests reach this server.
            SwanInfo.setActualSwan("127.0.0.1:" + cloud.port());
            cloud.addSite("office", "owner@example.com", "0511AABB", 30);
            // Tied to the site by the serial 0511AABB it shares with addSite; the address and port
            // added next lead to the camera host.
            JsonObject module = cloud.addModule("E1000001", "00:11:22:33:44:55", "HD78", "0511AABB");
            module.addProperty("ipAddress", "127.0.0.1");
            module.addProperty("port", String.valueOf(camera.port()));
            module.addProperty("name", "Door");
            module.addProperty("lastUpdate", "2026-01-01T00:00:00");
            SitesFromDbModel office = sites.createSite("Office", "office", "owner@example.com", "paradox", "{\"daysLeft\":30}", "", 1, "");
            // Marked as logged in, so the list loads this site's areas instead of the login
            // prompt.
            GeneralSettingsManager.setSiteSuccessfulLoggedIn(RuntimeEnvironment.getApplication(), office, true);

            // Three rows: the two from setup and Office.
            openList(3);
            // The areas arrive only after the cloud and camera reply, so each pass lays out both
            // lists again until the inner one has two areas with views.
            idleUntil(() -> {
                layout();
                RecyclerView areas = list.getChildAt(2).findViewById(R.id.area_list_for_site);
                areas.measure(0, 0);
                areas.layout(0, 0, 1000, 200);
                return areas.getAdapter() != null && areas.getAdapter().getItemCount() == 2 && areas.getChildCount() == 2;
            });
            // Row 2 is Office, the third site saved.
            RecyclerView areas = list.getChildAt(2).findViewById(R.id.area_list_for_site);
            assertEquals(View.VISIBLE, areas.getVisibility());
            assertEquals("House", text(areas.getChildAt(0), R.id.site_list_area_label));
            // Once areas show, the row's status part is hidden.
            assertEquals(View.GONE, list.getChildAt(2).findViewById(R.id.status_container).getVisibility());
        } finally {
            cloud.stop();
            camera.stop();
        }
    }

    @Test
    public void siteInfoShowsTheDaysLeftTheCloudGives() throws Exception {
        CloudStandIn cloud = CloudTestSupport.startCloudStandIn();
        try {
            // 60 days in the cloud against 0 saved locally, so the info page can only show 60 if
            // it took the cloud's figure.
            cloud.addSite("office", "owner@example.com", "0511AABB", 60);
            sites.createSite("Office", "office", "owner@example.com", "paradox", "{\"daysLeft\":0}", "", 1, "");
            openList(3);
            // The local 0 days would give Payment needed, as for Home; reaching Log in to see the
            // areas means the cloud's 60 days has been applied.
            idleUntil(() -> {
                layout();
                return text(list.getChildAt(2), R.id.statusMessage).equals("Log in to see the areas");
            });
            // The options button reveals the row's actions; the list is laid out again before the
            // info button is clicked.
            list.getChildAt(2).findViewById(R.id.site_list_options_button).performClick();
            layout();
            list.getChildAt(2).findViewById(R.id.site_list_item_info_imageButton).performClick();
            // The intent the list started is handed to a new SiteInfoActivity, since Robolectric
            // does not launch it on its own.
            SiteInfoActivity info = Robolectric.buildActivity(SiteInfoActivity.class,
                    shadowOf(activity).getNextStartedActivity()).setup().get();
            ListView rows = info.findViewById(R.id.mainList);
            rows.measure(0, 0);
            rows.layout(0, 0, 1000, 2000);
            List<String> shown = new ArrayList<>();
            // Only children that are TextViews are read; the assert's message lists them all, so a
            // failure shows what was there.
            for (int i = 0; i < rows.getChildCount(); i++)
                if (rows.getChildAt(i) instanceof TextView) shown.add(((TextView) rows.getChildAt(i)).getText().toString());
            assertTrue(shown.toString(), shown.containsAll(List.of("E-mail:owner@example.com", "Remaining days:60 days")));
        } finally {
            cloud.stop();
        }
    }

    @Test
    public void replacedPanelIsChangedFromTheSiteList() throws Exception {
        CloudStandIn cloud = CloudTestSupport.startCloudStandIn();
        try {
            // The list turns this status into the message The panel was replaced, which the wait
            // below looks for.
            cloud.addSite("office", "owner@example.com", "0511AABB", 60).addProperty("sitePanelStatus", 2);   // its panel was replaced
            sites.createSite("Office", "office", "owner@example.com", "paradox", "{\"daysLeft\":60}", "", 1, "");
            openList(3);
            idleUntil(() -> {
                layout();
                return text(list.getChildAt(2), R.id.statusMessage).equals("The panel was replaced");
            });
            // The status button opens ReplacePanelDialog as a fragment; idling the looper commits
            // it before it is looked up by tag.
            list.getChildAt(2).findViewById(R.id.statusBtn).performClick();
            shadowOf(android.os.Looper.getMainLooper()).idle();
            View dialog = activity.getSupportFragmentManager().findFragmentByTag(ReplacePanelDialog.class.getName()).requireView();
            ((EditText) dialog.findViewById(R.id.change_panel_edit_text)).setText("0511CCDD");
            // Sends the new serial; once the site no longer reports a replaced panel, the row goes
            // back to the login prompt.
            dialog.findViewById(R.id.change_panel_ok_button).performClick();
            idleUntil(() -> {
                layout();
                return text(list.getChildAt(2), R.id.statusMessage).equals("Log in to see the areas");
            });
            // The cloud's first and only site now holds the serial typed in the dialog.
            assertEquals("0511CCDD", cloud.sites.get(0).get("panelSerial").getAsString());
        } finally {
            cloud.stop();
        }
    }

    @Test
    public void deleteAskedAndConfirmedRemovesTheSite() {
        openList(2);
        // The options button reveals the delete button; the list is laid out again before it is
        // clicked.
        list.getChildAt(0).findViewById(R.id.site_list_options_button).performClick();
        layout();
        list.getChildAt(0).findViewById(R.id.site_list_item_delete_imageButton).performClick();
        // The confirmation is the latest dialog shown; its positive button deletes the site.
        Dialog ask = ShadowDialog.getLatestDialog();
        ask.findViewById(R.id.yes_no_dialog_positive_button).performClick();

        // The delete finishes in the background, so the test waits until one row is left.
        idleUntil(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(List.of("Shop"), labels(sites.getAllSites()));
    }

    @Test
    public void dragStoresTheNewOrder() {
        openList(2);
        SiteListMainAdapter adapter = (SiteListMainAdapter) list.getAdapter();
        // The app's own drag callback is called directly with the holders at positions 1 and 0, as
        // a drag of Shop above Home would call it.
        ItemTouchHelper.Callback drag = new ListItemTouchHelperCallback(adapter);
        drag.onMove(list, list.findViewHolderForAdapterPosition(1), list.findViewHolderForAdapterPosition(0));

        // The new order is written in the background; getAllSites returns the sites in their saved
        // order.
        idleUntil(() -> labels(sites.getAllSites()).equals(List.of("Shop", "Home")));
        // A second list opened fresh reads the order back from the database; pauseLists stops both
        // lists after the test.
        openList(2);
        assertEquals("Shop", text(list.getChildAt(0), R.id.site_list_item_label_textView));
    }

    /**
     * Keeps the order of the list it is given, so it can be compared with an expected order.
     */
    static List<String> labels(List<SitesFromDbModel> saved) {
        List<String> labels = new ArrayList<>();
        for (SitesFromDbModel site : saved) labels.add(site.getSiteLabel());
        return labels;
    }
}
