/*
 * Loads one route's departure times and its start and end stations with a single GET request, and
 * shows them as a time grid and two station lists. onCreate reads the intent extras and shows a
 * spinner in init, creates the handler, attaches the click listeners and then starts the request.
 * The success callback fills the three shared lists and the time grid, then posts message 1 so the
 * handler builds the station lists for the first departure. Taps on times and stations update
 * L_id, vsid1 and vsid2, which the confirm button passes on to the order form.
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

/**
 * 这是定制页面确定时间地点界面
 */
public class DzTimeAndPlaceActivity extends FinalActivity implements
		View.OnClickListener {

	// 标题栏及标题
	@ViewInject(id = R.id.head_back, click = "btnClick")
	TextView tv_back;
	@ViewInject(id = R.id.head_text, click = "btnClick")
	TextView tv_title;
	@ViewInject(id = R.id.dz_t_p_gv_time, click = "btnClick")
	MyGridView gv_time;
	@ViewInject(id = R.id.dz_t_p_lv_start, click = "btnClick")
	ListView lv_start;
	@ViewInject(id = R.id.dz_t_p_lv_end, click = "btnClick")
	ListView lv_end;
	@ViewInject(id = R.id.dz_t_p_tv_sure, click = "btnClick")
	TextView tv_sure;

	/**
	 * timeAdapter backs the main grid and moretimeAdapter backs the pop-up dialog; both wrap the
	 * same timeList, so a position means the same departure in either.
	 */
	private TimeGridAdapter timeAdapter;
	private TimeGridAdapter moretimeAdapter;
	private DStartPlaceAdapter startAdapter;
	private DStartPlaceAdapter endAdapter;
	/**加载进度条**/
	private MyCustomProgressDialog progress;

	/**
	 * These lists are appended to only in getLineDetail's success callback, which goes on to fill
	 * them only when all three JSON arrays are non-empty; the handler and onClick read index 0
	 * from them.
	 */
	private ArrayList<TimeModel> timeList = new ArrayList<TimeModel>();
	private ArrayList<PlaceModel> startList = new ArrayList<PlaceModel>();
	private ArrayList<PlaceModel> endList = new ArrayList<PlaceModel>();

	private String dz_style;
	// 线路id
	private String lineid;
	// 班次路线id
	private String L_id = "";
	private String icon;
	/**
	 * Site ids of the chosen start and end stations; each is set to the first station once loading
	 * finishes and replaced when the user taps a row.
	 */
	private String vsid1, vsid2;
	private String city;
	//版本号
	private String version="";
	/**
	 * Handles message 1 from the request callback; created before getLineDetail runs so it exists
	 * when the response arrives.
	 */
	private Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dz_time_place);
		init();
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					// The first departure is the default: its L_id becomes the current trip and
					// its Deptime is handed to both station adapters.
					L_id = timeList.get(0).getL_id();
					startAdapter = new DStartPlaceAdapter(
							DzTimeAndPlaceActivity.this, startList, timeList
									.get(0).getDeptime());
					lv_start.setAdapter(startAdapter);
					StringUtil.setListViewHeight(lv_start,
							DzTimeAndPlaceActivity.this);

					endAdapter = new DStartPlaceAdapter(
							DzTimeAndPlaceActivity.this, endList, timeList
									.get(0).getDeptime());
					lv_end.setAdapter(endAdapter);
					StringUtil.setListViewHeight(lv_end,
							DzTimeAndPlaceActivity.this);
					
					// onSuccess has normally dismissed the spinner already, so this null check
					// usually does nothing.
					if(progress != null){
						progress.dismiss();
						progress=null;
					}
					
					break;
				}
			};
		};
		// The listeners call startAdapter and endAdapter, which exist only after the handler has
		// processed message 1.
		setlistener();
		getLineDetail();
	}

	/** 实例化 **/
	private void init() {
		tv_title.setText("查询结果");
		version=StringUtil.getCurentVersion(this);
		icon = getIntent().getStringExtra("icon");
		// The "icon" extra must be present, because equals is called on it; the "mineWddd" entry
		// passes the city in the intent, and every other entry reads the cached value, defaulting
		// to "".
		if(icon.equals("mineWddd")){
		 city = getIntent().getStringExtra("city");	//我的订单传过来的
		}else{
			city=new Myshared(DzTimeAndPlaceActivity.this).getString("city", "");//选择城市后缓存了的
		}

		tv_back.setOnClickListener(this);
		tv_sure.setOnClickListener(this);
		progress = MyCustomProgressDialog.createDialog(this);
		progress.show();
		// onClick calls equals on dz_style, so the "dz" extra must be set as well.
		dz_style = getIntent().getStringExtra("dz");
		lineid = getIntent().getStringExtra("id");

	}

	private void setlistener() {
		gv_time.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Grid position 3 opens the full-list dialog instead of applying that entry; for
				// example, tapping position 1 applies timeList[1]'s L_id and Deptime, while
				// tapping position 3 only opens the dialog.
				timeAdapter.setPostion(position);
				timeAdapter.notifyDataSetChanged();
				if (position == 3) {
					showTimeChooseDialog();
				} else {
					TimeModel entity = (TimeModel) parent.getAdapter().getItem(
							position);
					L_id = entity.getL_id();
					startAdapter.setTime(entity.getDeptime());
					startAdapter.notifyDataSetChanged();
					endAdapter.setTime(entity.getDeptime());
					endAdapter.notifyDataSetChanged();
				}
			}
		});

		lv_start.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Marks the tapped row and replaces the default start station id set during
				// loading.
				startAdapter.setPostion(position);
				startAdapter.notifyDataSetChanged();
				PlaceModel entity = (PlaceModel) parent.getAdapter().getItem(
						position);
				vsid1 = entity.getSite_id();
			}
		});

		lv_end.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The same as the start list, but it sets the destination id vsid2.
				endAdapter.setPostion(position);
				endAdapter.notifyDataSetChanged();
				PlaceModel entity = (PlaceModel) parent.getAdapter().getItem(
						position);
				vsid2 = entity.getSite_id();
			}
		});
	}

	/**
	 * Builds the query string from the parameters and appends it after "?"; lineid and city come
	 * from init.
	 */
	private void getLineDetail() {
		AjaxParams params = new AjaxParams();
		params.put("meraccount","123");
		params.put("method", "123");
		params.put("v", version);
		params.put("refid", "123");
		params.put("secretkey", "123");
		params.put("lineid", lineid);
		params.put("cityID", city);
		FinalHttp fh = new FinalHttp();
		fh.get(StringUrl.linedetail_ykt + "?" + params.toString(),
				new AjaxCallBack<Object>() {

					@Override
					public void onSuccess(Object t) {
						if (progress != null) {
							progress.dismiss();
							progress=null;
						}
						
						// All three arrays are parsed from the same response text.
						List<JSONObject> liststart = AnalyJson.getJsonList(
								t.toString(), "startstations");
						List<JSONObject> listend = AnalyJson.getJsonList(
								t.toString(), "endstations");
						List<JSONObject> listtime = AnalyJson.getJsonList(
								t.toString(), "deptime");
						// If any array is empty there is nothing to book, so the user is told and
						// the page closes.
						if (!liststart
								.isEmpty()&&!listend.isEmpty()&&!listtime.isEmpty()) {
							for (int i = 0; i < liststart.size(); i++) {
								PlaceModel entity = new PlaceModel();
								// A missing key throws after the earlier setters have run, so the
								// entity is still added with only some fields filled.
								try {
									entity.setPlace(liststart.get(i).getString(
											"site_name"));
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
								// This is reassigned on every pass, but always to element 0, so it
								// ends as the first start station's id.
								vsid1 = startList.get(0).getSite_id();
							}

							for (int i = 0; i < listend.size(); i++) {
								PlaceModel entity = new PlaceModel();
								try {
									entity.setPlace(listend.get(i).getString(
											"site_name"));
									entity.setRuntime(listend.get(i).getString(
											"runtime"));
									entity.setLatitude(listend.get(i).getString(
											"latitude"));
									entity.setLongitude(listend.get(i)
											.getString("longitude"));
									entity.setSite_id(listend.get(i).getString(
											"site_id"));
								} catch (JSONException e) {
									e.printStackTrace();
								}
								endList.add(entity);
							}
							vsid2 = endList.get(0).getSite_id();

							for (int i = 0; i < listtime.size(); i++) {
								TimeModel entity = new TimeModel();
								try {
									entity.setL_id(listtime.get(i).getString(
											"L_id"));
									entity.setDeptime(listtime.get(i)
											.getString("Deptime"));
								} catch (JSONException e) {
									e.printStackTrace();
								}
								timeList.add(entity);
							}
							// The grid gets its adapter here, while the station lists are built
							// later, when the handler receives the queued message 1.
							timeAdapter = new TimeGridAdapter(
									DzTimeAndPlaceActivity.this, timeList);
							gv_time.setAdapter(timeAdapter);
							mHandler.sendEmptyMessage(1);
						}else{
							ToastUtil.show(DzTimeAndPlaceActivity.this, "对不起，你选择的线路未排班次！");
							DzTimeAndPlaceActivity.this.finish();
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						// On a failed request the spinner is removed and, with no stations to
						// choose from, the user is told and the page closes.
						if (progress != null) {
							progress.dismiss();
							progress=null;
						}
						ToastUtil.show(DzTimeAndPlaceActivity.this, "网络连接异常");
						DzTimeAndPlaceActivity.this.finish();
					}

				});

	}

	/**
	 * The dialog is built again on each call, with a fresh adapter over the full timeList in type
	 * 1 layout.
	 */
	private void showTimeChooseDialog() {
		View view = LayoutInflater.from(this).inflate(
				R.layout.dialog_time_choose, null);
		MyGridView gv = (MyGridView) view
				.findViewById(R.id.dialog_time_choose_grid);
		moretimeAdapter = new TimeGridAdapter(this, timeList);
		moretimeAdapter.setType(1);
		gv.setAdapter(moretimeAdapter);
		final Dialog dialog = new Dialog(this, R.style.mydialogstyle);
		dialog.setContentView(view);
		dialog.show();
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A choice in the dialog applies the departure exactly as a direct grid tap does,
				// with no position 3 exception.
				dialog.dismiss();
				moretimeAdapter.setPostion(position);
				moretimeAdapter.notifyDataSetChanged();
				TimeModel entity = (TimeModel) parent.getAdapter().getItem(
						position);
				L_id = entity.getL_id();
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
		// Extras are added only for the "dzgj" style; any other value starts the empty intent.
		case R.id.dz_t_p_tv_sure:
			if (dz_style.equals("dzgj")) {
				intent.setClass(DzTimeAndPlaceActivity.this,
						DzOrderFillActivity.class);
				intent.putExtra("dz", dz_style);
				intent.putExtra("l_id", L_id);
				intent.putExtra("vsid1", vsid1);
				intent.putExtra("vsid2", vsid2);
				intent.putExtra("lineid", lineid);
				// lineStart and lineEnd are the names of the first start and end stations, not of
				// the rows the user selected.
				intent.putExtra("lineStart", startList.get(0).getPlace());
				intent.putExtra("lineEnd", endList.get(0).getPlace());
				intent.putExtra("city", city);
			}
			startActivity(intent);
			break;
		}
	}
}
