/*
 * Shows a splash page for about five seconds, then opens MainActivity and finishes itself. With no
 * network it shows a toast and starts the delayed switch at once. Otherwise getSplashscreen asks
 * the server for a splash image, sending the app version, and loads the first row's "splashpic"
 * URL into the ImageView before starting the same delayed switch. Every failure on that path
 * (request error, empty body, no rows, missing field) sends what 3 to mHandler, which starts the
 * switch with no image. Each delayed switch is a background thread that sleeps 5000 ms.
 */
package com.example.newjowinway;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.widget.ImageView;

import com.example.utils.AnalyJson;
import com.example.utils.Helper;
import com.example.utils.StringUrl;
import com.example.utils.StringUtil;
import com.example.utils.ToastUtil;

import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class FontActivity extends Activity   {
	//设置启动页面的跳转
	private Bitmap myBitmap = null;//自定义的Bitmap对象，用来保存获得的资源图片
	private ImageView iv;
	private Handler mHandler;
	private Bitmap bitmap;
	private String photourl;
	//当前应用的版本号，请求启动图时需要上传
	private String version = "";
	
	@SuppressLint("HandlerLeak")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(R.layout.fontpage);
		
		//获取当前版本的标识
		version = StringUtil.getCurentVersion(this);
		iv=(ImageView)findViewById(R.id.fontpage_iv);
		
		
		// The connection check picks between the offline path and the server request; in both
		// cases the user still ends up on MainActivity.
		boolean network = Helper.checkConnection(getApplicationContext());
		if(!network){
			ToastUtil.show(this, "网络链接失败！");
			// Sleeping 5000 ms keeps the toast and splash visible; finish() takes the splash page
			// off the back stack, so Back from MainActivity does not return here.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Thread.sleep(5000);
						startActivity(new Intent(FontActivity.this,MainActivity.class));
						finish();
					}catch(InterruptedException e) {
						e.printStackTrace();
					}
				}
			}).start();
		}else{
			getSplashscreen();			
		}
		
		// The handler is created in onCreate with no Looper argument, so it runs on the main
		// thread, where ImageView calls are allowed; what 3 and what 4 both end in the same
		// five-second switch, and what 4 first shows myBitmap.
		mHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				// What 3 means: the request failed, returned nothing or no rows, or could not be parsed. The
				// main page still opens after the same delay.
				case 3:
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								Thread.sleep(5000);
								startActivity(new Intent(FontActivity.this,MainActivity.class));
								finish();
							}catch(InterruptedException e) {
								e.printStackTrace();
							}
						}
					}).start();
					break;
				case 4:
					iv.setImageBitmap(myBitmap);
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								Thread.sleep(5000);
								startActivity(new Intent(FontActivity.this,MainActivity.class));
								finish();
							}catch(InterruptedException e) {
								e.printStackTrace();
							}
						}
					}).start();
					break;

				default:
					break;
				}
			}
		};
	}

	private void getSplashscreen() {
		// AjaxParams.toString joins these pairs into the query string appended after "?" to
		// StringUrl.Splashscreen.
		AjaxParams params = new AjaxParams();
		params.put("meraccount", "123");
		params.put("method", "123");
		params.put("v", version); //版本号
		params.put("refid", "123");
		params.put("secretkey", "123");
		
		FinalHttp fh = new FinalHttp();
		fh.get(StringUrl.Splashscreen+"?"+params.toString(), new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				mHandler.sendEmptyMessage(3);
			}
			
			@Override
			public void onSuccess(Object t) {
				// A null or empty body is handled like a failed request.
				if(t != null && !"".equals(t.toString())){
					// Only the first row under "Table" is used; an empty array counts as failure.
					List<JSONObject> lists = AnalyJson.getJsonList(t.toString(), "Table");
					if(lists.isEmpty()){
						mHandler.sendEmptyMessage(3);
					}else{	
						JSONObject json = lists.get(0);
						try {
							// getString throws when "splashpic" is missing, and the catch below
							// turns that into what 3.
							photourl = json.getString("splashpic");
							FinalBitmap finalBitmap = FinalBitmap.create(FontActivity.this);			
							finalBitmap.display(iv, photourl);
							
							// The five-second timer starts right after display is called, so the
							// switch is not delayed until the image arrives.
							new Thread(new Runnable() {
								@Override
								public void run() {
									try {
										Thread.sleep(5000);
										startActivity(new Intent(FontActivity.this,MainActivity.class));
					                    finish();
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
							}).start();
							
						} catch (Exception e) {
							e.printStackTrace();
							mHandler.sendEmptyMessage(3);
						}
					}
				}else{
					mHandler.sendEmptyMessage(3);
				}
			}
		});
	}
}
