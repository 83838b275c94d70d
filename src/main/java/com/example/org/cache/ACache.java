/*
 * Stores JSONArray values as UTF-8 text files under an "ACache" folder in the app's cache
 * directory, one file per key, and reads them back. get makes the folder, put writes the array's
 * text and getAsJSONArray parses it again; I/O and parse errors are printed and swallowed.
 */
package com.example.org.cache;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * A small file cache in the app's cache folder: one file per key.
 */
public class ACache {
	private final File cacheDir;

	private ACache(File cacheDir) {
		this.cacheDir = cacheDir;
	}

	public static ACache get(Context context) {
		File dir = new File(context.getCacheDir(), "ACache");
		// mkdirs does nothing when the folder already exists, so get can be called on every use.
		dir.mkdirs();
		return new ACache(dir);
	}

	public void put(String key, JSONArray value) {
		try {
			OutputStream out = new FileOutputStream(fileOf(key));
			try {
				// FileOutputStream opens without append, so put replaces any earlier value stored
				// for the key.
				out.write(value.toString().getBytes(StandardCharsets.UTF_8));
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** null when nothing is stored under key, or the stored text cannot be read. */
	public JSONArray getAsJSONArray(String key) {
		File file = fileOf(key);
		if (!file.exists()) {
			return null;
		}
		try {
			InputStream in = new FileInputStream(file);
			try {
				ByteArrayOutputStream buf = new ByteArrayOutputStream();
				byte[] b = new byte[4096];
				int n;
				while ((n = in.read(b)) != -1) {
					buf.write(b, 0, n);
				}
				return new JSONArray(new String(buf.toByteArray(), StandardCharsets.UTF_8));
			} finally {
				in.close();
			}
		} catch (IOException | JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	private File fileOf(String key) {
		// The file name is the decimal key.hashCode(): a key "a" maps to the file "97". A null key
		// throws NullPointerException.
		return new File(cacheDir, String.valueOf(key.hashCode()));
	}
}
