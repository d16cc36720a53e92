/*
 * Receives one text, such as a clicked ServiceLinkSpan's text.
 */
package com.quatatec.enter.im;

public interface ITextCallBackListener {
	void onResult(String text);
}
