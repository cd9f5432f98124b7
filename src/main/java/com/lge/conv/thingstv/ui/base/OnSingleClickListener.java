/*
 * Drops repeated taps on a view and passes only clicks spaced far enough apart to onSingleClick.
 */
package com.lge.conv.thingstv.ui.base;

import android.view.View;

public abstract class OnSingleClickListener implements View.OnClickListener {

    private static final long MIN_DELAY_MS = 1000;

    private long mLastClickTime;

    // Clicks that follow the previous one within MIN_DELAY_MS are ignored, as in
    // OnSingleItemClickListener.
    @Override
    public void onClick(View view) {
        long previousClickTime = mLastClickTime;
        // The time is stored even for ignored clicks: taps at 5000, 5600 and 6200 ms fire only the
        // first, since each gap is 600.
        long currentTime = mLastClickTime = System.currentTimeMillis();
        if (currentTime - previousClickTime >= MIN_DELAY_MS) {
            onSingleClick(view);
        }
    }

    protected abstract void onSingleClick(View view);
}
