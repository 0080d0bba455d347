package com.renvotra.gold.panel;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/** Robolectric's own TabHost shadow puts the tab indicators on the host, not its TabWidget; this runs the real TabHost. */
@Implements(TabHost.class)
public class ShadowRealTabHost extends ShadowViewGroup {

    /** And the real TabSpec, whose indicator the real TabHost reads. */
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
