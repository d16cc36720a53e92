/*
 * Receives the outcome of one UserApi call. Every method is an empty default, so a caller
 * overrides only the outcomes it needs.
 */
package api;

import android.content.Context;

/**
 * 接口回调: UserApi calls it on the main thread, onSuccess or onFail first, then onFinish.
 */
public abstract class ApiCallback<T> {

	public void onSuccess(Context context, T t) {
	}

	/**
	 * code is the server's code string, or "-1" when no usable reply came back.
	 */
	public void onFail(Context context, String code, String msg) {
	}

	public void onFinish(Context context) {
	}
}
