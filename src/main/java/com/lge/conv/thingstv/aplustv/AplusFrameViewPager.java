/*
 * Turns a single flag into a switch on both touch entry points of ViewPager, leaving page changes
 * made in code untouched.
 */
package com.lge.conv.thingstv.aplustv;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/** A ViewPager whose swiping can be turned off; setCurrentItem still turns its pages. */
public class AplusFrameViewPager extends ViewPager {
    private boolean mPagingEnabled = true;

    public AplusFrameViewPager(Context context) {
        super(context);
    }

    public AplusFrameViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean enabled) {
        mPagingEnabled = enabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // When paging is disabled, super is never called, so the pager starts no drag and reports
        // the touch as unhandled.
        return mPagingEnabled && super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Because it also declines to intercept, child views keep getting the gesture.
        return mPagingEnabled && super.onInterceptTouchEvent(ev);
    }
}
