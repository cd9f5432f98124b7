/*
 * Callback a host activity implements to connect a chosen device.
 */
package com.lge.conv.thingstv.addDevice;

import com.lge.conv.thingstv.smarttv.Device;

interface AddDeviceInteractionListener {
    void onConnectDevice(Device device);
}
