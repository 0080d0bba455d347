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

/**
 * Downloads the top playlist and builds one Playlist per stream. It shares the caller's executor.
 */
class MasterPlaylist {

	private ExecutorService _executorService = null;
	private Future<Void> _future = null;
	private String _url = null;
	private String _baseUrl = null;
	private String _sessionKey = null;
	private List<Playlist> _playlists = new ArrayList<Playlist>();
	private Boolean _isVod = true;

	public MasterPlaylist(String url, String sessionKey, ExecutorService executorService) {
		_url = url;
		_sessionKey = sessionKey;
		_executorService = executorService;
		parseMasterPlaylistUrl();
	}

	/**
	 * Get base url ( everything but the last part.)
	 * 
	 * @param url
	 *            Url.
	 * @return Base url.
	 */
	private String getBaseUrl(String url) {
		String[] splits = url.split("/");
		String path = splits[0];
		for (int i = 1; i < splits.length - 1; i++)
			path += "/" + splits[i];
		return path + "/";
	}

	/**
	 * Parse url to get base url.
	 */
	private void parseMasterPlaylistUrl() {
		_baseUrl = getBaseUrl(_url);
	}

	/**
	 * Download and parse master playlist.
	 * 
	 * @throws Exception
	 */
	public void download() throws Exception {

		try {
			_future = _executorService.submit(new Callable<Void>() {
				@Override
				public Void call() throws Exception {
					// The session id is appended as the only query parameter, so _url must not
					// already carry one.
					String sid = "";
					if (_sessionKey != null)
						sid = "?sid=" + _sessionKey;

					URL url = new URL(_url + sid);
					HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
					urlConnection.setConnectTimeout(5000);
					urlConnection.setReadTimeout(5000);
					urlConnection.setRequestProperty("Connection", "Keep-Alive");

					String response;
					try {
						InputStream in = new BufferedInputStream(urlConnection.getInputStream());
						ByteArrayOutputStream out = new ByteArrayOutputStream();
						byte[] data = new byte[16384];
						int nRead;
						while ((nRead = in.read(data, 0, data.length)) != -1)
							out.write(data, 0, nRead);
						out.flush();
						response = out.toString();
						out.close();

					} finally {
						urlConnection.getInputStream().close();
						urlConnection.disconnect();
					}
					parse(response);
					return null;
				}
			});

			_future.get();
		} catch (ExecutionException e) {
			// Rethrows the task's own exception, such as FileNotFoundException, so callers can
			// tell failures apart.
			throw (Exception) e.getCause();
		}
	}

	/**
	 * Parse master playlist playlists.
	 * 
	 * @param result
	 */
	private void parse(String result) {

		// Unless the text contains a stream entry tag, it is treated as one
		// media playlist at the same URL, and isVod becomes false.
		if (!result.contains("#EXT-X-STREAM-INF")) {
			_playlists.add(new Playlist(_baseUrl, _url, _sessionKey, _executorService));
			_isVod = false;
		} else {

			_isVod = true;

			String[] lines = result.split("[\\r\\n]+");
			List<Playlist> playlists = new ArrayList<Playlist>();
			for (int i = 0; i < lines.length; i++) {
				if (lines[i].startsWith("#") || lines[i].isEmpty())
					continue;

				// Separate url to base url and stream path. (
				// ~/api/stream/vod/realPath).
				String[] vodParts = lines[i].split("/vod/");
				String[] vodParts2 = vodParts[1].split("\\?sid");
				playlists.add(new Playlist(vodParts[0], _baseUrl + vodParts2[0], _sessionKey, _executorService));
			}

			// Assigned only after every line parsed, so an exception leaves the previous list in
			// place.
			_playlists = playlists;
		}
	}

	/**
	 * Stop and interrupt masterPlaylist.
	 */
	public void cancel() {
		if (_future != null && !_future.isCancelled() && !_future.isDone())
			_future.cancel(true);
	}

	/**
	 * Get playlists.
	 */
	public List<Playlist> playlists() {
		return _playlists;
	}

	public Boolean isVod() {
		return _isVod;
	}

}
