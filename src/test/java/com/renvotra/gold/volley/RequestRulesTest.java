/*
 * Pins down the shared request layer that the cloud tests rest on. It covers SwanInfo's scheme
 * choice, how BasicRequest reports replies, HTTP errors and unreachable hosts, reuse of dispatcher
 * threads, BasicRequestSet completion, request bodies, and BasicConvertibleObject JSON conversion.
 * It also covers the two body-encryption helpers and the raw HttpClient. Tests that need a server
 * start their own CloudStandIn on a free port and stop it in a finally block. The other tests work
 * on values alone.
 */
package com.renvotra.gold.volley;

import static com.renvotra.gold.volley.CloudTestSupport.run;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.util.Base64;

import com.android.volley.NetworkDispatcher;
import com.google.gson.annotations.SerializedName;
import com.renvotra.gold.Constants.SwanInfo;
import com.renvotra.gold.Encryption.AESCrypt;
import com.renvotra.gold.Encryption.AESNewCrypt;
import com.renvotra.gold.HttpCustomClient.CustomHttpClient;
import com.renvotra.gold.HttpCustomClient.HttpClient;
import com.renvotra.gold.HttpCustomClient.HttpGet;
import com.renvotra.gold.HttpCustomClient.HttpPost;
import com.renvotra.gold.HttpCustomClient.HttpResponse;
import com.renvotra.gold.Models.BasicConvertibleObject;
import com.renvotra.stubs.cloud.CloudStandIn;

