/*
 * Runs a phone-binding panel as a small state machine held in the int field state. setIsBdPhone
 * picks the starting step, and the shared next button and countdown view branch on that step to
 * call UserApi. An unbound account moves from -1 (enter phone and code) to -2 (bound, return). A
 * bound account moves from 1 (show the current number) to 2 (verify the old number by SMS) to 3
 * (enter the new number) to 4 (rebound, return). A server call changes state only in its success
 * callback, so a failure leaves the user on the same step with a toast.
 */
package com.quatatec.enter.ativity.widget;

import api.ApiCallback;
import api.UserApi;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import toast.ToastUtil;

import com.quatatec.enter.Utils.AccountUtil;
import com.quatatec.enter.Utils.AlertUtil;
import com.quatatec.enter.Utils.MyUtil;
import com.quatatec.enter.Utils.ResourceUtil;
import com.quatatec.enter.bean.LoginUserBean;
import com.quatatec.enter.http.response.UserInfoResponse;
import com.quatatec.enter.im.ICallBackUserDone;
import com.quatatec.enter.im.ITextCallBackListener;
import com.quatatec.enter.provider.LoginUserDao;
import com.quatatec.enter.viewmodel.others.CountDownTextView;
import com.quatatec.enter.viewmodel.others.ServiceLinkSpan;

public class AccountBdPhone extends LinearLayout implements ITextCallBackListener{
	/**
	 * Whether the account already has a phone bound; written by setIsBdPhone and by
	 * BindPhoneCallback through setPhoneBound.
	 */
	private boolean bdPhone = false;
	private Context context;
	/**
	 * Stays 0 until setIsBdPhone runs; at 0 both click listeners skip every branch and do nothing.
	 */
	private int state;
	private TextView titleText;
	View contentView;
	View succView;
	private EditText phoneEdit,codeEdit;
	private CountDownTextView countDownView;
	private Button nextButton;
	private TextView serviceText;
	/**
	 * The already-bound number, set only when setIsBdPhone gets isBd true; showOldPhoneVerify
	 * displays it and verifyOldPhoneCode checks its length, so that path needs it set.
	 */
	private String phoneNumber;
	private ICallBackUserDone callBackUserDone;
	
	public void setCallBackUserDone(ICallBackUserDone callBackUserDone) {
		this.callBackUserDone = callBackUserDone;
	}
	
	public AccountBdPhone(Context context) {
		this(context,  null);
	}
	
