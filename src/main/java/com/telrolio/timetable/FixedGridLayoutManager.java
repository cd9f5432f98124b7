/*
 * Places adapter items row by row in a fixed number of columns, every cell sized like item 0, and
 * scrolls over them both ways by pixel offsets mScrollX and mScrollY. onLayoutChildren measures
 * item 0 to set the cell size, clamps both offsets to the content, then calls fill; each scroll
 * call moves one offset and calls fill again. fill rebuilds all children every time, so only the
 * cell size and the offsets carry between passes.
 */
package com.telrolio.timetable;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays items out row by row in a grid of totalColumnCount columns whose cells all take the size of
 * the first item, and scrolls it both ways within its content. The first child is always the
 * top-left visible cell.
 */
public class FixedGridLayoutManager extends RecyclerView.LayoutManager {

    private int mTotalColumnCount = 1;
    private int mCellWidth;
    private int mCellHeight;
    private int mScrollX;
    private int mScrollY;

    public void setTotalColumnCount(int count) {
        // A count below 1 becomes 1, which keeps the divisions in rowCount, scrollToPosition and
        // fill defined; the new layout then clamps the offsets again.
        mTotalColumnCount = Math.max(1, count);
        requestLayout();
    }

    public int getFirstVisibleRow() {
        // Row under the top edge: scrollY 250 with 100-pixel cells gives row 2; 0 while no cell
        // size is known yet.
        return mCellHeight == 0 ? 0 : mScrollY / mCellHeight;
    }

    public int getFirstVisibleColumn() {
        return mCellWidth == 0 ? 0 : mScrollX / mCellWidth;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean canScrollHorizontally() {
        return true;
    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        if (getItemCount() == 0) {
            mScrollX = 0;
            mScrollY = 0;
            return;
        }
        // Item 0 is measured only to fix the cell size, then scrapped; fill takes it back from the
        // scrap if it is visible.
        View first = recycler.getViewForPosition(0);
        addView(first);
        measureChildWithMargins(first, 0, 0);
        mCellWidth = getDecoratedMeasuredWidth(first);
        mCellHeight = getDecoratedMeasuredHeight(first);
        detachAndScrapView(first, recycler);
        // Offsets kept from an earlier layout can lie past the new end once the item count or cell
        // size changed.
        mScrollX = clamp(mScrollX, maxScrollX());
        mScrollY = clamp(mScrollY, maxScrollY());
        fill(recycler);
    }

    @Override
    public void scrollToPosition(int position) {
        if (position < 0 || position >= getItemCount()) {
            return;
        }
        // Column is the position modulo the column count and row the quotient: 5 columns, position
        // 12 gives column 2, row 2. Before any layout both sizes are 0, so both offsets become 0.
        mScrollX = clamp(position % mTotalColumnCount * mCellWidth, maxScrollX());
        mScrollY = clamp(position / mTotalColumnCount * mCellHeight, maxScrollY());
        requestLayout();
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Returns the distance really moved so RecyclerView sees the edge: offset 900, maximum
        // 1000, dx 300 moves only 100.
        int scrolled = clamp(mScrollX + dx, maxScrollX()) - mScrollX;
        mScrollX += scrolled;
        fill(recycler);
        return scrolled;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int scrolled = clamp(mScrollY + dy, maxScrollY()) - mScrollY;
        mScrollY += scrolled;
        fill(recycler);
        return scrolled;
    }

    /** Lays out the cells that the scrolled window shows, top-left first. */
    private void fill(RecyclerView.Recycler recycler) {
        detachAndScrapAttachedViews(recycler);
        if (getItemCount() == 0 || mCellWidth == 0 || mCellHeight == 0) {
            return;
        }
        // The minus one leaves out a row starting exactly at the bottom edge: offset 0, height
        // 500, cells 100 gives last row 4, not 5.
        int lastRow = Math.min(rowCount() - 1, (mScrollY + getVisibleHeight() - 1) / mCellHeight);
        int lastColumn = Math.min(mTotalColumnCount - 1, (mScrollX + getVisibleWidth() - 1) / mCellWidth);
        for (int row = getFirstVisibleRow(); row <= lastRow; row++) {
            for (int column = getFirstVisibleColumn(); column <= lastColumn; column++) {
                int position = row * mTotalColumnCount + column;
                // Only the last row can be short, so the break ends that row and no later row
                // follows.
                if (position >= getItemCount()) {
                    break;
                }
                View view = recycler.getViewForPosition(position);
                addView(view);
                measureChildWithMargins(view, 0, 0);
                // Cell origin minus the scroll offset, so a partly scrolled cell starts at a
                // negative coordinate; every cell gets the cell size, whatever its own measure.
                int left = getPaddingLeft() + column * mCellWidth - mScrollX;
                int top = getPaddingTop() + row * mCellHeight - mScrollY;
                layoutDecorated(view, left, top, left + mCellWidth, top + mCellHeight);
            }
        }
        // Views scrapped at the start and not added back are recycled; the array copy lets
        // recycleView take each out of the scrap list during the loop.
        for (RecyclerView.ViewHolder holder : recycler.getScrapList().toArray(new RecyclerView.ViewHolder[0])) {
            recycler.recycleView(holder.itemView);
        }
    }

    private int maxScrollX() {
        // Content width beyond the visible width, never negative: 5 columns of 200 in a 600-pixel
        // view allow 400.
        return Math.max(0, mTotalColumnCount * mCellWidth - getVisibleWidth());
    }

    private int maxScrollY() {
        return Math.max(0, rowCount() * mCellHeight - getVisibleHeight());
    }

    private int rowCount() {
        // Ceiling division: 13 items in 5 columns make 3 rows.
        return (getItemCount() + mTotalColumnCount - 1) / mTotalColumnCount;
    }

    private int getVisibleWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    private int getVisibleHeight() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    private static int clamp(int value, int max) {
        return Math.max(0, Math.min(value, max));
    }
}
