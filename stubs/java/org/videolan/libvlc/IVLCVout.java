/*
 * Stand-in for IVLCVout of the libvlc video renderer (see LibVLC): the video output a player draws on.
 */
package org.videolan.libvlc;

import android.graphics.SurfaceTexture;

public interface IVLCVout {
    void setVideoSurface(SurfaceTexture surfaceTexture);

    void attachViews();

    void detachViews();

    void setWindowSize(int width, int height);
}
