package com.quatatec.enter.ativity.widget;

import android.content.Context;
import android.view.View;

import com.quatatec.enter.base.BaseDialog;

class FindPasswodStepOne$5 implements View.OnClickListener {
	final FindPasswodStepOne owner;
	final BaseDialog dialog;
	final Context context;
	final String userName;

	FindPasswodStepOne$5(final FindPasswodStepOne owner, final BaseDialog dialog, final Context context,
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
