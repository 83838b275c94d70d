/*
 * Shows a screen for picking a start station, an end station and a travel date, then running
 * either a shared-ride search or a whole-vehicle search. onCreate loads the layout, wires the
 * clicks, starts the carousel ad request and creates myHandler. Each network callback posts a
 * numeric code to myHandler. On the UI thread, the handler turns that code into a station picker,
 * a toast, a carousel bind or the whole-vehicle result page. The start and end lists, the chosen
 * station codes, the highlight indices and the single progress field are shared between the
 * request methods and the picker. Because of this, the end station and date can only be chosen
 * after a start station is chosen.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.adapter.CityGridAdapter;
import com.example.adapter.ImageAdapter;
import com.example.imageview.ViewFlow;
import com.example.model.TimeModel;
import com.example.model.VenueDetailPagerModel;
import com.example.utils.AnalyJson;
import com.example.utils.Helper;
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
 * 
 * @ClassName: CjkcActivity.java
 * @Description: 城际快车
 */
public class CjkcActivity extends FinalActivity implements View.OnClickListener {

	
	/**顶部图片**/
	private ViewFlow viewPager;
	
	@ViewInject(id = R.id.cjkc_start)
	private LinearLayout startLayout;
	
	@ViewInject(id = R.id.cjkc_end)
	private LinearLayout cjkc_end;
	
	@ViewInject(id = R.id.cjkc_date)
	private LinearLayout cjkc_date;
	
	@ViewInject(id = R.id.head_text)
	private TextView title;

	@ViewInject(id = R.id.head_back)
	private TextView back;
	
	@ViewInject(id = R.id.cjkc_text_start)
	private TextView cjkc_text_start;
	
	@ViewInject(id = R.id.cjkc_text_end)
	private TextView cjkc_text_end;
	
	@ViewInject(id = R.id.cjkc_text_date)
	private TextView cjkc_text_date;
	
	@ViewInject(id = R.id.cjkc_check_pin)
	private TextView cjkc_check_pin;
	
	@ViewInject(id = R.id.cjkc_check_bao)
	private TextView cjkc_check_bao;
	
	private MyCustomProgressDialog progress;

	/**出发城市列表**/
	private ArrayList<TimeModel> startList = new ArrayList<TimeModel>();
	/**
	 * Both lists are filled by the station requests and passed to CityGridAdapter, which shows
	 * them in the picker.
	 */
	private ArrayList<TimeModel> endList = new ArrayList<TimeModel>();
	
	/**
	 * Choosing a new start station resets endInt to 0, so the end picker opens with its first
	 * entry highlighted.
	 */
	private int startInt  =0;
	private int endInt  =0;
	/**版本号**/
	private String version = "";
	
	/**图片adaper**/
	private ImageAdapter pageradapter;
	private ArrayList<VenueDetailPagerModel> pagerList = new ArrayList<VenueDetailPagerModel>();
	
	/**
	 * start, end and date are copied from the three text fields by getValue; the checks in onClick
	 * compare them with the empty string.
	 */
	private String end;
	private String start;
	private String date;
	/**
	 * qdzbm and zdzbm hold the code (getL_id) of the chosen start and end station, and are sent as
	 * request parameters and intent extras.
	 */
	private String qdzbm;
	private String zdzbm;
	
	private CityGridAdapter cityAdapter;
	private Dialog dialog;
	private String city;
	
