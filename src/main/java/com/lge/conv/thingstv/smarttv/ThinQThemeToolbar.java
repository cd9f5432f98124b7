/*
 * Provides a toolbar that styles itself from the host app's resources, looked up by name at run
 * time, and always measures to a fixed height. Every constructor runs initView. That method sets
 * the background colour, back icon, title style, padding, insets and elevation, and stores the
 * height that onMeasure then applies. The resources are resolved in the application's package, so
 * the toolbar takes its look from whichever app hosts it.
 */
package com.lge.conv.thingstv.smarttv;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;

import com.lge.conv.thingstv.constants.Constants;
import com.lge.conv.thingstv.utils.Utility;

public class ThinQThemeToolbar extends Toolbar {
    int toolbarHeight = 0;

    public ThinQThemeToolbar(Context context) {
        super(context);
        initView(context);
    }

    public ThinQThemeToolbar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ThinQThemeToolbar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // Each resource is resolved by name through getIdentifier in the application's package,
        // and getIdentifier returns 0 when a name is not found.
        Resources resources = context.getTheme().getResources();
        int toolbarColorResId = resources.getIdentifier("colorPrimary"
                , "color", context.getApplicationContext().getPackageName());
        int toolbarNavigationIconResId = resources.getIdentifier("iot_btn_title_back_drawable"
                , "drawable", context.getApplicationContext().getPackageName());
        int toolbarTitleTextAppearanceId = resources.getIdentifier("ThinQTheme.Toolbar.TitleTextStyle"
                , "style", context.getApplicationContext().getPackageName());
        // getDimension returns pixels as a float, and the cast truncates it to an int. The stored
        // value is the fixed height used in every onMeasure.
        toolbarHeight = (int) getResources().getDimension(resources.getIdentifier("toolbar_height"
                , "dimen", context.getApplicationContext().getPackageName()));

        setBackgroundResource(toolbarColorResId);
        setNavigationIcon(toolbarNavigationIconResId);
        setTitleTextAppearance(context, toolbarTitleTextAppearanceId);

        setPaddingRelative(0, 0, Utility.dpToPx(context, Constants.TOOLBAR_MARGIN_END), 0);
        setContentInsetsRelative(Utility.dpToPx(context, Constants.TOOLBAR_CONTENT_INSET_START), 0);
        // With both start insets at zero, the title begins right after the navigation icon. The
        // content inset applies only when no icon is present.
        setContentInsetStartWithNavigation(0);
        setTitleMarginStart(0);
        setElevation(Utility.dpToPx(context, Constants.TOOLBAR_ELEVATION));
        // Auto-mirroring flips the back icon horizontally in right-to-left layouts.
        getNavigationIcon().setAutoMirrored(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The measured height is always replaced with toolbarHeight, whatever the parent's height
        // spec. The width measured by Toolbar is kept.
        setMeasuredDimension(getMeasuredWidth(), toolbarHeight);
    }

}
