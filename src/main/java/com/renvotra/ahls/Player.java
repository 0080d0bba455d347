/*
 * Plays a stream fetched by Ahls through a native decoder. prepareAsync runs a one-off thread that
 * starts Ahls, opens a TcpStreamer serving its segments on a loopback port, creates the native
 * player and points it at that tcp URL, then reports prepared. play starts the decoder thread,
 * which loops on native Decode with this player passed as extra; the static frame callbacks cast
 * that object back and hand frames to the audio and video streams. stop interrupts and joins every
 * thread, then frees the native handle.
 */
package com.renvotra.ahls;

import android.view.TextureView;
import android.view.View;

import com.renvotra.ahls.avstream.AudioStream;
import com.renvotra.ahls.avstream.VideoStream;
import com.renvotra.ahls.getter.Ahls;

import java.io.IOException;
import java.nio.ByteBuffer;

public class Player implements Ahls.Listener {
	
	public static enum State {
		IDLE,
		PREPARING,
		PREPARED,
		PLAYING,
		STOPPING,
		STOPPED,
		ERROR
	}
	
	public interface OnPlayerListener {
		void onPlayerPrepared(Player player);
		void onPlayerError(Player player, String error);
		void onPlayerCompletion(Player player);
		void onPlayerStop(Player player);
	}
	
	/**
	 * The static block runs once, on first use of Native: it loads the libraries, with player
	 * last, then calls Initialize before any other native method runs.
	 */
	private static class Native {
		
		static {
			System.loadLibrary("avutil");
			System.loadLibrary("avresample");
			System.loadLibrary("avcodec");
			System.loadLibrary("avformat");
			System.loadLibrary("swscale");
			System.loadLibrary("gnustl_shared");
			System.loadLibrary("player");
			Initialize();
		}
	    
		public static native int Decode(long nativePlayer, Object extra) 
				throws IOException;
	    public static native long Create();
	    static native void Destroy(long nativePlayer);
	    static native void Initialize();
	    public static native int SetSource(long nativePlayer, String source) 
	    		throws IOException;
	}	// class Native
	
	private class Decoder implements Runnable {
		Thread _thread = null;
		Decoder() {
		    _thread = new Thread(Thread.currentThread().getThreadGroup(), this, "decoder", 200000);
		}
		/**
		 * Loops until Decode throws: an IOException becomes a player error, while an interrupt
		 * ends the thread quietly.
		 */
		public void run() {
			try {
				while (true)
					Decode();
			}
			catch(IOException e) {
				onError(e.toString());
			}
			catch(InterruptedException e) { }
		}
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
	}	// class Decoder
	
	private	OnPlayerListener _onPlayerListener = null;
	private long _native = 0;
	private Decoder _decoder = new Decoder();
	private AudioStream _audioStream = new AudioStream(this);
	private VideoStream _videoStream = null;
	private Thread _prepareAsync = null;
	private State _state = State.IDLE;
	private Ahls _ahls = null;
	private TcpStreamer _tcpStreamer = null;
	/**
	 * Set by stop so a still-running prepare thread skips its prepared and error callbacks.
	 */
	private Boolean _stopping = false;
	private String _sessionKey = null;
	
	public Player(TextureView textureView, OnPlayerListener onPlayerListener, 
			String sessionKey, View.OnClickListener clk) {
		_videoStream = new VideoStream(this, textureView, clk);
		_onPlayerListener = onPlayerListener;
		_sessionKey = sessionKey;
	}
	
	/**
	 * Audio has no picture size, so width and height go to the stream as 0.
	 */
	private static void onAudioFrame(Object obj, byte[] data, double pts) 
			throws InterruptedException {
		Player player = (Player)obj;
		player._audioStream.onFrame(data, 0, 0, pts);
	}
	
	private static void onVideoFrame(Object obj, byte[] data, int width, int height, double pts) 
			throws InterruptedException {
		Player player = (Player)obj;
		player._videoStream.onFrame(data, width, height, pts);
	}
	
	private static void onVideoFrame(Object obj, ByteBuffer data, int width, int height, double pts) 
			throws InterruptedException {
		Player player = (Player)obj;
		player._videoStream.onFrame(data, width, height, pts);
	}
	
	public void setTextureView(TextureView textureView) {
		_videoStream.setTextureView(textureView);
	}
	
	/**
	 * Does nothing unless the player is IDLE with no native handle and no prepare thread; state
	 * never returns to IDLE, so each Player prepares once.
	 */
	public synchronized void prepareAsync(String url) {
		
		if (State.IDLE != getState())
			return;
		if (0 != _native)
			return;
		if (_prepareAsync != null)
			return;
		setState(State.PREPARING);
		_stopping = false;
		class PrepareAsync implements Runnable {
			Player _player = null;
			String _url = null;
			PrepareAsync(Player player, String url) {
				_player = player; _url = url;
			}
			@Override
			public void run() {
				try {
					_ahls = new Ahls(_url, _player, _sessionKey);
					_ahls.start();
					_tcpStreamer = new TcpStreamer(_ahls);
					CreateNative();
					SetSourceNative(String.format("tcp://%s:%d", 
							_tcpStreamer.getAddress(), _tcpStreamer.getPort()));
					setState(State.PREPARED);
					if ((null != _onPlayerListener) && !_stopping)
						_onPlayerListener.onPlayerPrepared(_player);
				} catch (Exception e) {
					e.printStackTrace();
					if (!_stopping)
						onError(e.toString());
				}				
			}			
		}
		_prepareAsync = new Thread
				(Thread.currentThread().getThreadGroup(), 
				new PrepareAsync(this, url), "prepare", 200000);
		_prepareAsync.start();
	}
	
