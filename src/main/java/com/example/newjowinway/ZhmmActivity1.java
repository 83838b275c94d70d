/*
 * Runs the password-reset screen. The user enters a phone number, asks the server for an SMS
 * verification code, then submits that code with a new password typed twice. Each click first
 * copies the text fields through getValue, and faSong and submit build their requests from those
 * copies. The code request goes as a GET with the parameters in the query string, and the reset
 * goes as a POST. Both replies are read through AnalyJson, and TimeCount locks the send button for
 * a minute after each send.
 */
package com.example.newjowinway;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.example.utils.AnalyJson;
import com.example.utils.Helper;
import com.example.utils.StringUrl;
import com.example.utils.StringUtil;
import com.example.utils.ToastUtil;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * @Description:找回密码
 **/
public class ZhmmActivity1 extends FinalActivity implements View.OnClickListener{
	
	@ViewInject(id=R.id.head_back)private TextView back;
	@ViewInject(id=R.id.zhmm_send_yzm)private TextView zhmm_send;
	@ViewInject(id=R.id.zhmm_submit)private Button  zhmm_submit;
	@ViewInject(id=R.id.zhmm_et_phone)private EditText   zhmm_et_phone;
	@ViewInject(id=R.id.zhmm_et_pwd1)private EditText   zhmm_et_pwd1;
	@ViewInject(id=R.id.zhmm_et_pwd2)private EditText   zhmm_et_pwd2;
	@ViewInject(id=R.id.zhmm_yzm)private EditText   zhmm_yzm;
	@ViewInject(id=R.id.head_text)private TextView title;
	/**
	 * These four fields hold trimmed copies of the phone number, both password entries and the
	 * code. They go stale until getValue runs again, which is why every click path calls it first.
	 */
	private String telep;
	private String pas;
	private String pas1;
	private String yzm;
	private TimeCount time;
	/**
	 * Sent as the v parameter on both requests; it stays empty until initPage reads the app
	 * version.
	 */
	private String version = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView, so this call
		// must stay first.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(R.layout.zhmm01);
		initPage();
	}
	private void initPage(){
		version = StringUtil.getCurentVersion(this);
		back.setOnClickListener(this);
		zhmm_send.setOnClickListener(this);
		zhmm_submit.setOnClickListener(this);
		title.setText("找回密码");
		// Sixty seconds in one-second steps; the same timer object is restarted on each send.
		time = new TimeCount(60000, 1000);
	}
	private void getValue(){
		// Trimming means input made only of spaces counts as empty in the checks in onClick.
		telep = zhmm_et_phone.getText().toString().trim();
		pas = zhmm_et_pwd1.getText().toString().trim();
		pas1 = zhmm_et_pwd2.getText().toString().trim();
		yzm = zhmm_yzm.getText().toString().trim();
	}
	/**
	 * 发送验证码
	 */
	private void faSong() {
		if (!Helper.checkConnection(getApplicationContext())) {
			ToastUtil.show(getApplicationContext(), "网络连接异常");
		} else {
			// The countdown starts before the request, so the button stays locked even when the
			// request fails.
			time.start();
			AjaxParams params = new AjaxParams();
			params.put("meraccount", "123");
			params.put("method", "123");
			params.put("v", version);
			params.put("refid", "123");
			params.put("secretkey", "123");
			params.put("telephone", telep);
			FinalHttp fh = new FinalHttp();
			// The key=value pairs from AjaxParams.toString() go after a question mark to form the
			// GET address.
			fh.get(StringUrl.verifyCode2+"?"+params.toString(), new AjaxCallBack() {
				@Override
				public void onSuccess(Object t) {
					// Only Code 0000 counts as success. Any other code shows the server's Msg
					// instead, and so does the empty string that getStringResult returns when Code
					// is absent.
					if(AnalyJson.getStringResult(t.toString(), "Code").equals("0000")){
						ToastUtil.show(ZhmmActivity1.this, "发送成功");
					}else{
						String msg = AnalyJson.getStringResult(t.toString(), "Msg");
						ToastUtil.show(ZhmmActivity1.this, msg);
					}
				}
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					ToastUtil.show(getApplicationContext(), "网络连接异常");
				}
			});
		}
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.head_back:
			finish();
			break;
		case R.id.zhmm_send_yzm:
			getValue();
			boolean result = StringUtil.isPhone(telep);
			// Returning here skips faSong, so a rejected number never starts the countdown.
			if(TextUtils.isEmpty(telep)||!result){
				ToastUtil.show(getApplicationContext(), "填写不正确，请核对手机号码!");
				return;
			}
			faSong();
			break;
		case R.id.zhmm_submit:
			getValue();
			// The checks run in order: all four fields non-empty, then the two passwords equal,
			// then the length. For example abc1234 passes the first two checks but fails at seven
			// characters, while abc12345 reaches submit. Only the length is checked, not the kinds
			// of characters.
			if(TextUtils.isEmpty(telep)||TextUtils.isEmpty(pas)||TextUtils.isEmpty(pas1)||TextUtils.isEmpty(yzm)){
				ToastUtil.show(getApplicationContext(), "请完善提交信息");
				return;
			}else if(!pas.equals(pas1)){
				ToastUtil.show(getApplicationContext(), "两次密码输入不一致");
				return;
			}else{
				if(pas.length()<8){
					ToastUtil.show(getApplicationContext(), "密码长度不能小于8位字母或数字");
					return;
				}
				submit();
			}
			break;

		default:
			break;
		}
	}
	private void submit() {
		if (!Helper.checkConnection(getApplicationContext())) {
			ToastUtil.show(getApplicationContext(), "网络连接异常");
		} else {
			FinalHttp fh = new FinalHttp();
			AjaxParams params = new AjaxParams();
			params.put("meraccount", "123");
			params.put("method", "123");
			params.put("v", version);
			params.put("refid", "123");
			params.put("secretkey", "123");
			params.put("telephone", telep);
			params.put("newpassword", pas);
			params.put("verifycode", yzm);
			// The reset goes as a POST body carrying the new password and the verification code.
			fh.post(StringUrl.userPwdForgetEdit, params,
					new AjaxCallBack() {
						@Override
						public void onSuccess(Object t) {
							String code = AnalyJson.getStringResult(t.toString(), "Code");
							// Only 0000 closes the screen. The codes 2001, 2000, 3000 and 1000
							// each map to their own message, and any other code maps to a generic
							// failure, leaving the form open for another try.
							if(code.equals("0000")){
								ToastUtil.show(getApplicationContext(), "修改成功");
								finish();
							}else if(code.equals("2001")){
								ToastUtil.show(getApplicationContext(), "用户名不存在");
							}else if(code.equals("2000")){
								ToastUtil.show(getApplicationContext(), "验证码验证失败");
							}else if(code.equals("3000")){
								ToastUtil.show(getApplicationContext(), "验证码错误");
							}else if(code.equals("1000")){
								ToastUtil.show(getApplicationContext(), "请求参数非法");
							}else {
								ToastUtil.show(getApplicationContext(), "修改失败");
							}
						}
						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							// A transport failure shows the same text as code 1000.
							ToastUtil.show(getApplicationContext(), "请求参数非法");
						}
					});
		}
	}
	/* 定义一个倒计时的内部类 */  
    private class TimeCount extends CountDownTimer {        
        public TimeCount(long millisInFuture, long countDownInterval) {          
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔       
        }        
        
        @Override      
        public void onFinish() {//计时完毕时触发         
        	// When the minute runs out, the label and clickability come back, so a new request can
        	// be sent.
        	zhmm_send.setText("发送验证码");         
        	zhmm_send.setClickable(true);     
        }        
        
        @Override      
        public void onTick(long millisUntilFinished){//计时过程显示      
        	zhmm_send.setClickable(false);        	
        	// Integer division drops the fraction, so 42500 ms remaining shows 42.
        	zhmm_send.setText(millisUntilFinished/1000 +"秒");       
        }   
    }
}
