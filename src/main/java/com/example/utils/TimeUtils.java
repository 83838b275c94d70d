package com.example.utils;

import com.example.model.DateInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Dates for the booking calendar (months paged around page 500) and departure time text.
 */
public class TimeUtils {
	/** The pager page that shows the base month. */
	private static final int BASE_PAGE = 500;

	public static int getCurrentYear() {
		return Calendar.getInstance().get(Calendar.YEAR);
	}

	/** 1 to 12. */
	public static int getCurrentMonth() {
		return Calendar.getInstance().get(Calendar.MONTH) + 1;
	}

	public static int getCurrentDay() {
		return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
	}

	/** The month as initCalendar reads it, "yyyy-MM". */
	public static String getFormatDate(int year, int month) {
		return year + "-" + (month < 10 ? "0" + month : "" + month);
	}

	/**
	 * The year or month (1 to 12) shown on a pager page: page 500 is baseYear/baseMonth, each page
	 * after it one month later, each page before it one month earlier.
	 */
	public static int getTimeByPosition(int position, int baseYear, int baseMonth, String type) {
		// Counts months from year 0. Base 2024/1 is 24288; page 499 gives 24287, that is year 2023
		// and month 11 + 1 = 12.
		int months = baseYear * 12 + (baseMonth - 1) + (position - BASE_PAGE);
		if ("year".equals(type)) {
			// floorDiv and floorMod keep the month in 1 to 12 even when the total is negative.
			return Math.floorDiv(months, 12);
		}
		return Math.floorMod(months, 12) + 1;
	}

	/**
	 * The grid of one month, Sunday first, in whole weeks: the days of the previous and next
	 * month that fill the first and last week have isThisMonth false. isThisDay marks today, and
	 * isWork the days found (by year, month and day) in selectable, the days that can be booked.
	 * formatDate is "yyyy-MM" (getFormatDate); month is the month counted as this month.
	 */
	public static List<DateInfo> initCalendar(String formatDate, int month, List<DateInfo> selectable)
			throws ParseException {
		Calendar cal = Calendar.getInstance();
		cal.setTime(new SimpleDateFormat("yyyy-MM").parse(formatDate));
		cal.set(Calendar.DAY_OF_MONTH, 1);
		// Days of the previous month before the 1st: 0 when the 1st is a Sunday, 6 when it is a
		// Saturday.
		int lead = cal.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		int days = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
		// Rounds up to whole weeks: lead 5 with 31 days gives (5 + 31 + 6) / 7 * 7 = 42; lead 0
		// with 28 days gives 28.
		int cells = (lead + days + 6) / 7 * 7;
		// Steps back to the Sunday that opens the grid; Calendar rolls into the previous month or
		// year.
		cal.add(Calendar.DAY_OF_MONTH, -lead);

		Calendar today = Calendar.getInstance();
		List<DateInfo> list = new ArrayList<DateInfo>();
		for (int i = 0; i < cells; i++) {
			DateInfo info = new DateInfo();
			info.setYear(cal.get(Calendar.YEAR));
			info.setMonth(cal.get(Calendar.MONTH) + 1);
			info.setDate(cal.get(Calendar.DAY_OF_MONTH));
			info.setThisMonth(info.getMonth() == month);
			info.setThisDay(info.getYear() == today.get(Calendar.YEAR)
					&& info.getMonth() == today.get(Calendar.MONTH) + 1
					&& info.getDate() == today.get(Calendar.DAY_OF_MONTH));
			info.setWork(contains(selectable, info));
			list.add(info);
			cal.add(Calendar.DAY_OF_MONTH, 1);
		}
		return list;
	}

	private static boolean contains(List<DateInfo> days, DateInfo day) {
		// With no selectable list, no day is bookable.
		if (days == null) {
			return false;
		}
		for (DateInfo d : days) {
			if (d.getYear() == day.getYear() && d.getMonth() == day.getMonth()
					&& d.getDate() == day.getDate()) {
				return true;
			}
		}
		return false;
	}

	/** A departure time as "HH:mm": "0730" gives "07:30"; a time with a colon is kept. */
	public static String getOKTime(String time) {
		if (time == null || time.contains(":") || time.length() != 4) {
			return time;
		}
		return time.substring(0, 2) + ":" + time.substring(2);
	}

	/** time ("HH:mm") plus runtime minutes, as "HH:mm" on a 24-hour clock. */
	public static String getPreTime(String time, String runtime) {
		// A null time, or one with no colon that is not four characters long, has no hm[1] here
		// and throws.
		String[] hm = getOKTime(time).split(":");
		// runtime is minutes and may be fractional; it is rounded, so "90.4" adds 90. Text that is
		// not a number throws.
		int minutes = Integer.parseInt(hm[0].trim()) * 60 + Integer.parseInt(hm[1].trim())
				+ (int) Math.round(Double.parseDouble(runtime.trim()));
		// Wraps past midnight: "23:30" plus "90" is 1500 minutes, 1500 mod 1440 = 60, giving
		// "01:00".
		minutes = Math.floorMod(minutes, 24 * 60);
		return String.format("%02d:%02d", minutes / 60, minutes % 60);
	}
}
