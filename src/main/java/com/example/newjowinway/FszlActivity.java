/*
 * Page with two buttons that each open a separate installed app by package name. If the app is
 * missing, a dialog offers to open that app's download page in the browser. The header back button
 * finishes the page.
 */
package com.example.newjowinway;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class FszlActivity extends Activity   implements View.OnClickListener{
	
	private TextView headTitle;
	private TextView headBack;
	private Button e_yongche;
	private Button e_chongdian;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.fszl_layout);
		
		headTitle = (TextView) findViewById(R.id.head_text);
		headBack = (TextView) findViewById(R.id.head_back);
		e_yongche = (Button) findViewById(R.id.e_yongche);
		e_chongdian = (Button) findViewById(R.id.e_chongdian);
		
		headTitle.setText("驿租车分时租赁");
		headBack.setOnClickListener(this);
		e_yongche.setOnClickListener(this);
		e_chongdian.setOnClickListener(this);
	}
	
	/**
	 * icon 1 (the e_chongdian button) and icon 2 (e_yongche) pick the target package. Any other
	 * value leaves intent null, so the dialog appears but its positive button does nothing.
	 */
	public void checkedAPPInstall(final Activity activity, final int icon) {
		PackageManager packageManager = activity.getPackageManager();
		Intent intent=null;
		
		if(icon==1){
			// getLaunchIntentForPackage returns null when the package is not installed or has no
			// launcher activity, which sends the user to the install dialog.
			intent = packageManager.getLaunchIntentForPackage("com.evlink.evcharge");
		}else if(icon==2){
			intent = packageManager.getLaunchIntentForPackage("com.yilian.yiyongche");
		}
		
		if (intent != null) {
			activity.startActivity(intent);
			 
		} else {
			// The builder uses this rather than the activity parameter; they are the same object
			// for both callers in onClick.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("下载安装");
			builder.setMessage("检测到当前手机未安装相关应用，是否下载安装？");
			// Only a positive button is set. It opens the download page for the same icon with an
			// ACTION_VIEW intent, which the device's browser handles.
			builder.setPositiveButton("确  定",
				new android.content.DialogInterface.OnClickListener() {			
					@Override
	                public void onClick(DialogInterface dialog,	int which) {
						if(icon==1){
							Uri uri = Uri.parse("http://www.91elian.com/ev-link_download.html");//网址
							Intent intent = new Intent(Intent.ACTION_VIEW, uri);
							activity.startActivity(intent);
						}else if(icon==2){
							Uri uri = Uri.parse("http://a.app.qq.com/o/simple.jsp?pkgname=com.yilian.yiyongche");//网址
							Intent intent = new Intent(Intent.ACTION_VIEW, uri);
							activity.startActivity(intent);
						}							
					}
				});
			builder.create().show();
		}
	}

	@Override
	public void onClick(View v) {
		// Each button passes its own icon code, and the header back view just closes the page.
		switch(v.getId()){
		case R.id.e_yongche:
			checkedAPPInstall(FszlActivity.this, 2);
			break;
		case R.id.e_chongdian:
			checkedAPPInstall(FszlActivity.this, 1);
			break;
		case R.id.head_back:
			finish();
			break;
		}
	}

	
	
}
