/*
 * Shows the detail of one intercity charter order and lets an unpaid one be paid or cancelled. The
 * order ids and the status label fg arrive as Intent extras, and init reads them together with the
 * stored user id. It hides the pay and cancel buttons unless the label marks the order as unpaid,
 * then starts the detail request. That response fills the views and paytype, which pay() later
 * copies into the Intent for PayActivity, so paying before the response arrives finds the
 * passenger count empty and does nothing. Cancelling sends its own request and closes the screen
 * on success.
 */
package com.example.newjowinway;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.example.utils.AnalyJson;
import com.example.utils.Myshared;
import com.example.utils.StringUrl;
import com.example.utils.StringUtil;
import com.example.utils.ToastUtil;

import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 城际约租订单详情
 *
 */
public class CjyzDdxqActivity extends FinalActivity implements View.OnClickListener {
	@ViewInject(click = "btnClick", id = R.id.head_back)
	TextView tv_back;
	@ViewInject(click = "btnClick", id = R.id.head_text)
	TextView tv_title;

	
	//车次
	@ViewInject(id=R.id.mine_order_cjyz_cc)
	private TextView mine_order_cjyz_cc;
	//起始车站
	@ViewInject(id=R.id.mine_order_cjyz_start_station)
	private TextView mine_order_cjyz_start_station;
	//结束车站
	@ViewInject(id=R.id.mine_order_cjyz_end_station)
	private TextView mine_order_cjyz_end_station;
	
	@ViewInject(id=R.id.cjyz_order_startname)
	private TextView cjyz_order_startname;
	
	@ViewInject(id=R.id.cjyz_order_endname)
	private TextView cjyz_order_endname;
	
	@ViewInject(id=R.id.cjyz_order_deptime)
	private TextView cjyz_order_deptime;
	
	//运行时间
	@ViewInject(id=R.id.cjyz_order_yxsj)
	private TextView cjyz_order_yxsj;
	//通行人数
	@ViewInject(id=R.id.cjyz_order_pass_amount)
	private TextView cjyz_order_pass_amount;
	
	
	
	

	// 原价，优惠价
	@ViewInject(id = R.id.order_yj)
	private TextView order_yj;
	@ViewInject(id = R.id.order_yhj)
	private TextView order_yhj;

