/*
 * A Scroller that multiplies the duration passed to the five-argument startScroll by a factor, 1
 * by default; for example 250 ms at factor 2 becomes 500, and the int cast drops fractions.
 */
package com.dalnolin.linktodo.common.custom;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class FactorScroller extends Scroller {

	private double mScrollFactor = 1; 

	public FactorScroller(final Context context, final Interpolator interpolator) {
		super(context, interpolator);
	}

	public FactorScroller(final Context context) {
		super(context);
	}

	public void setScrollDurationFactor(final double factor) {
		mScrollFactor = factor;
	}

	@Override
	public void startScroll(final int startX, final int startY, final int dx, final int dy, final int duration) {
		super.startScroll(startX, startY, dx, dy, (int) (duration * mScrollFactor));
	}

}
