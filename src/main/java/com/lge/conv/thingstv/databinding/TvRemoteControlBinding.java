/*
 * Holds typed references to the views of the tv_remote_control layout so callers can reach each
 * remote-control button without looking it up by id. The static factories either inflate the
 * layout or take a view that is already inflated. They check its layout tag and pass it to the
 * constructor, which walks the view tree once through mapBindings and casts each slot of the
 * returned array to a public field. The layout has no binding variables or expressions, so the
 * dirty-flag methods only set and clear one pending-rebind bit under the object's lock, and
 * executeBindings changes no view.
 */
package com.lge.conv.thingstv.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lge.conv.thingstv.R;

public class TvRemoteControlBinding extends ViewDataBinding {
    /**
     * Null because the layout includes no other binding layouts, so mapBindings has no nested
     * layouts to resolve.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps each view id to its slot in the array that mapBindings returns; slot 0 is kept for the
     * root view, so the 22 entries fill slots 1 to 22.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.remote_control_upper, 1);
        sViewsWithIds.put(R.id.tv_remote_input, 2);
        sViewsWithIds.put(R.id.tv_remote_setting, 3);
        sViewsWithIds.put(R.id.tv_remote_aplus, 4);
        sViewsWithIds.put(R.id.tv_remote_power, 5);
        sViewsWithIds.put(R.id.tv_remote, 6);
        sViewsWithIds.put(R.id.tv_remote_volume_layout, 7);
        sViewsWithIds.put(R.id.tv_remote_volume_up, 8);
        sViewsWithIds.put(R.id.tv_remote_volume_image_view, 9);
        sViewsWithIds.put(R.id.tv_remote_volume_down, 10);
        sViewsWithIds.put(R.id.tv_remote_button_start, 11);
        sViewsWithIds.put(R.id.tv_remote_mute, 12);
        sViewsWithIds.put(R.id.tv_remote_home, 13);
        sViewsWithIds.put(R.id.tv_remote_button_center, 14);
        sViewsWithIds.put(R.id.tv_remote_voicesearch, 15);
        sViewsWithIds.put(R.id.tv_remote_button_end, 16);
        sViewsWithIds.put(R.id.tv_remote_epg, 17);
        sViewsWithIds.put(R.id.tv_remote_magiclink, 18);
        sViewsWithIds.put(R.id.tv_remote_channel_layout, 19);
        sViewsWithIds.put(R.id.tv_remote_ch_up, 20);
        sViewsWithIds.put(R.id.tv_remote_channel_image_view, 21);
        sViewsWithIds.put(R.id.tv_remote_ch_down, 22);
    }

    /**
     * Starts with every bit set so the binding counts as pending even before the constructor's
     * invalidateAll narrows it to a single bit; it is read and written only inside
     * synchronized(this).
     */
    private long mDirtyFlags = -1L;
    @NonNull
    public final LinearLayout remoteControl;
    @NonNull
    public final LinearLayout remoteControlUpper;
    @NonNull
    public final LinearLayout tvRemote;
    @NonNull
    public final ImageView tvRemoteAplus;
    @NonNull
    public final LinearLayout tvRemoteButtonCenter;
    @NonNull
    public final LinearLayout tvRemoteButtonEnd;
    @NonNull
    public final LinearLayout tvRemoteButtonStart;
    @NonNull
    public final ImageView tvRemoteChDown;
    @NonNull
    public final ImageView tvRemoteChUp;
    @NonNull
    public final ImageView tvRemoteChannelImageView;
    @NonNull
    public final FrameLayout tvRemoteChannelLayout;
    @NonNull
    public final ImageView tvRemoteEpg;
    @NonNull
    public final ImageView tvRemoteHome;
    @NonNull
    public final ImageView tvRemoteInput;
    @NonNull
    public final ImageView tvRemoteMagiclink;
    @NonNull
    public final ImageView tvRemoteMute;
    @NonNull
    public final ImageView tvRemotePower;
    @NonNull
    public final ImageView tvRemoteSetting;
    @NonNull
    public final ImageView tvRemoteVoicesearch;
    @NonNull
    public final ImageView tvRemoteVolumeDown;
    @NonNull
    public final ImageView tvRemoteVolumeImageView;
    @NonNull
    public final FrameLayout tvRemoteVolumeLayout;
    @NonNull
    public final ImageView tvRemoteVolumeUp;

