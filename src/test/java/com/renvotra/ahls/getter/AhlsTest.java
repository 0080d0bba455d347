/*
 * Tests the ahls playlist and segment classes against a loopback HttpServer that serves the files
 * map. A media playlist must yield its segments in order, decrypt those after an EXT-X-KEY tag,
 * and report completion. A master playlist must yield one Playlist per entry, with segment ids
 * read from the file names. A missing stream must raise FileNotFoundException, and a segment with
 * a bad key must fail decryption and keep no data. Each test fills files before the code under
 * test fetches anything.
 */
package com.renvotra.ahls.getter;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** Playlist and segment rules of ahls, against playlists served on loopback. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AhlsTest {

    /**
     * Sixteen bytes, so the cipher below is AES-128; tests also serve these bytes as a segment's
     * .key file.
     */
    static final byte[] KEY = "0123456789abcdef".getBytes();
    HttpServer server;
    String base;
    final Map<String, byte[]> files = new HashMap<>();

    @Before
    public void serve() throws Exception {
        // Port 0 lets the system pick a free port, and base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            String query = ex.getRequestURI().getQuery();
            // A missing file gets 404 with no body, and so does a playlist requested without
            // exactly the query sid=abc. So the session id given to the code under test must reach
            // every playlist URL.
            byte[] body = files.get(path);
            // playlists are only given with the session id
            if (body == null || (path.endsWith(".m3u8") && !"sid=abc".equals(query))) {
                ex.sendResponseHeaders(404, -1);
            } else {
                ex.sendResponseHeaders(200, body.length);
                ex.getResponseBody().write(body);
            }
            ex.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    /**
     * Encrypts as a served segment is encrypted: AES/CBC with the segment id as IV, big-endian in
     * the last eight bytes and zeros before. For id 258 (0x0102), iv[14] is 1 and iv[15] is 2.
     */
    static byte[] encrypt(byte[] data, long id) throws Exception {
        byte[] iv = new byte[16];
        for (int i = 0; i < 8; i++)
            iv[15 - i] = (byte) (id >> (8 * i));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(iv));
        return cipher.doFinal(data);
    }

    @Test
    public void mediaPlaylistQueuesSegmentsInOrderDecryptsAfterKeyTagAndCompletes() throws Exception {
        // segment_1 comes before the key tag and is served plain. segment_258 follows the tag, is
        // served encrypted with its key at segment_258.key, and ends in CRLF, so both line endings
        // are covered.
        files.put("/live/stream.m3u8", ("#EXTM3U\n#EXT-X-TARGETDURATION:1\n#EXTINF:1,\nsegment_1.ts\n"
                + "#EXT-X-KEY:METHOD=AES-128\n#EXTINF:1,\r\nsegment_258.ts\r\n").getBytes());
        files.put("/live/segment_1.ts", "plain one".getBytes());
        files.put("/live/segment_258.ts", encrypt("secret two".getBytes(), 258));
        files.put("/live/segment_258.key", KEY);
        CountDownLatch completed = new CountDownLatch(1);
        Ahls ahls = new Ahls(base + "/live/stream.m3u8", new Ahls.Listener() {
            public void onAhlsError(Ahls a, String error) { }
            public void onAhlsCompletion(Ahls a) { completed.countDown(); }
        }, "abc");
        ahls.start();
        // The live path must not count as VOD, unlike the /vod/ master in the next test.
        assertFalse(ahls.isVod());
        // Each poll waits up to five seconds; the order must follow the playlist, and the second
        // segment must arrive decrypted.
        assertEquals("plain one", new String(ahls.segments().poll(5, TimeUnit.SECONDS)));
        assertEquals("secret two", new String(ahls.segments().poll(5, TimeUnit.SECONDS)));
        // Completion is reported once the last segment has been queued, and the next line checks
        // the queue is empty.
        assertTrue(completed.await(5, TimeUnit.SECONDS));
        assertTrue(ahls.segments().isEmpty());
        // Ahls runs on its own thread; interrupting and joining keeps it from outliving the server
        // stopped in the After method.
        ahls.interrupt();
        ahls.join();
    }

    @Test
    public void masterPlaylistMakesOneStreamPerEntryWithVodPaths() throws Exception {
        // The entries are absolute URLs carrying sid=abc, low first and high second; only
        // high.m3u8 is served as a media playlist.
        files.put("/api/stream/vod/master.m3u8", ("#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=100000\n"
                + base + "/api/stream/vod/low.m3u8?sid=abc\n#EXT-X-STREAM-INF:BANDWIDTH=900000\n"
                + base + "/api/stream/vod/high.m3u8?sid=abc\n").getBytes());
        files.put("/api/stream/vod/high.m3u8", ("#EXTM3U\n" + base + "/api/stream/vod/h/segment_7.ts?sid=abc\n"
                + base + "/api/stream/vod/h/segment_8.ts\n").getBytes());
        ExecutorService executor = Executors.newCachedThreadPool();
        MasterPlaylist master = new MasterPlaylist(base + "/api/stream/vod/master.m3u8", "abc", executor);
        master.download();
        assertTrue(master.isVod());
        List<Playlist> playlists = master.playlists();
        assertEquals(2, playlists.size());
        Playlist high = playlists.get(1);
        // The expected base URL is the part of the entry's URL before /vod/high.m3u8.
        assertEquals(base + "/api/stream", high.baseUrl());
        high.download();
        // The ids come from the number in each segment name, with or without a query after it.
        assertEquals(7, high.segments().get(0).id());
        assertEquals(8, high.segments().get(1).id());

        // an unknown stream is a FileNotFoundException, which Ahls takes as a cue to step down
        try {
            // none.m3u8 is not in files, so the server answers 404, which HttpURLConnection raises
            // as FileNotFoundException.
            new Playlist(base, base + "/api/stream/vod/none.m3u8", "abc", executor).download();
            fail();
        } catch (java.io.FileNotFoundException expected) {
        }
        executor.shutdownNow();
    }

    @Test
    public void segmentWithAWrongKeyFailsDecryption() throws Exception {
        files.put("/s/segment_3.ts", encrypt("x".getBytes(), 3));
        // Five bytes is not a valid AES key length, so decrypting segment_3.ts must fail.
        files.put("/s/segment_3.key", "short".getBytes());
        ExecutorService executor = Executors.newCachedThreadPool();
        // The key and segment names are relative and are resolved against the base passed to
        // download.
        Segment segment = new Segment(3, "segment_3.key", "segment_3.ts", executor);
        try {
            segment.download(base + "/s/");
            fail();
        } catch (Segment.DecryptionFailedException expected) {
        }
        // A segment that failed keeps no data.
        assertNull(segment.data());
        executor.shutdownNow();
    }
}
