/*
 * Lets the user pick one travel date on a single-selection calendar and returns it to the calling
 * activity as a yyyy-MM-dd string. onCreate first allows only today and tomorrow. Then, based on
 * the "icon" extra, it sends one server request whose callback re-initialises the picker with a
 * wider range. Both request callbacks share the progress dialog field, which onStart creates and
 * the success or failure handler dismisses. The static date helper adds a day to each upper bound
 * so the last allowed day can still be selected.
 */
package com.example.newjowinway;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;

import com.example.utils.AnalyJson;
import com.example.utils.StringUrl;
import com.example.utils.StringUtil;
import com.example.utils.ToastUtil;
import com.example.widgets.MyCustomProgressDialog;
import com.squareup.timessquare.CalendarPickerView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * 日历
 */
public class CalendarActivity extends Activity {

	/**
	 * Re-initialised by whichever server callback succeeds, so the final range comes from the
	 * server, not from onCreate.
	 */
	private CalendarPickerView calendar;
	private String icon;
	private MyCustomProgressDialog progress;
	private String version = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(R.layout.calendar);
		calendar = (CalendarPickerView) findViewById(R.id.calendar_view);

		icon = super.getIntent().getStringExtra("icon");
		version = StringUtil.getCurentVersion(this);

		// The picker's maxDate is exclusive, so today plus one day leaves only today selectable
		// until a server range arrives.
		Date maxDate = this.getBeforeAfterDate(this.ConvertToString(new Date()), 1);

		calendar.init(new Date(), maxDate).inMode(CalendarPickerView.SelectionMode.SINGLE).withSelectedDate(new Date());

		// Any icon value other than these two keeps the default range and sends no request.
		if (icon.equals("cjyz")) {
			this.initCalendarCjyz(super.getIntent().getStringExtra("qdzbm"), super.getIntent().getStringExtra("zdzbm"),
					super.getIntent().getStringExtra("cityId"));
		} else if (icon.equals("ticket")) {
			this.initCalendar(super.getIntent().getStringExtra("cityId"));
		}
		
