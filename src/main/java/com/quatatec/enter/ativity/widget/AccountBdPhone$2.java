package com.quatatec.enter.ativity.widget;

import android.content.Context;
import android.widget.EditText;

/**
 * What AccountBdPhone$2$1, its send-code callback, reads.
 */
class AccountBdPhone$2 {
	final Context context;
	final AccountBdPhone accountView;
	final EditText codeEdit;

	AccountBdPhone$2(final Context context, final AccountBdPhone accountView, final EditText codeEdit) {
		this.context = context;
		this.accountView = accountView;
		this.codeEdit = codeEdit;
	}
}
