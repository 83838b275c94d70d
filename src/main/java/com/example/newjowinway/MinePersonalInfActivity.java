/*
 * Lets the user view and edit their personal details, and sign out. init fills four fields from
 * shared preferences and shows a hint wherever the stored value is empty or the text "null". Save
 * reads the trimmed fields and checks the ID number. It then sends the fields with the intent's
 * "username" as the telephone, and on a "0" result writes the same four values back under the keys
 * init reads before finishing. Quit clears the login data in shared preferences and finishes.
 */
package com.example.newjowinway;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.example.utils.AnalyJson;
import com.example.utils.Myshared;
import com.example.utils.StringUrl;
import com.example.utils.StringUtil;
import com.example.utils.ToastUtil;

import java.text.ParseException;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import paypackage.SPUtils;

public class MinePersonalInfActivity extends FinalActivity implements
		View.OnClickListener {

	@ViewInject(id = R.id.mine_per_inf_quit) private Button quit;
	@ViewInject(id = R.id.head_back) private TextView back;
	@ViewInject(id = R.id.mine_per_inf_save) private Button save;
	@ViewInject(id = R.id.head_text) private TextView  title;
	@ViewInject(id = R.id.mine_per_inf_sex) private EditText sexEdit;
	@ViewInject(id = R.id.mine_per_inf_sfz) private EditText sfzEdit;
	@ViewInject(id = R.id.mine_per_inf_name) private EditText nameEdit;
	@ViewInject(id = R.id.mine_per_inf_email) private EditText emailEdit;

	private String username;
	private String sex;
	private String idcard;
	private String truename;
	private String email;
	private String version="";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(R.layout.yao_mine_person_info);
		init();
	}

	private void init() {
		back.setOnClickListener(this);
		title.setText("个人信息");
		quit.setOnClickListener(this);
		save.setOnClickListener(this);
		version=StringUtil.getCurentVersion(this);
		// Sent as the "telephone" parameter on save. It is null if the caller leaves the extra
		// out.
		username=super.getIntent().getStringExtra("username");
		Myshared share = new Myshared(this);
		/*email, truename, IDcard, sex.*/
		String emailStr=share.getString("email", "");
		String trueNameStr=share.getString("truename", "");
		String idCardStr=share.getString("IDcard", "");
		String sexStr=share.getString("sex", "");


		// The literal text "null" counts as unset, the same as an empty string, so it gets the
		// hint instead of being shown.
		if (emailStr.equals("")||emailStr.equals("null")) {
			emailEdit.setHint("邮箱");
		}else {
			emailEdit.setText(emailStr);
		}
		if (trueNameStr.equals("")||trueNameStr.equals("null")) {
			nameEdit.setHint("姓名");

		}else {
			nameEdit.setText(share.getString("truename", ""));
		}
		if (idCardStr.equals("")||idCardStr.equals("null")) {
			sfzEdit.setHint("身份证");
		}else {
			sfzEdit.setText(share.getString("IDcard", ""));
		}
		if (sexStr.equals("")||sexStr.equals("null")) {
			sexEdit.setHint("性别");
		}else {
			sexEdit.setText(share.getString("sex", ""));
		}
	}
	/**
	 * Must run before submit reads the fields. The trimmed values read here are the ones sent and
	 * later saved.
	 */
	private void getValue(){
		sex = sexEdit.getText().toString().trim();
		idcard=sfzEdit.getText().toString().trim();
		truename=nameEdit.getText().toString().trim();
		email=emailEdit.getText().toString().trim();
	}
	//校验身份证
	private void submit(){
		getValue();
		try {
			// IDCardValidate returns a message string, and only an exact match with the valid-ID
			// message lets the request go out. Any other message is shown as a toast. A
			// ParseException is only printed, so the user sees nothing.
			String checkID=StringUtil.IDCardValidate(idcard);
			if (checkID.equals("合法的身份证号")) {
				FinalHttp fh = new FinalHttp();
				AjaxParams params = new AjaxParams();
				params.put("meraccount","123");
				params.put("method", "123");
				params.put("v",  version);
				params.put("refid","123");
				params.put("secretkey","123");
				params.put("sex", sex);
				params.put("idcard", idcard);
				params.put("truename", truename);
				params.put("email", email);
				params.put("telephone", username);
				fh.get(StringUrl.UserEdit + "?" + params.toString(),
						new AjaxCallBack<Object>() {

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
					}

					@Override
					public void onSuccess(Object t) {

						// The result is read from the "Table" key, and "0" means success. The keys
						// saved here match the ones init reads, so reopening the screen shows the
						// new values.
						String code = AnalyJson.getStringResult(t.toString(), "Table");
						if (code.equals("0")) {
							Myshared share = new Myshared(
									MinePersonalInfActivity.this);
							share.saveData("truename",truename);
							share.saveData("sex", sex);
							share.saveData("email", email);
							share.saveData("IDcard", idcard);
							ToastUtil.show(getApplicationContext(), "操作成功");
							finish();
						} else {
							ToastUtil.show(getApplicationContext(), "操作失败");
						}
					}
				});
			}else {

				ToastUtil.show(getApplicationContext(), checkID);
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}

	}
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();

		switch (v.getId()) {
		case R.id.head_back:
			finish();
			break;
		case R.id.mine_per_inf_save:
			submit();
			break;
		case R.id.mine_per_inf_quit:
			// MinePassenger and MineWddzActivity read "userid" with an empty default, so after
			// sign-out they send an empty username.
			Myshared myshared=new Myshared(getApplicationContext());
			myshared.saveData(Myshared.ISLOGINSTATE, "0");
			myshared.removeData("token");
			myshared.removeData("userid");
			// Stores a URL whose userid parameter is empty, paired with the fixed default city
			// name.
			SPUtils.put("url", "http://weixin.app.example/?userid=&cityname=" + "青岛");

			finish();
			break;
		default:
			break;
		}

	}

}
