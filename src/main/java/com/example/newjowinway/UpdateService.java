/*
 * Downloads an APK from the "url" extra into a download folder on external storage, shows its
 * progress in status-bar notification 0, then launches the package installer. onStart reads the
 * extras and calls start, which prepares the file and notification, runs UpdateThread on a new
 * thread and starts a timer that cycles the icon level. downloadFile posts progress to handler,
 * and UpdateThread posts the final result. updateFile, the notification and the timer are created
 * in start and are then shared by the download thread, the timer thread and the handler.
 */
package com.example.newjowinway;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import com.example.utils.UtilsLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

public class UpdateService extends Service {
	/**
	 * Icon level cycled 0, 1, 2, 3, 0 by the timer task.
	 */
	private int count = 0;
	private String app_name;
	private String down_url;
	/**
	 * DOWNLOAD_COMPLETE is used for each progress step, with the percent in arg1; it does not mean
	 * the download is finished.
	 */
	private final int DOWNLOAD_COMPLETE = 1;
	private final int DOWNLOAD_FAIL = 2;
	private final int DOWNLOAD_SUCCESS = 3;
	File updateFile = null;
	NotificationManager updateNotificationMgr = null;
	Notification updateNotification = null;
	Intent updateIntent = null;
	Timer timer = null;
	public int acount =0;

	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		// The system may pass a null intent when it restarts the service; in that case nothing is
		// downloaded.
		if (intent != null) {
			app_name = intent.getStringExtra("app_name");
			down_url = intent.getStringExtra("url");
			Log.i("www", app_name + "---" + down_url);
			start();
		}
		super.onStart(intent, startId);
	}


	private void start() {
		String sdPath = Environment.getExternalStorageDirectory().getPath()
				+ File.separator + "download" + File.separator;
		if (sdPath != null) {
			// 创建文件夹，如果存在不予覆盖
			File downloadDir = new File(sdPath);
			if (!downloadDir.exists()) {
				downloadDir.mkdirs(); // 创建文件夹
			}
			// The file name is fixed, and FileOutputStream truncates it, so each download replaces
			// the previous APK.
			updateFile = new File(sdPath + "cance-vjowinway.apk");
			// 获取notification的管理对象
			updateNotificationMgr = (NotificationManager) this
					.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
			// 来定义notification各种属性的设置
			updateNotification = new Notification();
			// 设置图标
			updateNotification.icon = R.drawable.notification_icon;
			updateNotification.defaults = Notification.DEFAULT_LIGHTS;
			// Points at this service so that the handler's stopService calls stop it.
			updateIntent = new Intent(this, UpdateService.class);
			updateNotification.contentView = new RemoteViews(getPackageName(),
					R.layout.notification_view);
			// 把更新插入状态栏
			updateNotificationMgr.notify(0, updateNotification);
			// The download runs off the main thread, since Android rejects network calls made on
			// the main thread.
			new Thread(new UpdateThread()).start();

			// 每500毫秒切换通知图标的级别
			timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					// Runs on the timer thread every 500 ms and reposts the same notification with
					// the next icon level.
					updateNotification.iconLevel = count;
					if (count == 3) {
						count = 0;
					} else {
						count++;
					}
					try {
						updateNotificationMgr.notify(0, updateNotification);
					} catch (Exception e) {
					}
				}

			}, 500L, 500L);

		}
	}

	// 下载函数
	public long downloadFile(String updateURL, File saveFile) throws Exception {
		int next = 0;
		int targeFileSize = 0;
		long totalSize = 0L;
		int numread = 0;
		int curr = 0;
		HttpURLConnection httpConnection = null;
		URL url = null;
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			url = new URL(updateURL);
			httpConnection = (HttpURLConnection) url.openConnection();
			httpConnection.setRequestProperty("User-Agent", "PacificHttpClient");
			if (curr > 0) {
				httpConnection.setRequestProperty("RANGE", "bytes=" + curr + "-");
			}
			httpConnection.setConnectTimeout(10000);//10秒钟，超过这个时间仍没有下载成功，则超时
			httpConnection.setReadTimeout(20000);
			// HttpURLConnection reports -1 here when the server sends no Content-Length.
			targeFileSize = httpConnection.getContentLength();//-1表示文件大小未知的错误

			int responseCode = httpConnection.getResponseCode();
			// Only 404 is checked explicitly; other status codes of 400 and above make
			// getInputStream throw.
			if (responseCode == HttpURLConnection.HTTP_NOT_FOUND) {
				throw new Exception("conection net 404！");

			} else {
				is = httpConnection.getInputStream();
				fos = new FileOutputStream(saveFile);
				byte[] bs = new byte[8192];//8k

				while (true) {
					numread = is.read(bs);
					if (numread == -1) {
						break;
					}
					fos.write(bs, 0, numread);
					totalSize += numread;
					// When the length is unknown, the size is taken as 10, so one full 8192-byte
					// read gives 100*8192/10 = 81920 percent.
					if (targeFileSize == -1) {
						if (!TextUtils.isEmpty("10")) {
							targeFileSize = Integer.parseInt("10");
						}
					}
					// 100*totalSize is computed as a long, e.g. 2,000,000 of 4,000,000 bytes gives
					// 50.
					int downloadPercent = (int) (100 * totalSize / targeFileSize);
					// The first read always posts 5, because next starts at 0. After that, next
					// rises by 5 at most once per read, and only when the percent exceeds next+5.
					// For example, with next at 5 a percent of 12 gives 12-5=7>5, so 10 is posted;
					// the shown value can lag the real one.
					if (next == 0 || downloadPercent - 5 > next) {
						next += 5;
						Message msg = handler.obtainMessage();
						msg.what = DOWNLOAD_COMPLETE;
						msg.arg1 = next;
						handler.sendMessage(msg);
					}

				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			// Rethrown so that UpdateThread catches it and posts DOWNLOAD_FAIL.
			throw ex;
		} finally {
			if (httpConnection != null) {
				httpConnection.disconnect();
			}
			if (is != null) {
				is.close();
			}
			if (fos != null) {
				fos.close();
			}

		}
		// Returns the bytes written; an empty body returns 0, which UpdateThread treats as a
		// failure.
		return totalSize;

	}

	class UpdateThread implements Runnable {

		/**
		 * Obtained once when the runnable is built; each path through run sends it exactly once.
		 */
		Message msg = handler.obtainMessage();

		@Override
		public void run() {

			try {
				if (updateFile.exists() == false) {
					updateFile.createNewFile();
				}

				if (downloadFile(down_url, updateFile) > 0) {
					msg.what = DOWNLOAD_SUCCESS;
					handler.sendMessage(msg);

				} else {
					msg.what = DOWNLOAD_FAIL;
					handler.sendMessage(msg);
				}

			} catch (Exception ex) {
				ex.printStackTrace();
				msg.what = DOWNLOAD_FAIL;
				// 发送消息
				handler.sendMessage(msg);
			}
		}
	}

	/**
	 * Created without a Looper argument, so it binds to the thread that constructs the service,
	 * the main thread, and handleMessage runs there.
	 */
	private Handler handler = new Handler() {
		// handleMessage（）方法接收由其他线程发送过来的消息并作相应处理，
		// 当消息队列发现有新消息时会自动去调用该方法,进行相应处理
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case DOWNLOAD_COMPLETE:
				// arg1 is the stepped percent from downloadFile, drawn against a maximum of 100.
				updateNotification.contentView.setProgressBar(
						R.id.content_view_progress, 100, msg.arg1, false);
				updateNotification.contentView.setTextViewText(
						R.id.content_view_text1, getString(R.string.downloaded)
						+ msg.arg1 + "%");

				try {
					updateNotificationMgr
					.notify(0, updateNotification);

				} catch (Exception e) {
				}

				break;

			case DOWNLOAD_FAIL:
				updateNotification.contentView.setTextViewText(
						R.id.content_view_text1,
						getString(R.string.downloaderror));
				try {
					updateNotificationMgr
					.notify(0, updateNotification);

				} catch (Exception e) {
				}
				// Stops the icon animation before the service stops itself; the notification stays
				// to show the error.
				timer.cancel();
				stopService(updateIntent);
				break;

			case DOWNLOAD_SUCCESS:
				// 安装APK
				Uri uri = Uri.fromFile(updateFile);
				Intent installIntent = new Intent(Intent.ACTION_VIEW);
				installIntent.setDataAndType(uri,
						"application/vnd.android.package-archive");
				updateNotification.defaults = Notification.DEFAULT_LIGHTS;
				updateNotification.flags= Notification.FLAG_AUTO_CANCEL;
				updateNotification.contentView.setTextViewText(
						R.id.content_view_text1,
						getString(R.string.downloadpromt));

				updateNotification.contentView.setProgressBar(
						R.id.content_view_progress, 100, 100, false);
				updateNotification.iconLevel = -1;		
				// Removes every notification this app posted, not only id 0.
				updateNotificationMgr.cancelAll();// 从状态栏中删除该notification
				timer.cancel();
				stopService(updateIntent);// 停止服务
				// The installer is started from UtilsLog.updateCaller rather than from this
				// service.
				UtilsLog.updateCaller.startActivity(installIntent);
				onDestroy();
				// Ends the whole app process right after the installer activity has been
				// requested.
				System.exit(0);
				break;

			default:
				// 停止服务
				stopService(updateIntent);
				break;

			}

		}
	};
}
