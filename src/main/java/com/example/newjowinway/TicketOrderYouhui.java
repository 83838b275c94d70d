/*
 * Lets the user pick a coupon or discount card for an order and hands the choice back to the
 * calling screen. onCreate reads the user, city, cc, type and order price from the Intent, and
 * checkDiscount requests the available discounts. The response merges "Yhq" coupons, filtered by
 * order price, and "Yhk" cards into one list of maps with the same four keys, shown through
 * YouHuiAdapter. A row tap, the header back button and the back key all finish with result code 24
 * and a "youhui" extra: the chosen map, or an empty HashMap when nothing was chosen.
 */
package com.example.newjowinway;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.adapter.YouHuiAdapter;
import com.example.utils.AnalyJson;
import com.example.utils.StringUrl;
import com.example.utils.StringUtil;
import com.example.utils.ToastUtil;

import java.io.Serializable;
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
 * 选择优惠券信息
 */
public class TicketOrderYouhui extends FinalActivity{
	
	@ViewInject(id = R.id.head_back)
	private TextView back;		//返回
	
	@ViewInject(id = R.id.head_text)
	private TextView title;		//标题
	
	@ViewInject(id = R.id.youhui)
	private ListView youhuiList;	//优惠信息listview
	
	/**
	 * Read from the Intent, but the request derives its ServiceTypeID from type instead.
	 */
	private String ServiceTypeID = "";//服务类别
	private String cityID;					//城市ID
	private String cc;
	private String username;				//用户名
	/**
	 * The default 5 is always replaced in onCreate by the caller's value.
	 */
	private float orderPrice = 5;		//订单金额
	private String type;					//类型标识 大站快线:dzgj
	private String version = "";			//当前版本号
	
	YouHuiAdapter quanAdapter;
	
	
	/**
	 * Filled in response order (coupons first, then cards), so a list position indexes straight
	 * into it on click.
	 */
	List<Map<String, String>> adapterListQuan = new ArrayList<Map<String, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(R.layout.yao_youhui_kj);	
		title.setText("优惠红包");
		
		version=StringUtil.getCurentVersion(this);		//获取当前版本号
		Intent i = super.getIntent();
		username = i.getStringExtra("username");			//当前用户名
		cityID = i.getStringExtra("cityID");
		cc=i.getStringExtra("cc");
		type = i.getStringExtra("type");							//类型标识
		ServiceTypeID = i.getStringExtra("ServiceTypeID");
		// The caller must pass orderPrice as a numeric string, or parsing throws here.
		orderPrice = Float.parseFloat(i.getStringExtra("orderPrice"));

		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				Intent i = new Intent();
				// An empty map means "no discount chosen" and uses the same result code 24 as a
				// real selection.
				i.putExtra("youhui", new HashMap<String, String>());

				TicketOrderYouhui.this.setResult(24, i);
				TicketOrderYouhui.this.finish();
			}
		});
		
		checkDiscount(cityID,cc);
	}
	
	/**
	 * 获取优惠信息
	 * 
	 */
	private void checkDiscount(String cityID,String cc){
		FinalHttp fh=new FinalHttp();
		AjaxParams params=new AjaxParams();
		params.put("meraccount", "123");
		params.put("method", "123");
		params.put("v",version);
		params.put("refid", "123");
		params.put("secretkey", "123");
		
		params.put("cityID", cityID);
		params.put("username", username);
		
		params.put("cc", cc);
		// type must be non-null; dzgj maps to 01, ticket to 04, dzxc to 02, and any other value
		// sends no ServiceTypeID.
		if(type.equals("dzgj")){
			params.put("ServiceTypeID", "01");
		}else if(type.equals("ticket")){
			params.put("ServiceTypeID", "04");
		}else if(type.equals("dzxc")){
			params.put("ServiceTypeID", "02");
		}
		
		fh.get(StringUrl.Discounts+"?"+params.toString(), new AjaxCallBack<Object>() {
			
			@Override
			public void onSuccess(Object t) {
				
				List<JSONObject> listQuan = AnalyJson.getJsonList(t.toString(), "Yhq");
				List<JSONObject> listKa = AnalyJson.getJsonList(t.toString(), "Yhk");
				// Only a notice; the adapter is still built below, with an empty list.
				if(listQuan.isEmpty()&&listKa.isEmpty()){
					ToastUtil.show(TicketOrderYouhui.this, "暂无可用的优惠券或优惠卡");
				}
				
				if (!listQuan.isEmpty()&& listQuan!=null) {// 优惠卷数量和信息结果列表
					for (int i = 0; i < listQuan.size(); i++) {
						try {
							String discountID = listQuan.get(i).getString("discountID");		//优惠卷编号 discountcardno		
							String usedate = listQuan.get(i).getString("usedate");				//             useInRange
							String discount = listQuan.get(i).getString("discount");			//             discountParameter
							
							Map<String, String> map = new HashMap<String, String>();			//              cardTypeID   此处默认为"0000"
							
							// A coupon is kept only when its value is strictly below the order
							// price, e.g. with orderPrice 5 a discount of 4.5 is listed and 5 is
							// dropped; cards get no such check.
							if(Float.parseFloat(discount) < orderPrice){
								map.put("discountcardno", discountID);				
								map.put("useInRange", usedate);						
								map.put("discountParameter", discount);				
								// Coupons carry the fixed cardTypeID "0000" so that coupon and
								// card maps share one key set.
								map.put("cardTypeID", "0000");	
								adapterListQuan.add(map);
							}
							
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					
				}
				if(!listKa.isEmpty()&& listKa!=null){
					for(int i = 0; i<listKa.size();i++){
						try {
							String discountcardno = listKa.get(i).getString("discountcardno");		//优惠卡编号  discountcardno		
							String useInRange 	= listKa.get(i).getString("useInRange");		//       useInRange
							String discountParameter = listKa.get(i).getString("discountParameter");		//    discountParameter
							String cardTypeID 	 = listKa.get(i).getString("cardTypeID");			

							Map<String, String> map = new HashMap<String, String>();
							map.put("discountcardno", discountcardno);				
							map.put("useInRange", useInRange);						
							map.put("discountParameter", discountParameter);				
							map.put("cardTypeID", cardTypeID);
							
							adapterListQuan.add(map);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				// The order price is passed on to the adapter as well.
				quanAdapter = new YouHuiAdapter(TicketOrderYouhui.this, adapterListQuan,orderPrice);
				youhuiList.setAdapter(quanAdapter);
				StringUtil.setListViewHeight(youhuiList, TicketOrderYouhui.this);
				
				youhuiList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0,View arg1, int position, long arg3) {

						Intent i = new Intent();
						i.putExtra("youhui", (Serializable)adapterListQuan.get(position));

						TicketOrderYouhui.this.setResult(24, i);
						TicketOrderYouhui.this.finish();
					}
				});
					
			}
		});
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press (repeat count 0) returns the empty selection before the
		// default key handling runs.
		if(keyCode == KeyEvent.KEYCODE_BACK &&
				event.getRepeatCount() == 0){
			Intent i = new Intent();
			i.putExtra("youhui", new HashMap<String, String>());

			TicketOrderYouhui.this.setResult(24, i);
			TicketOrderYouhui.this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}

}
