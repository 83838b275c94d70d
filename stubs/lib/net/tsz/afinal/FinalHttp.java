// Replacement for afinal's FinalHttp, written from its callers (no registry serves afinal).
// Real HTTP with HttpURLConnection on a shared daemon executor: onStart() runs on the calling
// thread, then the body (UTF-8) goes to onSuccess, or an IO error / non-2xx status to onFailure
// (errorNo = HTTP status, or 0 when there is none), both posted to the main looper.
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class FinalHttp {
	static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "FinalHttp");
			t.setDaemon(true);
			return t;
		}
	});

	private int timeout = 10 * 1000;
	private int retryCount = 0;
	private String userAgent;

	public void configTimeout(int timeout) {
		this.timeout = timeout;
	}

	/** Extra attempts after a failure to connect (the request never reached the server). */
	public void configRequestExecutionRetryCount(int count) {
		this.retryCount = count;
	}

	public void configUserAgent(String userAgent) {
		this.userAgent = userAgent;
	}

	public void get(String url, AjaxCallBack<? extends Object> callBack) {
		send(url, null, callBack);
	}

	public void post(String url, AjaxParams params, AjaxCallBack<? extends Object> callBack) {
		send(url, params == null ? "" : params.toString(), callBack);
	}

	@SuppressWarnings("unchecked")
	private void send(final String url, final String form, AjaxCallBack<? extends Object> callBack) {
		final AjaxCallBack<Object> cb = (AjaxCallBack<Object>) callBack;
		final int timeout = this.timeout;
		final int retryCount = this.retryCount;
		final String userAgent = this.userAgent;
		final Handler main = new Handler(Looper.getMainLooper());
		cb.onStart();
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				try {
					for (int attempt = 0;; attempt++) {
						// Each attempt opens a plain HttpURLConnection, so cookies carry over
						// between requests only if a process-wide CookieHandler is set, while
						// afinal's FinalHttp keeps them in its HttpClient's cookie store.
						HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
						conn.setConnectTimeout(timeout);
						conn.setReadTimeout(timeout);
						if (userAgent != null) {
							conn.setRequestProperty("User-Agent", userAgent);
						}
						if (form != null) {
							conn.setRequestMethod("POST");
							conn.setDoOutput(true);
							conn.setRequestProperty("Content-Type",
									"application/x-www-form-urlencoded; charset=UTF-8");
						}
						try {
							try {
								conn.connect();
							} catch (IOException e) {
								if (attempt < retryCount) {
									continue;
								}
								throw e;
							}
							if (form != null) {
								OutputStream out = conn.getOutputStream();
								out.write(form.getBytes(StandardCharsets.UTF_8));
								out.close();
							}
							final int status = conn.getResponseCode();
							if (status < 200 || status >= 300) {
								final String msg = conn.getResponseMessage();
								main.post(new Runnable() {
									@Override
									public void run() {
										cb.onFailure(new IOException("HTTP " + status + " " + msg), status, msg);
									}
								});
								return;
							}
							final String text = read(conn.getInputStream());
							main.post(new Runnable() {
								@Override
								public void run() {
									cb.onSuccess(text);
								}
							});
							return;
						} finally {
							conn.disconnect();
						}
					}
				} catch (final IOException | RuntimeException e) {
					main.post(new Runnable() {
						@Override
						public void run() {
							cb.onFailure(e, 0, e.getMessage());
						}
					});
				}
			}
		});
	}

	private static String read(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[8192];
			for (int n; (n = in.read(b)) != -1;) {
				buf.write(b, 0, n);
			}
			return new String(buf.toByteArray(), StandardCharsets.UTF_8);
		} finally {
			in.close();
		}
	}
}
