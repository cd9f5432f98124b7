/*
 * Disables the list's own touch handling so that the enclosing row stays the tap target.
 */
package com.lge.conv.thingstv.magiclink;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The key/value lines inside a cast row. It takes no touches, so a tap on them reaches the row,
 * which opens the cast's link.
 */
public class CastInfoRecyclerView extends RecyclerView {

    public CastInfoRecyclerView(Context context) {
        super(context);
    }

    public CastInfoRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Because it returns false from ACTION_DOWN onward, the gesture is left unhandled here and
        // the parent's own onTouchEvent receives it.
        return false;
    }
}
