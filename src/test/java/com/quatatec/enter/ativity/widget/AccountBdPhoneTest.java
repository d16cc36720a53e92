/*
 * Drives AccountBdPhone against the account server through the host. The tests cover binding a
 * first phone, refusing a bad number and a wrong code, changing a bound phone, and the
 * customer-service link. Each test uses its own user name.
 */
package com.quatatec.enter.ativity.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.text.Spanned;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.quatatec.enter.Host;
import com.quatatec.enter.provider.LoginUserDao;
import com.quatatec.enter.viewmodel.others.CountDownTextView;
import com.quatatec.enter.viewmodel.others.ServiceLinkSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountBdPhoneTest {

	private Host host;
	private AccountBdPhone panel;
	private EditText phoneEdit;
	private EditText codeEdit;
	private CountDownTextView countDownView;
	private Button nextButton;

	/**
	 * Creates a host whose current user is userName, shows the panel, makes the host its done
	 * callback and finds the views by resource name.
	 */
	private void open(String userName) throws Exception {
		host = new Host(userName);
		panel = host.show(new AccountBdPhone(host.activity));
		panel.setCallBackUserDone(host);
		phoneEdit = panel.findView("phone_unm_edit");
		codeEdit = panel.findView("phone_code_edit");
		countDownView = panel.findView("count_down_tv");
		nextButton = panel.findView("to_next_btn");
	}

	/** Types the phone, has the stand-in send it a code of that type and types the code. */
	private void sendAndTypeCode(String phone) throws Exception {
		assertTrue(countDownView.isEnabled());
		// The click sends the code request; the toast below shows once the reply is back on the
		// main looper.
		countDownView.performClick();
		Host.await(() -> "短信已发送，请注意查收".equals(ShadowToast.getTextOfLatestToast()));
		// Stays unclickable while the count runs.
		assertFalse(countDownView.isClickable());
		// Reads the code the server sent to this phone.
		codeEdit.setText(host.sms(phone));
		// Cleared so a later toast wait can't match this toast.
		ShadowToast.reset();
	}

	@Test
	public void bindsAFirstPhone() throws Exception {
		open("first_bind");
		// Bind mode, for an account with no phone yet.
		panel.setIsBdPhone(false, null);
		assertEquals("绑定手机号", nextButton.getText().toString());
		phoneEdit.setText("13700001234");
		// The typed number is spaced 3-4-4.
		assertEquals("137 0000 1234", phoneEdit.getText().toString());
		sendAndTypeCode("13700001234");
		nextButton.performClick();
		// Waits for the bindPhone reply, which swaps in the success view.
		Host.await(() -> panel.findView("bd_phone_content_succ").getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, panel.findView("view_content").getVisibility());
		assertEquals("返     回", nextButton.getText().toString());
		nextButton.performClick();
		// Leaving the success view calls userBdPhoneDone.
		assertEquals("bdPhone", host.done);
	}

	@Test
	public void bindCallbackShowsTheSuccessView() throws Exception {
		open("bind_callback");
		panel.setIsBdPhone(false, null);
		// Drives the success path directly, with null data and no request sent.
		new AccountBdPhone.BindPhoneCallback(new AccountBdPhone.BindPhoneOwner(host.activity, panel, phoneEdit, codeEdit))
				.onSuccess(host.activity, null);
		assertEquals(View.GONE, panel.findView("view_content").getVisibility());
		assertEquals(View.VISIBLE, panel.findView("bd_phone_content_succ").getVisibility());
	}

	@Test
	public void refusesABadNumberAndAWrongCode() throws Exception {
		open("bad_bind");
		panel.setIsBdPhone(false, null);
		// The second digit 2 fails the mobile number check.
		phoneEdit.setText("12700001234");
		countDownView.performClick();
		assertEquals("手机号格式不正确", phoneEdit.getError().toString());
		// The server has no SMS for that phone, so none was requested.
		assertNull(host.sms("12700001234"));

		phoneEdit.setText("13700005678");
		sendAndTypeCode("13700005678");
		// The prefix makes the typed code wrong.
		codeEdit.setText("x" + codeEdit.getText());
		nextButton.performClick();
		Host.await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.VISIBLE, panel.findView("view_content").getVisibility());
		// No hook is called, and the form stays shown.
		assertEquals("", host.done);
	}

	@Test
	public void changesTheBoundPhoneAndRenamesThePhoneAccount() throws Exception {
		// A phone account, whose user name is the phone itself.
		open("13600001111");
		host.bind("13600001111", "13600001111");
		host.saveLogin("13600001111", "secret", "2");
		// Change mode, with the number already bound.
		panel.setIsBdPhone(true, "13600001111");
		TextView title = panel.findView("bd_phone_txt");
		// The title shows the masked bound number, and the form stays hidden until the first
		// click.
		assertEquals("您已绑定手机号 136****1111", title.getText().toString());
		assertEquals(View.GONE, panel.findView("view_content").getVisibility());

		nextButton.performClick();
		assertEquals("136****1111", phoneEdit.getText().toString());
		// The old number shows masked and locked; its code is verified first.
		assertFalse(phoneEdit.isEnabled());
		sendAndTypeCode("13600001111");
		nextButton.performClick();
		// Waits for the old number's check before the new number is asked for.
		Host.await(() -> "新手机号认证".equals(title.getText().toString()));
		assertEquals("立即修改", nextButton.getText().toString());
		assertFalse(countDownView.isEnabled());

		phoneEdit.setText("13600002222");
		sendAndTypeCode("13600002222");
		nextButton.performClick();
		// Waits for the alert that the change shows.
		Host.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(View.VISIBLE, panel.findView("bd_phone_content_succ").getVisibility());
		assertEquals("您的手机号换绑成功,该手机号已作为您的新账号",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The saved login moves from the old number to the new one.
		assertNull(LoginUserDao.getInstance().queryByUserName("13600001111"));
		assertNotNull(LoginUserDao.getInstance().queryByUserName("13600002222"));
		nextButton.performClick();
		assertEquals("bdPhone", host.done);
	}

	@Test
	public void serviceLinkClosesThePanelAndAsksForService() throws Exception {
		open("service");
		panel.setIsBdPhone(false, null);
		TextView serviceText = panel.findView("tv_kefu");
		Spanned text = (Spanned) serviceText.getText();
		ServiceLinkSpan span = text.getSpans(0, text.length(), ServiceLinkSpan.class)[0];
		// The span covers exactly the service words.
		assertEquals("联系客服", text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString());
		span.onClick(serviceText);
		assertEquals("bdPhone", host.done);
		// Besides the done hook, the click broadcasts turn_kf.
		assertEquals("turn_kf", shadowOf(host.activity).getBroadcastIntents().get(0).getAction());
	}
}
