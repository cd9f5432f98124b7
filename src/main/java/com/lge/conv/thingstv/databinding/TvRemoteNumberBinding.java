/*
 * Holds typed references to the views of the tv_remote_number layout: number keys, channel-band
 * image buttons, offset buttons, arrows and their row containers. The static factories either
 * inflate the layout or take a view that is already inflated. They confirm its layout tag and pass
 * it to the constructor, which maps the view tree once and casts each array slot to a field. The
 * layout has no binding variables or expressions, so invalidateAll, hasPendingBindings and
 * executeBindings only set, test and clear one dirty bit under the object's lock.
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
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lge.conv.thingstv.R;

public class TvRemoteNumberBinding extends ViewDataBinding {
    /**
     * Null because this layout includes no other binding layouts.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps each view id to its slot in the array that mapBindings returns; slot 0 is kept for the
     * root, so the 33 entries fill slots 1 to 33.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.chBtnLayoutJP, 1);
        sViewsWithIds.put(R.id.chBtnLayoutJP_row1, 2);
        sViewsWithIds.put(R.id.bt3, 3);
        sViewsWithIds.put(R.id.btD, 4);
        sViewsWithIds.put(R.id.btData, 5);
        sViewsWithIds.put(R.id.btBS, 6);
        sViewsWithIds.put(R.id.rightArrow, 7);
        sViewsWithIds.put(R.id.chBtnLayoutJP_row2, 8);
        sViewsWithIds.put(R.id.bt4KBS, 9);
        sViewsWithIds.put(R.id.btCS, 10);
        sViewsWithIds.put(R.id.bt4KCS, 11);
        sViewsWithIds.put(R.id.bt_offset1, 12);
        sViewsWithIds.put(R.id.bt_offset2, 13);
        sViewsWithIds.put(R.id.bt_offset3, 14);
        sViewsWithIds.put(R.id.leftArrow, 15);
        sViewsWithIds.put(R.id.remote_number, 16);
        sViewsWithIds.put(R.id.number1, 17);
        sViewsWithIds.put(R.id.number2, 18);
        sViewsWithIds.put(R.id.number3, 19);
        sViewsWithIds.put(R.id.number4, 20);
        sViewsWithIds.put(R.id.number5, 21);
        sViewsWithIds.put(R.id.number6, 22);
        sViewsWithIds.put(R.id.number7, 23);
        sViewsWithIds.put(R.id.number8, 24);
        sViewsWithIds.put(R.id.number9, 25);
        sViewsWithIds.put(R.id.global_key, 26);
        sViewsWithIds.put(R.id.number_list, 27);
        sViewsWithIds.put(R.id.number0, 28);
        sViewsWithIds.put(R.id.number_remote, 29);
        sViewsWithIds.put(R.id.jp_key, 30);
        sViewsWithIds.put(R.id.number10, 31);
        sViewsWithIds.put(R.id.number11, 32);
        sViewsWithIds.put(R.id.number12, 33);
    }

    /**
     * Starts with every bit set so the binding counts as pending; the constructor's invalidateAll
     * narrows it to bit 0x1, and every access happens inside synchronized(this).
     */
    private long mDirtyFlags = -1L;
    @NonNull
    public final ImageButton bt3;
    @NonNull
    public final ImageButton bt4KBS;
    @NonNull
    public final ImageButton bt4KCS;
    @NonNull
    public final ImageButton btBS;
    @NonNull
    public final ImageButton btCS;
    @NonNull
    public final ImageButton btD;
    @NonNull
    public final ImageButton btData;
    @NonNull
    public final Button btOffset1;
    @NonNull
    public final Button btOffset2;
    @NonNull
    public final Button btOffset3;
    @NonNull
    public final LinearLayout chBtnLayoutJP;
    @NonNull
    public final LinearLayout chBtnLayoutJPRow1;
    @NonNull
    public final LinearLayout chBtnLayoutJPRow2;
    @NonNull
    public final LinearLayout globalKey;
    @NonNull
    public final LinearLayout jpKey;
    @NonNull
    public final ImageButton leftArrow;
    /**
     * The root view of the layout, kept private because no view id is mapped to slot 0;
     * remoteNumber is a separate view taken from slot 16.
     */
    @NonNull
    private final LinearLayout mboundView0;
    @NonNull
    public final TextView number0;
    @NonNull
    public final TextView number1;
    @NonNull
    public final TextView number10;
    @NonNull
    public final TextView number11;
    @NonNull
    public final TextView number12;
    @NonNull
    public final TextView number2;
    @NonNull
    public final TextView number3;
    @NonNull
    public final TextView number4;
    @NonNull
    public final TextView number5;
    @NonNull
    public final TextView number6;
    @NonNull
    public final TextView number7;
    @NonNull
    public final TextView number8;
    @NonNull
    public final TextView number9;
    @NonNull
    public final ImageView numberList;
    @NonNull
    public final ImageView numberRemote;
    @NonNull
    public final LinearLayout remoteNumber;
    @NonNull
    public final ImageButton rightArrow;

    public TvRemoteNumberBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // The size 34 is one root slot plus the 33 ids; for example R.id.number0 is mapped to 28,
        // so bindings[28] becomes number0 even though its name sorts first. A view in the layout
        // whose type differs from its cast throws ClassCastException here.
        final Object[] bindings = mapBindings(bindingComponent, root, 34, sIncludes, sViewsWithIds);
        this.bt3 = (ImageButton) bindings[3];
        this.bt4KBS = (ImageButton) bindings[9];
        this.bt4KCS = (ImageButton) bindings[11];
        this.btBS = (ImageButton) bindings[6];
        this.btCS = (ImageButton) bindings[10];
        this.btD = (ImageButton) bindings[4];
        this.btData = (ImageButton) bindings[5];
        this.btOffset1 = (Button) bindings[12];
        this.btOffset2 = (Button) bindings[13];
        this.btOffset3 = (Button) bindings[14];
        this.chBtnLayoutJP = (LinearLayout) bindings[1];
        this.chBtnLayoutJPRow1 = (LinearLayout) bindings[2];
        this.chBtnLayoutJPRow2 = (LinearLayout) bindings[8];
        this.globalKey = (LinearLayout) bindings[26];
        this.jpKey = (LinearLayout) bindings[30];
        this.leftArrow = (ImageButton) bindings[15];
        this.mboundView0 = (LinearLayout) bindings[0];
        // Clears the root's layout tag once it has been mapped into slot 0.
        this.mboundView0.setTag(null);
        this.number0 = (TextView) bindings[28];
        this.number1 = (TextView) bindings[17];
        this.number10 = (TextView) bindings[31];
        this.number11 = (TextView) bindings[32];
        this.number12 = (TextView) bindings[33];
        this.number2 = (TextView) bindings[18];
        this.number3 = (TextView) bindings[19];
        this.number4 = (TextView) bindings[20];
        this.number5 = (TextView) bindings[21];
        this.number6 = (TextView) bindings[22];
        this.number7 = (TextView) bindings[23];
        this.number8 = (TextView) bindings[24];
        this.number9 = (TextView) bindings[25];
        this.numberList = (ImageView) bindings[27];
        this.numberRemote = (ImageView) bindings[29];
        this.remoteNumber = (LinearLayout) bindings[16];
        this.rightArrow = (ImageButton) bindings[7];
        // Associates this binding with the root view so it can be found from that view later.
        setRootTag(root);
        invalidateAll();
    }

    /**
     * Sets the single dirty bit and asks the framework to schedule executeBindings.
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
        // Reports true from construction until executeBindings resets the flags to 0.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * The layout declares no variables, so every id is accepted, nothing is stored, and the result
     * is always true.
     */
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        return true;
    }

    /**
     * No observable fields are bound, so a field change never requests a rebind.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    /**
     * Copies and clears the flags under the lock, but has no expressions to push into the views.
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
     * Uses the default binding component; when attachToRoot is true, the inflated tree is added to
     * root.
     */
    @NonNull
    public static TvRemoteNumberBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    /**
     * DataBindingUtil inflates R.layout.tv_remote_number and creates the binding for that layout
     * id itself.
     */
    @NonNull
    public static TvRemoteNumberBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return (TvRemoteNumberBinding)DataBindingUtil.inflate(inflater, R.layout.tv_remote_number, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static TvRemoteNumberBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    /**
     * Inflates with a null parent and attachToRoot false, so the root view gets no layout
     * parameters from a parent, then passes the view to bind.
     */
    @NonNull
    public static TvRemoteNumberBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(R.layout.tv_remote_number, null, false), bindingComponent);
    }
    @NonNull
    public static TvRemoteNumberBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    /**
     * The bindingComponent is passed through unchanged to the constructor and then to
     * ViewDataBinding.
     */
    @NonNull
    public static TvRemoteNumberBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Only a root inflated from this layout carries this tag; a view from another layout, or
        // one with a null tag, ends here with a RuntimeException that shows the tag found.
        if (!"layout/tv_remote_number_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new TvRemoteNumberBinding(bindingComponent, view);
    }
}
