/*
 * Binds the tv_activity_tvremote layout to typed view fields for the TV remote screen. The
 * constructor lets the data-binding runtime walk the inflated tree once, placing each view into a
 * 29-slot array: index 0 holds the root, and 1 to 28 hold the views listed in sViewsWithIds. It
 * then casts each slot into a final field. No variables or observable fields are bound, so
 * executeBindings only clears the dirty flag and forwards to the color-button stub's binding once
 * that stub is inflated. Static inflate and bind methods create instances, and bind refuses any
 * view without this layout's tag.
 */
package com.lge.conv.thingstv.databinding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lge.conv.thingstv.R;
import com.lge.conv.thingstv.smarttv.ThinQThemeToolbar;
import com.lge.conv.thingstv.ui.tv.TVRemoteIndicatorLayout;

public class TvActivityTvremoteBinding extends android.databinding.ViewDataBinding  {

    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // No other layouts are included, so there is nothing to bind recursively.
        sIncludes = null;
        // Maps each view id to its slot in the array built by mapBindings. These slots must agree
        // with the bindings[] indexes read in the constructor, or a view is cast to the wrong
        // type.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.toolbar, 1);
        sViewsWithIds.put(R.id.tv_remote_layout, 2);
        sViewsWithIds.put(R.id.tv_remote_pager, 3);
        sViewsWithIds.put(R.id.tv_remote_indicator, 4);
        sViewsWithIds.put(R.id.tv_remote_pad, 5);
        sViewsWithIds.put(R.id.tv_remote_disconnected, 6);
        sViewsWithIds.put(R.id.tv_remote_connected_layout, 7);
        sViewsWithIds.put(R.id.tv_remote_back, 8);
        sViewsWithIds.put(R.id.tv_remote_panel_switch, 9);
        sViewsWithIds.put(R.id.tv_remote_panel_switch_handle, 10);
        sViewsWithIds.put(R.id.tv_remote_touchpad, 11);
        sViewsWithIds.put(R.id.tv_remote_navigator, 12);
        sViewsWithIds.put(R.id.tv_touchpad, 13);
        sViewsWithIds.put(R.id.tv_touchpad_scroll, 14);
        sViewsWithIds.put(R.id.tv_navigator, 15);
        sViewsWithIds.put(R.id.navi_up, 16);
        sViewsWithIds.put(R.id.navi_down, 17);
        sViewsWithIds.put(R.id.navi_left, 18);
        sViewsWithIds.put(R.id.navi_right, 19);
        sViewsWithIds.put(R.id.navi_center, 20);
        sViewsWithIds.put(R.id.navi_ok, 21);
        sViewsWithIds.put(R.id.tv_remote_touchpad_divider, 22);
        sViewsWithIds.put(R.id.tv_remote_playbar, 23);
        sViewsWithIds.put(R.id.tv_remote_play_prev, 24);
        sViewsWithIds.put(R.id.tv_remote_play_pause, 25);
        sViewsWithIds.put(R.id.tv_remote_play_next, 26);
        sViewsWithIds.put(R.id.color_button_layout, 27);
        sViewsWithIds.put(R.id.bottom_view, 28);
    }
    // views
    @NonNull
    public final View bottomView;
    @NonNull
    public final android.databinding.ViewStubProxy colorButtonLayout;
    /**
     * The root LinearLayout has no entry in the id map; it always sits at slot 0.
     */
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    @NonNull
    public final FrameLayout naviCenter;
    @NonNull
    public final ImageView naviDown;
    @NonNull
    public final ImageView naviLeft;
    @NonNull
    public final ImageView naviOk;
    @NonNull
    public final ImageView naviRight;
    @NonNull
    public final ImageView naviUp;
    @NonNull
    public final ThinQThemeToolbar toolbar;
    @NonNull
    public final FrameLayout tvNavigator;
    @NonNull
    public final ImageView tvRemoteBack;
    @NonNull
    public final LinearLayout tvRemoteConnectedLayout;
    @NonNull
    public final TextView tvRemoteDisconnected;
    @NonNull
    public final TVRemoteIndicatorLayout tvRemoteIndicator;
    @NonNull
    public final android.support.constraint.ConstraintLayout tvRemoteLayout;
    @NonNull
    public final ImageView tvRemoteNavigator;
    @NonNull
    public final LinearLayout tvRemotePad;
    @NonNull
    public final android.support.v4.view.ViewPager tvRemotePager;
    @NonNull
    public final android.widget.RelativeLayout tvRemotePanelSwitch;
    @NonNull
    public final ImageView tvRemotePanelSwitchHandle;
    @NonNull
    public final ImageView tvRemotePlayNext;
    @NonNull
    public final ImageView tvRemotePlayPause;
    @NonNull
    public final ImageView tvRemotePlayPrev;
    @NonNull
    public final android.widget.RelativeLayout tvRemotePlaybar;
    @NonNull
    public final ImageView tvRemoteTouchpad;
    @NonNull
    public final View tvRemoteTouchpadDivider;
    @NonNull
    public final FrameLayout tvTouchpad;
    @NonNull
    public final LinearLayout tvTouchpadScroll;

    public TvActivityTvremoteBinding(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The final 0 is the number of observable fields this binding watches, which matches the
        // empty switch in onFieldChange.
        super(bindingComponent, root, 0);
        // 29 is the slot count: the root plus the 28 ids registered above.
        final Object[] bindings = mapBindings(bindingComponent, root, 29, sIncludes, sViewsWithIds);
        this.bottomView = (View) bindings[28];
        // Wrapped in a ViewStubProxy because the stub is replaced by its layout only when
        // inflated. setContainingBinding ties the inner binding, once it exists, back to this one.
        this.colorButtonLayout = new android.databinding.ViewStubProxy((ViewStub) bindings[27]);
        this.colorButtonLayout.setContainingBinding(this);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // Clears the root's plain tag now that mapBindings has read it.
        this.mboundView0.setTag(null);
        this.naviCenter = (FrameLayout) bindings[20];
        this.naviDown = (ImageView) bindings[17];
        this.naviLeft = (ImageView) bindings[18];
        this.naviOk = (ImageView) bindings[21];
        this.naviRight = (ImageView) bindings[19];
        this.naviUp = (ImageView) bindings[16];
        this.toolbar = (ThinQThemeToolbar) bindings[1];
        this.tvNavigator = (FrameLayout) bindings[15];
        this.tvRemoteBack = (ImageView) bindings[8];
        this.tvRemoteConnectedLayout = (LinearLayout) bindings[7];
        this.tvRemoteDisconnected = (TextView) bindings[6];
        this.tvRemoteIndicator = (TVRemoteIndicatorLayout) bindings[4];
        this.tvRemoteLayout = (android.support.constraint.ConstraintLayout) bindings[2];
        this.tvRemoteNavigator = (ImageView) bindings[12];
        this.tvRemotePad = (LinearLayout) bindings[5];
        this.tvRemotePager = (android.support.v4.view.ViewPager) bindings[3];
        this.tvRemotePanelSwitch = (android.widget.RelativeLayout) bindings[9];
        this.tvRemotePanelSwitchHandle = (ImageView) bindings[10];
        this.tvRemotePlayNext = (ImageView) bindings[26];
        this.tvRemotePlayPause = (ImageView) bindings[25];
        this.tvRemotePlayPrev = (ImageView) bindings[24];
        this.tvRemotePlaybar = (android.widget.RelativeLayout) bindings[23];
        this.tvRemoteTouchpad = (ImageView) bindings[11];
        this.tvRemoteTouchpadDivider = (View) bindings[22];
        this.tvTouchpad = (FrameLayout) bindings[13];
        this.tvTouchpadScroll = (LinearLayout) bindings[14];
        // Stores this binding on the root view so the runtime can find it from the view later.
        setRootTag(root);
        // Marks everything dirty and schedules the first rebind.
        invalidateAll();
    }

    /**
     * Sets the single dirty bit under the lock, then asks the runtime to run executeBindings on
     * its next pass.
     */
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    /**
     * Reports only this binding's own flags; work pending in the color-button stub's binding is
     * not counted.
     */
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Ignores the value and returns true for any variableId, since no variables are declared here.
     */
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Flags are copied and zeroed under the lock, so an invalidation that arrives during a
        // pass sets fresh bits for the next pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // getBinding() stays null until the stub is inflated; only after that does its binding
        // need running.
        if (this.colorButtonLayout.getBinding() != null) {
            executeBindingsOn(this.colorButtonLayout.getBinding());
        }
    }
    // dirty flag
    private long mDirtyFlags = -1L;
    @NonNull
    public static TvActivityTvremoteBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static TvActivityTvremoteBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Delegates to DataBindingUtil, which inflates the layout and returns the binding for it.
        return android.databinding.DataBindingUtil.<TvActivityTvremoteBinding>inflate(inflater, com.lge.conv.thingstv.R.layout.tv_activity_tvremote, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static TvActivityTvremoteBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static TvActivityTvremoteBinding inflate(@NonNull LayoutInflater inflater, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Inflates with no parent and without attaching, so layout params a parent would supply
        // are not applied, then binds the result.
        return bind(inflater.inflate(com.lge.conv.thingstv.R.layout.tv_activity_tvremote, null, false), bindingComponent);
    }
    @NonNull
    public static TvActivityTvremoteBinding bind(@NonNull View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static TvActivityTvremoteBinding bind(@NonNull View view, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // The tag check guards the constructor's casts. A view from another layout, or one with no
        // tag, fails here with a message such as view tag isn't correct on view:null.
        if (!"layout/tv_activity_tvremote_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new TvActivityTvremoteBinding(bindingComponent, view);
    }
}
