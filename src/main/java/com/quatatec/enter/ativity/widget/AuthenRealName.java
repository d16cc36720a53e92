/*
 * Handles real-name verification: a name and an ID-card number are checked locally with MyUtil,
 * then sent to UserApi.realNameAuth. On success the form is swapped for a success view and
 * authenticated is set, so the same button then calls userAuthDone instead. The button's behaviour
 * depends only on that flag, which changes only in a success callback. NextClickListener repeats
 * the constructor's click logic as a standalone class and also hides the auth_tip view.
 */
package com.quatatec.enter.ativity.widget;

import api.ApiCallback;
import api.UserApi;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import toast.ToastUtil;

import com.quatatec.enter.Utils.MyUtil;
import com.quatatec.enter.Utils.ResourceUtil;
import com.quatatec.enter.im.ICallBackUserDone;

public class AuthenRealName extends LinearLayout {
	View contentView;
	View succView;
	/**
	 * Package-visible so NextClickListener can read and set it; it stays false until the server
	 * accepts the verification.
	 */
	boolean authenticated = false;
	private Button nextButton;
	/**
	 * Must be set before the button is clicked after a successful verification.
	 */
	ICallBackUserDone callBackUserDone;

	public void setCallBackUserDone(ICallBackUserDone callBackUserDone) {
		this.callBackUserDone = callBackUserDone;
	}
	
	public AuthenRealName(Context context) {
		this(context,  null);
	}
	
	public AuthenRealName(final Context viewContext, AttributeSet attrs) {
		super(viewContext, attrs);
		LayoutInflater.from(viewContext).inflate(ResourceUtil.getLayoutId(viewContext, "view_authen_name"), this);
		contentView = findView("view_content");
		succView = findView("auth_content_succ");
		final EditText userNameEdit = findView("user_name");
		final EditText userCodeEdit = findView("user_code");
		// Plain text input, so the ID field accepts characters other than digits.
		userCodeEdit.setInputType(InputType.TYPE_CLASS_TEXT);
		nextButton = findView("to_next_btn");
		View accountLine = findView("acc_line");
		View pwdLine = findView("code_line");
		
		MyUtil.editFocusListener(userNameEdit, accountLine);
		MyUtil.editFocusListener(userCodeEdit, pwdLine);
		
		// 下一步
		nextButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(authenticated){
					callBackUserDone.userAuthDone();
				}else {
					// Both values are trimmed, so leading or trailing spaces do not fail
					// validation or reach the server.
					String userName = userNameEdit.getText().toString().trim();
					String userCode = userCodeEdit.getText().toString().trim();
					// The name is validated first, so an ID-number error is reported only once the
					// name passes.
					if(userName.length()==0 || !MyUtil.isChinaName(userName)){
						userNameEdit.requestFocus();
						ToastUtil.show("姓名格式不正确");
					}else {
						if(userCode.length()==0 || !MyUtil.cardCodeVerify(userCode)){
							userCodeEdit.requestFocus();
							ToastUtil.show("身份证号格式不正确");
						}else {
							UserApi.realNameAuth(viewContext, userName, userCode, new ApiCallback<Object>() {
								@Override
								public void onSuccess(Context context, Object t) {
									// super receives the view's construction context rather than
									// the context passed to the callback.
									super.onSuccess(viewContext, t);
									contentView.setVisibility(View.GONE);
									succView.setVisibility(View.VISIBLE);
									nextButton.setText("返     回");
									// Set after the views are swapped, so the next click goes to
									// userAuthDone instead of sending another request.
									authenticated = true;
								}
								
								@Override
								public void onFail(Context context, String code, String msg) {
									super.onFail(context, code, msg);
									ToastUtil.show(msg);
								}
							});
						}
					}
				}
			}
		});
	}
	
	public <T extends View> T findView(String name) {
		return ResourceUtil.findView(getContext(), this, name);
	}

	/**
	 * Unlike nextButton, the tip view is not cached, so each call looks up auth_tip by name.
	 */
	static View getTipView(AuthenRealName view) {
		return view.findView("auth_tip");
	}

	static Button getNextButton(AuthenRealName view) {
		return view.nextButton;
	}

	/**
	 * Applies the same checks as the constructor's listener with the conditions inverted, so the
	 * request sits in the innermost branch and each failure branch focuses its field.
	 */
	static class NextClickListener implements View.OnClickListener {
		final AuthenRealName owner;
		final EditText userNameEdit;
		final EditText userCodeEdit;
		final Context context;

		NextClickListener(final AuthenRealName owner, final EditText userNameEdit, final EditText userCodeEdit,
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
				if (userName.length() != 0 && MyUtil.isChinaName(userName)) {
					if (userCode.length() != 0 && MyUtil.cardCodeVerify(userCode)) {
						UserApi.realNameAuth(this.context, userName, userCode, new ApiCallback<Object>() {
							@Override
							public void onSuccess(final Context context, final Object t) {
								super.onSuccess(NextClickListener.this.context, t);
								// The content view is hidden and the success view shown.
								NextClickListener.this.owner.contentView.setVisibility(View.GONE);
								NextClickListener.this.owner.succView.setVisibility(View.VISIBLE);
								// Hiding the tip view is an extra step that the constructor's
								// inline listener does not take.
								AuthenRealName.getTipView(NextClickListener.this.owner).setVisibility(View.GONE);
								AuthenRealName.getNextButton(NextClickListener.this.owner).setText("\u8fd4     \u56de");
								NextClickListener.this.owner.authenticated = true;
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
}
