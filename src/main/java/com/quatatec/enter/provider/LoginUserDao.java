/*
 * Keeps saved logins in one SQLite table keyed by user name, behind a single shared instance. init
 * creates the open helper, and the table is made on the first open. insert replaces any row with
 * the same name and opens the helper itself if needed. queryByUserName and delete use the helper
 * as init left it, so init must run before them.
 */
package com.quatatec.enter.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.quatatec.enter.bean.LoginUserBean;

/**
 * 已保存的登录账号, one row per user name, in SQLite.
 */
public class LoginUserDao {
	private static final String TABLE = "login_user";
	/**
	 * Created eagerly; getInstance always returns this one object.
	 */
	private static final LoginUserDao INSTANCE = new LoginUserDao();
	private SQLiteOpenHelper helper;

	public static LoginUserDao getInstance() {
		return INSTANCE;
	}

	/**
	 * Opens the database with the application context; the host calls it once at start, and
	 * insert calls it when the host has not.
	 */
	public synchronized void init(Context context) {
		// Uses the application context, so the helper holds no Activity. Version 1 with an empty
		// upgrade step.
		helper = new SQLiteOpenHelper(context.getApplicationContext(), "login_user.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE " + TABLE + " (user_name TEXT PRIMARY KEY, password TEXT, account_type TEXT)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	public LoginUserBean queryByUserName(String userName) {
		// Needs init first. try-with-resources closes the cursor on every path.
		try (Cursor cursor = helper.getReadableDatabase().query(TABLE, new String[] {"user_name", "password", "account_type"},
				"user_name = ?", new String[] {userName}, null, null, null)) {
			if (!cursor.moveToFirst()) {
				// No row for that name.
				return null;
			}
			LoginUserBean bean = new LoginUserBean();
			// Indexes 0 to 2 follow the projection order above.
			bean.userName = cursor.getString(0);
			bean.password = cursor.getString(1);
			bean.accountType = cursor.getString(2);
			return bean;
		}
	}

	public void insert(Context context, LoginUserBean bean) {
		if (helper == null) {
			init(context);
		}
		ContentValues values = new ContentValues();
		values.put("user_name", bean.userName);
		values.put("password", bean.password);
		values.put("account_type", bean.accountType);
		// Saving a name that already exists replaces its row, so a name never has more than one
		// row.
		helper.getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public void delete(String userName) {
		// Deleting a name that has no row changes nothing.
		helper.getWritableDatabase().delete(TABLE, "user_name = ?", new String[] {userName});
	}
}
