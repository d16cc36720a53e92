/*
 * Shows one shared loading dialog at a time, plus plain one-button alerts.
 */
package com.quatatec.enter.Utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

public class AlertUtil {
	/**
	 * Holds the dialog shown last, and with it its context, until dismiss clears it.
	 */
	private static ProgressDialog loadingDialog;

	/**
	 * 显示加载框; only one is shown at a time.
	 */
	public static void show(Context context, String msg, boolean cancelable) {
		// Closes any earlier loading dialog first, so the field never loses track of an open one.
		dismiss();
		// Indeterminate, and cancelable decides whether Back closes it.
		loadingDialog = ProgressDialog.show(context, null, msg, true, cancelable);
	}

	public static void dismiss() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			// Cleared so that a second dismiss does nothing.
			loadingDialog = null;
		}
	}

	public static void showAlert(Context context, String msg, DialogInterface.OnClickListener listener) {
		// With a null listener the button still closes the dialog.
		new AlertDialog.Builder(context).setMessage(msg).setPositiveButton("确定", listener).show();
	}
}
