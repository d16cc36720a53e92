/*
 * Performs the same submit logic as the next button in ResetPassword, as a standalone click
 * listener. It reads and writes that widget's package-visible fields (resetSucceeded, bdPhone,
 * callBackUserDone and the views) instead of holding its own state. On success it saves the new
 * password to the stored login record, swaps the widget to its success view and sets the flag that
 * turns later clicks into the completion callback.
 */
package com.quatatec.enter.ativity.widget;

import api.ApiCallback;
import api.UserApi;

import toast.ToastUtil;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.quatatec.enter.Utils.AccountUtil;
import com.quatatec.enter.Utils.AlertUtil;
import com.quatatec.enter.Utils.MyUtil;
import com.quatatec.enter.bean.LoginUserBean;
import com.quatatec.enter.provider.LoginUserDao;
import com.quatatec.enter.viewmodel.SafeClickListener;

/**
 * 提交重置密码
 */
class ResetPasswordSubmitListener extends SafeClickListener {
    /**
     * Used for the progress dialog, the user-name lookup and the DAO write, rather than the
     * context passed to the API callbacks.
     */
    final Context        context;

    final ResetPassword  resetPassword;
    final EditText       phoneEdit;
    final EditText       codeEdit;
    final EditText       pwdEdit;

    ResetPasswordSubmitListener(final ResetPassword resetPassword, final EditText phoneEdit, final EditText codeEdit,
            final EditText pwdEdit, final Context context) {
        super();
        this.resetPassword = resetPassword;
        this.phoneEdit = phoneEdit;
        this.codeEdit = codeEdit;
        this.pwdEdit = pwdEdit;
        this.context = context;
    }

    @Override
    protected void onSafeClick(View v) {
        // Once the shared flag is set, clicks only report completion, and the widget's
        // callBackUserDone must be non-null by then.
        if (resetPassword.resetSucceeded) {//已经重置成功
            resetPassword.callBackUserDone.userResetPwdDone();
        } else {
            String phone = "";
            // Uses the widget's stored bdPhone if present; otherwise uses the typed phone with
            // spaces removed.
            if (MyUtil.isEmpty(resetPassword.bdPhone)) {
                phone = phoneEdit.getText().toString().replaceAll(" ", "");
            } else {
                phone = resetPassword.bdPhone;
            }

            if (phone.length() == 0 || !MyUtil.isMobileNO(phone)) {
                ToastUtil.show("手机号格式不正确");
                return;
            }
            String code = codeEdit.getText().toString().trim();
            final String pwd = pwdEdit.getText().toString();

            if (code.length() == 0) {
                codeEdit.requestFocus();
                codeEdit.setError("验证码不能为空");
                return;
            } else if (pwd.trim().length() < 6 || pwd.trim().length() > 20 || MyUtil.isInChinese(pwd)) {
                pwdEdit.requestFocus();
                pwdEdit.setError("密码需为6~20位字符组合");
                return;
            }

            AlertUtil.show(context, "", false);

            // The request identifies the account by the stored user name, and the progress dialog
            // opened above is closed in onFinish.
            UserApi.resetPassword(context, "2", AccountUtil.getUserName(context), code, pwd, "findPass", new ApiCallback<Object>() {

                @Override
                public void onSuccess(Context context, Object t) {
                    super.onSuccess(ResetPasswordSubmitListener.this.context, t);
                    // Updates only an existing saved record, writing the untrimmed password and
                    // accountType "2".
                    LoginUserBean bean = LoginUserDao.getInstance().queryByUserName(AccountUtil
                            .getUserName(ResetPasswordSubmitListener.this.context));
                    if (bean != null) {
                        bean.accountType = "2";
                        bean.password = pwd;
                        LoginUserDao.getInstance().insert(ResetPasswordSubmitListener.this.context, bean);
                    }
                    // Also hides the phone row, then sets resetSucceeded last, so the flag is only
                    // set after the views have been switched.
                    resetPassword.contentView.setVisibility(View.GONE);
                    resetPassword.successView.setVisibility(View.VISIBLE);
                    resetPassword.phoneView.setVisibility(View.GONE);
                    resetPassword.phoneHintView.setText("返     回");
                    resetPassword.resetSucceeded = true;
                }

                @Override
                public void onFail(Context context, String errorNo, String errorMsg) {
                    super.onFail(context, errorNo, errorMsg);
                    ToastUtil.show(errorMsg);
                }

                @Override
                public void onFinish(Context context) {
                    super.onFinish(context);
                    AlertUtil.dismiss();
                }
            });
        }
    }
}
