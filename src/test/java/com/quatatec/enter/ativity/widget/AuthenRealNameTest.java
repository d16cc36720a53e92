/*
 * Robolectric test that drives AuthenRealName through its form. Two bad inputs are refused with a
 * toast while the success panel stays hidden. A valid name and ID then show the success panel and
 * relabel the next button, whose click reports "auth" through the callback set on host.
 */
package com.quatatec.enter.ativity.widget;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.quatatec.enter.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AuthenRealNameTest {

	@Test
	public void verifiesARealName() throws Exception {
		Host host = new Host("real_name");
		AuthenRealName view = host.show(new AuthenRealName(host.activity));
		view.setCallBackUserDone(host);
		EditText nameEdit = view.findView("user_name");
		EditText codeEdit = view.findView("user_code");
		Button nextButton = view.findView("to_next_btn");

		nameEdit.setText("张三");
		codeEdit.setText("44030019900101123X");
		// This ID ends in X and is refused; the accepted one below is all digits.
		nextButton.performClick();
		assertEquals("身份证号格式不正确", ShadowToast.getTextOfLatestToast());
		nameEdit.setText("Tom");
		nextButton.performClick();
		// With both the name and the ID wrong, the latest toast is the name message.
		assertEquals("姓名格式不正确", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, view.findView("auth_content_succ").getVisibility());

		nameEdit.setText(" 张三 ");
		codeEdit.setText("440300199001011238");
		nextButton.performClick();
		Host.await(() -> view.findView("auth_content_succ").getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, view.findView("view_content").getVisibility());
		assertEquals("返     回", nextButton.getText().toString());
		nextButton.performClick();
		assertEquals("auth", host.done);
	}
}
