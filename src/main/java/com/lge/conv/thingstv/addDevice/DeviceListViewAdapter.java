/*
 * Holds the rows of a RecyclerView list of connectable devices, binds each row to a title and a
 * click handler, and reports taps to the AddDeviceInteractionListener that the Context must
 * implement. Rows are matched in two ways: by device id when an entry is updated, replaced or
 * removed, and by service id, ignoring case, when deciding whether a TV entry or a seamless entry
 * owns a row. The visible list and the hidden list are shared state that the constructor's sort,
 * addItem and removeItem keep in step. Each change is followed by the matching notify call, so the
 * RecyclerView redraws only the rows that changed.
 */
package com.lge.conv.thingstv.addDevice;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lge.conv.thingstv.R;
import com.lge.conv.thingstv.smarttv.Device;
import com.lge.conv.thingstv.smarttv.SmartTvServiceDelegate;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows connectable devices, keeping at most one visible row per service id. Seamless (BLE)
 * entries sharing a service id with a TV entry are parked in mHiddenConnectableDeviceList so they
 * can come back if that TV row is removed.
 */
public class DeviceListViewAdapter extends RecyclerView.Adapter<DeviceListViewHolder> {
    public static final String TAG = DeviceListViewAdapter.class.getSimpleName();

    private final ArrayList<Device> mConnectableDeviceList;
    /**
     * Entries that lost their row to a TV entry with the same service id; removeItem takes a
     * replacement from here, and removeItemAll empties it.
     */
    private ArrayList<Device> mHiddenConnectableDeviceList = new ArrayList<>();
    private final AddDeviceInteractionListener mAddDeviceListener;
    /**
     * Sentinel returned by getDuplicatedDeviceIndex when no service id matches.
     */
    private final int FALSE_INDEX = -1;

    public DeviceListViewAdapter(Context context, List<Device> connectableDevices) {
        // Field initializers run before this line, so mHiddenConnectableDeviceList already exists
        // when the sort moves seamless entries into it.
        mConnectableDeviceList = new ArrayList<>(sortConnectableDeviceList(connectableDevices));
        if (context instanceof AddDeviceInteractionListener) {
            mAddDeviceListener = (AddDeviceInteractionListener) context;
        } else {
            // Fails at construction, so a host that cannot receive onConnectDevice is caught
            // before any row is shown.
            throw new RuntimeException(context.toString() + " must implement AddDeviceInteractionListener");
        }
    }

