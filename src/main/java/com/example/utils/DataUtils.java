package com.example.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

import com.example.model.DateInfo;

import java.util.List;

/**
 * Screen size and calendar marks.
 */
public class DataUtils {

	public static int getScreenWidth(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

	/**
	 * Marks day (of the shown month) as the flagged day of the grid: its cell gets isThisDay, the
	 * other cells lose it.
	 */
	public static void setDayFlag(List<DateInfo> list, int day) {
		for (DateInfo info : list) {
			// Leading and trailing cells of the neighbouring months reuse dates 1–31. isThisMonth
			// keeps the next month's 5th from being flagged along with this month's 5th.
			info.setThisDay(info.isThisMonth() && info.getDate() == day);
		}
	}
}
