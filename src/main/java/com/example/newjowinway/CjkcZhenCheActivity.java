/*
 * Lets a user book a whole vehicle for a route passed in through the launching Intent. On creation
 * it reads the route extras and queries the line service for the vehicle's price, type and seat
 * count. A Handler then either shows that data or closes the screen when the service returns
 * nothing. The user picks a passenger, a pickup place and a pickup time through child screens and
 * a time dialog, and onActivityResult copies those picks into fields. Submit checks the form and,
 * if it passes, posts an order built from the queried line fields, the passenger fields and the
 * form, then opens the payment screen with the returned order id and total.
 */
package com.example.newjowinway;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.example.model.PassengerModel;
import com.example.utils.AnalyJson;
import com.example.utils.Myshared;
import com.example.utils.StringUrl;
import com.example.utils.StringUtil;
import com.example.utils.ToastUtil;
import com.example.widgets.MyCustomProgressDialog;

import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 包车 ||整车
 *
 */
public class CjkcZhenCheActivity extends FinalActivity implements
		View.OnClickListener {

	@ViewInject(id = R.id.head_back)
	private TextView head_back;
	@ViewInject(id = R.id.head_text)
	private TextView head_text;
	/** 乘车人姓名 */
	@ViewInject(id = R.id.cjkc_zhengche_et_passname)
	private TextView cjkc_zhengche_et_passname;
	/** 联系电话 */
	@ViewInject(id = R.id.cjkc_zhengche_et_telep)
	private TextView cjkc_zhengche_et_telep;
	@ViewInject(id = R.id.cjkc_zhengche_et_add)
	private ImageView cjkc_zhengche_et_add;
	@ViewInject(id = R.id.cjkc_zhenche_chexing)
	private TextView cjkc_zhenche_chexing;
	@ViewInject(id = R.id.cjkc_zhengche_price)
	private TextView cjkc_zhengche_price;
	@ViewInject(id = R.id.cjkc_zhengche_start)
	private TextView cjkc_zhengche_start;
	@ViewInject(id = R.id.cjkc_zhengche_des)
	private TextView cjkc_zhengche_des;
	@ViewInject(id = R.id.cjkc_zhengche_count)
	private TextView cjkc_zhengche_count;
	@ViewInject(id = R.id.cjkc_zhengche_date)
	private TextView cjkc_zhengche_date;
	@ViewInject(id = R.id.cjkc_zhengche_pass_count)
	private EditText cjkc_zhengche_pass_count;
	@ViewInject(id = R.id.cjkc_zhengche_tx_geton_place)
	private EditText cjkc_zhengche_tx_geton_place;
	@ViewInject(id = R.id.cjkc_zhengche_tx_getoff_place)
	private EditText cjkc_zhengche_tx_getoff_place;
	@ViewInject(id = R.id.cjkc_zhengche_tx_geton_time)
	private TextView cjkc_zhengche_tx_geton_time;
	/** 特殊需求 */
	@ViewInject(id = R.id.cjkc_zhengche_specialneed_ed)
	private EditText cjkc_zhengche_specialneed_ed;
	@ViewInject(id = R.id.cjyz_bao_order_checkbox_lkxz)
	private CheckBox cjyz_bao_order_checkbox_lkxz;
	@ViewInject(id = R.id.cjyz_bao_order_fill_lkxz)
	private TextView cjyz_bao_order_fill_lkxz;

	@ViewInject(id = R.id.cjkc_zhengche_submit)
	private TextView cjkc_zhengche_submit;

	/*** 起点 **/
	private String start;
	/*** 终点 **/
	private String end;
	/*** 日期 **/
	private String date;
	/*** city **/
	private String city;

	/*** 乘车人id **/
	private String PassengerID = "";
	/*** username **/
	private String username;
	/*** 起点编码 **/
	private String qdzbm;
	/*** 终点编码 **/
	private String zdzbm;
	/**
	 * Taken from the "xFg" Intent extra and sent unchanged as the "Xfg" query parameter.
	 */
	private String xFg;

	/**整车价**/
	private String priceZheng;
	/**车型**/
	private String carTypeNameZheng;
	/**座位数**/
	private String siteZheng;
	/**编号**/
	private String cxbmZheng;
	/**里程**/
	private String lcZheng;
	/**线路编号**/
	private String xlbh;

	private String version;
	/**
	 * Shared by the line-query callbacks: onStart creates it, and success or failure dismisses it
	 * and sets it back to null.
	 */
	private MyCustomProgressDialog progress = null;
	private Myshared myshared = null;

	/**
	 * These three are filled only from the passenger chosen in onActivityResult and sent with the
	 * order; they stay null until a passenger is picked.
	 */
	private String getticketname;
	private String getticketCredentialsNo;
	private String getticketElectronicNo;

	/**
	 * Receives results from the line-query callbacks: 1 fills the route and vehicle views, 2 shows
	 * a toast and closes the screen.
	 */
	Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(R.layout.cjkc_zhengche_layout);

		
		// Built before init() because init starts the line query, and the query's callbacks post
		// to this handler.
		handler = new Handler(){
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// Uses the fields set in initZheng's success callback, so the views show the
				// values from the last row parsed.
				case 1:
					cjkc_zhenche_chexing.setText(carTypeNameZheng);
					cjkc_zhengche_price.setText(priceZheng + "元");
					cjkc_zhengche_start.setText(start);
					cjkc_zhengche_des.setText(end);
					cjkc_zhengche_count.setText("（限坐"+siteZheng+"人）");
					cjkc_zhengche_date.setText(date);
					break;

				// Sent both on request failure and on an empty result, so either case ends this
				// screen.
				case 2:
					ToastUtil.show(CjkcZhenCheActivity.this, "该线路暂不提供包车服务");
					CjkcZhenCheActivity.this.finish();
					break;
				}
			};
		};
		init();
	}

	/*** 请求整车数据 ***/
	private void initZheng() {
		FinalHttp http = new FinalHttp();
		AjaxParams params = new AjaxParams();
		 
		params.put("meraccount", "123");
		params.put("method", "123");
		params.put("timestamp", "585624");
		params.put("v", version);
		params.put("refid", "123");
		params.put("secretkey", "123");
		params.put("qdzbm", qdzbm);
		params.put("zdzbm", zdzbm);
		params.put("Xfg", xFg);
		params.put("rq", StringUtil.timeFormat(date));
		params.put("cityshortname", city);
		// The parameters are sent as a GET query string appended to the line-query URL.
		http.get(StringUrl.CjyzPinLine + "?" + params.toString(),
				new AjaxCallBack<Object>() {

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						if (progress != null) {
							progress.dismiss();
							progress = null;
						}
						handler.sendEmptyMessage(2);
					}

					@Override
					public void onStart() {
						super.onStart();
						progress = MyCustomProgressDialog
								.createDialog(CjkcZhenCheActivity.this);
						progress.show();
					}

					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						if (progress != null) {
							progress.dismiss();
							progress = null;
						}
						// Rows are read from the "Table1" array; an empty list leads to message 2
						// instead of 1.
						List<JSONObject> pinLineList = AnalyJson.getJsonList(
								t.toString(), "Table1");
						if (!pinLineList.isEmpty()) {
							try {
								// Each row overwrites the same fields, so with several rows the
								// last one wins. A missing key makes get() throw, which ends the
								// loop; message 1 is still sent with whatever was set before the
								// exception.
								for (int i = 0; i < pinLineList.size(); i++) {
									xlbh = pinLineList.get(i)
											.get("线路编号").toString().trim();
									// 以下字段仅校验存在，缺失时抛出异常
									pinLineList.get(i)
											.get("线路名称").toString().trim();
									pinLineList.get(i).get("起点").toString()
											.trim();
									pinLineList.get(i).get("终点").toString()
											.trim();
									pinLineList.get(i).get("途径")
											.toString().trim();
									priceZheng = pinLineList.get(i).get("整车价")
											.toString().trim();
									carTypeNameZheng = pinLineList.get(i).get("车型")
											.toString().trim();
									pinLineList.get(i).get("车型编号")
											.toString().trim();
									siteZheng = pinLineList.get(i).get("座位数")
											.toString().trim();
									cxbmZheng = pinLineList.get(i).get("编号").toString()
											.trim();
									lcZheng = pinLineList.get(i).get("里程").toString()
											.trim();
									
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							handler.sendEmptyMessage(1);
						} else {
							handler.sendEmptyMessage(2);
						}
					}
				});
	}

	/*** 初始化 ***/
	private void init() {
		// Sent as the "v" parameter in both the line query and the order.
		version = StringUtil.getCurentVersion(this);

		start = super.getIntent().getStringExtra("start");
		end = super.getIntent().getStringExtra("end");
		city = super.getIntent().getStringExtra("city");
		qdzbm = super.getIntent().getStringExtra("qdzbm");
		zdzbm = super.getIntent().getStringExtra("zdzbm");
		date = super.getIntent().getStringExtra("date");
		xFg = super.getIntent().getStringExtra("xFg");
		// Runs after the extras above are read, because the query parameters are built from them.
		initZheng();
		myshared = new Myshared(CjkcZhenCheActivity.this);
		// Falls back to "" when no "userid" is stored; the value goes into the order as
		// "username".
		username = myshared.getString("userid", "");

		// 顶部栏部分
		head_text.setText("订单填写");
		head_back.setOnClickListener(this);
		cjkc_zhengche_submit.setOnClickListener(this);
		cjyz_bao_order_fill_lkxz.setOnClickListener(this);
		cjkc_zhengche_tx_geton_time.setOnClickListener(this);
		cjkc_zhengche_et_add.setOnClickListener(this);
		cjkc_zhengche_tx_geton_place.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Request code 11 pairs with result code 21 in onActivityResult, which reads the chosen
		// passengers from the "qpr" extra.
		case R.id.cjkc_zhengche_et_add:
			Intent zengchengSelect = new Intent(CjkcZhenCheActivity.this,
					ChoosePassenger.class);
			zengchengSelect.putExtra("price", "0");
			zengchengSelect.putExtra("icon", "qpr");
			startActivityForResult(zengchengSelect, 11);
			break;

		// Request code 12 pairs with result code 5 in onActivityResult, which reads the picked
		// "address".
		case R.id.cjkc_zhengche_tx_geton_place:
			Intent searchIntent = new Intent(CjkcZhenCheActivity.this,
					KeywordSearchActivity.class);
			startActivityForResult(searchIntent, 12);
			break;

		case R.id.cjkc_zhengche_tx_geton_time:
			showTimePicker();
			break;
		case R.id.cjyz_bao_order_fill_lkxz:
			Intent allXzActivity = new Intent(CjkcZhenCheActivity.this,
					AllXzActivity.class);
			allXzActivity.putExtra("icon", 5);
			startActivity(allXzActivity);
			break;
		case R.id.head_back:
			this.finish();
			break;

		case R.id.cjkc_zhengche_submit:

			String amount = cjkc_zhengche_pass_count.getText().toString();
			// The defaults of 1000 and 0 apply only when parsing fails. An empty field is rejected
			// earlier, so they matter for non-numeric text or a seat count the line query did not
			// give, which then fail the seat limit check.
			int amountInt = 1000;
			int siteInt = 0;
			try {
				amountInt = Integer.parseInt(amount);
				siteInt = Integer.parseInt(siteZheng);
			} catch (Exception e) {
			}

			// The checks run in order and only the first failing one shows its toast, so submit()
			// runs only when every field is filled, the count fits and the notice is accepted.
			if (cjkc_zhengche_et_passname.getText().toString().trim()
					.equals("")
					|| cjkc_zhengche_et_telep.getText().toString().trim()
							.equals("")) {
				ToastUtil.show(CjkcZhenCheActivity.this, "请完善联系人信息");
			} else if (cjkc_zhengche_pass_count.getText().toString().trim()
					.equals("")) {
				ToastUtil.show(this, "请输入乘车人数");
			} else if (cjkc_zhengche_tx_geton_place.getText().toString().trim()
					.equals("")) {
				ToastUtil.show(this, "请输入上客地点");
			} else if (cjkc_zhengche_tx_getoff_place.getText().toString()
					.trim().equals("")) {
				ToastUtil.show(this, "请输入下客地点");
			} else if (cjkc_zhengche_tx_geton_time.getText().toString().trim()
					.equals("")) {
				ToastUtil.show(this, "请选择上客时间");
			} else if (amountInt > siteInt) {
				ToastUtil.show(this, "人数超过限乘坐人数，请重新输入");
				cjkc_zhengche_pass_count.setText("");
			} else if (!cjyz_bao_order_checkbox_lkxz.isChecked()) {
				ToastUtil.show(this, "请阅读并同意服务须知");
			} else {
				submit();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 提交
	 */
	private void submit() {
		String time = cjkc_zhengche_tx_geton_time.getText().toString().trim();
		// Joins the date extra and the picked "HH:mm" time with "T", e.g. a time of 06:30 gives
		// the date followed by "T06:30".
		String rq = date + "T" + time;
		final String amount = cjkc_zhengche_pass_count.getText().toString();
		FinalHttp http = new FinalHttp();
		AjaxParams params = new AjaxParams();

		params.put("meraccount", "123");
		params.put("method", "123");
		params.put("timestamp", "585624");
		params.put("v", version);
		params.put("refid", "123");
		params.put("secretkey", "123");
		params.put("username", username);
		params.put("PassengerID", PassengerID);
		params.put("getticketname", getticketname);
		params.put("getticketCredentialsNo", getticketCredentialsNo);
		params.put("getticketCredentialsType", "1");
		params.put("getticketElectronicNo", getticketElectronicNo);
		params.put("getticketpassword", "123456");
		params.put("qdzbm", qdzbm);
		params.put("zdzbm", zdzbm);
		params.put("qdzmc", start);
		params.put("zdzmc", end);
		params.put("ofg", "T");
		params.put("xlbh", xlbh);
		params.put("rq", rq);
		params.put("lc", lcZheng);
		params.put("amount", amount);
		params.put("InsuranceCount", "0");
		params.put("upaddress", cjkc_zhengche_tx_geton_place.getText()
				.toString().trim());
		String specialservices = cjkc_zhengche_specialneed_ed.getText()
				.toString().trim();
		// An empty special-needs field is sent as "X" instead of an empty value.
		if (specialservices.equals("")) {
			specialservices = "X";
		}
		params.put("specialservices", specialservices);
		params.put("cityshortname", city);
		params.put("discountID", "empty");
		params.put("cardTypeID", "empty");
		params.put("cardID", "empty");
		params.put("it_b_pay", "15");
		params.put("goaddress", cjkc_zhengche_tx_getoff_place.getText()
				.toString().trim());
		// The vehicle number and seat count come from the line query, so they hold the last row's
		// values.
		params.put("xid",cxbmZheng);
		params.put("spzws", siteZheng);

		// Unlike the line query, this sends the parameters as a POST body and shows no progress
		// dialog.
		http.post(StringUrl.CjyzZhengCheOrder, params,
				new AjaxCallBack<Object>() {

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						ToastUtil.show(CjkcZhenCheActivity.this, "提交失败");
					}

					@Override
					public void onSuccess(Object t) {
						String code = AnalyJson.getStringResult(t.toString(),
								"Code");
						// Only code "0000" counts as success; any other code shows the server's
						// "Msg" text as a toast.
						if (code.equals("0000")) {
							List<JSONObject> lists = AnalyJson.getJsonList(
									t.toString(), "Table");
							String paytype=AnalyJson.getStringResult(t.toString(), "paytype");
							try {
								// The count is the one sent with the order, which passed the submit
								// checks, so later edits of the field do not reach it.
								int count=Integer.parseInt(amount);
								// Reads the total and order id from the first row of "Table"; a
								// missing key throws JSONException, which is caught, and the
								// payment screen does not open.
								String pricetotal = lists.get(0).getString("pricetotal");
								String orderid = lists.get(0).getString("orderid");
								Intent pay = new Intent(CjkcZhenCheActivity.this,
										PayActivity.class);
								pay.putExtra("start", start);
								pay.putExtra("end", end);
								pay.putExtra("amount", count);
								pay.putExtra("zje", pricetotal);
								pay.putExtra("orderID", orderid);
								pay.putExtra("icon", "cjyz");
								pay.putExtra("paytype", paytype);
								startActivity(pay);
							} catch (JSONException e) {
								e.printStackTrace();
							}

						} else {
							String msg = AnalyJson.getStringResult(t.toString(),
									"Msg");
							ToastUtil.show(CjkcZhenCheActivity.this, msg);

						}
					}
				});
	}

	/*** 时间选择器 ***/
	private void showTimePicker() {

		// Opens at 06:00 in 24-hour mode, and the selected time arrives through the setting
		// listener.
		CustomTimePickerDialog dialog = new CustomTimePickerDialog(
				CjkcZhenCheActivity.this, setting, 6, 0, true);
		dialog.show();
	}

	/*** 分钟按间隔取整的时间选择对话框 **/
	public class CustomTimePickerDialog extends TimePickerDialog {

		/** Ignore the event triggered by calling the interval adjusting method */
		private boolean mIgnoreEvent = false;
		/** Time picker interval in minutes */
		public static final int TIME_PICKER_INTERVAL = 10;

		public CustomTimePickerDialog(Context context,
				TimePickerDialog.OnTimeSetListener callBack, int hourOfDay, int minute,
				boolean is24HourView) {
			super(context, callBack, hourOfDay, minute, is24HourView);
		}

		@Override
		public void onTimeChanged(TimePicker timePicker, int hourOfDay,
				int minute) {
			super.onTimeChanged(timePicker, hourOfDay, minute);
			// setCurrentMinute calls back into onTimeChanged, so the flag makes that nested call
			// skip rounding and stops endless recursion.
			if (!mIgnoreEvent) {
				minute = getRoundedMinute(minute);
				mIgnoreEvent = true;
				timePicker.setCurrentMinute(minute);
				mIgnoreEvent = false;
			}
		}

		/**
		 * 按时间间隔取整分钟：比下一档多1分钟时进到上一档，否则退回下一档，60归0
		 */
		public int getRoundedMinute(int minute) {
			// Worked cases with an interval of 10: 23 has floor 20 and is not 21, so it becomes
			// 20; 21 equals floor plus one, so it moves up to 30; 51 moves up to 60 and wraps to
			// 0. Only the minute changes and the hour is left as it is.
			if (minute % TIME_PICKER_INTERVAL != 0) {
				int minuteFloor = minute - (minute % TIME_PICKER_INTERVAL);
				minute = minuteFloor
						+ (minute == minuteFloor + 1 ? TIME_PICKER_INTERVAL : 0);
				if (minute == 60) {
					minute = 0;
				}
			}
			return minute;
		}
	}

	/**
	 * Writes the picked time as zero-padded "HH:mm", e.g. hour 6 and minute 0 give "06:00", which
	 * submit() later joins to the date.
	 */
	TimePickerDialog.OnTimeSetListener setting = new TimePickerDialog.OnTimeSetListener() {

		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			String t = "";
			if (hourOfDay < 10) {
				t += "0" + hourOfDay;
			} else {
				t += hourOfDay;
			}
			if (minute < 10) {
				t += ":0" + minute;
			} else {
				t += ":" + minute;
			}
			cjkc_zhengche_tx_geton_time.setText(t);
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the first passenger in the returned list is used. Its name and phone number fill
		// the contact fields and are also sent as the ticket holder's name and electronic number,
		// and its id number is sent as the credentials number.
		if (requestCode == 11 && resultCode == 21) {
			@SuppressWarnings("unchecked")
			List<PassengerModel> listpassenger = (List<PassengerModel>) data
					.getSerializableExtra("qpr");
			cjkc_zhengche_et_passname.setText(listpassenger.get(0)
					.getPassName());
			cjkc_zhengche_et_telep.setText(listpassenger.get(0).getPassTelep());
			PassengerID = listpassenger.get(0).getPassengerIDKey();

			getticketname = listpassenger.get(0).getPassName();
			getticketCredentialsNo = listpassenger.get(0).getPassId();
			getticketElectronicNo = listpassenger.get(0).getPassTelep();
		} else if (requestCode == 12 && resultCode == 5) {
			String address = data.getStringExtra("address");
			cjkc_zhengche_tx_geton_place.setText(address);
		}
	}
}
