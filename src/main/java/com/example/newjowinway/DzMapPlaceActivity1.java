/*
 * Shows a bus or school-bus line on a map with its stops, price and departure times, and lets the
 * user sign up for the line or go on to an order screen. onCreate builds a Handler, then init
 * reads the intent extras and picks a path by the dz, style and xllx values: it either fetches the
 * line's stops over HTTP or builds a RouteDetailModel from the detail JSON extra, sometimes after
 * fetching departure times. On success these paths end by sending Handler message 1, 2 or 3, which
 * refreshes the views and starts an asynchronous driving-route search. onDriveRouteSearched then
 * draws the first returned path and marks its waypoints. The fields json, entity, placeList and
 * wayList carry data between these steps, and the s_* fields and yktPlaceId feed the sure button
 * in onClick.
 */
package com.example.newjowinway;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.MapsInitializer;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.example.adapter.MapPlaceAdapter;
import com.example.adapter.TimeGridAdapter;
import com.example.model.PlaceModel;
import com.example.model.RouteDetailModel;
import com.example.model.TimeModel;
import com.example.utils.AnalyJson;
import com.example.utils.Myshared;
import com.example.utils.OffLineMapUtils;
import com.example.utils.StringUrl;
import com.example.utils.StringUtil;
import com.example.utils.ToastUtil;
import com.example.widgets.MultiDirectionSlidingDrawer;
import com.example.widgets.MyDrivingRouteOverlay;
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

/**
 * Implements the click listener for the back and sure buttons, and the route-search listener to
 * receive the drive route; only the drive callback does any work.
 */
public class DzMapPlaceActivity1 extends FinalActivity implements View.OnClickListener, RouteSearch.OnRouteSearchListener {
	/**
	 * Set from the style extra and checked only for 0 and 1. Style 0 shows the stop list and
	 * offers sign-up, style 1 shows the start/end panel; any other value leaves both panels as
	 * they are.
	 */
	private int style;
	private String version = "";
	@ViewInject(id = R.id.drawer, click = "btnClick")
	MultiDirectionSlidingDrawer drawer;
	@ViewInject(id = R.id.head_back, click = "btnClick")
	TextView tv_back;
	@ViewInject(id = R.id.head_text, click = "btnClick")
	TextView tv_title;
	@ViewInject(id = R.id.dz_map_place_tv_place, click = "btnClick")
	TextView tv_price;
	@ViewInject(id = R.id.dz_map_place_sure, click = "btnClick")
	TextView tv_sure;
	@ViewInject(id = R.id.dz_t_p_gv_time, click = "btnClick")
	MyGridView gv_time;
	/**
	 * Filled by setPlaceYktPlace from the departure-time response and shown in gv_time; its first
	 * entry supplies yktPlaceId.
	 */
	private ArrayList<TimeModel> timeList=new ArrayList<TimeModel>();
	private TimeGridAdapter timeAdapter;

	/**
	 * l_id is the trimmed id extra, sent as lineid by the stop requests and by submit.
	 */
	private String l_id, school_name, school_id;
	private String city;
	/**
	 * Read from the intent; submit compares it with "2" to choose between opening the
	 * time-and-place screen and showing a success toast.
	 */
	private String linestate;
	private AMap aMap;
	private UiSettings mUiSettings;
	private MapView mapView;
	private RouteSearch routeSearch;
	private LatLonPoint startPoint = null;
	private LatLonPoint endPoint = null;
	/**
	 * Waypoints for the drive query, filled by searchRouteGetPlace or searchRouteNoPlace just
	 * before searchRouteResult builds the query from this list.
	 */
	private List<LatLonPoint> wayList = new ArrayList<LatLonPoint>();
	private ProgressDialog progDialog = null;
	private DriveRouteResult driveRouteResult;
	/**
	 * Passed unchanged as the drive mode of every query.
	 */
	private int drivingMode = 0;
	private LinearLayout ll_pen;
	private String dz_style, xllx;
	private Handler mHandler;
	private TextView tv_juli1, tv_juli2;
	@ViewInject(id = R.id.dz_timer_layout, click = "btnClick")
	LinearLayout dz_timer_layout;
	private TextView tv_origin, tv_start, tv_end, tv_destination;
	private Myshared myshared = new Myshared(this);
	private String username = "";
	/**
	 * Overwritten for each departure-time entry in xcSetPlaceYktPlace, so they hold the last
	 * entry; onClick forwards them to the school-bus order screen.
	 */
	private String s_time, s_price, s_lid, s_item;
	/**
	 * Built from the detail JSON by the set*Place methods; read by Handler message 2 and by
	 * searchRouteGetPlace.
	 */
	private RouteDetailModel entity;

