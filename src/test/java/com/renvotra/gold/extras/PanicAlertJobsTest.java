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

import com.renvotra.gold.AppRunner;
import com.renvotra.gold.Fragments.PanicV2Fragment;
import com.renvotra.gold.Managers.TranslationManager;
import com.renvotra.gold.R;
import com.renvotra.gold.ShadowPjnathManager;
import com.renvotra.gold.TabMainPanel;
import com.renvotra.gold.login.LoginJobsTest;
import com.renvotra.gold.panel.ShadowPdxAes128Ecb;
import com.renvotra.gold.panel.ShadowRealTabHost;
import com.renvotra.gold.volley.CloudTestSupport;

import com.renvotra.stubs.cloud.CloudStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

/** A panic alert sent to the panel from the panel screen's panic button, against the panel stand-in (stubs/panel). */
@RunWith(AppRunner.class)
@Config(shadows = {ShadowPdxAes128Ecb.class, ShadowPjnathManager.class, ShadowRealTabHost.class, ShadowRealTabHost.RealTabSpec.class})
public class PanicAlertJobsTest {

    final LoginJobsTest login = new LoginJobsTest();
    CloudStandIn cloud;
    List<String> events;

    @After
    public void stop() {
        login.stop();
        if (cloud != null) cloud.stop();
    }

    /** Starts the panel stand-in, saves it as a static-IP site and logs in with the master code as the site list and login screen do. */
    TabMainPanel panelScreen() throws Exception {
        // the panic screen asks the cloud for the site's push users
        cloud = CloudTestSupport.startCloudStandIn();
        login.startPanel();
        events = login.events();
        TabMainPanel panel = login.panelScreen("1234");
        // Robolectric leaves the window hidden; the system shows it as the activity comes to the front (the countdown animation only plays in a shown window)
        ((android.view.ViewRootImpl) panel.getWindow().getDecorView().getParent()).dispatchAppVisibility(true);
        return panel;
    }

    /** A drag event as the system hands it to the views (its factory is hidden from apps). */
    public static DragEvent drag(int action, float y) throws ReflectiveOperationException {
        for (java.lang.reflect.Method m : DragEvent.class.getMethods())
            if (m.getName().equals("obtain") && m.getParameterCount() == 12)
                return (DragEvent) m.invoke(null, action, 1f, y, 0f, 0f, 0, null, null, null, null, null, false);
        throw new AssertionError("no DragEvent.obtain");
    }

    @Test
    public void panicButtonSendsAnEmergencyPanicToThePanel() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        TabMainPanel panel = panelScreen();
        PanicV2Fragment panic = (PanicV2Fragment) panel.getSupportFragmentManager().findFragmentById(R.id.panicV2Fragment);
        // the panel's panic options enable emergency, so the panic button is configured
        waitFor(() -> panic.getMPanicConfigured());

        long now = SystemClock.uptimeMillis();
        panic.requireView().findViewById(R.id.panicFabLayout).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertEquals(View.VISIBLE, panic.requireView().findViewById(R.id.panic_button_target).getVisibility());
        // the button is dragged up into the target: the countdown starts and, when it ends, the panic goes out
        View container = panic.requireView().findViewById(R.id.panic_container);
        View target = panic.requireView().findViewById(R.id.panic_button_target);
        float from = panic.requireView().findViewById(R.id.panic_button_draggable).getY();
        container.dispatchDragEvent(drag(DragEvent.ACTION_DRAG_STARTED, from));
        container.dispatchDragEvent(drag(DragEvent.ACTION_DRAG_LOCATION, target.getY()));
        assertEquals(PanicV2Fragment.STATUS_ACTIVATING, panic.getMStatus());

        waitFor(() -> events.contains("event panic 0 area 1"));
        TextView result = panic.requireView().findViewById(R.id.central_text_result);
        String sent = TranslationManager.getString(R.string.sent_to_central_station);
        waitFor(() -> sent.contentEquals(result.getText()));
    }
}
