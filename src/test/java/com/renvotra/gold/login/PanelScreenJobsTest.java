package com.renvotra.gold.login;

import static com.renvotra.gold.login.LoginJobsTest.module;
import static com.renvotra.gold.login.LoginJobsTest.nextStartedActivity;
import static com.renvotra.gold.login.LoginJobsTest.waitFor;
import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renvotra.gold.AppRunner;
import com.renvotra.gold.Managers.RuntimeStatusManager;
import com.renvotra.gold.Managers.TranslationManager;
import com.renvotra.gold.R;
import com.renvotra.gold.ShadowPjnathManager;
import com.renvotra.gold.Activities.TroublesActivity;
import com.renvotra.gold.panel.ShadowPdxAes128Ecb;
import com.renvotra.gold.panel.ShadowRealTabHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

/** The panel screen's jobs after a static-IP login (LoginJobsTest's set-up), against the panel stand-in. */
@RunWith(AppRunner.class)
@Config(shadows = {ShadowPdxAes128Ecb.class, ShadowPjnathManager.class, ShadowRealTabHost.class, ShadowRealTabHost.RealTabSpec.class})
public class PanelScreenJobsTest extends PanelScreenTestSupport {

    /** The troubles screen lists the panel's AC failure; when the mains come back on the site, the open screen drops that row on its own. */
    @Test
    public void troublesShowThePanelsTroubles() {
        // the panel screen hands the troubles it read to the site's data once it shows that poll; the troubles screen lists those
        waitFor(() -> module(panel)._panel.hasTrouble() && RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData().getTroublesToDisplay() != null
                && !RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData().getTroublesToDisplay().isEmpty());
        panel.findViewById(R.id.site_toolbar_troubles_layout).performClick();
        Intent troubles = nextStartedActivity(panel);
        assertEquals(TroublesActivity.class.getName(), troubles.getComponent().getClassName());
        ActivityController<TroublesActivity> screen = Robolectric.buildActivity(TroublesActivity.class, troubles).setup();
        try {
            RecyclerView list = screen.get().findViewById(R.id.alarm_list);
            String acFailure = TranslationManager.getString(R.string.cp_ac_failure);
            waitFor(() -> rows(list).contains(acFailure));
            new PrintStream(login.host.getOutputStream(), true).println("mains on");
            waitFor(() -> events.contains("event mains on") && !rows(list).contains(acFailure));
        } finally {
            screen.pause().stop().destroy();
        }
    }

    /** The first lines of the list's shown rows. */
    static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(((TextView) list.getChildAt(i).findViewById(R.id.item_first_line)).getText().toString());
        return rows;
    }
}
