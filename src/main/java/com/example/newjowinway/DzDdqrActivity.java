/*
 * Shows the detail of one customized order and lets the user pay for it or cancel it. init reads
 * the order keys from the launching Intent and the user and city from Myshared, hides the pay and
 * cancel buttons unless the order is unpaid, and then requests the detail from one of two
 * endpoints chosen by orderType. The detail callback fills the TextViews and stores paytype, the
 * two stations and the day count, which orderPay later passes to PayActivity along with the
 * displayed price. orderCancel calls the cancel endpoint for the same order type and closes the
 * screen when the server returns 0.
 */
package com.example.newjowinway;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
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

import org.json.JSONException;
import org.json.JSONObject;

public class DzDdqrActivity extends FinalActivity {

	@ViewInject(id=R.id.head_back,click="btnClick")
	TextView tv_back;
	
	@ViewInject(id=R.id.head_text,click="btnClick")
	TextView tv_title;
	
	@ViewInject(id=R.id.layout_dgts,click="btnClick")
	LinearLayout layout_dgts;
	
	@ViewInject(id=R.id.layout_dgrq,click="btnClick")
	LinearLayout layout_dgrq;
	
	@ViewInject(id=R.id.order_dgts,click="btnClick")
	TextView dgts;
	
	@ViewInject(id=R.id.order_dg_dates,click="btnClick")
	TextView order_dg_dates;
	
	private Handler mHandler = null;
	
	@ViewInject(id=R.id.mine_order_dz_item_tv_tv_bus_number,click="btnClick")
	TextView cc;
	
	@ViewInject(id=R.id.order_yhj,click="btnClick")
	TextView sfj;
	
	@ViewInject(id=R.id.order_yj,click="btnClick")
	TextView yj;
	
	@ViewInject(id=R.id.order_yxsj,click="btnClick")
	TextView yxsj;
	
	@ViewInject(id=R.id.order_deptime,click="btnClick")
	TextView sctime;
	
	@ViewInject(id=R.id.order_deptime2,click="btnClick")
	TextView xctime;
	
	@ViewInject(id=R.id.order_startname,click="btnClick")
	TextView sczd;
	
	@ViewInject(id=R.id.mine_order_dz_item_tv_start_station,click="btnClick")
	TextView start_station ;
	
	@ViewInject(id=R.id.mine_order_dz_item_tv_end_station,click="btnClick")
	TextView end_station;
	
	//按钮
	@ViewInject(id=R.id.order_pay,click="orderPay")
	Button order_pay;
	
	@ViewInject(id=R.id.order_cancel,click="orderCancel")
	Button order_cancel;
	
	private String orderID;
	private String fg;
	private String orderType;
	private String lineStart;
	private String lineEnd;
	/**
	 * Sent as orderid in both detail requests, while orderID is what pay and cancel send.
	 */
	private String outsideorderid="";
	private String dzDays;
	private String paytype;
	private String username="";
	private String city;
	
