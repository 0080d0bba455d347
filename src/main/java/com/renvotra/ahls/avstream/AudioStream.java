/*
 * Writes decoded PCM frames to an AudioTrack on its own "audio" thread, while a producer thread
 * fills a bounded queue through onFrame. The pts of the last written frame is the clock that
 * getCurrentPosition exposes. onAhlsCompletion only sets a flag, which the loop checks when the
 * queue stays empty for the drain timeout.
 */
package com.renvotra.ahls.avstream;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.renvotra.ahls.Player;
import com.renvotra.ahls.avframe.AudioFrame;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Plays decoded audio (16 bit stereo PCM at 44.1 kHz) and serves as the playback clock. After
 * Ahls completes, the stream drains its queue and then reports completion to the Player.
 */
public class AudioStream extends Stream<AudioFrame> {

	static final int SAMPLE_RATE = 44100;
	static final long DRAIN_TIMEOUT_MS = 1000;

	private volatile boolean _ahlsCompleted = false;

	public AudioStream(Player player) {
		super(player);
		// With a capacity of 16, onFrame blocks the producer whenever playback falls behind.
		_blockingQueue = new LinkedBlockingQueue<AudioFrame>(16);
		_thread = new Thread(Thread.currentThread().getThreadGroup(), this, "audio", 200000);
	}

	@Override
	public void onFrame(byte[] samples, int width, int height, double pts) throws InterruptedException {
		_blockingQueue.put(new AudioFrame(samples, pts));
	}

	public void onAhlsCompletion() {
		_ahlsCompleted = true;
	}

	public double getCurrentPosition() {
		return _pts;
	}

	@Override
	public void run() {
		int bufferSize = AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_STEREO,
				AudioFormat.ENCODING_PCM_16BIT);
		// The track buffer is at least 4096 bytes, even if the device minimum is smaller.
		AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE,
				AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT,
				Math.max(bufferSize, 4096), AudioTrack.MODE_STREAM);
		try {
			track.play();
			while (true) {
				while (isPaused())
					Thread.sleep(20);
				// The timeout lets the loop see completion: frames still queued when completion is
				// flagged play first, and the player is told about one second after the last of
				// them.
				AudioFrame frame = _blockingQueue.poll(DRAIN_TIMEOUT_MS, TimeUnit.MILLISECONDS);
				if (frame == null) {
					if (_ahlsCompleted) {
						_player.onAudioStreamCompletion(this);
						return;
					}
					continue;
				}
				byte[] samples = frame.getSamples();
				track.write(samples, 0, samples.length);
				// The clock moves only after the write returns, so it reports the last frame
				// handed to the track.
				_pts = frame.getPts();
			}
		} catch (InterruptedException e) {
		} finally {
			// An interrupt ends playback with no report; the track is released on every exit.
			track.release();
		}
	}
}
