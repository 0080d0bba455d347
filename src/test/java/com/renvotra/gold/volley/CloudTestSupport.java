package com.renvotra.gold.volley;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;

import com.renvotra.gold.Constants.SwanInfo;
import com.renvotra.stubs.cloud.CloudStandIn;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

/**
 * The cloud stand-in started for each test of a subclass (the app's cloud address pointed at it); and
 * runs a request the way the app does (execute) and waits for its listener, letting the main
 * looper deliver Volley's answer.
 */
public abstract class CloudTestSupport {
    protected CloudStandIn cloud;

    @Before
    public void startCloud() throws Exception {
        cloud = startCloudStandIn();
    }

    @After
    public void stopCloud() {
        cloud.stop();
    }

    /** Starts the cloud stand-in on a free loopback port and points the app's cloud address at it. */
    public static CloudStandIn startCloudStandIn() throws IOException {
        CloudStandIn cloud = new CloudStandIn(0).start();
        SwanInfo.setActualSwan("127.0.0.1:" + cloud.port());
        return cloud;
    }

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
}
