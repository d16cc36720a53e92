/*
 * Shows short toasts from anywhere, using the application context stored by init.
 */
package toast;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
	private static Context appContext;

	/**
	 * The host calls it once at start.
	 */
	public static void init(Context context) {
		// The application context is stored, so no Activity is held.
		appContext = context.getApplicationContext();
	}

	public static void show(String msg) {
		Toast.makeText(appContext, msg, Toast.LENGTH_SHORT).show();
	}
}
