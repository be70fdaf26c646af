/*
 * Small window and view helpers: turning the translucent status-bar flag on or off, resolving a
 * colour resource, and painting a view's background.
 */
package com.dalnolin.linktodo.util;

import android.app.Activity;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.WindowManager;

public class ViewHelper {

	/**
	 * Lets the layout draw under a translucent status bar, or clears that again.
	 */
	public static void setStatusBarTranslucent(Activity activity, boolean translucent) {
		if (translucent) {
			// addFlags and clearFlags change only this flag and leave the window's other flags as
			// they were.
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		} else {
			activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
	}

	public static int getColor(Context context, int colorRes) {
		// Takes a colour resource id and returns the resolved ARGB value, not the id.
		return ContextCompat.getColor(context, colorRes);
	}

	/**
	 * Fills a colour swatch.
	 */
	public static void setLayoutColorCode(View view, int color) {
		// Expects an ARGB colour value, not a resource id.
		view.setBackgroundColor(color);
	}
}
