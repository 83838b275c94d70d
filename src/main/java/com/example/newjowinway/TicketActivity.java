/*
 * Ticket search tab where the user picks start and end cities and a travel date, then opens
 * TicketBookActivity with those values. Each search is also recorded in ACache under "commonline"
 * as a JSON array of at most three routes, newest first, and shown as a clickable list.
 * startCityFirst tracks whether the two city views are in their original order or visually swapped
 * by switchOnclick. It decides which view is read as the start on search, which picker each view
 * opens, and which view receives a picked city. Pickers are launched through getParent() with
 * request codes 10 (date), 20 (type "1" city) and 30 (type "2" city), and onTabActivityResult
 * matches those codes.
 */
package com.example.newjowinway;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.adapter.CommonLineAdapter;
import com.example.model.CommonLineModel;
import com.example.org.cache.ACache;
import com.example.utils.Myshared;
import com.example.utils.ToastUtil;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TicketActivity extends FinalActivity implements View.OnClickListener,
		OnTabActivityResultListener {

	/**
	 * Set in onCreate, so other code can reach the live tab instance.
	 */
	public static TicketActivity instance = null;
	/**
	 * True while the start view is shown first; switchOnclick flips it each time it animates.
	 */
	private boolean startCityFirst;

	// 出发城市、出行时间、查询班线
	@ViewInject(id = R.id.ticket_ccrq)
	private TextView ticket_ccrq;
	@ViewInject(id = R.id.ticket_ccrq_layout)
	private RelativeLayout ticket_ccrq_layout;
	@ViewInject(id = R.id.main_ticket_checkLine)
	private TextView main_ticket_checkLine;
	@ViewInject(id = R.id.main_startCity)
	private TextView main_startCity;
	@ViewInject(id = R.id.main_endCity)
	private TextView main_endCity;
	// 切换按钮
	@ViewInject(id = R.id.imageView4)
	private ImageView imageView4;
	// 显示常用线路的listview
	@ViewInject(id = R.id.line_listview)
	private ListView line_listview;
	// 常用线路的adapter
	private CommonLineAdapter commonlineAdapter;
	// 常用线路的ArrayList
	private ArrayList<CommonLineModel> commonLineList = new ArrayList<CommonLineModel>();
	/**
	 * Holds routes oldest first; commonLineList holds the same routes newest first, which is the
	 * cached order.
	 */
	private ArrayList<CommonLineModel> saveList = new ArrayList<CommonLineModel>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题
		super.setContentView(R.layout.main_body_ticket);
		instance = this;
		// The cache has to exist before initPager, because setCommonLine reads from it.
		mCache = ACache.get(this);
		initPager();

	}

	// 缓存
	private ACache mCache;

	private void initPager() {
		ticket_ccrq.setText(getCurrentDate());
		ticket_ccrq_layout.setOnClickListener(this);
		main_ticket_checkLine.setOnClickListener(this);

		main_startCity.setOnClickListener(this);
		main_endCity.setOnClickListener(this);
		imageView4.setOnClickListener(this);
		startCityFirst = true;
		setCommonLine();
	}

	/**
	 * Rebuilt from scratch on every new insertion.
	 */
	private JSONArray jsonarray;

	/**
	 * Appends the route only when saveList does not already contain it according to
	 * CommonLineModel.equals, then overwrites the cache with the newest routes, newest first.
	 */
	public void InsertLine(CommonLineModel entity) throws JSONException {

		if (!saveList.contains(entity)) {
			saveList.add(entity);
			jsonarray = new JSONArray();
			// With one or two saved routes, every route is written, last-added first.
			if (saveList.size() < 3 && saveList.size() > 0) {
				for (int i = saveList.size() - 1; i > -1; i--) {
					jsonarray.put(new JSONObject(new Gson().toJson(saveList
							.get(i))));
				}

			} else {
				if (saveList.size() == 0) {
					return;
				} else {
					// This loop writes exactly three routes: with saveList [A,B,C,D], i runs 3, 2,
					// 1 and the cache becomes D, C, B.
					for (int i = saveList.size() - 1; i > saveList.size() - 4; i--) {
						jsonarray.put(new JSONObject(new Gson().toJson(saveList
								.get(i))));
					}
				}
			}

			// Only the cache changes here; the visible list is rebuilt only by setCommonLine.
			mCache.put("commonline", jsonarray);
		}

	}

	// 设置常用线路listview的adapter
	private void setCommonLine() {

		// Null when no routes have been cached, in which case no adapter or item listener is set.
		JSONArray ja = mCache.getAsJSONArray("commonline");
		ArrayList<CommonLineModel> temp = new ArrayList<CommonLineModel>();
		if (ja != null) {
			// 清空listview中的内容
			commonLineList.clear();
			// 清空保存的list集合
			saveList.clear();
			// 将取到的历史记录加入展示的数组中
			for (int i = 0; i < ja.length(); i++) {
				CommonLineModel entity = new CommonLineModel();
				try {
					// An entry missing "start" or "end" is skipped after its stack trace is
					// printed.
					JSONObject o = (JSONObject) ja.get(i);
					entity.setStart(o.getString("start"));
					entity.setEnd(o.getString("end"));
					commonLineList.add(entity);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			// 将展示的倒序保存下来
			for (int i = commonLineList.size() - 1; i > -1; i--) {
				saveList.add(commonLineList.get(i));
			}

			commonlineAdapter = new CommonLineAdapter(this, commonLineList);
			line_listview.setAdapter(commonlineAdapter);
			// 常用线路listview的点击事件
			line_listview
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// The route's start goes into main_startCity and its end into
							// main_endCity; on search, which view counts as the start still
							// depends on startCityFirst.
							CommonLineModel m = commonLineList.get(position);
							main_startCity.setText(m.getStart());
							main_endCity.setText(m.getEnd());

						}
					});
		}
	}

	// 动画部分
	public void switchOnclick() {
		// getX includes any current translation, so the return trip's starting offsets are worked
		// out from the swapped positions.
		float tv1X = main_startCity.getX();
		float tv2X = main_endCity.getX();
		float tv1FromX, tv1ToX, tv2FromX, tv2ToX;
		// The first press slides the start view right by the end view's x and the end view left by
		// the same amount; the next press animates both back to translationX 0.
		if (startCityFirst == true) {
			tv1FromX = 0f;
			tv1ToX = tv2X;
			tv2FromX = 0f;
			tv2ToX = -tv2X;
			startCityFirst = false;
		} else {
			tv1FromX = tv1X - main_startCity.getWidth() / 2;
			tv1ToX = 0f;
			tv2FromX = -tv1X + main_endCity.getWidth() / 2;
			tv2ToX = 0f;
			startCityFirst = true;
		}
		float[] startCityValues = new float[] { tv1FromX, tv1ToX };
		float[] endCityValues = new float[] { tv2FromX, tv2ToX };
		ObjectAnimator animator1 = ObjectAnimator.ofFloat(main_startCity,
				"translationX", startCityValues);
		// Both views animate for 1000 ms and start together, so they cross over at the same time.
		animator1.setDuration(1000);
		animator1.start();
		ObjectAnimator animator2 = ObjectAnimator.ofFloat(main_endCity,
				"translationX", endCityValues);
		animator2.setDuration(1000);
		animator2.start();

	}

	// 获取系统时间
	private String getCurrentDate() {
		// Produces a zero-padded year-month-day string, used as the default travel date.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");// 设置日期格式
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		String curDateStr = df.format(curDate);
		return curDateStr;
	}

	/**
	 * Initialised with this as the field is created, before onCreate runs.
	 */
	Myshared share = new Myshared(this);

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {

		case R.id.imageView4:
			if (!"".equals(main_startCity.getText())
					&& !"".equals(main_endCity.getText())) {
				switchOnclick();
			} else {
				ToastUtil.show(this, "请选择出发和到达城市");
			}
			break;

		case R.id.ticket_ccrq_layout:
			intent.setClass(this, CalendarActivity.class);
			String city;
			// The city in the first position is passed to CalendarActivity as "cityId".
			if (startCityFirst == true) {
				city = main_startCity.getText().toString();
			} else {
				city = main_endCity.getText().toString();
			}
			intent.putExtra("cityId", city);
			intent.putExtra("icon", "ticket");
			// Launched from the parent activity with request code 10, which onTabActivityResult
			// expects together with result code 20.
			this.getParent().startActivityForResult(intent, 10);
			break;

		case R.id.main_ticket_checkLine:
			// 由于判断查询的起始点和目的地的顺序问题，要先判断当前的状态来判断找的是车次的起始地和目的地
			// 还是车次的目的地和起始地，并将这些写在固定好的跳转页面的intent里面,将起始地和目的地加入缓存中
			intent.setClass(this, TicketBookActivity.class);
			String startName;
			String endName;
			// When the views are swapped, main_endCity is the one shown first, so it is read as
			// the start.
			if (startCityFirst == true) {
				startName = main_startCity.getText().toString();
				endName = main_endCity.getText().toString();
			} else {
				startName = main_endCity.getText().toString();
				endName = main_startCity.getText().toString();
			}
			if (startName.equals("") || endName.equals("")) {
				ToastUtil.show(this, "请完善查询信息");
			} else {
				try {
					// The route is recorded before the search screen opens, and an exception here
					// only prints a trace and does not block the search.
					InsertLine(new CommonLineModel(startName, endName));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String ccrq = ticket_ccrq.getText().toString();
				intent.putExtra("startName", startName);
				intent.putExtra("endName", endName);
				intent.putExtra("ccrq", ccrq);
				startActivity(intent);
			}

			break;

		case R.id.main_startCity:
			// Tapping the view in the first position opens a type "1" picker (code 20), seeded
			// with the saved city or "青岛"; the second position opens a type "2" picker (code 30),
			// seeded with the other view's city.
			if (startCityFirst == true) {
				String city1 = share.getString("city", "青岛");
				intent.putExtra("city", city1);
				intent.putExtra("type", "1");
				intent.setClass(this, CityChooseActivity.class);
				this.getParent().startActivityForResult(intent, 20);
			} else {
				intent.putExtra("type", "2");
				intent.putExtra("city", main_endCity.getText().toString());
				intent.setClass(this, CityChooseActivity.class);
				this.getParent().startActivityForResult(intent, 30);
			}
			break;
		case R.id.main_endCity:
			if (startCityFirst == true) {
				intent.putExtra("type", "2");
				intent.putExtra("city", main_startCity.getText().toString());
				intent.setClass(this, CityChooseActivity.class);
				this.getParent().startActivityForResult(intent, 30);
			} else {
				// Here the saved-city default is empty, while main_startCity uses "青岛".
				String city1 = share.getString("city", "");
				intent.putExtra("city", city1);
				intent.putExtra("type", "1");
				intent.setClass(this, CityChooseActivity.class);
				this.getParent().startActivityForResult(intent, 20);
			}
			break;
		}
	}

	@Override
	public void onTabActivityResult(int requestCode, int resultCode, Intent data) {
		// A date comes back with result code 20, and a city picker returns result code 1.
		if (requestCode == 10 && resultCode == 20) {
			String cxrq = data.getStringExtra("cxrq");
			ticket_ccrq.setText(cxrq);
		} else if (requestCode == 20 && resultCode == 1) {
			String city = data.getStringExtra("city");
			// A code-20 city always goes to whichever view is in the first position, and a code-30
			// city to the other one.
			if (startCityFirst == true) {
				main_startCity.setText(city);
			} else {
				main_endCity.setText(city);
			}
		} else if (requestCode == 30 && resultCode == 1) {
			String city = data.getStringExtra("city");
			if (startCityFirst == true) {
				main_endCity.setText(city);
			} else {
				main_startCity.setText(city);
			}
		}
	}
}
