package io.shipbook.shipbooksdk;

/**
 * Stands in for ShipBook's Log (io.shipbook.shipbooksdk, not served by Maven Central): the
 * messages go to the device log (android.util.Log) instead of a ShipBook session.
 */
public final class Log {

    private Log() {
    }

    public static void e(String tag, String message) {
        android.util.Log.e(tag, String.valueOf(message));
    }

    public static void w(String tag, String message) {
        android.util.Log.w(tag, String.valueOf(message));
    }
}
