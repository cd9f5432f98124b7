/*
 * Holds the views of one found-TV row so the list adapter can fill them without repeated lookups.
 */
package com.lge.conv.thingstv.addDevice;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lge.conv.thingstv.R;
import com.lge.conv.thingstv.smarttv.Device;

/** A row of the found TVs: the device it was last bound to, and its name. */
public class DeviceListViewHolder extends RecyclerView.ViewHolder {
    final View mView;
    final TextView mTitle;
    /**
     * The constructor does not set it, so it stays null until a bind assigns it.
     */
    Device mDevice;

    public DeviceListViewHolder(View view) {
        super(view);
        mView = view;
        mTitle = view.findViewById(R.id.device_title);
    }
}
