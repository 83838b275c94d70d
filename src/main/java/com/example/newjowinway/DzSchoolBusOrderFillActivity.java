/*
 * Fills in a custom school-bus order. The route, time, semester, price and ids come from the
 * launching intent and are shown on the screen. Picking a student (request 10) sets s_id and
 * balance, and picking a discount (request 15) sets discountID or cardID. Both of these recompute
 * the payable price in onActivityResult. submit() reads that shared state, sends a GETPAYING
 * request, and on success opens PayActivity with the order number and amount. A submit only goes
 * ahead after the notice checkbox is ticked and a student has been chosen.
 */
package com.example.newjowinway;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.model.PassengerModel;
import com.example.utils.AnalyJson;
import com.example.utils.Myshared;
import com.example.utils.StringUrl;
import com.example.utils.StringUtil;
import com.example.utils.ToastUtil;
import com.example.widgets.MyCustomProgressDialog;

import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

//定制校车订单填写
public class DzSchoolBusOrderFillActivity extends FinalActivity implements View.OnClickListener {
	@ViewInject(id = R.id.xcdzgj_youhui)
	private TextView dzgj_youhui;

	/**
	 * Tapping this row reaches onClick through the listener set in initView and opens the discount
	 * picker.
	 */
	@ViewInject(id = R.id.xcdzgj_hbyh)
	private LinearLayout hbyh;// 红包优惠
	@ViewInject(id = R.id.dz_xc_order_f_stu_inf_layout, click = "btnClick")
	LinearLayout dz_xc_order_f_stu_inf_layout;// 选择学生信息布局
	@ViewInject(id = R.id.dz_xc_order_fill_jhr_layout, click = "btnClick")
	LinearLayout dz_xc_order_fill_jhr_layout;// 联系人布局

	@ViewInject(id = R.id.head_back, click = "btnClick")
	TextView tv_back;
	@ViewInject(click = "btnClick", id = R.id.head_text)
	TextView tv_title;// 标题
	@ViewInject(id = R.id.dzschoolorder_start, click = "btnClick")
	TextView dzschoolorder_start;// 出发地
	@ViewInject(id = R.id.dzschoolorder_des, click = "btnClick")
	TextView dzschoolorder_des;// 目的地
	@ViewInject(id = R.id.dzschoolorder_time, click = "btnClick")
	TextView dzschoolorder_time;// 时间
	@ViewInject(id = R.id.dzschoolorder_xq, click = "btnClick")
	TextView dzschoolorder_xq;// 学期
	@ViewInject(id = R.id.dzschoolorder_xsxx, click = "btnClick")
	ImageView xsxx;// 学生信息
	@ViewInject(id = R.id.xc_order_fill_lkxz, click = "btnClick")
	TextView xc_order_fill_lkxz;// 旅客须知
	@ViewInject(id = R.id.xc_order_lkxz_checkbox,click = "btnClick")
	CheckBox xc_order_lkxz_checkbox;
	@ViewInject(id = R.id.xc_order_s_info, click = "btnClick")
	TextView xc_order_s_info;// 学生信息展示
	@ViewInject(id = R.id.xc_order_jhr_name, click = "btnClick")
	TextView xc_order_jhr_name;// 联系人名字
	@ViewInject(id = R.id.xc_order_jhr_id, click = "btnClick")
	TextView xc_order_jhr_id;// 联系人电话
	@ViewInject(id = R.id.dz_sb_order_fill_tv_send, click = "btnClick")
	TextView submitOrder;// 立即购票
	@ViewInject(id = R.id.dz_sb_order_fill_tv_1, click = "btnClick")
	TextView dz_sb_order_fill_tv_1;// 车票价格

	@ViewInject(click = "btnClick", id = R.id.xc_order_yf_price)
	TextView xc_order_yf_price;
	@ViewInject(click = "btnClick", id = R.id.xc_order_jy)
	TextView xc_order_jy;// 减:账户余额
	/**
	 * Sent as s_id on submit; it stays "" until a student comes back from ChoosePassenger.
	 */
	private String s_id = "";
	private String city,username="";
	private Myshared myshared = null;

