/*
 * Shows custom toasts built from an inflated layout with the app's default font, centred text and
 * an optional image. One static Toast is kept, and each call cancels the previous one first, so a
 * new toast replaces the last. The public show overloads differ only in gravity and whether the
 * image is shown; all use the short duration.
 */
package com.dalnolin.linktodo.common.custom;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnolin.linktodo.R;
import com.dalnolin.linktodo.application.AppUtils;
import com.dalnolin.sdk.font.FontUtils;
import com.dalnolin.sdk.util.StringUtils;

public class ToastHelper {

	static Toast toast;

	private static Toast showToast(final Context context, final int layoutId, final int gravity, final String text, final int duration, final boolean image) {
		if (toast != null) {
			toast.cancel();
			toast = null;
		}

		// For text that fails StringUtils.isNotEmpty nothing is shown and, since the old toast was
		// already cleared, null is returned.
		if (StringUtils.isNotEmpty(text)) {
			ViewGroup layout = (ViewGroup) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(layoutId, null);

			FontUtils.setViewGroupFont(layout, AppUtils.getDefaultFont(context), AppUtils.SIZE_FONT_DEFAULT, View.class);

			TextView tvText = layout.findViewById(R.id.tv_text);
			tvText.setGravity(Gravity.CENTER);
            tvText.setText(text);

            if (image) {
            	ImageView iv = layout.findViewById(R.id.iv_image);
            	iv.setVisibility(View.VISIBLE);
            }

            toast = new Toast(context);
            toast.setGravity(gravity, 0, 0);
            toast.setDuration(duration);
            toast.setView(layout);
            toast.show();

            // Tapping the toast dismisses it
            layout.setOnTouchListener(new View.OnTouchListener() {

    			@Override
    			public boolean onTouch(final View v, final MotionEvent event) {
    				// Cancels whatever the static field holds at tap time, the newest toast;
    				// returning false leaves the touch unconsumed.
    				toast.cancel();
    				return false;
    			}
    		});
        }

		return toast;
	}

	public static Toast show(final Context context, final String text) {
		return showToast(context, R.layout.layout_toast_dafault, Gravity.CENTER, text, Toast.LENGTH_SHORT, false);
	}

	public static Toast show(final Context context, final String text, final boolean image) {
		return showToast(context, R.layout.layout_toast_dafault, Gravity.CENTER, text, Toast.LENGTH_SHORT, image);
	}

	public static Toast show(final Context context, final String text, final int gravity) {
		return showToast(context, R.layout.layout_toast_dafault, gravity, text, Toast.LENGTH_SHORT, false);
	}

}
