/*
 * Exercises MyUtil's phone, name and ID checks, and CountDownTextView's enabling rule inside
 * AccountBdPhone.
 */
package com.quatatec.enter.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.quatatec.enter.Host;
import com.quatatec.enter.ativity.widget.AccountBdPhone;
import com.quatatec.enter.viewmodel.others.CountDownTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The checks and the count-down rule that the widgets' jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	@Test
	public void phoneNumbers() {
		assertTrue(MyUtil.isMobileNO("13912345678"));
		// The second digit 2 is outside 3 to 9.
		assertFalse(MyUtil.isMobileNO("12912345678"));
		// Ten digits fail the whole-string match, and twelve do too.
		assertFalse(MyUtil.isMobileNO("1391234567"));
		assertFalse(MyUtil.isMobileNO("139123456789"));
		assertEquals("139****5678", MyUtil.fomartPhoneNumber("13912345678"));
	}

	@Test
	public void namesAndIdNumbers() {
		assertTrue(MyUtil.isChinaName("李四"));
		assertTrue(MyUtil.isChinaName("买买提·艾力"));
		assertFalse(MyUtil.isChinaName("李"));
		assertFalse(MyUtil.isChinaName("李4"));
		// The weighted sum is 180, 180 mod 11 is 4, so the check character is '8'.
		assertTrue(MyUtil.cardCodeVerify("440300199001011238"));
		// The weighted sum is 167, 167 mod 11 is 2, so the check character is 'X'.
		assertTrue(MyUtil.cardCodeVerify("11010519491231002X"));
		// Same first 17 digits with a wrong check character.
		assertFalse(MyUtil.cardCodeVerify("440300199001011237"));
		// Born on February 30, refused by the strict date parse.
		assertFalse(MyUtil.cardCodeVerify("110101199002300014"));
		// Month 13 is refused.
		assertFalse(MyUtil.cardCodeVerify("110101199013010012"));
		// Only 17 characters.
		assertFalse(MyUtil.cardCodeVerify("44030019900101123"));
	}

	@Test
	public void countDownIsEnabledByAWholeNumberAndNoRunningCount() throws Exception {
		Host host = new Host("count_down");
		AccountBdPhone panel = host.show(new AccountBdPhone(host.activity));
		EditText phoneEdit = panel.findView("phone_unm_edit");
		CountDownTextView countDown = panel.findView("count_down_tv");
		// The field is empty, so it doesn't hold 11 digits.
		assertFalse(countDown.isEnabled());
		phoneEdit.setText("1391234567");
		assertFalse(countDown.isEnabled());
		phoneEdit.setText("13912345678");
		assertTrue(countDown.isEnabled());
		final boolean[] stopped = {false};
		countDown.setOnCountDownStopListeners(() -> stopped[0] = true);
		countDown.start();
		// Runs the first tick, which sets the text.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("60秒后重发", countDown.getText().toString());
		assertFalse(countDown.isClickable());
		// A valid number during the count still leaves it disabled.
		phoneEdit.setText("13912345670");
		assertFalse(countDown.isEnabled());
		// Moves past the 60 seconds, so onFinish calls stop.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertTrue(countDown.isClickable());
		assertTrue(stopped[0]);
		assertEquals("获取验证码", countDown.getText().toString());
		// stop restores clicks but not the enabled state, so an edit is needed to recheck.
		phoneEdit.setText("13912345678");
		assertTrue(countDown.isEnabled());
	}
}
