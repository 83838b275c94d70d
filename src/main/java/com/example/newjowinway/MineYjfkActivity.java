/*
 * Shows a feedback form where the user picks a product category and enters a phone number and free
 * text, then sends it as one GET request. The radio listener set up in initView stores the chosen
 * category code in nrlb, and submit reads that field together with the field text and the account
 * details loaded in initView. The request's callback shows a toast and closes the screen only when
 * the server's "Table" value is "0".
 */
package com.example.newjowinway;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.example.adapter.TimeGridAdapter;
import com.example.model.TimeModel;
import com.example.utils.AnalyJson;
import com.example.utils.Myshared;
import com.example.utils.StringUrl;
import com.example.utils.StringUtil;
import com.example.utils.ToastUtil;

import java.util.ArrayList;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class MineYjfkActivity extends FinalActivity implements View.OnClickListener {
	@ViewInject(id = R.id.head_back)
	private TextView back;
	@ViewInject(id = R.id.head_text)
	private TextView title;
	@ViewInject(id = R.id.yao_main_yjfk_cplb)
	private RadioGroup yao_main_yjfk_cplb;
	@ViewInject(id = R.id.yao_yjfk_submit)
	private Button yao_yjfk_submit;
	@ViewInject(id = R.id.yjfk_cplb_qcp)
	private RadioButton yjfk_cplb_qcp;
	@ViewInject(id = R.id.yjfk_cplb_dzfw)
	private RadioButton yjfk_cplb_dzfw;
	@ViewInject(id = R.id.yjfk_cplb_yc)
	private RadioButton yjfk_cplb_yc;
	@ViewInject(id = R.id.yjfk_cplb_qt)
	private RadioButton yjfk_cplb_qt;
	@ViewInject(id = R.id.yjfk_telep)
	private EditText yjfk_telep;
	@ViewInject(id = R.id.yjfk_nrtext)
	private EditText yjfk_nrtext;
	private ArrayList<TimeModel> timeList = new ArrayList<TimeModel>();
	private TimeGridAdapter timeAdapter;
	/**
	 * Category code "1" to "4" from the radio group; it stays empty until a category is chosen,
	 * and submit refuses to send while it is empty.
	 */
	private String nrlb = "";
	private String version = "";
	/**
	 * 获取公共信息
	 */
	private String ip;
	private String username;
	private String name;
	private String email;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window features requested after
		// content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(R.layout.yao_mine_yjfk);
		// Runs after setContentView so that the injected views it uses are already in place.
		initView();
	}

	private void initView() {
		title.setText("意见反馈");
		version = StringUtil.getCurentVersion(this);
		Myshared share = new Myshared(this);
		// The "username" extra is both prefilled into the phone field and sent unchanged as the
		// "username" parameter.
		username = super.getIntent().getStringExtra("username");
		name = share.getString("truename", "");
		email = share.getString("email", "");
		yjfk_telep.setText(username);
		// map the chosen product category to its request code
		yao_main_yjfk_cplb
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Maps the checked button to its code; for example, checking yjfk_cplb_yc
						// sets nrlb to "3", and any other id keeps the previous value.
						switch (group.getCheckedRadioButtonId()) {
						case R.id.yjfk_cplb_qcp:
							nrlb = "1";
							break;
						case R.id.yjfk_cplb_dzfw:
							nrlb = "2";
							break;
						case R.id.yjfk_cplb_yc:
							nrlb = "3";
							break;
						case R.id.yjfk_cplb_qt:
							nrlb = "4";
							break;
						default:
							break;
						}
					}
				});
		back.setOnClickListener(this);
		yao_yjfk_submit.setOnClickListener(this);
	}

	/**
	 * Each call appends the same six labels to timeList again and builds a new adapter over that
	 * list in mode 2.
	 */
	private void getTime() {
		timeList.add(new TimeModel("", "操作复杂"));
		timeList.add(new TimeModel("", "车况差"));
		timeList.add(new TimeModel("", "车总迟到"));
		timeList.add(new TimeModel("", "步骤太多"));
		timeList.add(new TimeModel("", "很好"));
		timeList.add(new TimeModel("", "出票慢"));
		timeAdapter = new TimeGridAdapter(this, timeList);
		timeAdapter.setType(2);
	}

	private void submit() {
		String telep = yjfk_telep.getText().toString().trim();
		// Both checks are needed; for example, a typed phone number with no category chosen only
		// shows the toast and sends nothing.
		if (nrlb.equals("") || telep.equals("")) {
			ToastUtil.show(this, "请填写手机号并选择产品类型");
		} else {
			FinalHttp fh = new FinalHttp();
			AjaxParams params = new AjaxParams();
			params.put("meraccount", "123");
			params.put("method", "123");
			params.put("v", version);
			params.put("refid", "123");
			params.put("secretkey", "123");
			params.put("username", username);
			params.put("name", name);
			params.put("telephone", telep);
			params.put("email", email);
			params.put("ip", "127.0.0.1");
			params.put("nrtext", yjfk_nrtext.getText().toString().trim());
			params.put("nrlb", nrlb);
			// The params are rendered as a query string and appended to the URL, so every field
			// travels in the GET line.
			fh.get(StringUrl.gkxs + "?" + params.toString(),
					new AjaxCallBack<Object>() {
						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							// A failure is only logged under the tag "www"; the user gets no
							// message and the form stays open.
							Log.i("www", errorNo + strMsg);

						}

						@Override
						public void onSuccess(Object t) {
							super.onSuccess(t);
							String result = AnalyJson.getStringResult(t
									.toString(), "Table");
							// Only "0" counts as success; any other value, even one the server
							// sent, shows the network error toast and keeps the form open.
							if (result.equals("0")) {
								ToastUtil.show(getApplicationContext(),
										"提交成功,感谢您提的宝贵意见");
								finish();
							} else {
								ToastUtil.show(getApplicationContext(),
										"网络连接异常");

							}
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
		case R.id.yao_yjfk_submit:
			submit();
			break;
		}
	}
}
