/*
 * Shows a list of customer-service phone numbers fetched from the server and lets the user call
 * one after confirming. onCreate sets up the views and a main-thread Handler, then initListView
 * sends a GET request. Its success callback fills telepList from the "Table" array and posts
 * message 1, and the handler then binds the list to the ListView. Tapping a row opens a confirm
 * dialog that starts the call if CALL_PHONE is granted, and otherwise asks for that permission.
 */
package com.example.newjowinway;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.example.utils.AnalyJson;
import com.example.utils.StringUrl;
import com.example.utils.StringUtil;
import com.example.widgets.AlertDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * 客服电话类
 *
 */
@SuppressLint("HandlerLeak")
public class KfServiceActivity extends Activity implements OnClickListener {
	TextView back, title;
	ListView kfListView;
	/**
	 * Written by the network callback and read by the handler and the item-click listener. Each
	 * map holds the keys "city" and "customerservicephone", the same keys the adapter reads.
	 */
	List<Map<String, String>> telepList = new ArrayList<Map<String, String>>();

	/**
	 * Must exist before initListView runs, because the request's success callback sends message 1
	 * to it.
	 */
	Handler mhandler;
	private String version="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(R.layout.kf_service_layout);
		version= StringUtil.getCurentVersion(this);
		back = (TextView) findViewById(R.id.head_back);
		title = (TextView) findViewById(R.id.head_text);
		title.setText("客服电话");
		kfListView = (ListView) findViewById(R.id.kf_listview);

		back.setOnClickListener(this);

		mhandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					// The from and to arrays pair by index: "city" fills kf_city and
					// "customerservicephone" fills kf_telep.
					SimpleAdapter adapter = new SimpleAdapter(
							KfServiceActivity.this, telepList, R.layout.kf_item,
							new String[] { "city", "customerservicephone" },
							new int[] { R.id.kf_city, R.id.kf_telep });
					kfListView.setAdapter(adapter);
					

					kfListView
							.setOnItemClickListener(new AdapterView.OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {
									// The adapter is built on telepList itself, so the clicked
									// row's position indexes the same map.
									createDialogCalling(telepList.get(position).get(
											"customerservicephone"));
								}
							});
					break;

				default:
					break;
				}
			}

		};
		// Called last so that mhandler is already assigned when the response arrives.
		initListView();
	}

	protected void createDialogCalling(final String telep) {
		new AlertDialog(this)
				.builder()
				.setTitle("确定拨打" + telep + "？")
				.setMsg("确定拨打电话吗？")
				.setPositiveButton("确定", new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent1 = new Intent(Intent.ACTION_CALL,
								Uri.parse("tel:" + telep));
						// The call starts only on this branch; the other branch only asks for
						// CALL_PHONE with request code 1 and places no call.
						if (ActivityCompat.checkSelfPermission(KfServiceActivity.this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
							startActivity(intent1);
						} else {
							ActivityCompat.requestPermissions(KfServiceActivity.this, new String[] { Manifest.permission.CALL_PHONE }, 1);
						}
					}
				}).setNegativeButton("取消", new OnClickListener() {

					@Override
					public void onClick(View v) {

					}
				}).show();
	}

	private void initListView() {
		AjaxParams params = new AjaxParams();
		params.put("meraccount", "123");
		params.put("method", "123");
		params.put("v", version);
		params.put("refid", "123");
		params.put("secretkey", "123");
		FinalHttp finalHttp = new FinalHttp();
		// The parameters are appended as a query string because the request is a GET.
		String url = StringUrl.CustomerServicePhone+"?"+params.toString();
		finalHttp.get(url,new AjaxCallBack<Object>() {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				// On failure nothing is added and no message is sent, so the list stays empty.
				super.onFailure(t, errorNo, strMsg);
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				List<JSONObject> list = AnalyJson.getJsonList(t.toString(), "Table");
				for (int i = 0; i < list.size(); i++) {

					Map<String, String> map = new HashMap<String, String>();
					// If a row lacks a key, getString throws; the map keeps whatever was put
					// before the throw and is still added. For example, a row with no "city" keeps
					// only its phone.
					try {
						map.put("customerservicephone", list.get(i).getString("customerservicephone"));
						map.put("city", list.get(i).getString("city"));
					} catch (Exception e) {
						e.printStackTrace();
					}
					telepList.add(map);

				}
				// Bound only after every row has been added, so the adapter sees the full list.
				mhandler.sendEmptyMessage(1);

			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_back:
			finish();
			break;

		default:
			break;
		}
	}
}
