/*
 * School search screen for the city passed in the "city" extra. Every text change sends the typed
 * name and city to the server. A reply with Code "0000" is turned into SchoolModel objects and
 * passed through handler, which refills schoolList and rebinds the list. Tapping a row returns
 * that school to the caller with result 30 and icon 2. Leaving by the header or the Back key
 * returns result 30 with icon 1 and no school. Other reply codes show the server's Msg as a toast.
 */
package com.example.newjowinway;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.adapter.SchoolAdapter;
import com.example.model.SchoolModel;
import com.example.utils.AnalyJson;
import com.example.utils.StringUrl;
import com.example.utils.StringUtil;
import com.example.utils.ToastUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class GetSchoolActivity extends FinalActivity implements TextWatcher {
	@ViewInject(id = R.id.school_edittext)
	private EditText school_editText;
	
	@ViewInject(id = R.id.school_list)
	private ListView schoolListView;
	
	@ViewInject(id = R.id.head_text,click="btnClick")
	TextView tv_title;

	@ViewInject(id = R.id.head_back,click="btnClick")
	TextView tv_back;
	
	private String version = "";
	/**
	 * Filled only on the main thread by handler; the row click listener indexes it by position, so
	 * it must match the rows on screen.
	 */
	List<SchoolModel> schoolList = new ArrayList<SchoolModel>();
	SchoolAdapter adapter;
	
	/**
	 * Sent as cityID; it is null if the caller gave no "city" extra.
	 */
	String city;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(R.layout.getschool);
		
		initPager();
	}
	
	private void initPager() {
		tv_title.setText("学校查询");
		
		//获取当前版本的标识
		version = StringUtil.getCurentVersion(this);
		
		//获取城市值
		city = this.getIntent().getStringExtra("city");
		
		// Of the three TextWatcher methods, only onTextChanged does any work.
		school_editText.addTextChangedListener(this);
		
		tv_back.setOnClickListener(new android.view.View.OnClickListener(){
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("icon", 1);
				// Icon 1 under result code 30 tells the caller that no school was chosen.
				GetSchoolActivity.this.setResult(30, intent);
				GetSchoolActivity.this.finish();
			}			
		});
	}

	/**
	 * arg1 1 carries the parsed list in the data Bundle under "list", and arg1 2 carries the
	 * server's message text in obj; any other arg1 is ignored.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int icon = msg.arg1;
			if (icon==1) {
				List<SchoolModel> schools = (List<SchoolModel>) msg.getData().getSerializable("list");
				// The field is cleared and refilled instead of replaced, so the click listener's
				// reference always reads the latest rows.
				if(!schoolList.isEmpty()){
					schoolList.clear();
				}
				for(int i=0;i<schools.size();i++){
					schoolList.add(schools.get(i));
				}
				
				// Each reply builds a new adapter and sets the click listener again, so stale rows
				// are not left on screen.
				adapter = new SchoolAdapter(GetSchoolActivity.this,schoolList);
				adapter.notifyDataSetChanged();
				
				schoolListView.setAdapter(adapter);
				schoolListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
						Intent intent = new Intent();
						// The chosen model goes back under "school" with icon 2 so the caller can
						// tell a pick from a cancel.
						intent.putExtra("school",schoolList.get(position));
						intent.putExtra("icon", 2);
						GetSchoolActivity.this.setResult(30, intent);
						GetSchoolActivity.this.finish();
					}
				});
			}else if(icon==2){
				ToastUtil.show(GetSchoolActivity.this, msg.obj.toString());
			}
		}
	};

	@Override
	public void afterTextChanged(Editable s) {
		
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		
	}

	/**
	 * Each keystroke starts its own request, and their replies can arrive in any order; a reply
	 * for a text other than the one now typed is dropped.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		final String name = s.toString();
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("meraccount", "123");
		params.put("method", "GETPAYING");
		params.put("v", version); //版本号
		params.put("refid", "123");
		params.put("secretkey", "123");	
		params.put("schoolname", name); //搜索学校名称
		params.put("cityID", city);
		
		fh.get(StringUrl.Schoollist+"?"+params.toString(), new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				if (!name.equals(school_editText.getText().toString())) {
					return;
				}
				// Only Code "0000" is success; any other code, including a missing one, takes the
				// Msg branch.
				String code = AnalyJson.getStringResult(t.toString(), "Code");
				Message msg = new Message();
				if(code.equals("0000")){
					List<JSONObject> list = AnalyJson.getJsonList(t.toString(), "Table");
					try{
						// The reply is parsed into a new local list that hides the field, and that
						// list goes to handler, so the field is only changed on the main thread.
						List<SchoolModel> schoolList = new ArrayList<SchoolModel>();
						for (int i = 0; i < list.size(); i++) {
							String id = list.get(i).getString("school_id");
							// This name is the row's school name and hides the typed text compared
							// above; it only feeds the SchoolModel.
							String name = list.get(i).getString("school_name");
							String type = list.get(i).getString("school_type");
							String lon = list.get(i).getString("longitude");
							String lat = list.get(i).getString("latitude");
							SchoolModel sm = new SchoolModel(id,name,type,lon,lat);//创建一个学校对象
							schoolList.add(sm);
						}
						Bundle bundle = new Bundle();
						bundle.putSerializable("list", (Serializable) schoolList);
						msg.arg1 = 1;
						msg.setData(bundle);
						handler.sendMessage(msg);
					}catch(Exception e) {
						e.printStackTrace();
					}
				}else{
					String msgStr = AnalyJson.getStringResult(t.toString(), "Msg");
					msg.arg1 = 2;
					msg.obj = msgStr;
					handler.sendMessage(msg);
				}
			}
		});
	}
	
	// 点击返回键时返回结果并关闭页面
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware Back key returns the same cancel result as the header back button, icon 1
		// with code 30.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			Intent intent = new Intent();
			intent.putExtra("icon", 1);
			GetSchoolActivity.this.setResult(30, intent);
			GetSchoolActivity.this.finish();
		}
		return super.onKeyDown(keyCode, event);
	} 


}
