package com.renvotra.gold;

import com.renvotra.gold.Managers.PjnathManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the native ICE/TURN library (libicedemo, pjnath) that PjnathManager loads: it is
 * not built here, so under Robolectric nothing is loaded and its setup, start and stop do nothing.
 */
@Implements(value = PjnathManager.class, isInAndroidSdk = false)
public class ShadowPjnathManager {
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected void nativePjnathSetup() {
    }

    @Implementation
    protected void nativePjnathStart() {
    }

    @Implementation
    protected void nativePjnathStop() {
    }
}
