package com.renvotra.gold.extras;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.SystemClock;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.renvotra.gold.AppRunner;
import com.renvotra.gold.Constants.SwanInfo;
import com.renvotra.gold.Activities.SiteLogin;
import com.renvotra.gold.Databases.SitesRepository;
import com.renvotra.gold.Fragments.PanicV2Fragment;
import com.renvotra.gold.Managers.RuntimeStatusManager;
import com.renvotra.gold.Managers.TranslationManager;
import com.renvotra.gold.Models.SitesFromDbModel;
import com.renvotra.gold.Models.StaticIpData;
import com.renvotra.gold.Models.V5Site;
import com.renvotra.gold.R;
import com.renvotra.gold.ShadowPjnathManager;
import com.renvotra.gold.TabMainPanel;
import com.renvotra.gold.Services.ConnectOrDisconnectToIp150OrPcs;
import com.renvotra.gold.panel.ShadowPdxAes128Ecb;
import com.renvotra.gold.panel.ShadowRealTabHost;

import com.renvotra.stubs.cloud.CloudStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** A panic alert sent to the panel from the panel screen's panic button, against the panel stand-in (stubs/panel). */
@RunWith(AppRunner.class)
@Config(shadows = {ShadowPdxAes128Ecb.class, ShadowPjnathManager.class, ShadowRealTabHost.class, ShadowRealTabHost.RealTabSpec.class})
public class PanicAlertJobsTest {

    Process host;
    CloudStandIn cloud;
    ActivityController<TabMainPanel> screen;
    final List<String> events = new CopyOnWriteArrayList<>();

    @After
    public void stop() {
        if (screen != null) screen.pause().stop().destroy();
        if (ConnectOrDisconnectToIp150OrPcs.activeSocket != null) ConnectOrDisconnectToIp150OrPcs.activeSocket.close("test end");
        ConnectOrDisconnectToIp150OrPcs.activeSocket = null;
        if (host != null) host.destroy();
        if (cloud != null) cloud.stop();
    }

    /** Starts the panel stand-in, saves it as a static-IP site and logs in with the master code as the site list and login screen do. */
    TabMainPanel panelScreen() throws Exception {
        // the panic screen asks the cloud for the site's push users
        cloud = new CloudStandIn(0).start();
        SwanInfo.setActualSwan("127.0.0.1:" + cloud.port());
        host = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/panel/PanelHost.java", "0",
                "paradox", "1234", "mgsp").redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(host.getInputStream()));
        int port = Integer.parseInt(out.readLine().substring("listening ".length()));
        Thread reader = new Thread(() -> {
            try {
                for (String line; (line = out.readLine()) != null; ) events.add(line);
            } catch (Exception ignored) {
            }
        });
        reader.setDaemon(true);
        reader.start();

        V5Site swan = new V5Site();
        V5Site.Module module = new V5Site.Module();
        module.ipAddress = "";
        module.port = 80;
        module.type = "IP";
        module.serial = "ffffffff";
        module.mac = "ffffffffffff";
        swan.setModuleList(new ArrayList<>(List.of(module)));
        swan.sitePanelStatus = 1;
        SitesFromDbModel ip = new SitesFromDbModel();
        ip.setStaticIpData(new StaticIpData("127.0.0.1", port, "127.0.0.1", port));
        SitesRepository sites = new SitesRepository(RuntimeEnvironment.getApplication());
        sites.open();
        SitesFromDbModel site = sites.createSite("Home", "", "", "paradox", swan.toJSON().toString(), ip.getStaticIp(), 0, "", "");

        RuntimeStatusManager.getInstance().validApplicationSession = true;
        RuntimeStatusManager.getInstance().setSiteLoginOneSiteSwanData(site);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), SiteLogin.class).putExtra("positionInLV", 0);
        SiteLogin login = Robolectric.buildActivity(SiteLogin.class, open).setup().get();
        ((EditText) login.findViewById(R.id.site_login_user_code_input_et)).setText("1234");
        login.findViewById(R.id.site_login_connect_to_site_btn).performClick();
        Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
        screen = Robolectric.buildActivity(TabMainPanel.class, next[0]).setup();
        // Robolectric leaves the window hidden; the system shows it as the activity comes to the front (the countdown animation only plays in a shown window)
        ((android.view.ViewRootImpl) screen.get().getWindow().getDecorView().getParent()).dispatchAppVisibility(true);
        return screen.get();
    }

    /** Runs the main looper, moving its clock, until the condition holds (the module session works on its own threads). */
    static void idleUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
            Thread.sleep(20);
        }
    }

    /** A drag event as the system hands it to the views (its factory is hidden from apps). */
    static DragEvent drag(int action, float y) throws ReflectiveOperationException {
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
        idleUntil(() -> panic.getMPanicConfigured());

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

        idleUntil(() -> events.contains("event panic 0 area 1"));
        TextView result = panic.requireView().findViewById(R.id.central_text_result);
        String sent = TranslationManager.getString(R.string.sent_to_central_station);
        idleUntil(() -> sent.contentEquals(result.getText()));
    }
}
