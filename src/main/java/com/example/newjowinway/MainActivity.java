/*
 * Builds the home screen: a tab host with four child activities, a city label filled from a single
 * location fix, a news marquee, a rotating advert banner, a silent token login and an app version
 * check. The location callback stores the city, then starts the news and advert requests. The
 * network callbacks fill fields and lists, then post message codes to mHandler, which updates the
 * views: 1 rebuilds the banner, 2 rebuilds the marquee, 3 compares versions. onRestart refreshes
 * news and adverts for the stored city, and onActivityResult applies a city picked in
 * CityChooseActivity.
 */
package com.example.newjowinway;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TabHost;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.example.adapter.ImageAdapter;
import com.example.imageview.CircleFlowIndicator;
import com.example.imageview.ViewFlow;
import com.example.model.NewsModel;
import com.example.model.VenueDetailPagerModel;
import com.example.utils.AnalyJson;
import com.example.utils.Helper;
import com.example.utils.Myshared;
import com.example.utils.StringUrl;
import com.example.utils.StringUtil;
import com.example.utils.ToastUtil;
import com.example.utils.UtilsLog;
import com.example.widgets.AlertDialog;
import com.example.widgets.ScrollFocusTextView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @category 主页面
 * */
public class MainActivity extends TabActivity implements OnClickListener,
		OnCheckedChangeListener {

	private RadioGroup radioGroup;
	private TabHost tabHost;
	private Context context;
	private ScrollFocusTextView marqueeTextView;
	private String loginexpdate;
	private ImageView main_fenxiang;
	private TextView main_location;
	/**
	 * Filled by getNotice and read by handler message 2; onRestart empties it before fetching
	 * again.
	 */
	private ArrayList<NewsModel> newsList = new ArrayList<NewsModel>();
	private Handler mHandler;
	private ViewFlow viewPager;
	/**
	 * Filled by setImage and read by handler message 1; onRestart empties it before fetching
	 * again.
	 */
	private ArrayList<VenueDetailPagerModel> pagerList = new ArrayList<VenueDetailPagerModel>();
	private ImageAdapter pageradapter;
	private LinearLayout ll_exits;

	Myshared myshared;
	private String version;
	private String token;
	private String version_id;
	private String update_content;
	private String updatetype;
	/**
	 * The fields from version_id down to url are set from the version response in updata; handler
	 * message 3 reads version_id and updatetype, and startUpgrade reads url.
	 */
	private String servertime;
	private String size;
	private String url;
	/**
	 * Current build's version code, sent to the version endpoint and compared with version_id in
	 * handler message 3.
	 */
	private static int localVersion;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);

		// init must run first, because the later steps use its context, views, version and token;
		// initTab registers the "ticket" tab that the location listener later looks up by tag.
		init();
		initLocation(context);
		setListener();
		updata();
		autoLogin();
		initTab();

		// Network callbacks fill fields, then post a what code here; the view changes happen in
		// this handler.
		mHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					if (!pagerList.isEmpty()) {
						pageradapter = new ImageAdapter(MainActivity.this,
								pagerList);
						viewPager.setAdapter(pageradapter);

						// The side buffer is set to the number of adverts, with a 4500 ms
						// auto-flow interval, starting from the first item.
						viewPager.setmSideBuffer(pagerList.size());
						CircleFlowIndicator indic = (CircleFlowIndicator) findViewById(R.id.venue_detail_viewflowindic);
						viewPager.setFlowIndicator(indic);
						viewPager.setTimeSpan(4500);
						viewPager.setSelection(0);
						viewPager.startAutoFlowTimer();
					} else {
						// With no adverts the banner adapter is removed, so the banner shows no
						// items.
						viewPager.setAdapter(null);
					}
					break;
				case 2:
					if (newsList.isEmpty()) {
						marqueeTextView.setText("");
					} else {
						// Titles are joined with a leading asterisk and three trailing spaces,
						// except the last, which gets neither; titles A, B, C give "*A   *B   C".
						StringBuffer setNews = new StringBuffer();
						for (int i = 0; i < newsList.size(); i++) {
							if (i == newsList.size() - 1) {
								setNews.append(newsList.get(i).getNewtitle());
							} else {
								setNews.append("*"
										+ newsList.get(i).getNewtitle() + "   ");
							}
						}
						marqueeTextView.setText(setNews.toString());
						// The marquee only becomes clickable once it has text; a click opens
						// GongGaoActivity through onClick.
						marqueeTextView.setOnClickListener(MainActivity.this);
					}
					break;
				case 3:
					try {
						// An upgrade is offered on any mismatch, not only when the server version
						// is newer; "N" asks first, and any other type upgrades straight away. A
						// null or non-numeric version_id throws, and the catch absorbs it, so
						// nothing happens.
						if (Integer.parseInt(version_id) != localVersion) {
							if ("N".equals(updatetype))
								createDialog();
							else
								startUpgrade();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				}
			};
		};
	}

	private void init() {
		context = getApplicationContext();
		myshared = new Myshared(context);
		version = StringUtil.getCurentVersion(context);
		localVersion = StringUtil.getCurentVersionCode(context);
		marqueeTextView = (ScrollFocusTextView) findViewById(R.id.main_activity_news);
		main_location = (TextView) findViewById(R.id.main_location);
		main_location.setOnClickListener(this);
		main_fenxiang = (ImageView) findViewById(R.id.main_fenxiang);
		main_fenxiang.setOnClickListener(this);

		radioGroup = (RadioGroup) findViewById(R.id.main_tab_group);
		viewPager = (ViewFlow) findViewById(R.id.venue_detail_viewflow);
		viewPager.setFocusable(true);
		viewPager.setFocusableInTouchMode(true);
		viewPager.requestFocus();

		ll_exits = (LinearLayout) findViewById(R.id.main_exits);

		// With no saved token the placeholder "1kong" is sent, so the login request is made even
		// before any login.
		token = myshared.getString("token", "1kong");
	}

	private void initTab() {
		tabHost = getTabHost();
		Intent intent;
		TabHost.TabSpec spec;

		intent = new Intent().setClass(context, TicketActivity.class);
		spec = tabHost.newTabSpec("ticket").setIndicator("汽车票").setContent(intent);
		tabHost.addTab(spec);

		intent = new Intent().setClass(this, YueZCActivity.class);
		spec = tabHost.newTabSpec("dz").setIndicator("用车").setContent(intent);
		tabHost.addTab(spec);

		intent = new Intent().setClass(this, WebViewActivity.class);
		spec = tabHost.newTabSpec("yzc").setIndicator("旅游直通").setContent(intent);
		tabHost.addTab(spec);

		intent = new Intent().setClass(this, MineActivity.class);
		spec = tabHost.newTabSpec("mine").setIndicator("我").setContent(intent);
		tabHost.addTab(spec);
		// Tab 0 ("ticket") is shown first, matching the first radio button.
		tabHost.setCurrentTab(0);
	}

	private void setListener() {
		// Fixed initial city text, shown until the location listener or a stored city replaces it.
		main_location.setText("青岛");
		radioGroup.setOnCheckedChangeListener(this);
	}

	/**
	 * Tries to log in again with the stored token. It is only acted on when Code is "0000": Table
	 * "0" means the token is valid, and any other value means it has expired.
	 */
	private void autoLogin() {
		AjaxParams params = new AjaxParams();
		params.put("meraccount", "123");
		params.put("method", "123");
		params.put("v", version);
		params.put("refid", "123");
		params.put("secretkey", "123");
		params.put("timestamp", "123");
		params.put("token", token);
		FinalHttp fh = new FinalHttp();
		fh.get(StringUrl.UserLoginToken + "?" + params.toString(),
				new AjaxCallBack<Object>() {
					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						ToastUtil.show(getApplicationContext(), "网络连接异常");
					}

					@Override
					public void onSuccess(Object t) {
						String code = AnalyJson.getStringResult(t.toString(),
								"Code");
						// loginCount counts successful responses; a zero count skips the expiry
						// dialog, so a first launch with no valid token shows no prompt.
						int state = myshared.getInt("loginCount", 0);
						if (code.equals("0000")) {
							String table = AnalyJson.getStringResult(
									t.toString(), "Table");
							if (table.equals("0")) {
								List<JSONObject> list = AnalyJson.getJsonList(
										t.toString(), "userinfo");
								// Only the first userinfo entry is stored; if a key is missing the
								// JSONException stops the later saves.
								if (!list.isEmpty()) {
									try {
										myshared.saveData("truename",
												list.get(0).getString(
														"truename"));
										myshared.saveData("sex", list.get(0)
												.getString("sex"));
										myshared.saveData("email", list.get(0)
												.getString("email"));
										myshared.saveData("IDcard", list.get(0)
												.getString("IDcard"));
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
								myshared.saveData(Myshared.ISLOGINSTATE, "1");
							} else {
								// Example: first run, Table "1", count 0, so no dialog and the
								// count becomes 1; next launch, Table "1", count 1, so the token
								// and userid are cleared and the user is asked to log in again.
								if (state != 0) {
									myshared.saveData(Myshared.ISLOGINSTATE,
											"0");
									myshared.removeData("token");
									myshared.removeData("userid");
									new AlertDialog(MainActivity.this).builder()
											.setTitle("亲，您的用户名已失效，请重新登陆~~")
											.setPositiveButton("确定",
													new OnClickListener() {
														@Override
														public void onClick(
																View arg0) {
															Intent intent = new Intent(
																	MainActivity.this,
																	LoginActivity.class);
															startActivity(intent);
														}
													})
											.setNegativeButton("取消",
													new OnClickListener() {
														@Override
														public void onClick(
																View arg0) {
														}
													}).show();
								}
							}
							// Runs for both Table branches, but only under Code "0000".
							state++;
							myshared.saveData("loginCount", state);
						}
					}
				});
	};

	@SuppressLint("ShowToast")
	private void updata() {
		// Without a connection only a toast is shown and no version check is made.
		if (!Helper.checkConnection(getApplicationContext()))
			ToastUtil.show(context, "网络连接失败!");
		else {
			AjaxParams params = new AjaxParams();
			params.put("meraccount", "123");
			params.put("method", "123");
			params.put("v", version);
			params.put("refid", "123");
			params.put("secretkey", "123");
			params.put("h_type", "1");
			params.put("version_id", "" + localVersion);
			FinalHttp fh = new FinalHttp();
			fh.get(StringUrl.APPVersion + "?" + params.toString(),
					new AjaxCallBack<Object>() {
						@Override
						public void onSuccess(Object t) {
							if (!"".equals(t.toString())&&null!=t) {
								List<JSONObject> lists = AnalyJson.getJsonList(
										t.toString(), "Table");
								if (!lists.isEmpty()) {
									JSONObject json = lists.get(0);
									try {
										url = json.getString("downloadurl");
										update_content = json
												.getString("update_content");
										loginexpdate = json
												.getString("loginexpdate");
										updatetype = json.getString(
												"updatetype");
										servertime = json
												.getString("servertime");
										size = json.getString("size");
										version_id = json.getString("version_id");
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
								// Sent even when Table is empty; version_id then stays null and
								// message 3 does nothing.
								mHandler.sendEmptyMessage(3);
							}
						}

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							super.onFailure(t, errorNo, strMsg);
						}
					});

		}
	}

	private void createDialog() {
		new AlertDialog(this).builder().setTitle("版本升级？")
				.setMsg(update_content)
				.setPositiveButton("确定", new OnClickListener() {

					@Override
					public void onClick(View v) {
						startUpgrade();
					}
				}).setNegativeButton("取消", new OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				}).show();
	}

	protected void startUpgrade() {
		// The static updateCaller keeps a reference to this activity for UtilsLog, set before
		// UpdateService starts.
		UtilsLog.updateCaller = this;
		Intent updateIntent = new Intent(this, UpdateService.class);
		updateIntent.putExtra("app_name", "交运行");
		updateIntent.putExtra("url", url);
		startService(updateIntent);
	}

	/**
	 * 初始化定位
	 */
	private void initLocation(Context context) {
		// 初始化client
		AMapLocationClient locationClient = new AMapLocationClient(
				getApplicationContext());
		AMapLocationClientOption mOption = new AMapLocationClientOption();
		mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);// 设置定位模式：高精度
		mOption.setGpsFirst(false);// 设置是否gps优先
		mOption.setHttpTimeOut(30000);// 设置网络请求超时时间：30秒
		mOption.setInterval(2000);// 设置定位间隔：2秒
		mOption.setNeedAddress(true);// 设置是否返回逆地理地址信息
		// With single-shot mode a single fix is delivered, so the listener runs once per onCreate.
		mOption.setOnceLocation(true);// 设置是否单次定位
		mOption.setOnceLocationLatest(false);// 设置是否等待wifi刷新
		AMapLocationClientOption
				.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);// 设置网络请求的协议
		mOption.setSensorEnable(false);// 设置是否使用传感器
		mOption.setWifiScan(true); // 设置是否开启wifi扫描
		// 设置定位参数
		locationClient.setLocationOption(mOption);
		// 设置定位监听
		locationClient.setLocationListener(locationListener);
		// 启动定位
		locationClient.startLocation();

	}

	AMapLocationListener locationListener = new AMapLocationListener() {
		@Override
		public void onLocationChanged(AMapLocation loc) {
			String location;
			// On success a trailing "市" suffix is cut off: a city ending in "市" keeps only the
			// text before that character. On any error code the fixed default city is used.
			if (loc.getErrorCode() == 0) {
				location = loc.getCity();
				if (location.contains("市")) {
					location = location.substring(0, location.indexOf("市"));
				}
			} else {
				location = "青岛";
			}
			main_location.setText(location);
			// Looks up the ticket tab's activity by its tag to set its start-city view; this needs
			// initTab to have added that tab.
			TextView t = (TextView) getLocalActivityManager()
					.getActivity("ticket").findViewById(R.id.main_startCity);
			t.setText(location);
			myshared.saveData("city", location);
			// Each fix triggers a news and an advert fetch for the found city.
			getNotice(location);
			setImage(location);
		}
	};

	/**
	 * Fetches news for a city. Entries are appended to newsList without clearing it first, unless
	 * the reply is empty; the callers that refresh clear it before calling.
	 */
	private void getNotice(String city) {
		AjaxParams params = new AjaxParams();
		params.put("meraccount", "123");
		params.put("method", "123");
		params.put("v", version);
		params.put("refid", "123");
		params.put("secretkey", "123");
		params.put("cityID", city);
		FinalHttp fh = new FinalHttp();
		fh.get(StringUrl.News + "?" + params.toString(),
				new AjaxCallBack<Object>() {
					@Override
					public void onSuccess(Object t) {

						List<JSONObject> lists = AnalyJson.getJsonList(
								t.toString(), "Table");
						if (lists.isEmpty())
							newsList.clear();
						else {
							for (int i = 0; i < lists.size(); i++) {
								NewsModel entity = new NewsModel();
								try {
									entity.setNewtitle(lists.get(i).getString(
											"newtitle"));
									entity.setNewscontent(lists.get(i)
											.getString("newscontent"));
								} catch (JSONException e) {
									e.printStackTrace();
								}
								// The entity is added even when a key is missing, and its fields
								// stay at whatever was set before the exception.
								newsList.add(entity);
							}
						}
						mHandler.sendEmptyMessage(2);
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
					}
				});
	}

	/**
	 * Fetches adverts for a city into pagerList, then posts message 1 to rebuild the banner.
	 */
	private void setImage(String city) {
		AjaxParams params = new AjaxParams();
		params.put("meraccount", "123");
		params.put("method", "123");
		params.put("v", version);
		params.put("refid", "123");
		params.put("secretkey", "123");
		params.put("cityID", city);
		FinalHttp fh = new FinalHttp();
		fh.get(StringUrl.Advertisement + "?" + params.toString(),
				new AjaxCallBack<Object>() {

					@Override
					public void onSuccess(Object t) {
						if (!"".equals(t.toString())&&null!=t) {
							List<JSONObject> lists = AnalyJson.getJsonList(
									t.toString(), "Table");
							if (lists.isEmpty()) {
								pagerList.clear();
							} else {
								for (int i = 0; i < lists.size(); i++) {
									VenueDetailPagerModel pager = new VenueDetailPagerModel();
									// An advert is added only when all four keys read without
									// error; the pager is added inside the try, so a JSONException
									// skips that entry.
									try {
										String adpic = lists.get(i)
												.getString("adpic");
										String adjumpurl = lists.get(i)
												.getString("adjumpurl");
										String createTime = lists.get(i)
												.getString("CreateTime");
										String adcomments = lists.get(i)
												.getString("adcomments");
										pager.setTime(createTime);
										pager.setTitle(adcomments);
										pager.setUrl(adjumpurl);
										pager.setPic(adpic);
										pagerList.add(pager);
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}
							// Sent after both the empty and the filled case, so the banner is
							// cleared or rebuilt to match.
							mHandler.sendEmptyMessage(1);
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
					}
				});
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.main_location:
			intent.putExtra("city", main_location.getText().toString());
			intent.putExtra("type", "1");
			intent.setClass(MainActivity.this, CityChooseActivity.class);
			// Request code 2 is what onActivityResult matches to apply the chosen city; type "1"
			// and the current city travel as extras.
			startActivityForResult(intent, 2);
			break;
		case R.id.main_activity_news:
			intent.setClass(this, GongGaoActivity.class);
			startActivity(intent);
			break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// The first two tabs show the ll_exits bar and the last two hide it; each button switches
		// by the tag set in initTab.
		switch (checkedId) {
		case R.id.main_tab_botton0:
			ll_exits.setVisibility(View.VISIBLE);
			tabHost.setCurrentTabByTag("ticket");
			break;
		case R.id.main_tab_button1:
			ll_exits.setVisibility(View.VISIBLE);
			tabHost.setCurrentTabByTag("dz");
			break;
		case R.id.main_tab_button2:
			ll_exits.setVisibility(View.GONE);
			tabHost.setCurrentTabByTag("yzc");
			break;
		case R.id.main_tab_button3:
			ll_exits.setVisibility(View.GONE);
			tabHost.setCurrentTabByTag("mine");
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 获取当前的Activity
		Activity subActivity = getLocalActivityManager().getCurrentActivity();
		// 判断它是否实现了OnTabActivityResultListener
		if (subActivity instanceof OnTabActivityResultListener) {
			// 触发subActivity的onTabActivityResult方法
			OnTabActivityResultListener listener = (OnTabActivityResultListener) subActivity;
			// Results are first forwarded to the current tab's activity when it implements
			// OnTabActivityResultListener, since child activities in a TabActivity do not get them
			// directly.
			listener.onTabActivityResult(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 2:
			try {
				// If the picker returned no data, getStringExtra throws a NullPointerException and
				// the catch restores the stored city instead.
				String city = data.getStringExtra("city");
				main_location.setText(city);
				myshared.saveData("city", city);
				// TicketActivity.instance must be set, or the same exception path is taken.
				TextView t = (TextView) TicketActivity.instance
						.findViewById(R.id.main_startCity);
				t.setText(city);
			} catch (Exception e) {
				// Fallback: re-applies the stored city, or the default if none is stored, to the
				// label and the ticket tab.
				String city = myshared.getString("city", "青岛");
				main_location.setText(city);
				myshared.saveData("city", city);
				TextView t = (TextView) TicketActivity.instance
						.findViewById(R.id.main_startCity);
				t.setText(city);
			}
			break;
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// On return to this screen the stored city, not a new location fix, drives the refresh.
		main_location.setText(myshared.getString("city", "青岛"));
		pagerList.clear();
		newsList.clear();
		getNotice(myshared.getString("city", "青岛"));
		setImage(myshared.getString("city", "青岛"));
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		int keyCode = event.getKeyCode();
		boolean b = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Only the key-down event opens the exit dialog and is consumed; the matching key-up
			// goes to the default dispatch.
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				new AlertDialog(this).builder().setTitle("确定退出吗？").setMsg("提示")
						.setPositiveButton("确定", new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								finish();
								// After finish the whole process is ended with System.exit.
								System.exit(0);
							}
						}).setNegativeButton("取消", new OnClickListener() {
							@Override
							public void onClick(View arg0) {
							}
						}).show();
				b = true;
			} else {
				b = super.dispatchKeyEvent(event);
			}
			break;
		default:
			b = super.dispatchKeyEvent(event);
			break;
		}
		return b;
	}
}
