/*
 * Shows one order's details and lets the user pay for it, cancel it or start a refund. onCreate
 * calls init, which reads the intent extras and stored user data, sets which action buttons show,
 * then fetches the order detail in the background. The reply fills the views and sets paytype.
 * onClick sends the back, pay and cancel taps onward, and the cancel button does a cancel or a
 * refund check depending on its current label. The pay, cancel and refund calls read the values
 * that init and the detail reply leave in the fields.
 */
package com.example.newjowinway;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

import org.json.JSONObject;

public class LvDdxqActivity extends FinalActivity implements View.OnClickListener {
	
	@ViewInject(id = R.id.head_text, click = "btnClick")
	TextView tv_title;
	@ViewInject(id = R.id.head_back, click = "btnClick")
	TextView tv_back;
	@ViewInject(id = R.id.mine_order_lv_tv_productname, click = "btnClick")
	TextView productName;		// 商品名称
	@ViewInject(id = R.id.mine_order_lv_tv_start, click = "btnClick")
	TextView start;				// 启航码头
	@ViewInject(id = R.id.mine_order_lv_tv_date, click = "btnClick")
	TextView date;				// 游玩日期
	@ViewInject(id = R.id.mine_order_lv_tv_contact_name, click = "btnClick")
	TextView contactName;			// 联系人
	@ViewInject(id = R.id.mine_order_lv_tv_contact_telep, click = "btnClick")
	TextView contactTelep;		// 联系人电话
	@ViewInject(id = R.id.mine_order_lv_tv_person_amount, click = "btnClick")
	TextView personAmount;		// 人数
	@ViewInject(id = R.id.lv_order_yj, click = "btnClick")
	TextView lv_order_yj;
	@ViewInject(id = R.id.lv_order_yfj, click = "btnClick")
	TextView lv_order_yfj;
	@ViewInject(id = R.id.lv_order_xfm, click = "btnClick")
	LinearLayout lv_order_xfm_layout;
	@ViewInject(id = R.id.lv_order_img_xfm, click = "btnClick")
	ImageView lv_order_img_xfm;
	@ViewInject(id = R.id.lv_order_tv_xfm, click = "btnClick")
	TextView lv_order_tv_xfm;
	@ViewInject(id = R.id.order_pay, click = "btnClick")
	Button order_pay;
	@ViewInject(id = R.id.order_cancel, click = "btnClick")
	Button order_cancel;
	
