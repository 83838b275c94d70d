/*
 * Fetches customized route lists from the server and shows them in two ListViews that a RadioGroup
 * toggles. When a row is tapped, it opens a login, detail or booking screen. The intent's dzType
 * picks one of two families of endpoints, models and adapters, "dzgj" or "dzxc". An empty start
 * name picks the city-wide list requests instead of the search by start and end coordinates. Each
 * request callback parses the JSON Table rows into model lists held in fields, builds adapters
 * over them and dismisses the shared progress dialog; the row handlers later read those same lists
 * by the tapped position.
 */
package com.example.newjowinway;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.example.adapter.DzAlreadyAdapter;
import com.example.adapter.DzAlreadyNoPlaceAdapter;
import com.example.adapter.DzNoAlreadyAdapter;
import com.example.adapter.DzNoNoPlaceAdapter;
import com.example.adapter.DzXcAlreadyAdapter;
import com.example.adapter.DzXcNoAlreadyAdapter;
import com.example.adapter.XcDzAlreadyNoPlaceAdapter;
import com.example.adapter.XcDzNoNoPlaceAdapter;
import com.example.model.RouteDetailModel;
import com.example.model.RouteModel;
import com.example.model.SchoolRouteModel;
import com.example.utils.AnalyJson;
import com.example.utils.Myshared;
import com.example.utils.StringUrl;
import com.example.utils.StringUtil;
import com.example.utils.ToastUtil;
import com.example.widgets.MyCustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class DzResultActivity extends FinalActivity implements View.OnClickListener {

	@ViewInject(id = R.id.dz_result_rg, click = "btnClick")
	RadioGroup rg;
	@ViewInject(id = R.id.dz_result_listview_already, click = "btnClick")
	ListView lv_already;
	@ViewInject(id = R.id.dz_result_listview_no, click = "btnClick")
	ListView lv_no;
	@ViewInject(id = R.id.dz_nodate, click = "butClick")
	TextView dz_nodate;
	@ViewInject(id = R.id.head_back, click = "btnClick")
	TextView tv_back;
	@ViewInject(id = R.id.head_text, click = "btnClick")
	TextView tv_title;
	@ViewInject(id = R.id.include2, click = "butClick")
	TextView fqdz;
	/**
	 * city is read from the intent in init, sent as cityID in every request, and passed on as the
	 * city extra to every screen opened from here.
	 */
	private String start, end, city;
	private String isLoginState;
	/**
	 * Either "dzgj" or "dzxc" in the branches here. It must be present in the intent, since init,
	 * onRestart and both row handlers call equals on it directly. Any other value starts no
	 * request.
	 */
	private String dzType;
	private MyCustomProgressDialog progress;
	private DzAlreadyNoPlaceAdapter alreadyNpAdapter;
	private DzNoNoPlaceAdapter noNpAdapter;
	private DzAlreadyAdapter alreadyAdapter;
	private DzNoAlreadyAdapter noAdapter;
	/**
	 * Rows for the city-wide lists shown when no start point is given. They are filled by
	 * getAlreadyRouteNoPlace and getNoRouteNoPlace and read back through the adapters in the row
	 * handlers.
	 */
	private List<RouteModel> alreadyNoPlaceList = new ArrayList<RouteModel>();
	private ArrayList<RouteModel> noNoPlaceList = new ArrayList<RouteModel>();
	/**
	 * Search results split by linestate. alreadyList pairs index for index with listalJson, and
	 * noList with listnoJson, because the row handlers fetch the raw JSON row by the tapped
	 * position.
	 */
	private List<RouteDetailModel> alreadyList = new ArrayList<RouteDetailModel>();
	private List<RouteDetailModel> noList = new ArrayList<RouteDetailModel>();
	private List<JSONObject> listalJson = new ArrayList<JSONObject>();
	private List<JSONObject> listnoJson = new ArrayList<JSONObject>();
	// 校车界面定义的线路list
	private XcDzAlreadyNoPlaceAdapter xcalreadyNpAdapter;
	private XcDzNoNoPlaceAdapter xcnoNpAdapter;
	/**
	 * School-route counterparts of the lists above. The SchoolRouteModel lists serve the no-start
	 * flow; xcAlreadyList and xcNoList pair with listalJsonxc and listnoJsonxc in the same
	 * index-aligned way.
	 */
	private List<SchoolRouteModel> xcAlreadyNoPlaceList = new ArrayList<SchoolRouteModel>();
	private ArrayList<SchoolRouteModel> xcNoNoPlaceList = new ArrayList<SchoolRouteModel>();
	private DzXcAlreadyAdapter xcalreadyAdapter;
	private DzXcNoAlreadyAdapter xcnoAdapter;
	// 映射到具体的集合
	private List<RouteDetailModel> xcAlreadyList = new ArrayList<RouteDetailModel>();
	private ArrayList<RouteDetailModel> xcNoList = new ArrayList<RouteDetailModel>();
	private List<JSONObject> listalJsonxc = new ArrayList<JSONObject>();
	private List<JSONObject> listnoJsonxc = new ArrayList<JSONObject>();
	/**
	 * Overwritten in init by the intent extras. init and onRestart treat an empty start name as
	 * the no-start flow, and any other value, null included, as the coordinate search.
	 */
	private String dz_name_start = "", dz_address_start = "", dz_name_end = "",
			dz_address_end = "";
	private String lat_s = "", lng_s = "", lat_e = "", lng_e = "";
	Handler handler;
	/**
	 * Never sent itself; it only carries flags and the server Msg between the no-start callbacks
	 * and the handler. Its fields stay set once written, so a flag from an earlier failure still
	 * counts when the other side fails later.
	 */
	Message msg1 = new Message();
	/**
	 * Filled in init from StringUtil.getCurentVersion before any request starts, and sent as the v
	 * parameter in every request.
	 */
	private String version = "";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title feature has to be requested before setContentView, because Android rejects
		// requestWindowFeature once content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dz_result);
		// The dialog is shown before init starts the requests. Whichever callback finishes first
		// dismisses it and sets the field to null, so the later callbacks skip the dismissal.
		progress = MyCustomProgressDialog.createDialog(this);
		progress.show();
		init();
		setlistener();
		// Only the no-start failure branches post to this handler, each with an empty message
		// whose what is 1.
		handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case 1:
					// The handler reads the shared msg1 field, not the incoming msg; the incoming
					// message only selects the case through its what value of 1.
					// The empty-route text shows only after both no-start requests have failed:
					// one failure sets arg2 to 1002, the other sets arg1 to 1001, and the branch
					// needs both.
					if (msg1.arg1 == 1001 && msg1.arg2 == 1002) {// 线路为空
						dz_nodate.setText(msg1.obj.toString());
						dz_nodate.setVisibility(View.VISIBLE);
						lv_already.setVisibility(View.GONE);
					}
					break;

				default:
					break;
				}
			}
		};
	}

	// 初始化控件
	private void init() {
		// Reads every query input from the intent and starts the first loads. In the no-start
		// flow, two requests run side by side, one filling lv_already and one filling lv_no; in
		// the search flow, a single request fills both lists.
		tv_title.setText("查询结果");
		version = StringUtil.getCurentVersion(this);
		city = getIntent().getStringExtra("city");
		dz_name_start = getIntent().getStringExtra("start_name");
		lat_s = getIntent().getStringExtra("start_lat");
		lng_s = getIntent().getStringExtra("start_lng");
		dz_name_end = getIntent().getStringExtra("end_name");
		lat_e = getIntent().getStringExtra("end_lat");
		lng_e = getIntent().getStringExtra("end_lng");
		dzType = getIntent().getStringExtra("dzType");
		if (dzType.equals("dzgj")) {// 代表进入的是定制购票
			if ("".equals(dz_name_start)) {// 默认进入线路界面
				getAlreadyRouteNoPlace();
				// icon 1 appends to the still-empty list on the first load; onRestart passes 2
				// instead, so the list is cleared first.
				getNoRouteNoPlace(1);
			} else {// 有起点进入查询线路界面
				getRoute();
			}
		} else if (dzType.equals("dzxc")) {// 代表进入的是定制校车
			if ("".equals(dz_name_start)) {// 默认进入线路界面
				getSchoolAlreadyRouteNoPlace();
				getSchoolNoRouteNoPlace(1);
			} else {// 有起点进入查询线路界面
				getSchoolRoute();
			}
		}
		fqdz.setOnClickListener(this);
	}

	// 初始化监听事件
	private void setlistener() {
		// The back text goes to onClick. The RadioGroup shows one list and hides the other, so
		// once a button is checked only one of lv_already and lv_no is visible.
		tv_back.setOnClickListener(this);
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() { // 切换listview

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						switch (checkedId) {
						case R.id.dz_result_rg_already:
							lv_already.setVisibility(View.VISIBLE);
							lv_no.setVisibility(View.GONE);
							break;
						case R.id.dz_result_rg_no:
							lv_already.setVisibility(View.GONE);
							lv_no.setVisibility(View.VISIBLE);
							break;
						}
					}
				});
		lv_already
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The login state is read fresh from Myshared on each tap: "0" sends the
						// user to LoginActivity, "1" opens the route screen, and any other value
						// does nothing. The item type cast from the adapter follows dz_name_start,
						// matching the request that filled this list.
						Intent intent = new Intent();
						Myshared shared = new Myshared(getApplicationContext());
						isLoginState = shared.getString(Myshared.ISLOGINSTATE,
								"0");
						if (isLoginState.equals("0")) {
							intent.setClass(DzResultActivity.this,
									LoginActivity.class);
							startActivity(intent);
						} else if (isLoginState.equals("1")) {
							if (dzType.equals("dzxc")) {// 为实现校车定制逻辑分类
								if (dz_name_start != null
										&& !"".equals(dz_name_start)) {// 有起点
									// With a start point, the list holds RouteDetailModel rows
									// from the coordinate search, and the tapped route is passed
									// both by id and as its raw JSON row.
									RouteDetailModel m = (RouteDetailModel) parent
											.getAdapter().getItem(position);
									intent.setClass(DzResultActivity.this,
											DzMapPlaceActivity1.class);
									intent.putExtra("id", m.getLineid());// 传id去显示线路在哪里
									intent.putExtra("style", 1);// 0代表不动态，1代表动态哪里
									// The item position indexes listalJsonxc directly, so that
									// list must stay in the same order and size as xcAlreadyList
									// behind the adapter.
									intent.putExtra("detail", listalJsonxc.get(
											position).toString());// 传数据过去
									intent.putExtra("xllx", "ykt");
								} else {// 无起点
									// Without a start point, the list holds SchoolRouteModel rows,
									// so the school name comes from the end field that the request
									// filled from school_name.
									SchoolRouteModel m = (SchoolRouteModel) parent
											.getAdapter().getItem(position);
									intent.setClass(DzResultActivity.this,
											XcDzTimeAndPlaceActivity.class);// 跳转Aty
																			// 校车
									intent.putExtra("icon", "as");
									intent.putExtra("id", m.getLineid());
									intent.putExtra("school_name", m.getEnd());// 传递学校名字
									intent.putExtra("school_id",
											m.getSchool_id());// 传递学校id
								}
							} else {
								if (dz_name_start != null
										&& !"".equals(dz_name_start)) {// 有起点
									RouteDetailModel m = (RouteDetailModel) parent
											.getAdapter().getItem(position);
									intent.setClass(DzResultActivity.this,
											DzMapPlaceActivity1.class);
									intent.putExtra("id", m.getLineid());// 传id去显示线路在哪里
									intent.putExtra("style", 1);// 0代表不动态，1代表动态哪里
									intent.putExtra("detail", listalJson.get(
											position).toString());// 传数据过去
									intent.putExtra("xllx", "ykt");
									intent.putExtra("lineStart", m.getQdzmc());
									intent.putExtra("lineEnd", m.getZdzmc());
								} else {// 无起点
									RouteModel m = (RouteModel) parent
											.getAdapter().getItem(position);
									intent.setClass(DzResultActivity.this,
											DzTimeAndPlaceActivity.class);
									intent.putExtra("icon", "as");
									intent.putExtra("id", m.getLineid());
									intent.putExtra("xllx", "ykt");
								}
							}
							// city and dzType are added in every branch, just before the chosen
							// activity starts.
							intent.putExtra("city", city);
							intent.putExtra("dz", dzType);
							startActivity(intent);
						}
					}
				});
		lv_no.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Uses the same login gate as the other list. style is 0 for no-start rows, which
				// carry a price but no detail, and 1 for search rows, which carry the detail JSON
				// taken by position from the matching JSON list.
				Intent intent = new Intent();
				Myshared shared = new Myshared(getApplicationContext());
				isLoginState = shared.getString(Myshared.ISLOGINSTATE, "0");
				if (isLoginState.equals("0")) {
					intent.setClass(DzResultActivity.this, LoginActivity.class);
					startActivity(intent);
				} else if (isLoginState.equals("1")) {
					if (dzType.equals("dzxc")) {// 为实现校车定制逻辑分类
						if ("".equals(dz_name_start)) {// 无起点进入购票界面
							// 设置位置
							xcnoNpAdapter.setpostion(position);
							// setpostion records the tapped row in the adapter, and
							// notifyDataSetChanged redraws the list with it before the next screen
							// opens.
							xcnoNpAdapter.notifyDataSetChanged();
							SchoolRouteModel m = (SchoolRouteModel) parent
									.getAdapter().getItem(position);
							intent.putExtra("price", m.getPrice());
							intent.putExtra("id", m.getLineid());
							intent.putExtra("style", 0);// 0代表不动态，1代表动态哪里
							intent.putExtra("school_id", m.getSchool_id());
							intent.putExtra("school_name", m.getEnd());
							intent.putExtra("linestate", m.getLinestate());
							intent.putExtra("xllx", "dkt");
						} else {// 有起点进入购票界面
							// 设置位置
							xcnoAdapter.setpostion(position);
							xcnoAdapter.notifyDataSetChanged();
							RouteDetailModel m = (RouteDetailModel) parent
									.getAdapter().getItem(position);
							intent.putExtra("id", m.getLineid());
							intent.putExtra("style", 1);// 0代表不动态，1代表动态哪里
							intent.putExtra("detail", listnoJsonxc.get(position)
									.toString());// 传数据过去
							intent.putExtra("xllx", "dkt");
							// In the search results, the school id and name come from the end
							// station code and name, zdzbm and zdzmc.
							intent.putExtra("school_id", m.getZdzbm());
							intent.putExtra("school_name", m.getZdzmc());
							intent.putExtra("linestate", m.getLinestate());
						}
					} else {
						if ("".equals(dz_name_start)) {// 无起点进入购票界面
							// 设置位置
							noNpAdapter.setpostion(position);
							noNpAdapter.notifyDataSetChanged();

							RouteModel m = (RouteModel) parent.getAdapter()
									.getItem(position);
							intent.putExtra("price", m.getPrice());
							intent.putExtra("id", m.getLineid());
							intent.putExtra("style", 0);// 0代表不动态，1代表动态哪里
							intent.putExtra("xllx", "dkt");
							intent.putExtra("linestate", m.getLinestate());
						} else {// 有起点进入购票界面
							// 设置位置
							noAdapter.setpostion(position);
							noAdapter.notifyDataSetChanged();

							RouteDetailModel m = (RouteDetailModel) parent
									.getAdapter().getItem(position);
							intent.putExtra("id", m.getLineid());
							intent.putExtra("style", 1);// 0代表不动态，1代表动态哪里
							intent.putExtra("detail",
									listnoJson.get(position).toString());// 传数据过去
							intent.putExtra("xllx", "dkt");
							intent.putExtra("linestate", m.getLinestate());
						}
					}
					intent.putExtra("city", city);
					intent.putExtra("dz", dzType);
					// The target is set after the branch extras and is the same for all four
					// branches, unlike the other list, where the target depends on the branch.
					intent.setClass(DzResultActivity.this,
							DzMapPlaceActivity1.class);
					startActivity(intent);
				}
			}
		});
	}

	// 每次点击返回再次初始化List
	protected void onRestart() {
		// Reloads on each return to this screen. The no-start flow refetches only the lv_no list,
		// with icon 2, which clears before adding; with icon 1, a list of 3 routes would become 6
		// on each return. The search flow clears its own lists inside the callback.
		super.onRestart();
		progress = MyCustomProgressDialog.createDialog(this);
		progress.show();
		if (dzType.equals("dzgj")) {
			if ("".equals(dz_name_start)) {// 默认进入线路界面
				getNoRouteNoPlace(2);
			} else {// 有起点进入查询线路界面
				getRoute();
			}
		} else if (dzType.equals("dzxc")) {
			if ("".equals(dz_name_start)) {// 默认进入线路界面
				getSchoolNoRouteNoPlace(2);
			} else {// 有起点进入查询线路界面
				getSchoolRoute();
			}
		}
	}

	/**
	 * 无起点定制校车线路
	 */
	private void getSchoolAlreadyRouteNoPlace() {
		// Loads the school-route list shown in lv_already for the no-start flow. The parameters
		// are turned into a query string by AjaxParams.toString and appended after a question
		// mark.
		AjaxParams ajaxParams = new AjaxParams(); // 请求参数
		ajaxParams.put("meraccount", "123");
		ajaxParams.put("method", "GETPAYING");
		ajaxParams.put("v", version);
		ajaxParams.put("refid", "123");
		ajaxParams.put("secretkey", "123");
		ajaxParams.put("cityID", city);
		FinalHttp fh = new FinalHttp();
		fh.get(StringUrl.xclinelist_ykt_nosite + "?" + ajaxParams.toString(),
				new AjaxCallBack<Object>() {
					public void onSuccess(Object t) {
						if (progress != null) {
							progress.dismiss();
							progress = null;
						}
						// Only Code 0000 counts as success. Any other code takes the Msg text and
						// flags the already side with arg2 set to 1002 for the handler.
						if (AnalyJson.getStringResult(t.toString(), "Code")
								.equals("0000")) {// 判断线路是否为空
							List<JSONObject> lists = AnalyJson.getJsonList(
									t.toString(), "Table");
							for (int i = 0; i < lists.size(); i++) {// 提取出来添加到列表
								SchoolRouteModel m = new SchoolRouteModel();
								// A missing key stops filling this model at that field, but the
								// partly filled model is still added, so the row count always
								// matches the Table size.
								try {
									m.setStart(lists.get(i)
											.getString("qdzmc"));
									m.setEnd(lists.get(i).getString(
											"school_name"));
									m.setPrice(lists.get(i).getString("perprice"));
									m.setLineid(lists.get(i).getString("lineid"));
									m.setLinename(lists.get(i).getString(
											"linename"));
									m.setSchool_id(lists.get(i).getString(
											"school_id"));
									m.setLinestate(lists.get(i).getString(
											"linestate"));
								} catch (JSONException e) {
									e.printStackTrace();
								}
								xcAlreadyNoPlaceList.add(m);
							}
							// 添加到Adapter中
							xcalreadyNpAdapter = new XcDzAlreadyNoPlaceAdapter(
									DzResultActivity.this, xcAlreadyNoPlaceList);
							// The list is appended to, not cleared. This request runs only from
							// init, so the list starts empty.
							lv_already.setAdapter(xcalreadyNpAdapter);
						} else {
							String result = AnalyJson.getStringResult(
									t.toString(), "Msg");
							handler.sendEmptyMessage(1);
							msg1.arg2 = 1002;
							msg1.obj = result;
						}
					}

					// A network failure only dismisses the dialog; neither list nor the
					// empty-route text changes.
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						if (progress != null) {
							progress.dismiss();
							progress = null;
						}
					}

				});
	}

	// 无起点xc
	private void getSchoolNoRouteNoPlace(final int icon) {
		// icon 1 appends rows on the first load, and icon 2 clears xcNoNoPlaceList first. Any
		// other value leaves the list as it was but still rebuilds the adapter over it.
		AjaxParams ajaxParams = new AjaxParams(); // 请求参数
		ajaxParams.put("meraccount", "123");
		ajaxParams.put("method", "GETPAYING");
		ajaxParams.put("v", version);
		ajaxParams.put("refid", "123");
		ajaxParams.put("secretkey", "123");
		ajaxParams.put("cityID", city);
		FinalHttp fh = new FinalHttp();
		fh.get(StringUrl.xclinelist_dkt_nosite + "?" + ajaxParams.toString(),
				new AjaxCallBack<Object>() {
					public void onSuccess(Object t) {
						if (progress != null) {
							progress.dismiss();
							progress = null;
						}
						if (AnalyJson.getStringResult(t.toString(), "Code")
								.equals("0000")) {// 判断线路是否为空
							List<JSONObject> lists = AnalyJson.getJsonList(
									t.toString(), "Table");
							if (1 == icon) {
								for (int i = 0; i < lists.size(); i++) {// 提取出来添加到列表
									SchoolRouteModel m = new SchoolRouteModel();
									try {
										m.setStart(lists.get(i).getString(
												"qdzmc"));
										m.setEnd(lists.get(i).getString(
												"school_name"));
										m.setPrice(lists.get(i).getString(
												"perprice"));
										m.setLineid(lists.get(i).getString(
												"lineid"));
										// Only this no-start request reads yzmseats into persons;
										// the already-side request does not.
										m.setPersons(lists.get(i).getString(
												"yzmseats"));
										m.setLinename(lists.get(i).getString(
												"linename"));
										m.setSchool_id(lists.get(i).getString(
												"school_id"));
										m.setLinestate(lists.get(i).getString(
												"linestate"));
									} catch (JSONException e) {
										e.printStackTrace();
									}
									xcNoNoPlaceList.add(m);
								}
							} else if (2 == icon) {
								xcNoNoPlaceList.clear();
								for (int i = 0; i < lists.size(); i++) {// 清空后重新添加到列表
									SchoolRouteModel m = new SchoolRouteModel();
									try {
										m.setStart(lists.get(i).getString(
												"qdzmc"));
										m.setEnd(lists.get(i).getString(
												"school_name"));
										m.setPrice(lists.get(i).getString(
												"perprice"));
										m.setLineid(lists.get(i).getString(
												"lineid"));
										m.setPersons(lists.get(i).getString(
												"yzmseats"));
										m.setLinename(lists.get(i).getString(
												"linename"));
										m.setSchool_id(lists.get(i).getString(
												"school_id"));
										m.setLinestate(lists.get(i).getString(
												"linestate"));
									} catch (JSONException e) {
										e.printStackTrace();
									}
									xcNoNoPlaceList.add(m);
								}
							}

							// 添加到Adapter中
							xcnoNpAdapter = new XcDzNoNoPlaceAdapter(
									DzResultActivity.this, xcNoNoPlaceList);
							// A fresh adapter is built over the same list object each time. It
							// replaces the adapter the lv_no row handler later calls setpostion
							// on.
							lv_no.setAdapter(xcnoNpAdapter);
						} else {
							String result = AnalyJson.getStringResult(
									t.toString(), "Msg");
							handler.sendEmptyMessage(1);
							// arg1 set to 1001 marks the no side as empty; the handler shows the
							// text only once arg2 is also 1002.
							msg1.arg1 = 1001;
							msg1.obj = result;
						}
					}

					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						if (progress != null) {
							progress.dismiss();
							progress = null;
						}
					}

				});
	}

	/**
	 * 校车有起点的路线
	 */
	private void getSchoolRoute() {
		// Searches school routes near the start and end coordinates and names, then splits the
		// Table rows into the two tabs by linestate.
		AjaxParams ajaxParams = new AjaxParams(); // 请求参数
		ajaxParams.put("meraccount", "123");
		ajaxParams.put("method", "123");
		ajaxParams.put("v", version);
		ajaxParams.put("refid", "123");
		ajaxParams.put("secretkey", "123");
		ajaxParams.put("originLatitude", lat_s);
		ajaxParams.put("originLongitude", lng_s);
		ajaxParams.put("originkeywords", dz_name_start);
		ajaxParams.put("destinationLatitude", lat_e);
		ajaxParams.put("destinationLongitude", lng_e);
		ajaxParams.put("destinationkeywords", dz_name_end);
		ajaxParams.put("cityID", city);
		FinalHttp fh = new FinalHttp();
		fh.get(StringUrl.DataSearchLocalXC + "?" + ajaxParams.toString(),
				new AjaxCallBack<Object>() {
					public void onSuccess(Object t) {
						if (progress != null) {
							progress.dismiss();
							progress = null;
						}
						if (AnalyJson.getStringResult(t.toString(), "Code")
								.equals("0000")) {
							// 重新查询时清空旧数据，避免重复
							xcAlreadyList.clear();
							xcNoList.clear();
							listalJsonxc.clear();
							listnoJsonxc.clear();
							List<JSONObject> lists;
							try {
								lists = AnalyJson.getJsonList(t.toString(),
										"Table");
								for (int i = 0; i < lists.size(); i++) {

									RouteDetailModel m = new RouteDetailModel();
									JSONObject json = lists.get(i);
									// Fields are read in order, so a missing key leaves every
									// later field null. If that happens before linestate is read,
									// the row matches no state and is dropped, and a toast is
									// shown for it.
									try {
										m.setOriginname(json
												.getString("originname"));
										m.setOrigindistance(json
												.getString("origindistance"));
										m.setOriginxy(json.getString("originxy"));
										m.setStartname(json
												.getString("startname"));
										m.setStartxy(json.getString("startxy"));
										m.setStarttime(json
												.getString("starttime"));
										m.setEndname(json.getString("endname"));
										m.setEndxy(json.getString("endxy"));
										m.setEndtime(json.getString("endtime"));
										m.setDestinationname(json
												.getString("destinationname"));
										m.setDestinationdistance(json
												.getString("destinationdistance"));
										m.setDestinationxy(json
												.getString("destinationxy"));
										m.setLineid(json.getString("lineid"));
										m.setLinestate(json
												.getString("linestate"));
										m.setQdzbm(json.getString("qdzbm"));
										m.setZdzbm(json.getString("zdzbm"));
										m.setQdzmc(json.getString("qdzmc"));
										m.setZdzmc(json.getString("zdzmc"));
										m.setLinename(json.getString("linename"));
										m.setPrice(json.getString("price"));
										m.setDcyxsj(json.getString("dcyxsj"));
										m.setYzmseats(json.getString("yzmseats"));
									} catch (JSONException e) {
										ToastUtil
												.show(getApplicationContext(),
														"暂无线路");
									}
									// Example: rows with linestate 1, 4 and 3 give one row in
									// xcNoList and one in xcAlreadyList, and the third row is kept
									// in neither. Each JSON row is added beside its model, so
									// positions stay aligned.
									if ("1".equals(m.getLinestate())
											|| "2".equals(m.getLinestate())) {// 将未发车未购的线路添加进去
										xcNoList.add(m);
										listnoJsonxc.add(json);
									} else if ("4".equals(m.getLinestate())) {// 将停止约车的线路添加进去
										xcAlreadyList.add(m);
										listalJsonxc.add(json);
									}
									// The adapters are rebuilt on every row, so after the loop the
									// lists hold the last full data; with zero rows no adapter is
									// set and the old ones are told their lists were emptied.
									xcalreadyAdapter = new DzXcAlreadyAdapter(
											DzResultActivity.this,
											xcAlreadyList);
									xcnoAdapter = new DzXcNoAlreadyAdapter(
											DzResultActivity.this, xcNoList);
									lv_already.setAdapter(xcalreadyAdapter);
									lv_no.setAdapter(xcnoAdapter);
								}
								// This is null only when no row has ever built an adapter. The two
								// adapters are always created together, so checking one is enough.
								if (xcalreadyAdapter != null) {
									xcalreadyAdapter.notifyDataSetChanged();
									xcnoAdapter.notifyDataSetChanged();
								}
							} catch (Exception e) {
								// Any other failure while parsing, such as a missing Table, lands
								// here and only shows a toast; the lists keep whatever rows were
								// added before it.
								ToastUtil.show(getApplicationContext(), "暂无线路");
							}
						} else {
							String msg = AnalyJson.getStringResult(
									t.toString(), "Msg");
							// Unlike the no-start flow, the search shows the server Msg directly,
							// without going through the handler.
							dz_nodate.setText(msg);
							dz_nodate.setVisibility(View.VISIBLE);
							lv_already.setVisibility(View.GONE);
						}
					}

					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						if (progress != null) {
							progress.dismiss();
							progress = null;
						}
					}
				});
	}

	/**
	 * 获取有起点的路线
	 */
	private void getRoute() {
		// The same search as getSchoolRoute, but for the dzgj flow, with its own endpoint and the
		// non-school adapters. Rows are split by linestate the same way.
		AjaxParams ajaxParams = new AjaxParams(); // 请求参数
		ajaxParams.put("meraccount", "123");
		ajaxParams.put("method", "123");
		ajaxParams.put("v", version);
		ajaxParams.put("refid", "123");
		ajaxParams.put("secretkey", "123");
		ajaxParams.put("originLatitude", lat_s);
		ajaxParams.put("originLongitude", lng_s);
		ajaxParams.put("originkeywords", dz_name_start);
		ajaxParams.put("destinationLatitude", lat_e);
		ajaxParams.put("destinationLongitude", lng_e);
		ajaxParams.put("destinationkeywords", dz_name_end);
		ajaxParams.put("cityID", city);
		FinalHttp fh = new FinalHttp();
		// Logs the full request URL, query parameters included.
		Log.i("www", StringUrl.DataSearchLocal + "?" + ajaxParams.toString());
		fh.get(StringUrl.DataSearchLocal + "?" + ajaxParams.toString(),
				new AjaxCallBack<Object>() {
					public void onSuccess(Object t) {
						if (progress != null) {
							progress.dismiss();
							progress = null;
						}
						if (AnalyJson.getStringResult(t.toString(), "Code")
								.equals("0000")) {
							// 重新查询时清空旧数据，避免重复
							alreadyList.clear();
							noList.clear();
							listalJson.clear();
							listnoJson.clear();
							List<JSONObject> lists;
							try {
								lists = AnalyJson.getJsonList(t.toString(),
										"Table");
								for (int i = 0; i < lists.size(); i++) {

									RouteDetailModel m = new RouteDetailModel();
									JSONObject json = lists.get(i);
									try {
										m.setOriginname(json
												.getString("originname"));
										m.setOrigindistance(json
												.getString("origindistance"));
										m.setOriginxy(json.getString("originxy"));
										m.setStartname(json
												.getString("startname"));
										m.setStartxy(json.getString("startxy"));
										m.setStarttime(json
												.getString("starttime"));
										m.setEndname(json.getString("endname"));
										m.setEndxy(json.getString("endxy"));
										m.setEndtime(json.getString("endtime"));
										m.setDestinationname(json
												.getString("destinationname"));
										m.setDestinationdistance(json
												.getString("destinationdistance"));
										m.setDestinationxy(json
												.getString("destinationxy"));
										m.setLineid(json.getString("lineid"));
										m.setLinestate(json
												.getString("linestate"));
										m.setQdzbm(json.getString("qdzbm"));
										m.setZdzbm(json.getString("zdzbm"));
										m.setQdzmc(json.getString("qdzmc"));
										m.setZdzmc(json.getString("zdzmc"));
										m.setLinename(json.getString("linename"));
										m.setPrice(json.getString("price"));
										m.setDcyxsj(json.getString("dcyxsj"));
										m.setYzmseats(json.getString("yzmseats"));
									} catch (JSONException e) {
										ToastUtil
												.show(getApplicationContext(),
														"暂无线路");
									}
									if ("1".equals(m.getLinestate())
											|| "2".equals(m.getLinestate())) {// 将未发车未购的线路添加进去
										noList.add(m);
										listnoJson.add(json);
									} else if ("4".equals(m.getLinestate())) {// 将停止约车的线路添加进去
										alreadyList.add(m);
										listalJson.add(json);
									}
									// The adapters are rebuilt inside the loop for each row; with
									// an empty Table no adapter is set, so the old ones are told
									// their lists were emptied.
									alreadyAdapter = new DzAlreadyAdapter(
											DzResultActivity.this, alreadyList);
									noAdapter = new DzNoAlreadyAdapter(
											DzResultActivity.this, noList);
									lv_already.setAdapter(alreadyAdapter);
									lv_no.setAdapter(noAdapter);
								}
								if (alreadyAdapter != null) {
									alreadyAdapter.notifyDataSetChanged();
									noAdapter.notifyDataSetChanged();
								}
							} catch (Exception e) {
								ToastUtil.show(getApplicationContext(), "暂无线路");
							}
						} else {
							String msg = AnalyJson.getStringResult(
									t.toString(), "Msg");
							dz_nodate.setText(msg);
							dz_nodate.setVisibility(View.VISIBLE);
							lv_already.setVisibility(View.GONE);
						}
					}

					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						if (progress != null) {
							progress.dismiss();
							progress = null;
						}
					}
				});
	}

	/**
	 * Loads the dzgj no-start list for lv_already. It mirrors getSchoolAlreadyRouteNoPlace, but
	 * with RouteModel rows that take the end from zdzmc instead of school_name.
	 */
	private void getAlreadyRouteNoPlace() {
		AjaxParams ajaxParams = new AjaxParams(); // 请求参数
		ajaxParams.put("meraccount", "123");
		ajaxParams.put("method", "123");
		ajaxParams.put("v", version);
		ajaxParams.put("refid", "123");
		ajaxParams.put("secretkey", "123");
		ajaxParams.put("cityID", city);
		FinalHttp fh = new FinalHttp();
		fh.get(StringUrl.linelist_ykt_nosite + "?" + ajaxParams.toString(),
				new AjaxCallBack<Object>() {
					public void onSuccess(Object t) {
						if (progress != null) {
							progress.dismiss();
							progress = null;
						}
						if (AnalyJson.getStringResult(t.toString(), "Code")
								.equals("0000")) {// 判断线路是否为空
							List<JSONObject> lists = AnalyJson.getJsonList(
									t.toString(), "Table");
							for (int i = 0; i < lists.size(); i++) {// 提取出来添加到列表
								RouteModel m = new RouteModel();
								try {
									m.setStart(lists.get(i)
											.getString("qdzmc"));
									m.setEnd(lists.get(i).getString("zdzmc"));
									m.setPrice(lists.get(i).getString("price"));
									m.setLineid(lists.get(i).getString("lineid"));
									m.setLinestate(lists.get(i).getString(
											"linestate"));
								} catch (JSONException e) {
									e.printStackTrace();
								}
								alreadyNoPlaceList.add(m);
							}
							// 添加到Adapter中
							alreadyNpAdapter = new DzAlreadyNoPlaceAdapter(
									DzResultActivity.this, alreadyNoPlaceList);
							lv_already.setAdapter(alreadyNpAdapter);
						} else {
							String result = AnalyJson.getStringResult(
									t.toString(), "Msg");
							handler.sendEmptyMessage(1);
							msg1.arg2 = 1002;
							msg1.obj = result;
						}
					}

					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						if (progress != null) {
							progress.dismiss();
							progress = null;
						}
					}

				});
	}

	// 无起点
	private void getNoRouteNoPlace(final int icon) {
		// The dzgj counterpart of getSchoolNoRouteNoPlace for lv_no. icon follows the same rule: 1
		// appends on the first load, and 2 clears first on restart.
		AjaxParams ajaxParams = new AjaxParams(); // 请求参数
		ajaxParams.put("meraccount", "123");
		ajaxParams.put("method", "123");
		ajaxParams.put("v", version);
		ajaxParams.put("refid", "123");
		ajaxParams.put("secretkey", "123");
		ajaxParams.put("cityID", city);
		FinalHttp fh = new FinalHttp();
		fh.get(StringUrl.linelist_dkt_nosite + "?" + ajaxParams.toString(),
				new AjaxCallBack<Object>() {
					public void onSuccess(Object t) {
						if (progress != null) {
							progress.dismiss();
							progress = null;
						}
						if (AnalyJson.getStringResult(t.toString(), "Code")
								.equals("0000")) {// 判断线路是否为空
							List<JSONObject> lists = AnalyJson.getJsonList(
									t.toString(), "Table");
							if (1 == icon) {
								for (int i = 0; i < lists.size(); i++) {// 提取出来添加到列表
									RouteModel m = new RouteModel();
									try {
										m.setStart(lists.get(i)
												.getString("qdzmc"));
										m.setEnd(lists.get(i)
												.getString("zdzmc"));
										m.setPrice(lists.get(i).getString(
												"price"));
										m.setLineid(lists.get(i).getString(
												"lineid"));
										m.setPersons(lists.get(i).getString(
												"yzmseats"));
										m.setLinestate(lists.get(i).getString(
												"linestate"));
									} catch (JSONException e) {
										e.printStackTrace();
									}
									noNoPlaceList.add(m);
								}
							} else if (2 == icon) {
								noNoPlaceList.clear();
								for (int i = 0; i < lists.size(); i++) {// 清空后重新添加到列表
									RouteModel m = new RouteModel();
									try {
										m.setStart(lists.get(i)
												.getString("qdzmc"));
										m.setEnd(lists.get(i)
												.getString("zdzmc"));
										m.setPrice(lists.get(i).getString(
												"price"));
										m.setLineid(lists.get(i).getString(
												"lineid"));
										m.setPersons(lists.get(i).getString(
												"yzmseats"));
										m.setLinestate(lists.get(i).getString(
												"linestate"));
									} catch (JSONException e) {
										e.printStackTrace();
									}
									noNoPlaceList.add(m);
								}
							}

							// 添加到Adapter中
							noNpAdapter = new DzNoNoPlaceAdapter(
									DzResultActivity.this, noNoPlaceList);
							lv_no.setAdapter(noNpAdapter);
						} else {
							String result = AnalyJson.getStringResult(
									t.toString(), "Msg");
							handler.sendEmptyMessage(1);
							msg1.arg1 = 1001;
							msg1.obj = result;
						}
					}

					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						if (progress != null) {
							progress.dismiss();
							progress = null;
						}
					}

				});
	}

	@Override
	public void onClick(View v) {
		Intent i = new Intent();
		switch (v.getId()) {
		case R.id.head_back:
			finish();
			break;
		case R.id.include2:
			i.setClass(DzResultActivity.this, LaunchCustom.class);
			i.putExtra("dz", dzType);
			i.putExtra("city", city);
			startActivity(i);
			break;
		}
	}
}
