/*
 * Adds the outer margin only to the first and last item by adapter position; every other item
 * keeps zero offsets.
 */
package com.lge.conv.thingstv.epg;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Keeps the given margin before the first time-line entry and after the last, the margin that the
 * programme rows and the on-air line count their times from.
 */
public class EPGTimeLinePaddingDecor extends RecyclerView.ItemDecoration {
    private final int mPadding;

    public EPGTimeLinePaddingDecor(int padding) {
        mPadding = padding;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == 0) {
            outRect.left = mPadding;
        }
        // With a single item both checks match, so that item gets the margin on both sides.
        if (position == state.getItemCount() - 1) {
            outRect.right = mPadding;
        }
    }
}
