/*
 * Static helpers that lazily cache the device's default Bluetooth adapter and use it to report,
 * turn on or turn off Bluetooth.
 */
package com.lge.conv.thingstv.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.util.Log;

public class BluetoothAdapterHelper {
    private static final String TAG = BluetoothAdapterHelper.class.getSimpleName();
    /**
     * Shared by all three methods; each one fills it before use, so any of them can be called
     * first.
     */
    private static BluetoothAdapter sBtAdapter;

    public static boolean isBluetoothEnable() {
        if (sBtAdapter == null) {
            sBtAdapter = BluetoothAdapter.getDefaultAdapter();
        }
        return sBtAdapter.isEnabled();
    }

    public static boolean enableBluetooth() {
        if (sBtAdapter == null) {
            sBtAdapter = BluetoothAdapter.getDefaultAdapter();
        }
        boolean enabled = isBluetoothEnable();

        if (!enabled) {
            Log.i(TAG, "bt enable");
            // The enable request's result is returned; if Bluetooth is already on, true comes back
            // and no request is made.
            enabled = sBtAdapter.enable();
        }
        return enabled;
    }

    public static boolean disableBluetooth() {
        if (sBtAdapter == null) {
            sBtAdapter = BluetoothAdapter.getDefaultAdapter();
        }
        boolean enabled = isBluetoothEnable();
        // Starts as true, so an adapter that is already off counts as disabled and disable is
        // never called.
        boolean disabled = true;

        if (enabled) {
            Log.i(TAG, "bt disable");
            disabled = sBtAdapter.disable();
        }
        return disabled;
    }
}
