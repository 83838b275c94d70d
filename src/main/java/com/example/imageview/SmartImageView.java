package com.example.imageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * An ImageView that shows an image from a URL: the loading image at once, then the downloaded
 * image, or the fallback image when it cannot be had.
 */
public class SmartImageView extends ImageView {
	private static final int TIMEOUT = 10 * 1000;

	/**
	 * Shared by all instances, so at most two downloads run at once. The threads are daemons and
	 * do not keep the process alive.
	 */
	private static final ExecutorService LOADER = Executors.newFixedThreadPool(2, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "SmartImageView");
			t.setDaemon(true);
			return t;
		}
	});

	/**
	 * Results are posted here because the view may only be changed on the main thread.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	/** The URL of the latest request; an older download that ends later is dropped. */
	private String currentUrl;

	public SmartImageView(Context context) {
		super(context);
	}

	public SmartImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SmartImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setImageUrl(final String url, final Integer fallbackResource, Integer loadingResource) {
		// Recorded before any download starts, so a download for an earlier URL that ends later is
		// dropped.
		currentUrl = url;
		if (loadingResource != null) {
			setImageResource(loadingResource);
		}
		// A null or empty URL starts no download and shows the fallback at once, if one is given.
		if (url == null || url.length() == 0) {
			if (fallbackResource != null) {
				setImageResource(fallbackResource);
			}
			return;
		}
		final SmartImage image = new WebImage(url);
		LOADER.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = image.getBitmap(getContext());
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						// Runs on the main thread, where currentUrl is also written, so the check
						// sees the latest request.
						if (!url.equals(currentUrl)) {
							return;
						}
						if (bitmap != null) {
							setImageBitmap(bitmap);
						} else if (fallbackResource != null) {
							setImageResource(fallbackResource);
						}
					}
				});
			}
		});
	}

	/**
	 * An image fetched over HTTP; null when the request fails or the body is not an image.
	 */
	private static class WebImage implements SmartImage {
		private final String url;

		WebImage(String url) {
			this.url = url;
		}

		@Override
		public Bitmap getBitmap(Context context) {
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(TIMEOUT);
				conn.setReadTimeout(TIMEOUT);
				try {
					InputStream in = conn.getInputStream();
					try {
						return BitmapFactory.decodeStream(in);
					} finally {
						// The stream is closed before the connection is released, even when
						// decoding throws.
						in.close();
					}
				} finally {
					conn.disconnect();
				}
			} catch (IOException | RuntimeException e) {
				Log.w("SmartImageView", "cannot load " + url, e);
				return null;
			}
		}
	}
}