	public AccountBdPhone(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// The layout is found by name at runtime, so every findView id below must exist in
		// dialog_bind_phone.
		LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context, "dialog_bind_phone"), this);
		titleText = findView("bd_phone_txt");
		contentView = findView("view_content");
		succView = findView("bd_phone_content_succ");
		phoneEdit = findView("phone_unm_edit");
		phoneEdit.setEnabled(true);
		codeEdit = findView("phone_code_edit");
		countDownView = findView("count_down_tv");
		countDownView.setPhoneEditText(phoneEdit);
		nextButton = findView("to_next_btn");
		serviceText = findView("tv_kefu");
		View accountLine = findView("acc_line");
		View pwdLine = findView("pwd_line");
		
		MyUtil.editFocusListener(phoneEdit, accountLine);
		MyUtil.editFocusListener(codeEdit, pwdLine);
		MyUtil.editTextListener(phoneEdit);
		
		// 倒计时
		countDownView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Spaces are removed before validation, so an entry like "138 1234 5678" is sent
				// as "13812345678".
				String phoneNumber = phoneEdit.getText().toString().replaceAll(" ", "");
				if(state == -1){//绑定手机时发送验证码
					sendBindCode(phoneNumber);
				}else if(state == 2){//验证原手机时发送验证码
					// In state 2 the phone field holds the old number and is disabled, so the
					// typed value is ignored and the code is requested by account user name
					// instead.
					sendChangeCode();
				}else if(state == 3){//输入新手机时发送验证码
					sendBindCode(phoneNumber);
				}
			}
		});
		
		// 下一步
		nextButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(state == -1){//绑定手机
					submitBindPhone();
				}else if(state == -2){//绑定手机完成
					// Restores the form's visibility before handing control back, so the panel
					// shows the form again if it is reused.
					contentView.setVisibility(VISIBLE);
					succView.setVisibility(GONE);
					// callBackUserDone must be set before the return click in states -2 and 4, and
					// before onResult runs.
					callBackUserDone.userBdPhoneDone();
				}else if(state == 1){//更换绑定手机号
					showOldPhoneVerify();
				}else if(state == 2){//验证原手机号码
					verifyOldPhoneCode();
					// This runs right after the asynchronous check is sent, not in its callback,
					// so the phone field becomes editable whether or not the check succeeds.
					phoneEdit.setEnabled(true);
				}else if(state == 3){//输入新手机号码时
					submitNewPhone();
				}else if(state == 4){//绑定新机完成
					contentView.setVisibility(VISIBLE);
					succView.setVisibility(GONE);
					callBackUserDone.userBdPhoneDone();
				}
			}
		});
	}

	/**
	 * 设置是否已绑定手机号
	 * @param isBd true:已绑定
	 */
	public void setIsBdPhone(boolean isBd, String phoneNumber){
		// This must run before any click is handled because it sets the starting state; each call
		// also reinstalls the service link.
		bdPhone = isBd;
		setServiceLink(serviceText);
		if(isBd){//已绑定手机
			state = 1;
			this.phoneNumber = phoneNumber;
			titleText.setText("您已绑定手机号 "+MyUtil.fomartPhoneNumber(phoneNumber));
			// State 1 needs only the title and the button, so the input form stays hidden until
			// showOldPhoneVerify.
			contentView.setVisibility(View.GONE);
			nextButton.setText("更换绑定手机号");
		}else {
			state = -1;
			titleText.setText("绑定手机号");
			contentView.setVisibility(View.VISIBLE);
			nextButton.setText(ResourceUtil.getString(getContext(), "bind_phone"));
		}
	}
	
	/**
	 * 设置客服连接
	 */
	public void setServiceLink(TextView tvSendLink) {
		String text = "如有任何问题请" + "联系客服";
		// The prefix is 7 characters and the link text is 4, so the span covers offsets 7 to 11,
		// the link text only; the span receives this view, which implements ITextCallBackListener.
		SpannableString sp = new SpannableString(text);
		sp.setSpan(new ServiceLinkSpan("联系客服", AccountBdPhone.this),
				"如有任何问题请".length(), text.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		tvSendLink.setText(sp);
		// Without LinkMovementMethod, clickable spans in a TextView ignore touches.
		tvSendLink.setMovementMethod(LinkMovementMethod.getInstance());
	}
	
	/**
	 * 发送绑定短信
	 */
	private void sendBindCode(final String phoneNumber) {
		// The request goes out only if isMobileNO accepts the number; otherwise the field is
		// flagged and nothing is sent.
		if(phoneNumber.length()>0 && MyUtil.isMobileNO(phoneNumber)){
			// Binding identifies the target by phone number with an empty user name;
			// sendChangeCode does the reverse, with an empty phone number and the account user
			// name.
			UserApi.sendSmsCode(context, phoneNumber, "", "bindPhone", new ApiCallback<Object>(){
				@Override
				public void onSuccess(Context context, Object t) {
					super.onSuccess(AccountBdPhone.this.context, t);
					ToastUtil.show("短信已发送，请注意查收");
					// The countdown starts only after the server confirms the send, so a failed
					// send leaves the code button usable.
					countDownView.start();
					codeEdit.requestFocus();
				}
				
				@Override
				public void onFail(Context context, String code, String msg) {
					super.onFail(context, code, msg);
					ToastUtil.show(msg);
				}
			});
		}else {
			phoneEdit.requestFocus();
			phoneEdit.setError("手机号格式不正确");
		}
	}
	
	/**
	 * 发送更改绑定短信
	 */
	private void sendChangeCode() {
		UserApi.sendSmsCode(context, "", AccountUtil.getUserName(getContext()), "changeBindPhone_o", new ApiCallback<Object>(){
			@Override
			public void onSuccess(Context context, Object t) {
				super.onSuccess(AccountBdPhone.this.context, t);
				ToastUtil.show("短信已发送，请注意查收");
				countDownView.start();
				codeEdit.requestFocus();
			}
			
			@Override
			public void onFail(Context context, String code, String msg) {
				super.onFail(context, code, msg);
				ToastUtil.show(msg);
			}
		});
	}
	
	/**
	 * 提交手机和验证码
	 */
	private void submitBindPhone() {
		String phone = phoneEdit.getText().toString();
		String code = codeEdit.getText().toString();
		String phoneNumber = phone.replaceAll(" ", "");
		// Any stripped number shorter than 11 characters is rejected locally, e.g. "1381234567"
		// (10); longer strings go on to the server.
		if(phoneNumber.length()==0 || phoneNumber.length() < 11){
			phoneEdit.requestFocus();
			phoneEdit.setError("手机号不正确");
		}else {
			if(code.length()==0){
				codeEdit.setError("验证码不能为空");
			}else {
				// The same "bindPhone" scene is used both for a first binding and by
				// submitNewPhone for the replacement number.
				UserApi.bindPhone(context, phoneNumber, code, "bindPhone", new ApiCallback<Object>() {
					@Override
					public void onSuccess(Context context, Object t) {
						super.onSuccess(context, t);
						contentView.setVisibility(View.GONE);
						succView.setVisibility(View.VISIBLE);
						nextButton.setText("返     回");
						// Clears both fields and stops the countdown before the step changes, so
						// the finished form does not carry stale input.
						resetForm();
						state = -2;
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

	/**
	 * 提示重新认证
	 */
	private void showOldPhoneVerify() {
		// Moving to step 2 needs no request; the old number is shown and the field is disabled, so
		// the code goes to the number already on the account.
		state = 2;
		titleText.setText("原手机号认证");
		contentView.setVisibility(View.VISIBLE);
		succView.setVisibility(View.GONE);
		nextButton.setText("下一步");
		phoneEdit.setText(MyUtil.fomartPhoneNumber(phoneNumber));
		countDownView.setEnabled(true);
		serviceText.setVisibility(View.VISIBLE);
		phoneEdit.setEnabled(false);
	}
	
	/**
	 * 验证原手机号的验证码
	 */
	private void verifyOldPhoneCode() {
		String oldCode = codeEdit.getText().toString();
		// This checks the stored bound number, not the field, which only shows a formatted copy.
		if(phoneNumber.length()==0 || phoneNumber.length() < 11){
			phoneEdit.requestFocus();
			phoneEdit.setError("手机号不正确");
		}else {
			if(oldCode.length()==0){
				codeEdit.setError("验证码不能为空");
			}else {
				// The check uses the account user name and the same "changeBindPhone_o" scene that
				// sendChangeCode used to request the code.
				UserApi.checkSmsCode(context, AccountUtil.getUserName(getContext()), oldCode, "2",
						"changeBindPhone_o", new ApiCallback<Object>() {
							@Override
							public void onSuccess(Context context, Object t) {
								super.onSuccess(context, t);
								titleText.setText("新手机号认证");
								contentView.setVisibility(View.VISIBLE);
								succView.setVisibility(View.GONE);
								nextButton.setText("立即修改");
								serviceText.setVisibility(View.VISIBLE);
								// Clearing the form removes the old number from the phone field,
								// so the user types the new one in state 3.
								resetForm();
								state = 3;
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
	
	/**
	 * 提交新手机和验证码
	 */
	private void submitNewPhone() {
		String phone = phoneEdit.getText().toString();
		String code = codeEdit.getText().toString();
		String phoneNumber = phone.replaceAll(" ", "");
		if(phoneNumber.length()==0 || phoneNumber.length() < 11){
			phoneEdit.requestFocus();
			phoneEdit.setError("手机号不正确");
		}else {
			if(code.length()==0){
				codeEdit.setError("验证码不能为空");
			}else {
				UserApi.bindPhone(context, phoneNumber, code, "bindPhone", new ApiCallback<Object>() {
					@Override
					public void onSuccess(Context context, Object t) {
						super.onSuccess(context, t);
						// The user-info refresh runs asynchronously; the success screen below is
						// shown without waiting for it.
						getUserZoneInfo();
						contentView.setVisibility(View.GONE);
						succView.setVisibility(View.VISIBLE);
						nextButton.setText("返     回");
						resetForm();
						state = 4;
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
	
	// 清空输入并重置倒计时
	private void resetForm() {
		// All clearing depends on countDownView existing; it empties both fields, restores the
		// code-button label, detaches stop listeners and stops any running countdown.
		if(null != countDownView){
			phoneEdit.setText("");
			codeEdit.setText("");
			countDownView.setText("获取验证码");
			countDownView.setHasStart(false);
			countDownView.setOnCountDownStopListeners(null);
			countDownView.stop();
		}
	}
	
	/**
	 * T is inferred from the caller's assignment target, so each field's declared type must match
	 * the view behind that id name.
	 */
	public <T extends View> T findView(String name) {
		return ResourceUtil.findView(getContext(), this, name);
	}

	/**
	 * These package-level accessors let the static nested callback classes reach private fields of
	 * a given panel.
	 */
	static CountDownTextView getCountDownView(AccountBdPhone view) {
		return view.countDownView;
	}

	static View getFormView(AccountBdPhone view) {
		return view.contentView;
	}

	static TextView getTipView(AccountBdPhone view) {
		return view.serviceText;
	}

	static Button getNextButton(AccountBdPhone view) {
		return view.nextButton;
	}

	static void setPhoneBound(AccountBdPhone view, boolean bdPhone) {
		view.bdPhone = bdPhone;
	}
	
	/**
	 * 重新获取用户空间信息
	 */
	private void getUserZoneInfo(){
		// If the refreshed user name differs from the stored account, the new phone has become the
		// login name, so the saved login record is moved to it. Only success is handled; failures
		// fall to ApiCallback's default handling.
		UserApi.getUserInfo(context, new ApiCallback<UserInfoResponse>() {
			@Override
			public void onSuccess(Context context, UserInfoResponse t) {
				super.onSuccess(context, t);
				String account = AccountUtil.getUserName(context);
				if(!TextUtils.equals(account, t.userName)){
					// The record is read before the old entry is deleted, and a saved record must
					// exist for the current account, because its fields are written without a
					// check.
					LoginUserBean loginUser = LoginUserDao.getInstance().queryByUserName(account);
					loginUser.userName = t.userName;
					// The entry saved under the new name carries no password.
					loginUser.password = "";
					LoginUserDao.getInstance().delete(account);
					LoginUserDao.getInstance().insert(context, loginUser);
					AlertUtil.showAlert(context, "您的手机号换绑成功,该手机号已作为您的新账号", null);
				}
			}
		});
	}

	@Override
	public void onResult(String v) {
		callBackUserDone.userBdPhoneDone();
		context.sendBroadcast(new Intent("turn_kf"));
	};

	/**
	 * What SendCodeCallback reads.
	 */
	static class SendCodeOwner {
		/**
		 * Holds the context, panel and code field that SendCodeCallback reads when a send
		 * completes.
		 */
		final Context context;
		final AccountBdPhone accountView;
		final EditText codeEdit;

		SendCodeOwner(final Context context, final AccountBdPhone accountView, final EditText codeEdit) {
			this.context = context;
			this.accountView = accountView;
			this.codeEdit = codeEdit;
		}
	}

	/**
	 * Matches the inline callback in sendBindCode, except that it reaches the countdown through
	 * getCountDownView and passes the owner's context to super.
	 */
	static class SendCodeCallback extends ApiCallback<Object> {
		final SendCodeOwner owner;

		SendCodeCallback(final SendCodeOwner owner) {
			super();
			this.owner = owner;
		}

		@Override
		public void onSuccess(final Context context, final Object t) {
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

	/**
	 * What BindPhoneCallback reads.
	 */
	static class BindPhoneOwner {
		/**
		 * Holds the context, panel and both input fields that BindPhoneCallback reads on success.
		 */
		final Context context;
		final AccountBdPhone accountView;
		final EditText phoneEdit;
		final EditText codeEdit;

		BindPhoneOwner(final Context context, final AccountBdPhone accountView, final EditText phoneEdit,
				final EditText codeEdit) {
			this.context = context;
			this.accountView = accountView;
			this.phoneEdit = phoneEdit;
			this.codeEdit = codeEdit;
		}
	}

	/**
	 * Compared with the inline callback in submitBindPhone, this also hides the tip text and marks
	 * the phone as bound, but leaves state unchanged; the reset block repeats resetForm inline.
	 */
	static class BindPhoneCallback extends ApiCallback<Object> {
		final BindPhoneOwner owner;

		BindPhoneCallback(final BindPhoneOwner owner) {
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
			AccountBdPhone.setPhoneBound(this.owner.accountView, true);
			// Same guard as resetForm: both fields and the countdown are reset only when the
			// countdown view exists.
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
}
