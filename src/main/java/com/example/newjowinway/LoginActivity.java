/*
 * Logs the user in by posting phone and password to the server and, on success, saves the session
 * locally. onClick checks that both fields are filled and then calls submit. submit's callbacks
 * show and dismiss a progress dialog, then branch on the response's "Code" and "Table" fields. A
 * successful login stores the token, the profile fields, the login state and an incremented login
 * count in Myshared. It also puts a URL built from the token and city into SPUtils, then closes
 * the screen.
 */
package com.example.newjowinway;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.example.utils.AnalyJson;
import com.example.utils.Myshared;
import com.example.utils.StringUrl;
import com.example.utils.StringUtil;
import com.example.utils.ToastUtil;
import com.example.widgets.MyCustomProgressDialog;

import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

import paypackage.SPUtils;

public class LoginActivity extends FinalActivity implements OnClickListener {

	@ViewInject(id = R.id.head_back)
	private TextView back;
	@ViewInject(id = R.id.head_text)
	private TextView title;
	@ViewInject(id = R.id.login_phone)
	private EditText phone;
	@ViewInject(id = R.id.login_pwd)
	private EditText pwd;
	@ViewInject(id = R.id.login_login)
	private TextView loginBtn;
	@ViewInject(id = R.id.login_to_regist)
	private TextView register;
	@ViewInject(id = R.id.login_lost_pwd)
	private TextView lostPwd;
	private MyCustomProgressDialog progress;
	private String  version="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(R.layout.activity_login);
		initView();
	}

	private void initView() {
		title.setText("用户登录");
		version=StringUtil.getCurentVersion(this);
		back.setOnClickListener(this);
		loginBtn.setOnClickListener(this);
		register.setOnClickListener(this);
		lostPwd.setOnClickListener(this);
	}
	/**
	 * The cast requires an Activity; the callers pass this activity so that the dialog is not
	 * dismissed while the activity is finishing.
	 */
	private boolean isValidContext(Context c){
		Activity a=(Activity) c;
		if(a.isFinishing()){
			return false;
		}else{
			return true;
		}
		}

	private void submit(final String username, String password) {
		FinalHttp finalHttp = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("meraccount", "123");
		params.put("method", "123");
		params.put("v", version);
		params.put("refid", "123");
		params.put("secretkey", "123");
		params.put("username", username);
		params.put("password", password);
		params.put("lastloginip", "ceshi");
		params.put("telephone", username);
		finalHttp.post(StringUrl.UserLoginController, params, new AjaxCallBack<Object>() {
			@Override
			public void onStart() {
				// onStart runs before the request is sent; both result callbacks dismiss this
				// dialog and null the field.
				progress = MyCustomProgressDialog.createDialog(LoginActivity.this);
				progress.show();
			}
			@Override
			public void onSuccess(Object t) {
				if(isValidContext(LoginActivity.this)){
				if (progress != null) {
					progress.dismiss();
					progress = null;
				}
				}
				// Code must be "0000" before Table is read. Table "0" means success, "1" an
				// unknown user and "2" a wrong password.
				String code = AnalyJson.getStringResult(t.toString(), "Code");
				if(code.equals("0000")){
					String result = AnalyJson.getStringResult(t.toString(), "Table");
					if(result.equals("0")){
						List<JSONObject> list = AnalyJson.getJsonList(t.toString(), "userinfo");
						String token = AnalyJson.getStringResult(t.toString(), "token");
						Myshared share = new Myshared(LoginActivity.this);
						// The token is saved even when the userinfo list is empty.
						share.saveData("token", token);
						//保存登录信息
						if(!list.isEmpty()){
							// getString throws on a missing key, so fields saved before it remain
							// and the later ones are skipped.
							try {
								// The telephone becomes "userid", which LaunchCustom reads back as
								// the username.
								share.saveData("userid", list.get(0).getString("telephone"));
								share.saveData("truename", list.get(0).getString("truename"));
								share.saveData("sex", list.get(0).getString("sex"));
								share.saveData("email", list.get(0).getString("email"));
								share.saveData("IDcard", list.get(0).getString("IDcard"));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						
						//添加用户登录状态
						share.saveData(Myshared.ISLOGINSTATE, "1");
						// 登陆成功标志
						int loginCount = share.getInt("loginCount", 0);
						share.saveData("loginCount", loginCount + 1);
						// Falls back to "青岛" when no city has been saved.
						String city = share.getString("city", "青岛");
						// The stored URL carries the token as userid and the city as cityname.
						SPUtils.put("url", "http://wx.service.example/"+"?userid="+token+"&"+"cityname="+city);
						finish();
					}else if(result.equals("1")){
						ToastUtil.show(getApplicationContext(), "用户名不存在");
					}else if(result.equals("2")){
						ToastUtil.show(getApplicationContext(), "密码错误");
					}else{
						ToastUtil.show(getApplicationContext(), "登陆失败!");
					}
				}else{
					ToastUtil.show(getApplicationContext(), "登陆失败");
				}
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				if(isValidContext(LoginActivity.this)){
				if (progress != null) {
					progress.dismiss();		
					progress = null;
				}
				}
				// Any transport failure gets the same network-error toast, whatever errorNo is.
				ToastUtil.show(getApplicationContext(), "网络连接异常");
				
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Used only by the register and lost-password branches.
		Intent intent = new Intent();

		switch (v.getId()) {
		case R.id.head_back:
			finish();
			break;
		case R.id.login_login:
			String acc = phone.getText().toString();
			String psw = pwd.getText().toString();
			// TextUtils.isEmpty treats null and "" alike; the phone's format is not checked before
			// submitting.
			if (TextUtils.isEmpty(acc) || TextUtils.isEmpty(psw)) {
				ToastUtil.show(this, "请完善登录信息");

			} else {
				submit(acc, psw);
			}
			break;
		case R.id.login_to_regist:
			intent.setClass(this, RegistActivity.class);
			startActivity(intent);
			break;
		case R.id.login_lost_pwd:
			intent.setClass(this, ZhmmActivity1.class);
			startActivity(intent);
			break;

		default:
			break;
		}

	}

}