    public TvRemoteControlBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // The size 23 is one root slot plus the 22 ids above; for example R.id.tv_remote_power is
        // mapped to 5, so bindings[5] becomes tvRemotePower. If a view in the layout has a
        // different type from its cast below, the constructor throws ClassCastException.
        final Object[] bindings = mapBindings(bindingComponent, root, 23, sIncludes, sViewsWithIds);
        this.remoteControl = (LinearLayout) bindings[0];
        // The root view sits in slot 0, and its layout tag is cleared once it has been mapped.
        this.remoteControl.setTag(null);
        this.remoteControlUpper = (LinearLayout) bindings[1];
        this.tvRemote = (LinearLayout) bindings[6];
        this.tvRemoteAplus = (ImageView) bindings[4];
        this.tvRemoteButtonCenter = (LinearLayout) bindings[14];
        this.tvRemoteButtonEnd = (LinearLayout) bindings[16];
        this.tvRemoteButtonStart = (LinearLayout) bindings[11];
        this.tvRemoteChDown = (ImageView) bindings[22];
        this.tvRemoteChUp = (ImageView) bindings[20];
        this.tvRemoteChannelImageView = (ImageView) bindings[21];
        this.tvRemoteChannelLayout = (FrameLayout) bindings[19];
        this.tvRemoteEpg = (ImageView) bindings[17];
        this.tvRemoteHome = (ImageView) bindings[13];
        this.tvRemoteInput = (ImageView) bindings[2];
        this.tvRemoteMagiclink = (ImageView) bindings[18];
        this.tvRemoteMute = (ImageView) bindings[12];
        this.tvRemotePower = (ImageView) bindings[5];
        this.tvRemoteSetting = (ImageView) bindings[3];
        this.tvRemoteVoicesearch = (ImageView) bindings[15];
        this.tvRemoteVolumeDown = (ImageView) bindings[10];
        this.tvRemoteVolumeImageView = (ImageView) bindings[9];
        this.tvRemoteVolumeLayout = (FrameLayout) bindings[7];
        this.tvRemoteVolumeUp = (ImageView) bindings[8];
        // Associates this binding with the root view so the binding can be found from that view
        // later.
        setRootTag(root);
        invalidateAll();
    }

    /**
     * Sets the only dirty bit, then asks the framework to schedule executeBindings.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Stays true from construction until executeBindings resets the flags to 0.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * The layout declares no variables, so any id is accepted and nothing is stored.
     */
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        return true;
    }

    /**
     * No observable fields are bound, so a change never triggers a rebind.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    /**
     * Only clears the pending flags, because there are no expressions to apply to the views.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
    /**
     * Uses the default binding component; when attachToRoot is true, the new view tree is added to
     * root.
     */
    @NonNull
    public static TvRemoteControlBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    /**
     * DataBindingUtil inflates the layout and builds the binding for this layout id itself.
     */
    @NonNull
    public static TvRemoteControlBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return (TvRemoteControlBinding)DataBindingUtil.inflate(inflater, R.layout.tv_remote_control, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static TvRemoteControlBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    /**
     * Inflates with no parent, so the root view gets no layout parameters from a parent; the
     * result then goes through bind for the tag check.
     */
    @NonNull
    public static TvRemoteControlBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(R.layout.tv_remote_control, null, false), bindingComponent);
    }
    @NonNull
    public static TvRemoteControlBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static TvRemoteControlBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // The tag is written on the root when the layout is inflated; any other view, or one with
        // a null tag, fails here with a RuntimeException that names the tag found.
        if (!"layout/tv_remote_control_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new TvRemoteControlBinding(bindingComponent, view);
    }
}
