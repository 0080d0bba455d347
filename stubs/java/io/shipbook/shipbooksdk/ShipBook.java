package io.shipbook.shipbooksdk;

import android.app.Application;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Stands in for the ShipBook remote-logging SDK (io.shipbook.shipbooksdk, not served by Maven
 * Central). There is no ShipBook server here: start() keeps the app's id and key and opens no
 * remote session, so the session-URL callback is not called; Log writes to the device log.
 */
public final class ShipBook {

    static String appId;
    static String appKey;

    private ShipBook() {
    }

    public static void start(Application application, String appId, String appKey, Function1<String, Unit> sessionUrlCallback) {
        ShipBook.appId = appId;
        ShipBook.appKey = appKey;
        android.util.Log.i("ShipBook", "logging locally, no remote session for app " + appId);
    }
}
