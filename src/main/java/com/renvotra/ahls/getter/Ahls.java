package com.renvotra.ahls.getter;

import android.os.Build;
import android.util.Log;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Fetches the playlists on its own thread and puts each decoded segment into a bounded queue. It
 * moves between the master playlist's streams based on how long downloads take.
 */
public class Ahls implements Runnable {

	private final ExecutorService _executorService = Executors.newCachedThreadPool(Executors.defaultThreadFactory());
	private MasterPlaylist _masterPlaylist = null;
	private String _url = null;
	private List<Playlist> _playlists = new ArrayList<Playlist>();
	private int _activeStream = 0;
	private Segment _segment = null;
	private long _lastSegmentId = 0;
	/**
	 * With a capacity of 3, put() blocks the download thread when the consumer falls behind, so at
	 * most three segments wait in the queue.
	 */
	private LinkedBlockingQueue<byte[]> _segments = new LinkedBlockingQueue<byte[]>(3);
	private Thread _thread = null;
	private Listener _listener = null;
	private String _sessionKey = null;

	private LinkedList<Long> _elapsedList = new LinkedList<Long>();
	private final int _elapsedListMaxSize = 3;

	protected Boolean _isVod = true;

	/**
	 * Constructor
	 * 
	 * @param url
	 *            Url to stream.
	 */
	public Ahls(String url, Listener listener, String sessionKey) {
		super();
		disableConnectionReuseIfNecessary();
		_url = url;
		_listener = listener;
		_sessionKey = sessionKey;
		// The thread is created here but only started by start(), after the playlists are known.
		_thread = new Thread(Thread.currentThread().getThreadGroup(), this, "ahls", 200000);
		_masterPlaylist = new MasterPlaylist(_url, _sessionKey, _executorService);
	}

	/**
	 * Start downloading.
	 * 
	 * @throws Exception
	 */
	public void start() throws Exception {

		// Download and parse master playlist.
		Boolean retry;

		// Retries until one master playlist download succeeds. Only an InterruptedException ends
		// the loop early.
		do {
			retry = true;
			try {
				_masterPlaylist.download();
				retry = false;
			} catch (InterruptedException e) {
				throw e;
			} catch (Exception e) {
				Log.e("video", logMessage(e));
			}
		} while (retry);

		// Read these only after download(), because parsing replaces the playlist list.
		_isVod = _masterPlaylist.isVod();
		_playlists = _masterPlaylist.playlists();

		// Start downloading thread.
		_thread.start();
	}

