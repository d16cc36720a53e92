package com.quatatec.enter.ativity.widget;

import android.content.Context;
import android.widget.EditText;

/**
 * What AccountBdPhone$3$1, its bind callback, reads.
 */
class AccountBdPhone$3 {
	final Context context;
	final AccountBdPhone accountView;
	final EditText phoneEdit;
	final EditText codeEdit;

	AccountBdPhone$3(final Context context, final AccountBdPhone accountView, final EditText phoneEdit,
			final EditText codeEdit) {
		this.context = context;
		this.accountView = accountView;
		this.phoneEdit = phoneEdit;
		this.codeEdit = codeEdit;
	}
}
