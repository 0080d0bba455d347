package com.renvotra.gold.extras;

import static com.renvotra.gold.login.LoginJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.SystemClock;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.renvotra.ApplicationController;
import com.renvotra.gold.AppRunner;
import com.renvotra.gold.Dialogs.PanicTutorialDialog;
import com.renvotra.gold.Fragments.PanicV2Fragment;
import com.renvotra.gold.Managers.TranslationManager;
import com.renvotra.gold.R;
import com.renvotra.gold.ShadowPjnathManager;
import com.renvotra.gold.TabMainPanel;
import com.renvotra.gold.login.LoginJobsTest;
import com.renvotra.gold.login.PanelUserJobsTest;
import com.renvotra.gold.panel.ShadowPdxAes128Ecb;
import com.renvotra.gold.panel.ShadowRealTabHost;
import com.renvotra.gold.volley.CloudTestSupport;

import com.renvotra.stubs.cloud.CloudStandIn;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.LinkedHashMap;
import java.util.List;

/** A panic alert sent to the panel from the panel screen's panic button, against the panel stand-in (stubs/panel). */
@RunWith(AppRunner.class)
@Config(shadows = {ShadowPdxAes128Ecb.class, ShadowPjnathManager.class, ShadowRealTabHost.class, ShadowRealTabHost.RealTabSpec.class})
public class PanicAlertJobsTest {

    final LoginJobsTest login = new LoginJobsTest();
    CloudStandIn cloud;
    List<String> events;
    TabMainPanel panel;

    @After
    public void stop() {
        login.stop();
        if (cloud != null) cloud.stop();
    }

    /** A drag event as the system hands it to the views (its factory is hidden from apps). */
    public static DragEvent drag(int action, float y) throws ReflectiveOperationException {
        for (java.lang.reflect.Method m : DragEvent.class.getMethods())
            if (m.getName().equals("obtain") && m.getParameterCount() == 12)
                return (DragEvent) m.invoke(null, action, 1f, y, 0f, 0f, 0, null, null, null, null, null, false);
        throw new AssertionError("no DragEvent.obtain");
    }

    /**
     * Starts the panel stand-in as the family ("mgsp" or "evo"), saves it as a static-IP site, logs in with the master
     * code as the site list and login screen do, and drags the panel screen's panic button into its target: the
     * countdown starts and, when it ends, an emergency panic for the first area reaches the panel.
     */
    PanicV2Fragment panicSent(String family) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // the panic screen asks the cloud for the site's push users
        cloud = CloudTestSupport.startCloudStandIn();
        login.startPanel(family);
        events = login.events();
        panel = login.panelScreen("1234");
        // Robolectric leaves the window hidden; the system shows it as the activity comes to the front (the countdown animation only plays in a shown window)
        ((android.view.ViewRootImpl) panel.getWindow().getDecorView().getParent()).dispatchAppVisibility(true);
        PanicV2Fragment panic = (PanicV2Fragment) panel.getSupportFragmentManager().findFragmentById(R.id.panicV2Fragment);
        // the panel's panic options enable emergency, so the panic button is configured
        waitFor(() -> panic.getMPanicConfigured());

