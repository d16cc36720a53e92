package com.quatatec.enter.ativity.widget;

import android.content.Context;
import android.view.View;

import com.quatatec.enter.base.BaseDialog;

class FindPasswodStepOne$4 implements View.OnClickListener {
	final FindPasswodStepOne owner;
	final BaseDialog val$dialog;
	final Context val$context;
	final String val$userName;

	FindPasswodStepOne$4(final FindPasswodStepOne owner, final BaseDialog val$dialog, final Context val$context,
			final String val$userName) {
		this.owner = owner;
		this.val$dialog = val$dialog;
		this.val$context = val$context;
		this.val$userName = val$userName;
	}

	@Override
	public void onClick(final View v) {
		// The dialog is dismissed first, so it closes whatever onDialogConfirmed does with the
		// context and user name.
		this.val$dialog.dismiss();
		FindPasswodStepOne.onDialogConfirmed(this.val$context, this.val$userName);
	}
}
