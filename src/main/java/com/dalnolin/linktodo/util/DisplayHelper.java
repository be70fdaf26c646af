/*
 * Converts dp to pixels using the display density and truncates the result; for example, 18 dp at
 * density 2 gives 36.
 */
package com.dalnolin.linktodo.util;

import android.content.Context;
import android.util.TypedValue;

public class DisplayHelper {

	public static int DPToPixel(Context context, float dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}
}