	/**
	 * Status label passed by the caller; only the unpaid-order label keeps the pay and cancel
	 * buttons visible.
	 */
	private String fg;
	// 支付、取消
	@ViewInject(id = R.id.order_pay)
	private Button order_pay;
	@ViewInject(id = R.id.order_cancel)
	private Button order_cancel;
	/**
	 * orderID keys both the cancel request and the payment Intent.
	 */
	private String orderID,orderType;
	/**
	 * paytype starts empty and is filled from the detail response; username is the value stored
	 * under userid; outsideorderid keys the detail request.
	 */
	private String paytype = "", username = "", outsideorderid;
	private Myshared myshared = null;
	private String version = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before content is set, so this call has to stay ahead
		// of setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除标题栏
		super.setContentView(R.layout.yao_mine_order_cjyz_ddxq);
		init();
	}

	/**
	 * 初始化
	 */
	private void init() {
		tv_title.setText("城际约租");
		version = StringUtil.getCurentVersion(CjyzDdxqActivity.this);
		orderID = super.getIntent().getStringExtra("orderID");
		fg = super.getIntent().getStringExtra("fg");
		orderType =super.getIntent().getStringExtra("orderType");
		outsideorderid = super.getIntent().getStringExtra("outsideorderid");
		myshared = new Myshared(this);
		username = myshared.getString("userid", "");
		// Any label other than the unpaid one hides both buttons, so for other orders pay() and
		// cancelOrder() cannot be reached by clicks.
		if (!(fg.equals("未付款订单"))) {
			// 隐藏支付和取消
			order_pay.setVisibility(View.GONE);
			order_cancel.setVisibility(View.GONE);
		}
		initOrderDetail();

		// Listeners are set explicitly here and all of them route to onClick.
		tv_back.setOnClickListener(this);
		order_pay.setOnClickListener(this);
		order_cancel.setOnClickListener(this);
	}

	
	/**
	 * 获取城际约租订单详情
	 */
	private void initOrderDetail() {
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("meraccount", "123");
		params.put("method", "123");
		params.put("v", version);
		params.put("refid", "123");
		params.put("secretkey", "123");
		params.put("timestamp", "585624");
		params.put("username", username);
		// The detail is looked up by the outside order id, while cancelOrder sends orderID
		// instead.
		params.put("orderid", outsideorderid);
		params.put("cityshortname", "青岛"); 
		
		// The parameters are appended as a query string to a GET request; the callback runs later,
		// so the views keep their layout defaults until it succeeds.
		fh.get(StringUrl.CjyzOrderDetail + "?" + params.toString(),
				new AjaxCallBack<Object>() {

					// On a failure the views keep their layout defaults and the user is told.
					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						ToastUtil.show(CjyzDdxqActivity.this, "网络连接异常");
					}

					@Override
					public void onSuccess(Object t) {
						List<JSONObject> list = AnalyJson.getJsonList(
								t.toString(), "Table");
						// paytype is read from the top level of the response, not from the Table
						// rows.
						paytype = AnalyJson.getStringResult(t.toString(), "paytype");
						if (!list.isEmpty()) {
							// Every row writes the same views, so with several rows the last
							// complete one is what stays shown; all keys are read before any
							// setText, so a row missing a key throws first and changes no view.
							for (int i = 0; i < list.size(); i++) {
								try {

									list.get(i).getString("Ordertype");
									
									//车次
									String xlbh = list.get(i).getString("xlbh");
									//上车时间
									String pmsj = list.get(i).getString("pmsj");
									//起始车站
									String qdzmc = list.get(i).getString("qdzmc");
									//结束车站
									String zdzmc = list.get(i).getString("zdzmc");
									
									String sk_sid1 = list.get(i).getString("sk_sid1");
									
									String xk_sid2 = list.get(i).getString("xk_sid2");								
									String runtime = list.get(i).getString("runtime");
									//通行人数
									String amount = list.get(i).getString("amount");
									//原价
									String originaltotal = list.get(i).getString("originaltotal");
									//优惠价
									String Pricetotal = list.get(i).getString("Pricetotal");

									mine_order_cjyz_cc.setText(xlbh);
									mine_order_cjyz_start_station.setText(qdzmc);
									mine_order_cjyz_end_station.setText(zdzmc);
									cjyz_order_startname.setText(sk_sid1);
									cjyz_order_endname.setText(xk_sid2);
									// Each 'T' in the departure time becomes '-', so a timestamp
									// written as date T time shows as date-time.
									cjyz_order_deptime.setText(pmsj.replace("T", "-"));
									// The runtime is shown with a minutes unit appended, e.g. 90
									// is shown as "90 分钟".
									cjyz_order_yxsj.setText(runtime+" 分钟");
									cjyz_order_pass_amount.setText(amount);
									order_yj.setText(originaltotal);
									order_yhj.setText(Pricetotal);
									
									
								} catch (JSONException e) {
									e.printStackTrace();
								}

							}
						}
						
					}
				});
	}
	/**
	 * 取消订单
	 */
	private void cancelOrder() {
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("meraccount", "123");
		params.put("method", "123");
		params.put("v", version);
		params.put("refid", "123");
		params.put("secretkey", "123");
		params.put("timestamp", "585624");
		params.put("username", username);
		// Cancelling identifies the order by orderID, not by the outside id used for the detail
		// request.
		params.put("orderid", orderID);
		params.put("cityshortname", "青岛");
		Log.i("www", StringUrl.CjyzOrderCancel + "?" + params.toString());
		fh.get(StringUrl.CjyzOrderCancel + "?" + params.toString(),
				new AjaxCallBack<Object>() {

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
					}

					@Override
					public void onSuccess(Object t) {
						String code = AnalyJson.getStringResult(t.toString(),
								"Code");
						// Only code 0000 counts as success, and the screen then closes; any other
						// code keeps it open with a failure message, and a network failure shows
						// nothing.
						if (code.equals("0000")) {
							ToastUtil.show(CjyzDdxqActivity.this, "取消成功");
							finish();
						} else {
							ToastUtil.show(CjyzDdxqActivity.this, "取消失败");
						}
					}
				});

	}

	/* 
	 * 支付
	 */
	private void pay() {

		Intent intent = new Intent(CjyzDdxqActivity.this, PayActivity.class);
		intent.putExtra("start", mine_order_cjyz_start_station.getText().toString().trim());
		intent.putExtra("end", mine_order_cjyz_end_station.getText().toString().trim());		
		// The passenger count must be plain integer text. It is empty until the detail has loaded,
		// and paying waits for it.
		String amount = cjyz_order_pass_amount.getText().toString().trim();
		if (amount.isEmpty()) {
			return;
		}
		intent.putExtra("amount", Integer.parseInt(amount));
		// The total handed to payment is the discounted price text, taken as a CharSequence.
		intent.putExtra("zje", order_yhj.getText());
		intent.putExtra("orderID", orderID);
		// This extra tags the payment as coming from an intercity charter order.
		intent.putExtra("icon", "cjyz");
		intent.putExtra("paytype", paytype);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		// Back closes the screen, pay and cancel delegate to their methods, and clicks on other
		// views are ignored.
		switch (v.getId()) {
		case R.id.head_back:
			finish();
			break;
		case R.id.order_pay:
			pay();
			break;
		case R.id.order_cancel:
			cancelOrder();
			break;
		default:
			break;
		}

	}
}
