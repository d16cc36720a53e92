package com.quatatec.enter.ativity.widget;

import api.ApiCallback;

import android.content.Context;
import android.view.View;

import toast.ToastUtil;

class AccountBdPhone$3$1 extends ApiCallback<Object> {
	final AccountBdPhone$3 owner;

	AccountBdPhone$3$1(final AccountBdPhone$3 owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void onSuccess(final Context context, final Object t) {
		super.onSuccess(this.owner.context, t);
		AccountBdPhone.getFormView(this.owner.accountView).setVisibility(View.GONE);
		this.owner.accountView.succView.setVisibility(View.VISIBLE);
		AccountBdPhone.getTipView(this.owner.accountView).setVisibility(View.GONE);
		AccountBdPhone.getNextButton(this.owner.accountView).setText("\u8fd4     \u56de");
		// Marks the phone as bound before the form is cleared.
		AccountBdPhone.setPhoneBound(this.owner.accountView, true);
		// Same reset as resetForm: fields emptied, the countdown text restored, listeners removed
		// and the countdown stopped.
		if (AccountBdPhone.getCountDownView(this.owner.accountView) != null) {
			this.owner.phoneEdit.setText("");
			this.owner.codeEdit.setText("");
			AccountBdPhone.getCountDownView(this.owner.accountView).setText("\u83b7\u53d6\u9a8c\u8bc1\u7801");
			AccountBdPhone.getCountDownView(this.owner.accountView).setHasStart(false);
			AccountBdPhone.getCountDownView(this.owner.accountView).setOnCountDownStopListeners(null);
			AccountBdPhone.getCountDownView(this.owner.accountView).stop();
		}
	}

	@Override
	public void onFail(final Context context, final String code, final String msg) {
		super.onFail(context, code, msg);
		ToastUtil.show(msg);
	}
}
