/*
 * Opens a confirm box with a message, an optional icon and one or two buttons, hosted by
 * DialogManager under the tag MESSAGE_BOX so a new box replaces one still open. The other
 * overloads forward to the seven-argument open, filling in null button texts, icon 0 and the
 * button count. Each button calls its listener method, if a listener was given, then cancels the
 * dialog; closing it any other way calls neither method.
 */
package com.dalnolin.linktodo.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalnolin.linktodo.R;
import com.dalnolin.linktodo.application.AppUtils;
import com.dalnolin.linktodo.common.custom.DialogManager;
import com.dalnolin.linktodo.common.custom.DialogManager.DialogCallback;
import com.dalnolin.sdk.font.FontUtils;
import com.dalnolin.sdk.util.StringUtils;

public class MessageBox {

	public interface MessageBoxListener {
		void OnYes();
		void OnNo();
	}

	public static void open(final Context context, final String msg, final MessageBoxListener listener) {
		open(context, msg, null, null, 0, true, listener);
	}

	public static void openSingle(final Context context, final String msg, final MessageBoxListener listener) {
		open(context, msg, context.getString(R.string.ok), null, 0, false, listener);
	}

	// Note the argument order: the button text comes before the message here.
	public static void openSingle(final Context context, final String yes, final String msg, final MessageBoxListener listener) {
		open(context, msg, yes, null, 0, false, listener);
	}

	public static void open(final Context context, final String msg, final String yes, final String no, final MessageBoxListener listener) {
		open(context, msg, yes, no, 0, true, listener);
	}

	public static void open(final Context context, final String msg, final String yes, final String no, final int IconRes, final MessageBoxListener listener) {
		open(context, msg, yes, no, IconRes, true, listener);
	}

	public static void open(final Context context, final String msg, final String yes, final String no, final int IconRes, final boolean twoButton, final MessageBoxListener listener) {
		DialogManager.showDialog(context, R.layout.dialog_messagebox_base, "MESSAGE_BOX", new DialogCallback() {

			@Override
			public void onCreatedView(final Dialog dialog, final String tag) {
				LinearLayout frame = dialog.findViewById(R.id.layout_root);

				TextView tvMsg = dialog.findViewById(R.id.tv_msg);
				tvMsg.setText(msg);

				// Only a positive resource id shows the icon; 0, which the shorter overloads pass,
				// leaves the icon view untouched.
				if (IconRes > 0) {
					ImageView iv = dialog.findViewById(R.id.iv_icon);
					iv.setImageResource(IconRes);
					iv.setVisibility(View.VISIBLE);
				}

				FontUtils.setViewGroupFont(frame, AppUtils.getDefaultFont(context), 15, View.class);

				Button btnOk   = frame.findViewById(R.id.btn_ok);
				Button btnCanc = frame.findViewById(R.id.btn_cancel);
				FontUtils.setFontSize(btnOk, 15);
				FontUtils.setFontSize(btnCanc, 15);

				// Null or empty labels keep the button texts from the layout, which the overloads
				// passing null rely on.
				if (StringUtils.isNotEmpty(yes)) btnOk.setText(yes);
				if (StringUtils.isNotEmpty(no)) btnCanc.setText(no);

				if (!twoButton) {
					// With one button only btn_ok remains, so OnNo is never called.
					btnCanc.setVisibility(View.GONE);
				}

                btnOk.setOnClickListener(v -> {
					if (listener != null) listener.OnYes();
					// The listener runs before cancel, while the dialog is still showing.
					dialog.cancel();
				});

                btnCanc.setOnClickListener(v -> {
					if (listener != null) listener.OnNo();
					dialog.cancel();
				});
			}

			@Override
			public void onDestroyedView(final Dialog dialog, final String tag) {
			}
		});
	}
}
