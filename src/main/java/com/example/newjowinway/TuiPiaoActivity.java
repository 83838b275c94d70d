/*
 * Shows a refund-confirmation screen for either a train ticket order or a travel product order and
 * sends the refund request when the submit button is pressed. onCreate sets the layout and then
 * calls init, which fills the views from Intent extras, picking the section by the "icon" extra.
 * init also stores username and orderID in fields that tuiPiao later reads. tuiPiao sends a GET
 * request that includes the checked reasons, then shows a toast based on three result codes in the
 * JSON reply.
 */
package com.example.newjowinway;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.utils.AnalyJson;
import com.example.utils.StringUrl;
import com.example.utils.StringUtil;
import com.example.utils.ToastUtil;

import java.text.DecimalFormat;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class TuiPiaoActivity extends FinalActivity implements OnClickListener {
	@ViewInject(id = R.id.head_back)
	private TextView back;
	@ViewInject(id = R.id.head_text)
	private TextView title;
	@ViewInject(id = R.id.ticketorder_tuipiao_cc)//车次
	private TextView ticketorder_tuipiao_cc;
	@ViewInject(id = R.id.ticketorder_tuipiao_start)
	private TextView ticketorder_tuipiao_start;
	@ViewInject(id = R.id.ticketorder_tuipiao_des)
	private TextView ticketorder_tuipiao_des;
	@ViewInject(id = R.id.ticketorder_tuipiao_time)
	private TextView ticketorder_tuipiao_time;
	@ViewInject(id = R.id.ticketorder_tuipiao_date)
	private TextView ticketorder_tuipiao_date;
	@ViewInject(id = R.id.tuipiao_dd_price)
	private TextView tuipiao_dd_price;//订单金额
	@ViewInject(id = R.id.tuipiao_ticket)
	private RelativeLayout tuipiao_ticket;
	@ViewInject(id = R.id.tuipiao_lv)
	private RelativeLayout tuipiao_lv;
	@ViewInject(id = R.id.lv_tuipiao_pass)
	private TextView lv_tuipiao_pass;//游客姓名
	@ViewInject(id = R.id.lv_tuipiao_name)
	private TextView lv_tuipiao_name;//产品名称
	@ViewInject(id = R.id.lv_tuipiao_date)
	private TextView lv_tuipiao_date;//出发日期
	@ViewInject(id = R.id.check1)
	private CheckBox check1;
	@ViewInject(id = R.id.check2)
	private CheckBox check2;
	@ViewInject(id = R.id.check3)
	private CheckBox check3;
	@ViewInject(id = R.id.tuipiao_sxf)
	private TextView tuipiao_sxf;
	@ViewInject(id = R.id.ticketorder_tuipiao_orderid)
	private TextView ticketorder_tuipiao_orderid;
	@ViewInject(id = R.id.tuipiao_shiji_price)
	private TextView tuipiao_shiji_price;
	@ViewInject(id = R.id.tuipiao_submit)
	private Button tuipiao_submit;

	/**
	 * 1 shows the train section and 2 the travel section; any other value fills neither section,
	 * but submit is still enabled.
	 */
	private int icon;//表示普通列车还是旅游产品
	private String username;//用户名
	private String orderID = "";//订单号
	private String refundreason = "";
	private String version = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, since Android refuses window features once content has
		// been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(R.layout.order_tuipiao);

		// Must follow setContentView, because FinalActivity fills the @ViewInject fields there,
		// and init uses them straight away.
		this.init();
	}

	private void init() {
		title.setText("确认退票");
		Intent intent = super.getIntent();
		// A missing extra defaults to 1, so the screen falls back to the train layout.
		icon = intent.getIntExtra("icon", 1);
		version = StringUtil.getCurentVersion(this);

		back.setOnClickListener(this);

		if (icon == 1) {// 普通列车
			tuipiao_ticket.setVisibility(View.VISIBLE);
			username = intent.getStringExtra("username");
			ticketorder_tuipiao_cc.setText(intent.getStringExtra("cc"));//车次
			ticketorder_tuipiao_orderid.setText(intent.getStringExtra("outorderID"));//外部订单号
			ticketorder_tuipiao_start.setText(intent.getStringExtra("start"));//始发站
			ticketorder_tuipiao_des.setText(intent.getStringExtra("end"));//终点站
			ticketorder_tuipiao_time.setText(intent.getStringExtra("time"));//发车时间
			ticketorder_tuipiao_date.setText(intent.getStringExtra("data"));//出发日期
			tuipiao_dd_price.setText(intent.getStringExtra("price"));//订单金额
			tuipiao_shiji_price.setText(intent.getStringExtra("prefundPrice"));//退款金额
			
			// The handling fee is the order price minus the refund amount, e.g. price "120" and
			// prefundPrice "100" give 20.0, shown as "20.00". Both extras must parse as numbers: a
			// missing extra makes parseFloat throw NullPointerException, and non-numeric text
			// throws NumberFormatException, both inside init.
			Float shouxufeiF = Float.parseFloat(intent.getStringExtra("price"))-Float.parseFloat(intent.getStringExtra("prefundPrice"));
			DecimalFormat decimalFormat=new DecimalFormat("0.00");
			String fee = decimalFormat.format(shouxufeiF);
			tuipiao_sxf.setText(fee);
			orderID = intent.getStringExtra("orderid");//订单号
		} else if (icon == 2) {// 旅游
			tuipiao_lv.setVisibility(View.VISIBLE);
			username = intent.getStringExtra("username");
			// The travel layout has no train number, so that view is hidden rather than left
			// empty.
			ticketorder_tuipiao_cc.setVisibility(View.GONE);//车次
			lv_tuipiao_date.setText("出发日期："+intent.getStringExtra("data"));//出发日期
			lv_tuipiao_name.setText(intent.getStringExtra("name"));//产品名称
			lv_tuipiao_pass.setText(intent.getStringExtra("passenger"));//游客名字
			tuipiao_dd_price.setText(intent.getStringExtra("price"));//订单金额
			tuipiao_shiji_price.setText(intent.getStringExtra("prefundPrice"));//退款金额
			ticketorder_tuipiao_orderid.setText(intent.getStringExtra("outorderID"));//外部订单号
			
			Float shouxufeiF = Float.parseFloat(intent.getStringExtra("price"))-Float.parseFloat(intent.getStringExtra("prefundPrice"));
			tuipiao_sxf.setText(new DecimalFormat("0.00").format(shouxufeiF));
			orderID = intent.getStringExtra("orderid");//订单号
		}
		// Registered for every icon value, so tuiPiao can run even when no order fields were
		// filled.
		tuipiao_submit.setOnClickListener(this);
	}

	/**
	 * Reads orderID and username as set by init, so it relies on init having run first.
	 */
	public void tuiPiao() {
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("meraccount", "123");
		params.put("method", "REFUND");
		params.put("v", version);
		params.put("refid", "123");
		params.put("secretkey", "123");
		params.put("username", username);
		params.put("orderid", orderID);
		// Cleared on each submit so that repeated taps do not append the reasons from earlier
		// attempts.
		refundreason = "";
		// Texts of the checked boxes are joined with no separator, in box order; with none checked
		// an empty reason is sent.
		if (check1.isChecked()) {
			refundreason += check1.getText().toString();
		}
		if (check2.isChecked()) {
			refundreason += check2.getText().toString();
		}
		if (check3.isChecked()) {
			refundreason += check3.getText().toString();
		}

		params.put("refundreason", refundreason);
		// The parameters travel as a query string on the refund URL, not as a request body.
		fh.get(StringUrl.refund + "?" + params.toString(),
				new AjaxCallBack<Object>() {
					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						// A network failure only reaches the base callback, so the user sees no
						// message.
						super.onFailure(t, errorNo, strMsg);

					}

					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						String jyxsp_order_refundreturnvalue = AnalyJson
								.getStringResult(t.toString(),
										"jyxsp_order_refundreturnvalue");
						String ExpKpydRefundreturnvalue = AnalyJson
								.getStringResult(t.toString(),
										"ExpKpydRefundreturnvalue");
						String ExpOrderRefundIsvaildreturnvalue = AnalyJson
								.getStringResult(t.toString(),
										"ExpOrderRefundIsvaildreturnvalue");
						// Counts as accepted only when all three reply fields equal "0"; any other
						// value in any of them shows the failure toast.
						if (jyxsp_order_refundreturnvalue.equals("0")
								&& ExpKpydRefundreturnvalue.equals("0")
								&& ExpOrderRefundIsvaildreturnvalue.equals("0")) {
							ToastUtil.show(getApplicationContext(),
									"您的退款申请已受理,系统将在10个工作日内核实退款，请留意查收");
						} else {
							ToastUtil.show(getApplicationContext(), "退款申请提交失败");
						}

					}
				});
	}

	@Override
	public void onClick(View v) {
		// Only the back label and the submit button register this listener, so those are the two
		// ids handled.
		switch (v.getId()) {
		case R.id.head_back:
			this.finish();
			break;
		case R.id.tuipiao_submit:
			tuiPiao();
			break;
		}
	}
}
