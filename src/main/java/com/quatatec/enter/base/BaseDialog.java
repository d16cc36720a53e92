/*
 * Builds a titleless dialog from a layout named at run time and finds its views by resource name.
 */
package com.quatatec.enter.base;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import com.quatatec.enter.Utils.ResourceUtil;

/**
 * A dialog made from a layout by name.
 */
public class BaseDialog extends Dialog {

	public BaseDialog(Context context, String layoutName) {
		super(context);
		// Must come before setContentView, because a window refuses feature requests once content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(ResourceUtil.getLayoutId(context, layoutName));
	}

	public <T extends View> T findView(String name) {
		// Searches the whole window, so any view of the layout is found.
		return ResourceUtil.findView(getContext(), getWindow().getDecorView(), name);
	}
}
