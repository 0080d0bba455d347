/*
 * Stand-in for LibVLC of the libvlc video renderer (org.videolan.android:libvlc-all). The real
 * package's native libraries are built for Android's libc and do not load on the JVM that runs
 * Robolectric, so this plain stand-in keeps the options it was given and nothing else.
 */
package org.videolan.libvlc;

import android.content.Context;

import java.util.ArrayList;

public class LibVLC {

    final Context mAppContext;
    final ArrayList<String> mOptions;
    private boolean mReleased = false;

    public LibVLC(Context context, ArrayList<String> options) {
        mAppContext = context;
        mOptions = new ArrayList<>(options);
    }

    public void release() {
        mReleased = true;
    }

    boolean isReleased() {
        return mReleased;
    }
}
