/*
 * Robolectric tests of the frame streams. A video frame's RGBA bytes must become a bitmap at its
 * pts. The audio stream must play its queued frames and move the player clock to each frame's pts.
 * It must also report completion only once the segment source has ended.
 */
package com.renvotra.ahls.avstream;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.renvotra.ahls.Player;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Frame handling of the audio and video streams that Player feeds. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FrameStreamsTest {

    @Test
    public void videoFrameBytesBecomeABitmapAtItsPts() throws Exception {
        // Eight bytes make a 2 by 1 image at four bytes per pixel; pixel 0 (255,0,0,255) must read
        // as Color.RED and pixel 1 keeps alpha 128.
        VideoStream video = new VideoStream(null, null, null);
        // two pixels, RGBA: red, then half-transparent blue
        video.onFrame(new byte[]{(byte) 255, 0, 0, (byte) 255, 0, 0, (byte) 255, (byte) 128}, 2, 1, 1.5);
        // take blocks until the stream has queued a frame.
        com.renvotra.ahls.avframe.VideoFrame frame = video._blockingQueue.take();
        Bitmap bitmap = frame.getBitmap();
        assertEquals(1.5, frame.getPts(), 0);
        assertEquals(2, bitmap.getWidth());
        assertEquals(Color.RED, bitmap.getPixel(0, 0));
        assertEquals(128, Color.alpha(bitmap.getPixel(1, 0)));
    }

    @Test
    public void audioDrainsItsFramesKeepsTheClockAndReportsCompletionOnlyAfterAhls() throws Exception {
        CountDownLatch completed = new CountDownLatch(1);
        Player player = new Player(null, new Player.OnPlayerListener() {
            public void onPlayerPrepared(Player p) { }
            public void onPlayerError(Player p, String error) { }
            public void onPlayerCompletion(Player p) { completed.countDown(); }
            public void onPlayerStop(Player p) { }
        }, null, null);
        AudioStream audio = player.getAudioStream();
        // Two empty 64-byte frames at pts 0.5 and 0.75; once both are played, the clock must stand
        // at the last one.
        audio.onFrame(new byte[64], 0, 0, 0.5);
        audio.onFrame(new byte[64], 0, 0, 0.75);
        audio.start();
        // the clock follows the frames as they are played
        long end = System.currentTimeMillis() + 10000;
        while (player.getCurrentPosition() != 0.75 && System.currentTimeMillis() < end) Thread.sleep(10);
        // The loop above polls for up to ten seconds, so this fails only if the clock never
        // reached 0.75.
        assertEquals(0.75, player.getCurrentPosition(), 0);
        // without the end of the segments, an empty queue is only a pause in the data
        assertFalse(completed.await(AudioStream.DRAIN_TIMEOUT_MS + 500, TimeUnit.MILLISECONDS));
        // Marks the end of the segments; only from now on may the drained queue count as
        // completion.
        player.onAhlsCompletion(null);
        assertTrue(completed.await(5, TimeUnit.SECONDS));
        // The audio thread must end after completion, or join hangs.
        audio.join();
    }
}
