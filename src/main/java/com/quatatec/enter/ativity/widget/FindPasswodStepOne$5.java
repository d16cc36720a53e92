package com.quatatec.enter.ativity.widget;

import android.content.Context;
import android.view.View;

import com.quatatec.enter.base.BaseDialog;

class FindPasswodStepOne$5 implements View.OnClickListener {
	final FindPasswodStepOne owner;
	final BaseDialog val$dialog;
	final Context val$context;
	final String val$userName;

	FindPasswodStepOne$5(final FindPasswodStepOne owner, final BaseDialog val$dialog, final Context val$context,
			final String val$userName) {
		this.owner = owner;
		this.val$dialog = val$dialog;
		this.val$context = val$context;
		this.val$userName = val$userName;
	}

	@Override
	public void onClick(final View v) {
		// Same action as the other confirm handler: the dialog closes first, then
		// onDialogConfirmed runs with the captured values.
		this.val$dialog.dismiss();
		FindPasswodStepOne.onDialogConfirmed(this.val$context, this.val$userName);
	}
}
