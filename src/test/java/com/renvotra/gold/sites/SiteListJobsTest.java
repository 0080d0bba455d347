package com.renvotra.gold.sites;

import static com.renvotra.gold.sites.Screens.idleUntil;
import static com.renvotra.gold.sites.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.renvotra.gold.Activities.SitesListActivity;
import com.renvotra.gold.AppRunner;
import com.renvotra.gold.Databases.SitesRepository;
import com.renvotra.gold.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The site list: saved sites with their areas and status. */
@RunWith(AppRunner.class)
public class SiteListJobsTest {

    @Test
    public void listShowsSavedSitesWithTheirStatus() {
        SitesRepository sites = new SitesRepository(RuntimeEnvironment.getApplication());
        sites.open();
        sites.createSite("Home", "home", "owner@example.com", "paradox", "{\"daysLeft\":0}", "", 1, "");
        sites.createSite("Shop", "", "", "paradox", "", "{\"localIp\":\"127.0.0.1\",\"localPort\":10000}", 0, "");

        SitesListActivity activity = Robolectric.buildActivity(SitesListActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.site_list_main_recyclerView);
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        assertEquals("Home", text(list.getChildAt(0), R.id.site_list_item_label_textView));
        assertEquals("Shop", text(list.getChildAt(1), R.id.site_list_item_label_textView));
        assertEquals("Payment needed", text(list.getChildAt(0), R.id.statusMessage));
        assertEquals("Log in to see the areas", text(list.getChildAt(1), R.id.statusMessage));
        assertEquals(View.GONE, activity.findViewById(R.id.add_site_text).getVisibility());
    }
}
