/*
 * Returns the offline-map cache folder, amapsdk/offlineMap under the external storage root,
 * creating each missing level. It returns an empty string when external storage is not mounted.
 */
package com.example.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class OffLineMapUtils {

	/**
	 * 获取离线地图缓存目录，无SD卡时返回空串
	 */
	public static String getSdCacheDir(Context context) {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File fileDir = android.os.Environment.getExternalStorageDirectory();
			File file = new File(fileDir, "amapsdk");
			if (!file.exists()) {
				file.mkdir();
			}
			File tempFile = new File(file, "offlineMap");
			if (!tempFile.exists()) {
				tempFile.mkdir();
			}
			// The trailing slash lets callers append file names directly.
			return tempFile.toString() + "/";
		}
		return "";
	}
	
}
