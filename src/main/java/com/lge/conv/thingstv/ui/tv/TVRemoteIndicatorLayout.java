/*
 * A TabLayout whose three constructors all set TabLayout's private requestedTabMinWidth field,
 * through reflection, to the pixel size of R.dimen.tv_remote_control_tab_max_width. If the field
 * cannot be found or set, the stack trace is printed and TabLayout keeps its own minimum.
 */
package com.lge.conv.thingstv.ui.tv;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;

import com.lge.conv.thingstv.R;

import java.lang.reflect.Field;

/**
 * TabLayout whose minimum tab width is set from a dimension resource through reflection.
 */
public class TVRemoteIndicatorLayout extends TabLayout {

    private static final String TAB_MIN_WIDTH = "requestedTabMinWidth";

    public TVRemoteIndicatorLayout(Context context) {
        super(context);
        initTabMinWidth();
    }

    public TVRemoteIndicatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTabMinWidth();
    }

    public TVRemoteIndicatorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initTabMinWidth();
    }

    /**
     * Runs after super in each constructor, so the value written here replaces whatever the
     * TabLayout constructor stored in the field.
     */
    private void initTabMinWidth() {
        try {
            // The name must match TabLayout's private field exactly. When it does not,
            // NoSuchFieldException is caught and nothing is changed.
            Field tabMinWidth = TabLayout.class.getDeclaredField(TAB_MIN_WIDTH);
            tabMinWidth.setAccessible(true);
            tabMinWidth.set(this, getResources().getDimensionPixelSize(R.dimen.tv_remote_control_tab_max_width));

        } catch (NoSuchFieldException e) {
            e.printStackTrace();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
