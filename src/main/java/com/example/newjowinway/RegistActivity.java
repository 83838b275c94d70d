/*
 * Registration screen where the user enters a phone number, an SMS verification code and a
 * password typed twice, and must tick the registration notice before submitting. onClick
 * dispatches by view id, and getValue runs first in both the send and submit branches so that the
 * shouji, pwd, yzm and pwd1 fields hold the current trimmed input. Requesting a code starts the
 * shared 60-second TimeCount and sends a GET to verifyCode1. Submitting POSTs the account to
 * UserInsertController and, when the response Code is "0000", moves to LoginActivity and closes
 * this screen.
 */
package com.example.newjowinway;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.example.utils.AnalyJson;
import com.example.utils.Helper;
import com.example.utils.Myshared;
import com.example.utils.StringUrl;
import com.example.utils.StringUtil;
import com.example.utils.ToastUtil;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

//注册
//发送验证码部分
public class RegistActivity extends FinalActivity implements View.OnClickListener {
	/**
	 * FinalActivity injects each annotated view by id; initView also registers this activity as
	 * the OnClickListener for the back, send, register and notice views.
	 */
	@ViewInject(id = R.id.head_back, click = "btnClick")
	TextView back;
	@ViewInject(id = R.id.head_text, click = "btnClick")
	TextView title;
	// 手机号
	@ViewInject(id = R.id.regist_et_phone, click = "btnClick")
	EditText et_phone;
	// 验证码
	@ViewInject(id = R.id.regist_yzm, click = "btnClick")
	EditText et_yzm;
	// 密码，8-20位
	@ViewInject(id = R.id.regist_et_pwd, click = "btnClick")
	EditText et_pwd;
	// 再次确认密码
	@ViewInject(id = R.id.regist_et_pwd1, click = "btnClick")
	EditText et_pwd1;
	// 发送验证码
	@ViewInject(id = R.id.regist_send, click = "btnClick")
	TextView tv_send;
	@ViewInject(id = R.id.regist_to_regist, click = "btnClick")
	TextView tv_ok;
	// 注册须知
	@ViewInject(id = R.id.register_lkxz, click = "btnClick")
	TextView register_lkxz;
	/**
	 * Trimmed copies of the four inputs, refreshed by getValue before each validation, so they are
	 * stale until the next click.
	 */
	private String shouji, pwd, yzm, pwd1;
	// 时间定时器
	private TimeCount time;
	@ViewInject(id = R.id.register_checkbox_zhuce, click = "btnClick")
	CheckBox register_checkbox_zhuce;
	/**
	 * Filled in initView from StringUtil.getCurentVersion and sent as the "v" parameter in both
	 * requests.
	 */
	private String version = "";
	/**
	 * Read once from shared preferences, defaulting to empty, and sent with a "T" prefix as the
	 * registration origin.
	 */
	private String city;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before the content view is set, otherwise Android
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题
		super.setContentView(R.layout.activity_regist);
		// initView uses the injected views, so it runs only after setContentView has inflated the
		// layout.
		initView();
	}

	private void initView() {
		title.setText("用户注册");
		version = StringUtil.getCurentVersion(this);
		city = new Myshared(this).getString("city", "");
		tv_send.setOnClickListener(this);
		tv_ok.setOnClickListener(this);
		back.setOnClickListener(this);
		register_lkxz.setOnClickListener(this);
		// One timer instance is shared by every send request: 60000 ms in total, ticking every
		// 1000 ms.
		time = new TimeCount(60000, 1000);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_back:
			this.finish();
			break;
		case R.id.register_lkxz:
			Intent intent = new Intent(RegistActivity.this,
					AllXzActivity.class);
			intent.putExtra("icon", 1);
			startActivity(intent);
			break;
		case R.id.regist_send:
			getValue();
			// Both the empty check and StringUtil.isPhone must pass before any request or
			// countdown happens.
			boolean result = StringUtil.isPhone(shouji);
			if (TextUtils.isEmpty(shouji) || !result) {
				ToastUtil.show(getApplicationContext(), "填写不正确，请核对手机号码!");
			} else {
				faSong();
			}
			break;
		case R.id.regist_to_regist:
			// 注册按钮部分提交数据
			getValue();
			// Checks run in a fixed order and each break stops at the first failure, so only one
			// message is shown; an empty pwd1 is caught by the equality check because pwd is
			// already non-empty.
			if (TextUtils.isEmpty(shouji) || TextUtils.isEmpty(pwd)
					|| TextUtils.isEmpty(yzm)) {
				ToastUtil.show(getApplicationContext(), "注册信息不完整");
				break;
			}
			// Length is counted after trimming: an 8-character password passes, and 7 or 21
			// characters are rejected.
			if (pwd.length() > 20 || pwd.length() < 8) {
				ToastUtil.show(getApplicationContext(), "密码长度不符合");
				break;
			}
			if (!pwd.equals(pwd1)) {
				ToastUtil.show(getApplicationContext(), "两次输入的密码不一致");
				break;
			}
			if (!register_checkbox_zhuce.isChecked()) {
				ToastUtil.show(getApplicationContext(), "请阅读并同意旅客注册须知");
				break;
			}
			submit();
			break;
		default:
			break;
		}

	}

	// 发送验证码
	private void faSong() {
		// Without a connection, neither the timer nor the request starts, so the send button stays
		// usable.
		if (!Helper.checkConnection(getApplicationContext())) {
			ToastUtil.show(this, "网络链接失败!");
			return;
		} else {
			// The countdown begins before the request goes out, so the button stays locked for the
			// full minute even if the request fails.
			time.start();
			AjaxParams params = new AjaxParams();
			params.put("meraccount", "123");
			params.put("method", "123");
			params.put("v", version);
			params.put("refid", "123");
			params.put("secretkey", "123");
			params.put("telephone", shouji);
			FinalHttp fh = new FinalHttp();
			// The device id from TelephonyManager goes into the user agent here, and in submit it
			// is sent as membermac.
			TelephonyManager TelephonyMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
			String szImei = TelephonyMgr.getDeviceId();
			// 自定义UA
			fh.configUserAgent("JowinWay" + "+" + szImei + "+" + android.os.Build.MODEL
					+ "+" + android.os.Build.VERSION.RELEASE);
			// AjaxParams renders as a query string, which is appended after "?" to make a GET
			// request.
			fh.get(StringUrl.verifyCode1 + "?" + params.toString(),
					new AjaxCallBack<Object>() {
						@Override
						public void onSuccess(Object t) {
							// The response text is parsed for "Code"; "0000" means the code was
							// sent, and any other value shows the server's "Msg" field instead.
							if (AnalyJson.getStringResult(t.toString(), "Code")
									.equals("0000")) {
								ToastUtil.show(RegistActivity.this, "发送成功");
							} else {
								String msg = AnalyJson.getStringResult(
										t.toString(), "Msg");
								ToastUtil.show(RegistActivity.this, msg);
							}
						}

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							ToastUtil.show(RegistActivity.this, "加载失败!");
						}
					});
		}
	}

	// 点击注册提交数据
	private void submit() {
		if (!Helper.checkConnection(getApplicationContext())) {
			ToastUtil.show(this, "网络链接失败!");
			return;
		} else {
			TelephonyManager TelephonyMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
			String szImei = TelephonyMgr.getDeviceId();
			AjaxParams params = new AjaxParams();
			params.put("meraccount", "123");
			params.put("method", "123");
			params.put("v", version);
			params.put("refid", "123");
			params.put("secretkey", "123");
			params.put("username", shouji);
			params.put("password", pwd);
			// With city "青岛" the origin is "T青岛"; with no saved city it is just "T".
			params.put("origin", "T" + city);
			params.put("marketingid", "T");
			params.put("telephone", shouji);
			params.put("membermac", szImei);
			// This reads the code field again, which gives the same trimmed text that getValue
			// stored in yzm.
			params.put("verifycode", et_yzm.getText().toString().trim());
			FinalHttp fh = new FinalHttp();
			fh.post(StringUrl.UserInsertController, params,
					new AjaxCallBack<Object>() {
						@Override
						public void onSuccess(Object t) {
							String code = AnalyJson.getStringResult(
									t.toString(), "Code");
							// FLAG_ACTIVITY_CLEAR_TOP brings an existing LoginActivity forward and
							// removes the activities above it, and finish() then also closes this
							// screen.
							if (code.equals("0000")) {
								ToastUtil
										.show(getApplicationContext(), "注册成功");
								Intent intent0 = new Intent();
								intent0.setClass(RegistActivity.this,
										LoginActivity.class);
								intent0.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent0);
								finish();
							} else if (code.equals("2001")) {
								ToastUtil.show(RegistActivity.this, "用户名已存在");
							} else if (code.equals("2000")) {
								ToastUtil
										.show(getApplicationContext(), "验证码验证失败");
							} else if (code.equals("3000")) {
								ToastUtil
										.show(getApplicationContext(), "验证码错误");
							} else if (code.equals("1000")) {
								ToastUtil.show(getApplicationContext(), "请求参数非法");
							}
						}

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							ToastUtil.show(getApplicationContext(), "请求参数非法");
						}
					});

		}
	}

	private void getValue() {
		shouji = et_phone.getText().toString().trim();
		pwd = et_pwd.getText().toString().trim();
		yzm = et_yzm.getText().toString().trim();
		pwd1 = et_pwd1.getText().toString().trim();
	}

	// 内部类
	private class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		/*
		 * 计时完毕要做的事情
		 * 
		 * @see android.os.CountDownTimer#onFinish()
		 */

		@Override
		public void onFinish() {
			tv_send.setText("发送验证码");
			// The button becomes clickable again only when the full 60 seconds have elapsed.
			tv_send.setClickable(true);
		}

		/*
		 * 计时过程中要做的事情
		 * 
		 * @see android.os.CountDownTimer#onTick(long)
		 */

		@Override
		public void onTick(long millisUntilFinished) {
			// Clickability is turned off on every tick, and the label shows whole seconds left by
			// integer division, so 59999 ms reads as "59秒".
			tv_send.setClickable(false);
			tv_send.setText(millisUntilFinished / 1000 + "秒");
		}
	}

}
