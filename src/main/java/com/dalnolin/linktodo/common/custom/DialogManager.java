/*
 * Shows and closes full-width, untitled dialogs with transparent window backgrounds, each hosted
 * in a CallbackDialogFragment found by a tag. showDialog flushes pending transactions, removes any
 * fragment with the same tag and adds a new one, so a new dialog replaces an open one with that
 * tag; closeDialog dismisses and removes it. The fragment reports to a DialogCallback once its
 * dialog exists and after its view is torn down, passing the tag. Both entry points are
 * synchronized on the class and expect the context to be an Activity.
 */
package com.dalnolin.linktodo.common.custom;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

public class DialogManager {

	private static final String TAG = "TAG";
	private static final String LAYOUT = "LAYOUT";

	public interface DialogCallback {
		void onCreatedView(final Dialog dialog, final String tag);
		void onDestroyedView(final Dialog dialog, final String tag);
	}

	public static class CallbackDialogFragment extends DialogFragment {

		private int mLayout;
		private String mTag;
		private Dialog mDialog;
		private DialogCallback mListener;

		public static CallbackDialogFragment newInstance(final int layout, final String tag, final DialogCallback listener) {
			CallbackDialogFragment frag = new CallbackDialogFragment();

			Bundle args = new Bundle();
			args.putInt(LAYOUT, layout);
			args.putString(TAG, tag);
			frag.setArguments(args);

			// The listener lives only in this field, not in the arguments, so a fragment the
			// system recreates has none and the null checks below skip the callbacks.
			frag.mListener = listener;
			return frag;
		}

		@Override
		public void onActivityCreated(final Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);

			mDialog = getDialog();
			if (mListener != null) {
				mListener.onCreatedView(mDialog, mTag);
			}
		}

		@Override
		public Dialog onCreateDialog(final Bundle savedInstanceState) {
			// Layout and tag come from the arguments on first creation and from the saved state
			// after recreation, matching what onSaveInstanceState writes.
			if (savedInstanceState == null) {
				mTag    = getArguments().getString(TAG);
				mLayout = getArguments().getInt(LAYOUT);
			} else {
				mTag    = savedInstanceState.getString(TAG);
				mLayout = savedInstanceState.getInt(LAYOUT);
			}

			Dialog dialog = new Dialog(getActivity());
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

			Window window = dialog.getWindow();
			window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.setContentView(getArguments().getInt(LAYOUT));

			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			lp.copyFrom(window.getAttributes());
			lp.width  = WindowManager.LayoutParams.MATCH_PARENT;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			window.setAttributes(lp);

			return dialog;
		}

		@Override
		public void onDestroyView() {
			if (getDialog() != null && getRetainInstance()) {
				// With the dismiss message cleared, closing the dialog during this teardown does
				// not trigger the fragment's own dismissal, so a retained fragment survives.
				getDialog().setDismissMessage(null);
			}
			super.onDestroyView();

			if (mListener != null) {
				mListener.onDestroyedView(mDialog, mTag);
			}
		}

		@Override
		public void onSaveInstanceState(final Bundle outState) {
			super.onSaveInstanceState(outState);
			outState.putInt(LAYOUT, mLayout);
			outState.putString(TAG, mTag);
		}

	}

	// A fragment still waiting in an earlier commit is added first, so a lookup by tag finds it.
	private static void executePending(final FragmentManager fm) {
		try {
			fm.executePendingTransactions();
		} catch (Exception e) {
		}
	}

	public static synchronized void showDialog(final Context context, final int layout, final String tag, final DialogCallback listener) {
		if (context == null) return;

		// Throws ClassCastException unless context is an Activity; nothing here catches it.
		FragmentManager fm = ((Activity)context).getFragmentManager();
		executePending(fm);
		FragmentTransaction ft = fm.beginTransaction();
		Fragment prev = fm.findFragmentByTag(tag);
		if (prev != null) {
			try {
				ft.remove(prev);
			} catch (Exception e) {
			}
		}

		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		try {
			ft.add(CallbackDialogFragment.newInstance(layout, tag, listener), tag);
			// Commits even after the activity has saved its state; such a transaction can be lost
			// if the activity is later restored.
			ft.commitAllowingStateLoss();
		} catch (Exception e) {
		}
	}

	public static synchronized void closeDialog(final Context context, final String tag) {
		if (context == null) return;

		FragmentManager fm = ((Activity)context).getFragmentManager();
		executePending(fm);
		FragmentTransaction ft = fm.beginTransaction();
		if (ft != null) {
			Fragment prev = fm.findFragmentByTag(tag);	
			if (prev != null) {
				try {
					((DialogFragment) prev).dismissAllowingStateLoss();
				} catch (Exception e) {
					return;
				} finally {
					// The finally block runs even after the catch returns, so the fragment is
					// removed and the commit made whether or not the cast or the dismissal failed.
					ft.remove(prev);
					ft.commitAllowingStateLoss();
				}
			}
		}
	}

}
