/*
 * Notice board page. It requests notices for a fixed city, fills newsList from the reply rows, and
 * then sends what 1 to mHandler. The handler binds the list to the ListView, and tapping a row
 * opens NewsDetialActivity with that NewsModel under "newcontent". A failed request or an empty
 * body leaves the list empty.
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

import com.example.adapter.NewsAdapter;
import com.example.model.NewsModel;
import com.example.utils.AnalyJson;
import com.example.utils.StringUrl;
import com.example.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class GongGaoActivity extends FinalActivity implements View.OnClickListener {
	
	@ViewInject(id = R.id.head_text)private TextView title;
	
	@ViewInject(id = R.id.head_back)private TextView back;
	
	
	@ViewInject(id = R.id.fwgg_listView1)
	private ListView newsListView;
	private NewsAdapter adapter;
	private ArrayList<NewsModel> newsList = new ArrayList<NewsModel>();
	
	
	private Handler mHandler;
	private String version = "";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(R.layout.fwgg);
		
		init();
		
		// mHandler is assigned before getNotice starts the request, so the success callback always
		// finds it set.
		mHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case 1:
					// The adapter is created only after parsing finishes, so it wraps the fully
					// filled newsList.
					adapter = new NewsAdapter(GongGaoActivity.this,newsList);
					newsListView.setAdapter(adapter);
					newsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view,int position, long id) {	
							Intent intent = new Intent(GongGaoActivity.this,NewsDetialActivity.class);
							intent.putExtra("newcontent",newsList.get(position));
							startActivity(intent);
						}
					});

					break;
				default:
					break;
				}
			}
		};
		getNotice();	
	}
	
	private void init() {
		title.setText("服务公告");
		
		//获取当前版本的标识
		version = StringUtil.getCurentVersion(this);
				
		back.setOnClickListener(this);
		
	}

	/*
	 * 提供的公告通知服务
	 */
	
	private void getNotice(){
		AjaxParams params = new AjaxParams();
		params.put("meraccount", "123");
		params.put("method", "123");
		params.put("v", version); //版本号
		params.put("refid", "123");
		params.put("secretkey", "123");
		// The city is fixed here instead of coming from the caller.
		params.put("cityID", "青岛"); //青岛		
		
		FinalHttp fh = new FinalHttp();
		fh.get(StringUrl.News+"?"+params.toString(), new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				// A null or empty body sends no message, so the list never gets an adapter.
				if(t != null && !"".equals(t.toString())){
					List<JSONObject> lists = AnalyJson.getJsonList(t.toString(), "Table");
					// Each row adds one entity. If a field is missing, the JSONException is caught
					// and the partly filled entity is still added.
					for (int i = 0; i < lists.size(); i++) {
						NewsModel entity=new NewsModel();
						try {						
							entity.setNewtitle(lists.get(i).getString("newtitle"));
							entity.setNewscontent(lists.get(i).getString("newscontent"));
							String newstime = lists.get(i).getString("newstime");
							// The time is split at the first "T": "abcTdef" becomes "abc  def"
							// with two spaces. Without a "T", indexOf returns -1 and substring
							// throws StringIndexOutOfBoundsException, which the JSONException
							// catch does not handle.
							String date = newstime.substring(0, newstime.indexOf("T"));
							String time = newstime.substring(newstime.indexOf("T")+1, newstime.length());
							entity.setNewtime(date +"  "+ time);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						newsList.add(entity);
					}
					// Sent even when there are zero rows, which binds an empty list.
					mHandler.sendEmptyMessage(1);
				}
			}
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
			}
		});
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_back:
			finish();
			break;
		}
	}
}
