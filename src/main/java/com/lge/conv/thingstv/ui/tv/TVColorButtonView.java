/*
 * Image view that takes no part in touch handling. dispatchTouchEvent returns false without
 * calling the superclass, so onTouchEvent, click listeners and touch-driven pressed states never
 * run here. The gesture goes to views beneath it or to the parent.
 */
package com.lge.conv.thingstv.ui.tv;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class TVColorButtonView extends AppCompatImageView {

    public TVColorButtonView(Context context) {
        super(context);
    }

    public TVColorButtonView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TVColorButtonView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // Touch input is neither handled nor passed on.
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return false;
    }
}