	private MyCustomProgressDialog progress;
	private String discount = "0";// 优惠折扣

	/**
	 * "empty" is what the server receives when no card of this kind is chosen; at most one of
	 * discountID and cardID holds a card number at a time.
	 */
	private String discountID = "empty";// 选择的卡的id
	private String cardID = "empty";
	/**
	 * Starts at 0, so the balance line reads "¥ 0.0" until a student is picked.
	 */
	private float balance;// 用户选择的学生的余额. 
	private String version="";
	private String L_id;
	private String vsid,vsid2;
	private String s_item;// 学期---
	private String school_id;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dz_school_bus_order_fill);
		initView();
	}
	/**
	 * Read with a default of 0 when the launching intent has no "price" extra.
	 */
	private float price;// 票价,搜索传入
	private String lineid;
	private void initView() {
		tv_title.setText("定制校车订单填写");
		version=StringUtil.getCurentVersion(this);
		myshared=new Myshared(DzSchoolBusOrderFillActivity.this);
		username=myshared.getString("userid", "");
		city=getIntent().getStringExtra("city");
		dzschoolorder_start.setText(getIntent().getStringExtra("selStart"));
		dzschoolorder_des.setText(getIntent().getStringExtra("selEnd"));
		String selTime = getIntent().getStringExtra("selTime");
		// selTime is split after its first two characters, so it must have at least two; for
		// example "0730" is shown as "07 : 30".
		String hour = selTime.substring(0, 2);
		String min = selTime.substring(2, selTime.length());
		dzschoolorder_time.setText(hour + " : " + min);
		dzschoolorder_xq.setText(getIntent().getStringExtra("s_item"));
		L_id=getIntent().getStringExtra("L_id");
		vsid=getIntent().getStringExtra("vsid");
		vsid2=getIntent().getStringExtra("vsid2");
		price=getIntent().getFloatExtra("price", 0);
		lineid=getIntent().getStringExtra("lineid");
		school_id=getIntent().getStringExtra("school_id");
		dz_sb_order_fill_tv_1.setText("¥ "+String.valueOf(price));
		// These listeners route taps to onClick below; the return to this screen from each picker
		// is handled in onActivityResult.
		submitOrder.setOnClickListener(this);
		tv_back.setOnClickListener(this);
		xsxx.setOnClickListener(this);
		hbyh.setOnClickListener(this);
		xc_order_fill_lkxz.setOnClickListener(this);
		xc_order_jy.setText("¥ "+balance);
		
	}

	private void submit() {
		if (xc_order_lkxz_checkbox.isChecked()) {
			// The student text is only filled in after a student is chosen, so an empty text means
			// no student has been selected yet.
			if (xc_order_s_info.getText().toString().equals("")) {
				ToastUtil.show(getApplicationContext(), "请选择学生信息");
			} else {
				FinalHttp fh = new FinalHttp();
				AjaxParams params = new AjaxParams();
				params.put("meraccount", "123");
				params.put("method", "GETPAYING");
				params.put("v", version);
				params.put("refid", "123");
				params.put("secretkey", "123");
				params.put("username", username);
				params.put("telephone", username);
				params.put("L_id", L_id);
				params.put("ofg", "T");
				params.put("vsid",vsid);
				params.put("s_id", s_id);
				params.put("cityshortname",city);
				params.put("it_b_pay","60");
				params.put("discountID", discountID);
				params.put("cardID", cardID);
				params.put("cardTypeID", "empty");
				params.put("cityID",city);
				params.put("school_id",vsid2);
				// Every parameter is appended to the URL as a query string and sent with a GET.
				fh.get(StringUrl.xcorder_insert + "?"+ params.toString(),
						new AjaxCallBack<Object>() {
							@Override
							public void onFailure(Throwable t, int errorNo,String strMsg) {
								super.onFailure(t, errorNo, strMsg);
								// The dialog made in onStart is dismissed and cleared on both
								// failure and success, so a later submit creates a fresh one.
								if(null!=progress){
									progress.dismiss();
									progress=null;
								}
							}

							@Override
							public void onStart() {
								progress=MyCustomProgressDialog.createDialog(DzSchoolBusOrderFillActivity.this);
								progress.show();
							}

							@Override
							public void onSuccess(Object t) {
								if(null!=progress){
									progress.dismiss();
									progress=null;
								}
								// An empty or null reply does nothing; the user gets no message in
								// that case.
								if(t!=null && !"".equals(t.toString())) {
									String returnValue=AnalyJson.getStringResult(t.toString(), "returnvalue");
									// "0" means the order was created, and the total (zje), order
									// number (ddh) and pay type from the reply go to PayActivity.
									// "9001" and "9005" show an unpaid-order message and a
									// not-enough-seats message. Any other code shows a
									// connection-timeout message.
									if(returnValue.equals("0")){
										String zje=AnalyJson.getStringResult(t.toString(), "zje");
										String orderID=AnalyJson.getStringResult(t.toString(), "ddh");
										String paytype=AnalyJson.getStringResult(t.toString(), "paytype");
										Intent intent=new Intent();
										intent.setClass(DzSchoolBusOrderFillActivity.this, PayActivity.class);
										intent.putExtra("icon", "dzxc");
										intent.putExtra("orderID",orderID);
										intent.putExtra("price",zje);
										// The semester text shown on this screen is passed as the
										// payment detail.
										intent.putExtra("detail",dzschoolorder_xq.getText().toString());
										intent.putExtra("paytype", paytype);
										startActivity(intent);
									}else if(returnValue.equals("9001")){
										ToastUtil.show(getApplicationContext(), "有未付款订单");
									}else if(returnValue.equals("9005")){
										ToastUtil.show(getApplicationContext(), "剩余座位不足");
									}else{
										ToastUtil.show(getApplicationContext(), "网络连接超时");
									}
								
								}

							}
						});
			}
		} else {
			ToastUtil.show(getApplicationContext(), "请阅读并同意旅客须知");
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 10 comes back from ChoosePassenger with result code 22; backing out otherwise
		// returns no data, and the screen stays as it was.
		if (requestCode == 10 && resultCode == 22) {

			dz_xc_order_f_stu_inf_layout.setVisibility(View.VISIBLE);
			dz_xc_order_fill_jhr_layout.setVisibility(View.VISIBLE);
			// When the returned index is 1, the student list is not read; only the two info
			// layouts are made visible.
			int index = data.getIntExtra("index", 0);
			if (index != 1) {
				@SuppressWarnings("unchecked")
				List<PassengerModel> list = (List<PassengerModel>) data.getSerializableExtra("qpr");
				if (!list.isEmpty()) {
					// Only the first student in the returned list is used. Its id, balance and
					// contact details replace any earlier choice.
					s_id = list.get(0).getId();
					String s_name = list.get(0).getPassName();
					// The text shown in parentheses after the student name comes from getPassId.
					String s_sex = list.get(0).getPassId();
					String con_name = list.get(0).getPassengerIDKey();
					String con_telep = list.get(0).getPassTelep();
					balance=list.get(0).getPrice();
					xc_order_s_info.setText(s_name + "(" + s_sex + ")");
					xc_order_jhr_name.setText(con_name);
					xc_order_jhr_id.setText(con_telep);
					xc_order_jy.setText("¥ "+balance);
					// The amount to pay is the ticket price minus the chosen student's balance,
					// e.g. price 120.0 and balance 30.0 give 90.0.
					xc_order_yf_price.setText(String.valueOf(price-balance));//设置实付价格
				}

			}
		} else if (requestCode == 15 && resultCode == 24) {// 学校通优惠

			Map<String, String> map = (Map<String, String>) data
					.getSerializableExtra("youhui");
			// An empty map leaves the price, the card ids and the discount text unchanged.
			if (!map.isEmpty()) {
				String cardType = map.get("cardTypeID");// 优惠类型
				discount = map.get("discountParameter");// 优惠折扣值
				// Card type "0000" takes the discount as an amount subtracted from (price -
				// balance); any other type takes it as a multiplier of (price - balance), so
				// applying either twice does not compound.
				if (cardType.equals("0000")) {
					dzgj_youhui.setText("¥" + discount);
					// 原价格减 优惠折扣
					float totalPrice = price - balance - Float.parseFloat(discount);
					// Rounds to two decimals; for example, price 120, balance 30 and discount
					// "0.544" give 89.456, then 8945.6, then 8946 and finally 89.46.
					float b = (Math.round(totalPrice * 100)) / 100.0F;
					xc_order_yf_price.setText(b + "");
					// Only the field that matches the card type is filled in; the other is set
					// back to "empty", which is the value sent to the server.
					discountID = map.get("discountcardno");// 卡号
					cardID = "empty";
					//余额
					xc_order_jy.setText("¥ "+balance);

				} else {// 折扣卡-//根据折扣值,计算优惠,并改变优惠图层的显示
					// The discount is shown times ten. For example, "0.8" is shown as "8.0折", and
					// with price minus balance of 90 the payable price becomes 72.0, which is not
					// rounded the way the amount case is.
					dzgj_youhui.setText(Float.parseFloat(discount) * 10 + "折");
					xc_order_yf_price.setText((price - balance)
							* Float.parseFloat(discount) + "");//实付价格
					// The discount-card number goes in cardID and discountID is reset to "empty",
					// the reverse of the amount case above.
					cardID = map.get("discountcardno");
					discountID = "empty";
					//余额
					xc_order_jy.setText("¥ "+balance);
				}
			}

		}

	}

	@Override
	public void onClick(View v) {
		// One intent is built per click, but only the student and discount cases use it.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.dz_sb_order_fill_tv_send:// 提交订单
			submit();
			break;
		case R.id.head_back:
			finish();
			break;
		case R.id.dzschoolorder_xsxx:// 学生信息
			intent.setClass(DzSchoolBusOrderFillActivity.this,
					ChoosePassenger.class);
			intent.putExtra("icon", "xsxx");
			intent.putExtra("school_id", school_id);
			intent.putExtra("city", city);
			// Request code 10 pairs with the resultCode 22 branch in onActivityResult.
			startActivityForResult(intent, 10);
			break;
		case R.id.xc_order_fill_lkxz: {// 旅客须知
			Intent intt = new Intent(DzSchoolBusOrderFillActivity.this,
					AllXzActivity.class);
			// The notice screen gets an int extra here, unlike the string "icon" extras used for
			// the other screens.
			intt.putExtra("icon", 4);// 旅客须知页面传值
			startActivity(intt);
			break;
		}

		case R.id.xcdzgj_hbyh:// 学通优惠
			// The payable-price text is only set after a student is chosen, so this check stops
			// the discount picker opening before then. A payable price of exactly "0" also blocks
			// it.
			String totalPrice = xc_order_yf_price.getText().toString();
			if (!totalPrice.equals("0") && totalPrice != null
					&& !totalPrice.isEmpty()) {
				intent.setClass(this, TicketOrderYouhui.class);
				intent.putExtra("username",username);
				intent.putExtra("cityID", city);
				intent.putExtra("cc", lineid);// 城际线路编号
				intent.putExtra("ServiceTypeID", "02");
				// The payable price before any discount is passed, as a discount chosen again
				// replaces the earlier one.
				intent.putExtra("orderPrice", String.valueOf(price - balance));
				intent.putExtra("type", "dzxc");
				// Request code 15 pairs with the resultCode 24 branch that applies the chosen
				// discount.
				startActivityForResult(intent, 15);

			} else {
				ToastUtil.show(getApplicationContext(), "请添加学生信息");
			}
			break;
		}

	}
}
