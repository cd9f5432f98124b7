/*
 * Wraps one ApiClient and relays its events to a list of registered ServiceListenerCallback
 * objects. The owner sets the client with setApiClient, and connect, disconnect and the status
 * queries pass straight to it. Each connection callback ignores any client whose id differs from
 * the held one; for the held client it registers or unregisters mThingsListener and forwards the
 * event to every callback. The Things listener converts the raw service type, device and feature
 * values through Utility before forwarding. The notify methods let other code push
 * controller-setting, login and language changes through the same callback list.
 */
package com.lge.conv.thingstv.smarttv;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;

import com.lge.conv.thingstv.constants.Constants;
import com.lge.conv.thingstv.database.entities.DeviceType;
import com.lge.conv.thingstv.database.entities.NativeCommonData;
import com.lge.conv.thingstv.utils.NativeCommonUtils;
import com.lge.conv.thingstv.utils.Utility;
import com.lge.lms.common.ConnectionResult;
import com.lge.lms.common.api.ApiClient;
import com.lge.lms.things.Things;
import com.lge.lms.things.ThingsDevice;
import com.lge.lms.things.ThingsFeature;
import com.lge.lms.things.ThingsGroup;
import com.lge.lms.things.ThingsStatus;

import java.util.ArrayList;

public class ApiClientHandler {
    private static final String TAG = ApiClientHandler.class.getSimpleName();

    /**
     * Null until setApiClient is called; every method here that reads it checks for null first and
     * falls back to null, false, CLIENT_DISCONNECTED or a silent return.
     */
    public ApiClient mApiClient;
    private Context mContext;
    /**
     * Shared by registration and every dispatch loop; entries are matched by reference, and the
     * dispatch loops skip any null entry instead of failing.
     */
    public ArrayList<ServiceListenerCallback> mListenerCallbacks = new ArrayList<>();

    /**
     * getClientStatus returns CLIENT_DISCONNECTED when no client is set; otherwise it returns
     * whatever the client itself reports.
     */
    public static final int CLIENT_DISCONNECTED = 0x00;
    public static final int CLIENT_SUSPENDED = 0x01;
    public static final int CLIENT_CONNECTING = 0x02;
    public static final int CLIENT_CONNECTED = 0x03;
    public static final int CLIENT_FAILED = 0x04;

    public ApiClientHandler(Context ctx) {
        mContext = ctx;
    }

    protected void setApiClient(ApiClient apiClient) {
        mApiClient = apiClient;
    }

    protected ApiClient getApiClient() {
        return mApiClient;
    }

    public String getId() {
        return (mApiClient != null ? mApiClient.getId() : null);
    }

    /**
     * Removes every entry identical (==) to the argument, not just the first. Walking from the end
     * means removing index i never shifts an entry that is still to be checked. Passing null
     * clears all null entries.
     */
    public void removeServiceListenerCallback(ServiceListenerCallback callback) {
        // Remove callback
        for (int i = mListenerCallbacks.size() - 1; i >= 0; i--) {
            if (mListenerCallbacks.get(i) == callback) {
                mListenerCallbacks.remove(i);
            }
        }
        Log.d(TAG, "[remove] callback size : " + mListenerCallbacks.size());
    }

    /**
     * A callback already present by reference is not added twice; the call logs and returns.
     * Passing null leaves no null entry behind, because the removal pass right after the add
     * strips null entries.
     */
    public void registerServiceListenerCallback(ServiceListenerCallback callback) {
        // Check callback is already exist
        for (int i = 0; i < mListenerCallbacks.size(); i++) {
            ServiceListenerCallback item = mListenerCallbacks.get(i);
            if (item == callback) {
                // The Exception is only built to put the caller's stack trace in the log; it is
                // never thrown.
                Log.e(TAG, "Object tried to add another callback", new Exception("Called by"));
                return;
            }
        }
        // Add callback if not exist
        mListenerCallbacks.add(callback);

        // Remove invalid callback
        removeServiceListenerCallback(null);

        Log.d(TAG, "[register] callback size : " + mListenerCallbacks.size());
    }

