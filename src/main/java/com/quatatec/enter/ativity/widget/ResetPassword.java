/*
 * Builds a password-recovery form from a layout looked up by resource name, and wires its two
 * buttons. The code button checks the phone number and asks the server to send an SMS code; the
 * next button checks the phone, code and new password, then calls the reset API. After a
 * successful reset the form switches to a success view, and the same button then reports
 * completion through callBackUserDone. The shared state is bdPhone, set via setHasBdPhone, and the
 * resetSucceeded flag, which decides what the next button does.
 */
package com.quatatec.enter.ativity.widget;

import api.ApiCallback;
import api.UserApi;

import android.content.Context;
import android.text.Html;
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
import com.quatatec.enter.im.ICallBackUserDone;
import com.quatatec.enter.provider.LoginUserDao;
import com.quatatec.enter.viewmodel.SafeClickListener;
import com.quatatec.enter.viewmodel.others.CountDownTextView;

/**
 * 找回密码
 */
public class ResetPassword extends LinearLayout {

    TextView                     phoneHintView;
    View                         contentView;
    View                         successView;
    View                         phoneView;
    /**
     * When non-empty, this number replaces the typed phone in both click handlers; only
     * setHasBdPhone assigns it.
     */
    String                       bdPhone;
    private Button               nextButton;
    /**
     * Flips to true only in the reset success callback; after that every press of the next button
     * calls callBackUserDone instead of submitting again.
     */
    boolean                      resetSucceeded = false;                             // 是否重置成功
    /**
     * Must be set before the next button is pressed after a successful reset, because it is called
     * there without a null check.
     */
    ICallBackUserDone            callBackUserDone;

    public void setCallBackUserDone(ICallBackUserDone callBackUserDone) {
        this.callBackUserDone = callBackUserDone;
    }

    public ResetPassword(final Context viewContext, AttributeSet attrs) {
        super(viewContext, attrs);
        // Attaches the inflated layout to this view, so every findView call below searches this
        // widget's own children.
        LayoutInflater.from(viewContext).inflate(ResourceUtil.getLayoutId(viewContext, "view_reset_pwd"), this);
        contentView = findView("view_content");
        successView = findView("reset_pwd_content_succ");
        phoneView = findView("edit_phone_view");
        phoneHintView = findView("find_pwd_code");

        final EditText phoneEdit = findView("phone_unm_edit");
        MyUtil.editFocusListener(phoneEdit, findView("acc_line"));
        MyUtil.editTextListener(phoneEdit);

        final EditText codeEdit = findView("code_edit");
        final CountDownTextView codeButton = findView("code_btn");
        MyUtil.editFocusListener(codeEdit, findView("code_line"));

        final EditText pwdEdit = findView("pwd_unm_edit");
        nextButton = findView("to_next_btn");
        MyUtil.editFocusListener(pwdEdit, findView("pwd_line"));

        codeButton.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onSafeClick(View v) {

                // The stored bdPhone wins over the field; typed input has all spaces removed, so
                // "138 1234 5678" becomes "13812345678" before MyUtil.isMobileNO checks it.
                String phone = "";
                if (MyUtil.isEmpty(bdPhone)) {
                    phone = phoneEdit.getText().toString().replaceAll(" ", "");
                } else {
                    phone = bdPhone;
                }
                if (phone.length() <= 0 || !MyUtil.isMobileNO(phone)) {
                    // Focus goes to the phone field even when bdPhone is set and the phone input
                    // row is hidden.
                    phoneEdit.requestFocus();
                    ToastUtil.show("手机号格式不正确");
                    return;
                }

                // Sends the phone, the stored user name and the purpose string "findPass"
                // together.
                UserApi.sendSmsCode(viewContext, phone, AccountUtil.getUserName(getContext()), "findPass", new ApiCallback<Object>() {

                    @Override
                    public void onSuccess(Context context, Object t) {
                        super.onSuccess(viewContext, t);
                        ToastUtil.show("短信已发送，请注意查收");
                        // The countdown on the code button starts only after the server reports
                        // success.
                        codeButton.start();
                        codeEdit.requestFocus();
                    }

                    @Override
                    public void onFail(Context context, String errorNo, String errorMsg) {
                        super.onFail(context, errorNo, errorMsg);
                        ToastUtil.show(errorMsg);
                    }

                });
            }
        });

        nextButton.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                // A second press after success ends the flow through the callback instead of
                // resetting again.
                if (resetSucceeded) {// 已经重置成功
                    callBackUserDone.userResetPwdDone();
                } else {
                    String phone = "";
                    if (MyUtil.isEmpty(bdPhone)) {
                        phone = phoneEdit.getText().toString().replaceAll(" ", "");
                    } else {
                        phone = bdPhone;
                    }

                    if (phone.length() == 0 || !MyUtil.isMobileNO(phone)) {
                        ToastUtil.show("手机号格式不正确");
                        return;
                    }
                    // The code is trimmed, but the password is kept as typed and only trimmed for
                    // the length check, so " abcdef " passes as 6 characters and is sent as 8.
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

                    // Opens a non-cancelable progress dialog, which onFinish closes.
                    AlertUtil.show(viewContext, "", false);

                    // The account is identified by the user name from AccountUtil; the phone
                    // checked above only decides whether the request is sent.
                    UserApi.resetPassword(viewContext, "2", AccountUtil.getUserName(viewContext), code, pwd, "findPass",
                            new ApiCallback<Object>() {

                                @Override
                                public void onSuccess(Context context, Object t) {
                                    super.onSuccess(viewContext, t);
                                    // Keeps any saved login record in step with the new password,
                                    // and sets its accountType to "2"; nothing is written when no
                                    // record exists for the user name.
                                    LoginUserBean bean = LoginUserDao.getInstance().queryByUserName(AccountUtil.getUserName(viewContext));
                                    if (bean != null) {
                                        bean.accountType = "2";
                                        bean.password = pwd;
                                        LoginUserDao.getInstance().insert(viewContext, bean);
                                    }
                                    // Hides the form, shows the success view and relabels the
                                    // button before setting the flag, so the next press takes the
                                    // callback branch.
                                    contentView.setVisibility(View.GONE);
                                    successView.setVisibility(View.VISIBLE);
                                    nextButton.setText("返     回");
                                    resetSucceeded = true;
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
        });
    }

    public ResetPassword(Context context) {
        this(context, null);
    }

    /**
     * Shows the phone input row when bdPhone is empty; otherwise it hides that row and shows the
     * number formatted by MyUtil.fomartPhoneNumber, in orange via Html.fromHtml.
     */
    public void setHasBdPhone(String bdPhone) {
        this.bdPhone = bdPhone;
        if (MyUtil.isEmpty(this.bdPhone)) {
            phoneView.setVisibility(View.VISIBLE);
            phoneHintView.setVisibility(View.GONE);
        } else {
            phoneView.setVisibility(View.GONE);
            phoneHintView.setVisibility(View.VISIBLE);
            phoneHintView.setText(Html.fromHtml("您的密保手机号:<font color=#ffa800>" + MyUtil.fomartPhoneNumber(bdPhone)
                    + "</font>"));
        }
    }

    /**
     * Looks up a child by resource name; the result is cast to whatever type the caller assigns it
     * to.
     */
    public <T extends View> T findView(String resId) {
        return ResourceUtil.findView(getContext(), this, resId);
    }

}
