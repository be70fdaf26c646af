/*
 * Keyboard and device-id helpers. setOutsideHideKeyboard walks a view tree recursively and gives
 * every view that is not an EditText a touch listener calling hideKeyboard. hideKeyboard then
 * closes the soft input for whichever view of the activity has focus.
 */
package com.dalnolin.sdk.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class KeyboardUtil {

	/**
	 * The device's id (Settings.Secure.ANDROID_ID), sent as "did" at login.
	 */
	@SuppressLint("HardwareIds")
	public static String getDeviceId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * Hides the soft keyboard of the activity's focused view. Other contexts are ignored.
	 */
	public static void hideKeyboard(Context context) {
		// Needs an Activity for getCurrentFocus, so an application context does nothing; with no
		// focused view, nothing is hidden either.
		if (!(context instanceof Activity)) return;
		View focus = ((Activity) context).getCurrentFocus();
		if (focus != null) {
			InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}

	/**
	 * A touch on any view in the tree that is not an EditText hides the keyboard.
	 */
	public static void setOutsideHideKeyboard(final Context context, View view) {
		if (view == null) return;
		if (!(view instanceof EditText)) {
			// The listener returns false, so the touch is not consumed and the view still gets its
			// clicks and scrolls. It also replaces any touch listener set earlier on that view.
			view.setOnTouchListener((v, event) -> {
				hideKeyboard(context);
				return false;
			});
		}
		// The recursion enters every group, so EditTexts nested at any depth are reached, and only
		// they are skipped.
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				setOutsideHideKeyboard(context, group.getChildAt(i));
			}
		}
	}
}