    /**
     * Every handler here returns early unless a client is held and its id equals the id of the
     * client that raised the event, so events from a replaced client never reach listeners. In
     * onConnected, the broadcast and the TV scan run before that check.
     */
    ApiClient.ConnectionCallbacks mConnectionCallbacks = new ApiClient.ConnectionCallbacks() {
        @Override
        public void onConnected(ApiClient apiClient) {
            String clientId = apiClient.getId();
            Log.d(TAG, "onConnected: " + clientId);

            Intent intent = new Intent("com.misalor.nuts.action.INITIALIZATION_COMPLETED");
            // setPackage limits delivery of the broadcast to receivers in this app's own package.
            intent.setPackage(mContext.getPackageName());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("pluginPackageName", "com.lge.conv.thingstv");
            mContext.sendBroadcast(intent);

            // Trigger the job scheduler broadcast if any TV has the controller enabled
            AsyncTask.execute(() -> {
                // Runs on AsyncTask's background executor, so the content-provider query and JSON
                // parsing stay off the callback's thread. The only argument passed besides the URI
                // is the TV product type, as a selection argument.
                Cursor cursor = mContext.getContentResolver().query(
                        Constants.getUri(mContext, Constants.TYPE_NATIVE_COMMONS_URI),
                        null, null, new String[] {DeviceType.PRODUCT_TYPE_TV.getType()}, null);
                try {
                    if (cursor != null && cursor.moveToFirst()) {
                        do {
                            String value = cursor.getString(cursor.getColumnIndex("json_data"));
                            NativeCommonData commonData = NativeCommonUtils.fromJson(value);
                            // The first TV record that parses and has the controller enabled
                            // triggers the broadcast. The break ensures at most one broadcast per
                            // connection, however many TVs match.
                            if (commonData != null && commonData.isControllerEnable()) {
                                SmartTvServiceDelegate.getInstance(mContext).sendJobSchedulerBroadcast();
                                break;
                            }
                        } while (cursor.moveToNext());
                    }
                } finally {
                    // Runs even if parsing throws, so the cursor is always released.
                    if (cursor != null)
                        cursor.close();
                }
            });

            if (mApiClient == null || !mApiClient.getId().equals(clientId)) {
                return;
            }

            // The Things listener is attached only after the id check passes, and the suspend,
            // disconnect and failure handlers detach it. Device events therefore flow only while
            // this client is connected.
            Things.ThingsApi.registerListener(apiClient, mThingsListener);

            // Send connected event to current callbacks
            for (int i = 0; i < mListenerCallbacks.size(); i++) {
                ServiceListenerCallback callback = mListenerCallbacks.get(i);
                if (callback != null) {
                    callback.onConnected(apiClient);
                }
            }
        }

        @Override
        public void onConnectionSuspended(ApiClient apiClient, int cause) {
            String clientId = apiClient.getId();
            Log.d(TAG, "onConnectionSuspended: " + clientId + " | cause :  " + cause);

            if (mApiClient == null || !mApiClient.getId().equals(clientId)) {
                return;
            }

            // Detached before callbacks run, so no further Things events arrive while listeners
            // react to the suspension.
            Things.ThingsApi.unregisterListener(apiClient, mThingsListener);

            // Send connection suspended event to current callbacks
            for (int i = 0; i < mListenerCallbacks.size(); i++) {
                ServiceListenerCallback callback = mListenerCallbacks.get(i);
                if (callback != null) {
                    callback.onConnectionSuspended(apiClient, cause);
                }
            }
        }

        @Override
        public void onDisconnected(ApiClient apiClient) {
            String clientId = apiClient.getId();
            Log.d(TAG, "onDisconnected: " + clientId);

            if (mApiClient == null || !mApiClient.getId().equals(clientId)) {
                return;
            }

            Things.ThingsApi.unregisterListener(apiClient, mThingsListener);

            // Send disconnected event to current callbacks
            for (int i = 0; i < mListenerCallbacks.size(); i++) {
                ServiceListenerCallback callback = mListenerCallbacks.get(i);
                if (callback != null) {
                    callback.onDisconnected(apiClient);
                }
            }
        }
    };

