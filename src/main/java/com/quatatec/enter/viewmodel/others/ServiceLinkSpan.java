/*
 * A clickable span carrying a fixed text that it reports to a listener.
 */
package com.quatatec.enter.viewmodel.others;

import android.text.style.ClickableSpan;
import android.view.View;

import com.quatatec.enter.im.ITextCallBackListener;

/**
 * A link in a text that hands its text to the listener when clicked.
 */
public class ServiceLinkSpan extends ClickableSpan {
	private final String text;
	private final ITextCallBackListener listener;

	public ServiceLinkSpan(String text, ITextCallBackListener listener) {
		this.text = text;
		this.listener = listener;
	}

	@Override
	public void onClick(View widget) {
		// Reports the text given at construction, not the widget's, and needs a non-null listener.
		listener.onResult(text);
	}
}