	private String isLoginState;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws at runtime.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(R.layout.cjkc_activity);
		init();
		setImage();
		// The handler is created on the main thread, so handleMessage runs there even though the
		// HTTP callbacks only post a code.
		myHandler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				// Codes: 1 and 2 open the start or end picker, 3 reports a failed station load, 4
				// opens the whole-vehicle page, 5 reports no chartered service, 6 binds the
				// carousel.
				switch (msg.what) {
				case 1:
					showCityChooseDialog(1);
					break;
				case 2:
					showCityChooseDialog(2);
					break;
				case 3:
					ToastUtil.show(CjkcActivity.this, "加载失败");
					break;
				case 4:
					//跳转到正车数据页面
					Intent intent = new Intent(CjkcActivity.this,CjkcZhenCheActivity.class);
					intent.putExtra("start", start);
					intent.putExtra("end", end);
					intent.putExtra("city", city);
					intent.putExtra("qdzbm", qdzbm);
					intent.putExtra("zdzbm", zdzbm);
					intent.putExtra("date", date);
					// "Z" matches the Xfg value sent by initZheng; the shared-ride path in onClick
					// passes "P" instead.
					intent.putExtra("xFg", "Z");
					startActivity(intent);
					break;
				case 5:
					ToastUtil.show(CjkcActivity.this, "该线路暂不提供包车服务");
					break;
					//轮播图片
				case 6:
					// With no parsed ads the adapter is set to null, so the carousel shows nothing
					// instead of stale pages.
					if (!pagerList.isEmpty()) {
						pageradapter = new ImageAdapter(CjkcActivity.this, pagerList);
						viewPager.setAdapter(pageradapter);
                        // The side buffer equals the page count, and pages advance every 4500 ms
                        // once the timer starts.
                        viewPager.setmSideBuffer(pagerList.size());
                        viewPager.setTimeSpan(4500);
                        viewPager.setSelection(0);
                        viewPager.startAutoFlowTimer();
					}else{
						viewPager.setAdapter(null);
					}
					break;
				default:
					break;
				}
			}
			
		};
	}


	private void init() {
		//城市
		city = super.getIntent().getStringExtra("city");
		// The carousel has no @ViewInject annotation, so it is looked up by hand here.
		viewPager = (ViewFlow) findViewById(R.id.cj_venue_detail_viewflow);
		viewPager.setFocusable(true);
		viewPager.setFocusableInTouchMode(true);
		viewPager.requestFocus();
		// The app version is sent as the "v" parameter on every request this screen makes.
		version = StringUtil.getCurentVersion(this);
		
		startLayout.setOnClickListener(this);
		cjkc_end.setOnClickListener(this);
		cjkc_date.setOnClickListener(this);
		cjkc_check_pin.setOnClickListener(this);
		cjkc_check_bao.setOnClickListener(this);
		
		//头布局
		title.setText("城际约租");
		back.setOnClickListener(this);
		
	}

	/**加载轮播图片**/
	private void setImage() {
		//解析轮播图片
		AjaxParams params =new AjaxParams();
		params.put("meraccount", "123");
		params.put("method", "123");
		params.put("v", version);
		params.put("refid", "123");
		params.put("secretkey", "123");
		params.put("cityID",city);
		FinalHttp fh =new FinalHttp();
		// The request is a GET with the AjaxParams rendered as a query string after "?".
		fh.get(StringUrl.Advertisement + "?" + params.toString(),new AjaxCallBack<Object>() {
			
			@Override
			public void onSuccess(Object result) {
				// An empty or null response posts nothing, so the carousel stays unbound.
				if(result!=null&&!"".equals(result.toString())){
					List<JSONObject> lists  = AnalyJson.getJsonList(result.toString(),"Table");
					if(lists.isEmpty()){
						pagerList.clear();
					}else{
						// setImage runs once from onCreate, so these rows are appended to an empty
						// list.
						for(int i=0;i<lists.size();i++){
							VenueDetailPagerModel pager = new VenueDetailPagerModel();
							String adpic;
							// getString throws JSONException when a key is absent, so a row
							// missing any of the four fields is skipped while the other rows are
							// still added.
							try {
								adpic = lists.get(i).getString("adpic");
								String adjumpurl = lists.get(i).getString("adjumpurl");
								String createTime = lists.get(i).getString("CreateTime");
								String adcomments =lists.get(i).getString("adcomments");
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
					// Code 6 is posted whether the table was empty or not; the handler decides
					// between binding and clearing.
					myHandler.sendEmptyMessage(6);
				}
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
			}
		});
	}
	
	
	/**
	 * @方法名：initStart()
	 * @作用：加载出发城市
	 */
	private void initStart() {
		
		// Results are appended to startList, so callers clear it before each request to avoid
		// duplicate entries.
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("meraccount", "123");
		params.put("method", "123");
		params.put("timestamp", "585624");
		params.put("v", version);
		params.put("refid", "123");
		params.put("secretkey", "123");
		params.put("cityshortname", city);
		
		fh.get(StringUrl.CjyzStartCity + "?" + params.toString(),new AjaxCallBack<Object>() {
			
			@Override
			public void onStart() {
				super.onStart();
				// progress is one shared field; onStart creates it, and both onSuccess and
				// onFailure dismiss it and set it back to null.
				progress = MyCustomProgressDialog.createDialog(CjkcActivity.this);
				progress.show();
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				if (progress != null) {
					progress.dismiss();
					progress = null;
				}
				myHandler.sendEmptyMessage(3);
				
			}

			@Override
			public void onSuccess(Object t) {
				if (progress != null) {
					progress.dismiss();
					progress = null;
				}
				AnalyJson.getStringResult(t.toString(), "Code");
				List<JSONObject> lists = AnalyJson.getJsonList(t.toString(), "Table");
				
				// Each row becomes a TimeModel of (station code, station name), both trimmed. A
				// row that throws is logged and left out.
				for(int i=0;i<lists.size();i++){
					TimeModel m;
					try {
						m = new TimeModel(lists.get(i).getString("qdzbm").trim(), lists.get(i).getString("qdzmc").trim());
						startList.add(m);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				// Code 1 is posted even when no rows were parsed; showCityChooseDialog then shows
				// a toast instead of a dialog.
				myHandler.sendEmptyMessage(1);
			}
		});
		
	}
	
	/**
	 * @方法名：initEnd()
	 * @作用：加载到达城市
	 */
	private void initEnd() {
		
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("meraccount", "123");
		params.put("method", "123");
		params.put("timestamp", "585624");
		params.put("v", version);
		params.put("refid", "123");
		params.put("secretkey", "123");
		// The chosen start code limits the end stations the server returns, which is why onClick
		// requires a start before this request.
		params.put("qdzbm", qdzbm);
		params.put("cityshortname", city);
		fh.get(StringUrl.CjyzEndCity + "?" + params.toString(),new AjaxCallBack<Object>() {
			
			@Override
			public void onStart() {
				super.onStart();
				progress = MyCustomProgressDialog.createDialog(CjkcActivity.this);
				progress.show();
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				if (progress != null) {
					progress.dismiss();
					progress = null;
				}
				myHandler.sendEmptyMessage(3);
			}

			@Override
			public void onSuccess(Object t) {
				if (progress != null) {
					progress.dismiss();
					progress = null;
				}
				List<JSONObject> lists = AnalyJson.getJsonList(t.toString(), "Table");
				
				for(int i=0;i<lists.size();i++){
					TimeModel m;
					try {
						// End rows use the zdzbm and zdzmc keys in the same (code, name) order as
						// the start rows.
						m = new TimeModel(lists.get(i).getString("zdzbm").trim(), lists.get(i).getString("zdzmc").trim());
						endList.add(m);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				myHandler.sendEmptyMessage(2);
			}
		});
		
	}
	
	//出发地到达地选择器
		private void showCityChooseDialog(int chooseType) {
			// 显示更多对话框
			View view = LayoutInflater.from(CjkcActivity.this).inflate(R.layout.dialog_time_choose, null);
			
			// chooseType 1 builds the picker from startList and chooseType 2 from endList. An
			// empty list only produces a toast and no dialog.
			MyGridView gv =(MyGridView)view.findViewById(R.id.dialog_time_choose_grid);
			
			if (chooseType==1) {
				if (startList.isEmpty()) {
					ToastUtil.show(CjkcActivity.this, "当前城市暂未接入服务");
				}else{
					// startInt and endInt hold the highlighted index of the start and end lists.
					cityAdapter = new CityGridAdapter(CjkcActivity.this,startList,startInt);
					gv.setAdapter(cityAdapter);
					dialog = new Dialog(CjkcActivity.this, R.style.mydialogstyle);
					dialog.setContentView(view);
					dialog.setCanceledOnTouchOutside(true);
					dialog.show();
				}
			}else if(chooseType==2){
				if (endList.isEmpty()) {
					ToastUtil.show(CjkcActivity.this, "当前城市暂未接入服务");
				}else{
					cityAdapter = new CityGridAdapter(CjkcActivity.this,endList,endInt);
					gv.setAdapter(cityAdapter);
					dialog = new Dialog(CjkcActivity.this, R.style.mydialogstyle);
					dialog.setContentView(view);
					dialog.setCanceledOnTouchOutside(true);
					dialog.show();
				}
			}

			// The click listener is attached to this dialog's grid, so chooseType is fixed per
			// dialog instance.
			gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {

					// setIndex with notifyDataSetChanged moves the highlight to the tapped cell
					// before the dialog closes.
					cityAdapter.setIndex(position);
					cityAdapter.notifyDataSetChanged();
					TimeModel entity = (TimeModel) parent.getAdapter().getItem(position);
					// A new start station clears the end text, end index and date, because the end
					// list and the available dates depend on the start code.
					if (1== chooseType) {
						startInt = position;
						cjkc_text_start.setText(entity.getDeptime());
						qdzbm = entity.getL_id();
						cjkc_text_end.setText("");
						endInt = 0;
						cjkc_text_date.setText("");
					}else if(2==chooseType){
						endInt = position;
						cjkc_text_end.setText(entity.getDeptime());
						zdzbm = entity.getL_id();
					}
					// The dialog is dismissed after every selection, so each pick needs a fresh
					// click and a fresh request.
					if (dialog.isShowing()) {
						dialog.dismiss();
					}
				}
			});
		}
		
	/**
	 * Assigned in onCreate; every request callback depends on this field to reach the UI thread.
	 */
	private Handler myHandler;
	@Override
	public void onClick(View v) {
		//获取文本框各值
		getValue();
		switch (v.getId()) {
		case R.id.cjkc_start:
			//点击出发城市
			if (dialog != null) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			}
			// startList is non-empty only after a picker was built from it, so cityAdapter
			// exists when notifyDataSetChanged is called.
			if (!startList.isEmpty()) {
				startList.clear();
				cityAdapter.notifyDataSetChanged();
			}
			// A station request is made only when Helper.filter() returns false.
			if (!Helper.filter()) {
				initStart();
			}
			break;
		case R.id.cjkc_end:
			//到达城市
			if (dialog != null) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			}
			// The end stations need qdzbm from a chosen start, so an empty start text stops the
			// request with a toast.
			if (start.equals("")) {
				ToastUtil.show(this, "请选择出发城市");
			}else{
				if (!endList.isEmpty()) {
					endList.clear();
					cityAdapter.notifyDataSetChanged();
				}
				if (!Helper.filter()) {
					//请求数据
					initEnd();
				}
			}
			break;
		case R.id.cjkc_date:
			// The date page needs both station codes, so it requires a start first and then an
			// end.
			if (start.equals("")) {
				ToastUtil.show(this, "请选择出发城市");
			}else if(end.equals("")){
				ToastUtil.show(this, "请选择到达城市");
			}else{
				//选择发车日期
				Intent intent =new Intent(this, CalendarActivity.class);
				intent.putExtra("cityId", city);
				intent.putExtra("qdzbm", qdzbm);
				intent.putExtra("zdzbm", zdzbm);
				intent.putExtra("icon", "cjyz");
				// Request code 10 is matched in onActivityResult to receive the chosen date or an
				// error message.
				startActivityForResult(intent,10);
			}
			break;
		case R.id.cjkc_check_pin:
			getValue();
			if (start.equals("")||end.equals("")||date.equals("")) {
				ToastUtil.show(this, "请完善查询信息");
			}else{
				//获取登陆信息
				Myshared myshared = new Myshared(getApplicationContext());
				// The login flag defaults to "0". "0" sends the user to login and "1" opens the
				// results; any other value does nothing.
				isLoginState = myshared.getString(Myshared.ISLOGINSTATE, "0");
				if(isLoginState.equals("0")){
					Intent intent =new Intent(this, LoginActivity.class);
					startActivity(intent);
				}else if (isLoginState.equals("1")) {
					//跳转到拼车数据页面
					Intent intent = new Intent(CjkcActivity.this,CjkcPinLineActivity.class);
					intent.putExtra("start", start);
					intent.putExtra("end", end);
					intent.putExtra("city", city);
					intent.putExtra("qdzbm", qdzbm);
					intent.putExtra("zdzbm", zdzbm);
					intent.putExtra("date", date);
					intent.putExtra("xFg", "P");
					startActivity(intent);
				}
			}
			break;
		case R.id.cjkc_check_bao:
			// The whole-vehicle path queries the server first, and the result page opens only when
			// code 4 is posted.
			getValue();
			if (start.equals("")||end.equals("")||date.equals("")) {
				ToastUtil.show(this, "请完善查询信息");
			}else{
				//获取登陆信息
				Myshared myshared = new Myshared(getApplicationContext());
				isLoginState = myshared.getString(Myshared.ISLOGINSTATE, "0");
				if(isLoginState.equals("0")){
					Intent intent =new Intent(this, LoginActivity.class);
					startActivity(intent);
				}else if (isLoginState.equals("1")) {
					//请求整车数据
					initZheng();
				}
			}
			break;
		case R.id.head_back:
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Values are trimmed, so text made only of spaces counts as empty in the checks.
	 */
	private void getValue() {
		start = cjkc_text_start.getText().toString().trim();
		end = cjkc_text_end.getText().toString().trim();
		date = cjkc_text_date.getText().toString().trim();
	}

	/**
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 * @方法名: #onActivityResult
	 * @描述: 在用户退出选择页面时动态加载请求结果信息
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 20 carries the chosen date in "cxrq" and is written straight into the date
		// field; result code 30 carries a message to show.
		if(requestCode == 10 &&resultCode == 20 ){
			String cxrq = data.getStringExtra("cxrq");
			cjkc_text_date.setText(cxrq);
		}
		if(requestCode == 10 &&resultCode == 30 ){
			//请求错误信息
			String msg = data.getStringExtra("msg");
			ToastUtil.show(this, msg);
		}
	}
	
	/**
	 * @方法名：initZheng()
	 * @作用：加载整车页面
	 */
	private void initZheng() {
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("meraccount", "123");
		params.put("method", "123");
		params.put("timestamp", "585624");
		params.put("v", version);
		params.put("refid", "123");
		params.put("secretkey", "123");
		// The query sends both station codes, Xfg "Z" and the date converted by
		// StringUtil.timeFormat as "rq".
		params.put("qdzbm", qdzbm);
		params.put("zdzbm", zdzbm);
		params.put("Xfg", "Z");
		params.put("rq", StringUtil.timeFormat(date));
		params.put("cityshortname", city);
		
		fh.get(StringUrl.CjyzPinLine + "?" + params.toString(),new AjaxCallBack<Object>() {

			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				if (progress != null) {
					progress.dismiss();
					progress = null;
				}
				// A network failure posts code 5, so the user sees the same no-chartered-service
				// toast as when no rows come back.
				myHandler.sendEmptyMessage(5);
			}

			@Override
			public void onStart() {
				super.onStart();
				progress = MyCustomProgressDialog.createDialog(CjkcActivity.this);
				progress.show();
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				if (progress != null) {
					progress.dismiss();
					progress = null;
				}
				// Only whether "Table1" has rows is checked here. The rows themselves are not
				// read; the result page receives just the search values.
				List<JSONObject> pinLineList = AnalyJson.getJsonList(t.toString(), "Table1");
				if (!pinLineList.isEmpty()) {
					myHandler.sendEmptyMessage(4);
				}else{
					myHandler.sendEmptyMessage(5);
				}
			}
		});
	
	}
}