    /**
     * Follows the same id check and detach-then-forward order as the connection callbacks, passing
     * the ConnectionResult through unchanged.
     */
    ApiClient.OnConnectionFailListener mOnConnectionFailListener = new ApiClient.OnConnectionFailListener() {
        @Override
        public void onConnectionFailed(ApiClient apiClient, ConnectionResult result) {
            String clientId = apiClient.getId();
            Log.d(TAG, "onConnectionFailed: " + clientId + " | result :  " + result);

            if (mApiClient == null || !mApiClient.getId().equals(clientId)) {
                return;
            }

            Things.ThingsApi.unregisterListener(apiClient, mThingsListener);

            // Send connection failed event to current callbacks
            for (int i = 0; i < mListenerCallbacks.size(); i++) {
                ServiceListenerCallback callback = mListenerCallbacks.get(i);
                if (callback != null) {
                    callback.onConnectionFailed(apiClient, result);
                }
            }
        }
    };

    /**
     * Does nothing when no client has been set. Any outcome reaches callbacks only through the
     * connection handlers above.
     */
    public void connect() {
        if (mApiClient != null)
            mApiClient.connect();
    }

    public void disconnect() {
        if (mApiClient != null)
            mApiClient.disconnect();
    }

    public boolean isConnected() {
        return mApiClient != null ? mApiClient.isConnected() : false;
    }

    public int getClientStatus() {
        return mApiClient != null ? mApiClient.getClientStatus() : CLIENT_DISCONNECTED;
    }

