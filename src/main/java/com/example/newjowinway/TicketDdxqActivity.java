/*
 * Shows one bus ticket order's details and offers the actions its status allows. onCreate reads
 * the order id, the display order number, a status flag and a refund flag from the launching
 * Intent, sets up the two action buttons from the status, and then requests the order detail
 * asynchronously. The response fills the labels, a Code 128 barcode image and the passenger list,
 * and it stores price, passenger count, ride time and paytype in fields. onClick uses those
 * fields: but1 cancels the order or checks refund eligibility depending on its current label, and
 * but2 forwards the stored values to PayActivity. A successful refund check opens TuiPiaoActivity
 * with the displayed texts and the refund amount returned by the server.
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
import android.widget.ListView;
import android.widget.TextView;

import com.example.adapter.TicketOrderDdxqCcrAdapter;
import com.example.utils.AnalyJson;
import com.example.utils.Myshared;
import com.example.utils.StringUrl;
import com.example.utils.StringUtil;
import com.example.utils.ToastUtil;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 汽车票订单详情
 */
public class TicketDdxqActivity extends FinalActivity implements View.OnClickListener{
	
	@ViewInject(id = R.id.head_text)
	private TextView title;			//标题
	
	@ViewInject(id = R.id.head_back)
	private TextView back;			//返回按钮
	
	@ViewInject(id = R.id.ticketorder_cc)
	private TextView ticketorder_cc;		//车次号
	
	@ViewInject(id = R.id.ticketorder_time)
	private TextView ticketorder_time;		//开车时间
	
	@ViewInject(id = R.id.ticketorder_date)
	private TextView ticketorder_date;		//开车日期
	
	@ViewInject(id = R.id.ticketorder_start)
	private TextView ticketorder_start;		//开始地址
	
	@ViewInject(id = R.id.ticketorder_des)
	private TextView ticketorder_des;		//终到地址
	
	@ViewInject(id = R.id.ticketorder_totalprice)
	private TextView ticketorder_totalprice;		//订单总价格
	
	@ViewInject(id = R.id.ticketorder_orderid)
	private TextView ticketorder_orderid;		//订单号

	@ViewInject(id=R.id.tic_order_jph)
	private TextView tic_order_jph;			//金票号
	
	@ViewInject(id=R.id.tic_order_jpk)
	private TextView tic_order_jpk;			//金票卡号
	
	@ViewInject(id=R.id.tic_order_qpmm)
	private TextView tic_order_qpmm;		//取票密码
	
	@ViewInject(id=R.id.tic_order_zwh)
	private TextView tic_order_zwh;			//座位号
	
	@ViewInject(id=R.id.tic_ddxq_ccr_listview)
	private ListView tic_ddxq_ccr_listview;			//车次人列表
	
	@ViewInject(id=R.id.ticketorder_discount)
	private TextView ticketorder_discount;			//优惠信息
	
	@ViewInject(id=R.id.ticket_ddxq_but1)
	private Button but1;
	
	@ViewInject(id=R.id.ticket_ddxq_but2)
	private Button but2;
	
	@ViewInject(id=R.id.tic_ddxq_bc_inf)
	private LinearLayout tic_ddxq_bc_inf;			//备车信息，该层在订单已付款时开启
	
	@ViewInject(id=R.id.ddxq_jphimg)
	private ImageView jphImage;					//金票号图
	
	/**
	 * Filled from the order detail response and passed unchanged to PayActivity.
	 */
	private String paytype = "";//支付类型
	
	private String orderID;		//订单号
	private String username="";	//用户名
	private String outOrderID;	//系统订单号
	/**
	 * The launching Intent must supply this, because initView calls equals on it with no null
	 * check.
	 */
	private String fg;			//判断标识，表明上个页面跳转此页面时的判断信息
	private Myshared myshared=null;
	
	private String price;		//汽车票价格
	private String ticketCount;	//乘车人数
	private String ticketTime;	//乘车时间
	
	/**
	 * Only read when fg contains 已付款, so it must be present in that case.
	 */
	private String refundbuttonfg;	//为"1"时显示退票按钮，否则隐藏
	
	private String prefundPrice;	//退票时需传递的退票金额    
	
	boolean result = false;
	
