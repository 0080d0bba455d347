package com.renvotra.ahls.getter;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * One media segment. It downloads on the shared executor and decrypts when a key URL was parsed.
 */
class Segment {

	private ExecutorService _executorService = null;
	private Future<Void> _future = null;
	private String _baseUrl = null;
	private String _keyUrl = null;
	private String _tsUrl = null;
	private long _id;
	private byte[] _data = null;

	Segment(long id, String keyUrl, String tsUrl, ExecutorService executorService) {
		_id = id;
		_keyUrl = keyUrl;
		_tsUrl = tsUrl;
		_executorService = executorService;
	}

	/**
	 * Download and decrypt segment.
	 * 
	 * @param baseUrl
	 *            Base url of playlist which segment wants to download from.
	 * @throws Exception
	 */
	public void download(String baseUrl) throws Exception {

		try {
			_baseUrl = baseUrl;

			_future = _executorService.submit(new Callable<Void>() {
				@Override
				public Void call() throws Exception {

					byte[] segment;
					byte[] key;

					// The segment is fetched before the key, and the key only when _keyUrl is set.
					segment = downloadSegment(_baseUrl);

					if (_keyUrl != null) {
						key = downloadKey(_baseUrl);
						segment = decryptSegment(segment, key);
					}

					// _data stays null until a download succeeds. Future.get() makes this write
					// visible to the caller.
					_data = segment;
					return null;
				}
			});

			_future.get();
		} catch (ExecutionException e) {
			// Rethrows the task's own exception instead of ExecutionException.
			throw (Exception) e.getCause();
		}
	}

	/**
	 * Download key
	 * 
	 * @param baserUrl
	 *            Base url.
	 * @return Downloaded key.
	 * @throws IOException
	 */
	private byte[] downloadKey(String baserUrl) throws IOException {

		URL url = new URL(computeUrl(baserUrl, _keyUrl));

		HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
		urlConnection.setConnectTimeout(5000);
		urlConnection.setReadTimeout(5000);
		urlConnection.setRequestProperty("Connection", "Keep-Alive");

		try {
			InputStream in = new BufferedInputStream(urlConnection.getInputStream());
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] data = new byte[32]; // Small read buffer for the key.
			int length;
			while ((length = in.read(data, 0, data.length)) != -1)
				out.write(data, 0, length);

			out.flush();
			byte[] response = out.toByteArray();
			out.close();
			return response;
		} finally {
			urlConnection.getInputStream().close();
			urlConnection.disconnect();
		}
	}

	/**
	 * Download segment.
	 * 
	 * @param baseUrl
	 *            Base url.
	 * @return Downloaded segment data.
	 * @throws IOException
	 */
	private byte[] downloadSegment(String baseUrl) throws IOException {

		URL url = new URL(computeUrl(baseUrl, _tsUrl));

		HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
		urlConnection.setConnectTimeout(5000);
		urlConnection.setReadTimeout(5000);
		urlConnection.setRequestProperty("Connection", "Keep-Alive");

		try {
			InputStream in = new BufferedInputStream(urlConnection.getInputStream());
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] data = new byte[16384];
			int nRead;
			while ((nRead = in.read(data, 0, data.length)) != -1) {
				out.write(data, 0, nRead);

			}

			out.flush();
			byte[] response = out.toByteArray();

			return response;
		} finally {
			urlConnection.getInputStream().close();
			urlConnection.disconnect();
		}

	}

	/**
	 * Compute url.
	 * 
	 * @param baseUrl
	 * @param url
	 * @return Absolute url.
	 */
	private String computeUrl(String baseUrl, String url) {
		// complete Url from baseUrl.
		if (!url.startsWith("http://") && !url.startsWith("https://"))
			return baseUrl + url;

		// already completed.
		return url;
	}

	/**
	 * Decrypt segment data
	 * 
	 * @param encrypted
	 *            Segment data.
	 * @param key
	 *            Key for decryption
	 * @return Decrypted data.
	 * @throws DecryptionFailedException
	 */
	private byte[] decryptSegment(byte[] encrypted, byte[] key) throws DecryptionFailedException {

		try {
			// The downloaded key bytes are used as-is. A length other than 16, 24 or 32 bytes
			// gives InvalidKeyException, which is wrapped below.
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

			SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
			IvParameterSpec iv = getIvFromSegmentId(_id);
			cipher.init(Cipher.DECRYPT_MODE, keySpec, iv);
			return cipher.doFinal(encrypted);
		} catch (NoSuchAlgorithmException | NoSuchPaddingException | IllegalBlockSizeException | BadPaddingException
				| InvalidAlgorithmParameterException | InvalidKeyException e) {
			// All cipher setup and padding failures surface as one checked type.
			throw new DecryptionFailedException(e.toString());
		}
	}

	/**
	 * Compute segment initialization vector from its id.
	 * 
	 * @param segmentId
	 *            Segment id.
	 * @return Iv for decryption.
	 */
	private IvParameterSpec getIvFromSegmentId(long segmentId) {

		// The id is written big-endian into the low bytes of the 16-byte IV. For example, id 258
		// ends with 0x01, 0x02, with zeros before. A negative id sign-extends, filling the upper
		// bytes with 0xFF.
		long id = segmentId;
		byte[] iv = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 }; // 128bit
																		// (16x8bit).

		for (int i = 0; i < iv.length; i++) {
			iv[iv.length - 1 - i] = (byte) (id & 0xFF);
			id >>= 8;
		}

		IvParameterSpec ivSpec = new IvParameterSpec(iv);
		return ivSpec;
	}

	/**
	 * Stop segment downloading and decryption.
	 */
	public void cancel() {
		// cancel(true) interrupts the pool thread mid-download.
		if (_future != null && !_future.isCancelled() && !_future.isDone())
			_future.cancel(true);
	}

	/**
	 * Get segment id.
	 * 
	 * @return Segment Id.
	 */
	public long id() {
		return _id;
	}

	/**
	 * Get segment data.
	 */
	public byte[] data() {
		return _data;
	}

	/**
	 * Cipher exception.
	 */
	public class DecryptionFailedException extends Exception {
		public DecryptionFailedException(String msg) {
			super(msg);
		}
	}
}
