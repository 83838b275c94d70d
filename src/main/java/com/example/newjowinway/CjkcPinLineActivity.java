/*
 * Lists carpool lines for a start and end pair. init reads the query from the launching intent,
 * formats the date and sends a GET with its parameters in the URL query. The request callbacks
 * show and dismiss a progress dialog, turn each Table1 row into a CjkcPinLine in the list field,
 * and signal the Handler built in onCreate. Message 1 binds the list to the ListView and sends
 * item taps to CjkcBookActivity; message 2 shows a load-failure toast.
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

import com.example.adapter.CjPinLineAdapter;
import com.example.model.CjkcPinLine;
import com.example.utils.AnalyJson;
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

import org.json.JSONObject;

/**
 * 拼车 线路查询页面
 *
 */

public class CjkcPinLineActivity extends FinalActivity implements
		View.OnClickListener {
	@ViewInject(id=R.id.head_text)
	private TextView title;
	@ViewInject(id=R.id.head_back)
	private TextView back;
	@ViewInject(id=R.id.cjkc_pinline_listview)
	private ListView listView;
	private CjPinLineAdapter adapter;
	private String start;
	private String end;
	private String city;
	private String qdzbm;//起点编码
	private String zdzbm;
	private String date;//发车日期
	private String xFg;//其他参数
	private Handler handler;
	private List<CjkcPinLine> list=new ArrayList<CjkcPinLine>();
	private String version;
	private MyCustomProgressDialog progress;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(R.layout.cjkc_pin_line_activitylay);
		// Created before init() so the request callbacks always have a handler to post to; it is
		// built on the main thread, so it runs messages there, where the views may be touched.
		handler=new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				
				switch (msg.what) {
				case 1:
					adapter=new CjPinLineAdapter(CjkcPinLineActivity.this, list);
					listView.setAdapter(adapter);
					// position indexes the same list the adapter was built from; a tap forwards
					// the search fields plus that row's line number and car type code.
					listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							Intent intent=new Intent(CjkcPinLineActivity.this,CjkcBookActivity.class);
							intent.putExtra("cjkc_start", start);
							intent.putExtra("cjkc_end", end);
							intent.putExtra("cjkc_date", date);
							intent.putExtra("xlbh", list.get(position).getLineNum());
							intent.putExtra("city", city);
							intent.putExtra("qdzbm", qdzbm);
							intent.putExtra("zdzbm", zdzbm);
							intent.putExtra("cxbm", list.get(position).getCarBh());
							startActivity(intent);
						}
					});
					break;
					
				case 2:
					ToastUtil.show(CjkcPinLineActivity.this, "加载失败");
					break;
				}
			}
		};
		this.init();
		
	}

	private void initPinLine() {
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("meraccount", "123");
		params.put("method", "123");
		params.put("timestamp", "585624");
		params.put("v", version);
		params.put("refid", "123");
		params.put("secretkey", "123");
		params.put("qdzbm", qdzbm);
		params.put("zdzbm", zdzbm);
		params.put("Xfg", xFg);
		params.put("rq", date);
		params.put("cityshortname", city);
		// The parameter string goes after '?', so the request sends everything in the URL rather
		// than as a body.
		fh.get(StringUrl.CjyzPinLine+ "?" +params.toString(), new AjaxCallBack<Object>() {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				
				if (progress != null) {
					progress.dismiss();
					progress = null;
				}
				handler.sendEmptyMessage(2);
			}


			@Override
			public void onStart() {
				super.onStart();
				// The dialog is kept in a field so that both onFailure and onSuccess can dismiss
				// it and clear it to null.
				progress = MyCustomProgressDialog.createDialog(CjkcPinLineActivity.this);
				progress.show();
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				if (progress != null) {
					progress.dismiss();
					progress = null;
				}
				List<JSONObject> pinLineList=AnalyJson.getJsonList(t.toString(), "Table1");
				
				// An empty Table1 counts as a failure: message 2 is sent and no adapter is set.
				if(!pinLineList.isEmpty()){
					try {
						for (int i = 0; i < pinLineList.size(); i++) {
							// Each row is read by its Chinese column name; get throws
							// JSONException when a row lacks one of these keys.
							String bh=pinLineList.get(i).get("线路编号").toString().trim();
							String lineName=pinLineList.get(i).get("线路名称").toString().trim();
							// These locals shadow the start and end fields; item taps still
							// forward the fields taken from the launching intent, not the row's
							// stations.
							String start=pinLineList.get(i).get("起点").toString().trim();
							String end=pinLineList.get(i).get("终点").toString().trim();
							String pass=pinLineList.get(i).get("途径").toString().trim();
							String price=pinLineList.get(i).get("单价").toString().trim();
							String run=pinLineList.get(i).get("运行时间").toString().trim();//运行时间
							String cx=pinLineList.get(i).get("车型").toString().trim();
							String clbh =pinLineList.get(i).get("车型编号").toString().trim();
							String zws=pinLineList.get(i).get("座位数").toString().trim();
							// The unit is appended to the price for display, so a price of 30 is
							// stored as "30元".
							CjkcPinLine c=new CjkcPinLine(lineName,start, end, price+"元", run, pass, bh, cx, zws,clbh);
							list.add(c);
						}
						
					} catch (Exception e) {
						// A bad row ends the loop: rows before it stay in list and message 1 is
						// still sent, so a bad third row leaves two lines shown.
						e.printStackTrace();
					}
					handler.sendEmptyMessage(1);
				}else{
					handler.sendEmptyMessage(2);
				}
			}
		});
		
	}
	private void init() {
		start=super.getIntent().getStringExtra("start");
		end=super.getIntent().getStringExtra("end");
		city=super.getIntent().getStringExtra("city");
		qdzbm=super.getIntent().getStringExtra("qdzbm");
		zdzbm=super.getIntent().getStringExtra("zdzbm");
		// Formatted once here; the formatted value is both sent as rq and forwarded as cjkc_date.
		date= StringUtil.timeFormat(super.getIntent().getStringExtra("date"));
		xFg=super.getIntent().getStringExtra("xFg");
		title.setText(start+"-"+end);
		// Must be set before initPinLine, which sends it as the v parameter.
		version = StringUtil.getCurentVersion(this);
		this.initPinLine();
		back.setOnClickListener(this);
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_back:
			this.finish();
			break;

		default:
			break;
		}

	}
}
