/*
 * Tests that an FCM push for the logged-in site shows up in the panel screen's event list. The
 * panel comes from PanelScreenTestSupport. The test builds the data map the service reads and
 * delivers it to a Robolectric-created FcmService. It then waits until the list holds exactly one
 * entry whose type matches the pushed Type 10.
 */
package com.renvotra.gold.login;

import static com.renvotra.gold.login.LoginJobsTest.waitFor;
import static org.junit.Assert.*;

import android.widget.ListView;

import com.google.firebase.messaging.RemoteMessage;
import com.renvotra.gold.AppRunner;
import com.renvotra.gold.R;
import com.renvotra.gold.ShadowPjnathManager;
import com.renvotra.gold.Managers.RuntimeStatusManager;
import com.renvotra.gold.Models.PushModel;
import com.renvotra.gold.Services.FcmService;
import com.renvotra.gold.panel.ShadowPdxAes128Ecb;
import com.renvotra.gold.panel.ShadowRealTabHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;

/** The site's events on the panel screen (its event list of the pushes the site's module sent), after LoginJobsTest's static-IP login. */
@RunWith(AppRunner.class)
@Config(shadows = {ShadowPdxAes128Ecb.class, ShadowPjnathManager.class, ShadowRealTabHost.class, ShadowRealTabHost.RealTabSpec.class})
public class EventsJobsTest extends PanelScreenTestSupport {

    @Test
    public void anEventArrivingIsListedOnThePanelScreen() {
        ListView list = panel.findViewById(R.id.activity_push_lv);
        // The push's SiteID is the logged-in site's user id, so the event is tied to that site.
        String site = RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData().getSiteUserId();
        Map<String, String> data = new HashMap<>();
        data.put("CustomData", "{\"Type\":10,\"SiteID\":\"" + site + "\",\"EventTime\":\"2024-01-02T10:20\",\"ItemId\":\"\",\"SerialNumber\":\"29123456\"}");
        data.put("message", "Home Garage");
        // setupService creates the service through its lifecycle before the message is delivered
        // directly.
        Robolectric.setupService(FcmService.class).onMessageReceived(new RemoteMessage.Builder("app@fcm").setData(data).build());
        // The adapter can still be null until the first event is listed, hence the null check.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertEquals("10", ((PushModel) list.getAdapter().getItem(0)).getType());
    }
}
