/*
 * Lists the user's coupons and discount cards. initPage sets the title and reads the version and
 * the username extra passed in by MineActivity, then issues one request. The success callback
 * turns each row of the reply's Table list into a MineDiscount, and only then attaches the adapter
 * and makes the list visible. An empty result shows a toast and leaves the list untouched.
 */
package com.example.newjowinway;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.example.adapter.MainDiscountAdapter;
import com.example.model.MineDiscount;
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

public class MineDiscountActivity extends FinalActivity implements OnClickListener {

	@ViewInject(id = R.id.head_back)
	private TextView back;
	@ViewInject(id = R.id.discount_listView)
	private ListView discountListView;
	@ViewInject(id = R.id.head_text)
	private TextView head_text;
	/**
	 * Filled only by the success callback and handed to the adapter once all rows are added.
	 */
	List<MineDiscount> list = new ArrayList<MineDiscount>();
	MainDiscountAdapter adapter;
	private String username;
	private String version = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(R.layout.personal_discount_list);
		initPage();
	}

	/**
	 * @Description: 初始化优惠卡Adapter
	 */
	private void initHongBaoAdapter() {
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("meraccount", "123");
		params.put("method", "123");
		params.put("v", version);
		params.put("refid", "123");
		params.put("secretkey", "123");
		params.put("username", username);
		fh.get(StringUrl.discountUserCenter + "?" + params.toString(), new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
			}

			@Override
			public void onSuccess(Object t) {
				// The whole reply is parsed as text, and its Table array drives both the empty
				// toast and the rows.
				List<JSONObject> listJson = AnalyJson.getJsonList(t.toString(), "Table");
				if (listJson.isEmpty()) {
					ToastUtil.show(MineDiscountActivity.this, "暂无优惠劵或优惠卡");
				} else {
					for (int i = 0; i < listJson.size(); i++) {
						// A row missing any of the four keys throws before list.add and is skipped
						// whole; the loop goes on with the remaining rows.
						try {
							String usedate = listJson.get(i).getString("usedate");
							String ServiceType = listJson.get(i).getString("ServiceType");
							String fg = listJson.get(i).getString("fg");
							String discount = listJson.get(i).getString("discount");
							// The amount gets a yuan suffix, so a discount of 5 shows as 5元, and
							// ServiceType is wrapped in a sentence naming where the coupon can be
							// used; the first argument is always empty.
							list.add(new MineDiscount("", discount + "元", usedate, fg, "(此红包可在" + ServiceType + "使用)"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					adapter = new MainDiscountAdapter(MineDiscountActivity.this, list);
					discountListView.setAdapter(adapter);
					discountListView.setVisibility(View.VISIBLE);
				}
			}

		});
	}

	/**
	 * @Description: 初始化主页
	 */
	private void initPage() {
		head_text.setText("我的红包");
		version = StringUtil.getCurentVersion(this);
		// username must be set before the request below, since it is sent as a query parameter.
		username = this.getIntent().getStringExtra("username");
		back.setOnClickListener(this);
		initHongBaoAdapter();
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.head_back:
			finish();
			break;
		}
	}
}