    @Override
    public DeviceListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.tv_add_device_list_item, parent, false);
        return new DeviceListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final DeviceListViewHolder holder, int position) {
        holder.mDevice = mConnectableDeviceList.get(position);
        holder.mTitle.setText(mConnectableDeviceList.get(position).getNickNameOrName());
        // The handler reads holder.mDevice at tap time, so a recycled holder reports the device it
        // was bound to last.
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAddDeviceListener != null) {
                    mAddDeviceListener.onConnectDevice(holder.mDevice);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        Log.d(TAG, "getItemCount : " + mConnectableDeviceList.size());
        return mConnectableDeviceList.size();
    }

    // Hides BLE entries (seamless service) that share a service id with a Wi-Fi TV entry (TV service)
    public ArrayList<Device> sortConnectableDeviceList(List<Device> connectableDevices) {
        // Works on a copy, so the caller's list is left unchanged.
        ArrayList<Device> sortedList = new ArrayList<>(connectableDevices);
        // Walks backwards so removing index i only shifts entries already visited. Example: [TV id
        // "ab", seamless id "AB"] checks i = 1 first, finds the TV at j = 0 with an equal
        // upper-cased id, parks the seamless entry and returns [TV].
        for (int i = sortedList.size() - 1; i >= 0; i--) {
            Device BLE_Device = sortedList.get(i);
            Log.d(TAG, "Sort connectable list!");
            if (BLE_Device.getServiceType() == SmartTvServiceDelegate.SEAMLESS_SERVICE_TYPE) {
                // A seamless entry never matches itself here, since only TV entries qualify; the
                // break parks it once and stops scanning.
                for (int j = 0; j < sortedList.size(); j++) {
                    if (sortedList.get(j).getServiceType() == SmartTvServiceDelegate.TV_SERVICE_TYPE &&
                            BLE_Device.getServiceId().toUpperCase().equals(sortedList.get(j).getServiceId().toUpperCase())) {
                        Log.d(TAG, "Remove BLE device from device list!");
                        mHiddenConnectableDeviceList.add(BLE_Device);
                        sortedList.remove(i);
                        break;
                    }
                }
            }
        }
        return sortedList;
    }

    private boolean isDuplicatedDevice(Device device, boolean fromAll) {
        // true compares against the visible rows and false against the hidden list; both ids are
        // upper-cased, so the match ignores case.
        ArrayList<Device> compareDeviceList = (fromAll ? mConnectableDeviceList : mHiddenConnectableDeviceList);
        for (Device compareDevice : compareDeviceList) {
            if (device.getServiceId().toUpperCase().equals(compareDevice.getServiceId().toUpperCase())) {
                Log.d(TAG, "fromAll = " + fromAll + ", duplicated device");
                return true;
            }
        }
        return false;
    }

    /**
     * Same comparison as isDuplicatedDevice, but returns the first matching index, or FALSE_INDEX
     * when none matches.
     */
    private int getDuplicatedDeviceIndex(Device device, boolean fromAll) {
        int duplicatedIndex = FALSE_INDEX;
        ArrayList<Device> compareDeviceList = (fromAll ? mConnectableDeviceList : mHiddenConnectableDeviceList);
        for (int i = 0; i < compareDeviceList.size(); i++) {
            if (device.getServiceId().toUpperCase().equals(compareDeviceList.get(i).getServiceId().toUpperCase())) {
                duplicatedIndex = i;
                Log.d(TAG, "fromAll = " + fromAll + ", index = " + i + ", duplicated device");
                return duplicatedIndex;
            }
        }
        return duplicatedIndex;
    }

    /**
     * A device-id match is replaced in place. Otherwise a service-id match decides: a new seamless
     * entry is dropped without going to the hidden list. A new TV entry takes over the row, and the
     * old entry is moved to hidden. Any other type is ignored.
     */
    public void addItem(Device device) {
        // A device-id match is handled entirely by updateItem, so the service-id checks below only
        // see devices not yet in the list.
        if (!updateItem(device) ) {
            if (!isDuplicatedDevice(device, true)) {
                mConnectableDeviceList.add(device);
                // The device was appended, so its position is the last index.
                notifyItemInserted(mConnectableDeviceList.size() - 1);
            } else {
                if (device.getServiceType() == SmartTvServiceDelegate.SEAMLESS_SERVICE_TYPE) {
                    Log.d(TAG, "Do not add duplicated BLE device to device list! device = " + device);
                } else if (device.getServiceType() == SmartTvServiceDelegate.TV_SERVICE_TYPE) {
                    // isDuplicatedDevice just found a match in the same list, so index is not
                    // FALSE_INDEX here.
                    int index = getDuplicatedDeviceIndex(device, true);
                    mHiddenConnectableDeviceList.add(mConnectableDeviceList.get(index));
                    mConnectableDeviceList.set(index, device);
                    notifyItemChanged(index);
                }
            }
            // Also logged in the seamless case and the other-type case, where nothing changes.
            Log.d(TAG, "addItem SUCCESS! device = " + device);
        }
    }

    /**
     * Acts only on the first device-id match. A TV row with a hidden service-id twin is
     * swapped for that twin, and the row count stays the same. A hidden twin that goes away is
     * dropped from the hidden list, so it is not shown again.
     */
    public void removeItem(String DeviceId) {
        for (int index = 0; index < mConnectableDeviceList.size(); index++) {
            Device device = mConnectableDeviceList.get(index);
            if (device.getDeviceId().equals(DeviceId)) {
                if (device.getServiceType() == SmartTvServiceDelegate.TV_SERVICE_TYPE &&
                        isDuplicatedDevice(device, false) ) {
                    int hiddenListIndex = getDuplicatedDeviceIndex(device, false);
                    // The hidden twin takes over the row's position, so one notifyItemChanged is
                    // enough and no other position moves.
                    mConnectableDeviceList.set(index,
                            mHiddenConnectableDeviceList.get(hiddenListIndex));
                    Log.d(TAG, "Replace Wi-Fi device to hidden BLE device");
                    mHiddenConnectableDeviceList.remove(hiddenListIndex);
                    notifyItemChanged(index);
                } else {
                    // Removal shifts the later rows, which is why the loop breaks right after.
                    mConnectableDeviceList.remove(index);
                    notifyItemRemoved(index);
                }
                Log.d(TAG, "remove Item SUCCESS");
                break;
            }
        }
        // Runs even when a visible row was found; after a swap the twin is already gone from the
        // hidden list, so this only catches a hidden entry whose own device id was given.
        for (int index = 0; index < mHiddenConnectableDeviceList.size(); index++) {
            if (mHiddenConnectableDeviceList.get(index).getDeviceId().equals(DeviceId)) {
                mHiddenConnectableDeviceList.remove(index);
                break;
            }
        }
    }

    public void removeItemAll() {
        mConnectableDeviceList.clear();
        // Clearing the hidden list too keeps a later removeItem from restoring a device from an
        // earlier list.
        mHiddenConnectableDeviceList.clear();
        notifyDataSetChanged();
    }

    /**
     * Appends the devices as given, without the sort or the service-id checks of addItem, and
     * redraws every row.
     */
    public void addSortedConnectableDevicesAll(List<Device> connectableDevices) {
        mConnectableDeviceList.addAll(connectableDevices);
        notifyDataSetChanged();
    }

    /**
     * Replaces only the first row with the same device id and returns whether one was found;
     * addItem relies on this result to skip its duplicate handling.
     */
    public boolean updateItem(Device device) {
        boolean isUpdated = false;

        for (int index = 0; index < mConnectableDeviceList.size(); index++) {
            if (mConnectableDeviceList.get(index).getDeviceId().equals(device.getDeviceId())) {
                Log.d(TAG, "addItem device is exist > list update.");
                mConnectableDeviceList.set(index, device);
                notifyItemChanged(index);
                isUpdated = true;
                break;
            }
        }

        return isUpdated;
    }

    public void changeItem(String oldDeviceId, Device newDevice) {
        // Unlike updateItem there is no break, so every row with oldDeviceId is replaced; if no
        // row matches, nothing changes.
        for (int index = 0; index < mConnectableDeviceList.size(); index++) {
            if (mConnectableDeviceList.get(index).getDeviceId().equals(oldDeviceId)) {
                Log.d(TAG, "changeItem");
                mConnectableDeviceList.set(index, newDevice);
                notifyItemChanged(index);
            }
        }
    }
}
