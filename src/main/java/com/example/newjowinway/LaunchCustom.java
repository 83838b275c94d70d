/*
 * Collects a custom-route request (start point, end point or school, and boarding time) and
 * submits it to one of two endpoints, chosen by the "dz" intent extra, "dzgj" or "dzxc". Points
 * are picked in GetMapActivity or GetSchoolActivity using request codes 1, 2 and 3.
 * onActivityResult stores the returned coordinates as strings in shared fields and, for dzgj,
 * shows a price estimate once both ends are known. The time picker writes "HH:mm" into the time
 * view, and submitMyLaunch later slices that text, validates the fields, sends the request and
 * turns the server's result code into a toast.
 */
package com.example.newjowinway;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.app.TimePickerDialog.OnTimeSetListener;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;
import android.widget.TimePicker;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.RouteSearch;
import com.example.model.SchoolModel;
import com.example.utils.AnalyJson;
import com.example.utils.Myshared;
import com.example.utils.StringUrl;
import com.example.utils.StringUtil;
import com.example.utils.ToastUtil;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class LaunchCustom extends FinalActivity implements OnClickListener {

	private static double EARTH_RADIUS = 6378.137;
	@ViewInject(id = R.id.launch_custon_sure)
	private TextView submit;
	@ViewInject(id = R.id.launch_custon_start)
	private TextView start;
	@ViewInject(id = R.id.launch_custon_end)
	private TextView end;
	@ViewInject(id = R.id.head_back)
	private TextView back;
	@ViewInject(id = R.id.head_text)
	private TextView title;
	@ViewInject(id = R.id.launch_custon_price)
	private TextView launch_custon_price;
	@ViewInject(id = R.id.launch_custon_time)
	private TextView time;
	private Dialog dialog;

	/**
	 * An empty string means the value has not been chosen yet; submitMyLaunch and onActivityResult
	 * test for "" rather than null.
	 */
	private String schoolid = "",qlongitude = "", qlatitude = "",zlongitude = "", zlatitude = "";
	private LatLonPoint startPoint = null, endPoint = null;
	private String qdzmc, zdzmc;
	private RouteSearch routeSearch;
	private float min, discount;
	String hour;
	String mint;
	Myshared share;
	private String username,city,dzType;
	private String version="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.launch_custom);
		initView();
	}

	private void initView() {
		share = new Myshared(this);
		version= StringUtil.getCurentVersion(this);
		username = share.getString("userid", "");
		city = super.getIntent().getStringExtra("city");
		dzType = super.getIntent().getStringExtra("dz");
		title.setText("发起定制");
		back.setOnClickListener(this);
		start.setOnClickListener(this);
		end.setOnClickListener(this);
		time.setOnClickListener(this);
		submit.setOnClickListener(this);
		// dzxc shows a fixed price text; for dzgj the price is computed in onActivityResult once
		// both points are set.
		if (dzType.equals("dzxc")) {
			launch_custon_price.setText("约20元/天");
		}
	}

	@Override
	public void onClick(View v) {

		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.head_back:
			finish();
			break;
		case R.id.launch_custon_start:
			intent.setClass(this, GetMapActivity.class);
			// Request codes 1 (start map), 2 (end map) and 3 (school list) are the keys
			// onActivityResult branches on.
			startActivityForResult(intent, 1);
			break;
		case R.id.launch_custon_end:
			// For any dzType other than these two, tapping the end field opens nothing.
			if(dzType.equals("dzgj")){
				intent.setClass(this, GetMapActivity.class);
				startActivityForResult(intent, 2);
			}else if(dzType.equals("dzxc")){
				intent.setClass(this, GetSchoolActivity.class);
				intent.putExtra("city", city);
				startActivityForResult(intent, 3);
			}
			break;
		case R.id.launch_custon_time:
			showTimePicker();
			break;
		case R.id.launch_custon_sure:
			submitMyLaunch();
			break;
		}
	}

	private void submitMyLaunch() {
		String getontime = time.getText().toString();
		// Start coordinates and a time are always required; dzgj also needs an end point and dzxc
		// needs a school.
		if (qlongitude.equals("") || qlatitude.equals("") || getontime.equals("")
				|| (dzType.equals("dzgj") && zlatitude.equals(""))
				|| (dzType.equals("dzxc") && schoolid.equals(""))) {
			ToastUtil.show(this, "请完善需求信息");
		} else {
			// 处理提交时间的格式
			String hour = getontime.substring(0, 2);
			String mint = getontime.substring(3, 5);

			FinalHttp finalHttp = new FinalHttp();
			AjaxParams params = new AjaxParams();
			params.put("meraccount", "123");
			params.put("method", "123");
			params.put("v", version);
			params.put("refid", "123");
			params.put("secretkey", "123");
			params.put("ofg", "T");
			params.put("getontime", hour + mint);
			params.put("qlongitude", String.valueOf(qlongitude));
			params.put("qlatitude", String.valueOf(qlatitude));
			params.put("qdzmc", qdzmc);
			params.put("telephone", username);
			params.put("note", "ceshi");
			params.put("cityID", city);
			String url;
			if (dzType.equals("dzgj")) {

				url = StringUrl.userdemand_insert;
				// LatLng takes latitude first, and calculateLineDistance returns the straight-line
				// distance in metres, sent as "mile".
				LatLng p1 = new LatLng(Double.parseDouble(qlatitude), Double.parseDouble(qlongitude));
				LatLng p2 = new LatLng(Double.parseDouble(zlatitude), Double.parseDouble(zlongitude));
				float distance = AMapUtils.calculateLineDistance(p1, p2);
				// runtime is sent as min divided by 60.
				params.put("runtime", String.valueOf(min / 60));
				params.put("mile", String.valueOf(distance));
				params.put("zlongitude", String.valueOf(zlongitude));
				params.put("zlatitude", String.valueOf(zlatitude));
				params.put("logid", username);
				params.put("zdzmc", zdzmc);
				finalHttp.get(url+"?"+params.toString(), new AjaxCallBack<Object>() {

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						ToastUtil.show(getApplicationContext(), "没能成功发起一条定制线路");
					}

					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						String result = AnalyJson.getStringResult(t.toString(), "Table");
						// "0" means the route was created and "8" means it already exists; both
						// close the screen, while any other code keeps it open.
						if(result.equals("0")){
							ToastUtil.show(getApplicationContext(), "已成功发起一条定制线路");
							finish();
						}else if(result.equals("8")){
							ToastUtil.show(getApplicationContext(), "已有线路，可直接报名");
							finish();
						}else{
							ToastUtil.show(getApplicationContext(), "没能成功发起一条定制线路");
						}
					}
				});
			} else if (dzType.equals("dzxc")) {
				
				// dzxc sends a fixed runtime "10", mile "0" and the school id in place of end
				// coordinates.
				url = StringUrl. xc_userdemand_insert;
				params.put("runtime", "10");
				params.put("schoolid", schoolid);
				params.put("mile", "0");
				params.put("username", username);
				Log.i("www", url+"?"+params.toString());
				// Only onSuccess is overridden here, so a failed request shows no message.
				finalHttp.get(url +"?"+params.toString(), new AjaxCallBack<Object>() {

					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						String result = AnalyJson.getStringResult(t.toString(), "Table");
						if(result.equals("0")){
							ToastUtil.show(getApplicationContext(), "已成功发起一条定制线路");
							finish();
						}else if (result.equals("1")){
							// Codes "1" and "8" keep the screen open so the user can choose again.
							ToastUtil.show(getApplicationContext(), "您已发起过这条线路，请重新选择");
						}else if(result.equals("8")){
							ToastUtil.show(getApplicationContext(), "您发起的这条线路已存在，可在待开通中报名");
						}else {
							ToastUtil.show(getApplicationContext(), "没能成功发起一条定制线路");
						}
					}
				});
			} 
		}
	}

	OnTimeSetListener timeSetListener = new OnTimeSetListener() {
		
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			String hourStr, minuteStr;
			// Zero-pads both parts so that the substring offsets in submitMyLaunch hold. For
			// example, 7:5 becomes "07:05".
			if (hourOfDay < 10) {
				hourStr = 0 + "" + hourOfDay;
			} else {
				hourStr = hourOfDay + "";
			}
			if (minute < 10) {
				minuteStr = 0 + "" + minute;
			} else {
				minuteStr = minute + "";
			}
			String timeStr = hourStr + ":" + minuteStr;
			time.setText(timeStr);
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The map picker answers with resultCode 3 and the extras "lat", "lng" and "name".
		if (requestCode == 1 && resultCode == 3) {
			qlatitude = data.getStringExtra("lat");
			qlongitude = data.getStringExtra("lng");
			if(!dzType.equals("dzxc")){
				if(!zlatitude.equals("")){
					LatLng p1 = new LatLng(Double.parseDouble(qlatitude), Double.parseDouble(qlongitude));
					LatLng p2 = new LatLng(Double.parseDouble(zlatitude), Double.parseDouble(zlongitude));
					float distance = AMapUtils.calculateLineDistance(p1, p2);
					// Example: 12,000 m gives Math.ceil(10.8) = 11.0, so the text reads "约11.0元";
					// Math.ceil returns a double, so ".0" appears.
					launch_custon_price.setText("约"+ Math.ceil(0.0009 * distance) +"元");
				}
			}
			qdzmc = data.getStringExtra("name");
			start.setText(qdzmc);
		}else if(requestCode == 2 && resultCode == 3){
			zlatitude = data.getStringExtra("lat");
			zlongitude = data.getStringExtra("lng");
			// Mirrors the start branch: the estimate appears once the start point is already set.
			if(!qlatitude.equals("") ){
				LatLng p1 = new LatLng(Double.parseDouble(qlatitude), Double.parseDouble(qlongitude));
				LatLng p2 = new LatLng(Double.parseDouble(zlatitude), Double.parseDouble(zlongitude));
				float distance = AMapUtils.calculateLineDistance(p1, p2);
				launch_custon_price.setText("约"+ Math.ceil(0.0009 * distance) +"元");
			}
			zdzmc = data.getStringExtra("name");
			end.setText(zdzmc);
		}else if(requestCode == 3 && resultCode == 30){
			int icon = data.getIntExtra("icon", 0);
			if (icon == 2) {
				SchoolModel model = (SchoolModel)data.getSerializableExtra("school"); 
				end.setText(model.getSchool_name());
				zlatitude = model.getLatitude();
				zlongitude = model.getLongitude();
				schoolid = model.getSchool_id();
			}
		}
	
	}

	private void showTimePicker() {
		// The dialog opens preset to 07:00 in 24-hour mode.
		TimePickerDialog dialog = new TimePickerDialog(this, timeSetListener, 7, 0, true);
		dialog.show();
	}
}
