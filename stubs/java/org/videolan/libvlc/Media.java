/*
 * Stand-in for Media of the libvlc video renderer (see LibVLC). It keeps the location, the options
 * and the state the player sets; it decodes nothing, so its duration stays unknown (-1).
 */
package org.videolan.libvlc;

import android.net.Uri;

import java.util.ArrayList;

public class Media {

    public static class State {
        public static final int NothingSpecial = 0;
        public static final int Opening = 1;
        public static final int Playing = 3;
        public static final int Paused = 4;
        public static final int Stopped = 5;
        public static final int Ended = 6;
        public static final int Error = 7;
    }

    final LibVLC mLibVLC;
    final Uri mUri;
    final ArrayList<String> mOptions = new ArrayList<>();
    volatile int mState = State.NothingSpecial;

    public Media(LibVLC libVLC, Uri uri) {
        mLibVLC = libVLC;
        mUri = uri;
    }

    public void setHWDecoderEnabled(boolean enabled, boolean force) {
    }

    public void addOption(String option) {
        mOptions.add(option);
    }

    public long getDuration() {
        return -1;
    }

    public int getState() {
        return mState;
    }

    public void release() {
    }
}