	private Myshared myshared=null;
	/**
	 * Holds the parsed orderdetail array from the latest detail response; only its first element
	 * is read.
	 */
	List<JSONObject> list=null;
	private String version="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires this call before setContentView, so the two lines cannot swap.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(R.layout.yao_mine_order_dz_ddqr);
		init();
	}

	private void init() {
		tv_title.setText("定制服务订单详情");

		version=StringUtil.getCurentVersion(this);
		// fg and orderType are compared with equals below, so the launching Intent has to supply
		// both extras.
		orderID=getIntent().getStringExtra("orderID");
		fg=getIntent().getStringExtra("fg");
		orderType=getIntent().getStringExtra("orderType");
		outsideorderid=getIntent().getStringExtra("outsideorderid");
		myshared=new Myshared(DzDdqrActivity.this);
		username=myshared.getString("userid", "");
		city=myshared.getString("city", ""); 
		
		// Any fg other than exactly "未付款订单" (unpaid order) ends with both buttons hidden,
		// whichever branch matches.
		if(!fg.equals("未付款订单")){
			if(fg.contains("订单已取消")){
				order_pay.setVisibility(View.GONE);
				order_cancel.setVisibility(View.GONE);
			}else if(fg.contains("已付款")){
				order_pay.setVisibility(View.GONE);
				order_cancel.setVisibility(View.GONE);
			}else if(fg.equals("超时无效")){
				order_pay.setVisibility(View.GONE);
				order_cancel.setVisibility(View.GONE);
			}else{
				order_pay.setVisibility(View.GONE);
				order_cancel.setVisibility(View.GONE);
			}
		}
		
		// The school-bus detail fills neither the day count nor the date list, so those two rows
		// are hidden and not left showing layout text.
		if(orderType.equals("定制校车")){
			layout_dgts.setVisibility(View.GONE);
			layout_dgrq.setVisibility(View.GONE);
			initViewDdxc();
		}else{
			initViewDdgj();
		}
		
		// Back simply finishes the activity and returns no result.
		tv_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DzDdqrActivity.this.finish();
			}
		});
		
	}
	
	//定制订单详情
	private void initViewDdgj(){	  
		FinalHttp fh=new FinalHttp();  
		AjaxParams params=new AjaxParams();  
		params.put("meraccount", "123");
		params.put("method", "123");
		params.put("v",version);
		params.put("refid", "123");
		params.put("secretkey", "123");
		params.put("timestamp", "585624");
		params.put("username", username);
		params.put("orderid", outsideorderid);
		params.put("cityID", city);
		// The query string built from params is appended after "?", so every value travels in the
		// GET URL.
		String urlStr=StringUrl.OrderDzgjDetial+"?"+params.toString();
		// A failure only shows the network message. The screen keeps its layout defaults, and
		// paytype, lineStart, lineEnd and dzDays stay null until a success arrives.
		fh.get(urlStr,new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				ToastUtil.show(DzDdqrActivity.this,"网络连接异常");
			}
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				AnalyJson.getStringResult(t.toString(), "Code");
				list = AnalyJson.getJsonList(t.toString(),"orderdetail");
					paytype=AnalyJson.getStringResult(t.toString(), "paytype");
				// An empty orderdetail array leaves every view at its layout default.
				if(!list.isEmpty()){
					try {
						// get and getString throw JSONException when a key is missing, so any
						// absent field skips all later setText calls; views set before it keep
						// their new text.
						list.get(0).getString("Ordertype");
						cc.setText(list.get(0).get("lineid").toString());
						String sc=list.get(0).get("Deptime").toString();
						sctime.setText(""+sc+"");
						list.get(0).get("Deptime2").toString();
						start_station.setText(list.get(0).get("v_sid1").toString());
						sczd.setText(list.get(0).get("v_sid1").toString());
						//起终点和天数，支付时使用
						lineStart=list.get(0).get("v_sid1").toString();
						lineEnd=list.get(0).get("v_sid2").toString();
						dzDays=list.get(0).get("dayscount").toString();
						end_station.setText(list.get(0).get("v_sid2").toString());
						// With runtime 40 this shows "约 40 分钟"; the school-bus variant has no
						// space after 约.
						yxsj.setText("约 "+list.get(0).get("runtime").toString()+" 分钟");
						// With dayscount 5 this shows "5 天".
						dgts.setText(list.get(0).get("dayscount").toString()+" 天");
						yj.setText(list.get(0).get("originaltotal").toString());
						sfj.setText(list.get(0).get("Pricetotal").toString());
						order_dg_dates.setText(list.get(0).get("daystr").toString());
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	
	//定制校车详情
	private void initViewDdxc(){	   
		FinalHttp fh=new FinalHttp();  
		AjaxParams params=new AjaxParams();  
		params.put("meraccount", "123");
		params.put("method", "123");
		params.put("v",version);
		params.put("refid", "123");
		params.put("secretkey", "123");
		params.put("timestamp", "585624");
		params.put("username", username);
		params.put("orderid", outsideorderid);
		params.put("cityID", city);
		String urlStr=StringUrl.OrderDzxcDetial+"?"+params.toString();
		fh.get(urlStr,new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				ToastUtil.show(DzDdqrActivity.this,"网络连接异常");
			}
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				// Unlike the bus detail, lineStart, lineEnd and dzDays are not set here, because
				// orderPay does not send them for school-bus orders.
				list = AnalyJson.getJsonList(t.toString(),"orderdetail");
				paytype=AnalyJson.getStringResult(t.toString(), "paytype");
				try {
					if(!list.isEmpty()){
						list.get(0).getString("Ordertype");
						cc.setText(list.get(0).get("lineid").toString());
						String sc=list.get(0).get("Deptime").toString();
						sctime.setText(""+sc+"");
						
						start_station.setText(list.get(0).get("site_name").toString());
						sczd.setText(list.get(0).get("site_name").toString());
						end_station.setText(list.get(0).get("school_name").toString());
						yxsj.setText("约"+list.get(0).get("runtime").toString()+" 分钟");
						yj.setText(list.get(0).get("originaltotal").toString());
						sfj.setText(list.get(0).get("Pricetotal").toString());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

//支付
	public void orderPay(View v){
	 Intent intent=new Intent(DzDdqrActivity.this,PayActivity.class);
		intent.putExtra("orderID", orderID);
		// getText returns a CharSequence, so PayActivity has to read price as a CharSequence
		// extra. If the detail has not arrived yet, the layout's default text is sent.
		intent.putExtra("price",sfj.getText());
		intent.putExtra("paytype",paytype);
		// School-bus orders get the "dzxc" icon and an empty detail, while bus orders send the two
		// stations joined by one space, for example "A B", plus the day count.
		if(orderType.equals("定制校车")){
			intent.putExtra("icon", "dzxc");
			intent.putExtra("detail", "");
		}else{
			intent.putExtra("icon", "dz");
			intent.putExtra("dzPlace",lineStart+" "+lineEnd);
			intent.putExtra("dzDays", dzDays);
		}
		startActivity(intent);
	}
//取消
	public void orderCancel(View v){
		FinalHttp fh=new FinalHttp();  
		AjaxParams params=new AjaxParams();  
		params.put("meraccount", "123");
		params.put("method", "GET");
		params.put("v",version);
		params.put("refid", "123");
		params.put("secretkey", "123");
		params.put("timestamp", "585624");
		params.put("username", username);
		// Cancel sends orderID, not the outsideorderid that the detail requests use.
		params.put("orderid", orderID);
		params.put("cityID", city);
		String urlStr="";
		// The same orderType test as in init picks the school-bus or bus cancel endpoint.
		if(orderType.equals("定制校车")){
			urlStr=StringUrl.DzxcOrderCancel+"?"+params.toString();
		}else{
			urlStr=StringUrl.DzgjOrderCancel+"?"+params.toString();
		}
		fh.get(urlStr,new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				ToastUtil.show(DzDdqrActivity.this,"网络连接异常");
			}
			@Override
			public void onSuccess(Object t) {
				String ok=AnalyJson.getStringResult(t.toString(), "returnvalue");
				// Only a returnvalue of "0" counts as cancelled and closes the screen; any other
				// value shows the same network message as a failure, and the activity stays open.
				if(ok.equals("0")){
					ToastUtil.show(DzDdqrActivity.this,"订单已取消");
					DzDdqrActivity.this.finish();
				}else{
					ToastUtil.show(DzDdqrActivity.this,"网络连接异常");
				}
			}
		});
	}



}
