// Stand-in for the TV SDK (com.lge.lms.*), which no registry serves: the calls the app makes, each
// handed to the simulated TVs in SimulatedTvs. Results and events come on the SDK's callback thread.
package com.lge.lms.things;

import android.app.Activity;

import com.lge.lms.common.api.ApiClient;

import java.util.List;

public class Things {
    public static final Object API = new Object();

    public static class ApiOptions {
        public ApiOptions addService(int serviceType) {
            return this;
        }
    }

    public interface Listener {
        void onStatusUpdated(ThingsStatus thingsStatus);

        void onLocalDiscoveryStatusChanged(int serviceType);

        void onDeviceAdded(int serviceType, ThingsDevice thingsDevice);

        void onDeviceUpdated(int serviceType, ThingsDevice thingsDevice);

        void onDeviceFeatureUpdated(int serviceType, String deviceId, ThingsFeature.Feature feature);

        void onDeviceRemoved(int serviceType, String deviceId);

        void onDeviceChanged(int serviceType, String beforeDeviceId, String afterDeviceId);

        void onGroupAdded(ThingsGroup thingsGroup);

        void onGroupUpdated(ThingsGroup thingsGroup);

        void onGroupRemoved(String groupId);

        void onAccountStatusChanged(int serviceType, int accountStatus);

        void onActiveStatusChanged(int serviceType);
    }

    public static class ThingsApi {
        /** ok, or the reason it failed: 1 fail, 5 not found, 6 terms needed, 7 duplicate, 11 full. */
        public interface IResultCallback {
            void onResult(boolean ok, int reason);
        }

        public static void registerListener(ApiClient apiClient, Listener listener) {
            SimulatedTvs.get().listeners.add(listener);
        }

        public static void unregisterListener(ApiClient apiClient, Listener listener) {
            SimulatedTvs.get().listeners.remove(listener);
        }

        public static List<ThingsDevice> getDevices(ApiClient apiClient) {
            return SimulatedTvs.get().devices();
        }

        public static ThingsDevice getDevice(ApiClient apiClient, String deviceId) {
            return SimulatedTvs.get().device(deviceId);
        }

        public static void startLocalDiscovery(ApiClient apiClient) {
            SimulatedTvs.get().discover(true);
        }

        public static void stopLocalDiscovery(ApiClient apiClient) {
            SimulatedTvs.get().discover(false);
        }

        public static int[] isLocalDiscovery(ApiClient apiClient) {
            return SimulatedTvs.get().discovering ? new int[] {3, 6} : new int[0];
        }

        public static void registerDevice(Activity activity, ApiClient apiClient, String deviceId,
                                          IResultCallback callback) {
            SimulatedTvs.get().register(deviceId, true, callback);
        }

        public static void registerDevice(ApiClient apiClient, String deviceId, IResultCallback callback) {
            SimulatedTvs.get().register(deviceId, true, callback);
        }

        public static void unregisterDevice(ApiClient apiClient, String deviceId, IResultCallback callback) {
            SimulatedTvs.get().register(deviceId, false, callback);
        }

        public static void renameDevice(ApiClient apiClient, String deviceId, String name,
                                        IResultCallback callback) {
            SimulatedTvs.get().rename(deviceId, name, callback);
        }

        public static void control(ApiClient apiClient, String deviceId, ThingsFeature.Feature feature,
                                   IResultCallback callback) {
            SimulatedTvs.get().control(deviceId, feature, callback);
        }

        public static ThingsStatus getStatus(ApiClient apiClient) {
            return new ThingsStatus(SimulatedTvs.get().notificationFlag);
        }
    }
}
