/*
 * Loads one line's boarding stations, destination sites and scheduled departures with a single
 * GET, fills a departure grid and two place lists from the reply, and lets the user pick one of
 * each before handing the picks to DzSchoolBusOrderFillActivity. The network callback parses the
 * reply into startList, endList and timeList, preselects the first entry of each, and posts
 * message 1 to mHandler, which builds the two place adapters. Grid, dialog and list click
 * listeners overwrite shared selection fields, and the confirm button reads them. prices and terms
 * stay index-aligned with timeList, so sel picks the matching fare and term.
 */
package com.example.newjowinway;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.adapter.DStartPlaceAdapter;
import com.example.adapter.TimeGridAdapter;
import com.example.model.PlaceModel;
import com.example.model.TimeModel;
import com.example.utils.AnalyJson;
import com.example.utils.Myshared;
import com.example.utils.StringUrl;
import com.example.utils.StringUtil;
import com.example.utils.ToastUtil;
import com.example.widgets.MyCustomProgressDialog;
import com.example.widgets.MyGridView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class XcDzTimeAndPlaceActivity extends FinalActivity implements
		View.OnClickListener {
	/** 保存起点的数据 */
	private ArrayList<PlaceModel> startList = new ArrayList<PlaceModel>();

	/** 保存车次的数据 */
	private ArrayList<TimeModel> timeList = new ArrayList<TimeModel>();

	/** 保存终点的数据 */
	private ArrayList<PlaceModel> endList = new ArrayList<PlaceModel>();

	/** 自定义进度条 */
	private MyCustomProgressDialog progress;

	@ViewInject(id = R.id.head_text, click = "btnClick")
	TextView tv_title;

	@ViewInject(id = R.id.head_back, click = "btnClick")
	TextView tv_back;

	@ViewInject(id = R.id.dz_t_p_gv_time, click = "btnClick")
	MyGridView gv_time;

	@ViewInject(id = R.id.dz_t_p_lv_start, click = "btnClick")
	ListView lv_start;

	@ViewInject(id = R.id.dz_t_p_lv_end, click = "btnClick")
	ListView lv_end;

	@ViewInject(id = R.id.dz_t_p_tv_sure, click = "btnClick")
	TextView tv_sure;

	/** 起点适配器 */
	private DStartPlaceAdapter startAdapter;
	/** 终点适配器 */
	private DStartPlaceAdapter endAdapter;
	/** 更多出发时间适配器 */
	private TimeGridAdapter moretimeAdapter;
	/** 出发时间适配器 */
	private TimeGridAdapter timeAdapter;

	private String L_id = "";// 记录车次id

	@SuppressWarnings("unused")
	private Dialog dialog;

	private String selStart = "";// 记录起点

	private String selEnd = "";// 记录终点

	private String selTime = "";// 记录出发时间

	private String dz_style;

	private String city;

	private String vsid = "";
	private String vsid2 = "";
	/**
	 * Scratch holder for the departure being parsed and never reset per entry, so a departure
	 * whose parsing throws JSONException before the price is read appends the previous departure's
	 * value to prices.
	 */
	private float price;
	private ArrayList<Float> prices = new ArrayList<Float>();// 各车次票价
	private ArrayList<String> terms = new ArrayList<String>();// 各车次学期
	/**
	 * Defaults to 0, matching the first departure preselected as selTime; grid clicks and dialog
	 * picks overwrite it with the clicked position.
	 */
	private int sel;// 选中车次在timeList中的位置
	private String school_id;// 学校id
	private String school_name;// 学校名
	private String lineid;// 线路id
	private String username;
	/**
	 * Like price, reused across departures and appended to terms once per departure.
	 */
	private String s_item;
	private String version = "";
	private String icon;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, because Android rejects window
		// features once the content is set.
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(R.layout.dz_time_place);
		// init shows the progress dialog and reads lineid, city and username, which getLineDetail
		// needs for its query.
		init();
		// Created before getLineDetail starts the request because onSuccess posts to it; being
		// built on the main thread, it runs handleMessage on the UI thread.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					// Message 1 resets the chosen departure to the first one and gives both place
					// adapters that departure's time; timeList must already hold at least one
					// item.
					L_id = timeList.get(0).getL_id();
					startAdapter = new DStartPlaceAdapter(
							XcDzTimeAndPlaceActivity.this, startList, timeList
									.get(0).getDeptime());
					lv_start.setAdapter(startAdapter);

					StringUtil.setListViewHeight(lv_start,
							XcDzTimeAndPlaceActivity.this);
					endAdapter = new DStartPlaceAdapter(
							XcDzTimeAndPlaceActivity.this, endList, timeList
									.get(0).getDeptime());
					lv_end.setAdapter(endAdapter);
					StringUtil.setListViewHeight(lv_end,
							XcDzTimeAndPlaceActivity.this);

					// Dismissed here as well as in the callbacks; nulling the field makes any
					// later dismissal skip.
					if (progress != null) {
						progress.dismiss();
						progress = null;
					}
					break;

				default:
					break;
				}
			};
		};
		// The request is asynchronous, so setlistener runs before any data arrives.
		getLineDetail();
		setlistener();
	}

	private void setlistener() {
		gv_time.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				timeAdapter.setPostion(position);
				timeAdapter.notifyDataSetChanged();
				// The fourth cell does not select a departure; it opens the dialog listing every
				// departure, and a pick there updates the same fields.
				if (position == 3) {
					showTimeChooseDialog();
				} else {
					TimeModel entity = (TimeModel) parent.getAdapter().getItem(
							position);// 获取点击的item的数据
					L_id = entity.getL_id();
					selTime = entity.getDeptime();
					sel = position;
					// Both place adapters receive the chosen departure time and are redrawn.
					startAdapter.setTime(entity.getDeptime());
					startAdapter.notifyDataSetChanged();
					endAdapter.setTime(entity.getDeptime());
					endAdapter.notifyDataSetChanged();
				}

			}
		});
		lv_start.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				startAdapter.setPostion(position);
				startAdapter.notifyDataSetChanged();
				PlaceModel entity = (PlaceModel) parent.getAdapter().getItem(position);
				// selStart and vsid together identify the boarding stop sent on by the confirm
				// button.
				selStart = entity.getPlace();
				vsid = entity.getSite_id();
			}
		});
		lv_end.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				endAdapter.setPostion(position);
				endAdapter.notifyDataSetChanged();
				PlaceModel entity = (PlaceModel) parent.getAdapter().getItem(position);
				selEnd = entity.getPlace();
				vsid2 = entity.getSite_id();

			}
		});
	}

	private void init() {
		tv_title.setText("校车查询结果");
		version = StringUtil.getCurentVersion(this);
		Intent intent = getIntent();
		icon = intent.getStringExtra("icon");
		// icon must be present in the intent; an order opened from "mineWddd" brings its own city,
		// while any other caller uses the city saved in Myshared.
		if (icon.equals("mineWddd")) {
			city = getIntent().getStringExtra("city");// 如果是来自已有定单，则取传递过来的city信息
		} else {
			city = new Myshared(this).getString("city", "");
		}
		tv_back.setOnClickListener(this);
		tv_sure.setOnClickListener(this);
		// Dismissed by whichever of onFailure, onSuccess or message 1 runs first.
		progress = MyCustomProgressDialog.createDialog(this);
		progress.show();
		lineid = getIntent().getStringExtra("id");
		school_name = getIntent().getStringExtra("school_name");
		school_id = getIntent().getStringExtra("school_id");
		username = new Myshared(getApplicationContext()).getString("userid", "");
	}

	private void getLineDetail() {
		AjaxParams params = new AjaxParams();
		params.put("meraccount", "123");// 商家帐号
		params.put("method", "123");// 接口方法名字
		params.put("v", version);// 接口版本号
		params.put("refid", "123");// 调用方所使用的ID
		params.put("secretkey", "123");
		params.put("lineid", lineid.trim());
		params.put("username", username);
		params.put("cityID", city);
		// The parameters are appended to the URL as a query string and sent as a GET.
		FinalHttp fh = new FinalHttp();
		fh.get(StringUrl.xclinedetail_ykt + "?" + params.toString(),
				new AjaxCallBack<Object>() {

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						// On failure only the progress dialog closes; the lists stay empty and
						// selTime stays "", so the confirm button shows the toast.
						super.onFailure(t, errorNo, strMsg);
						if (progress != null) {
							progress.dismiss();
							progress = null;
						}
					}

					@Override
					public void onSuccess(Object t) {
						if (progress != null) {
							progress.dismiss();
							progress = null;
						}
						// Stations, schools and departures are all parsed from the same reply
						// text, under "station", "school" and "deptime".
						if ("".equals(t.toString()) || t == null) {
						} else {
							// 解析起点的数据
							List<JSONObject> liststart = AnalyJson.getJsonList(
									t.toString(), "station");
							if (!liststart.isEmpty()) {
								for (int i = 0; i < liststart.size(); ++i) {
									PlaceModel entity = new PlaceModel();
									// A JSONException on any field is logged and the partly filled
									// entity is still added, so list positions follow the reply's
									// order.
									try {
										entity.setPlace(liststart.get(i)
												.getString("site_name"));
										entity.setRuntime(liststart.get(i)
												.getString("runtime"));
										entity.setLatitude(liststart.get(i)
												.getString("latitude"));
										entity.setLongitude(liststart.get(i)
												.getString("longitude"));
										entity.setSite_id(liststart.get(i)
												.getString("site_id"));

									} catch (JSONException e) {
										e.printStackTrace();
									}
									startList.add(entity);
								}
								// The first station is preselected so the order can be confirmed
								// without tapping the list.
								selStart = startList.get(0).getPlace();
								vsid = startList.get(0).getSite_id();
							}
							// 解析终点的数据
							List<JSONObject> listEnd = AnalyJson.getJsonList(
									t.toString(), "school");
							if (!listEnd.isEmpty()) {
								for (int i = 0; i < listEnd.size(); i++) {
									PlaceModel entityEnd = new PlaceModel();
									try {
										// Destination fields are read with
										// get().toString().trim(), and any Exception is caught,
										// unlike the station loop.
										entityEnd.setPlace(listEnd.get(i)
												.get("site_name").toString()
												.trim());
										entityEnd.setRuntime(listEnd.get(i)
												.get("runtime").toString()
												.trim());
										entityEnd.setLatitude(listEnd.get(i)
												.get("latitude").toString()
												.trim());
										entityEnd.setLongitude(listEnd.get(i)
												.get("longitude").toString()
												.trim());
										entityEnd
												.setSite_id(listEnd.get(i)
														.get("site_id")
														.toString().trim());
									} catch (Exception e) {
										e.printStackTrace();
									}
									endList.add(entityEnd);
								}
								// The first destination is preselected for the same reason as the
								// first station.
								selEnd = endList.get(0).getPlace();
								vsid2 = endList.get(0).getSite_id();
							}
							// 解析车次的数据
							List<JSONObject> listtime = AnalyJson.getJsonList(
									t.toString(), "deptime");
							// With no departures, selTime stays "" and message 1 is never sent, so
							// the place lists get no adapter.
							if (listtime.isEmpty()) {
								ToastUtil.show(XcDzTimeAndPlaceActivity.this,
										"对不起，你选择的线路未排班次！");
							} else {
								for (int i = 0; i < listtime.size(); ++i) {
									TimeModel entity = new TimeModel();
									try {
										entity.setL_id(listtime.get(i)
												.getString("L_id"));
										entity.setDeptime(listtime.get(i)
												.getString("Deptime").trim());
										// Each departure's price and s_item are kept in prices and
										// terms, at its place in timeList. A price that is not
										// numeric throws NumberFormatException, which this catch
										// does not handle.
										price = Float.parseFloat(listtime.get(
												i).getString("price"));
										s_item = listtime.get(i).getString(
												"s_term");
									} catch (JSONException e) {
										e.printStackTrace();
									}
									// prices, terms and timeList grow together, one item per
									// departure, which keeps their indexes aligned for sel.
									prices.add(price);
									terms.add(s_item);
									timeList.add(entity);
									// The grid adapter is rebuilt and message 1 sent once per
									// departure; each handling reads timeList.get(0), so every
									// pass builds the same place adapters.
									selTime = timeList.get(0).getDeptime();
									timeAdapter = new TimeGridAdapter(
											XcDzTimeAndPlaceActivity.this, timeList);
									gv_time.setAdapter(timeAdapter);

									mHandler.sendEmptyMessage(1);
								}
							}

						}

					}

				});

	}

	/**
	 * Shows every departure in a dialog; picking one closes it.
	 */
	private void showTimeChooseDialog() {
		// 加载自定义布局
		LayoutInflater factory = LayoutInflater.from(this);
		View view = factory.inflate(R.layout.dialog_time_choose, null);
		MyGridView gv = (MyGridView) view.findViewById(R.id.dialog_time_choose_grid);
		// A fresh adapter over the whole timeList is built each time the dialog opens.
		moretimeAdapter = new TimeGridAdapter(this, timeList);
		moretimeAdapter.setType(1);
		gv.setAdapter(moretimeAdapter);
		dialog = new Dialog(this, R.style.mydialogstyle);
		dialog.setContentView(view);
		dialog.show();
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Applies the same selection as a grid click, but here sel is the position in the
				// full list, which indexes prices and terms directly.
				dialog.dismiss();
				moretimeAdapter.setPostion(position);
				moretimeAdapter.notifyDataSetChanged();
				TimeModel entity = (TimeModel) parent.getAdapter().getItem(position);// 获取点击的item的数据
				L_id = entity.getL_id();
				selTime = entity.getDeptime();
				sel = position;
				startAdapter.setTime(entity.getDeptime());
				startAdapter.notifyDataSetChanged();
				endAdapter.setTime(entity.getDeptime());
				endAdapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.head_back:
			finish();
			break;
		case R.id.dz_t_p_tv_sure:
			// An empty pick means the reply lacked a station, school or departure, and the
			// no-scheduled-runs toast is reused for all three cases.
			if (selStart.equals("") || selEnd.equals("")
					|| selTime.equals("")) {
				ToastUtil.show(this, "对不起，你选择的线路未排班次！");
			} else {
				intent.setClass(XcDzTimeAndPlaceActivity.this,
						DzSchoolBusOrderFillActivity.class);
				intent.putExtra("selStart", selStart);
				intent.putExtra("selEnd", selEnd);
				intent.putExtra("selTime", selTime);
				// sel indexes prices and terms, which line up with timeList, so the fare and term
				// match the chosen departure.
				intent.putExtra("price", (float) prices.get(sel));
				intent.putExtra("L_id", L_id);
				intent.putExtra("vsid", vsid);
				intent.putExtra("vsid2", vsid2);
				intent.putExtra("school_id", school_id);
				intent.putExtra("s_item", terms.get(sel));
				intent.putExtra("lineid", lineid);
				intent.putExtra("city", city);
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

	private Handler mHandler;

}
