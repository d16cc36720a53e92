/*
 * Collects the account whose password is to be reset and passes it to the next step. The layout
 * and its views are found by resource name. The next button refuses an empty entry, otherwise it
 * opens a confirm dialog. Confirming closes the dialog and runs onDialogConfirmed, which saves the
 * name through AccountUtil, where later UserApi calls read it, and then sends the broadcast.
 * ToastUtil must have been initialised for the empty-entry message to show.
 */
package com.quatatec.enter.ativity.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import toast.ToastUtil;

import com.quatatec.enter.Utils.AccountUtil;
import com.quatatec.enter.Utils.ResourceUtil;
import com.quatatec.enter.base.BaseDialog;

/**
 * 找回密码第一步: the account whose password is to be found. Once the user confirms it, the host
 * is told by the broadcast "turn_reset_pwd" to show step two, ResetPassword.
 */
public class FindPasswodStepOne extends LinearLayout {

	public FindPasswodStepOne(Context context) {
		this(context, null);
	}

	public FindPasswodStepOne(final Context context, AttributeSet attrs) {
		super(context, attrs);
		// Inflated into this view itself, so findView searches it.
		LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context, "view_find_pwd_one"), this);
		final EditText userNameEdit = findView("user_name");
		View nextButton = findView("to_next_btn");
		nextButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimmed, so an entry of only spaces counts as empty.
				String userName = userNameEdit.getText().toString().trim();
				if (userName.length() == 0) {
					userNameEdit.requestFocus();
					ToastUtil.show("请输入账号");
					return;
				}
				// The dialog layout must contain views named dialog_msg and confirm_btn.
				BaseDialog dialog = new BaseDialog(context, "dialog_confirm_account");
				TextView messageView = dialog.findView("dialog_msg");
				messageView.setText("确认找回账号 " + userName + " 的密码?");
				dialog.findView("confirm_btn").setOnClickListener(
						new ConfirmClickListener(FindPasswodStepOne.this, dialog, context, userName));
				dialog.show();
			}
		});
	}

	static void onDialogConfirmed(Context context, String userName) {
		// Saved before the broadcast, so whatever the broadcast triggers already sees the new
		// name.
		AccountUtil.setUserName(context, userName);
		context.sendBroadcast(new Intent("turn_reset_pwd"));
	}

	public <T extends View> T findView(String name) {
		// Looks the view up by resource name within this layout.
		return ResourceUtil.findView(getContext(), this, name);
	}

	/**
	 * Captures the dialog and the name as they were when the dialog opened, so later edits to the
	 * field don't change what is confirmed.
	 */
	static class ConfirmClickListener implements View.OnClickListener {
		final FindPasswodStepOne owner;
		final BaseDialog dialog;
		final Context context;
		final String userName;

		ConfirmClickListener(final FindPasswodStepOne owner, final BaseDialog dialog, final Context context,
				final String userName) {
			this.owner = owner;
			this.dialog = dialog;
			this.context = context;
			this.userName = userName;
		}

		@Override
		public void onClick(final View v) {
			// The dialog is dismissed first, so it closes whatever onDialogConfirmed does with the
			// context and user name.
			this.dialog.dismiss();
			FindPasswodStepOne.onDialogConfirmed(this.context, this.userName);
		}
	}

	static class SecondConfirmClickListener implements View.OnClickListener {
		final FindPasswodStepOne owner;
		final BaseDialog dialog;
		final Context context;
		final String userName;

		SecondConfirmClickListener(final FindPasswodStepOne owner, final BaseDialog dialog, final Context context,
				final String userName) {
			this.owner = owner;
			this.dialog = dialog;
			this.context = context;
			this.userName = userName;
		}

		@Override
		public void onClick(final View v) {
			// Same action as the other confirm handler: the dialog closes first, then
			// onDialogConfirmed runs with the captured values.
			this.dialog.dismiss();
			FindPasswodStepOne.onDialogConfirmed(this.context, this.userName);
		}
	}
}