	private void disableConnectionReuseIfNecessary() {
		// Disable HTTP keep-alive on pre-Froyo devices.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
			System.setProperty("http.keepAlive", "false");
		}
	}

	/**
	 * Exception text for logging, with the session key masked.
	 */
	private String logMessage(Exception e) {
		String message = e.toString();
		if (_sessionKey != null && !_sessionKey.isEmpty())
			return message.replace(_sessionKey, "***");
		return message;
	}

	@Override
	public void run() {

		try {
			while (true) {
				long elapsed = 0;
				Boolean gotNewSegments = false;

				// Repeat until get all segments.
				Boolean retry;
				do {
					retry = false;
					try {
						// Download and parse playlist of active stream.
						Playlist playlist = _playlists.get(_activeStream);

						long start = System.currentTimeMillis();
						playlist.download();
						elapsed = System.currentTimeMillis() - start;

						// Download all segments from last, add them to queue
						// and
						// recalculate active stream.
						for (Segment segment : playlist.segments()) {
							_segment = segment;
							// Only segments with a higher id than the last one queued are fetched.
							// This way, repolling the same playlist does not queue a segment
							// twice.
							if (_lastSegmentId < _segment.id()) {
								start = System.currentTimeMillis();
								_segment.download(playlist.baseUrl());
								// For the first new segment, elapsed also includes the playlist
								// download time.
								elapsed += System.currentTimeMillis() - start;
								_segments.put(_segment.data());
								_lastSegmentId = _segment.id();
								recalculateActiveStream(elapsed);
								elapsed = 0;
								gotNewSegments = true;
								retry = false;
							}
						}
					} catch (InterruptedException e) {
						throw e;
					} catch (FileNotFoundException e) {
						Log.e("ahls", logMessage(e));
						retry = true;
						// Long.MAX_VALUE pushes the average above 1200 ms, so the next stream down
						// is chosen unless this is already stream 0.
						recalculateActiveStream(Long.MAX_VALUE); // Switch
																	// to a
																	// lower
																	// stream.
					} catch (Exception e) {
						Log.e("ahls", logMessage(e));
					}
				} while (retry);

				// If no new segments were downloaded, finish or wait before
				// polling again.
				if (!gotNewSegments) {
					// Finish thread if it isn't vod, otherwise wait a little
					// before polling again.
					if (!isVod()) {
						onCompletion();
						break;
					} else {
						// Polls at most once a second. For example, elapsed 300 ms gives a 700 ms
						// sleep, and elapsed of 1000 ms or more gives no sleep.
						long sleepTime = 1000 - elapsed;
						if (0 < sleepTime)
							Thread.sleep(sleepTime, 0);
					}
				}

			}

		} catch (InterruptedException e) {
		}
	}

	/**
	 * Add last elapsed time to elapsedList and recalculate active stream.
	 * 
	 * @param elapsed
	 */
	private void recalculateActiveStream(long elapsed) {

		// Keeps the last three samples. For example, 200, 250 and 350 ms average to 266 ms, which
		// is under 300, so the next higher index is chosen. The list is cleared after a switch so
		// the new stream is judged on fresh samples only.
		_elapsedList.add(elapsed);
		if (_elapsedListMaxSize < _elapsedList.size())
			_elapsedList.pop();

		long avgElapsed = 0;
		for (long el : _elapsedList) {
			// Saturate instead of overflowing.
			if (avgElapsed > Long.MAX_VALUE - el)
				avgElapsed = Long.MAX_VALUE;
			else
				avgElapsed += el;
		}
		// Never divides by zero, since a sample was just added.
		avgElapsed /= _elapsedList.size();

		if (300 > avgElapsed) {
			// Change to higher stream, clear list;
			if (_activeStream < _playlists.size() - 1) {
				_activeStream++;
				_elapsedList.clear();
			}
		} else if (1200 < avgElapsed) {
			// Change to lower stream, clear list;
			if (_activeStream > 0) {
				_activeStream--;
				_elapsedList.clear();
			}
		}
	}

	/**
	 * Stop.
	 */
	public void interrupt() {
		if (_thread != null)
			_thread.interrupt();

		if (_masterPlaylist != null)
			_masterPlaylist.cancel();

		if (_segment != null)
			_segment.cancel();
	}

	public int getStreamQuality() {
		return _activeStream;
	}

	/**
	 * Join thread
	 */
	public void join() {
		_executorService.shutdown();
		try {
			if (!_executorService.awaitTermination(1, TimeUnit.SECONDS))
				_executorService.shutdownNow();
			if (_thread != null)
				_thread.join();
		} catch (InterruptedException e) {
		}
	}

	private void onError(String error) {
		if (_listener != null)
			_listener.onAhlsError(this, error);
	}

	private void onCompletion() {
		if (_listener != null)
			_listener.onAhlsCompletion(this);
	}

	/**
	 * Get segment queue.
	 * 
	 * @return Segment queue.
	 */
	public LinkedBlockingQueue<byte[]> segments() {
		return _segments;
	}

	/**
	 * Determine if stream is vod.
	 */
	public Boolean isVod() {
		return _isVod;
	}

	/**
	 * Interface for listener which is notified after error and completion.
	 */
	public interface Listener {
		public void onAhlsError(Ahls ahls, String error);

		public void onAhlsCompletion(Ahls ahls);
	}

}
