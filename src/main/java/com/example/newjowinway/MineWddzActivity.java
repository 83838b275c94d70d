/*
 * Lists the user's custom-route bookings, either for the regular bus or the school bus, picked by
 * the "icon" extra. initView reads the user id, city and app version from shared preferences and
 * sets the title. For "xc" or "bus" it calls initAdapter once. initAdapter fetches from one of two
 * URLs, turns the "mydz" array into CustomizedModel rows tagged with a style, and binds a
 * CustomizedAdapter to them.
 */
package com.example.newjowinway;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.example.adapter.CustomizedAdapter;
import com.example.model.CustomizedModel;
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

public class MineWddzActivity extends FinalActivity implements View.OnClickListener {
	@ViewInject(id = R.id.head_back)  private TextView back;
	@ViewInject(id = R.id.head_text)  private TextView  title;
	@ViewInject(id = R.id.mine_wddz_listView)  private ListView listview;

	/**
	 * Rows are only ever appended. This works because initAdapter runs just once, from initView.
	 */
	private ArrayList<CustomizedModel> lists = new ArrayList<CustomizedModel>();
	private CustomizedAdapter adapter;

	private String icon = "" ;
	private Myshared myshared=null;
	private String username="";
	private String city;
	private String version="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(R.layout.yao_mine_wddz);
		this.initView();
	}

	private void initView(){
		icon= super.getIntent().getStringExtra("icon");
		myshared = new Myshared(this);
		username=myshared.getString("userid", "");
		version=StringUtil.getCurentVersion(this);
		city=myshared.getString("city", "");
		// Any other mode sends no request and sets no title. equals is called on the extra, so it
		// must be present.
		if (icon.equals("xc")) {
			title.setText("我的预约校车");
			initAdapter();
		}else if (icon.equals("bus")) {
			title.setText("我的预约公交");
			initAdapter();
		} 
		back.setOnClickListener(this);
	}



	private void initAdapter(){

		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("meraccount", "123");
		params.put("method", "123");
		params.put("v",version);
		params.put("refid", "123");
		params.put("secretkey", "123");
		params.put("timestamp", "585624");
		params.put("username", username);
		params.put("cityID", city);

		String url=null;
		// Every mode that is not "bus" gets the school-bus URL. From initView, only "xc" reaches
		// this branch.
		if (icon.equals("bus")) {
			url=	StringUrl.mine_dz_bus_wddd;
		}else {
			url=	StringUrl.mine_dz_xc_wddd;
		}

		fh.get(url + "?" + params.toString(),
				new AjaxCallBack<Object>() {

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
					}
					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						String type;
						String start;
						String end ;
						String time;
						String price;
						String lineid ;
						String linestate ;

						List<JSONObject> list = AnalyJson.getJsonList(t.toString(), "mydz");
						// An empty "mydz" array shows a toast and sets no adapter.
						if (!list.isEmpty()) {
							for (int i = 0; i < list.size(); i++) {
								try {
									if (icon.equals("bus")) {
										// A row whose "r_type" equals the given label becomes type
										// "1", and any other value becomes "2". A missing "r_type"
										// throws and skips the row.
										if (list.get(i).get("r_type").toString().equals("我的发起")) {
											type ="1";
										}else {
											type ="2";
										}
										// Bus fields are trimmed. In the school-bus branch, only
										// cityID is trimmed.
										start = list.get(i).get("qdzmc").toString().trim();
										end = list.get(i).get("zdzmc").toString().trim();
										time = list.get(i).get("deptime").toString().trim();
										price = list.get(i).get("price").toString().trim();
										lineid = list.get(i).get("lineid").toString().trim();
										linestate = list.get(i).get("linestate").toString().trim();
										String cityID=list.get(i).getString("cityID").trim();
										CustomizedModel c = new CustomizedModel("", time, type, start, end, price);
										c.setLineid(lineid);
										c.setLinestate(linestate);
										// The style tag marks each row's kind: "dzgj" for bus rows
										// and "dzxc" for school-bus rows.
										c.setDz_style("dzgj");
										c.setCityID(cityID);
										lists.add(c);
									}else {
										if (list.get(i).get("r_type").toString().equals("我的发起")) {
											type ="1";
										}else {
											type ="2";
										}
										start = list.get(i).get("qdzmc").toString();
										// For school-bus rows, the end point is the school name,
										// the price comes from "perprice", and the school id is
										// also stored.
										end = list.get(i).get("school_name").toString();
										time = list.get(i).get("deptime").toString();
										price = list.get(i).get("perprice").toString();
										lineid = list.get(i).get("lineid").toString();
										linestate = list.get(i).get("linestate").toString();
										String  school_id= list.get(i).getString("school_id");
										String cityID=list.get(i).getString("cityID").trim();
										CustomizedModel c = new CustomizedModel("", time, type, start, end, price);
										c.setLineid(lineid);
										c.setLinestate(linestate);
										c.setSchool_id(school_id);
										c.setDz_style("dzxc");
										c.setCityID(cityID);
										lists.add(c);
									}
								} catch (JSONException e) {
									// A row with any missing key is skipped, and the rows already
									// added stay in the list.
									e.printStackTrace();
								}
							}
							adapter = new CustomizedAdapter(MineWddzActivity.this, lists);
							listview.setAdapter(adapter);
						}else {
							ToastUtil.show(MineWddzActivity.this, "暂无您的定制信息");
						}
					}
				});

	}

	@Override
	public void onClick(View v) {
		// Only the back button is handled; any other view's click is ignored.
		switch (v.getId()) {
		case R.id.head_back:
			finish();
			break;

		default:
			break;
		}

	}

}
