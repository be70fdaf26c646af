/*
 * A SwipeRefreshLayout that can block touches to its content while a refresh runs. startRefreshing
 * sets mIsRefreshing, and setRefreshing(false) or a new listener clears it; setRefreshing(true)
 * alone leaves the flag unchanged. Only the XML constructor applies the white spinner on the
 * accent background.
 */
package com.dalnolin.linktodo.common.custom;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.dalnolin.linktodo.R;
import com.dalnolin.linktodo.util.ViewHelper;

public class CustomSwipeRefreshLayout extends SwipeRefreshLayout {

    boolean mIsRefreshing;

    public CustomSwipeRefreshLayout(final Context context) {
        super(context);
    }

    public CustomSwipeRefreshLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        setColorSchemeResources(R.color.white);
        setProgressBackgroundColorSchemeColor(ViewHelper.getColor(context, R.color.colorAccent));
    }

    // Swallow touches while a refresh is in progress
    @Override
    public boolean onInterceptTouchEvent(final MotionEvent ev) {
        // Returning true claims the whole gesture for this layout, so child views get no touches
        // until the flag clears.
        if (mIsRefreshing) return true;
        else return super.onInterceptTouchEvent(ev);
    }

    @Override
    public void setOnRefreshListener(final OnRefreshListener listener) {
        super.setOnRefreshListener(listener);
        mIsRefreshing = false;
    }

    @Override
    public void setRefreshing(final boolean refreshing) {
        super.setRefreshing(refreshing);
        if (!refreshing) mIsRefreshing = false;
    }

    public void startRefreshing() {
        mIsRefreshing = true;
    }

}
