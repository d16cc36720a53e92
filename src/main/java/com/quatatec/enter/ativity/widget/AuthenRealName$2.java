package com.quatatec.enter.ativity.widget;

import api.ApiCallback;
import api.UserApi;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import toast.ToastUtil;

import com.quatatec.enter.Utils.MyUtil;

/**
 * Next-button handler using the captured fields and context. Once authenticated, a click only
 * calls userAuthDone.
 */
class AuthenRealName$2 implements View.OnClickListener {
	final AuthenRealName owner;
	final EditText userNameEdit;
	final EditText userCodeEdit;
	final Context context;

	AuthenRealName$2(final AuthenRealName owner, final EditText userNameEdit, final EditText userCodeEdit,
			final Context context) {
		this.owner = owner;
		this.userNameEdit = userNameEdit;
		this.userCodeEdit = userCodeEdit;
		this.context = context;
	}

	@Override
	public void onClick(final View v) {
		if (this.owner.authenticated) {
			this.owner.callBackUserDone.userAuthDone();
		} else {
			String userName = this.userNameEdit.getText().toString().trim();
			String userCode = this.userCodeEdit.getText().toString().trim();
			// The name is checked before the ID number. An empty or malformed value focuses its
			// field and shows a toast instead of sending a request.
			if (userName.length() != 0 && MyUtil.isChinaName(userName)) {
				if (userCode.length() != 0 && MyUtil.cardCodeVerify(userCode)) {
					UserApi.realNameAuth(this.context, userName, userCode, new ApiCallback<Object>() {
						@Override
						public void onSuccess(final Context context, final Object t) {
							super.onSuccess(AuthenRealName$2.this.context, t);
							// The content view is hidden and the success view shown.
							AuthenRealName$2.this.owner.contentView.setVisibility(View.GONE);
							AuthenRealName$2.this.owner.succView.setVisibility(View.VISIBLE);
							AuthenRealName.getTipView(AuthenRealName$2.this.owner).setVisibility(View.GONE);
							AuthenRealName.getNextButton(AuthenRealName$2.this.owner).setText("\u8fd4     \u56de");
							// The flag is set after the views change, so later clicks only report
							// completion.
							AuthenRealName$2.this.owner.authenticated = true;
						}

						@Override
						public void onFail(final Context context, final String code, final String msg) {
							super.onFail(context, code, msg);
							ToastUtil.show(msg);
						}
					});
				} else {
					this.userCodeEdit.requestFocus();
					ToastUtil.show("\u8eab\u4efd\u8bc1\u53f7\u683c\u5f0f\u4e0d\u6b63\u786e");
				}
			} else {
				this.userNameEdit.requestFocus();
				ToastUtil.show("\u59d3\u540d\u683c\u5f0f\u4e0d\u6b63\u786e");
			}
		}
	}
}
