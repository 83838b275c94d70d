/*
 * Shows the about screen: the installed version name, plus rows that open announcements, help and
 * customer service or run an update check. Tapping the version row calls updata. updata reads the
 * local versionCode into the static localVersion, queries the version endpoint, stores the first
 * row of the reply in fields and posts message 3 to mHandler. The handler compares the server
 * version_id with localVersion. It then reports the app as current, asks through a dialog, or
 * starts UpdateService with the stored download url.
 */
package com.example.newjowinway;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.utils.AnalyJson;
import com.example.utils.Helper;
import com.example.utils.StringUrl;
import com.example.utils.StringUtil;
import com.example.utils.ToastUtil;
import com.example.utils.UtilsLog;
import com.example.widgets.AlertDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class MineAboutJowinActivity extends FinalActivity implements View.OnClickListener {
	@ViewInject(id = R.id.head_back)
	private TextView back;
	@ViewInject(id = R.id.head_text)
	private TextView title;

	@ViewInject(id = R.id.mine_ab_version)
	private LinearLayout versionLayout;

	@ViewInject(id = R.id.mine_ab_gg)
	private LinearLayout ggLayout;
	@ViewInject(id = R.id.mine_ab_help)
	private LinearLayout helpLayout;
	@ViewInject(id = R.id.mine_ab_kf)
	private LinearLayout kfLayout;
	/**
	 * Filled by collectExtras with one single-entry map per extra key.
	 */
	private List<Map<String, String>> lists = new ArrayList<Map<String, String>>();

	@ViewInject(id = R.id.mine_about_version)
	private TextView versionText;
	private String version = "";
	private String url;
	/**
	 * Set by updata just before the request and compared in the handler; being static, it is
	 * shared by every instance of this activity.
	 */
	public static int localVersion;
	private String update_content;
	private Handler mHandler;
	private String loginexpdate;
	private String updatetype;
	private String servertime;
	private String size;
	private String version_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(R.layout.yao_mine_about);
		// Created before initView wires the click listeners, so it exists before updata can post
		// to it.
		mHandler = new Handler() {
			@SuppressWarnings("deprecation")
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Message 3 is posted by updata's success callback after the reply fields are
				// stored. Any difference counts, not only a higher number: version_id "12" against
				// local 11 goes on, and so would "10". Updatetype "N" asks first through
				// createDialog; any other value, including null, starts the download at once.
				case 3:
					try{
					if (Integer.parseInt(version_id) != localVersion) {
						if ("N".equals(updatetype)) {
							createDialog();
						} else {
							startUpgrade();
						}
					} else {
						ToastUtil.show(MineAboutJowinActivity.this, "当前已是最新版本");
					}
					}catch(Exception e){
						ToastUtil.show(MineAboutJowinActivity.this, "当前已是最新版本");
					}
					break;
				}
			};
		};
		collectExtras();
		initView();

	}

	/**
	 * 版本升级
	 */
	protected void createDialog() {
		// The positive button starts the same download as the no-prompt path; the negative
		// button's listener does nothing.
		new com.example.widgets.AlertDialog(MineAboutJowinActivity.this).builder().setTitle("版本升级？").setMsg(update_content).setPositiveButton("确定", new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startUpgrade();
			}
		}).setNegativeButton("取消", new OnClickListener() {

			@Override
			public void onClick(View arg0) {
			}
		}).show();
	}

	/**
	 * @Description: 开始升级
	 */
	protected void startUpgrade() {
		// The activity is recorded in UtilsLog.updateCaller before the service is started; url
		// holds the download address from the last reply that updata parsed.
		UtilsLog.updateCaller = MineAboutJowinActivity.this;
		Intent updateIntent = new Intent(MineAboutJowinActivity.this, UpdateService.class);
		updateIntent.putExtra("app_name", "交运行");
		updateIntent.putExtra("url", url);
		Log.i("www", "版本升级数据" + url);
		startService(updateIntent);
	}

	/**
	 * 将跳转到该activity时传入的extras按键值对存入列表
	 */
	private void collectExtras() {
		Bundle bun = this.getIntent().getExtras();
		if (bun != null) {
			Set<String> keys = bun.keySet();
			Iterator<String> it = keys.iterator();
			while (it.hasNext()) {
				String key = it.next();
				// Each value is read with getString, so an extra that is not a string is stored as
				// null under its key.
				String value = bun.getString(key);
				Map<String, String> map = new HashMap<String, String>();
				map.put(key, value);
				lists.add(map);
			}
		} else {
			return;
		}

	}

	/**
	 * 设置当前界面的UI
	 */
	private void initView() {
		title.setText("关于交运行");
		// This value is what updata sends as the v query parameter; the label below uses
		// getVersion instead.
		version = StringUtil.getCurentVersion(MineAboutJowinActivity.this);
		versionText.setText("当前版本号:" + getVersion());
		back.setOnClickListener(this);
		ggLayout.setOnClickListener(this);
		helpLayout.setOnClickListener(this);
		versionLayout.setOnClickListener(this);
		kfLayout.setOnClickListener(this);

	}

	/***
	 * 
	 * 说明 获取当前应用版本名称
	 */
	public String getVersion() {
		// Falls back to an empty string when the package lookup fails, so the label then shows
		// only its prefix.
		String version = "";
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			version = info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return version;
	}

	/**
	 * 得到当前app的版本信息
	 */
	@SuppressLint("ShowToast")
	private void updata() {

		// Without a connection only a toast is shown, and no request or handler message follows.
		if (!Helper.checkConnection(getApplicationContext())) {
			ToastUtil.show(getApplicationContext(), "网络连接失败!");
		} else {
			PackageInfo packageInfo = null;
			try {
				packageInfo = getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), 0);
			} catch (NameNotFoundException e1) {
				e1.printStackTrace();
			}
			// localVersion comes from the numeric versionCode, while the v parameter carries the
			// version string read in initView.
			localVersion = packageInfo.versionCode;
			AjaxParams params = new AjaxParams();
			params.put("meraccount", "123");
			params.put("method", "123");
			params.put("v", version);
			params.put("refid", "123");
			params.put("secretkey", "123");
			params.put("h_type", "1");
			params.put("version_id", "" + localVersion);
			FinalHttp fh = new FinalHttp();
			// AjaxParams builds the query string, which is appended to the endpoint after a
			// question mark.
			fh.get(StringUrl.APPVersion + "?" + params.toString(), new AjaxCallBack<Object>() {
				@Override
				public void onSuccess(Object t) {
					// A null or empty reply ends here without posting, so the user gets no
					// feedback. An empty Table list leaves the fields at their previous values,
					// and message 3 is still posted.
					if (t != null && !"".equals(t.toString())) {
						List<JSONObject> lists = AnalyJson.getJsonList(t.toString(), "Table");
						if (!lists.isEmpty()) {
							JSONObject json = lists.get(0);
							// Keys are read in this order, and a missing key throws, leaving that
							// field and every later one unchanged.
							try {
								url = json.getString("downloadurl");
								update_content = json.getString("update_content");
								loginexpdate = json.getString("loginexpdate");
								updatetype = json.getString("updatetype");
								servertime = json.getString("servertime");
								size = json.getString("size");
								version_id = json.getString("version_id");
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						mHandler.sendEmptyMessage(3);
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
				}
			});
		}

	}

	/**
	 * 拨号
	 */
	protected void createDialogCalling() {
		// Confirm step before dialling the fixed number.
		new com.example.widgets.AlertDialog(this).builder().setTitle("确定拨打5550100？").setMsg("确定拨打电话吗？").setPositiveButton("确定", new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent1 = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + 
				        "5550100")); 
				// The call is placed only when CALL_PHONE is already granted; otherwise confirming
				// does nothing and no permission request is made.
				if (ActivityCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) { 
				startActivity(intent1);
				}
			}
		}).setNegativeButton("取消", new OnClickListener() {

			@Override
			public void onClick(View arg0) {
			}
		}).show();
	}

	@Override
	public void onClick(View arg0) {
		// One intent is built per click and given a target only in the navigation cases.
		Intent intent = new Intent();
		switch (arg0.getId()) {
		case R.id.head_back:
			finish();
			break;
		case R.id.mine_ab_version:// 检测版本升级
			updata();
			break;
		case R.id.mine_ab_gg:// 公告信息
			intent.setClass(this, GongGaoActivity.class);
			startActivity(intent);
			break;
		case R.id.mine_ab_help:// 帮助中心
			intent.setClass(getApplicationContext(), HelpActivity.class);
			startActivity(intent);
			break;
		case R.id.mine_ab_kf:// 客服中心
			intent.setClass(this, KfServiceActivity.class);
			startActivity(intent);
			break;
		}
	}
}
