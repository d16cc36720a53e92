/*
 * Wraps click handling so subclasses implement onSafeClick instead of onClick.
 */
package com.quatatec.enter.viewmodel;

import android.os.SystemClock;
import android.view.View;

/**
 * Ignores a click that comes within a second of the last one it let through.
 */
public abstract class SafeClickListener implements View.OnClickListener {
	private static final long MIN_CLICK_DELAY_TIME = 1000;
	/**
	 * Starts one delay in the past, so the first click passes even when the clock reads 0.
	 */
	private long lastClickTime = -MIN_CLICK_DELAY_TIME;

	protected abstract void onSafeClick(View v);

	@Override
	public void onClick(View v) {
		long now = SystemClock.elapsedRealtime();
		// With clicks at 1000, 1500 and 2000 ms, the second is dropped and doesn't reset the time,
		// so the third passes.
		if (now - lastClickTime >= MIN_CLICK_DELAY_TIME) {
			lastClickTime = now;
			onSafeClick(v);
		}
	}
}
