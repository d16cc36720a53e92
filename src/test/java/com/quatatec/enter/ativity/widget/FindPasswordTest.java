/*
 * Robolectric tests of password recovery in two steps. FindPasswodStepOne refuses an empty
 * account; otherwise it asks for confirmation in a BaseDialog, and once that is confirmed it saves
 * the name through AccountUtil and broadcasts turn_reset_pwd. ResetPassword sends an SMS code to
 * the bound phone, or to a typed one when none is bound, and on a right code resets the password
 * of the saved login. Effects that follow server replies are waited for with Host.await.
 */
package com.quatatec.enter.ativity.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.quatatec.enter.Host;
import com.quatatec.enter.Utils.AccountUtil;
import com.quatatec.enter.base.BaseDialog;
import com.quatatec.enter.bean.LoginUserBean;
import com.quatatec.enter.provider.LoginUserDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FindPasswordTest {

	@Test
	public void stepOneConfirmsTheAccountAndTurnsToStepTwo() throws Exception {
		Host host = new Host("");
		FindPasswodStepOne stepOne = host.show(new FindPasswodStepOne(host.activity));
		Button nextButton = stepOne.findView("to_next_btn");
		nextButton.performClick();
		assertEquals("请输入账号", ShadowToast.getTextOfLatestToast());
		// No dialog has been shown, so an empty account stops before the confirmation step.
		assertNull(ShadowDialog.getLatestDialog());

		((EditText) stepOne.findView("user_name")).setText("lost_password");
		nextButton.performClick();
		BaseDialog dialog = (BaseDialog) ShadowDialog.getLatestDialog();
		assertTrue(((TextView) dialog.findView("dialog_msg")).getText().toString().contains("lost_password"));
		dialog.findView("confirm_btn").performClick();
		assertFalse(dialog.isShowing());
		assertEquals("lost_password", AccountUtil.getUserName(host.activity));
		// Index 0 means turn_reset_pwd is the first broadcast the activity sent in this test.
		assertEquals("turn_reset_pwd", shadowOf(host.activity).getBroadcastIntents().get(0).getAction());
	}

	@Test
	public void stepTwoResetsThePasswordOfTheSavedLogin() throws Exception {
		Host host = new Host("reset_me");
		host.bind("reset_me", "13500001111");
		// The saved login starts with account type "1", so the check below can see the reset
		// change it to "2".
		host.saveLogin("reset_me", "old_password", "1");
		ResetPassword view = host.show(new ResetPassword(host.activity));
		view.setCallBackUserDone(host);
		view.setHasBdPhone("13500001111");
		assertEquals(View.GONE, view.findView("edit_phone_view").getVisibility());
		// The bound number is masked to its first three and last four digits, so 13500001111
		// becomes 135****1111, and the phone field is hidden.
		assertEquals("您的密保手机号:135****1111", ((TextView) view.findView("find_pwd_code")).getText().toString());

		view.findView("code_btn").performClick();
		Host.await(() -> "短信已发送，请注意查收".equals(ShadowToast.getTextOfLatestToast()));
		EditText codeEdit = view.findView("code_edit");
		EditText pwdEdit = view.findView("pwd_unm_edit");
		// The code typed is the one host.sms returns for the phone the code went to.
		codeEdit.setText(host.sms("13500001111"));
		pwdEdit.setText("new_password");
		Button nextButton = view.findView("to_next_btn");
		nextButton.performClick();
		Host.await(() -> view.findView("reset_pwd_content_succ").getVisibility() == View.VISIBLE);
		LoginUserBean reset = LoginUserDao.getInstance().queryByUserName("reset_me");
		assertEquals("new_password", reset.password);
		assertEquals("2", reset.accountType);
		assertEquals("返     回", nextButton.getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		nextButton.performClick();
		assertEquals("resetPwd", host.done);
	}

	@Test
	public void stepTwoSendsTheCodeToTheTypedPhoneWhenNoneIsBound() throws Exception {
		Host host = new Host("typed_phone");
		ResetPassword view = host.show(new ResetPassword(host.activity));
		// An empty bound phone leaves the phone field in use, so the code goes to the number typed
		// there.
		view.setHasBdPhone("");
		((EditText) view.findView("phone_unm_edit")).setText("13500003333");
		view.findView("code_btn").performClick();
		Host.await(() -> "短信已发送，请注意查收".equals(ShadowToast.getTextOfLatestToast()));
		((EditText) view.findView("code_edit")).setText(host.sms("13500003333"));
		((EditText) view.findView("pwd_unm_edit")).setText("new_password");
		view.findView("to_next_btn").performClick();
		Host.await(() -> view.findView("reset_pwd_content_succ").getVisibility() == View.VISIBLE);
	}

	@Test
	public void stepTwoRefusesABadPasswordAndAWrongCode() throws Exception {
		Host host = new Host("wrong_code");
		host.bind("wrong_code", "13500002222");
		ResetPassword view = host.show(new ResetPassword(host.activity));
		view.setHasBdPhone("13500002222");
		EditText codeEdit = view.findView("code_edit");
		EditText pwdEdit = view.findView("pwd_unm_edit");
		Button nextButton = view.findView("to_next_btn");
		// No code was requested in this test, so this one matches none that was sent.
		codeEdit.setText("000000");
		// 5 and 21 characters fall outside 6 to 20; the third is 10 characters long, so it is
		// refused for its characters, not its length.
		for (String password : new String[] {"12345", "123456789012345678901", "密码password"}) {
			pwdEdit.setText(password);
			// Clearing the error first makes each assertion see only the error set by this click.
			pwdEdit.setError(null);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			nextButton.performClick();
			assertEquals(password, "密码需为6~20位字符组合", String.valueOf(pwdEdit.getError()));
		}
		pwdEdit.setText("good_password");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		nextButton.performClick();
		// With a password that passes, the request is sent and the wrong code comes back as a
		// toast, while the form stays shown.
		Host.await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.VISIBLE, view.findView("view_content").getVisibility());
	}
}
