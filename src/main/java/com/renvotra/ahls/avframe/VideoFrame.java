/*
 * Pairs a decoded Bitmap with its presentation time stamp, kept by the Frame base.
 */
package com.renvotra.ahls.avframe;

import android.graphics.Bitmap;

public class VideoFrame extends Frame {
	
	private Bitmap _bitmap = null;
	
	public VideoFrame(Bitmap bitmap, double pts) { 
		super(pts);
		_bitmap = bitmap;
	}
	
	public Bitmap getBitmap() {
		return _bitmap;
	}
	
}
