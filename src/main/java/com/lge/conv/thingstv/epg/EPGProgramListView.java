/*
 * A horizontal scroll view with fling turned off that records a scroll state each time
 * computeScroll runs. The state comes from comparing the current scroll x with the previous one,
 * then is overridden at either end of the content. Moving toward larger x is recorded as LEFT and
 * toward smaller x as RIGHT. getScrollStatus returns null until the first computeScroll.
 */
package com.lge.conv.thingstv.epg;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class EPGProgramListView extends HorizontalScrollView {
    private static final String TAG = EPGProgramListView.class.getSimpleName();

    private DIRECTION mDirection;
    /**
     * Starting at -1 means the first computeScroll at x = 0 sees a positive difference before the
     * edge checks run.
     */
    private int mPrevScrollX = -1;

    private static final int ADD_DISTANCE = 5;

    public EPGProgramListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void fling(int velocityX) {
        // Flinging is disabled
    }

    public DIRECTION getScrollStatus() {
        return mDirection;
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        if (getScrollX() - mPrevScrollX > 0) {
            mDirection = DIRECTION.LEFT;
        } else if (getScrollX() - mPrevScrollX < 0) {
            mDirection = DIRECTION.RIGHT;
        }

        // The 5 px slack counts a near-end position as the end. Example: width 1000, range 3000, x
        // 1996 gives 3001 ≥ 3000, so the state is LEFT_NONE. This check runs before the x = 0
        // check.
        if (getScrollX() + getWidth() + ADD_DISTANCE >= computeHorizontalScrollRange()) {
            mDirection = DIRECTION.LEFT_NONE;
        } else if (getScrollX() == 0) {
            mDirection = DIRECTION.RIGHT_NONE;
        }

        mPrevScrollX = getScrollX();
    }

    public enum DIRECTION {
        LEFT, RIGHT, LEFT_NONE, RIGHT_NONE
    }

    public interface OnHorizontalScrollListener {
        void onHorizontalScrollStatus(DIRECTION status);
    }
}