    /**
     * Registered in onConnected and removed on suspend, disconnect or failure. Each event is
     * forwarded in list order on the thread that delivered it.
     */
    public Things.Listener mThingsListener = new Things.Listener() {
        @Override
        public void onStatusUpdated(ThingsStatus thingsStatus) {
            Log.d(TAG, "onStatusUpdated thingsStatus: " + thingsStatus.toString());

            for (int i = 0; i < mListenerCallbacks.size(); i++) {
                ServiceListenerCallback callback = mListenerCallbacks.get(i);
                if (callback != null) {
                    callback.onStatusUpdated(thingsStatus);
                }
            }
        }

        @Override
        public void onLocalDiscoveryStatusChanged(int serviceType) {
            Log.d(TAG, "onLocalDiscoveryStatusChanged serviceType: " + serviceType);

            // Callbacks never see the raw service type. It is mapped once to the DeviceInfo
            // service id, and that id is passed to every callback.
            int serviceId = Utility.convertServiceIdToDeviceInfoServiceId(serviceType);
            for (int index = 0; index < mListenerCallbacks.size(); index++) {
                ServiceListenerCallback callback = mListenerCallbacks.get(index);
                if (callback != null) {
                    callback.onLocalDiscoveryStatusChanged(serviceId);
                }
            }
        }

        @Override
        public void onDeviceAdded(int serviceType, ThingsDevice thingsDevice) {
            Log.d(TAG, "onDeviceAdded serviceType: " + serviceType);

            // Converted once, so every callback receives the same Device instance for this event.
            Device device = Utility.convertThingsDeviceToDevice(thingsDevice);
            int serviceId = Utility.convertServiceIdToDeviceInfoServiceId(serviceType);

            for (int index = 0; index < mListenerCallbacks.size(); index++) {
                ServiceListenerCallback callback = mListenerCallbacks.get(index);
                if (callback != null) {
                    callback.onDeviceAdded(serviceId, device);
                }
            }
        }

        @Override
        public void onDeviceUpdated(int serviceType, ThingsDevice thingsDevice) {
            Log.d(TAG, "onDeviceUpdated serviceType: " + serviceType);

            Device device = Utility.convertThingsDeviceToDevice(thingsDevice);
            int serviceId = Utility.convertServiceIdToDeviceInfoServiceId(serviceType);
            for (int index = 0; index < mListenerCallbacks.size(); index++) {
                ServiceListenerCallback callback = mListenerCallbacks.get(index);
                if (callback != null) {
                    callback.onDeviceUpdated(serviceId, device);
                }
            }
        }

        @Override
        public void onDeviceFeatureUpdated(int serviceType, String deviceId, ThingsFeature.Feature feature) {
            Log.d(TAG, "onDeviceFeatureUpdated serviceType:" + serviceType);

            // Converted once per event; the deviceId string is passed through unchanged.
            DeviceFeature.Feature deviceFeature = Utility.convertThingsFeatureToDeviceFeature(feature);
            int serviceId = Utility.convertServiceIdToDeviceInfoServiceId(serviceType);
            for (int index = 0; index < mListenerCallbacks.size(); index++) {
                ServiceListenerCallback callback = mListenerCallbacks.get(index);
                if (callback != null) {
                    callback.onDeviceFeatureUpdated(serviceId, deviceId, deviceFeature);
                }
            }
        }

        @Override
        public void onDeviceRemoved(int serviceType, String deviceId) {
            Log.d(TAG, "onDeviceRemoved serviceType: " + serviceType);

            int serviceId = Utility.convertServiceIdToDeviceInfoServiceId(serviceType);
            for (int index = 0; index < mListenerCallbacks.size(); index++) {
                ServiceListenerCallback callback = mListenerCallbacks.get(index);
                if (callback != null) {
                    callback.onDeviceRemoved(serviceId, deviceId);
                }
            }
        }

        @Override
        public void onDeviceChanged(int serviceType, String beforeDeviceId, String afterDeviceId) {
            Log.d(TAG, "onDeviceChanged serviceType: " + serviceType);

            // Both device ids are forwarded as received; only the service type is mapped.
            int serviceId = Utility.convertServiceIdToDeviceInfoServiceId(serviceType);
            for (int index = 0; index < mListenerCallbacks.size(); index++) {
                ServiceListenerCallback callback = mListenerCallbacks.get(index);
                if (callback != null) {
                    callback.onDeviceChanged(serviceId, beforeDeviceId, afterDeviceId);
                }
            }
        }

        // Group events are only logged; none of the three group handlers forwards anything to
        // callbacks.
        @Override
        public void onGroupAdded(ThingsGroup thingsGroup) {
            Log.d(TAG, "onGroupAdded thingsGroup: " + thingsGroup);

        }

        @Override
        public void onGroupUpdated(ThingsGroup thingsGroup) {
            Log.d(TAG, "onGroupUpdated thingsGroup: " + thingsGroup);

        }

        @Override
        public void onGroupRemoved(String groupId) {
            Log.d(TAG, "onGroupRemoved groupId: " + groupId);

        }

        @Override
        public void onAccountStatusChanged(int serviceType, int accountStatus) {
            Log.d(TAG, "onAccountStatusChanged serviceType: " + serviceType + ", accountStatus: " + accountStatus);

            int serviceId = Utility.convertServiceIdToDeviceInfoServiceId(serviceType);
            for (int index = 0; index < mListenerCallbacks.size(); index++) {
                ServiceListenerCallback callback = mListenerCallbacks.get(index);
                if (callback != null) {
                    callback.onAccountStatusChanged(serviceId, accountStatus);
                }
            }
        }
        @Override
        public void onActiveStatusChanged(int serviceType) {
            Log.d(TAG, "onActiveStatusChanged serviceType: " + serviceType);

            int serviceId = Utility.convertServiceIdToDeviceInfoServiceId(serviceType);
            for (int index = 0; index < mListenerCallbacks.size(); index++) {
                ServiceListenerCallback callback = mListenerCallbacks.get(index);
                if (callback != null) {
                    callback.onActiveStatusChanged(serviceId);
                }
            }
        }
    };

    /**
     * Called by other code rather than by the client. Like the other notify methods, it dispatches
     * synchronously on the caller's thread and skips null entries.
     */
    public void notifyControllerSettingChanged() {
        // Send controller setting changed event to current callbacks
        for (int i = 0; i < mListenerCallbacks.size(); i++) {
            ServiceListenerCallback callback = mListenerCallbacks.get(i);
            if (callback != null) {
                callback.onControllerSettingChanged();
            }
        }
    }

    public void notifyLoginStatusChanged(boolean isLogin) {
        // Send onLoginStatusChanged event to current callbacks
        for (int i = 0; i < mListenerCallbacks.size(); i++) {
            ServiceListenerCallback callback = mListenerCallbacks.get(i);
            if (callback != null) {
                callback.onLoginStatusChanged(isLogin);
            }
        }
    }

    public void notifyLanguageChanged() {
        // Send onLanguageChanged event to current callbacks
        for (int i = 0; i < mListenerCallbacks.size(); i++) {
            ServiceListenerCallback callback = mListenerCallbacks.get(i);
            if (callback != null) {
                callback.onLanguageChanged();
            }
        }
    }
}
