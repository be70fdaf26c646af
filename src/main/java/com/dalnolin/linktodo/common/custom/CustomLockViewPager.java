/*
 * A ViewPager whose swiping can be switched off and whose page-scroll animation can be slowed or
 * sped up. While locked, both touch hooks return false, so swipes neither turn pages nor are
 * claimed by the pager. postInitViewPager swaps in a FactorScroller by reflection and has to run
 * before setScrollDurationFactor, since mScroller is set only there.
 */
package com.dalnolin.linktodo.common.custom;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Interpolator;

import java.lang.reflect.Field;

public class CustomLockViewPager extends ViewPager {

	private boolean mIsLock;
	private FactorScroller mScroller = null;

	public CustomLockViewPager(final Context context) {
		super(context);
	}

	public CustomLockViewPager(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(final MotionEvent event) {
		if (mIsLock) return false;
		return super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(final MotionEvent ev) {
		if (mIsLock)
			return false;
		else
			return super.onTouchEvent(ev);
	}

	// Replaces ViewPager's private scroller so the scroll duration can be scaled
	public void postInitViewPager() {
		try {
			Field scroller = ViewPager.class.getDeclaredField("mScroller");
			scroller.setAccessible(true);
			Field interpolator = ViewPager.class.getDeclaredField("sInterpolator");
			interpolator.setAccessible(true);

			mScroller = new FactorScroller(getContext(), (Interpolator) interpolator.get(null));
			// If a field lookup throws, the empty catch leaves mScroller null and the pager keeps
			// its default scroller.
			scroller.set(this, mScroller);
		} catch (Exception e) {
		}
	}

	public void setLock(final boolean isLock) {
		mIsLock = isLock;
	}

	public void setScrollDurationFactor(final double scale) {
		mScroller.setScrollDurationFactor(scale);
	}

}
