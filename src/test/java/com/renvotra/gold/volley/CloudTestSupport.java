package com.renvotra.gold.volley;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

/**
 * Runs a request the way the app does (execute) and waits for its listener, letting the main
 * looper deliver Volley's answer.
 */
final class CloudTestSupport {
    static BasicRequest.Response run(BasicRequest request) {
        final BasicRequest.Response[] result = new BasicRequest.Response[1];
        final BasicRequest.ResponseListener listener = request.getResponseListener();
        request.setResponseListener(response -> {
            if (listener != null) listener.onResponse(response);
            result[0] = response;
        });
        request.execute(RuntimeEnvironment.getApplication());
        long end = System.currentTimeMillis() + 15000;
        while (result[0] == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException ignored) {
            }
        }
        if (result[0] == null) throw new AssertionError("no response from " + request.getUrl());
        return result[0];
    }

    private CloudTestSupport() {
    }
}
