// Replacement for afinal's AjaxCallBack, written from its callers (no registry serves afinal).
// FinalHttp calls onStart on the calling thread, then onSuccess(body) or onFailure on the main thread.
package net.tsz.afinal.http;

public class AjaxCallBack<T> {

	public void onStart() {
	}

	public void onSuccess(T t) {
	}

	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}
