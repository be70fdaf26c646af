/*
 * Shows or hides one loading dialog under the tag LOADING through DialogManager, so a new show
 * replaces any loading dialog already open. The dialog cannot be cancelled, does not dim the
 * screen, and keeps its frame invisible until an animation, delayed by startDelay, fades and grows
 * it in over 300 ms. bRunning is true from a show call until the dialog's view is destroyed or
 * show(false) runs.
 */
package com.dalnolin.linktodo.common.custom;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;

import com.dalnolin.linktodo.R;
import com.dalnolin.linktodo.application.AppUtils;

public class LoadingDialog {

	static boolean bRunning;

	public static synchronized void show(final Context context, final boolean show) {
		show(context, show, AppUtils.TIME_LOADING_START_DELAY);
	}

	public static synchronized void show(final Context context, final boolean show, final int startDelay) {
		if (show) {
			if (context == null) return;

			bRunning = true;
			DialogManager.showDialog(context, R.layout.dialog_loading, "LOADING", new DialogManager.DialogCallback() {

				ObjectAnimator mAnimation;

				@Override
				public void onCreatedView(final Dialog dialog, final String tag) {
					// Set again here: a dialog this one replaces clears the flag when it goes.
					bRunning = true;
					Window window = dialog.getWindow();
					window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

					dialog.setCancelable(false);

					final LinearLayout frame = dialog.findViewById(R.id.layout_frame);
					// Hidden until the animation actually starts, so a load that finishes within
					// startDelay never shows the frame.
					frame.setVisibility(View.INVISIBLE);

					mAnimation = ObjectAnimator.ofPropertyValuesHolder(
						frame,
						PropertyValuesHolder.ofFloat("scaleY", 0.0f, 1.0f),
						PropertyValuesHolder.ofFloat("alpha", 0.0f, 1.0f)
					);
					mAnimation.setInterpolator(new LinearInterpolator());
					mAnimation.setDuration(300);
					mAnimation.setStartDelay(startDelay);
					mAnimation.addListener(new Animator.AnimatorListener() {
						@Override
						public void onAnimationCancel(Animator animation) {
						}
						@Override
						public void onAnimationEnd(Animator animation) {
						}
						@Override
						public void onAnimationRepeat(Animator animation) {
						}
						@Override
						public void onAnimationStart(Animator animation) {
							// The frame turns visible at start, when scaleY and alpha are both 0,
							// so it appears already animating rather than at full size.
							frame.setVisibility(View.VISIBLE);
						}
					});
					mAnimation.start();
				}

				@Override
				public void onDestroyedView(final Dialog dialog, final String tag) {
					if (mAnimation != null) {
						// Cancelling keeps a pending or running animation from touching the frame
						// after the dialog is gone.
						mAnimation.cancel();
					}

					bRunning = false;
				}

			});
		} else {
			DialogManager.closeDialog(context, "LOADING");
			bRunning = false;
		}
	}

}