		this.findViewById(R.id.done_button).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The date is formatted as yyyy-MM-dd and returned with result code 20 under the
				// key "cxrq".
				String selectedDate = ConvertToString(calendar.getSelectedDate());
				Intent intent = new Intent();
				intent.putExtra("cxrq", selectedDate);
				CalendarActivity.this.setResult(20, intent);
				CalendarActivity.this.finish();
			}
		});
	}

	/** 获取预售天数的方法：在购票时用到 */
	private void initCalendar(String cityId) {
		AjaxParams params = new AjaxParams();
		params.put("meraccount", "123");
		params.put("method", "123");
		params.put("v", version);
		params.put("refid", "123");
		params.put("secretkey", "123");
		params.put("cityID", cityId);
		FinalHttp fh = new FinalHttp();
		fh.get(StringUrl.Preselldays + "?" + params.toString(), new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				progress.dismiss();
				ToastUtil.show(getApplicationContext(), "获取预售天数失败");
			}

			@Override
			public void onStart() {
				progress = MyCustomProgressDialog.createDialog(CalendarActivity.this);
				progress.show();
			}

			@Override
			public void onSuccess(Object t) {

				/* 最大日期为今天加上预售天数再加一天 */
				if (progress != null) {
					progress.dismiss();
					progress = null;
				}
				// Only the first row of the "Table" array is read.
				List<JSONObject> list = AnalyJson.getJsonList(t.toString(), "Table");
				int presellDays = 0;
				try {
					// If the list is empty or the field is missing or not numeric, the exception
					// is swallowed and presellDays stays 0, so only today can be chosen.
					presellDays = Integer.parseInt(list.get(0).getString("preselldays"));
				} catch (Exception e) {
					e.printStackTrace();
				}

				Date minDate = new Date(System.currentTimeMillis());
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
				// For example, a presell value of 5 gives a max of today plus 6, which makes today
				// plus 5 the last selectable day.
				Date maxDate = getBeforeAfterDate(formatter.format(minDate), presellDays + 1);
				calendar.init(minDate, maxDate).inMode(CalendarPickerView.SelectionMode.SINGLE).withSelectedDate(minDate);
			}
		});

	}

	/** 获取预售日期范围的方法：icon 为 cjyz 时用到 */
	private void initCalendarCjyz(String qdzbm, String zdzbm, String city) {
		AjaxParams params = new AjaxParams();
		params.put("meraccount", "123");
		params.put("method", "123");
		params.put("v", version);
		params.put("refid", "123");
		params.put("secretkey", "123");
		params.put("qdzbm", qdzbm);
		params.put("zdzbm", zdzbm);
		params.put("cityshortname", city);
		FinalHttp fh = new FinalHttp();
		fh.get(StringUrl.CjyzRqfw + "?" + params.toString(), new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				progress.dismiss();
				ToastUtil.show(getApplicationContext(), "获取预售天数失败");
			}

			@Override
			public void onStart() {
				progress = MyCustomProgressDialog.createDialog(CalendarActivity.this);
				progress.show();
			}

			@Override
			public void onSuccess(Object t) {
				
				progress.dismiss();
				String code = AnalyJson.getStringResult(t.toString(), "Code");
				
				// The range is only read when Code equals "0000". "7777" returns its message to
				// the caller, and any other code closes the screen with a toast.
				if (code.equals("0000")) {
					
					String beginDate = AnalyJson.getStringResult(t.toString(), "Begindate").trim();
					String endDate = AnalyJson.getStringResult(t.toString(), "Enddate").trim();

					Log.i("www",beginDate+":"+endDate);
					
					if(!beginDate.equals("")&&!endDate.equals("")){
						
						// Begindate is expected as eight digits yyyyMMdd. ConvertToDate returns
						// null if it cannot be parsed.
						Date minDate = ConvertToDate(beginDate);
						
						//最大日期为结束日期（yyyyMMdd）加一天
						String year = endDate.substring(0,4);
						// Enddate is split as four year digits, two month digits and the rest as
						// the day, then rebuilt as yyyy-MM-dd for getBeforeAfterDate.
						String month = endDate.substring(4,6);
						String day = endDate.substring(6,endDate.length());
						
						Date maxDate = getBeforeAfterDate(year+"-"+month+"-"+day, 1);
						calendar.init(minDate, maxDate).inMode(CalendarPickerView.SelectionMode.SINGLE).withSelectedDate(minDate);
					}else{
						
						// An empty begin or end date means there is nothing to show, so the
						// activity closes without setting a result.
						CalendarActivity.this.finish();
						ToastUtil.show(getApplicationContext(), "暂无预售日期");
					}
				} else {
					
					if (code.equals("7777")) {
						
						Intent intent = new Intent();
						String msg = AnalyJson.getStringResult(t.toString(), "Msg");
						intent.putExtra("msg", msg);
						// Result code 30 carries the server's "Msg" text under the key "msg".
						CalendarActivity.this.setResult(30, intent);
						CalendarActivity.this.finish();
					} else {
						
						CalendarActivity.this.finish();
						ToastUtil.show(getApplicationContext(), "获取预售天数失败");
					}
				}
			}
		});

	}

	/**
	 * 在 yyyy-MM-dd 格式的日期上加指定天数（负数为减）
	 * 
	 * @param datestr
	 * @param day
	 * @return 计算后的日期
	 */
	public static java.sql.Date getBeforeAfterDate(String datestr, int day) {
		java.sql.Date olddate;
		java.sql.Date newdate;
		int Year = 0;
		int Month = 0;
		int Day = 0;
		int NewDay = 0;
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");

		try {
			// Strict parsing rejects impossible input such as a month of 13, which then surfaces
			// as a RuntimeException instead of a silently shifted date.
			df.setLenient(false);
			olddate = new java.sql.Date(df.parse(datestr).getTime());
		} catch (ParseException e) {
			throw new RuntimeException("日期转换错误"); // 如果不能转换,抛出异常
		}

		Calendar cal = new GregorianCalendar();
		cal.setTime(olddate);
		Year = cal.get(Calendar.YEAR);
		Month = cal.get(Calendar.MONTH);
		Day = cal.get(Calendar.DATE);
		// 日期减 如果不够减会将月变动
		NewDay = Day + day;
		cal.set(Calendar.YEAR, Year);
		cal.set(Calendar.MONTH, Month);
		// GregorianCalendar is lenient by default, so a day past the month's end rolls over. For
		// example, day 31 plus 1 in a 31-day month becomes day 1 of the next month, and a negative
		// offset rolls back in the same way.
		cal.set(Calendar.DATE, NewDay);
		// java.sql.Date extends java.util.Date, so callers can pass the result straight to the
		// picker.
		newdate = new java.sql.Date(cal.getTimeInMillis());

		return newdate;
	}

	public Date ConvertToDate(String strDate) {
		Date date = null;
		DateFormat df = new SimpleDateFormat("yyyyMMdd");
		try {
			// Returns null when the text is not in yyyyMMdd form, because the exception is only
			// printed.
			date = df.parse(strDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}

	public String ConvertToString(Date date) {
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		return df.format(date);
	}

}
