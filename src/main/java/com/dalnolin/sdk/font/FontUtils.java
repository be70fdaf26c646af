/*
 * Applies custom typefaces and text sizes to text views, either one view at a time or by walking a
 * whole view tree. Typefaces are loaded from the app's assets under the fonts folder. Sizes are
 * always set in density-independent units, so a size of 14 renders as 14dp.
 */
package com.dalnolin.sdk.font;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

public class FontUtils {

	/**
	 * Builds a new Typeface on every call from the path "fonts/" + fontName, so fontName must
	 * include its file extension; for example "title.ttf" loads "fonts/title.ttf".
	 */
	public static Typeface getFont(Context context, String fontName) {
		return Typeface.createFromAsset(context.getAssets(), "fonts/" + fontName);
	}

	public static void setFont(Context context, TextView view, String fontName, int attr) {
		view.setTypeface(getFont(context, fontName), attr);
	}

	public static void setFontSize(TextView view, int size) {
		view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
	}

	/**
	 * str is placed inside the tags without escaping, so any markup it contains is parsed as HTML
	 * as well.
	 */
	public static Spanned setUnderlineText(String str) {
		return Html.fromHtml("<u>"+str+"</u>");
	}

	/**
	 * Recurses into nested groups. A TextView is styled when any listed class is View, Button,
	 * CompoundButton, TextView or EditText, whatever the view's own type; passing Button.class
	 * therefore styles EditTexts as well. A null typeface leaves the typeface unchanged, and a
	 * fontSize of zero or less leaves the size unchanged. With no classes passed, the inner loop
	 * never runs, so nothing is styled.
	 */
	public static void setViewGroupFont(ViewGroup vg, Typeface typeface, int fontSize, Class<?>... controlIncluded) {
		if (vg == null || !(vg instanceof ViewGroup))
			return;

		int childCount = vg.getChildCount();
		for(int i = 0; i < childCount; i++) {
			View view = vg.getChildAt(i);

			for(Class<?> clz : controlIncluded) {
				if (view instanceof TextView) {
					if (clz == View.class ||
							clz == Button.class ||
							clz == CompoundButton.class ||
							clz == TextView.class ||
							clz == EditText.class) {
						if (typeface != null)
							((TextView) view).setTypeface(typeface);
						if (fontSize > 0)
							((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
					}
				} else if (view instanceof ViewGroup)
					setViewGroupFont((ViewGroup)view, typeface, fontSize, controlIncluded);
			}
		}
	}
}