	/**
	 * Parsed detail extra, set only in the style 1 branches; onClick reads station codes and names
	 * from it again.
	 */
	private JSONObject json;
	private View pen_view;
	private ListView lv_place;
	/**
	 * Stops in response order, shared with mapPlaceAdapter; searchRouteNoPlace uses the first stop
	 * as the start and the last as the end.
	 */
	private List<PlaceModel> placeList = new ArrayList<PlaceModel>();
	private MapPlaceAdapter mapPlaceAdapter;
	/**
	 * L_id of the first departure time, passed as l_id to DzOrderFillActivity.
	 */
	private String yktPlaceId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because window features cannot be requested once content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dz_map_place);
		MapsInitializer.sdcardDir = OffLineMapUtils.getSdCacheDir(this);
		mapView = (MapView) findViewById(R.id.dz_map_place_map_way);
		// MapView needs the activity's lifecycle calls forwarded to it; this call and the
		// overrides below forward onCreate, onResume, onPause, onSaveInstanceState and onDestroy.
		mapView.onCreate(savedInstanceState);
		// Built without a Looper argument, so it handles messages on the thread that creates it,
		// the main thread here; HTTP callbacks post to it to update views. Messages 1 and 3 are
		// handled alike and differ only in which request sent them.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					mapPlaceAdapter.notifyDataSetChanged();
					searchRouteNoPlace();
					break;
				case 2:
					// Fills the start/end panel from entity and adds "m" after both distances,
					// then plans the route origin, start, end, destination.
					tv_origin.setText(entity.getOriginname() + "（出发地）");
					tv_start.setText(entity.getStartname());
					tv_end.setText(entity.getEndname());
					tv_destination.setText(entity.getDestinationname()
							+ "（目的地）");
					tv_juli1.setText(entity.getOrigindistance() + "m");
					tv_juli2.setText(entity.getDestinationdistance() + "m");
					searchRouteGetPlace();
					break;
				case 3:
					mapPlaceAdapter.notifyDataSetChanged();
					searchRouteNoPlace();
					break;
				default:
					break;
				}
			}
		};
		// Runs last because the requests it starts reply through mHandler.
		init();
	}

	private void init() {
		username = myshared.getString("userid","");
		version = StringUtil.getCurentVersion(this);
		// On first use, getMap also supplies the UI settings that are changed below.
		if (aMap == null) {
			aMap = mapView.getMap();
			mUiSettings = aMap.getUiSettings();
		}
		dz_style = getIntent().getStringExtra("dz");
		style = getIntent().getIntExtra("style", 0);
		// 拿到l_id公共接口
		l_id = getIntent().getStringExtra("id").trim();
		xllx = getIntent().getStringExtra("xllx");
		city = getIntent().getStringExtra("city");
		tv_title.setText("查询结果");
		tv_back.setOnClickListener(this);
		tv_sure.setOnClickListener(this);
		// 地图相关定位
		routeSearch = new RouteSearch(this);
		routeSearch.setRouteSearchListener(this);
		// 设置放大缩小按钮位置
		mUiSettings.setZoomPosition(1);
		pen_view = LayoutInflater.from(this).inflate(R.layout.pen_content, null);
		lv_place = (ListView) findViewById(R.id.pen_listview);
		ll_pen = (LinearLayout) findViewById(R.id.pen_linearlayout);
		tv_origin = (TextView) findViewById(R.id.pen_tv_origin);
		tv_start = (TextView) findViewById(R.id.pen_tv_start);
		tv_end = (TextView) findViewById(R.id.pen_tv_end);
		tv_destination = (TextView) findViewById(R.id.pen_tv_destination);
		tv_juli1 = (TextView) findViewById(R.id.pen_content_tv_juli_1);
		tv_juli2 = (TextView) findViewById(R.id.pen_content_tv_juli_2);
		// Opened at once so the result panel shows before any request returns.
		drawer.open();
		// 定制校车进来
		if (dz_style.equals("dzxc")) {
			if (style == 0) {
				tv_price.setText("每日单程：约 ￥"
						+ getIntent().getStringExtra("price"));
				linestate = getIntent().getStringExtra("linestate");
				school_name = getIntent().getStringExtra("school_name");
				school_id = getIntent().getStringExtra("school_id");
				// Shows the stop list and hides the start/end panel; the adapter shares placeList,
				// so the fetch callback only has to notify it.
				lv_place.setVisibility(LinearLayout.VISIBLE);
				ll_pen.setVisibility(LinearLayout.GONE);
				mapPlaceAdapter=new MapPlaceAdapter(DzMapPlaceActivity1.this,placeList);
				lv_place.setAdapter(mapPlaceAdapter);
				xcSetPlaceNoPlace();
			} else {
				// 先查看线路类型定制或一卡通
				if (1==style) {
					lv_place.setVisibility(LinearLayout.GONE);
					ll_pen.setVisibility(LinearLayout.VISIBLE);
					// If parsing or any key read fails here, xcSetPlaceDktPlace is skipped and no
					// route is drawn.
					if (xllx.equals("dkt")) {
						try {
							json = new JSONObject(getIntent().getStringExtra(
									"detail"));
							tv_price.setText("每日单程：约￥" + json.getString("price"));
							linestate = getIntent().getStringExtra("linestate");
							school_id = json.getString("zdzbm");
							school_name = json.getString("zdzmc");
							xcSetPlaceDktPlace();
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else if (xllx.equals("ykt")) {
						// 根据详情获取价格和 获取发车时间
						try {
							json = new JSONObject(getIntent()
									.getStringExtra("detail"));
							tv_price.setText("每日单程：￥"
									+ json.getString("price"));
							school_id = json.getString("zdzbm");
							school_name = json.getString("zdzmc");
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Called outside the try, so the request is tried even when reading the
						// price or school fields failed.
						xcSetPlaceYktPlace();
					}
				}
			}
			// 定制公交
		} else if (dz_style.equals("dzgj")) {
		if(style==0){
				tv_price.setText("每日单程：约 ￥"+getIntent().getStringExtra("price"));
				linestate=getIntent().getStringExtra("linestate");
				lv_place.setVisibility(LinearLayout.VISIBLE);
				ll_pen.setVisibility(LinearLayout.GONE);
				mapPlaceAdapter=new MapPlaceAdapter(DzMapPlaceActivity1.this,placeList);
				lv_place.setAdapter(mapPlaceAdapter);
				setPlaceNoPlace();
			}else{
				// 先查看线路类型定制或一卡通
				if (1==style) {
					lv_place.setVisibility(LinearLayout.GONE);
					ll_pen.setVisibility(LinearLayout.VISIBLE);
					if (xllx.equals("dkt")) {
						try {
							json = new JSONObject(getIntent().getStringExtra("detail"));
							tv_price.setText("每日单程：约￥" + json.getString("price"));
							linestate = getIntent().getStringExtra("linestate");
							mapPlaceAdapter=new MapPlaceAdapter(DzMapPlaceActivity1.this,placeList);
							lv_place.setAdapter(mapPlaceAdapter);
							setPlaceDktPlace();
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else if (xllx.equals("ykt")) {
						// 根据详情获取价格和 获取发车时间线路id去找发车时间
						try {
							json = new JSONObject(getIntent().getStringExtra("detail"));
							tv_price.setText("每日单程：￥" + json.getString("price"));
							// Only this branch shows the departure-time grid, which
							// setPlaceYktPlace fills.
							dz_timer_layout.setVisibility(LinearLayout.VISIBLE);
							gv_time.setVisibility(LinearLayout.VISIBLE);
							setPlaceYktPlace();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}

	/**
	 * Copies the detail JSON into entity, then asks the ykt line-detail endpoint for the line's
	 * departure times by lineid and city. A missing detail key throws before the request, so
	 * nothing is fetched and no route is drawn.
	 */
	private void setPlaceYktPlace() {
		entity = new RouteDetailModel();
		try {
			entity.setOriginname(json.getString("originname"));
			entity.setOrigindistance(json.getString("origindistance"));
			entity.setOriginxy(json.getString("originxy"));
			entity.setStartname(json.getString("startname"));
			entity.setStartxy(json.getString("startxy"));
			entity.setStarttime(json.getString("starttime"));
			entity.setEndname(json.getString("endname"));
			entity.setEndxy(json.getString("endxy"));
			entity.setEndtime(json.getString("endtime"));
			entity.setDestinationname(json.getString("destinationname"));
			entity.setDestinationdistance(json.getString("destinationdistance"));
			entity.setDestinationxy(json.getString("destinationxy"));
			entity.setLineid(json.getString("lineid"));
			entity.setLinestate(json.getString("linestate"));
			entity.setQdzbm(json.getString("qdzbm"));
			entity.setZdzbm(json.getString("zdzbm"));
			entity.setQdzmc(json.getString("qdzmc"));
			entity.setZdzmc(json.getString("zdzmc"));
			entity.setLinename(json.getString("linename"));
			entity.setPrice(json.getString("price"));
			entity.setDcyxsj(json.getString("dcyxsj"));
			entity.setYzmseats(json.getString("yzmseats"));
			AjaxParams params = new AjaxParams();
			params.put("meraccount", "123");
			params.put("method", "123");
			params.put("v", version);
			params.put("refid", "123");
			params.put("secretkey", "123");
			params.put("lineid", entity.getLineid());
			params.put("cityID", city);
			FinalHttp fh = new FinalHttp();
			fh.get(StringUrl.linedetail_ykt + "?" + params.toString(),
					new AjaxCallBack<Object>() {
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							super.onFailure(t, errorNo, strMsg);
						}
						public void onSuccess(Object t) {
							super.onSuccess(t);
							// Each deptime object becomes a TimeModel; if L_id or Deptime is
							// missing, the model is still added with whatever was set.
							List<JSONObject> listtime = AnalyJson.getJsonList(
									t.toString(), "deptime");
							for (int i = 0; i < listtime.size(); i++) {
								TimeModel entity = new TimeModel();
								try {
									entity.setL_id(listtime.get(i).getString(
											"L_id"));
									entity.setDeptime(listtime.get(i)
											.getString("Deptime"));
								} catch (Exception e) {
								}
								timeList.add(entity);
							}
							timeAdapter = new TimeGridAdapter(
									DzMapPlaceActivity1.this, timeList);
							gv_time.setAdapter(timeAdapter);
							// The first time's L_id becomes yktPlaceId. With no times, a toast
							// says no runs are scheduled and the screen finishes; message 2 is
							// sent in both cases.
							if (timeList.size() != 0) {
								yktPlaceId = timeList.get(0).getL_id();
							} else {
								ToastUtil.show(DzMapPlaceActivity1.this,"对不起，你选择的线路未排班次！");
								finish();
							}
							mHandler.sendEmptyMessage(2);
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same detail copy as setPlaceYktPlace but without the request. A missing key stops copying at
	 * that field, the error is dropped, and message 2 still goes out with the fields read so far.
	 */
	private void setPlaceDktPlace() {
		entity = new RouteDetailModel();
		try {
			entity.setOriginname(json.getString("originname"));
			entity.setOrigindistance(json.getString("origindistance"));
			entity.setOriginxy(json.getString("originxy"));
			entity.setStartname(json.getString("startname"));
			entity.setStartxy(json.getString("startxy"));
			entity.setStarttime(json.getString("starttime"));
			entity.setEndname(json.getString("endname"));
			entity.setEndxy(json.getString("endxy"));
			entity.setEndtime(json.getString("endtime"));
			entity.setDestinationname(json.getString("destinationname"));
			entity.setDestinationdistance(json.getString("destinationdistance"));
			entity.setDestinationxy(json.getString("destinationxy"));
			entity.setLineid(json.getString("lineid"));
			entity.setLinestate(json.getString("linestate"));
			entity.setQdzbm(json.getString("qdzbm"));
			entity.setZdzbm(json.getString("zdzbm"));
			entity.setQdzmc(json.getString("qdzmc"));
			entity.setZdzmc(json.getString("zdzmc"));
			entity.setLinename(json.getString("linename"));
			entity.setPrice(json.getString("price"));
			entity.setDcyxsj(json.getString("dcyxsj"));
			entity.setYzmseats(json.getString("yzmseats"));
		} catch (Exception e) {
		}
		mHandler.sendEmptyMessage(2);
	}

	// 定制公交线路途经站
	private void setPlaceNoPlace() {
		// Requests the stops for l_id in city. On success each object in the startstations array
		// becomes a PlaceModel in response order, and message 1 refreshes the list and plans the
		// route; an empty response body sends nothing.
		AjaxParams params = new AjaxParams();
		params.put("meraccount", "123");
		params.put("method", "123");
		params.put("v", version);
		params.put("refid", "123");
		params.put("secretkey", "123");
		params.put("lineid", l_id);
		params.put("cityID", city);
		FinalHttp fh = new FinalHttp();
		fh.get(StringUrl.linedetail_dkt + "?" + params.toString(),
				new AjaxCallBack<Object>() {
					public void onSuccess(Object t) {
						if (!"".equals(t.toString())&& t != null) {
							List<JSONObject> lists = AnalyJson.getJsonList(t.toString(), "startstations");
							for(int i=0;i<lists.size();i++){
								PlaceModel entity=new PlaceModel();
								try {
									entity.setPlace(lists.get(i).getString("site_name"));
									entity.setRuntime(lists.get(i).getString("runtime"));
									entity.setLatitude(lists.get(i).getString("latitude"));
									entity.setLongitude(lists.get(i).getString("longitude"));
								} catch (JSONException e) {
									e.printStackTrace();
								}
								// Added even when a key was missing, holding the fields read
								// before the failure.
								placeList.add(entity);
							}
							mHandler.sendEmptyMessage(1);
						}
					}

					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						// On failure nothing is shown and no route is planned.
						super.onFailure(t, errorNo, strMsg);
					}
				});
	}

	// 定制校车线路详情
	private void xcSetPlaceYktPlace() {
		// Requests the school line's departure times by lineid, username and city. The response
		// only sets the s_* fields, while the map panel comes from the detail JSON through
		// setPlaceDktPlace; a failure is only logged.
		try {
			AjaxParams params = new AjaxParams();
			params.put("meraccount", "123");
			params.put("method", "123");
			params.put("v", version);
			params.put("refid", "123");
			params.put("secretkey", "123");
			params.put("lineid", json.getString("lineid"));
			params.put("username", username);
			params.put("cityID", city);
			FinalHttp fh = new FinalHttp();
			fh.get(StringUrl.xclinedetail_ykt + "?" + params.toString(),
					new AjaxCallBack<Object>() {
						public void onSuccess(Object t) {
							// 有线路ID去拿时间
							List<JSONObject> listtime = AnalyJson.getJsonList(
									t.toString(), "deptime");
							// Each entry overwrites the four fields, so the last one wins: with
							// Deptime values 07:00 then 07:30, s_time ends as 07:30, trimmed of
							// spaces. With no entries the fields keep their previous values.
							for (int i = 0; i < listtime.size(); i++) {
								try {
									s_item = listtime.get(i).getString("s_term");
									s_time = listtime.get(i).getString("Deptime").trim();
									s_price = listtime.get(i).getString("price");
									s_lid = listtime.get(i).getString("L_id");
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							// Message 2 needs entity: setPlaceDktPlace fills it from the detail
							// JSON and then sends message 2.
							setPlaceDktPlace();
						}

						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							Log.i("www", "school" + strMsg);
						}
					});
		} catch (Exception e1) {
		}
	}

	// 定制校车线路详情
	private void xcSetPlaceDktPlace() {
		// Unlike setPlaceDktPlace, message 2 is sent only after every key has been read; a missing
		// key prints the stack trace and leaves the map without a route.
		entity = new RouteDetailModel();
		try {
			entity.setOriginname(json.getString("originname"));
			entity.setOrigindistance(json.getString("origindistance"));
			entity.setOriginxy(json.getString("originxy"));
			entity.setStartname(json.getString("startname"));
			entity.setStartxy(json.getString("startxy"));
			entity.setStarttime(json.getString("starttime"));
			entity.setEndname(json.getString("endname"));
			entity.setEndxy(json.getString("endxy"));
			entity.setEndtime(json.getString("endtime"));
			entity.setDestinationname(json.getString("destinationname"));
			entity.setDestinationdistance(json.getString("destinationdistance"));
			entity.setDestinationxy(json.getString("destinationxy"));
			entity.setLineid(json.getString("lineid"));
			entity.setLinestate(json.getString("linestate"));
			entity.setQdzbm(json.getString("qdzbm"));
			entity.setZdzbm(json.getString("zdzbm"));
			entity.setQdzmc(json.getString("qdzmc"));
			entity.setZdzmc(json.getString("zdzmc"));
			entity.setLinename(json.getString("linename"));
			entity.setPrice(json.getString("price"));
			entity.setDcyxsj(json.getString("dcyxsj"));
			entity.setYzmseats(json.getString("yzmseats"));
			mHandler.sendEmptyMessage(2);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// 定制校车线路详情途径站
	private void xcSetPlaceNoPlace() {
		// Works like setPlaceNoPlace but calls the school endpoint, reads the Table array and
		// sends message 3.
		AjaxParams params = new AjaxParams();
		params.put("meraccount", "123");
		params.put("method", "123");
		params.put("v", version);
		params.put("refid", "123");
		params.put("secretkey", "123");
		params.put("lineid", l_id);
		params.put("cityID", city);
		FinalHttp fh = new FinalHttp();
		fh.get(StringUrl.xclinedetail_dkt + "?" + params.toString(),
				new AjaxCallBack<Object>() {
					public void onSuccess(Object t) {
						if (!"".equals(t.toString())&& t != null) {
							List<JSONObject> lists = AnalyJson.getJsonList(t.toString(), "Table");
							for(int i=0;i<lists.size();i++){
								PlaceModel entity=new PlaceModel();
								try {
									entity.setPlace(lists.get(i).getString("site_name"));
									entity.setRuntime(lists.get(i).getString("runtime"));
									entity.setLatitude(lists.get(i).getString("latitude"));
									entity.setLongitude(lists.get(i).getString("longitude"));
								} catch (JSONException e) {
									e.printStackTrace();
								}
								placeList.add(entity);
							}
							mHandler.sendEmptyMessage(3);
						}
					}

					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
					}
				});
	}

	private void searchRouteGetPlace() {
		// StringUtil.getLatLonPoint turns each xy string into a point. Origin and destination are
		// the route ends, and startxy then endxy are added as the two waypoints, so the drive runs
		// origin, start, end, destination.
		startPoint = StringUtil.getLatLonPoint(entity.getOriginxy());
		endPoint = StringUtil.getLatLonPoint(entity.getDestinationxy());
		wayList.add(StringUtil.getLatLonPoint(entity.getStartxy()));
		wayList.add(StringUtil.getLatLonPoint(entity.getEndxy()));
		searchRouteResult(startPoint, endPoint);
	}
	private void searchRouteNoPlace(){
		try {
			// 途经点线路规划
			startPoint = new LatLonPoint(Double.parseDouble(placeList.get(0).getLatitude()),
					Double.parseDouble(placeList.get(0).getLongitude()));
			endPoint = new LatLonPoint(Double.parseDouble(placeList.get(placeList.size()-1).getLatitude()),
					Double.parseDouble(placeList.get(placeList.size()-1).getLongitude()));
			for (int i = 1; i < placeList.size()-1; i++) {
				wayList.add(new LatLonPoint(Double.parseDouble(placeList.get(i).getLatitude()),
						Double.parseDouble(placeList.get(i).getLongitude())));
			}
			searchRouteResult(startPoint, endPoint);
		} catch (Exception e) {
		}
	}
	
	public void searchRouteResult(LatLonPoint startPoint, LatLonPoint endPoint) {
		// The dialog stays up until onDriveRouteSearched dismisses it.
		showProgressDialog();// 显示进度框
		final RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(startPoint, endPoint);
		RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo, drivingMode, wayList, null,
				"");// 第一个参数表示路径规划的起点和终点，第二个参数表示驾车模式，第三个参数表示途经点，第四个参数表示避让区域，第五个参数表示避让道路
		routeSearch.calculateDriveRouteAsyn(query);// 异步路径规划驾车模式查询
	}

	private void showProgressDialog() {
		// One dialog is reused across searches; it is cancelable, so back can close it while
		// waiting.
		if (progDialog == null)
			progDialog = new ProgressDialog(this);
		progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progDialog.setIndeterminate(false);
		progDialog.setCancelable(true);
		progDialog.setMessage("正在搜索");
		progDialog.show();
	}

	private void dissmissProgressDialog() {
		if (progDialog != null) {
			progDialog.dismiss();
		}
	}

	@Override
	public void onBusRouteSearched(BusRouteResult busRouteResult, int rCode) {
	}

	@Override
	public void onDriveRouteSearched(DriveRouteResult result, int rCode) {
		dissmissProgressDialog();
		// Only rCode 1000 is handled as success; any other code is shown in a toast after the
		// error_other string.
		if (rCode == 1000) {
			driveRouteResult = result;
			// Only the first returned path is drawn.
			DrivePath drivePath = driveRouteResult.getPaths().get(0);
			MyDrivingRouteOverlay drivingRouteOverlay = new MyDrivingRouteOverlay(
					this, aMap, drivePath, driveRouteResult.getStartPos(),
					driveRouteResult.getTargetPos(), null);
			// The waypoints are read back from the query that produced this result, so the markers
			// match the points that were sent.
			List<LatLonPoint> list = driveRouteResult.getDriveQuery()
					.getPassedByPoints();
			// Draws a green line of width 10 with node icons hidden and waypoint icons shown, then
			// zoomToSpan fits the camera to the route.
			drivingRouteOverlay.setView(Color.GREEN, 10);
			drivingRouteOverlay.setNodeIconVisibility(false);
			drivingRouteOverlay.setThroughPointIconVisibility(true);
			drivingRouteOverlay.removeFromMap();
			drivingRouteOverlay.addToMap();
			drivingRouteOverlay.zoomToSpan();
			addMarkersToMap(list);
		} else {
			ToastUtil.show(DzMapPlaceActivity1.this, getString(R.string.error_other)+ rCode);
		}
	}

	/**
	 * Builds one centred, draggable marker per waypoint with the starticon image; every marker
	 * gets the same fixed title and snippet.
	 */
	private void addMarkersToMap(List<LatLonPoint> list) {
		ArrayList<MarkerOptions> markerOptionlst = new ArrayList<MarkerOptions>();
		for (LatLonPoint llp : list) {
			MarkerOptions marker = new MarkerOptions()
					.anchor(0.5f, 0.5f)
					.position(
							new LatLng(llp.getLatitude(), llp.getLongitude()))
					.title("青岛市")
					.snippet("途经")
					.draggable(true)
					.icon(BitmapDescriptorFactory
							.fromBitmap(BitmapFactory.decodeResource(
									getResources(), R.mipmap.starticon)));
			markerOptionlst.add(marker);
		}
		aMap.addMarkers(markerOptionlst, true);
	}

	@Override
	public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int rCode) {
	}

	@Override
	public void onRideRouteSearched(RideRouteResult rideRouteResult, int rCode) {
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Map rendering follows the activity's resume and pause.
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}
	/**
	 * Signs the user up for line l_id. School lines (dzxc) use the school join URL with method
	 * GETPAYING, other lines use the dkt join URL; the user id is sent as both username and
	 * telephone.
	 */
	private void submit(){
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("meraccount", "123");
		params.put("v", version);
		params.put("refid", "123");
		params.put("secretkey", "123");
		params.put("lineid", l_id);
		params.put("username", username);
		params.put("telephone", username);
		params.put("cityID", city);
		String url;
		if (dz_style.equals("dzxc")) {
			url = StringUrl.xc_line_dkt_join;
			params.put("method", "GETPAYING");
		}else{
			url = StringUrl.line_dkt_join;
			params.put("method", "123");
		}
		fh.get(url + "?" + params.toString(),new AjaxCallBack<Object>() {
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
			}
			public void onSuccess(Object t) {
				// The Table value is the outcome code: 0 is success, 1 means the user has already
				// signed up, and any other value shows a network-timeout toast.
				String result = AnalyJson.getStringResult(t.toString(), "Table");
				if (result.equals("0")) {
					// For linestate 2, success opens the time-and-place screen instead of showing
					// a toast; the school variant also passes school name and id.
					if (linestate.equals("2")){
						if(dz_style.equals("dzgj")){
							Intent intent = new Intent(DzMapPlaceActivity1.this,DzTimeAndPlaceActivity.class);
							intent.putExtra("icon", "as");
							intent.putExtra("dz", dz_style);
							intent.putExtra("id", l_id);
							startActivity(intent);	
						}else{
							Intent intent=new Intent(DzMapPlaceActivity1.this, XcDzTimeAndPlaceActivity.class);
							intent.putExtra("icon", "as");
							intent.putExtra("dz", dz_style);
							intent.putExtra("id", l_id);
							intent.putExtra("school_name", school_name);
							intent.putExtra("school_id", school_id);
							startActivity(intent);						
						}
					} else {
						ToastUtil.show(getApplicationContext(),"报名成功，后期将有短信提示");
					}
				} else if (result.equals("1")) {
					ToastUtil.show(getApplicationContext(), "您已报过名,可在个人中心我的定制校车中查看");
				} else {
					ToastUtil.show(getApplicationContext(), "网络连接超时");
				}
			}});
	}
	@Override
	public void onClick(View v) {
		Intent intent=new Intent();
		switch (v.getId()){
		case R.id.head_back:
			finish();
			break;
		case R.id.dz_map_place_sure:
			// Style 0 and dkt lines go to submit; ykt lines open an order screen with the line's
			// stations and the selected time.
			if(dz_style.equals("dzxc")){
				if(style==0){
					submit();
					return;
				}else if (1==style) {
					if(xllx.equals("ykt")){
						intent.setClass(this, DzSchoolBusOrderFillActivity.class);
						try {
							String selStart = json.getString("startname");
							String selEnd = json.getString("endname");
							String vsid = json.getString("qdzbm");
							intent.putExtra("selStart", selStart);
							intent.putExtra("selEnd", selEnd);
							intent.putExtra("selTime", s_time);
							// s_price is set only by the departure-time response; if that never
							// arrived, parsing null throws, the catch prints it, and no screen
							// opens.
							intent.putExtra("price",Float.parseFloat(s_price));
							intent.putExtra("L_id", s_lid);
							intent.putExtra("vsid", vsid);
							intent.putExtra("school_id", school_id);
							// The order screen sends vsid2 as the school (zdzbm, the school stop).
							intent.putExtra("vsid2", school_id);
							intent.putExtra("s_item", s_item);
							intent.putExtra("lineid", json.getString("lineid"));
							intent.putExtra("city", city);
							startActivity(intent);
						} catch (Exception e) {
							e.printStackTrace();
						}		
					}else{
						if (xllx.equals("dkt")) {
							submit();
						}
					}
				}
			}else if (dz_style.equals("dzgj")) {//公交
				if(style==0){
					submit();
					return;
				}else if (1==style) {
					if(xllx.equals("ykt")){//公交一卡通
						// Unlike the school branch, startActivity is outside the try, so this
						// screen opens even when a station field is missing.
						intent.setClass(this, DzOrderFillActivity.class);
						intent.putExtra("dz", dz_style);
						// yktPlaceId is the first departure time's L_id, and null if no times have
						// arrived.
						intent.putExtra("l_id", yktPlaceId);
						try {
							intent.putExtra("vsid1", json.getString("qdzbm"));
							intent.putExtra("vsid2", json.getString("zdzbm"));
							intent.putExtra("lineStart", json.getString("qdzmc"));
							intent.putExtra("lineEnd", json.getString("zdzmc"));
							intent.putExtra("lineid", json.getString("lineid"));
							intent.putExtra("city", city);
						} catch (JSONException e) {
							e.printStackTrace();
						}	
						startActivity(intent);
					}else{
						if(xllx.equals("dkt")){
							submit();
						}
					}
				}
			}
			break;
		default:
			break;
		}
	}

}
