/*
 * Takes a carpool booking: the launching intent supplies the trip (schedule, stations, stop codes,
 * per-person price and seat limit), the user sets a passenger count and picks a ticket collector,
 * and submit() posts the order. Changing the count recomputes the total from passCount and
 * perPrice. The collector comes back from ChoosePassenger through onActivityResult, which fills
 * PassengerID, the name, the ID number and the phone field. A response with Code 0000 opens
 * PayActivity with the first returned order row; any other code shows the server's Msg.
 */
package com.example.newjowinway;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.adapter.PassengerAdapter;
import com.example.model.PassengerModel;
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

public class CjkcOrderActivity extends FinalActivity implements
		View.OnClickListener {
	@ViewInject(id = R.id.cjkc_pin_order_start_tx)
	private TextView cjkc_pin_order_start_tx;
	@ViewInject(id = R.id.cjkc_pin_order_end_tx)
	private TextView cjkc_pin_order_end_tx;
	@ViewInject(id = R.id.cjkc_pin_order_date)
	private TextView cjkc_pin_order_date;
	@ViewInject(id = R.id.cjkc_pin_order_time)
	private TextView cjkc_pin_order_time;
	@ViewInject(id = R.id.cjkc_pinche_order_jian)
	private TextView jian;
	@ViewInject(id = R.id.cjkc_pinche_order_pass_count)
	private TextView cjkc_pinche_order_pass_count;
	@ViewInject(id = R.id.cjkc_pinche_order_add)
	private TextView add;
	@ViewInject(id = R.id.cjkc_pinche_qpr_listView)
	private ListView qpr_listView;
	@ViewInject(id = R.id.cjkc_pinche_order_addqpr)
	private TextView cjkc_pinche_order_addqpr;
	@ViewInject(id = R.id.cjkc_pin_order_gostart)
	private TextView cjkc_pin_order_gostart;
	@ViewInject(id = R.id.cjkc_pin_order_goend)
	private TextView cjkc_pin_order_goend;
	@ViewInject(id = R.id.cjyz_pin_order_checkbox_lkxz)
	private CheckBox cjyz_pin_order_checkbox_lkxz;
	@ViewInject(id = R.id.cjkc_pin_order_totalprice)
	private TextView cjkc_pin_order_totalprice;
	@ViewInject(id = R.id.cjkc_pin_order_submit)
	private Button cjkc_pin_order_submit;
	@ViewInject(id = R.id.cjyz_pin_order_fill_lkxz)
	private TextView cjyz_pin_order_fill_lkxz;
	@ViewInject(id = R.id.cjkc_pinche_order_qprtelep)
	private EditText qprTelep;//取票人电话
	private String date;
	private String time;
	private String cc;
	private String goStart;
	private String goEnd;
	private String goStartBm;
	private String goEndBm;
	private String endCity;
	private String startCity;
	private String price;
	private String city;
	private String qdzbm;
	private String cxbm;
	private String zdzbm;
	private String xlbh;
	@ViewInject(id = R.id.ckjc_pin_order_cc_tx)
	private TextView ckjc_pin_order_cc_tx;
	@ViewInject(id = R.id.ckjc_pin_order_perprice_tx)
	private TextView ckjc_pin_order_perprice_tx;
	private PassengerAdapter qprAdapter;
	private String sitePinYp;//可选的座位数
	private String lc;
	private float perPrice;
	private float totalPrice;
	/**
	 * Passenger count to book; the two buttons keep it between 0 and the seat limit parsed from
	 * the site extra, and submit refuses 0.
	 */
	private int passCount = 0;
	@ViewInject(id = R.id.head_text)
	private TextView title;
	@ViewInject(id = R.id.head_back)
	private TextView back;
	
	/**
	 * Stays empty until onActivityResult sets it, so the submit check can use an empty value to
	 * mean no collector has been chosen.
	 */
	private String PassengerID = "";//取票人id
	private String getticketname;//取票人姓名
	private String getticketCredentialsNo;//取票人身份证号码
	private String getticketElectronicNo;//取票人电话号码
	
	private Myshared myshared = null;
	private String version = "";


	private String username;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, because Android rejects window
		// feature requests once content has been added.
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(R.layout.cjkc_order_activity);
		this.init();
	}

	private void init() {
		version = StringUtil.getCurentVersion(this);
		// 接收传递过来的数据
		cc = super.getIntent().getStringExtra("cc");
		startCity = super.getIntent().getStringExtra("startCity");
		endCity = super.getIntent().getStringExtra("endCity");
		date = super.getIntent().getStringExtra("date");
		time = super.getIntent().getStringExtra("time");
		goStartBm = super.getIntent().getStringExtra("goStartBm");
		goEndBm = super.getIntent().getStringExtra("goEndBm");
		goStart = super.getIntent().getStringExtra("goStart");
		goEnd = super.getIntent().getStringExtra("goEnd");
		price = super.getIntent().getStringExtra("price");
		qdzbm = super.getIntent().getStringExtra("qdzbm");
		cxbm = super.getIntent().getStringExtra("cxbm");
		zdzbm = super.getIntent().getStringExtra("zdzbm");
		xlbh = super.getIntent().getStringExtra("xlbh");
		city = super.getIntent().getStringExtra("city");
		// Parsed once here so setTotalPrice only has to multiply; a missing or non-numeric price
		// extra makes Float.parseFloat throw, and the activity fails to start.
		perPrice = Float.parseFloat(price);
		sitePinYp = super.getIntent().getStringExtra("site");
		lc = super.getIntent().getStringExtra("lc");

		ckjc_pin_order_cc_tx.setText(cc);
		cjkc_pin_order_start_tx.setText(startCity);
		cjkc_pin_order_end_tx.setText(endCity);
		// Only the label shows the formatted date; the raw date string is kept and sent as rq in
		// submit.
		cjkc_pin_order_date.setText(StringUtil.timeFormat1(date));
		cjkc_pin_order_time.setText(time);
		cjkc_pin_order_gostart.setText(goStart);
		cjkc_pin_order_goend.setText(goEnd);
		ckjc_pin_order_perprice_tx.setText(price + " 元/人");

		myshared = new Myshared(this);
		// Empty string when no userid is stored; submit sends whatever this holds as username.
		username = myshared.getString("userid", "");
		
		
		title.setText("订单填写");
		back.setOnClickListener(this);
		jian.setOnClickListener(this);
		add.setOnClickListener(this);

		cjyz_pin_order_fill_lkxz.setOnClickListener(this);
		cjkc_pinche_order_addqpr.setOnClickListener(this);
		cjkc_pin_order_submit.setOnClickListener(this);

	}
	private void setTotalPrice(){
		totalPrice=passCount*perPrice;
		// Multiplying by 100, rounding to an int and dividing by 100.0F keeps two decimals: 3
		// passengers at 10.125 gives 30.375, times 100 is 3037.5, Math.round gives 3038, and the
		// label shows 30.38.
		float rounded = Math.round(totalPrice * 100) / 100.0F;//float保留两位小数
		cjkc_pin_order_totalprice.setText(String.valueOf(rounded));
	}
	
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.cjkc_pinche_order_jian:
			// At 0 nothing changes, not even the label or the total.
			if (passCount > 0) {
				passCount--;
				cjkc_pinche_order_pass_count.setText(passCount + " 人");
				setTotalPrice();
			}
			break;
		case R.id.cjkc_pinche_order_add:
			// sitePinYp is parsed on every tap, so a null or non-numeric site extra throws here;
			// with 4 seats, a count already at 4 is left unchanged.
			if (passCount < Integer.parseInt(sitePinYp)) {
				passCount++;
				cjkc_pinche_order_pass_count.setText(passCount + " 人");
				setTotalPrice();
			}

			break;
		case R.id.cjkc_pinche_order_addqpr:
			Intent i = new Intent(CjkcOrderActivity.this,
					ChoosePassenger.class);
			i.putExtra("price", "0");
			i.putExtra("icon", "qpr");
			// Request code 11 pairs with the check in onActivityResult, which also needs result
			// code 21 from the picker.
			startActivityForResult(i, 11);
			break;
		case R.id.cjyz_pin_order_fill_lkxz:
			Intent xzIntent = new Intent(CjkcOrderActivity.this, AllXzActivity.class);
			// The icon is sent here as an int, while the collector picker above gets it as a
			// string.
			xzIntent.putExtra("icon", 5);
			startActivity(xzIntent);
			break;
		case R.id.cjkc_pin_order_submit:

			// The checks run in a fixed order (collector, passenger count, notice box), and each
			// one stops at the first failure with its own toast.
			if(PassengerID.isEmpty()||PassengerID.equals("")){
				ToastUtil.show(this, "请选择取票人");
				return;
			}

			if(passCount==0){
				ToastUtil.show(this, "请添加乘客人数");
				return;
			}
			if(!cjyz_pin_order_checkbox_lkxz.isChecked()){
				ToastUtil.show(this, "请阅读并同意服务须知");
				return;
			}
			submit();
			break;
		case R.id.head_back:
			finish();
			break;
		}

	}
	
	/**
	 * 
	 * 拼车订单提交
	 */
	private void submit() {
		// All fields are sent as a POST form, so the collector's ID number and phone stay out of
		// the request URL.
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		// The count goes out as a string; the server computes the total it returns as pricetotal.
		String amount=String.valueOf(passCount);//乘车人数
		params.put("meraccount", "123");
		params.put("method", "123");
		params.put("timestamp", "585624");
		params. put("v", version);
		params. put("refid", "123");
		params. put("secretkey", "123");
		params.put("username", username);
		params.put("PassengerID", PassengerID);
		params.put("getticketname", getticketname);
		params.put("getticketCredentialsNo", getticketCredentialsNo);
		params.put("getticketCredentialsType", "1");  //取票人证件号码的证件类别: 1 表示 身份证
		// Reads the editable field, not getticketElectronicNo, so any number the user typed over
		// the collector's stored phone is the one sent.
		params.put("getticketElectronicNo", qprTelep.getText().toString());  //取票电话
		params.put("getticketpassword", "123456");
		params.put("qdzbm", qdzbm);  //点对点查询起点站编码
		params.put("zdzbm", zdzbm);  //点对点查询终点站编码
		params.put("qdzmc", startCity);  
		params.put("zdzmc", endCity);
		params.put("sk_sid1", goStartBm);  //上客点编码
		params.put("xk_sid2", goEndBm);  //下客点编码
		params.put("ofg", "T");  //默认 T 代表验证码
		params.put("cc", cc);  //班次车次
		params. put("xlbh", xlbh);  //路线编号
		params. put("rq", date);  //发车日期
		params. put("lc", lc);  //里程
		params. put("cpbm", cxbm);  //车型编码
		params. put("amount", amount);  //乘客数量
		params. put("upaddress", "X");  //上车点地址
		params. put("InsuranceCount", "0");  //购买保险份数
		params. put("discountID", "empty");  //优惠方案ID
		params. put("cardTypeID", "empty");  //卡类ID
		params. put("cardID", "empty");  //会员卡id
		params. put("it_b_pay", "15");  //预计到达时间，单位为分钟
		params. put("specialservices", "无");  //特殊要求
		params. put("cityshortname", city);  //城市简拼
		fh.post(StringUrl.CjyzPinCarOrder, params, new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				ToastUtil.show(CjkcOrderActivity.this, "提交失败");
			}
			@Override
			public void onSuccess(Object t) {
				// Only Code 0000 counts as success; any other code shows the response's Msg field
				// as the toast.
				if (AnalyJson.getStringResult(t.toString(), "Code").equals(
						"0000")) {
					List<JSONObject> lists = AnalyJson.getJsonList(
							t.toString(), "Table");
					String paytype=AnalyJson.getStringResult(t.toString(), "paytype");
					try {
						// Only the first Table row is read. A missing pricetotal or orderid raises
						// JSONException, which is only printed, so the page stays open and no
						// message appears.
						String pricetotal = lists.get(0).getString("pricetotal");
						String orderid = lists.get(0).getString("orderid");
						Intent intent = new Intent(
								CjkcOrderActivity.this, PayActivity.class);
						intent.putExtra("start", startCity);
						intent.putExtra("end", endCity);
						// passCount goes as an int extra, and the amount due (zje) is the server's
						// pricetotal, not the locally computed totalPrice.
						intent.putExtra("amount", passCount);
						intent.putExtra("zje", pricetotal);
						intent.putExtra("orderID", orderid);
						intent.putExtra("icon","cjyz");
						intent.putExtra("paytype",paytype);
						startActivity(intent);
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}else{
					String msg = AnalyJson.getStringResult(t.toString(),
							"Msg");
					ToastUtil.show(CjkcOrderActivity.this, msg);
				}
			}
		});

	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both codes must match: request 11 from the collector button and result 21 from the
		// picker; any other result leaves the current collector as it was.
		if (requestCode == 11 && resultCode == 21) {
			List<PassengerModel> list = (List<PassengerModel>) data
					.getSerializableExtra("qpr");
			qprAdapter = new PassengerAdapter(CjkcOrderActivity.this, list,
					qpr_listView);
			qprAdapter.setIcon(1);
			qpr_listView.setVisibility(View.VISIBLE);
			qpr_listView.setAdapter(qprAdapter);
			StringUtil.setListViewHeight(qpr_listView, CjkcOrderActivity.this);
			// Only the first passenger in the returned list becomes the collector; its phone
			// prefills the editable field that submit reads.
			qprTelep.setText(list.get(0).getPassTelep());
			PassengerID=list.get(0).getPassengerIDKey();
			getticketname=list.get(0).getPassName();
			getticketCredentialsNo=list.get(0).getPassId();
			getticketElectronicNo=list.get(0).getPassTelep();

			// Marks that same first passenger as the default ticket collector.
			list.get(0).setIsdefaultgetticket(1);
		}
	}
}
