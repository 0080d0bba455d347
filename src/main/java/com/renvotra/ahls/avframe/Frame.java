/*
 * Base frame holding only the presentation time stamp given at construction.
 */
package com.renvotra.ahls.avframe;

public class Frame {
	
	
	private double _pts;		// PTS
	
	public Frame(double pts) {
		_pts = pts;
	}
	
	public double getPts() {
		return _pts;
	}

}
