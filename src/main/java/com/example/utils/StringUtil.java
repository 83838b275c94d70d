package com.example.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.amap.api.services.core.LatLonPoint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Version info, input checks, date text and small view helpers.
 */
public class StringUtil {

	/** Text IDCardValidate returns for a valid number. */
	private static final String VALID_ID = "合法的身份证号";

	/** First two digits of a mainland ID number: the province-level area codes. */
	private static final String[] AREA_CODES = { "11", "12", "13", "14", "15", "21", "22", "23",
			"31", "32", "33", "34", "35", "36", "37", "41", "42", "43", "44", "45", "46", "50",
			"51", "52", "53", "54", "61", "62", "63", "64", "65", "71", "81", "82", "91" };

	/** ISO 7064 MOD 11-2 weights of the first 17 digits, and the check character per remainder. */
	private static final int[] WEIGHTS = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
	/**
	 * The index is the weighted sum mod 11, e.g. a remainder of 2 expects 'X'.
	 */
	private static final String CHECK_CODES = "10X98765432";

	private static final String[] CHINESE_MONTHS = { "一月", "二月", "三月", "四月", "五月", "六月",
			"七月", "八月", "九月", "十月", "十一月", "十二月" };

	/** versionName of the installed app, "" when it cannot be read. */
	public static String getCurentVersion(Context context) {
		PackageInfo info = packageInfo(context);
		return info == null || info.versionName == null ? "" : info.versionName;
	}

	/** versionCode of the installed app, 0 when it cannot be read. */
	@SuppressWarnings("deprecation")
	public static int getCurentVersionCode(Context context) {
		PackageInfo info = packageInfo(context);
		return info == null ? 0 : info.versionCode;
	}

	private static PackageInfo packageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** A mainland mobile number: 1, then 3-9, then 9 digits. */
	public static boolean isPhone(String phone) {
		// matches() tests the whole string, so "13812345678" passes while "+8613812345678" or a
		// number with spaces does not.
		return phone != null && phone.matches("1[3-9]\\d{9}");
	}

	/** True when the person born in birthYear is 18 or older this year. */
	public static boolean IsAdult(int birthYear) {
		// Only years are compared, so someone who turns 18 later this year already counts as
		// adult.
		return Calendar.getInstance().get(Calendar.YEAR) - birthYear >= 18;
	}

	/**
	 * Checks a 15- or 18-digit ID number: digits, a real birth date not in the future, a
	 * province area code and, for 18 digits, the check character. Returns "合法的身份证号" when
	 * valid, otherwise the reason.
	 */
	public static String IDCardValidate(String idStr) throws ParseException {
		if (idStr == null || (idStr.length() != 15 && idStr.length() != 18)) {
			return "身份证号码长度应该为15位或18位";
		}
		String ai = idStr.length() == 18 ? idStr.substring(0, 17)
				: idStr.substring(0, 6) + "19" + idStr.substring(6, 15);
		// For 18 digits only the first 17 are tested here; the 18th may be X and is checked below.
		if (!ai.matches("\\d+")) {
			return "身份证15位号码都应为数字；18位号码除最后一位外都应为数字";
		}

		// Characters 6–13 of the body are the birth date yyyyMMdd.
		String birth = ai.substring(6, 14);
		int month = Integer.parseInt(birth.substring(4, 6));
		int day = Integer.parseInt(birth.substring(6, 8));
		// The month and day are checked first so that each gets its own message before the full
		// date parse.
		if (month < 1 || month > 12) {
			return "身份证月份无效";
		}
		if (day < 1 || day > 31) {
			return "身份证日期无效";
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		// Non-lenient parsing rejects a 30th of February instead of rolling it into March.
		format.setLenient(false);
		Date birthDate;
		try {
			birthDate = format.parse(birth);
		} catch (ParseException e) {
			return "身份证生日无效";
		}
		if (birthDate.after(new Date())) {
			return "身份证生日不在有效范围";
		}

		boolean areaFound = false;
		for (String code : AREA_CODES) {
			if (code.equals(ai.substring(0, 2))) {
				areaFound = true;
				break;
			}
		}
		if (!areaFound) {
			return "身份证地区编码错误";
		}

		if (idStr.length() == 18) {
			int sum = 0;
			for (int i = 0; i < 17; i++) {
				// The weighted sum of the 17 digits, taken mod 11, picks the expected last
				// character.
				sum += (ai.charAt(i) - '0') * WEIGHTS[i];
			}
			char check = CHECK_CODES.charAt(sum % 11);
			// A lower-case x is accepted as X.
			if (Character.toUpperCase(idStr.charAt(17)) != check) {
				return "身份证无效，不是合法的身份证号码";
			}
		}
		return VALID_ID;
	}

	/** The picked date "yyyy-MM-dd" in the form the server's rq parameter takes, "yyyyMMdd". */
	public static String timeFormat(String date) {
		// Fixed positions: the input must be exactly yyyy-MM-dd with one-character separators,
		// otherwise digits shift or substring throws.
		return date.substring(0, 4) + date.substring(5, 7) + date.substring(8);
	}

	/** A server date "yyyyMMdd" shown as "yyyy-MM-dd". */
	public static String timeFormat1(String date) {
		// Input shorter than 6 characters throws StringIndexOutOfBoundsException.
		return date.substring(0, 4) + "-" + date.substring(4, 6) + "-" + date.substring(6);
	}

	/**
	 * Sets the list's height to the sum of its rows and dividers, so that inside a ScrollView it
	 * shows every row. Rows are measured at the list's width, or the screen's before layout.
	 */
	public static void setListViewHeight(ListView listView, Context context) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int width = listView.getWidth() > 0 ? listView.getWidth()
				: context.getResources().getDisplayMetrics().widthPixels;
		// AT_MOST lets each row wrap its text to the width, and UNSPECIFIED lets it take its
		// natural height.
		int widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST);
		int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int total = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			// A null convertView makes the adapter build a fresh row each time, one per item, so
			// call this after the data are final.
			View item = adapter.getView(i, null, listView);
			item.measure(widthSpec, heightSpec);
			total += item.getMeasuredHeight();
		}
		if (adapter.getCount() > 1) {
			// n rows have n−1 dividers, e.g. 3 rows of 100 px with 2 px dividers give 304, plus
			// padding.
			total += listView.getDividerHeight() * (adapter.getCount() - 1);
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// getLayoutParams is null until the list sits in a layout, so call this only after the
		// view is inflated.
		params.height = total + listView.getPaddingTop() + listView.getPaddingBottom();
		listView.setLayoutParams(params);
	}

	/** The server's xy text is "longitude,latitude" (x east, y north). */
	public static LatLonPoint getLatLonPoint(String xy) {
		String[] parts = xy.split(",");
		double longitude = Double.parseDouble(parts[0].trim());
		double latitude = Double.parseDouble(parts[1].trim());
		// LatLonPoint takes latitude first, so the parts swap: "120.38,36.06" gives latitude 36.06
		// and longitude 120.38. Text without a comma throws.
		return new LatLonPoint(latitude, longitude);
	}

	/** 1 → "一月" … 12 → "十二月". */
	public static String getChineseMonth(int month) {
		// A month outside 1–12 throws ArrayIndexOutOfBoundsException.
		return CHINESE_MONTHS[month - 1];
	}
}
