package com.quatatec.enter.ativity.widget;

import android.content.Context;
import android.view.View;

import com.quatatec.enter.base.BaseDialog;

class FindPasswodStepOne$4 implements View.OnClickListener {
	final FindPasswodStepOne owner;
	final BaseDialog dialog;
	final Context context;
	final String userName;

	FindPasswodStepOne$4(final FindPasswodStepOne owner, final BaseDialog dialog, final Context context,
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
