/*
 * Splits the spacing between each item's left and right sides according to its column, so that
 * every column ends up the same width.
 */
package com.lge.conv.thingstv.aplustv;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/** Even spacing between the photos of a grid with spanCount columns. */
public class AplusPhotoItemDecoration extends RecyclerView.ItemDecoration {
    private final int mSpacing;
    private final int mSpanCount;

    public AplusPhotoItemDecoration(int spacing, int spanCount) {
        mSpacing = spacing;
        mSpanCount = spanCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int column = position % mSpanCount;
        // With spacing 12 and 3 columns, columns 0, 1 and 2 get left 0, 4, 8 and right 8, 4, 0:
        // the outer edges get 0 and each gap adds up to 12.
        outRect.left = column * mSpacing / mSpanCount;
        outRect.right = mSpacing - (column + 1) * mSpacing / mSpanCount;
        // Only rows after the first get a top gap.
        outRect.top = position >= mSpanCount ? mSpacing : 0;
    }
}
