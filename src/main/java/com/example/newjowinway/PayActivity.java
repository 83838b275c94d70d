/*
 * Shows the order being paid for and lets the user pay it through Alipay, UnionPay or a WeChat
 * plugin, offering only the channels the caller enabled. The "icon" extra of the launching intent
 * decides which other extras init reads and how the summary and payment subject are built. The
 * order id and price fields that init fills are shared by every payment path. A tap first sends
 * the order to a parameter-check endpoint, and only a "0" reply starts the chosen channel. Alipay
 * and UnionPay work leaves the main thread and comes back through the two Handler fields, and a
 * success leads to PayResultActivity.
 */
package com.example.newjowinway;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.example.pay.PayResult;
import com.example.utils.AnalyJson;
import com.example.utils.Encrypt;
import com.example.utils.StringUrl;
import com.example.utils.StringUtil;
import com.example.utils.ToastUtil;
import com.example.widgets.MyCustomProgressDialog;
import com.switfpass.pay.MainApplication;
import com.switfpass.pay.activity.PayPlugin;
import com.switfpass.pay.bean.RequestMsg;
import com.unionpay.UPPayAssistEx;

import java.security.SecureRandom;
import java.util.Random;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * The activity is also the Runnable that fetches the UnionPay transaction number, and yinLianPay
 * runs it on a new thread.
 */
public class PayActivity extends FinalActivity implements OnClickListener,Runnable{
	/**
	 * Endpoint that run queries for the UnionPay transaction number.
	 */
	private static final String TN_URL_01 = StringUrl.getTn;
	@ViewInject(id=R.id.head_back) private TextView back;//退出按钮
	@ViewInject(id=R.id.order_pay_ticket_start) private TextView order_pay_ticket_start;//订单出发地
	@ViewInject(id=R.id.order_pay_ticket_end) private TextView order_pay_ticket_end;//目标地
	@ViewInject(id=R.id.order_detial) private TextView order_detial;//订单详情
	@ViewInject(id=R.id.order_pay_ticket_price) private TextView order_pay_ticket_price;//订单价格
	@ViewInject(id=R.id.pay_order_dis) private LinearLayout pay_order_dis;
	@ViewInject(id=R.id.pay_zhi_fb) private LinearLayout pay_zhi_fb;
	@ViewInject(id=R.id.pay_yin_lian) private LinearLayout pay_yin_lian;
	@ViewInject(id=R.id.pay_wei_xin) private LinearLayout pay_wei_xin;
	/** 
	 * 票务界面传 orderID,icon,price,zje,start,end,ticketTime,ticketCount
	 * */
	private String icon;//订单类型
	private String orderID;//生成的订单 ID
	private String ticketPrice;//总价格
	private String ticketStart;//票务出发地
	private String ticketEnd;//票务目标地
	private String ticketTime;//票务时间
	private String ticketCount;//订票张数
	
	/**
	 * 定制服务界面传
	 */
	private String dzPlace;//定制旅游目的地
	private String dzDays;//定制旅游天数
	
	/**
	 * 出境
	 */
	private String cjkcStart;
	private String cjkcEnd;
	/**
	 * Passenger count from the "amount" int extra, 0 when the extra is absent; it is set only for
	 * cjyz orders.
	 */
	private int cjkcAmount;
	
	//支付参数校验结果
    private String returnVlaue;
    private MyCustomProgressDialog progress;//对话框
    
    private  final String mMode = "00"; //"00"银联正式环境，"01"银联测试环境，该环境中不发生真实交易
    /**
     * Raw channel list from the "paytype" extra, read by initPayType; the int parameter of
     * sendPayMessage is a separate value with the same name.
     */
    private String paytype;//支付方式
	private String version ="";// 版本号
	private String lvSP = "";//旅游商品描述
	
