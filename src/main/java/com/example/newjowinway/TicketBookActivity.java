/*
 * Shows the coach schedules between two places on one day, fetched over HTTP, and lets the user
 * narrow them by boarding station, alighting station and time of day, change the day, or book a
 * row. onCreate reads the places and day from the intent, builds popWindowHandler, then starts two
 * requests: the schedule query, and a query for the number of presale days that sets minDate and
 * maxDate. Each finished schedule query posts a message to popWindowHandler, which rebuilds the
 * station option lists and creates the three filter popups on the first message. Later reloads go
 * through getTicketBookLine with a tag other than "first", which resets every filter. The filters
 * always run over the full ticketBookList and swap in a fresh TicketBookAdapter.
 */
package com.example.newjowinway;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.adapter.MyAdapterRight;
import com.example.adapter.TicketBookAdapter;
import com.example.model.TicketBookModel;
import com.example.utils.AnalyJson;
import com.example.utils.Myshared;
import com.example.utils.StringUrl;
import com.example.utils.StringUtil;
import com.example.utils.ToastUtil;
import com.example.widgets.MyCustomProgressDialog;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * Acts as the click listener for every view registered in initView, so onClick dispatches on the
 * view id.
 */
public class TicketBookActivity extends FinalActivity implements View.OnClickListener {

	@ViewInject(id = R.id.cc_listView)
	private ListView cc_listView;
	@ViewInject(id = R.id.ticket_today)
	private Button ticket_today;
	@ViewInject(id = R.id.ticket_previous)
	private Button ticket_previous;
	@ViewInject(id = R.id.ticket_next)
	private Button ticket_next;
	@ViewInject(id = R.id.ticket_fromto)
	private TextView fromTo;
	@ViewInject(id = R.id.back)
	private TextView back;
	@ViewInject(id = R.id.ticket_cccz)
	private TextView ticket_cccz;
	@ViewInject(id = R.id.ticket_xccz)
	private TextView ticket_xccz;
	@ViewInject(id = R.id.ticket_cfsd)
	private TextView ticket_cfsd;

	@ViewInject(id = R.id.icon_nodate)
	private ImageView noDate_img;

	private LinearLayout ll_top;
	private PopupWindow popLeft;
	private PopupWindow popMid;
	private PopupWindow popRight;
	/**
	 * Options for the boarding-station popup; index 0 is "不限" (no limit) and the rest come from
	 * the loaded schedules.
	 */
	private List<String> left = new ArrayList<String>();
	/**
	 * Options for the alighting-station popup, built the same way as left from each row's end
	 * station.
	 */
	private List<String> mid = new ArrayList<String>();
	/**
	 * The four fixed time-slot options; they are added only in initPopRight, which runs once.
	 */
	private List<String> right = new ArrayList<String>();
	private ListView lv1;
	private ListView lv2;
	private ListView lv3;
	private MyAdapterRight adapterLeft;
	private MyAdapterRight adapterMid;
	private MyAdapterRight adapterRight;
	/**
	 * Unfiltered rows of the most recent query; every filter starts from this list, never from the
	 * list on screen.
	 */
	private List<TicketBookModel> ticketBookList = new ArrayList<TicketBookModel>();
	private List<TicketBookModel> ticketBookListCopy = new ArrayList<TicketBookModel>();

	/**
	 * Day as "yyyy-MM-dd", which formatTime and getBeforeAfterDate read by character position.
	 */
	private String time = "";
	/**
	 * The three current filter choices; "" or "不限" means that filter lets every row through.
	 */
	private String cfczStr = "";
	private String xcczStr = "";
	private String cfsdStr = "";

	List<TicketBookModel> screeningList = new ArrayList<TicketBookModel>();
	private int screenHeight;
	private int screenWidth;

	private String start;
	private String end;

	private String isLoginState;

	private TicketBookAdapter adapter;

	/**
	 * Stays null until the presale-day request succeeds; the catch blocks in onClick cover that
	 * case.
	 */
	private Date minDate;

	private Date maxDate;

	/**
	 * Number of days ahead that can be booked, from the first "Table" row of the presale response.
	 */
	private int presellDays = 0;

