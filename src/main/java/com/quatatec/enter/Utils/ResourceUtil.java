/*
 * Resolves layout, string and view ids by resource name at run time, against the package of the
 * given context.
 */
package com.quatatec.enter.Utils;

import android.content.Context;
import android.view.View;

/**
 * Looks resources up by name in the host's package.
 */
public class ResourceUtil {

	public static int getLayoutId(Context context, String name) {
		return getId(context, name, "layout");
	}

	public static String getString(Context context, String name) {
		// getIdentifier returns 0 for an unknown name, and getString then throws
		// Resources.NotFoundException.
		return context.getString(getId(context, name, "string"));
	}

	public static <T extends View> T findView(Context context, View root, String idName) {
		// Searches only root and the views below it.
		return root.findViewById(getId(context, idName, "id"));
	}

	private static int getId(Context context, String name, String type) {
		// The lookup runs by name on every call.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