	/**
	 * Clearing the listener after the first error also silences later completion and stop
	 * callbacks.
	 */
	private void onError(String error) {
		if (null != _onPlayerListener) {
			_onPlayerListener.onPlayerError(this, error);
			_onPlayerListener = null;	// report only the first error
		}
	}
	
	@Override
	public void onAhlsError(Ahls ahls, String error) {
		onError(error);
	}
	
	@Override
	public void onAhlsCompletion(Ahls ahls) {
		if (_ahls != ahls)
			throw new AssertionError("this.ahls != ahls");
		// Completion goes to the audio stream first; the listener hears of it only through
		// onAudioStreamCompletion.
		_audioStream.onAhlsCompletion();
	}
	
	public void onAudioStreamCompletion(AudioStream audioStream) {
		if (_audioStream != audioStream)
			throw new AssertionError("this.audiostream != audiostream");
		if (null != _onPlayerListener)
			_onPlayerListener.onPlayerCompletion(this);
	}
	
	/**
	 * Valid once: startThreads moves the state to PLAYING, so a second call throws.
	 */
	public synchronized void play() {
		State state = getState();
		if (State.PREPARED != state)
			throw new IllegalStateException("state != PREPARED");
		startThreads();
	}
	
	/**
	 * Allowed from any state but STOPPED, including IDLE or mid-prepare; _stopping is set before
	 * interrupting so the prepare thread sees it.
	 */
	public synchronized void stop() {
		if (State.STOPPED == _state)
			throw new IllegalStateException("state == STOPPED");
		_stopping = true;
		stopThreads();
		// The handle is freed only after the decoder thread is joined, so no Decode call can still
		// be using it.
		DestroyNative();
		setState(State.STOPPED);
		if (null != _onPlayerListener)
			_onPlayerListener.onPlayerStop(this);
	}
	
	public synchronized void pause() {
		_videoStream.pause();
		_audioStream.pause();
	}
	
	public synchronized void resume() {
		_videoStream.resume();
		_audioStream.resume();
	}
	
	/**
	 * Checks that stop ran before collection; an exception thrown from finalize is ignored by the
	 * runtime.
	 */
	protected void finalize() throws Throwable {
		if (State.STOPPED != _state)
			throw new IllegalStateException("state != STOPPED");
		super.finalize();
	}
	
	private synchronized void startThreads() {
		setState(State.PLAYING);
		_decoder.start();
		_audioStream.start();
		_videoStream.start();
	}
	
	/**
	 * Ahls, the streamer and the prepare thread may still be null if prepare has not got that far;
	 * the decoder and streams exist from construction.
	 */
	private synchronized void interruptThreads() {
		if (null != _prepareAsync)
			_prepareAsync.interrupt();
		if (null != _ahls)
			_ahls.interrupt();
		if (null != _tcpStreamer)
			_tcpStreamer.interrupt();
		_decoder.interrupt();
		_audioStream.interrupt();
		_videoStream.interrupt();
	}
	
	/**
	 * Waits for the prepare thread first, so any Ahls or TcpStreamer it made is set before the
	 * second interrupt and the joins.
	 */
	private synchronized void joinThreads() {
		try {
			if (null != _prepareAsync)
				_prepareAsync.join();
		} catch (InterruptedException e) {
			
		}
		// The prepare thread may have created workers after the first interrupt.
		interruptThreads();
		if (null != _ahls)
			_ahls.join();
		if (null != _tcpStreamer)
			_tcpStreamer.join();
		_decoder.join();
		_audioStream.join();
		_videoStream.join();
	}
	
	private synchronized void stopThreads() {
		interruptThreads();
		joinThreads();
	}
	
	private void CreateNative() {
		_native = Native.Create();
	}
	private void DestroyNative() {
		if (0 != _native) {
			Native.Destroy(_native);
			_native = 0;
		}
	}
	private int SetSourceNative(String path) throws IOException {
		// Both wrappers return -1 when there is no native handle, as after stop.
		return (0 != _native) ? Native.SetSource(_native, path) : -1;
	}
	private int Decode() throws InterruptedException, IOException {
		return (0 != _native) ? Native.Decode(_native, this) : -1;
	}
	
	public double getCurrentPosition() {
		return _audioStream.getCurrentPosition();
	}
	
	public State getState() {
		return _state;
	}
	
	/**
	 * Needs the prepare thread to have created Ahls; until then _ahls is null.
	 */
	public int getStreamQuality() {
		return _ahls.getStreamQuality();
	}
	
	private void setState(State state) {
		_state = state;
	}
	
	public AudioStream getAudioStream() {
		return _audioStream;
	}
	
}
