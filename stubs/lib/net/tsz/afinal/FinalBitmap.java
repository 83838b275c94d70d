// Replacement for afinal's FinalBitmap, written from its callers (no registry serves afinal).
// display() loads the image over HTTP off the main thread and sets it on the view on the main thread.
package net.tsz.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FinalBitmap {
	private static final int TIMEOUT = 10 * 1000;

	private FinalBitmap() {
	}

	public static FinalBitmap create(Context context) {
		return new FinalBitmap();
	}

	/**
	 * Nothing is cached here, so each call downloads the image again; afinal's FinalBitmap keeps
	 * loaded bitmaps in a memory and a disk cache.
	 */
	public void display(final ImageView imageView, final String uri) {
		if (imageView == null || uri == null || uri.length() == 0) {
			return;
		}
		final Handler main = new Handler(Looper.getMainLooper());
		FinalHttp.EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
					conn.setConnectTimeout(TIMEOUT);
					conn.setReadTimeout(TIMEOUT);
					try {
						InputStream in = conn.getInputStream();
						try {
							bitmap = BitmapFactory.decodeStream(in);
						} finally {
							in.close();
						}
					} finally {
						conn.disconnect();
					}
				} catch (IOException | RuntimeException e) {
					Log.w("FinalBitmap", "cannot load " + uri, e);
					return;
				}
				if (bitmap == null) {
					Log.w("FinalBitmap", "not an image: " + uri);
					return;
				}
				main.post(new Runnable() {
					@Override
					public void run() {
						imageView.setImageBitmap(bitmap);
					}
				});
			}
		});
	}
}
