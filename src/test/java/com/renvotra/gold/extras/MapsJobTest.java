package com.renvotra.gold.extras;

import static org.junit.Assert.assertTrue;

import com.google.android.gms.maps.SupportMapFragment;
import com.renvotra.gold.Activities.MapsActivity;
import com.renvotra.gold.AppRunner;
import com.renvotra.gold.R;
import com.renvotra.gold.ShadowPjnathManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/**
 * The map screen opens with the Play services map (the real package) and asks it for the map. The
 * map itself (onMapReady, the site's marker) needs Google Play services on the device, which
 * Robolectric does not have, so the callback does not come here.
 */
@RunWith(AppRunner.class)
@Config(shadows = ShadowPjnathManager.class)
public class MapsJobTest {
    @Test
    public void theMapScreenOpensWithItsMap() {
        MapsActivity maps = Robolectric.buildActivity(MapsActivity.class).setup().get();
        StartJobsTest.idle();
        assertTrue(maps.getSupportFragmentManager().findFragmentById(R.id.map) instanceof SupportMapFragment);
        assertTrue(maps.getSupportFragmentManager().findFragmentById(R.id.map).isResumed());
    }
}
