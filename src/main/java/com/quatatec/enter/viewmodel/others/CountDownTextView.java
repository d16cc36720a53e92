/*
 * Two inputs decide the enabled state: hasStart, set by start and cleared by stop, and the phone
 * field's digits, rechecked on each edit. start blocks clicks and runs a CountDownTimer whose
 * ticks rewrite the text. The timer's finish calls stop, which restores the text and clicks and
 * notifies the stop listener.
 */
package com.quatatec.enter.viewmodel.others;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.TextView;

/**
 * 获取验证码按钮: start() counts 60 s down on its text and takes no click until the count ends or
 * stop() is called. With a phone field it is enabled only while that field holds 11 digits and no
 * count runs.
 */
public class CountDownTextView extends TextView {
	private static final int COUNT_SECONDS = 60;
	private CountDownTimer timer;
	private boolean hasStart = false;
	private OnCountDownStopListener stopListener;

	public interface OnCountDownStopListener {
		void onCountDownStop();
	}

	public CountDownTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPhoneEditText(final EditText phoneEditText) {
		phoneEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				refreshEnabled(s);
			}
		});
		// Checked at once, so the state matches text already in the field.
		refreshEnabled(phoneEditText.getText());
	}

	private void refreshEnabled(CharSequence phone) {
		// Spaces are stripped first, so "139 1234 5678" counts as 11 digits.
		setEnabled(!hasStart && phone.toString().replaceAll(" ", "").matches("\\d{11}"));
	}

	public void start() {
		hasStart = true;
		// Clicks are blocked through clickability, so an edit to the phone field that re-enables
		// the view doesn't bring them back.
		setClickable(false);
		timer = new CountDownTimer(COUNT_SECONDS * 1000L, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				// Rounds up: 59,001 ms left shows 60 and 500 ms shows 1, so 0 never appears before
				// onFinish.
				setText((millisUntilFinished + 999) / 1000 + "秒后重发");
			}

			@Override
			public void onFinish() {
				// A count that runs out goes through stop, so it ends the same way as one stopped
				// by hand.
				stop();
			}
		}.start();
	}

	public void stop() {
		// With no count running, only the text, flags and listener call take effect.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		hasStart = false;
		setText("获取验证码");
		// Enabled is not rechecked here; the phone field's next change sets it.
		setClickable(true);
		if (stopListener != null) {
			stopListener.onCountDownStop();
		}
	}

	public void setHasStart(boolean hasStart) {
		// Changes only the flag refreshEnabled reads; no timer starts or stops.
		this.hasStart = hasStart;
	}

	public void setOnCountDownStopListeners(OnCountDownStopListener listener) {
		this.stopListener = listener;
	}
}
