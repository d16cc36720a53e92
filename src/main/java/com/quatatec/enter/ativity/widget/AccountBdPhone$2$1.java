package com.quatatec.enter.ativity.widget;

import api.ApiCallback;

import android.content.Context;

import toast.ToastUtil;

class AccountBdPhone$2$1 extends ApiCallback<Object> {
	final AccountBdPhone$2 owner;

	AccountBdPhone$2$1(final AccountBdPhone$2 owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void onSuccess(final Context context, final Object t) {
		// Passes the owner's context. On success it starts the countdown and moves focus to the
		// code field.
		super.onSuccess(this.owner.context, t);
		ToastUtil.show("短信已发送，请注意查收");
		AccountBdPhone.getCountDownView(this.owner.accountView).start();
		this.owner.codeEdit.requestFocus();
	}

	@Override
	public void onFail(final Context context, final String code, final String msg) {
		super.onFail(context, code, msg);
		ToastUtil.show(msg);
	}
}
