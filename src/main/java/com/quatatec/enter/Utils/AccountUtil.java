/*
 * Stores and reads the current account's user name in the private preferences file "account".
 * UserApi reads it back for its requests.
 */
package com.quatatec.enter.Utils;

import android.content.Context;

/**
 * 当前账号, kept in SharedPreferences.
 */
public class AccountUtil {
	private static final String PREFS = "account";
	private static final String KEY_USER_NAME = "userName";

	public static String getUserName(Context context) {
		// Returns "" when no name was ever stored.
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_USER_NAME, "");
	}

	public static void setUserName(Context context, String userName) {
		// apply writes to disk in the background but updates the in-memory value at once, so an
		// immediate getUserName sees the new name.
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_USER_NAME, userName).apply();
	}
}
