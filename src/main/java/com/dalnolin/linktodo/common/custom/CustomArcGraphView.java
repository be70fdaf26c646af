/*
 * Draws a circular progress ring: a full circle as the track and, over it, an arc from the top
 * whose sweep is percent divided by max of a full turn. Both strokes share one width and round
 * caps, and setColorCircle gives them one color, with the track optionally semitransparent.
 * setPercent stores the values and calls invalidate, so the next onDraw repaints with them; the
 * bounding oval is cached and dropped by onSizeChanged.
 */
package com.dalnolin.linktodo.common.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.dalnolin.linktodo.util.DisplayHelper;

public class CustomArcGraphView extends View {

	private RectF mOvals;
	private Paint mPaintLine;

	private int mBarSize;
	private float mPercentage = 0.0f;
	private int mMaxPercentage = 100;
	private Paint mPaintBackFrame;

	public CustomArcGraphView(final Context context, final AttributeSet attrs) {
		super(context, attrs);

		mBarSize = DisplayHelper.DPToPixel(context, 4.0f);

		mPaintLine = new Paint();
		mPaintLine.setStyle(Paint.Style.STROKE);
		mPaintLine.setAntiAlias(true);
		mPaintLine.setStrokeCap(Paint.Cap.ROUND);
		mPaintLine.setStrokeWidth(mBarSize);

		mPaintBackFrame = new Paint();
		mPaintBackFrame.setStyle(Paint.Style.STROKE);
		mPaintBackFrame.setAntiAlias(true);
		mPaintBackFrame.setStrokeCap(Paint.Cap.ROUND);
		mPaintBackFrame.setStrokeWidth(mBarSize);
	}

	@Override
	protected void onDraw(final Canvas canvas) {
		super.onDraw(canvas);

		// Inset the oval by half the stroke so the arc is not clipped
		int halfOffset = mBarSize / 2;
		if (getWidth() > 0) {
			// Bounds are computed on the first draw with a nonzero width, and again after a size
			// change.
			if (mOvals == null) {
				mOvals = new RectF(
						halfOffset,
						halfOffset,
						getWidth() - halfOffset,
						getHeight() - halfOffset
				);
			}

			// Sweep in degrees, computed in float: max 10 and percent 3 give 360 * 3 / 10 = 108,
			// drawn clockwise from -90, the top of the circle.
			final float mAngle = 360f * mPercentage / mMaxPercentage;
			canvas.drawArc(mOvals, -90, 360, false, mPaintBackFrame);
			canvas.drawArc(mOvals, -90, mAngle, false, mPaintLine);
		}
	}

	@Override
	protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mOvals = null;
	}

	public void setColorCircle (final int color, final boolean alpha) {
		mPaintBackFrame.setColor(color);
		// setColor also sets alpha from the color, so this has to come after it; 130 of 255 leaves
		// the track about half opaque.
		if (alpha) mPaintBackFrame.setAlpha(130);

		mPaintLine.setColor(color);
	}

	public void setPercent (final int max, final int percent) {
		mMaxPercentage = max;
		mPercentage = percent;
		invalidate();
	}

}