	private String version="";			//当前版本号

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		// Must run before setContentView, or the window feature cannot be applied.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(R.layout.yao_ticket_ddxq);	
		initView();
	}
	
	
	/**
	 * 初始化控件
	 */
	private void initView(){
		
		title.setText("汽车票订单详情");
		
		version=StringUtil.getCurentVersion(this);		//获取当前版本号
		
		myshared = new Myshared(TicketDdxqActivity.this);	//用户实例
		username = myshared.getString("userid","");			//当前用户名	
		
		// orderID goes out as "orderid" in the detail, cancel and refund requests; outOrderID is
		// only displayed and later read back from its label.
		orderID = super.getIntent().getStringExtra("orderID");		//订单号
		outOrderID = super.getIntent().getStringExtra("outOrderID");

		refundbuttonfg  = super.getIntent().getStringExtra("refundbuttonfg");	//为"1"时显示退票按钮，否则隐藏

		ticketorder_orderid.setText(outOrderID);
		
		fg = super.getIntent().getStringExtra("fg");
		
		// The branches are unpaid (both buttons active), cancelled (both hidden), any paid status
		// (pay hidden, but1 possibly turned into refund), and every other status (both hidden).
		if(fg.equals("未付款订单")){		//判断标识为'未付款订单'，启用两个按钮
			but1.setOnClickListener(this);
			but2.setOnClickListener(this);			
			}
		else if(fg.equals("订单已取消")){	//判断标识为'订单已取消',此时订单隐藏两个按钮
			but2.setVisibility(View.GONE);
			but1.setVisibility(View.GONE);
		}
		else{	//否则在已结算的订单中不显示两个按钮
			if(fg.contains("已付款")){
				but2.setVisibility(View.GONE);
				tic_ddxq_bc_inf.setVisibility(View.VISIBLE);		//已付款的状态，会显示备车信息
				if(refundbuttonfg.equals("1")){		//显示退票按钮
					// onClick dispatches on this label text, so renaming it here sends a click to
					// refundIsValid instead of cancelOrder.
					but1.setText("退票");				//此时取消订单按钮变为退票按钮
					but1.setOnClickListener(this);		
				}else{
					but1.setVisibility(View.GONE);
				}

			}
			else{
				but2.setVisibility(View.GONE);
				but1.setVisibility(View.GONE);
			}
		}
		
		// This is loaded asynchronously. price, ticketCount, ticketTime and paytype stay unset
		// until the response arrives, and until then the pay button only shows a network error.
		initOrderDetail();	  	//初始化订单详细信息
		back.setOnClickListener(TicketDdxqActivity.this);
	}
	
	/**
	 * 获取汽车票订单信息
	 */
	private void initOrderDetail(){
		// Uses the same endpoint as cancelOrder; only the method parameter selects detail lookup
		// instead of cancellation.
		FinalHttp fh=new FinalHttp();
		AjaxParams params=new AjaxParams();
		params.put("meraccount", "123");
		params.put("method", "GETASID");
		params.put("v",version);
		params.put("refid", "123");
		params.put("secretkey", "123");
		params.put("timestamp", "585624");
		params.put("username", username);									//用户名
		params.put("orderid", orderID);

		fh.get(StringUrl.TicketOrderBuy+"?"+params.toString(), new AjaxCallBack<Object>() {
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
			}
			
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);

				// Only the first element of ctorderdetail is used.
				List<JSONObject> orderList = AnalyJson.getJsonList(t.toString(), "ctorderdetail");	//订单信息列表
				List<JSONObject> passengerList = AnalyJson.getJsonList(t.toString(), "passengerdetail");// 乘车人列表
				paytype = AnalyJson.getStringResult(t.toString(), "paytype");//获取paytype
				String ins = "";				
				if (!orderList.isEmpty()) {
					try {
						ticketorder_cc.setText("车次" + orderList.get(0).get("cc").toString().trim());// 车次号
						ticketorder_start.setText(orderList.get(0).get("startcity").toString().trim());// 始发地
						ticketorder_des.setText(orderList.get(0).get("endcity").toString().trim());// 终点站
						String pmsj = orderList.get(0).get("pmsj").toString().trim();
						// The first ten characters (the date part) go into ticketorder_time and
						// the text after the first "T" (the clock part) into ticketorder_date, so
						// the two labels hold the reverse of what their names say.
						String time = pmsj.substring(0, 10);
						String date = pmsj.substring(pmsj.indexOf("T") + 1,	pmsj.length());
						ticketorder_time.setText(time);// 乘车日期
						ticketorder_date.setText(date);// 乘车时间
						// Joined with no separator, so the date part is followed directly by the
						// clock part.
						ticketTime = time + date;

						// Kept in a local so the passenger loop below can reuse it; "0" marks
						// every passenger as uninsured.
						ins = orderList.get(0).get("Insurance").toString().trim();// 是否购买保险
						String jphStr = orderList.get(0).get("jph").toString().trim();
						// A JSON null prints as the text "null", which is shown as an empty label
						// instead.
						tic_order_jph.setText("null".equals(jphStr) ? "" : jphStr);// 金票号
						orderList.get(0).get("originaltotal").toString();
						orderList.get(0).get("skz").toString();
						
						tic_order_jpk.setText(orderList.get(0).get("jpk").toString().trim());// 金票卡号
						tic_order_qpmm.setText(orderList.get(0).get("getticketpassword").toString().trim());// 取票密码
						tic_order_zwh.setText(orderList.get(0).get("phstring").toString().trim());// 座位号
						// price and ticketCount must both be set before the pay button will open
						// PayActivity.
						price = orderList.get(0).get("Pricetotal").toString().trim();// 总价格
						ticketorder_totalprice.setText(orderList.get(0).get( "Pricetotal").toString().trim());// 汽车票订单总价格
						// Nested try, so a barcode failure leaves the labels above already set; an
						// empty or "null" value leaves bitmap null and clears the image.
						try {
							Bitmap bitmap = null;
							String jphywmStr = orderList.get(0).get("jphywm").toString().trim();
							if (!jphywmStr.equals("") && !jphywmStr.equals("null")) {
								bitmap = CreateOneDCode(jphywmStr); // 金票号图
							}
							jphImage.setImageBitmap(bitmap);// 金票号图
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						String discount = orderList.get(0).get("discount").toString().trim();
						// A discount of "0" leaves the discount label unchanged.
						if (discount != null && !discount.equals("0")) {
							ticketorder_discount.setText("(已优惠" + discount + "元)");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				if (!passengerList.isEmpty()) {
					try {
						// Derived from the list length, e.g. three passenger entries give "3".
						ticketCount = passengerList.size()+"";		//乘车人数						
						ArrayList<Map<String, String>> list_ccr = new ArrayList<Map<String, String>>();
						for (int i = 0; i < passengerList.size(); i++) {
							String name = passengerList.get(i).get("PassengerName").toString();					//乘车人名
							String idCard = passengerList.get(i).get("CredentialsNo").toString();				//身份证
							String insStr;
							// The insurance text comes from the order, not the passenger, so each
							// row gets the same value.
							if(ins.equals("0")){
								insStr = "未购买保险";
							}else{
								insStr = "已购买保险票";
							}
							Map<String, String> map = new HashMap<String, String>();
							map.put("name", name);
							// A credential number of "0" is shown as 儿童 instead of a number.
							if(idCard.equals("0")){
								map.put("idCard", "儿童");
							}else{
								map.put("idCard", idCard);
							}
							map.put("insStr", insStr);
							list_ccr.add(map);
						}
						
						TicketOrderDdxqCcrAdapter ddxqAdapter = new TicketOrderDdxqCcrAdapter(TicketDdxqActivity.this, list_ccr);
						tic_ddxq_ccr_listview.setAdapter(ddxqAdapter);
						
						StringUtil.setListViewHeight(tic_ddxq_ccr_listview, TicketDdxqActivity.this);
						
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	
	
	/**
	 * 生成一维码
	 */
	public static Bitmap CreateOneDCode(String content) throws Exception {
		// These are size hints passed to the encoder so the bars are drawn at full resolution
		// rather than scaled later.
		int IMG_HEIGHT = 150;
		int IMG_WIDTH = 700;
		// 生成二维矩阵,编码时要指定大小,不要生成了图片以后再进行缩放.以防模糊导致识别失败
		BitMatrix matrix = new MultiFormatWriter().encode(content,BarcodeFormat.CODE_128, IMG_WIDTH, IMG_HEIGHT);
		// The matrix's own dimensions are used for the pixel array and bitmap, not the requested
		// constants.
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		// 二维矩阵转为一维像素数组
		int[] pixels = new int[width * height];
		// Row-major fill: pixel (x, y) sits at y * width + x, and set modules become opaque black
		// while all others stay 0, fully transparent.
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				if (matrix.get(x, y)) {
					pixels[y * width + x] = 0xff000000;
				}
			}
		}

		Bitmap bitmap = Bitmap.createBitmap(width, height,Bitmap.Config.ARGB_8888);
		// 通过像素数组生成bitmap
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}

	/**
	 * 取消订单
	 */
	private void cancelOrder(){
		// Sends the CANCEL method to the same endpoint as the detail request.
		FinalHttp fh=new FinalHttp();
		AjaxParams params=new AjaxParams();
		params.put("meraccount", "123");
		params.put("method", "CANCEL");
		params.put("v",version);
		params.put("refid", "123");
		params.put("secretkey", "123");
		params.put("timestamp", "585624");
		params.put("username", username);									//用户名
		params.put("orderid", orderID);
		
		fh.get(StringUrl.TicketOrderBuy+"?"+params.toString(), new AjaxCallBack<Object>() {
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				
			}
			
			@Override
			public void onSuccess(Object t) {
				String value = AnalyJson.getStringResult(t.toString(), "returnvalue");
				// Keeps the text after the first "|", e.g. "x|0" gives "0"; with no "|", indexOf
				// returns -1 and the whole value is kept.
				String returnVal = value.substring(value.indexOf("|")+1, value.length());			//0表示取消成功
				if(returnVal.equals("0")){
					ToastUtil.show(TicketDdxqActivity.this, "订单已取消");
					TicketDdxqActivity.this.finish();
				}else{
					ToastUtil.show(TicketDdxqActivity.this, "网络连接异常");
				}
				
			}
		});
	}
	
	
	/**
	 * 是否可以退票
	 */
	private void refundIsValid(){
		// Sends REFUNDISVALID to the separate refundIsValid endpoint.
		FinalHttp fh=new FinalHttp();
		AjaxParams params=new AjaxParams();
		params.put("meraccount", "123");
		params.put("method", "REFUNDISVALID");
		params.put("v",version);
		params.put("refid", "123");
		params.put("secretkey", "123");
		params.put("timestamp", "585624");
		params.put("username", username);									//用户名
		params.put("orderid", orderID);
		
		fh.get(StringUrl.refundIsValid+"?"+params.toString(), new AjaxCallBack<Object>() {
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				
			}
			
			@Override
			public void onSuccess(Object t) {
				//returnvalue 与 returnvalue2 均为 "0" 时可退票
				String returnvalue = AnalyJson.getStringResult(t.toString(), "returnvalue");
				String returnvalue2 = AnalyJson.getStringResult(t.toString(), "returnvalue2");
				// Stored even when the refund is refused, but only forwarded when both return
				// values are "0".
				prefundPrice = AnalyJson.getStringResult(t.toString(), "PrefundPrice");
				if(returnvalue.equals("0")&&returnvalue2.equals("0")){
					//可退
					Intent i=new Intent(TicketDdxqActivity.this, TuiPiaoActivity.class);
					// The values are read back from the labels, so "time" carries the date part
					// and "data" carries the clock part, matching how the detail response filled
					// them.
					i.putExtra("cc", ticketorder_cc.getText().toString().trim());
					i.putExtra("start", ticketorder_start.getText().toString().trim());
					i.putExtra("end", ticketorder_des.getText().toString().trim());
					i.putExtra("time", ticketorder_time.getText().toString().trim());
					i.putExtra("data", ticketorder_date.getText().toString().trim());
					i.putExtra("orderid", orderID);
					i.putExtra("outorderID", ticketorder_orderid.getText().toString().trim());		//系统订单号
					i.putExtra("prefundPrice", prefundPrice);
					i.putExtra("price", price);
					i.putExtra("username", username);
					i.putExtra("icon", 1);
					startActivity(i);
				}else{
					//不可退
					ToastUtil.show(TicketDdxqActivity.this, "本订单暂不支持网上退票，请到车站办理");
				}				
			}
		});
	}


	@Override
	public void onClick(View v) {
		Intent i = null;
		switch (v.getId()) {
		case R.id.head_back:
			this.finish();
			break;
			
		case R.id.ticket_ddxq_but1:							//取消订单,该按钮还可以当做退票按钮
			// The label text decides the action: 取消订单 cancels the order, 退票 runs the refund check,
			// and any other label does nothing.
			if(but1.getText().equals("取消订单")){				//取消订单
				cancelOrder();									//取消订单的执行方法
			}else if(but1.getText().equals("退票")){			//退票按钮
				refundIsValid();								//首先判断本次汽车票是否可退
														
			}
			break;
			
		case R.id.ticket_ddxq_but2:							//去付款
			// Both values come only from the detail response, so a tap before it arrives or after
			// it fails stops here.
			if (price == null || ticketCount == null) {
				ToastUtil.show(TicketDdxqActivity.this, "网络连接异常");
				break;
			}
			i=new Intent();
			i.setClass(TicketDdxqActivity.this, PayActivity.class);
			i.putExtra("icon", "ticket");
			i.putExtra("orderID", orderID);
			i.putExtra("price", price);
			// getText returns a CharSequence, so these extras are CharSequence values rather than
			// Strings.
			i.putExtra("start", ticketorder_start.getText());		//开始地址
			i.putExtra("end", ticketorder_des.getText());			//结束地址
			i.putExtra("zje", ticketorder_totalprice.getText());	//总金额
			i.putExtra("ticketTime", ticketTime);					//乘车时间
			i.putExtra("ticketCount", ticketCount);					//乘车人数
			i.putExtra("paytype", paytype);
			startActivity(i);
			break;
		}
	}
	
}