	/** 定义正在加载的progressbar */
	private MyCustomProgressDialog progress;
	/**
	 * Sent as the "v" parameter of both requests.
	 */
	private String version = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(R.layout.ticket_book);

		Intent intent = super.getIntent();
		start = intent.getStringExtra("startName");
		end = intent.getStringExtra("endName");
		time = intent.getStringExtra("ccrq");

		version = StringUtil.getCurentVersion(this);

		// Runs on the main thread. arg1 1001 marks a failed query: the option lists are left
		// alone, but the popups are still created so the filter buttons have something to show.
		popWindowHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.arg1!=1001) {
					List<TicketBookModel> ticketBookList = (List<TicketBookModel>) msg.getData().getSerializable("ticketBookList");
					// "不限" is added before the stations so it stays at index 0: removeDuplicate
					// keeps the first copy, and each reload adds it again.
					mid.add("不限");
					left.add("不限");
					for (int i = 0; i < ticketBookList.size(); i++) {
						String start = ticketBookList.get(i).getStart();
						left.add(start);
						String end = ticketBookList.get(i).getEnd();
						mid.add(end);
					}
					removeDuplicate(mid);
					removeDuplicate(left);
				}
				// The first message builds each popup; later messages only dismiss a popup that is
				// already built.
				getPopRight();
				getPopMid();
				getPopLeft();
			};
		};
		// screenWidth must be known before the popups are created, and the views must be wired
		// before the first request touches them.
		initScreenWidth();
		initView(start, end, time);
		getTicketBookLine(start, end, time, "first");
		getCalendarTime();
	}

	/**
	 * @Description:获取可预售天数
	 */
	private void getCalendarTime() {
		AjaxParams params = new AjaxParams();
		params.put("meraccount", "123");
		params.put("method", "123");
		params.put("v", version);
		params.put("refid", "123");
		params.put("secretkey", "123");
		// The presale window is requested for the starting place passed in the intent.
		params.put("cityID", start);
		FinalHttp fh = new FinalHttp();
		fh.get(StringUrl.Preselldays + "?" + params.toString(),
				new AjaxCallBack<Object>() {
					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
					}

					@Override
					public void onSuccess(Object t) {
						List<JSONObject> list = AnalyJson.getJsonList(
								t.toString(), "Table");

						try {
							// With presellDays 10, minDate is the current moment and maxDate is
							// the Date returned for ten days after today's "yyyy-MM-dd"; a bad
							// response leaves both null.
							presellDays = Integer.parseInt(list.get(0)
									.getString("preselldays"));
							SimpleDateFormat formatter = new SimpleDateFormat(
									"yyyy-MM-dd");
							minDate = new Date(System.currentTimeMillis());
							maxDate = CalendarActivity.getBeforeAfterDate(
									formatter.format(minDate), presellDays);
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				});
	}

	/**
	 * Loads schedules for one day into ticketBookList; icon "first" creates the adapter, and any
	 * other value also resets the three filters.
	 */
	private void getTicketBookLine(String start, String end, String rq,
			final String icon) {
		// Turns the day into the compact form the service takes: "yyyy-MM-dd" becomes "yyyyMMdd".
		String newQr = formatTime(rq);
		TelephonyManager telephonyManager = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		// The device id goes to the service as "membermac".
		String szImei = telephonyManager.getDeviceId();
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("meraccount", "123");
		params.put("method", "123");
		params.put("v", version);
		params.put("refid", "123");
		params.put("secretkey", "123");
		params.put("cityID", start.trim());
		params.put("zdzmc", end.trim());
		params.put("rq", newQr.trim());
		params.put("membermac", szImei);
		fh.get(StringUrl.LongDistanceScheduling + "?" + params.toString(),
				new AjaxCallBack<Object>() {
					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						// Both callbacks close the dialog opened in onStart and null the field.
						if(progress != null){
							progress.dismiss();
							progress = null;
						}
						// adapter is still null if the first load fails; the empty catch absorbs
						// that.
						try{
							ticketBookList.clear();
							adapter.notifyDataSetChanged();
						}catch(Exception e){
							
						}
						// Marks the failure so the handler creates the popups without touching the
						// option lists.
						Message msg = new Message();
						msg.arg1 = 1001;
						popWindowHandler.sendMessage(msg);
						ToastUtil.show(TicketBookActivity.this, "暂不提供服务，敬请期待~~");
					}
					
					@Override
					public void onStart() {
						progress = MyCustomProgressDialog.createDialog(TicketBookActivity.this);
						progress.show();
					}

					@Override
					public void onSuccess(Object t) {
						if(progress != null){
							progress.dismiss();
							progress = null;
						}
						String skzmc = null;
						String zdzmc = null;
						String yhpj = null;
						String cc = null;
						String qppj = null;
						String fcsj = null;
						String skzbm = null;
						String sp = null;
						String zdzbm = null;
						String lc = null;
						String cx = null;
						String cityID = null;
						try {
							String code = AnalyJson.getStringResult(
									t.toString(), "Code");
							// "0000" is the success code; any other code, or an empty table, only
							// shows the "service not available yet" toast.
							if (code.equals("0000")) {
								List<JSONObject> list = AnalyJson.getJsonList(
										t.toString(), "Table");
								if (list.isEmpty()) {
									ToastUtil
											.show(getApplicationContext(),
													"暂不提供服务，敬请期待！");
								} else {
									cc_listView.setVisibility(View.VISIBLE);
									noDate_img.setVisibility(View.GONE);
									for (int i = 0; i < list.size(); i++) {
										JSONObject o = list.get(i);
										// JSONObject.get throws on a missing key, and the empty
										// catch below then drops that row and all later ones,
										// keeping the rows already added.
										skzmc = o.get("skzmc").toString(); 
										zdzmc = o.get("zdzmc").toString();
										yhpj = o.get("yhpj").toString();
										qppj = o.get("qppj").toString();
										cc = o.get("cc").toString();
										fcsj = o.get("fcsj").toString();
										sp = o.get("sp").toString();
										skzbm = o.get("skzbm").toString();
										zdzbm = o.get("zdzbm").toString();
										lc = o.get("lc").toString();
										cx = o.get("cx").toString();
										cityID = o.get("cityID").toString();
										String ss;
										String tsfcsj = o.getString("tsfcsj");
										String etpj = o.getString("etpj");
										// Characters 11 to 15 of a timestamp shaped
										// "yyyy-MM-ddTHH:mm:ss" give "HH:mm"; a non-empty tsfcsj
										// is added in brackets, for example "08:30(x)". isInDate
										// reads the hour and minute back from the start of that
										// text.
										if ("".equals(tsfcsj)) {
											ss = fcsj.substring(11, 16);
										} else {
											ss = fcsj.substring(11, 16) + "(" + tsfcsj + ")";
										}
										
										// The date part before "T" goes to the order screen as
										// "time".
										String fcsjDate = fcsj.substring(0, fcsj.indexOf("T"));
										// A seat value of "0" becomes "无票" (no tickets); any other
										// value becomes "有票" (tickets available).
										if(sp.equals("0")){
											sp="无票";
										}else{
											sp="有票";
	
										}
										TicketBookModel tbm = new TicketBookModel("",
												skzmc, zdzmc, yhpj, qppj, cc, ss,
												sp, skzbm, zdzbm, lc, cx, cityID);
										tbm.setFcsjDate(fcsjDate);
										tbm.setTsfcsj(tsfcsj);
										tbm.setEtpj(etpj);
										ticketBookList.add(tbm);
									}
									ticketBookListCopy.addAll(ticketBookList);
								}
							} else {
								ToastUtil.show(getApplicationContext(),
										"暂不提供服务，敬请期待！");
							}
						} catch (Exception e) {
						}
						// Sent after parsing, even a partial one, so the station options match the
						// rows actually loaded.
						Message msg = new Message();
						Bundle bundle = new Bundle();
						bundle.putSerializable("ticketBookList",
								(Serializable) ticketBookList);
						msg.setData(bundle);
						popWindowHandler.sendMessage(msg);
						if (icon.equals("first")) {
							adapter = new TicketBookAdapter(
									TicketBookActivity.this, ticketBookList);
							cc_listView.setAdapter(adapter);
						} else {
							// Reloads clear every filter and mark index 0 ("不限") in each popup.
							// The popup adapters must already exist from an earlier handler
							// message, because this message is only handled after the callback
							// returns.
							cfczStr = "";
							xcczStr = "";
							cfsdStr = "";
							adapterRight.setIndex(0);
							adapterMid.setIndex(0);
							adapterLeft.setIndex(0);

							adapter = new TicketBookAdapter(
									TicketBookActivity.this, ticketBookList);
							adapter.notifyDataSetChanged();
							cc_listView.setAdapter(adapter);
						}
					}
				});
		// Registered again on each load, replacing the earlier listener.
		cc_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				Intent intent = new Intent();
				Myshared myshared = new Myshared(getApplicationContext());
				// A state of "0" opens the login screen, "1" opens the order screen, and any other
				// value does nothing.
				isLoginState = myshared.getString(Myshared.ISLOGINSTATE, "0");
				if (isLoginState.equals("0")) {
					intent.setClass(TicketBookActivity.this,
							LoginActivity.class);
					startActivity(intent);
				} else if (isLoginState.equals("1")) {
					intent.setClass(TicketBookActivity.this,
							TicketOrderActivity.class);
					// The row comes from the adapter now attached, so a filtered position maps to
					// the row actually shown.
					TicketBookModel o = (TicketBookModel) adapter
							.getItem(position);
					intent.putExtra("item", o);
					intent.putExtra("time", o.getFcsjDate());
					intent.putExtra("etpj", o.getEtpj());
					startActivity(intent);
				}
			}

		});
	}

	private String formatTime(String oldDate) {
		String year = oldDate.substring(0, 4);
		String month = oldDate.substring(5, 7);
		// The day runs from index 8 to the end, so a one-digit day without padding still works.
		String day = oldDate.substring(8, oldDate.length());
		String newDate = year + month + day;
		return newDate;
	}

	/**
	 * 得到手机屏幕的宽度，高度
	 */
	private void initScreenWidth() {
		DisplayMetrics dm = new DisplayMetrics();
		dm = getResources().getDisplayMetrics();
		screenHeight = dm.heightPixels;
		// Each popup is created as wide as the screen.
		screenWidth = dm.widthPixels;
	}

	private void initView(String start, String end, String time) {
		// ticket_today shows the day as "yyyy-MM-dd"; the previous/next buttons parse that text
		// back.
		fromTo.setText(start + "——" + end);
		ticket_today.setText(time);
		ll_top = (LinearLayout) findViewById(R.id.ll_layout);
		ticket_cccz.setOnClickListener(this);
		ticket_xccz.setOnClickListener(this);
		ticket_cfsd.setOnClickListener(this);
		back.setOnClickListener(this);
		ticket_today.setOnClickListener(this);
		ticket_previous.setOnClickListener(this);
		ticket_next.setOnClickListener(this);
	}

	private void getPopRight() {
		if (popRight != null) {
			popRight.dismiss();
		} else {
			initPopRight();
		}
	}

	private void getPopMid() {
		if (popMid != null) {
			popMid.dismiss();
		} else {
			initPopMid();
		}
	}

	private void getPopLeft() {
		if (popLeft != null) {
			popLeft.dismiss();
		} else {
			initPopLeft();
		}
	}

	/**
	 * Applies station, alighting and time-slot filters in turn, each narrowing the result of the
	 * last, and returns a new list; the input is unchanged. For example, boarding "A", alighting
	 * "不限" and a morning slot keep only rows from A that leave between 00:00 and 12:00.
	 */
	private List<TicketBookModel> getSelectList(String cfczStr,
			String xcczStr, String cfsdStr,
			List<TicketBookModel> ticketBusList) {

		List<TicketBookModel> returnList = new ArrayList<TicketBookModel>();
		// 按出发车站筛选
		if (cfczStr.equals("不限") || cfczStr.equals("")) {
			returnList.addAll(ticketBusList);
		} else {
			for (int i = 0; i < ticketBusList.size(); i++) {
				if (ticketBusList.get(i).getStart().equals(cfczStr)) {
					returnList.add(ticketBusList.get(i));
				}
			}
		}
		// 根据下车车站筛选
		if (!xcczStr.equals("不限") && !xcczStr.equals("")) {
			List<TicketBookModel> list = new ArrayList<TicketBookModel>();
			for (int i = 0; i < returnList.size(); i++) {
				if (returnList.get(i).getEnd().equals(xcczStr)) {
					list.add(returnList.get(i));
				}
			}
			returnList.clear();
			returnList.addAll(list);
		}

		// 根据不同时段进行筛选
		if (!cfsdStr.equals("不限") && !cfsdStr.equals("")) {
			List<TicketBookModel> list = new ArrayList<TicketBookModel>();
			for (int i = 0; i < returnList.size(); i++) {
				if (isInDate(returnList.get(i).getStart_time(), cfsdStr)) {
					list.add(returnList.get(i));
				}

			}
			returnList.clear();
			returnList.addAll(list);
		}
		return returnList;
	}

	/**
	 * Builds the time-slot popup: full screen width, content height, focusable so the Back key
	 * reaches the content view.
	 */
	protected void initPopRight() {
		View left_right = getLayoutInflater().inflate(R.layout.popright, null);
		left_right.setFocusable(true);
		left_right.setFocusableInTouchMode(true);
		popRight = new PopupWindow(left_right, screenWidth,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popRight.setFocusable(true);
		left_right.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) { // 如果返回键按下
					popRight.dismiss();
					backgroundAlpha(1f);
					return true;
				}
				return false;
			}
		});
		// Returns false so the touch still reaches the list rows after the popup has been
		// dismissed.
		left_right.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (null != popRight && popRight.isShowing()) {
					popRight.dismiss();
					backgroundAlpha(1f);

				}
				return false;
			}
		});
		// ---------------设置条目-----------------
		lv3 = (ListView) left_right.findViewById(R.id.lv3);
		right.add("不限");
		right.add("上午（00:00-12:00）");
		right.add("下午（12:00-18:00）");
		right.add("晚上（18:00-24:00）");
		adapterRight = new MyAdapterRight(TicketBookActivity.this, right);
		lv3.setAdapter(adapterRight);
		lv3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				cfsdStr = right.get(position);
				adapterRight.setIndex(position);
				// Keeps the other two current choices and filters again from the full list.
				List<TicketBookModel> filteredList = getSelectList(cfczStr,
						xcczStr, cfsdStr, ticketBookList);
				adapter = new TicketBookAdapter(TicketBookActivity.this,
						filteredList);
				adapter.notifyDataSetChanged();
				cc_listView.setAdapter(adapter);
				backgroundAlpha(1f);
				popRight.dismiss();
			}
		});
	}

	/**
	 * Builds the alighting-station popup over mid; because the adapter wraps that list object,
	 * later additions by the handler appear in the same list.
	 */
	protected void initPopMid() {
		View left_mid = getLayoutInflater().inflate(R.layout.popmid, null,
				false);

		left_mid.setFocusable(true);
		left_mid.setFocusableInTouchMode(true);
		popMid = new PopupWindow(left_mid, screenWidth,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popMid.setFocusable(true);
		left_mid.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) { // 如果返回键按下
					popMid.dismiss();
					backgroundAlpha(1f);
					return true;
				}
				return false;
			}
		});
		left_mid.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (null != popMid && popMid.isShowing()) {
					popMid.dismiss();
					backgroundAlpha(1f);

				}
				return false;
			}
		});
		// ---------------设置条目-----------------
		lv2 = (ListView) left_mid.findViewById(R.id.lv2);
		adapterMid = new MyAdapterRight(TicketBookActivity.this, mid);
		lv2.setAdapter(adapterMid);
		lv2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Combined with the current boarding and time choices; the filter always starts
				// again from ticketBookList.
				xcczStr = mid.get(position);
				adapterMid.setIndex(position);
				List<TicketBookModel> filteredList = getSelectList(cfczStr,
						xcczStr, cfsdStr, ticketBookList);
				adapter = new TicketBookAdapter(TicketBookActivity.this,
						filteredList);
				adapter.notifyDataSetChanged();
				cc_listView.setAdapter(adapter);
				backgroundAlpha(1f);
				popMid.dismiss();
			}
		});
	}

	/**
	 * Builds the boarding-station popup over left, with the same dismiss rules as the other two
	 * popups.
	 */
	protected void initPopLeft() {
		View left_left = getLayoutInflater().inflate(R.layout.popleft, null,
				false);

		left_left.setFocusable(true);
		left_left.setFocusableInTouchMode(true);
		popLeft = new PopupWindow(left_left, screenWidth,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popLeft.setFocusable(true);
		left_left.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) { // 如果返回键按下
					popLeft.dismiss();
					backgroundAlpha(1f);
					return true;
				}
				return false;
			}
		});
		left_left.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (null != popLeft && popLeft.isShowing()) {
					popLeft.dismiss();
					backgroundAlpha(1f);

				}
				return false;
			}
		});
		// ---------------设置条目-----------------
		lv1 = (ListView) left_left.findViewById(R.id.lv1);
		adapterLeft = new MyAdapterRight(TicketBookActivity.this, left);
		lv1.setAdapter(adapterLeft);
		lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// The list is rebuilt from ticketBookList with all three current choices.
				cfczStr = left.get(position);
				adapterLeft.setIndex(position);
				List<TicketBookModel> filteredList = getSelectList(cfczStr,
						xcczStr, cfsdStr, ticketBookList);
				adapter = new TicketBookAdapter(TicketBookActivity.this,
						filteredList);
				adapter.notifyDataSetChanged();
				cc_listView.setAdapter(adapter);
				popLeft.dismiss();
				backgroundAlpha(1f);
			}
		});
	}

	/**
	 * A touch that reaches the activity closes the first popup found showing, checked in the order
	 * left, mid, right, and undims the window.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (null != popLeft && popLeft.isShowing()) {
			popLeft.dismiss();
			backgroundAlpha(1f);
		} else if (null != popMid && popMid.isShowing()) {
			popMid.dismiss();
			backgroundAlpha(1f);
		} else if (null != popRight && popRight.isShowing()) {
			popRight.dismiss();
			backgroundAlpha(1f);
		}
		return super.onTouchEvent(event);
	}

	/**
	 * list中筛选重复值
	 * 
	 * @param list
	 */
	public void removeDuplicate(List<String> list) {
		for (int i = 0; i < list.size() - 1; i++) {
			for (int j = list.size() - 1; j > i; j--) {
				if (list.get(j).equals(list.get(i))) {
					list.remove(j);
				}
			}
		}
	}

	/**
	 * 设置popuwindow背景半透明
	 */
	private void backgroundAlpha(float bgAlpha) {
		// 0.7 dims the whole activity while a popup is open; 1 restores it.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha;
		getWindow().setAttributes(lp);
	}

	/**
	 * Takes the leading "HH:mm" of date and tests it against the slot named in name, bounds
	 * included. "12:00" passes both morning and afternoon, and "14:30" passes afternoon because 12
	 * < 14 < 18.
	 */
	public boolean isInDate(String date, String name) {
		int strDateH = Integer.parseInt(date.substring(0, 2));
		int strDateM = Integer.parseInt(date.substring(3, 5));
		String strDateBegin = "";
		String strDateEnd = "";

		if (name.contains("上午")) {
			strDateBegin = "00:00";
			strDateEnd = "12:00";
		} else if (name.contains("下午")) {
			strDateBegin = "12:00";
			strDateEnd = "18:00";
		} else if (name.contains("晚上")) {
			strDateBegin = "18:00";
			strDateEnd = "24:00";
		}
		;
		int strDateBeginH = Integer.parseInt(strDateBegin.substring(0, 2));
		int strDateBeginM = Integer.parseInt(strDateBegin.substring(3, 5));

		int strDateEndH = Integer.parseInt(strDateEnd.substring(0, 2));
		int strDateEndM = Integer.parseInt(strDateEnd.substring(3, 5));
		// The hour must lie within the slot's hour range; the branches below then check minutes
		// only at the boundary hours.
		if (strDateH >= strDateBeginH && strDateH <= strDateEndH) {
			// 当前时间小时数在开始时间和结束时间小时数之间

			if (strDateH > strDateBeginH && strDateH < strDateEndH) {
				return true;
			} else if (strDateH == strDateBeginH && strDateM >= strDateBeginM) {
				// 当前时间小时数等于开始时间小时数，并且分钟数不小于开始时间的分钟数
				return true;
			} else if (strDateH > strDateBeginH && strDateH == strDateEndH
					&& strDateM <= strDateEndM) {
				// 当前时间小时数大于开始时间的小时数并且等于结束时间小时数，并且分钟数不大于结束时间的分钟数
				return true;
			} else if (strDateH > strDateBeginH && strDateH == strDateEndH
					&& strDateM == strDateEndM) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 11 is the calendar opened from ticket_today; result 20 brings the chosen day in
		// "cxrq".
		if (requestCode == 11 && resultCode == 20) {
			ticket_today.setText(data.getStringExtra("cxrq"));
			// The list is cleared only when it has rows, which means an adapter already exists to
			// notify.
			if(!ticketBookList.isEmpty()){
				ticketBookList.clear();
				adapter.notifyDataSetChanged();
			}
			getTicketBookLine(start, end, data.getStringExtra("cxrq"), "sec");
		}
	}

	@Override
	public void onClick(View v) {
		Date date = null;
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		// The day before the one shown. minDate holds the current moment, so a Date for today can
		// come out before it; comparing the formatted days lets today through while earlier days
		// show the "already the first presale day" toast.
		case R.id.ticket_previous:
			date = CalendarActivity.getBeforeAfterDate(ticket_today.getText()
					.toString(), -1);
			DateFormat df2 = new SimpleDateFormat("yyyy-MM-dd");
			try {
				// 与预售最早日期比较
				String today = df2.format(date);
				String min = df2.format(minDate);
				boolean sameDayAsMin = today.equals(min);
				if (date.before(minDate)) {
					if (sameDayAsMin) {
						ticket_today.setText(df2.format(date));
						ticketBookList.clear();
						getTicketBookLine(start, end, df2.format(date), "sec");
					} else {
						ToastUtil.show(TicketBookActivity.this, "已是预售时期内最早一天");
					}
				} else {

					ticket_today.setText(df2.format(date));
					ticketBookList.clear();
					getTicketBookLine(start, end, df2.format(date), "sec");
				}
			} catch (Exception e) {
				// Reached when minDate is still null because presell days have not loaded. The day
				// is then changed without a bound check.
				ticket_today.setText(df2.format(date));
				ticketBookList.clear();
				getTicketBookLine(start, end, df2.format(date), "sec");
			}
			break;
		// The day after the one shown. Date.after(null) throws NullPointerException, so the catch
		// moves forward without a limit until maxDate is loaded.
		case R.id.ticket_next:
			date = CalendarActivity.getBeforeAfterDate(ticket_today.getText()
					.toString(), 1);
			DateFormat df3 = new SimpleDateFormat("yyyy-MM-dd");
			try {
				if (date.after(maxDate)) {
					ToastUtil.show(TicketBookActivity.this, "已是预售时期内最后一天");
				} else {
					ticket_today.setText(df3.format(date));
					ticketBookList.clear();
					getTicketBookLine(start, end, df3.format(date), "sec");
				}
			} catch (Exception e) {
				ticket_today.setText(df3.format(date));
				ticketBookList.clear();
				getTicketBookLine(start, end, df3.format(date), "sec");
			}
			break;
		// Opens the calendar for this starting place; the choice returns through onActivityResult
		// under request 11.
		case R.id.ticket_today:
			Intent intent = new Intent(TicketBookActivity.this,
					CalendarActivity.class);
			intent.putExtra("cityId", start);
			intent.putExtra("icon", "ticket");
			startActivityForResult(intent, 11);
			break;
		// Each filter button dims the window and shows its popup at the bottom of ll_top, offset
		// 100 pixels.
		case R.id.ticket_cccz:
			backgroundAlpha(0.7f);
			popLeft.showAtLocation(ll_top, Gravity.BOTTOM, 0, 100);
			break;
		case R.id.ticket_xccz:
			backgroundAlpha(0.7f);
			popMid.showAtLocation(ll_top, Gravity.BOTTOM, 0, 100);
			break;
		case R.id.ticket_cfsd:
			backgroundAlpha(0.7f);
			popRight.showAtLocation(ll_top, Gravity.BOTTOM, 0, 100);
			break;
		}
	}

	/**
	 * Created in onCreate before either request starts, so the callbacks always have a handler to
	 * post to.
	 */
	Handler popWindowHandler;

}