        dragPanicButton(panic);
        waitFor(() -> events.contains("event panic 0 area 1"));
        return panic;
    }

    @Test
    public void panicButtonSendsAnEmergencyPanicToThePanel() throws Exception {
        PanicV2Fragment panic = panicSent("mgsp");
        TextView result = panic.requireView().findViewById(R.id.central_text_result);
        String sent = TranslationManager.getString(R.string.sent_to_central_station);
        waitFor(() -> sent.contentEquals(result.getText()));
    }

    /** On an EVO panel the panic is offered as the areas' panic options allow, and it puts the area in alarm. */
    @Test
    public void evoPanicPutsTheAreaInAlarm() throws Exception {
        panicSent("evo");
        waitFor(() -> LoginJobsTest.module(panel)._panel._areas.get(0).inAlarm());
    }

    @Test
    public void panicIsHandedOnToTheSitesOtherUsers() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        cloud = new CloudStandIn(0).start();
        // the site's users whose phones take its pushes: this one and another
        for (int user = 1; user <= 2; user++) {
            JsonObject settings = new JsonObject();
            settings.addProperty("user_id", user);
            cloud.pushUsers.computeIfAbsent("home|owner@example.com", site -> new LinkedHashMap<>()).put(user, settings);
        }
        panel = PanelUserJobsTest.cloudSitePanelScreen(login, cloud, "mgsp", "1234");
        ((android.view.ViewRootImpl) panel.getWindow().getDecorView().getParent()).dispatchAppVisibility(true);
        PanicV2Fragment panic = (PanicV2Fragment) panel.getSupportFragmentManager().findFragmentById(R.id.panicV2Fragment);
        waitFor(() -> panic.getMPanicConfigured() && panic.getMPushUsersResponse() != null);
        dragPanicButton(panic);

        TextView users = panic.requireView().findViewById(R.id.user_info);
        String sent = TranslationManager.getString(R.string.sent_to_users);
        waitFor(() -> sent.contentEquals(users.getText()));
        assertEquals("29123456", cloud.enrichRequests.get(0).get("panelSerial").getAsString());
    }

    /** The screen turned while the panic tutorial shows its last screen is made again, with the tutorial from its start. */
    @Test
    @SuppressWarnings("unchecked")
    public void panicTutorialsLastScreenIsMadeAgainWhenTheScreenTurns() throws Exception {
        cloud = CloudTestSupport.startCloudStandIn();
        login.startPanel("mgsp");
        ApplicationController.panicTutorialShown = false;   // as Splash starts the app
        panel = login.panelScreen("1234");
        PanicV2Fragment panic = (PanicV2Fragment) panel.getSupportFragmentManager().findFragmentById(R.id.panicV2Fragment);
        waitFor(() -> panic.getChildFragmentManager().findFragmentByTag("panic_tutorial_dialog") != null);
        PanicTutorialDialog tutorial = (PanicTutorialDialog) panic.getChildFragmentManager().findFragmentByTag("panic_tutorial_dialog");
        tutorial.requireView().findViewById(R.id.panic_start_tutorial).performClick();
        long now = SystemClock.uptimeMillis();
        tutorial.mFragment.requireView().findViewById(R.id.panic_button).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        waitFor(() -> tutorial.mTutorialFinishedFragment.isAdded());

        java.lang.reflect.Field screen = LoginJobsTest.class.getDeclaredField("screen");
        screen.setAccessible(true);
        panel = ((ActivityController<TabMainPanel>) screen.get(login)).recreate().get();
        PanicV2Fragment turned = (PanicV2Fragment) panel.getSupportFragmentManager().findFragmentById(R.id.panicV2Fragment);
        PanicTutorialDialog shown = (PanicTutorialDialog) turned.getChildFragmentManager().findFragmentByTag("panic_tutorial_dialog");
        assertEquals(List.of(shown.mFragment), shown.getChildFragmentManager().getFragments());
    }

    /** The panic button dragged up into its target: the countdown starts and, when it ends, the panic goes out. */
    static void dragPanicButton(PanicV2Fragment panic) throws ReflectiveOperationException {
        long now = SystemClock.uptimeMillis();
        panic.requireView().findViewById(R.id.panicFabLayout).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertEquals(View.VISIBLE, panic.requireView().findViewById(R.id.panic_button_target).getVisibility());
        View container = panic.requireView().findViewById(R.id.panic_container);
        View target = panic.requireView().findViewById(R.id.panic_button_target);
        float from = panic.requireView().findViewById(R.id.panic_button_draggable).getY();
        container.dispatchDragEvent(drag(DragEvent.ACTION_DRAG_STARTED, from));
        container.dispatchDragEvent(drag(DragEvent.ACTION_DRAG_LOCATION, target.getY()));
        assertEquals(PanicV2Fragment.STATUS_ACTIVATING, panic.getMStatus());
    }
}
