/*
 * Base for a frame consumer on its own thread: subclasses must set _thread before start, interrupt
 * or join, and fill _blockingQueue. The onFrame hooks do nothing here until overridden. Pausing
 * only flips a volatile flag for subclasses to poll, and _pts holds the last time stamp a subclass
 * recorded.
 */
package com.renvotra.ahls.avstream;

import com.renvotra.ahls.Player;

import java.nio.ByteBuffer;
import java.util.concurrent.BlockingQueue;

public abstract class Stream<T> implements Runnable {

	protected Player _player = null;
	protected Thread _thread;				// should be filled by child
	protected BlockingQueue<T> _blockingQueue = null;
	private volatile Boolean _isPaused = false;
	protected double _pts = 0;
	
	public Stream(Player player) {
		_player = player;
	}
	
	public void onFrame(byte[] img, int width, int height, double pts) throws InterruptedException { }
	public void onFrame(ByteBuffer img, int width, int height, double pts) throws InterruptedException { }
	
	public void start() {
		_thread.start();
	}
	
	public void interrupt() {
		_thread.interrupt();
	}
	
	public void join() {
		try {
			_thread.join();
		} catch (InterruptedException e) {
			
		}
	}
	
	public void pause() {
		_isPaused = true;
	}
	
	public void resume(){
		_isPaused = false;
	}
	
	public Boolean isPaused() {
		return _isPaused;
	}
	
	public double getPts() {
		return _pts;
	}
}
