package com.example.utils;

import android.content.Context;
import android.content.SharedPreferences;

import paypackage.SPUtils;

/**
 * The app's settings, kept in one SharedPreferences file. Some screens build it in a field
 * initializer, before the Activity has a base Context, so the constructor only keeps the Context
 * and the file is opened on first use.
 */
public class Myshared {
	private static final String FILE_NAME = "myshared";

	/** "0" until the first launch has gone past the welcome pages, then "1". */
	public static final String ISFIRSTLOGIN = "isFirstLogin";
	/** "1" while a user is logged in, "0" after logout. */
	public static final String ISLOGINSTATE = "isLoginState";

	private final Context context;
	private SharedPreferences sp;

	public Myshared(Context context) {
		this.context = context;
	}

	/**
	 * Opens the file through the application context, and hands that context to SPUtils, whose
	 * put has no Context argument.
	 */
	private SharedPreferences prefs() {
		if (sp == null) {
			// The application context outlives every Activity, so neither the preferences nor
			// SPUtils keep an Activity alive.
			Context app = context.getApplicationContext();
			SPUtils.init(app);
			sp = app.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		}
		return sp;
	}

	public String getString(String key, String defValue) {
		return prefs().getString(key, defValue);
	}

	public int getInt(String key, int defValue) {
		// A key saved with the String overload must be read with getString; getInt on it throws
		// ClassCastException.
		return prefs().getInt(key, defValue);
	}

	public void saveData(String key, String value) {
		// commit writes synchronously and returns only after the write. apply would return before
		// the data reach disk.
		prefs().edit().putString(key, value).commit();
	}

	public void saveData(String key, int value) {
		prefs().edit().putInt(key, value).commit();
	}

	public void removeData(String key) {
		prefs().edit().remove(key).commit();
	}
}
