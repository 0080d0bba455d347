/*
 * Pairs a buffer of audio sample bytes with its presentation time stamp.
 */
package com.renvotra.ahls.avframe;

public class AudioFrame extends Frame {
	
	private byte[] _samples = null;
	
	public AudioFrame(byte[] samples, double pts) { 
		super(pts);
		_samples = samples;
	}
	
	public byte[] getSamples() {
		return _samples;
	}
	
}
