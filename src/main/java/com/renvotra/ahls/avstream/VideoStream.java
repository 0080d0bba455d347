/*
 * Turns decoded RGBA frames into Bitmaps on the producer's thread, queues up to 8 of them, and
 * draws them in order on its own "video" thread. Before each draw it sleeps until the Player's
 * position reaches the frame's pts, up to a limit. setTextureView and draw share the object's
 * lock, so a view cannot be swapped while a frame is being drawn to it.
 */
package com.renvotra.ahls.avstream;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.TextureView;
import android.view.View;

import com.renvotra.ahls.Player;
import com.renvotra.ahls.avframe.VideoFrame;

import java.nio.ByteBuffer;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Draws decoded video frames (RGBA bytes, 4 a pixel) on a TextureView, each when the audio clock of the
 * Player reaches its pts.
 */
public class VideoStream extends Stream<VideoFrame> {

	static final double MAX_WAIT_SECONDS = 1.0;

	private TextureView _textureView = null;

	public VideoStream(Player player, TextureView textureView, View.OnClickListener clk) {
		super(player);
		_blockingQueue = new LinkedBlockingQueue<VideoFrame>(8);
		_thread = new Thread(Thread.currentThread().getThreadGroup(), this, "video", 200000);
		setTextureView(textureView);
		if (textureView != null && clk != null)
			textureView.setOnClickListener(clk);
	}

	public synchronized void setTextureView(TextureView textureView) {
		_textureView = textureView;
	}

	@Override
	public void onFrame(byte[] img, int width, int height, double pts) throws InterruptedException {
		// The array form is wrapped and decoded by the ByteBuffer form.
		onFrame(ByteBuffer.wrap(img), width, height, pts);
	}

	@Override
	public void onFrame(ByteBuffer img, int width, int height, double pts) throws InterruptedException {
		// Four bytes a pixel in R, G, B, A order are repacked as ARGB; the buffer must hold at
		// least width*height*4 bytes, or get() throws BufferUnderflowException.
		int[] colors = new int[width * height];
		// Reading starts at zero, whatever position the caller left.
		img.rewind();
		for (int i = 0; i < colors.length; i++) {
			int r = img.get() & 0xff, g = img.get() & 0xff, b = img.get() & 0xff, a = img.get() & 0xff;
			colors[i] = Color.argb(a, r, g, b);
		}
		Bitmap bitmap = Bitmap.createBitmap(colors, width, height, Bitmap.Config.ARGB_8888);
		_blockingQueue.put(new VideoFrame(bitmap, pts));
	}

	@Override
	public void run() {
		try {
			while (true) {
				// Blocks until a frame arrives; the loop has no end-of-stream exit, only an
				// interrupt.
				VideoFrame frame = _blockingQueue.take();
				while (isPaused())
					Thread.sleep(20);
				// Wait for the audio clock, but never longer than a second per frame.
				double ahead = frame.getPts() - _player.getCurrentPosition();
				// With a pts of 5.4 and a position of 5.0 it sleeps 400 ms; at 3 s ahead it sleeps
				// 1000 ms and then draws anyway; a late frame (ahead at most 0) is drawn at once.
				if (ahead > 0)
					Thread.sleep((long) (Math.min(ahead, MAX_WAIT_SECONDS) * 1000));
				draw(frame.getBitmap());
				_pts = frame.getPts();
			}
		} catch (InterruptedException e) {
		}
	}

	private synchronized void draw(Bitmap bitmap) {
		// The frame is dropped when there is no view or its surface is not ready.
		if (_textureView == null || !_textureView.isAvailable())
			return;
		Canvas canvas = _textureView.lockCanvas();
		if (canvas == null)
			return;
		try {
			canvas.drawBitmap(bitmap, null, new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), null);
		} finally {
			// The canvas is posted even if drawing throws, so the surface is not left locked.
			_textureView.unlockCanvasAndPost(canvas);
		}
	}
}