import java.io.ByteArrayInputStream;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The request, reply, JSON and body-encryption rules the cloud jobs rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RequestRulesTest {

    /** A cloud address with a port is reached over plain HTTP unless that port is 443; 44345 is not 443. */
    @Test
    public void cloudAddressSchemeFollowsItsPort() {
        assertEquals("http://", SwanInfo.getHTTP("127.0.0.1:44345"));
        // Both port 443 and no port at all give https.
        assertEquals("https://", SwanInfo.getHTTP("api.alarmcloud.example:443"));
        assertEquals("https://", SwanInfo.getHTTP("api.alarmcloud.example"));
    }

    @Test
    public void repliesAndFailuresReachTheListenerAsResponses() throws Exception {
        CloudStandIn cloud = new CloudStandIn(0).start();
        String base = "http://127.0.0.1:" + cloud.port();
        try {
            // The listener argument may be null, because run keeps any existing listener and adds
            // its own.
            BasicRequest.Response ok = run(new BasicRequest(BasicRequest.Method.GET, base + "/v5/module?panelSerialNumber=1", null, null));
            assertTrue(ok.isSuccess());
            assertEquals(200, ok.resultCode);
            assertTrue(ok.getHeader("content-type").startsWith("application/json"));

            // An unknown path still reaches the listener as a Response, with isSuccess false, the
            // HTTP status and the server's error text.
            BasicRequest.Response missing = run(new BasicRequest(BasicRequest.Method.GET, base + "/nothing", null, null));
            assertFalse(missing.isSuccess());
            assertEquals(404, missing.resultCode);
            assertTrue(missing.data.contains("no such path"));
        } finally {
            cloud.stop();
        }
        // After stop nothing listens on the port, so the request fails without an HTTP status and
        // resultCode is -1.
        BasicRequest.Response down = run(new BasicRequest(BasicRequest.Method.GET, base + "/v5/site", null, null));
        assertFalse(down.isSuccess());
        assertEquals(-1, down.resultCode);
    }

    @Test
    public void requestsDoNotEachStartNewDispatcherThreads() throws Exception {
        CloudStandIn cloud = new CloudStandIn(0).start();
        String url = "http://127.0.0.1:" + cloud.port() + "/v5/module?panelSerialNumber=1";
        try {
            run(new BasicRequest(BasicRequest.Method.GET, url, null, null));
            // The first request has already created the dispatcher threads used so far. Five more
            // must leave the number of NetworkDispatcher threads unchanged, which would rise if
            // each request started a new Volley queue.
            long before = Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
            for (int i = 0; i < 5; i++) run(new BasicRequest(BasicRequest.Method.GET, url, null, null));
            assertEquals(before, Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count());
        } finally {
            cloud.stop();
        }
    }

    @Test
    public void aRequestSetCompletesOnceEveryRequestAnswered() {
        final int[] completed = new int[1];
        BasicRequestSet set = new BasicRequestSet();
        // Both entries are added with a null second argument, and the set runs with a null
        // context. The assertions follow run directly without idling the looper, so completion is
        // expected synchronously.
        set.addRequest(0, null);
        set.addRequest(1, null);
        set.run(null, new BasicRequestSet.OnCompletionListener() {
            public void onRequestCompleted(BasicRequestSet requestSet, int id, BasicRequest.Response response) {
            }

            public void onRequestSetCompleted(BasicRequestSet requestSet) {
                completed[0]++;
            }
        });
        // The completion callback fires exactly once, and each of the two ids has an entry in the
        // response list.
        assertEquals(1, completed[0]);
        assertEquals(2, set.getResponseList().size());
        assertFalse(set.isRunning());
    }

    @Test
    public void theJsonBodyIsThePostBodyOrEmpty() throws Exception {
        BasicRequest request = new BasicRequest(BasicRequest.Method.POST, "http://127.0.0.1/", "{\"mac\":\"00:11\"}", null);
        assertEquals("00:11", request.getJSONBody().getString("mac"));
        assertArrayEquals("{\"mac\":\"00:11\"}".getBytes("UTF-8"), request.getBody());
        // A body that is not JSON gives an empty JSONObject instead of an exception, while a GET
        // has no body bytes at all.
        assertEquals(0, new BasicRequest(BasicRequest.Method.POST, "http://127.0.0.1/", "not json", null).getJSONBody().length());
        assertNull(new BasicRequest(BasicRequest.Method.GET, "http://127.0.0.1/", null, null).getBody());
    }

    public static class Sample extends BasicConvertibleObject {
        @SerializedName("Name")
        public String name;
        public int count;
    }

    @Test
    public void convertibleObjectsGoToAndFromJsonByTheirSerializedNames() throws Exception {
        Sample sample = BasicConvertibleObject.fromJSON("{\"Name\":\"door\",\"count\":2}", Sample.class);
        assertEquals("door", sample.name);
        assertEquals("door", new JSONObject(sample.toString()).getString("Name"));
        // getCopy returns an object of the same type with the field values carried over, as count
        // shows.
        Sample copy = sample.getCopy();
        assertEquals(2, copy.count);
        // Malformed JSON makes fromJSON return null rather than throw.
        assertNull(BasicConvertibleObject.fromJSON("{not json", Sample.class));
    }

    @Test
    public void bodiesEncryptedWithTheModulePasswordCarryTheirIvAndDecryptBack() throws Exception {
        // The last argument is the module password, and decryption below must use the same one.
        HttpPost post = AESCrypt.setPostParamsWithModulePassNewEncryption(new JSONObject().put("a", 1), "http://127.0.0.1/app/ping", "paradox");
        byte[] body = post.getBodyArrayForPost();
        // a 16-byte IV whose last 8 bytes are zero, then whole AES blocks
        assertArrayEquals(new byte[8], Arrays.copyOfRange(body, 8, 16));
        // After the 16-byte prefix, only whole blocks may follow. A 48-byte body passes (32 bytes,
        // two blocks), while a 40-byte body fails.
        assertEquals(0, (body.length - 16) % 16);
        HttpResponse reply = new HttpResponse();
        reply.setContent(new ByteArrayInputStream(body));
        // The encrypted request body is fed back as if it were a reply. getStringResponseForHD78
        // decrypts it with the same password and returns the original JSON text.
        assertEquals("{\"a\":1}", AESCrypt.getStringResponseForHD78(reply, "paradox"));
    }

    @Test
    public void bodiesEncryptedWithTheSessionKeyNameTheSessionAndDecryptBack() throws Exception {
        // The session key is given in Base64, the form the helper is passed. It decodes to 16
        // bytes.
        String sessionKey = Base64.encodeToString("0123456789abcdef".getBytes("UTF-8"), Base64.NO_WRAP);
        HttpPost post = AESNewCrypt.setPostParamsWithModuleSessionNewEncryption(new JSONObject().put("Open", true), "http://127.0.0.1/app/stream/set", "42", sessionKey);
        // The session ID travels as a Session-Id header, outside the encrypted body.
        assertEquals("42", post.getHeaders().stream().filter(h -> h.getName().equals("Session-Id")).findFirst().get().getValue());
        HttpResponse reply = new HttpResponse();
        reply.setContent(new ByteArrayInputStream(post.getBodyArrayForPost()));
        // Decrypting the request body with the same key returns the original JSON, with the last
        // argument left null.
        assertEquals("{\"Open\":true}", AESNewCrypt.getStringResponseWithSession(reply, sessionKey, null));
    }

    @Test
    public void theHttpClientReadsStatusHeadersAndBody() throws Exception {
        CloudStandIn cloud = new CloudStandIn(0).start();
        try {
            cloud.addSite("home", "owner@example.com", "0511AABB", 30);
            HttpClient client = new HttpClient();
            // The site seeded above is looked up by name and email in the query string.
            HttpResponse response = client.execute(new HttpGet("http://127.0.0.1:" + cloud.port() + "/v5/site?name=home&email=owner@example.com"));
            assertEquals(200, response.getResultCode());
            assertTrue(CustomHttpClient.getHeaderByName("content-type", response).getValue().startsWith("application/json"));
            // handleResponse gives the body of the response just executed as text, here the site
            // JSON carrying the seeded panel serial.
            assertEquals("0511AABB", new JSONObject(client.handleResponse()).getJSONArray("site").getJSONObject(0).getString("panelSerial"));
            client.shutdown();
        } finally {
            cloud.stop();
        }
    }
}
