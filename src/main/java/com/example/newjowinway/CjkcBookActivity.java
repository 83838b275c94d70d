/*
 * Shows a booking screen for one route. It reads the route and date from the starting Intent,
 * fetches that day's departure times and then the boarding and alighting sites, and passes the
 * user's choices on to CjkcOrderActivity. Each HTTP reply fills the shared lists and posts a code
 * to the handler, which builds the adapters on the thread that created it. Code 1 (times loaded)
 * selects the first time and starts the site request, and code 0 (sites loaded) shows both site
 * lists. Picking another time clears the sites and reloads them for that trip, and the confirm
 * button checks the choices before starting the order screen.
 */
package com.example.newjowinway;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.adapter.CjkcBookTimeAdapter;
import com.example.adapter.DStartPlaceAdapter;
import com.example.model.CjkcPinTimeModel;
import com.example.model.PlaceModel;
import com.example.utils.AnalyJson;
import com.example.utils.StringUrl;
import com.example.utils.StringUtil;
import com.example.utils.ToastUtil;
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

public class CjkcBookActivity extends FinalActivity implements View.OnClickListener {
	// 初始化控件
	@ViewInject(id = R.id.cjkc_t_p_gv_time)
	private MyGridView cjkc_t_p_gv_time;
	@ViewInject(id = R.id.cjkc_t_p_lv_start, click = "btnClick")
	ListView cjkc_t_p_lv_start;
	@ViewInject(id = R.id.cjkc_t_p_lv_end, click = "btnClick")
	ListView cjkc_t_p_lv_end;
	@ViewInject(id = R.id.cjkc_fromto)
	private TextView cjkc_fromto;
	@ViewInject(id = R.id.cjkc_book_check)
	private TextView cjkc_book_check;
	@ViewInject(id = R.id.cjkc_book_price)
	private TextView cjkc_book_price;
	@ViewInject(id = R.id.cjkc_back)
	private TextView head_back;
	/**
	 * Receives codes 0, 1 and 2 from the HTTP callbacks; widget and adapter updates for loaded
	 * data go through it.
	 */
	private Handler handler;
	// 定义记载数据的列表变量
	private ArrayList<CjkcPinTimeModel> timeList = new ArrayList<CjkcPinTimeModel>();
	/**
	 * Boarding sites (onoff "1"), with endList holding alighting sites (onoff "0"); both site
	 * requests append to these lists, so a time change clears them before reloading.
	 */
	private ArrayList<PlaceModel> startList = new ArrayList<PlaceModel>();
	private ArrayList<PlaceModel> endList = new ArrayList<PlaceModel>();
	/**
	 * Route number, city short name, travel date and codes taken from the Intent; rq is set to the
	 * same date and sent as the query date.
	 */
	private String xlbh, city, date, qdzbm, zdzbm, cxbm, rq;
	/**
	 * The current choice: goTime, the site ids goStartBm/goEndBm and the names goStart/goEnd start
	 * empty so the confirm checks can tell nothing is chosen; cc and sitePinYp come from the
	 * chosen time entry.
	 */
	private String start, end, goTime = "", goStartBm = "", goEndBm = "",
			goStart = "", goEnd = "", endLc, startLc, cc, sitePinYp;
	private CjkcBookTimeAdapter timeAdapter;
	private DStartPlaceAdapter startAdapter, endAdapter;
	/**
	 * Client version from StringUtil, sent as the v parameter on every request; init sets it
	 * before the first request is made.
	 */
	private String version = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature must be requested before content is set, so this call stays above
		// setContentView.
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// FinalActivity fills the @ViewInject fields here, so init and setListener must run after
		// this line.
		super.setContentView(R.layout.cjkc_book_activity);
		// 初始化handler
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Code 1 comes first with the times and starts the site request; code 0 follows
				// once a site reply with rows arrives; code 2 means the time reply had no rows.
				switch (msg.what) {
				case 0:
					// 如果当前线路无数据 放置提示语
					if (timeList.isEmpty()) {
						ToastUtil.show(CjkcBookActivity.this, "该线路暂无可选班次，敬请期待");
					} else {
						// The first time's departure with its colons removed goes to both site
						// adapters, e.g. a time of "08:30" becomes "0830".
						startAdapter = new DStartPlaceAdapter(
								CjkcBookActivity.this, startList, timeList.get(0).getDeptime().replace(":", ""));
						cjkc_t_p_lv_start.setAdapter(startAdapter);
						StringUtil.setListViewHeight(cjkc_t_p_lv_start,
								CjkcBookActivity.this);

						endAdapter = new DStartPlaceAdapter(
								CjkcBookActivity.this, endList, timeList.get(0).getDeptime().replace(":", ""));
						cjkc_t_p_lv_end.setAdapter(endAdapter);
						// The defaults are picked once the lists are bound, so the user can
						// confirm without tapping either list.
						chooseFirstSites();
						StringUtil.setListViewHeight(cjkc_t_p_lv_end,
								CjkcBookActivity.this);
					}
					break;
				case 1:
					// 如果当前线路无数据 放置提示语
					if (timeList.isEmpty()) {
						ToastUtil.show(CjkcBookActivity.this, "该线路暂无可选班次，敬请期待");
					} else {
						cjkc_book_price.setText(timeList.get(0).getPrice() + " 元");
						timeAdapter = new CjkcBookTimeAdapter(
								CjkcBookActivity.this, timeList);
						// Index 0 highlights the first time, matching the goTime, cc and sitePinYp
						// values set just below.
						timeAdapter.setIndex(0);
						goTime = timeList.get(0).getDeptime();
						cc = timeList.get(0).getCc();
						sitePinYp = timeList.get(0).getYp();
						cjkc_t_p_gv_time.setAdapter(timeAdapter);
						initStartAndEnd();
					}
					break;
				case 2:
					ToastUtil.show(CjkcBookActivity.this, "该线路暂无可选班次，敬请期待");
					break;
				}
			}
		};

		// The sites are requested once the times have arrived (case 1), so case 0 always finds them.
		init();
		// Starts the time request; the call returns at once and the reply arrives later through
		// the callback.
		initTimeGridView();
		// Listeners are set before any data arrives; the time grid has no items until code 1 gives
		// it an adapter.
		setListener();
	}

	private void init() {
		version = StringUtil.getCurentVersion(CjkcBookActivity.this);
		// 获取Intent内容
		start = super.getIntent().getStringExtra("cjkc_start");
		end = super.getIntent().getStringExtra("cjkc_end");
		date = super.getIntent().getStringExtra("cjkc_date");
		xlbh = super.getIntent().getStringExtra("xlbh");
		city = super.getIntent().getStringExtra("city");
		qdzbm = super.getIntent().getStringExtra("qdzbm");
		cxbm = super.getIntent().getStringExtra("cxbm");
		zdzbm = super.getIntent().getStringExtra("zdzbm");
		rq = date;
		// 设置信息显示区域
		cjkc_fromto.setText(start + "——" + end);
		// 设置监听器
		cjkc_book_check.setOnClickListener(this);
		head_back.setOnClickListener(this);
	}

	// 初始化时间的GridView
	private void initTimeGridView() {
		// Builds the query from fixed account fields plus route, date and city, and appends
		// params.toString() to the URL for a GET.
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("meraccount", "123");
		params.put("method", "123");
		params.put("timestamp", "585624");
		params.put("v", version);
		params.put("refid", "123");
		params.put("secretkey", "123");
		params.put("xlbh", xlbh);
		params.put("rq", rq);
		params.put("cityshortname", city);
		fh.get(StringUrl.CjyzPinCarTime + "?" + params.toString(),
				new AjaxCallBack<Object>() {

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
					}

					@Override
					public void onSuccess(Object t) {
						// Rows are read from the "Table" array of the reply; a reply without rows
						// gives an empty list and code 2.
						List<JSONObject> lists = AnalyJson.getJsonList(
								t.toString(), "Table");
						if (lists.isEmpty()) {
							ToastUtil.show(CjkcBookActivity.this, "暂无班次");
							handler.sendEmptyMessage(2);
						} else {
							for (int i = 0; i < lists.size(); i++) {
								try {
									String ydzs = lists.get(i).getString(
											"已订张数");
									// This local cc shadows the field, so the field is set only
									// when a time is selected.
									String cc = lists.get(i).getString("车次");
									String zws = lists.get(i).getString(
											"座位数");
									String deptime = lists.get(i)
											.getString("时间");
									String yp = lists.get(i).getString("余票");
									String yfkzs = lists.get(i).getString(
											"已付款张数");
									String price = lists.get(i).getString("单价");
									CjkcPinTimeModel m = new CjkcPinTimeModel(
											"", deptime, ydzs, cc, zws, yp,
											yfkzs, price);
									// A row missing any key throws JSONException and is skipped,
									// so timeList can hold fewer entries than the reply had.
									timeList.add(m);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							// Code 1 is sent even if every row was skipped; the handler checks
							// timeList again.
							handler.sendEmptyMessage(1);
						}
					}
				});
	}

	// 初始化乘车地点和下车地点
	private void initStartAndEnd() {
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("meraccount", "123");
		params.put("method", "123");
		params.put("timestamp", "585624");
		params.put("v", version);
		params.put("refid", "123");
		params.put("secretkey", "123");
		params.put("xlbh", xlbh);
		params.put("cityshortname", city);
		fh.get(StringUrl.CjyzPinCarLineSite + "?" + params.toString(),
				new AjaxCallBack<Object>() {

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
					}

					@Override
					public void onSuccess(Object t) {
						List<JSONObject> lists = AnalyJson.getJsonList(
								t.toString(), "Table");
						// An empty site reply posts no message, so the site lists stay empty and
						// their adapters are not created.
						if (lists.isEmpty()) {
						} else {
							for (int i = 0; i < lists.size(); i++) {
								try {
									String site_id = lists.get(i).getString(
											"site_id");
									String site_name = lists.get(i).getString(
											"site_name");
									String address = lists.get(i).getString(
											"address");
									String lc = lists.get(i).getString("lc");
									String runtime = lists.get(i).getString(
											"runtime");
									String onoff = lists.get(i).getString(
											"onoff");
									PlaceModel m = new PlaceModel(site_id,
											runtime, site_name, lc, onoff,
											address);
									// onoff "1" marks a boarding site and "0" an alighting one; a
									// row with any other value is built but added to neither list.
									if (onoff.equals("1")) {
										startList.add(m);
									} else if (onoff.equals("0")) {
										endList.add(m);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							// Sent only after both lists are filled, so the handler sees every
							// site of this reply.
							handler.sendEmptyMessage(0);
						}
					}
				});
	}

	// 根据所选时间重新加载乘车站点和下车站点
	private void linesiteSelectTime(String cc) {
		// Reloads the sites for trip cc on date rq at time goTime, so goTime must be set before
		// the call, as the grid listener does; each site's time is shown as "约 " plus ddsj.
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("meraccount", "123");
		params.put("method", "123");
		params.put("timestamp", "585624");
		params.put("v", version);
		params.put("refid", "123");
		params.put("secretkey", "123");
		params.put("cc", cc);
		params.put("rq", rq);
		params.put("sj", goTime);
		params.put("cityshortname", city);
		fh.get(StringUrl.CjyzPinCarLineSiteTime + "?" + params.toString(),
				new AjaxCallBack<Object>() {

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
					}

					@Override
					public void onSuccess(Object t) {
						List<JSONObject> lists = AnalyJson.getJsonList(
								t.toString(), "Table");
						// Unlike the first load, an empty reply still rebuilds both adapters,
						// leaving the lists empty and the chosen site names blank.
						for (int i = 0; i < lists.size(); i++) {
							try {
								String site_id = lists.get(i).getString(
										"site_id");
								String site_name = lists.get(i).getString(
										"site_name");
								String address = lists.get(i)
										.getString("address");
								String lc = lists.get(i).getString("lc");
								String ddsj = lists.get(i).getString("ddsj");
								String onoff = lists.get(i).getString("onoff");
								PlaceModel m = new PlaceModel(site_id, "约 "
										+ ddsj, site_name, lc, onoff, address);
								if (onoff.equals("1")) {
									startList.add(m);
								} else if (onoff.equals("0")) {
									endList.add(m);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						// The adapters are rebuilt with "0000" in place of the departure time used
						// at first load, and the first site of each list is chosen again, as the
						// rebuilt adapters show it.
						startAdapter = new DStartPlaceAdapter(
								CjkcBookActivity.this, startList, "0000");
						cjkc_t_p_lv_start.setAdapter(startAdapter);
						StringUtil.setListViewHeight(cjkc_t_p_lv_start,
								CjkcBookActivity.this);

						endAdapter = new DStartPlaceAdapter(
								CjkcBookActivity.this, endList, "0000");
						cjkc_t_p_lv_end.setAdapter(endAdapter);
						chooseFirstSites();
						StringUtil.setListViewHeight(cjkc_t_p_lv_end,
								CjkcBookActivity.this);
					}
				});
	}

	/**
	 * The first site in each list becomes the default choice; a list without entries leaves its
	 * choice empty, and confirming then asks for it.
	 */
	private void chooseFirstSites() {
		if (!startList.isEmpty()) {
			goStart = startList.get(0).getPlace();
			goStartBm = startList.get(0).getSite_id();
			startLc = startList.get(0).getLatitude();
		}
		if (!endList.isEmpty()) {
			goEnd = endList.get(0).getPlace();
			goEndBm = endList.get(0).getSite_id();
			endLc = endList.get(0).getLatitude();
		}
	}

	private void setListener() {
		// 为GridView添加监听器
		cjkc_t_p_gv_time.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// 清空站点列表并更新时间的高亮状态. The site adapters exist only once a site reply
				// with rows has arrived; the chosen sites go with the lists.
				startList.clear();
				endList.clear();
				if (startAdapter != null) {
					startAdapter.notifyDataSetChanged();
					endAdapter.notifyDataSetChanged();
				}
				goStart = goEnd = "";
				timeAdapter.setIndex(position);
				timeAdapter.notifyDataSetChanged();
				// 获取当前时间，并根据当前时间更新乘车站点和下车站点的列表
				CjkcPinTimeModel entity = (CjkcPinTimeModel) parent.getAdapter()
						.getItem(position);
				// goTime is updated before linesiteSelectTime, which sends it as the sj parameter.
				goTime = entity.getDeptime();
				cc = entity.getCc();
				sitePinYp = entity.getYp();
				cjkc_book_price.setText(entity.getPrice() + " 元");
				linesiteSelectTime(cc);
			}

		});
		// 为乘车地点的ListView添加监听器
		cjkc_t_p_lv_start.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// setPostion moves the highlight to the tapped row; the list has rows only after
				// startAdapter is set, so it exists whenever a tap can happen.
				startAdapter.setPostion(position);
				startAdapter.notifyDataSetChanged();
				PlaceModel entity = (PlaceModel) parent.getAdapter().getItem(position);
				goStartBm = entity.getSite_id();
				goStart = entity.getPlace();
				startLc = entity.getLatitude();
			}
		});
		// 为下车地点的ListView添加监听器
		cjkc_t_p_lv_end.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Same as the boarding list: highlight the tapped row, then record its id, name
				// and value for the order.
				endAdapter.setPostion(position);
				endAdapter.notifyDataSetChanged();
				PlaceModel entity = (PlaceModel) parent.getAdapter().getItem(position);
				goEndBm = entity.getSite_id();
				goEnd = entity.getPlace();
				endLc = entity.getLatitude();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cjkc_back:
			finish();
			break;
		case R.id.cjkc_book_check:
			// goEnd, goStart and goTime are set in the handler or in the click listeners; the
			// empty-string starting values make these checks fire before any data has arrived, as
			// do the empty sites a time change leaves until its site reply has come.
			if(goEnd.equals("")) {
				ToastUtil.show(CjkcBookActivity.this, "请选择到达站点");
				return;
			}
			if(goStart.equals("")) {
				ToastUtil.show(CjkcBookActivity.this, "请选择出发站点");
				return;
			}
			if(goTime.equals("")) {
				ToastUtil.show(CjkcBookActivity.this, "请选择出发时间");
				return;
			}
			Intent intent = new Intent(CjkcBookActivity.this,
					CjkcOrderActivity.class);
			// Both latitude strings must hold plain integers or parseInt throws; the end value
			// minus the start value is sent on, e.g. 12 - 5 = 7. These stay null until a site list
			// has loaded or a row is clicked, and a time change sets them from its own site list.
			int lcInt = Integer.parseInt(endLc)
					- Integer.parseInt(startLc);
			intent.putExtra("cc", cc);
			intent.putExtra("startCity", start);
			intent.putExtra("endCity", end);
			intent.putExtra("date", date);
			intent.putExtra("time", goTime);
			intent.putExtra("goStartBm", goStartBm);
			intent.putExtra("goEndBm", goEndBm);
			intent.putExtra("goStart", goStart);
			intent.putExtra("goEnd", goEnd);
			intent.putExtra("xlbh", xlbh);
			intent.putExtra("qdzbm", qdzbm);
			intent.putExtra("zdzbm", zdzbm);
			intent.putExtra("cxbm", cxbm);
			intent.putExtra("city", city);
			// Carries the remaining-ticket count (余票) of the chosen time entry.
			intent.putExtra("site",sitePinYp);
			intent.putExtra("lc", String.valueOf(lcInt));
			// The price is read back from the label set in the handler or the grid listener, e.g.
			// "35 元" gives "35 " with the space kept.
			String price = cjkc_book_price.getText().toString().replace("元", "");
			intent.putExtra("price", price);
			startActivity(intent);
			break;
		}
	}
}
