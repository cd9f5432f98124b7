/*
 * Keeps an activity's content sized to the visible window area, so it shrinks and grows as that
 * area changes, for example when the soft keyboard covers part of the screen. The static entry
 * point creates an instance, which hooks a global layout listener onto the first child of the
 * content frame. On each layout pass the listener measures the visible frame and resizes that
 * child only when the height differs from the last one seen.
 */
package com.lge.conv.thingstv;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;

public class KeyboardAssistance {
    private View mChildOfContent;
    private int mPrevUsableHeight;
    private FrameLayout.LayoutParams mFrameLayoutParams;

    /**
     * The instance is not returned; it stays reachable through the listener registered on the view
     * tree.
     */
    public static void assistActivity(Activity activity) {
        new KeyboardAssistance(activity);
    }

    private KeyboardAssistance(Activity activity) {
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        mChildOfContent = content.getChildAt(0);
        mFrameLayoutParams = (FrameLayout.LayoutParams) mChildOfContent.getLayoutParams();
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(this::possiblyResizeChildOfContent);
    }

    private void possiblyResizeChildOfContent() {
        int usableHeight = computeUsableHeight();
        // Comparing against the previous height stops requestLayout from firing again on the
        // layout pass it triggers itself.
        if (mPrevUsableHeight != usableHeight) {
            mPrevUsableHeight = usableHeight;
            mFrameLayoutParams.height = usableHeight;
            mChildOfContent.requestLayout();
        }
    }

    private int computeUsableHeight() {
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        return r.bottom - r.top;
    }

}
