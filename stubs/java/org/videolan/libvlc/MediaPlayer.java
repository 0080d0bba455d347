/*
 * Stand-in for MediaPlayer of the libvlc video renderer (see LibVLC). It renders nothing: play()
 * opens the media's source on a thread (an http/file/tcp/rtsp address is read, a udp://@host:port
 * address is bound and waited on) and reports Opening, Buffering and, once the first bytes arrive,
 * Playing; a source that cannot be opened gives EncounteredError. Events reach the listener on the
 * main thread, as the real player's do.
 */
package org.videolan.libvlc;

import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;

/**
 * Plays nothing: position comes from wall-clock time against a fixed 60-second length, and volume,
 * scale, aspect ratio and window size are only stored, whereas libvlc applies them to its audio
 * and video output.
 */
public class MediaPlayer {

    public static class Event {
        public static final int Opening = 258;
        public static final int Buffering = 259;
        public static final int Playing = 260;
        public static final int Paused = 261;
        public static final int Stopped = 262;
        public static final int EncounteredError = 266;

        public final int type;
        private final float mBuffering;

        Event(int type, float buffering) {
            this.type = type;
            mBuffering = buffering;
        }

        public float getBuffering() {
            return mBuffering;
        }
    }

    public interface EventListener {
        void onEvent(Event event);
    }

    static final long NOMINAL_LENGTH_MS = 60000;

    private final LibVLC mLibVLC;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Media mMedia;
    private EventListener mListener;
    private final Vout mVout = new Vout();
    private volatile boolean mPlaying = false;
    private Thread mSource;
    private long mPlayedMs = 0;
    private long mStartedAt = 0;
    private int mVolume = 100;
    private float mScale = 0;
    private String mAspectRatio;

    public MediaPlayer(LibVLC libVLC) {
        mLibVLC = libVLC;
    }

    public void setMedia(Media media) {
        mMedia = media;
    }

    public synchronized Media getMedia() {
        return mMedia;
    }

    public synchronized void setEventListener(EventListener listener) {
        mListener = listener;
    }

    public IVLCVout getVLCVout() {
        return mVout;
    }

    public void setScale(float scale) {
        mScale = scale;
    }

    public void setAspectRatio(String aspect) {
        mAspectRatio = aspect;
    }

    public int setVolume(int volume) {
        mVolume = volume;
        // Always returns 0 here and changes no audio, whereas libvlc sets the output volume and
        // returns -1 when it cannot.
        return 0;
    }

    public boolean isPlaying() {
        return mPlaying;
    }

    public synchronized void play() {
        if (mMedia == null || mPlaying)
            return;
        if (mMedia.mState == Media.State.Paused) {
            resumeClock();
            return;
        }
        mMedia.mState = Media.State.Opening;
        post(Event.Opening, 0);
        final Media media = mMedia;
        mSource = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    openSource(media.mUri);
                    post(Event.Buffering, 100f);
                    synchronized (MediaPlayer.this) {
                        if (mMedia != media || media.mState != Media.State.Opening)
                            return;
                        resumeClock();
                    }
                } catch (Exception e) {
                    media.mState = Media.State.Error;
                    post(Event.EncounteredError, 0);
                }
            }
        }, "vlc-source");
        mSource.start();
    }

    private void resumeClock() {
        mMedia.mState = Media.State.Playing;
        mPlaying = true;
        mStartedAt = SystemClock.elapsedRealtime();
        post(Event.Playing, 0);
    }

    public synchronized void pause() {
        if (!mPlaying)
            return;
        mPlayedMs += SystemClock.elapsedRealtime() - mStartedAt;
        mPlaying = false;
        mMedia.mState = Media.State.Paused;
        post(Event.Paused, 0);
    }

    public synchronized void stop() {
        if (mSource != null)
            mSource.interrupt();
        mPlaying = false;
        mPlayedMs = 0;
        if (mMedia != null)
            mMedia.mState = Media.State.Stopped;
        post(Event.Stopped, 0);
    }

    /** Share played of a media counted as NOMINAL_LENGTH_MS long (the stand-in reads no duration). */
    public synchronized float getPosition() {
        // With 15 s played, 15000 / 60000 gives 0.25, and past 60 s the value stays at 1, whereas
        // libvlc reports the share of the media's real length.
        long played = mPlayedMs + (mPlaying ? SystemClock.elapsedRealtime() - mStartedAt : 0);
        return Math.min(1f, played / (float) NOMINAL_LENGTH_MS);
    }

    public synchronized void setPosition(float position) {
        // Only moves the clock, so 0.5 makes getPosition report 0.5 at once; nothing is sought in
        // the source, unlike libvlc, which seeks the media.
        mPlayedMs = (long) (position * NOMINAL_LENGTH_MS);
        mStartedAt = SystemClock.elapsedRealtime();
    }

    public void release() {
        stop();
        synchronized (this) {
            mListener = null;
        }
    }

    private void post(final int type, final float buffering) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                EventListener listener;
                synchronized (MediaPlayer.this) {
                    listener = mListener;
                }
                if (listener != null)
                    listener.onEvent(new Event(type, buffering));
            }
        });
    }

    /** Opens the source and returns once its first bytes have arrived. */
    private static void openSource(Uri uri) throws Exception {
        String scheme = uri.getScheme();
        if ("udp".equals(scheme)) {
            try (DatagramSocket socket = new DatagramSocket(new InetSocketAddress(
                    uri.getHost() == null ? "0.0.0.0" : uri.getHost(), uri.getPort()))) {
                socket.setSoTimeout(10000);
                socket.receive(new DatagramPacket(new byte[2048], 2048));
            }
        } else if ("tcp".equals(scheme) || "rtsp".equals(scheme)) {
            try (Socket socket = new Socket(uri.getHost(), uri.getPort())) {
                socket.setSoTimeout(10000);
                if ("rtsp".equals(scheme))
                    socket.getOutputStream().write(("DESCRIBE " + uri + " RTSP/1.0\r\nCSeq: 1\r\n\r\n").getBytes());
                if (socket.getInputStream().read() < 0)
                    throw new java.io.EOFException(uri.toString());
            }
        } else {
            try (InputStream in = new URL(uri.toString()).openStream()) {
                if (in.read() < 0)
                    throw new java.io.EOFException(uri.toString());
            }
        }
    }

    private static class Vout implements IVLCVout {
        SurfaceTexture mSurface;
        boolean mAttached;
        int mWidth, mHeight;

        @Override
        public void setVideoSurface(SurfaceTexture surfaceTexture) {
            mSurface = surfaceTexture;
        }

        @Override
        public void attachViews() {
            // Only sets a flag, whereas libvlc starts drawing onto the surface set before.
            mAttached = true;
        }

        @Override
        public void detachViews() {
            mAttached = false;
        }

        @Override
        public void setWindowSize(int width, int height) {
            mWidth = width;
            mHeight = height;
        }
    }
}