	private Myshared myshared;
	private String orderID;
	/**
	 * fg and refundbuttonfg come straight from the intent, and equals is called on them, so a
	 * caller that leaves them out causes a NullPointerException in init.
	 */
	private String fg, version, outsideorderid, orderType, username;
	private String city, refundbuttonfg;
	/**
	 * Set only when the detail reply arrives, so it is still null if the user taps pay before
	 * that.
	 */
	private String paytype;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android rejects window features requested after
		// the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The annotated views are injected when the layout is set, so init has to run after this
		// line.
		super.setContentView(R.layout.yao_mine_order_lv_ddxq);
		init();
	}
	
	private void init() {
		tv_title.setText("旅游直通订单详情");
		version = StringUtil.getCurentVersion(this);
		orderID = super.getIntent().getStringExtra("orderID");
		fg = super.getIntent().getStringExtra("fg");	// fg标志已付款还是未付款
		orderType = super.getIntent().getStringExtra("orderType");
		outsideorderid = super.getIntent().getStringExtra("outsideorderid");	// 外部订单号
		refundbuttonfg = super.getIntent().getStringExtra("refundbuttonfg");	// 是否显示退票按钮
		myshared = new Myshared(this);
		username = myshared.getString("userid", "");
		city = myshared.getString("city", "");
		// Example: fg "已付款订单" is not the unpaid label but contains the paid text, so the
		// consumption-code area shows; with refundbuttonfg "1" the pay button hides and the cancel
		// button is relabelled for refunds. An unpaid order keeps the layout's default buttons.
		if (!fg.equals("未付款订单")) {
			if (fg.contains("已付款")) {
				lv_order_xfm_layout.setVisibility(View.VISIBLE);
				// 旅游直通退票
				if (refundbuttonfg.equals("1")) {
					order_pay.setVisibility(View.GONE);
					order_cancel.setText("退票");
					order_cancel.setOnClickListener(this);
				} else {
					order_pay.setVisibility(View.GONE);
					order_cancel.setVisibility(View.GONE);
				}
			} else {
				order_pay.setVisibility(View.GONE);
				order_cancel.setVisibility(View.GONE);
			}
		}
		tv_back.setOnClickListener(this);			// 返回
		order_pay.setOnClickListener(this);			// 支付按钮
		order_cancel.setOnClickListener(this);		// 取消订单按钮
		initOrderDetail();
	}
	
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
		// The detail is looked up by the external order number, while cancel and refund send
		// orderID.
		params.put("orderid", outsideorderid);
		params.put("cityID", city);

		// Asynchronous, so the views stay at their layout defaults until onSuccess runs; no
		// failure handler is set.
		fh.get("http://api.transit-portal.example:296/api/order_detail?" + params.toString(), new AjaxCallBack<Object>() {

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				List<JSONObject> list = AnalyJson.getJsonList(t.toString(), "orderdetail");
				// Only the first orderdetail entry is read, and an empty list leaves the views
				// untouched.
				if (!list.isEmpty()) {
					try {
						productName.setText(list.get(0).getString("p_name"));				// 商品名称
						date.setText(list.get(0).getString("orderdate"));					// 游玩日期
						contactName.setText(list.get(0).getString("contactName"));			// 联系人姓名
						contactTelep.setText(list.get(0).getString("contactTel"));			// 联系人电话
						start.setText(list.get(0).getString("stationName"));				// 启航码头名称
						
						int adultAmount = list.get(0).getInt("adultamount");	// 成人数量
						int childAmount = list.get(0).getInt("childamount");	// 儿童数量
						int elderAmount = list.get(0).getInt("elderamount");	// 老人数量
						
						// Example: counts 2, 1 and 0 give "成人票2张，儿童票1张，老年票0张".
						personAmount.setText("成人票" + adultAmount + "张，儿童票" + childAmount + "张，老年票"
								+ elderAmount + "张");
						lv_order_yj.setText(list.get(0).getString("originaltotal"));	// 原价
						lv_order_yfj.setText(list.get(0).getString("pricetotal"));		// 应付价
						String verification = list.get(0).getString("verification");
						lv_order_tv_xfm.setText("消费码:"+verification);		// 消费码
						// 由消费码生成条形码
						Bitmap bitMap = TicketDdxqActivity.CreateOneDCode(verification);
						lv_order_img_xfm.setImageBitmap(bitMap);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Read outside the try block, so paytype is set even when the list is empty or
				// parsing failed.
				paytype = AnalyJson.getStringResult(t.toString(), "paytype");
			}
		});
	}
	
	/**
	 * 去付款
	 */
	public void orderPay() {
		Intent intent = new Intent(this, PayActivity.class);
		// Passes the payable total as shown on screen, so it is empty if the detail never loaded.
		intent.putExtra("zje", lv_order_yfj.getText());
		intent.putExtra("ddh", orderID);
		intent.putExtra("paytype", paytype);
		intent.putExtra("icon", "lvyou");
		intent.putExtra("shangpinmiaoshu", productName.getText());
		startActivity(intent);
	}
	
	/**
	 * 取消订单
	 */
	public void orderCancel() {
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("meraccount", "123");
		params.put("method", "GET");
		params.put("v", version);
		params.put("refid", "123");
		params.put("secretkey", "123");
		params.put("timestamp", "585624");
		params.put("username", username);
		params.put("orderid", orderID);
		fh.get("http://api.transit-portal.example:296/api/OrderCancel?" + params.toString(), new AjaxCallBack<Object>() {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				// A network or HTTP failure shows a fixed failure toast instead of a server
				// message.
				ToastUtil.show(LvDdxqActivity.this, "订单取消失败");
			}

			@Override
			public void onSuccess(Object t) {
				String code = AnalyJson.getStringResult(t.toString(), "Code");
				String msg = AnalyJson.getStringResult(t.toString(), "Msg");
				// "0000" means success: the message is shown and the screen closes; any other code
				// only shows the server's message.
				if (code.equals("0000")) {
					ToastUtil.show(LvDdxqActivity.this, msg);
					finish();
				} else {
					ToastUtil.show(LvDdxqActivity.this, msg);
				}
			}
		});
	}
	
	/**
	 * 判断退票是否失效
	 */
	private void refundIsValid() {
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("meraccount", "123");
		params.put("method", "REFUNDISVALID");
		params.put("v", version);
		params.put("refid", "123");
		params.put("secretkey", "123");
		params.put("timestamp", "585624");
		params.put("username", username);
		params.put("orderid", orderID);
		fh.get(StringUrl.refundIsValid + "?" + params.toString(), new AjaxCallBack<Object>() {

			// Failure is ignored, so a failed check gives the user no feedback.
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				
			}

			@Override
			public void onSuccess(Object t) {
				String returnvalue = AnalyJson.getStringResult(t.toString(), "returnvalue");
				String returnvalue2 = AnalyJson.getStringResult(t.toString(), "returnvalue2");	// 0为该订单支持退票   1为该订单不支持退票
				String prefundPrice = AnalyJson.getStringResult(t.toString(), "PrefundPrice");
				// The refund screen opens only when both flags are "0"; any other pair shows the
				// go-to-the-station toast.
				if (returnvalue.equals("0") && returnvalue2.equals("0")) {
					Intent intent = new Intent(LvDdxqActivity.this, TuiPiaoActivity.class);
					intent.putExtra("name", productName.getText().toString().trim());
					intent.putExtra("data", date.getText().toString().trim());
					intent.putExtra("orderid", orderID);
					intent.putExtra("outorderID", outsideorderid);
					// The refundable amount from this reply is passed along alongside the paid
					// total from the screen.
					intent.putExtra("prefundPrice", prefundPrice);	// 可退款金额
					intent.putExtra("price", lv_order_yfj.getText());
					intent.putExtra("username", username);
					intent.putExtra("passenger", personAmount.getText());
					// Tells TuiPiaoActivity the refund request came from this order type.
					intent.putExtra("icon", 2);	// 标志从旅游购票发起的退票请求
					startActivity(intent);
				} else {
					ToastUtil.show(LvDdxqActivity.this, "本订单暂不支持网上退票，请到车站办理");
				}
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_back:	// 返回
			finish();
			break;
		case R.id.order_pay:	// 去付款
			orderPay();
			break;
		case R.id.order_cancel:
			// One button serves two actions, so the label set in init decides which call runs; any
			// other label does nothing.
			if (order_cancel.getText().equals("取消订单")) {
				orderCancel();	// 取消订单
			} else if (order_cancel.getText().equals("退票")) {
				refundIsValid();
			}
			break;
		}
	}
}
