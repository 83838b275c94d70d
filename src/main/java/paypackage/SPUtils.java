package paypackage;

import android.content.Context;

import com.example.utils.Myshared;

/**
 * Static access to the app's settings for callers that hold no Context. The values go to the
 * same file as Myshared. The application context is handed over by Myshared when it first opens
 * its file; every screen that calls put has used a Myshared just before.
 */
public class SPUtils {
	private static Context appContext;

	public static void init(Context context) {
		// The application context is kept, so the static field holds no activity.
		appContext = context.getApplicationContext();
	}

	public static void put(String key, String value) {
		// put fails until init has run.
		if (appContext == null) {
			throw new IllegalStateException("SPUtils.put before any Myshared was used");
		}
		new Myshared(appContext).saveData(key, value);
	}

	/**
	 * Needs no init: the file is opened with the caller's context.
	 */
	public static String get(Context context, String key, String defValue) {
		return new Myshared(context).getString(key, defValue);
	}
}
