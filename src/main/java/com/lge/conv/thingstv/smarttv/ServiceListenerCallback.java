/*
 * Base class with an empty body for every delegate event: connection, status, discovery, devices,
 * account, login and settings. A subclass overrides only the events it needs, as ReminderService
 * does with onConnected.
 */
package com.lge.conv.thingstv.smarttv;

import com.lge.lms.common.ConnectionResult;
import com.lge.lms.common.api.ApiClient;
import com.lge.lms.things.ThingsStatus;

public class ServiceListenerCallback {
    public void onConnected(ApiClient apiClient) {
    }

    public void onConnectionSuspended(ApiClient apiClient, int cause) {
    }

    public void onDisconnected(ApiClient apiClient) {
    }

    public void onConnectionFailed(ApiClient apiClient, ConnectionResult result) {
    }

    public void onStatusUpdated(ThingsStatus thingsStatus) {
    }

    public void onLocalDiscoveryStatusChanged(int state) {
    }

    public void onDeviceAdded(int type, Device device) {
    }

    public void onDeviceUpdated(int type, Device device) {
    }

    public void onDeviceFeatureUpdated(int type, String deviceId, DeviceFeature.Feature feature) {
    }

    public void onDeviceRemoved(int type, String deviceId) {
    }

    /**
     * Reports a device whose id changed, giving both the old and the new id.
     */
    public void onDeviceChanged(int type, String deviceId, String newDeviceId) {
    }

    public void onAccountStatusChanged(int type, int changedAccountStatus) {
    }

    public void onActiveStatusChanged(int type) {
    }

    public void onControllerSettingChanged() {
    }

    public void onLoginStatusChanged(boolean isLoggedInStatus) {
    }

    public void onLanguageChanged() {
    }
}
