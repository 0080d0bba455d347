/*
 * Fetches one media playlist over HTTP and turns its lines into Segment objects that share the
 * caller's executor. download() runs the request as a task on the executor and blocks until it
 * ends, so the calling thread waits but can still be interrupted; parse() then replaces the
 * segment list. segments() returns null until the first download succeeds, and cancel() interrupts
 * a download that is still running.
 */
package com.renvotra.ahls.getter;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

class Playlist {

	private ExecutorService _executorService = null;
	private Future<Void> _future = null;
	private String _baseUrl = null;
	private String _url = null;
	private String _sessionKey = null;
	private List<Segment> _segments = null;

	/**
	 * Constructor
	 * 
	 * @param baseUrl
	 *            Base url.
	 * @param url
	 *            Url.
	 */
	public Playlist(String baseUrl, String url, String sessionKey, ExecutorService executorService) {
		_baseUrl = baseUrl;
		_url = url;
		_sessionKey = sessionKey;
		_executorService = executorService;
	}

	/**
	 * Download and parse playlist.
	 * 
	 * @throws Exception
	 */
	public void download() throws Exception {
		try {
			_future = _executorService.submit(new Callable<Void>() {
				@Override
				public Void call() throws Exception {
					String sid = "";
					// Without a session key the URL is requested as it stands, with no query
					// string.
					if (_sessionKey != null)
						sid = "?sid=" + _sessionKey;

					URL url = new URL(_url + sid);
					HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
					urlConnection.setConnectTimeout(5000);
					urlConnection.setReadTimeout(5000);
					urlConnection.setRequestProperty("Connection", "Keep-Alive");

					try {
						InputStream in = new BufferedInputStream(urlConnection.getInputStream());
						ByteArrayOutputStream out = new ByteArrayOutputStream();
						byte[] data = new byte[16384];
						int nRead;
						while ((nRead = in.read(data, 0, data.length)) != -1)
							out.write(data, 0, nRead);

						out.flush();
						String response = out.toString();
						out.close();
						parse(response);

					} finally {
						urlConnection.getInputStream().close();
						urlConnection.disconnect();
					}
					return null;
				}
			});

			// Waiting here keeps download() synchronous; an interrupt of the caller throws
			// InterruptedException straight out.
			_future.get();
		} catch (ExecutionException e) {
			// Rethrowing the cause lets callers such as Ahls.run catch FileNotFoundException
			// itself and switch to a lower stream.
			throw (Exception) e.getCause();
		}
	}

	/**
	 * Parse segments from playlist.
	 * 
	 * @param result
	 */
	private void parse(String result) {
		String[] lines = result.split("[\\r\\n]+");

		String keyUrl;
		String tsUrl;

		Boolean isEncrypted = false;
		List<Segment> segments = new ArrayList<Segment>();
		for (int i = 0; i < lines.length;) {

			// Once a key tag is seen, every later segment is treated as encrypted for the rest of
			// the text.
			if (isEncrypted == false && lines[i].startsWith("#EXT-X-KEY:"))
				isEncrypted = true;

			if (lines[i].startsWith("#") || lines[i].isEmpty()) {
				++i;
				continue;
			}

			// If url is absolute, remove base url.
			if (lines[i].startsWith("http"))
				tsUrl = lines[i].replace(_baseUrl, "");
			else
				tsUrl = lines[i];

			tsUrl = tsUrl.replace("[\\r\\n]", "");

			if (isEncrypted)
				keyUrl = tsUrl.replace(".ts", ".key");
			else
				keyUrl = null;

			// Parse segment id from the part after "segment_".
			String[] tmp = tsUrl.split("segment_");
			// A line without "segment_" throws here, outside the try below, so the whole download
			// fails.
			tmp = tmp[1].split(".ts");

			try {
				int id = Integer.parseInt(tmp[0].replace(".ts", ""));
				segments.add(new Segment(id, keyUrl, tsUrl, _executorService));
			} catch (ArrayIndexOutOfBoundsException e) {
			}

			++i;
		}

		// The list is swapped only after every line parsed, so a failed parse keeps the previous
		// segments.
		_segments = segments;

	}

	/**
	 * Stop and interrupt playlist download.
	 */
	public void cancel() {
		if (_future != null && !_future.isCancelled() && !_future.isDone())
			_future.cancel(true);
	}

	/**
	 * Get base url of parent masterplaylist
	 */
	public String baseUrl() {
		return _baseUrl;
	}

	/**
	 * Get segments.
	 */
	public List<Segment> segments() {
		return _segments;
	}

}