	/**
	  * 支付宝相关
	  */
	private static final int SDK_PAY_FLAG = 1;
	private static final int SDK_CHECK_FLAG = 2;
	/**
	 * Built on the main thread with no Looper argument, so handleMessage runs there; ZfbRunnable
	 * posts the blocking Alipay result to it as SDK_PAY_FLAG.
	 */
	private Handler mHandler = new Handler(){  
	    @SuppressWarnings("unused")  
	    public void handleMessage(android.os.Message msg) {  
	    	switch (msg.what) {  
            case SDK_PAY_FLAG: {  
                PayResult payResult = new PayResult((String) msg.obj);  
                // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签  
                String resultInfo = payResult.getResult();// 同步返回需要验证的信息  
                String resultStatus = payResult.getResultStatus();  
                // 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档  
                if (TextUtils.equals(resultStatus, "9000")) { 
                	// Only a result that carries out_trade_no leads on to PayResultActivity;
                	// otherwise the user sees nothing.
                	if(resultInfo.contains("out_trade_no")){
                		// Assumes the form out_trade_no="X"&subject: adding 14 skips the
                		// 12-character key plus =", and subtracting 2 from the subject index drops
                		// the closing quote and &, so out_trade_no="A1"&subject yields A1.
                		int start = resultInfo.indexOf("out_trade_no") + 14;
                    	int end = resultInfo.indexOf("subject") - 2;
                    	String out_trade_no = resultInfo.substring(start, end);
                    	ToastUtil.show(PayActivity.this, "支付成功");
                    	Intent intent = new Intent(PayActivity.this,PayResultActivity.class);
    					intent.putExtra("result", "success");
    					intent.putExtra("orderid", out_trade_no);
    					startActivity(intent);//启动该活动
    					PayActivity.this.finish();
                	}else{
                		System.out.println("ddd");
                	}
                		
                } else {  
                    // 判断resultStatus 为非"9000"则代表可能支付失败  
                    // "8000"代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）  
                    if (TextUtils.equals(resultStatus, "8000")) {
                    	ToastUtil.show(PayActivity.this, "支付结果确认中");  
                    } else {  
                        // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误  
                    	ToastUtil.show(PayActivity.this, "支付失败");  
                    }  
                }  
                break;  
            }  
            case SDK_CHECK_FLAG: {  
            	ToastUtil.show(PayActivity.this, "检查结果为：" + msg.obj);  
                break;  
            }  
            default:  
                break;  
        } 
	    };
	};
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must run before setContentView, because the framework refuses window features
		// requested after content is added.
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题
		super.setContentView(R.layout.pay);	//加载布局	
		init();		
	}
	
	/**
	 * icon must be non-null, and every extra its branch trims must be present, or a
	 * NullPointerException follows. An icon outside the five known values leaves orderID and
	 * ticketPrice null and the summary unset.
	 */
	@SuppressLint("NewApi") private void init(){
		Intent getIntent = super.getIntent();	
		icon = getIntent.getStringExtra("icon");
		paytype = super.getIntent().getStringExtra("paytype");
		initPayType(paytype);
		version = StringUtil.getCurentVersion(this);
		if(icon.equals("ticket")){
			orderID = super.getIntent().getStringExtra("orderID");
			ticketPrice = super.getIntent().getStringExtra("price");			
			ticketStart = super.getIntent().getStringExtra("start").trim();
			ticketEnd = super.getIntent().getStringExtra("end").trim();
			ticketTime = super.getIntent().getStringExtra("ticketTime").trim();
			ticketCount = super.getIntent().getStringExtra("ticketCount").trim();
			order_pay_ticket_start.setText(super.getIntent().getStringExtra("start"));
			order_pay_ticket_end.setText(super.getIntent().getStringExtra("end"));		
			// The displayed amount comes from "zje", while ticketPrice, which is sent for payment,
			// comes from "price".
			order_pay_ticket_price.setText(super.getIntent().getStringExtra("zje"));
		} else if(icon.equals("dz")){
			// Non-ticket orders hide the start/end block and show a one-line text summary instead.
			pay_order_dis.setVisibility(View.GONE);
			order_detial.setVisibility(View.VISIBLE);
			orderID = super.getIntent().getStringExtra("orderID");
			dzPlace = super.getIntent().getStringExtra("dzPlace").trim();
			dzDays = super.getIntent().getStringExtra("dzDays").trim();
			ticketPrice = super.getIntent().getStringExtra("price");
			order_detial.setText("预定从"+ dzPlace+"共计： "+dzDays+
					"天，费用共计："+ticketPrice+"元。");
		}else if(icon.equals("dzxc")){
			pay_order_dis.setVisibility(View.GONE);
			order_detial.setVisibility(View.VISIBLE);
			orderID = super.getIntent().getStringExtra("orderID");
			ticketPrice = super.getIntent().getStringExtra("price").trim();
			String detail = super.getIntent().getStringExtra("detail");
			order_detial.setText("预定"+ detail+"定制校车，费用共计："+ticketPrice+"元。");
		}else if(icon.equals("cjyz")){
			pay_order_dis.setVisibility(View.GONE);
			order_detial.setVisibility(View.VISIBLE);
			orderID = super.getIntent().getStringExtra("orderID");
			ticketPrice = super.getIntent().getStringExtra("zje");
			cjkcStart = super.getIntent().getStringExtra("start");
			cjkcEnd = super.getIntent().getStringExtra("end");
			cjkcAmount = super.getIntent().getIntExtra("amount", 0);
			order_detial.setText("购买从"+cjkcStart+" 至 "+cjkcEnd+"共"+cjkcAmount+"张票，共计："+
					ticketPrice+"元。");			
		}else if(icon.equals("lvyou")){
			pay_order_dis.setVisibility(View.GONE);
			order_detial.setVisibility(View.VISIBLE);
			// Travel orders deliver their order id under "ddh" rather than "orderID".
			lvSP = super.getIntent().getStringExtra("shangpinmiaoshu");
			orderID = super.getIntent().getStringExtra("ddh");
			ticketPrice = super.getIntent().getStringExtra("zje");
			order_detial.setText("购买 "+lvSP+" 共计:"+ticketPrice+"元。");			
		}
		pay_zhi_fb.setOnClickListener(this);
		pay_yin_lian.setOnClickListener(this);
		pay_wei_xin.setOnClickListener(this);
		back.setOnClickListener(this);
	}

	private void initPayType(String payType) {
		// The regex "|" matches the empty string, so the text splits into single characters: "A|Y"
		// gives A, |, Y, which shows Alipay and UnionPay while | matches nothing. Channels not
		// listed keep the layout's visibility, and a null payType throws here.
		String[] payTypes = payType.split("|");
		for(int i = 0 ;i<payTypes.length;i++){
			if(payTypes[i].equals("A")){
				pay_zhi_fb.setVisibility(View.VISIBLE);
			}else if(payTypes[i].equals("W")){
				pay_wei_xin.setVisibility(View.VISIBLE);
			}else if(payTypes[i].equals("Y")){
				pay_yin_lian.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Each channel button maps to the code that sendPayMessage uses: 1 for Alipay, 2 for
		// UnionPay, 3 for WeChat.
		switch (v.getId()) {
		case R.id.head_back:
			finish();
			break;
		case R.id.pay_zhi_fb:
			sendPayMessage(1);	
			break;
		case R.id.pay_yin_lian:
			sendPayMessage(2);	
			break; 
		case R.id.pay_wei_xin:
			sendPayMessage(3);	
			break;
		default:
			break;
		}
	}
	
	/**
	 * 微信支付：获取 token_id 后调起支付插件
	 */
	@SuppressLint("NewApi") private void weiXinWftPay(){
		String subject = "";
		if(icon.equals("ticket")){
			subject = "[畅途]"+"长途售票";
		}else if(icon.equals("dzxc")){
			subject = "[畅途]"+"定制校车";
		}else if(icon.equals("dz")){
			subject = "[畅途]"+"定制服务";
		}else if(icon.equals("cjyz")){
			subject = "[畅途]"+"约租车";
		}else if(icon.equals("lvyou")){
			subject = "[畅途]"+"旅游直通车";
		}
		// The price string is in yuan and the token request wants fen: "12.5" becomes 1250.0 and
		// rounds to 1250. Rounding absorbs float error, since "0.1" times 100 is slightly above 10
		// and still rounds to 10. A null or non-numeric ticketPrice throws here, before any
		// request is made.
		float priceFen = Float.parseFloat(ticketPrice) * 100;
		int priceFenInt = Math.round(priceFen);
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("meraccount", "123");
		params.put("method", "123");
		params.put("v", version);
		params.put("refid", "123");
		params.put("timestamp", "123");
		params.put("secretkey", "123");
		params.put("orderid", orderID);
		params.put("pricetotal", String.valueOf(priceFenInt));
		params.put("body", subject);
		
		
		// The token request is asynchronous; on failure nothing is shown and the plugin is not
		// started.
		fh.get(StringUrl.GetWFTToken+"?"+params.toString(), new AjaxCallBack<Object>() {		

			@Override
			public void onSuccess(Object t) {
				// The token_id field of the JSON reply, together with the WeChat app trade type,
				// is what PayPlugin.unifiedAppPay receives.
				String tokenid = AnalyJson.getStringResult(t.toString(), "token_id");
				RequestMsg msg = new RequestMsg();
		        msg.setTokenId(tokenid);
		        msg.setTradeType(MainApplication.WX_APP_TYPE);
		        msg.setAppId("YOUR_WX_APP_ID");
		        PayPlugin.unifiedAppPay(PayActivity.this, msg);
			}
		
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
			}
		});
	}
	/**
	 * 通用方法，发送支付信息到地址
	 * @param paytype
	 */
	private void sendPayMessage(final int paytype){
		// Every channel passes through this check request first; paytype only picks the
		// paymenttype label here and, in onSuccess, the channel method that runs next.
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("meraccount", "123");
		params.put("method", "123");
		params.put("v", version);
		params.put("refid", "123");
		params.put("timestamp", "123");
		params.put("secretkey", "123");
		params.put("outtradeno", orderID);
		if(paytype==1)params.put("paymenttype", "支付宝客户端");
		else if(paytype==2)params.put("paymenttype", "银联手机");
		else if(paytype==3)params.put("paymenttype", "微信手机");
		params.put("sellerid", "123");
		params.put("itbpay", "123");
		params.put("price", "123");
		params.put("quantity", "123");
		// totalfee is the yuan string as received, unlike the fen amounts that the WeChat and
		// UnionPay requests send.
		params.put("totalfee", ticketPrice);
		params.put("paymethod", "123");
		params.put("ip", "123");
		params.put("antiphisingkey", "123");
		params.put("subject", "123");
		params.put("showurl", "123");
		params.put("body", "123");
		fh.get(StringUrl.paySend+"?"+params.toString(), new AjaxCallBack<Object>() {
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				// Nulling the field after dismiss stops a later callback from dismissing the same
				// dialog twice.
				if(progress != null){
					progress.dismiss();
					progress = null;
				}
			}
			
			@Override
			public void onStart() {
				super.onStart();
				// The dialog stays up for the whole check request and is dismissed in either
				// outcome callback.
				progress = MyCustomProgressDialog.createDialog(PayActivity.this);
				progress.show();
			}
			
			@Override
			public void onSuccess(Object response) {
				super.onSuccess(response);
				if(progress != null){
					progress.dismiss();
					progress = null;
				}
				// The "Table" field must be "0" for the chosen channel to start; any other value,
				// or a paytype outside 1 to 3, shows the invalid-parameter toast.
				returnVlaue = AnalyJson.getStringResult(response.toString(), "Table");
				if(returnVlaue.equals("0") && paytype==1){
					zfbPay();//判断成功之后，开启支付宝支付
				}else if(returnVlaue.equals("0") && paytype==2){
					yinLianPay();
				}else if(returnVlaue.equals("0") && paytype==3){
					weiXinWftPay();
			    }else{
					ToastUtil.show(getApplicationContext(), "非法的支付参数");
				}
			}
		});
	}
	
	
	/**
	 * Receives the transaction number from run. Because it is built on the main thread, it shows
	 * dialogs or starts the UnionPay plugin there.
	 */
	private Handler yinLianHandler=new Handler(){
		@Override
		public void  handleMessage(Message msg){   
			// An absent or empty number is reported as a network failure instead of starting the
			// plugin.
			if(msg.obj==null||((String)msg.obj).length()==0){
				Builder builder = new  AlertDialog.Builder(PayActivity.this);
				builder.setTitle("错误提示");
				builder.setMessage("网络连接失败,请重试!");
				builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();
			}else {
				String tn = (String) msg.obj;  
				// 通过银联工具类启动支付插件
				UPPayAssistEx.startPay(PayActivity.this, null, null, tn.trim(), mMode);
			}
		}
	};
	
	/**
	 * 银联交易
	 */
	private void yinLianPay(){
		// run fetches the transaction number on this new thread, and the result reaches
		// yinLianHandler.
		new Thread(this).start();
	}
	
	/**
	 * 随机生成
	 * @param length
	 * @return
	 */
	public static String getRandomCharAndNumr(Integer length) {  
	    // Each of the length positions is, with even odds, an uppercase letter (65 plus 0 to 25,
	    // so A to Z) or a digit from 0 to 9. Zero or a negative length returns an empty string,
	    // and a null length fails on unboxing.
	    String str = "";  
	    Random random = new SecureRandom();  
	    for (int i = 0; i < length; i++) {  
	        boolean b = random.nextBoolean();  
	        if (b) { // 字符串  
	            int choice = 65; // 大写  
	            str += (char) (choice + random.nextInt(26));// 取得大写字母  
	        } else { // 数字  
	            str += String.valueOf(random.nextInt(10));  
	        }  
	    }  
	    return str;  
	} 
	
	/**
	 * 支付宝相关
	 */
	private void zfbPay(){	
		String subject = "";
		String it_b_pay = "";
		// One random 32-character value goes into every encodeWithIv call and is also sent
		// unencrypted under ys_p_item, so all fields of this request share it.
		String item = getRandomCharAndNumr(32);
		// Subject and the it_b_pay timeout depend on the order type: 15m for tickets and 30m for
		// the others, while unknown types leave both empty.
		if(icon.equals("ticket")){
			subject = "[畅途]"+ticketStart +"至"+ ticketEnd+ ticketTime +ticketCount+"张";
			it_b_pay = "15m";
		}else if(icon.equals("dzxc")){
			subject = "[畅途]";
			it_b_pay = "30m";
		}else if(icon.equals("dz")){
			subject = "[畅途]"+dzPlace+dzDays+"天";
			it_b_pay = "30m";
		}else if(icon.equals("cjyz")){
			subject = "[畅途]"+cjkcStart+"至"+cjkcEnd+"乘客"+cjkcAmount+"人";
			it_b_pay = "30m";
		}else if(icon.equals("lvyou")){
			subject = "[畅途]";
			it_b_pay = "30m";
		}
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		// Each value is encrypted with the shared item, trimmed and wrapped in double quotes
		// before it is posted.
		params.put("partner", "\""+ Encrypt.encodeWithIv("YOUR_PARTNER_ID", item, "YOUR_KEY").trim()+"\"");
		params.put("seller_id", "\""+Encrypt.encodeWithIv("seller@mail.example", item, "YOUR_KEY").trim()+"\"");
		params.put("out_trade_no", "\""+ Encrypt.encodeWithIv(orderID, item, "YOUR_KEY").trim()+"\"");
		params.put("subject", "\""+Encrypt.encodeWithIv(subject, item, "YOUR_KEY").trim()+"\"");
		params.put("body","\""+Encrypt.encodeWithIv("畅途出行服务", item, "YOUR_KEY").trim()+"\"");
		params.put("total_fee","\""+ (Encrypt.encodeWithIv(ticketPrice, item, "YOUR_KEY").trim())+"\"");
		params.put("notify_url", "\""+(Encrypt.encodeWithIv("http://api.transit.example/notifyurl.aspx", item, "YOUR_KEY").trim())+"\"");
		params.put("service","\""+ (Encrypt.encodeWithIv("mobile.securitypay.pay", item, "YOUR_KEY").trim())+"\"");
		params.put("payment_type", "\""+(Encrypt.encodeWithIv("1", item, "YOUR_KEY").trim())+"\"");
		params.put("_input_charset", "\""+(Encrypt.encodeWithIv("utf-8", item, "YOUR_KEY").trim())+"\"");
		params.put("it_b_pay", "\""+(Encrypt.encodeWithIv(it_b_pay, item, "YOUR_KEY").trim())+"\"");
		params.put("return_url", "\""+(Encrypt.encodeWithIv("m.alipay.com", item, "YOUR_KEY").trim())+"\"");
		params.put("ys_p_item","\""+ item+"\"");
		// The whole response body goes to ZfbRunnable as the Alipay order string; on failure
		// nothing further happens.
		fh.post("http://api.transit.example/signatures.aspx", params, new AjaxCallBack<Object>() {
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
			}
			
			@Override
			public void onSuccess(Object response) {
				super.onSuccess(response);
				Runnable zfbRunnable = new ZfbRunnable(response.toString());
				Thread payThread = new Thread(zfbRunnable);
				payThread.start();
			}
		});
		
		
	}
	
	/**
	 * Carries the order string to a worker thread, because PayTask.pay blocks until the Alipay
	 * flow ends and so cannot run on the main thread.
	 */
	private class ZfbRunnable implements Runnable{

		private String payInfo;
		 
		public ZfbRunnable(String payInfo){
			this.payInfo = payInfo;
		}
		
		@Override
		public void run() {
			PayTask alipay = new PayTask(PayActivity.this); 
			// 调用pay接口，获取支付结果  
			String result = alipay.pay(payInfo, true);  
			
			Message msg = new Message();  
			msg.what = SDK_PAY_FLAG;  
			msg.obj = result;  
			mHandler.sendMessage(msg);  
		}
		
	}
	
    /* *************************************************
     * 处理银联手机支付控件返回的支付结果
     ***************************************************/
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A null intent returns before any dialog is shown.
        if (data == null) {
            return;
        }
        String msg = "";
        String result;

        // The UnionPay plugin's pay_result extra is compared case-insensitively. A value other
        // than success, fail or cancel leaves msg empty, and the else branch then shows an empty
        // dialog.
        result = data.getExtras().getString("pay_result");
        if (result.equalsIgnoreCase("success")) {
        	msg = "支付成功！";
        } else if (result.equalsIgnoreCase("fail")) {
        	msg = "支付失败！";
        } else if (result.equalsIgnoreCase("cancel")) {
       	 msg = "用户取消了支付";
        }
        
        if(msg.contains("支付成功")){
        	 Builder builder = new  AlertDialog.Builder(this);
        	 builder.setTitle("支付结果通知");
             builder.setMessage(msg);
             builder.setInverseBackgroundForced(true);
             builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {                 
                 @Override
                 public void onClick(DialogInterface dialog, int which) {
                	 // No extras are passed here, so PayResultActivity opens without the order id
                	 // that the Alipay path supplies.
                	 Intent intent = new Intent(PayActivity.this,PayResultActivity.class);
                	 startActivity(intent);
                	 PayActivity.this.finish();
                     dialog.dismiss();
                 }
             });
             builder.create().show();
        }else{
        	 Builder builder = new  AlertDialog.Builder(this);
        	 builder.setTitle("支付结果通知");
             builder.setMessage(msg);
             builder.setInverseBackgroundForced(true);
             builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {                 
                 @Override
                 public void onClick(DialogInterface dialog, int which) {
                     dialog.dismiss();
                 }
             });
             builder.create().show();
        }
       
    }
    
	public static final int PLUGIN_VALID = 0;
    public static final int PLUGIN_NOT_INSTALLED = -1;
    public static final int PLUGIN_NEED_UPGRADE = 2;

	/**
	 * Runs on the thread started by yinLianPay. It sends the price in fen ("25.00" gives 2500)
	 * with the order id, takes the transaction number from the reply's "Table" field and hands it
	 * to yinLianHandler, so the plugin starts on the main thread.
	 */
	@Override
	public void run() {
		FinalHttp fh = new FinalHttp();
		AjaxParams params  = new AjaxParams();
		params.put("meraccount", "123");
		params.put("method", "123");
		params.put("v", version);
		params.put("refid", "123");
		params.put("timestamp", "123");
		params.put("secretkey", "123");
		float priceFen = Float.parseFloat(ticketPrice) * 100;
		params.put("pricetotal", String.valueOf(Math.round(priceFen)));
		params.put("orderid", orderID);
		fh.get(TN_URL_01+"?"+params.toString(), new AjaxCallBack<Object>() {

			@Override
			public void onSuccess(Object response) {
				super.onSuccess(response);
				String tn = AnalyJson.getStringResult(response.toString(), "Table");
				Message msg = yinLianHandler.obtainMessage();
				msg.obj = tn;
				yinLianHandler.sendMessage(msg);
			}

			// A failure sends no message, so neither a dialog nor the plugin appears.
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				
			}
		} );
	}
}
