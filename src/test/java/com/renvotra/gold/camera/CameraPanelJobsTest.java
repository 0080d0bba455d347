package com.renvotra.gold.camera;

import static com.renvotra.gold.login.LoginJobsTest.waitFor;
import static org.junit.Assert.*;

import android.graphics.Color;
import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;
import com.renvotra.gold.Activities.ROTSettings;
import com.renvotra.gold.Activities.Setting_Activity;
import com.renvotra.gold.Activities.UsersActivity;
import com.renvotra.gold.Activities.VODActivity;
import com.renvotra.gold.Fragments.PanicV2Fragment;
import com.renvotra.gold.Models.ZoneModelFromServer;
import com.renvotra.gold.extras.PanicAlertJobsTest;
import java.util.Base64;
import java.util.Map;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TabHost;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.renvotra.gold.Activities.ClearAlarmInMemoryActivity;
import com.renvotra.gold.AppRunner;
import com.renvotra.gold.Constants.ConstantsData;
import com.renvotra.gold.Managers.RuntimeStatusManager;
import com.renvotra.gold.Managers.TranslationManager;
import com.renvotra.gold.CustomViews.ArmingActionButton;
import com.renvotra.gold.R;
import com.renvotra.gold.ShadowPjnathManager;
import com.renvotra.gold.TabMainPanel;
import com.renvotra.gold.login.CloudLoginJobsTest;
import com.renvotra.gold.panel.ShadowRealTabHost;
import com.renvotra.gold.volley.CloudTestSupport;
import com.renvotra.stubs.camera.CameraHost;
import com.renvotra.stubs.cloud.CloudStandIn;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.IntStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import static org.robolectric.Shadows.shadowOf;

/** A cloud site with two cameras (an HD88 and an HD89) and no IP module: its panel is reached through the cameras (the camera stand-ins, wired to one panel). */
@RunWith(AppRunner.class)
@Config(shadows = {ShadowPjnathManager.class, ShadowRealTabHost.class, ShadowRealTabHost.RealTabSpec.class})
public class CameraPanelJobsTest {

    // Created in logIn and stopped in stop.
    CloudStandIn cloud;
    final List<CameraHost> cameras = new ArrayList<>();
    // The panel screen's controller, torn down after every screen in opened.
    ActivityController<TabMainPanel> screen;
    // Screens started through open, destroyed at the test's end before the panel screen.
    final List<ActivityController<?>> opened = new ArrayList<>();
    TabMainPanel panel;

    @Before
    public void logIn() throws Exception {
        // Granted before any screen starts so the panic fragment can use location.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);   // for the panic screen
        cloud = CloudTestSupport.startCloudStandIn();
        cloud.addSite("home", "owner@example.com", "0A1B2C3D", 30);
        for (int i = 0; i < 2; i++) {
            // Gives "E2000000" for the first camera and "E3000001" for the second.
            String serial = (i == 0 ? "E2" : "E3") + "00000" + i;
            CameraHost camera = new CameraHost(0, "paradox", "1234", "0000", serial).start();
            // The second camera is wired to the first, so both see one panel: the tests read panel
            // state from either camera and expect the same answer.
            cameras.add(i == 0 ? camera : camera.wiredTo(cameras.get(0)));
            // Registered under the site's serial, with MAC addresses ending 60 and 61 so the two
            // modules differ.
            JsonObject module = cloud.addModule(serial, "00:11:22:33:44:6" + i, i == 0 ? "HD88" : "HD89", "0A1B2C3D");
            module.addProperty("ipAddress", "127.0.0.1");
            module.addProperty("port", String.valueOf(camera.port()));
            module.addProperty("name", "Camera " + (i + 1));
            module.addProperty("lastUpdate", "2026-01-01T00:00:00");
        }
        screen = Robolectric.buildActivity(TabMainPanel.class, CloudLoginJobsTest.panelScreenFromTheSiteList());
        panel = screen.setup().get();
        RecyclerView strip = panel.findViewById(R.id.lv_area_control);
        // The tab is set again on each poll, because the screen may build its tabs after the first
        // attempt; two strip entries mean both of the panel's areas are listed.
        waitFor(() -> {   // the Security tab, once the screen has built its tabs, lists the panel's areas
            ((TabHost) panel.findViewById(android.R.id.tabhost)).setCurrentTab(TabMainPanel.TAB_SYSTEM);
            return strip.getChildCount() == 2;
        });
    }

