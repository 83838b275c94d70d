/*
 * Shows a list of city names fetched once when the page opens, and returns the tapped one. The
 * list shown on screen and the list filled by the network callback are the same cityList object,
 * so the response only has to refill it in place and notify the adapter.
 */
package com.example.newjowinway;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.utils.AnalyJson;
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

/**
 * City list from Joinupcity. Extras in: "city" (the current city for type "1", the start city for
 * type "2") and "type" ("1" start city, "2" destination city). A tap returns result code 1 with
 * the chosen name under "city". TicketActivity starts this page through its parent, so the result
 * reaches MainActivity, which hands it on to the current tab.
 */
public class CityChooseActivity extends FinalActivity {
	@ViewInject(id = R.id.head_back)
	private TextView back;
	@ViewInject(id = R.id.head_text)
	private TextView title;
	@ViewInject(id = R.id.city_choose_current)
	private TextView current;
	@ViewInject(id = R.id.city_choose_list)
	private ListView cityListView;

	private List<String> cityList = new ArrayList<String>();
	private ArrayAdapter<String> adapter;
	private String version = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(R.layout.city_choose);
		// init must come first: it reads version, which getCity sends as the "v" parameter, and
		// creates the adapter that onSuccess notifies.
		init();
		getCity();
	}

	private void init() {
		//获取当前版本的标识
		version = StringUtil.getCurentVersion(this);
		String city = getIntent().getStringExtra("city");
		// Any type other than "2", a missing one included, takes the start-city branch; a missing
		// city shows as empty text after the label.
		if ("2".equals(getIntent().getStringExtra("type"))) {
			title.setText("选择到达城市");
			current.setText("出发城市：" + (city == null ? "" : city));
		} else {
			title.setText("选择出发城市");
			current.setText("当前城市：" + (city == null ? "" : city));
		}
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The adapter wraps cityList itself, so the list must be changed in place and never
		// reassigned, or notifyDataSetChanged would not show the new rows.
		adapter = new ArrayAdapter<String>(this, R.layout.city_choose_item, cityList);
		cityListView.setAdapter(adapter);
		cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				// position indexes cityList directly because no header view is added, so row 0 is
				// the first city.
				intent.putExtra("city", cityList.get(position));
				setResult(1, intent);
				finish();
			}
		});
	}

	/*
	 * 城市列表: each row of "Table" carries the city name under "cityname".
	 */
	private void getCity() {
		AjaxParams params = new AjaxParams();
		params.put("meraccount", "123");
		params.put("method", "GET");
		params.put("v", version); //版本号
		params.put("refid", "123");
		params.put("secretkey", "123");
		FinalHttp fh = new FinalHttp();
		fh.get(StringUrl.Joinupcity + "?" + params.toString(), new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				List<JSONObject> lists = AnalyJson.getJsonList(t.toString(), "Table");
				// Clearing first means the list shows only this response's cities; a row without
				// cityname throws JSONException, which is printed and skipped so the other rows
				// still load.
				cityList.clear();
				for (int i = 0; i < lists.size(); i++) {
					try {
						cityList.add(lists.get(i).getString("cityname"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				if (cityList.isEmpty()) {
					ToastUtil.show(CityChooseActivity.this, "暂无城市");
				}
				// Runs even when the list is empty, so rows from before the clear disappear too.
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// On failure the list keeps what it held, empty on the first load, and only the
				// toast tells the user.
				ToastUtil.show(CityChooseActivity.this, "网络链接失败！");
			}
		});
	}
}
