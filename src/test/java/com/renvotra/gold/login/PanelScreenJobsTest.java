package com.renvotra.gold.login;

import static com.renvotra.gold.login.LoginJobsTest.module;
import static com.renvotra.gold.login.LoginJobsTest.nextStartedActivity;
import static com.renvotra.gold.login.LoginJobsTest.waitFor;
import static org.junit.Assert.*;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.renvotra.gold.AppRunner;
import com.renvotra.gold.Managers.RuntimeStatusManager;
import com.renvotra.gold.R;
import com.renvotra.gold.ShadowPjnathManager;
import com.renvotra.gold.Activities.TroublesActivity;
import com.renvotra.gold.panel.ShadowPdxAes128Ecb;
import com.renvotra.gold.panel.ShadowRealTabHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/** The panel screen's jobs after a static-IP login (LoginJobsTest's set-up), against the panel stand-in. */
@RunWith(AppRunner.class)
@Config(shadows = {ShadowPdxAes128Ecb.class, ShadowPjnathManager.class, ShadowRealTabHost.class, ShadowRealTabHost.RealTabSpec.class})
public class PanelScreenJobsTest extends PanelScreenTestSupport {

    @Test
    public void troublesShowThePanelsTroubles() {
        // the panel screen hands the troubles it read to the site's data once it shows that poll; the troubles screen lists those
        waitFor(() -> module(panel)._panel.hasTrouble() && RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData().getTroublesToDisplay() != null
                && !RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData().getTroublesToDisplay().isEmpty());
        panel.findViewById(R.id.site_toolbar_troubles_layout).performClick();
        Intent troubles = nextStartedActivity(panel);
        assertEquals(TroublesActivity.class.getName(), troubles.getComponent().getClassName());
        TroublesActivity screen = Robolectric.buildActivity(TroublesActivity.class, troubles).setup().get();
        RecyclerView list = screen.findViewById(R.id.alarm_list);
        waitFor(() -> list.getAdapter().getItemCount() > 0);
    }
}
