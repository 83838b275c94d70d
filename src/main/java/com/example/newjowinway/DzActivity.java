/*
 * Collects a start point and an end point for a point-to-point route search and opens the result
 * list. The Intent's type extra chooses the mode. A value of 1, or no extra, gives dzgj, where
 * both ends are picked on GetMapActivity; any other value gives dzxc, where the end is a school
 * chosen in GetSchoolActivity. Picks return through onActivityResult, which stores names and
 * coordinates in fields that the query button forwards to DzResultActivity. Alongside this,
 * setImage fetches banner records for the city into pagerList and signals the handler, which
 * builds an ImageAdapter from them.
 */
package com.example.newjowinway;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.adapter.ImageAdapter;
import com.example.model.SchoolModel;
import com.example.model.VenueDetailPagerModel;
import com.example.utils.AnalyJson;
import com.example.utils.Myshared;
import com.example.utils.StringUrl;
import com.example.utils.StringUtil;
import com.example.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class DzActivity extends FinalActivity implements View.OnClickListener {
	@ViewInject(id = R.id.dz_start)
	private TextView dz_start;
	@ViewInject(id = R.id.dz_end)
	private TextView dz_end;

	@ViewInject(id = R.id.main_dz_start_delet)
	private ImageView main_dz_start_delet;
	@ViewInject(id = R.id.main_dz_end_delet)
	private ImageView main_dz_end_delet;

	@ViewInject(click = "btnClick", id = R.id.main_dzfw_checkLine)
	Button main_dz_query;

	/**
	 * Created in onCreate on the main thread; it receives message 1 once banner data has been
	 * parsed and builds the adapter there.
	 */
	private Handler mHandler;
	private ImageAdapter pageradapter;// 图片适配器
	/**
	 * Appended to on each response that has rows, and cleared when a response has none.
	 */
	private ArrayList<VenueDetailPagerModel> pagerList = new ArrayList<VenueDetailPagerModel>(); // 轮播图对象集合

	/**
	 * Replaced in init by the city extra.
	 */
	private String city = "青岛";
	/**
	 * Mode key, either dzgj or dzxc; sent to DzResultActivity as dzType and checked when the end
	 * field is tapped.
	 */
	private String dz = "dzgj";
	private String dz_name_start = "", dz_address_start = "";
	private String dz_name_end = "", dz_address_end = "";
	/**
	 * Coordinates of the chosen start and end, kept as text and empty until a pick returns.
	 */
	private String lat_s = "", lng_s = "", lat_e = "", lng_e = "";
	
	Myshared share = new Myshared(this);

	@ViewInject(id = R.id.head_back)
	private TextView back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除标题栏
		super.setContentView(R.layout.main_body_dz);
		init();
		setlistener();
		setImage();
		
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					// An empty list leaves any adapter built earlier in place.
					if (!pagerList.isEmpty()) {
						pageradapter = new ImageAdapter(DzActivity.this,
								pagerList);
					}
					break;
				default:
					break;
				}
			}
		};

	}

	private void init() {
		city = super.getIntent().getStringExtra("city");
		// Type defaults to 1 when the extra is absent, which selects dzgj.
		int type = super.getIntent().getIntExtra("type", 1);
		if (type == 1) {
			dz = "dzgj";
		} else {
			dz = "dzxc";
		}

		dz_start.setOnClickListener(this);
		dz_end.setOnClickListener(this);
		
		main_dz_query.setOnClickListener(this);
		main_dz_end_delet.setOnClickListener(this);
		main_dz_start_delet.setOnClickListener(this);
		back.setOnClickListener(this);
	}

	/**
	 * 获取轮播图
	 */
	private void setImage() {

		String version = StringUtil.getCurentVersion(DzActivity.this);
		AjaxParams params = new AjaxParams();
		params.put("meraccount", "123");
		params.put("method", "123");
		params.put("v", version);

		params.put("refid", "123");
		params.put("secretkey", "123");
		// The city taken from the Intent is sent as cityID.
		params.put("cityID", city);
		FinalHttp fh = new FinalHttp();

		fh.get(StringUrl.Advertisement + "?" + params.toString(),
				new AjaxCallBack<Object>() {


					public void onSuccess(Object t) {
						// An empty response body is ignored and the handler is not signalled.
						if ("".equals(t.toString()) || null == t) {

						} else {
							List<JSONObject> lists = AnalyJson.getJsonList(
									t.toString(), "Table");

							if (lists.isEmpty()) {
								pagerList.clear();
							} else {

								// Each row becomes one pager model; a row missing any of the four
								// keys throws before the add and is left out.
								for (int i = 0; i < lists.size(); i++) {
									VenueDetailPagerModel pager = new VenueDetailPagerModel();
									try {

										String adpic = lists.get(i).getString(
												"adpic");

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

							// Sent for every non-empty response, whether it had rows or not.
							mHandler.sendEmptyMessage(1);
						}
					}

					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
					}

				});
	}

	private void setlistener() {
		main_dz_query.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();

		switch (v.getId()) {
		// 返回按钮
		case R.id.head_back:
			finish();
			break;
		case R.id.dz_start:// 起点钉点地图界面
			intent.setClass(DzActivity.this, GetMapActivity.class);
			// Request code 1 marks a start pick; onActivityResult accepts it only together with
			// result code 3.
			startActivityForResult(intent, 1);
			break;
		case R.id.main_dz_start_delet:// 删除起点钉点结果
			dz_start.setText("");
			dz_name_start = "";
			break;
		case R.id.dz_end:
			// In dzgj mode the end is another map pick under code 2; in dzxc mode it is a school
			// for the city under code 3.
			if (dz.equals("dzgj")) {
				intent.setClass(DzActivity.this, GetMapActivity.class);
				startActivityForResult(intent, 2);
			} else if (dz.equals("dzxc")) {
				intent.setClass(DzActivity.this, GetSchoolActivity.class);
				intent.putExtra("city", city);
				startActivityForResult(intent, 3);
			}
			break;
		case R.id.main_dz_end_delet:// 删除目的地钉点结果
			dz_end.setText("");
			dz_name_end = "";
			break;
		case R.id.main_dzfw_checkLine:// 点击点对点查看班线
			// Only a half-filled pair is rejected. When both fields are filled, or both are empty,
			// the search opens with whatever names and coordinates are stored.
			if (("".equals(dz_start.getText().toString()))
					&& (!"".equals(dz_end.getText().toString()))) {
				ToastUtil.show(DzActivity.this, "请选择起点");
			} else if ((!"".equals(dz_start.getText().toString()))
					&& ("".equals(dz_end.getText().toString()))) {
				ToastUtil.show(DzActivity.this, "请选择终点");
			} else {
				intent.setClass(DzActivity.this, DzResultActivity.class);
				intent.putExtra("dzType", dz);
				intent.putExtra("start_name", dz_name_start);
				intent.putExtra("start_lat", lat_s);
				intent.putExtra("start_lng", lng_s);
				intent.putExtra("end_name", dz_name_end);
				intent.putExtra("end_lat", lat_e);
				intent.putExtra("end_lng", lng_e);
				intent.putExtra("city", city);
				startActivity(intent);
			}

			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		/**
		 * 从点钉地图回调的地址
		 **/
		if (requestCode == 1 && resultCode == 3) {
			dz_name_start = data.getStringExtra("name");
			dz_address_start = data.getStringExtra("address");
			// Concatenating with "" keeps these as strings; a missing extra becomes the text null.
			lat_s = data.getStringExtra("lat") + "";
			lng_s = data.getStringExtra("lng") + "";
			dz_start.setText(dz_name_start);
		} else if (requestCode == 2 && resultCode == 3) {
			dz_name_end = data.getStringExtra("name");
			dz_address_end = data.getStringExtra("address");
			lat_e = data.getStringExtra("lat") + "";
			lng_e = data.getStringExtra("lng") + "";
			dz_end.setText(dz_name_end);
		} else if (requestCode == 3 && data != null) {
			// Only an icon value of 2 carries a school, whose name and coordinates become the end
			// point; other values leave the end unchanged.
			int icon = data.getIntExtra("icon", 0);
			if (icon == 2) {
				SchoolModel s = (SchoolModel) data.getSerializableExtra(
						"school");
				dz_end.setText(s.getSchool_name());
				dz_name_end = s.getSchool_name();
				lat_e = s.getLatitude();
				lng_e = s.getLongitude();
			}
		}
	}

	/**
	 * These lifecycle overrides only call through to the superclass.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}
}
