/*
 * One method per widget, so the host can tell which flow finished.
 */
package com.quatatec.enter.im;

/**
 * The host's hooks, called when the user leaves a finished widget.
 */
public interface ICallBackUserDone {
	void userBdPhoneDone();

	void userAuthDone();

	void userResetPwdDone();
}