    @After
    public void stop() throws Exception {
        try {
            for (ActivityController<?> other : opened) other.pause().stop().destroy();
            if (screen != null) screen.pause().stop().destroy();
        } finally {
            for (CameraHost camera : cameras) camera.stop();
            cloud.stop();
        }
    }

    /** Taps the area's entry in the panel screen's area strip (0-based) and lets the strip redraw. */
    void selectArea(int index) {
        RecyclerView strip = panel.findViewById(R.id.lv_area_control);
        // The strip must already hold that child: an index past the visible entries gives null and
        // the click fails.
        strip.getChildAt(index).performClick();
        // Idling for 500 ms of looper time also runs delayed posts, which a plain idle would leave
        // queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Opens a screen as the panel screen starts it, to be closed at the test's end. */
    <T extends Activity> T open(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    /** The panics in the panel's log (event group 0x1E), each as "area type". */
    @SuppressWarnings("unchecked")
    List<String> panics() {
        List<String> panics = new ArrayList<>();
        // The log is read from the first camera's panel view; each record is Base64 text decoded
        // to raw bytes.
        for (Object record : (List<Object>) cameras.get(0).panel("Log")) {
            byte[] r = Base64.getDecoder().decode((String) record);
            // Byte 7 picks the event group; bytes 6 and 8 print as signed decimals, so a record
            // with 1 and 1 there gives "1 1".
            if (r[7] == 0x1E) panics.add(r[6] + " " + r[8]);
        }
        return panics;
    }

    boolean lit(int button) {
        // The screen shows a lit arming button by drawing its label in black; any other colour
        // counts as not lit.
        return ((ArmingActionButton) panel.findViewById(button)).labelUnder.getCurrentTextColor() == Color.BLACK;
    }

    /** Presses the arming button; the panel ends in the level and the screen lights the button. */
    void press(int button, int area, String level) {
        panel.findViewById(button).performClick();
        // Both the panel's level, read through the second camera, and the lit button must hold, so
        // a press the panel applied but the screen missed still fails.
        waitFor(() -> level.equals(cameras.get(1).panel("Areas", String.valueOf(area), "Status", "ArmingLevel")) && lit(button));
    }

    @Test
    public void anAreaIsArmedStayedSleptAndDisarmedThenAllAreasArmed() {
        // Area 1 is chosen so the later check can show that area 0 keeps its level.
        selectArea(1);
        press(R.id.ibArea_Arm, 1, "Normal");
        press(R.id.ibArea_Stay, 1, "Stay");
        press(R.id.ibArea_Sleep, 1, "Sleep");
        press(R.id.ibArea_Disarm, 1, "Disarmed");
        assertEquals("Disarmed", cameras.get(0).panel("Areas", "0", "Status", "ArmingLevel"));   // the other area untouched
        panel.findViewById(R.id.armAllBtn).performClick();
        // Arm all must set both areas to Normal and light the arm button for the area shown.
        waitFor(() -> "Normal".equals(cameras.get(0).panel("Areas", "0", "Status", "ArmingLevel"))
                && "Normal".equals(cameras.get(0).panel("Areas", "1", "Status", "ArmingLevel")) && lit(R.id.ibArea_Arm));
    }

    @Test
    public void aZoneOpenedOnTheSiteShowsOpenUnderItsArea() {
        cameras.get(0).site("open zone 2");   // the House's window
        selectArea(0);
        ListView zones = panel.findViewById(R.id.lvAreaZones);
        // The expected status goes through the app's translations, so it matches the text the row
        // shows.
        String open = TranslationManager.getString(R.string.Open);
        // Rows are built through the adapter instead of read from the list's children, which need
        // no layout pass; the wait ends when one row shows the window as open.
        waitFor(() -> zones.getAdapter() != null && IntStream.range(0, zones.getAdapter().getCount()).mapToObj(i -> zones.getAdapter().getView(i, null, zones))
                .anyMatch(row -> "Window".contentEquals(((TextView) row.findViewById(R.id.tvZoneName)).getText())
                        && open.contentEquals(((TextView) row.findViewById(R.id.tvZoneStatus)).getText())));
    }

    @Test
    public void anAlarmIsShownInMemoryListedAndCleared() {
        selectArea(0);
        press(R.id.ibArea_Arm, 0, "Normal");
        // The zone opens while area 0 is armed, so disarming leaves an alarm in memory.
        cameras.get(0).site("open zone 2");   // the House's window opens while the House is armed
        press(R.id.ibArea_Disarm, 0, "Disarmed");
        // The area's state is read from the app's runtime status model, which holds what the strip
        // draws.
        waitFor(() -> RuntimeStatusManager.getInstance().getAreaControlSummary().getAreaControlModelArrayList().get(0).getAreaState()
                == ConstantsData.areaArmingStatus.ALARMINMEMORY.getValue());   // the strip shows the alarm in memory
        // Tapping an area whose state is alarm in memory is expected to start the clear screen.
        selectArea(0);
        // A one-element array lets the lambda store the intent it finds, as a lambda can only
        // capture locals that are never reassigned.
        Intent[] memory = new Intent[1];
        waitFor(() -> (memory[0] = shadowOf(panel).getNextStartedActivity()) != null
                && memory[0].getComponent().getClassName().equals(ClearAlarmInMemoryActivity.class.getName()));
        ClearAlarmInMemoryActivity screen = Robolectric.buildActivity(ClearAlarmInMemoryActivity.class, memory[0]).setup().get();
        RecyclerView alarms = screen.findViewById(R.id.alarm_list);
        waitFor(() -> alarms.getAdapter().getItemCount() == 1);
        screen.findViewById(R.id.clear_alarm_btn).performClick();
        // The flag is read through the second camera, so the clear must reach the shared panel.
        waitFor(() -> Boolean.FALSE.equals(cameras.get(1).panel("Areas", "0", "Status", "AlarmInMemory")));
    }
    @Test
    public void panicFromThePanelScreenReachesThePanel() throws Exception {
        ((android.view.ViewRootImpl) panel.getWindow().getDecorView().getParent()).dispatchAppVisibility(true);
        PanicV2Fragment panic = (PanicV2Fragment) panel.getSupportFragmentManager().findFragmentById(R.id.panicV2Fragment);
        waitFor(() -> panic.getMPanicConfigured());   // the cameras' area allows emergency
        long now = SystemClock.uptimeMillis();
        // A touch down on the panic button's layout comes before the drag, as a finger's press
        // does.
        panic.requireView().findViewById(R.id.panicFabLayout).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        View container = panic.requireView().findViewById(R.id.panic_container);
        float from = panic.requireView().findViewById(R.id.panic_button_draggable).getY();
        // The drag starts from the draggable button's position and moves to the target's; these
        // two events are all this test dispatches.
        container.dispatchDragEvent(PanicAlertJobsTest.drag(DragEvent.ACTION_DRAG_STARTED, from));
        container.dispatchDragEvent(PanicAlertJobsTest.drag(DragEvent.ACTION_DRAG_LOCATION, panic.requireView().findViewById(R.id.panic_button_target).getY()));
        // The panic counts only when the panel's own log holds it.
        waitFor(() -> panics().contains("1 1"));   // emergency in area 1
    }

    @Test
    public void panicFromTheVideoScreenReachesThePanel() {
        // The extras are read by the video screen; the key "ipModoleOn" is written as the screen
        // expects it.
        VODActivity video = open(VODActivity.class, new Intent().putExtra("cameraNumber", 0).putExtra("ipModoleOn", false));
        // Each poll opens the options dialog; while the medical button has no listener the dialog
        // is dismissed and the button is tapped again on the next poll.
        waitFor(() -> {   // the medical button is live once the screen has read the area's panic options
            video.findViewById(R.id.cms_btn).performClick();
            Dialog options = ShadowDialog.getLatestDialog();
            boolean live = options.findViewById(R.id.emergincy_medic).hasOnClickListeners();
            if (live) options.findViewById(R.id.emergincy_medic).performClick(); else options.dismiss();
            return live;
        });
        // Compared with the other panic test, only the byte after the event group changes, giving
        // "1 2".
        waitFor(() -> panics().contains("1 2"));   // medical in area 1
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aCameraWithAnotherPushEmailIsSetBackToTheServicesOne() {
        ((Map<String, Object>) cameras.get(0).setting("System", "PushNotifications")).put("Email", "other@example.com");
        open(Setting_Activity.class, new Intent().putExtra("isMaster", true).putExtra("moduleConnected", false).putExtra("camerasOnly", true));
        // Opening the settings screen with cameras only is enough: no tap is made before the
        // camera's address is expected back.
        waitFor(() -> "push.service@example.com".equals(cameras.get(0).setting("System", "PushNotifications", "Email")));
    }

    @Test
    public void theUsersScreenShowsAndChangesTheVideoPermission() {
        Setting_Activity settings = open(Setting_Activity.class, new Intent().putExtra("isMaster", true).putExtra("moduleConnected", false).putExtra("camerasOnly", true));
        settings.findViewById(R.id.rel_lay_users).performClick();
        // Tapping the users row must start the users screen at once, with no wait.
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(UsersActivity.class.getName(), next.getComponent().getClassName());
        UsersActivity users = open(UsersActivity.class, next);
        ListView list = users.findViewById(R.id.users_lv);
        View[] john = new View[1];
        // anyMatch stops at the first match, so john[0] keeps the row built for John rather than a
        // later one.
        waitFor(() -> list.getAdapter() != null && IntStream.range(0, list.getAdapter().getCount()).anyMatch(i ->
                "John".contentEquals(((TextView) (john[0] = list.getAdapter().getView(i, null, list)).findViewById(R.id.users_lv_item_user_name)).getText())));
        // The first option starts checked, as the camera's stored account has it.
        assertTrue(((RadioButton) john[0].findViewById(R.id.vodOption1)).isChecked());   // video after an alarm, as the camera keeps it
        RadioButton always = john[0].findViewById(R.id.vodOption2);
        // The click is made with the button pressed, as a real tap has it.
        always.setPressed(true);   // a tap
        always.performClick();
        // The camera stores the type as a Long; an Integer 3 would never equal it, so the wait
        // would time out.
        waitFor(() -> Long.valueOf(3).equals(cameras.get(0).setting("Accounts", "Accounts", "1", "Type")));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aBlockedUserStaysBlockedWhenItsVideoPermissionIsChanged() {
        // Blocked is set on both cameras so neither copy of account "1" can unblock it.
        for (CameraHost camera : cameras) ((Map<String, Object>) camera.setting("Accounts", "Accounts", "1")).put("Blocked", true);   // John is blocked on the cameras
        Setting_Activity settings = open(Setting_Activity.class, new Intent().putExtra("isMaster", true).putExtra("moduleConnected", false).putExtra("camerasOnly", true));
        settings.findViewById(R.id.rel_lay_users).performClick();
        UsersActivity users = open(UsersActivity.class, shadowOf(settings).getNextStartedActivity());
        ListView list = users.findViewById(R.id.users_lv);
        View[] john = new View[1];
        waitFor(() -> list.getAdapter() != null && IntStream.range(0, list.getAdapter().getCount()).anyMatch(i ->
                "John".contentEquals(((TextView) (john[0] = list.getAdapter().getView(i, null, list)).findViewById(R.id.users_lv_item_user_name)).getText())));
        RadioButton always = john[0].findViewById(R.id.vodOption2);
        always.setPressed(true);   // a tap
        always.performClick();
        waitFor(() -> Long.valueOf(3).equals(cameras.get(0).setting("Accounts", "Accounts", "1", "Type")));
        // After the permission change is saved, the Blocked flag must still be true.
        assertEquals(true, cameras.get(0).setting("Accounts", "Accounts", "1", "Blocked"));   // still blocked
    }

    /** Adds the panel user of that label from the users screen's add button, with the video permission button given (or none). */
    void addUser(UsersActivity users, String label, int permission) {
        // The add button and the users list must both be ready, or the click could meet a screen
        // that is still loading.
        waitFor(() -> users.findViewById(R.id.abs_add_site_button).isEnabled() && ((ListView) users.findViewById(R.id.users_lv)).getAdapter() != null);
        users.findViewById(R.id.abs_add_site_button).performClick();
        ListView choices = ShadowDialog.getLatestDialog().findViewById(R.id.site_list_activity_lv);
        // getAsInt throws if no offered user has that label, failing the test at once.
        int at = IntStream.range(0, choices.getAdapter().getCount()).filter(i ->
                label.equals(((com.renvotra.gold.Models.EnabledCPUser) choices.getAdapter().getItem(i)).getUserLabel())).findFirst().getAsInt();
        choices.performItemClick(null, at, at);
        // The edit dialog is recognised by its save button, since the latest dialog is still the
        // choice list until it opens.
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.user_alert_save) != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog edit = ShadowDialog.getLatestDialog();
        // Zero leaves the radio buttons as the dialog sets them.
        if (permission != 0) ((RadioButton) edit.findViewById(permission)).setChecked(true);
        edit.findViewById(R.id.user_alert_save).performClick();
    }

    // Searches the first camera's accounts in order for the first one with that name, and returns
    // null when none has it.
    @SuppressWarnings("unchecked")
    Map<String, Object> account(String name) {
        for (Object a : (List<Object>) cameras.get(0).setting("Accounts", "Accounts"))
            if (name.equals(((Map<String, Object>) a).get("Name"))) return (Map<String, Object>) a;
        return null;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aSecondUserAddedWithoutAVideoPermissionGetsNone() {
        // Clearing both cameras means every account found afterwards comes from the users the test
        // adds.
        for (CameraHost camera : cameras) ((List<Object>) camera.setting("Accounts", "Accounts")).clear();   // no panel user has a camera account yet
        Setting_Activity settings = open(Setting_Activity.class, new Intent().putExtra("isMaster", true).putExtra("moduleConnected", false).putExtra("camerasOnly", true));
        settings.findViewById(R.id.rel_lay_users).performClick();
        UsersActivity users = open(UsersActivity.class, shadowOf(settings).getNextStartedActivity());
        addUser(users, "John", R.id.vod_rb);   // video always
        // The user labelled "John" is looked up as "john", the name the camera account is expected
        // to carry.
        waitFor(() -> account("john") != null);
        assertEquals(3L, account("john").get("Type"));
        addUser(users, "Master", 0);   // no video permission chosen
        waitFor(() -> account("master") != null);
        // With no permission chosen, the new account's type must be 0.
        assertEquals(0L, account("master").get("Type"));
    }

    @Test
    public void theRotZonePickerListsThePanelsZonesAndKeepsTheOneChosen() {
        ROTSettings rot = open(ROTSettings.class, new Intent().putExtra("cameraNumber", 0));
        // The hidden progress bar marks the end of the screen's load from the camera.
        waitFor(() -> rot.findViewById(R.id.settings_pb).getVisibility() == View.GONE);
        rot.findViewById(R.id.zone_rel_lay_b).performClick();
        // The picker's list is awaited inside the latest dialog, since a dialog may show before
        // its list exists.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.rot_zones_lv) != null);
        ListView zones = ShadowDialog.getLatestDialog().findViewById(R.id.rot_zones_lv);
        List<String> listed = new ArrayList<>();
        for (int i = 0; i < zones.getAdapter().getCount(); i++) listed.add(((ZoneModelFromServer) zones.getAdapter().getItem(i)).getZoneLabel());
        // Only these two labels are required; the list may hold others.
        assertTrue(listed.containsAll(Arrays.asList("Window", "Garage door")));   // the panel's zones (the camera's own, once known, left out)
        int garage = listed.indexOf("Garage door");
        zones.performItemClick(null, garage, garage);
        rot.findViewById(R.id.rot_zones_save_changes_btn).performClick();
        // Saving is expected to add zone Id 3 to the first camera's ROT zones; the Id is compared
        // as a Long.
        waitFor(() -> ((List<?>) cameras.get(0).setting("Rot", "Zones")).stream().anyMatch(z -> Long.valueOf(3).equals(((Map<?, ?>) z).get("Id"))));
    }
}
