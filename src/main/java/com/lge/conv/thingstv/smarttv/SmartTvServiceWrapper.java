/*
 * Single shared entry point to the Things API. getInstance creates one instance and keeps the
 * context from its first call; later contexts are ignored. buildApiClient sets up an ApiClient for
 * the given service types and user locale and hands it to an ApiClientHandler, which supplies the
 * connection callbacks. Every other method takes that client and forwards to Things.ThingsApi.
 * When the client is null it does nothing, returns null, or returns false.
 */
package com.lge.conv.thingstv.smarttv;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.lge.lms.common.ApiAvailability;
import com.lge.lms.common.api.ApiClient;
import com.lge.lms.things.Things;
import com.lge.lms.things.ThingsDevice;
import com.lge.lms.things.ThingsFeature;
import com.lge.lms.things.ThingsStatus;

import java.util.List;
import java.util.Locale;

public class SmartTvServiceWrapper {

    private static final String TAG = SmartTvServiceWrapper.class.getSimpleName();
    private static SmartTvServiceWrapper sInstance;
    /**
     * Status that isServicesAvailable must return for the service to count as available.
     */
    private static final int CONNECTION_SUCCESS = 7;

    private Context mContext;

    /**
     * synchronized, so concurrent first calls still create a single instance.
     */
    public static synchronized SmartTvServiceWrapper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new SmartTvServiceWrapper();
            sInstance.initialize(context);
        }
        return sInstance;
    }

    private void initialize(Context context) {
        mContext = context;
    }
    public boolean isServiceAvailable() {
        // Any other status logs the library's error string and returns false.
        int status = ApiAvailability.getInstance().isServicesAvailable(mContext);
        if (status != CONNECTION_SUCCESS) {
            String errorMessage = ApiAvailability.getInstance().getErrorString(status);
            Log.d(TAG, "Error message : " + errorMessage);
        }
        return status == CONNECTION_SUCCESS;
    }

    /**
     * Each service type is added to the options; with none given, the API is added with empty
     * options. The built client is handed to clientHandler and not returned.
     */
    protected void buildApiClient(ApiClientHandler clientHandler, String lang, String country, int ... serviceTypes) {
        Things.ApiOptions options = new Things.ApiOptions();
        for (int serviceType : serviceTypes) {
            Log.d(TAG, "service type : " + serviceType);
            options.addService(serviceType);
        }
        ApiClient.Builder builder = new ApiClient.Builder(mContext,
                clientHandler.mConnectionCallbacks, clientHandler.mOnConnectionFailListener);

        builder.addApi(Things.API, options);
        // The user language sent to the API is built from lang and country.
        builder.setUserLanguage(new Locale(lang, country));
        ApiClient apiClient = builder.build();

        clientHandler.setApiClient(apiClient);
    }

    /**
     * Returns null when apiClient is null, so callers must handle a null list.
     */
    protected List<ThingsDevice> getDevices(ApiClient apiClient) {
        List<ThingsDevice> devices = null;
        if (apiClient != null) {
            devices = Things.ThingsApi.getDevices(apiClient);
        }

        return devices;
    }

    /**
     * Returns null for a null client, as getDevices does.
     */
    protected ThingsDevice getDevice(ApiClient apiClient, String deviceId) {
        ThingsDevice device = null;
        if (apiClient != null) {
            device = Things.ThingsApi.getDevice(apiClient, deviceId);
        }

        return device;
    }

    protected void startLocalDiscovery(ApiClient apiClient) {
        if (apiClient != null) {
            Things.ThingsApi.startLocalDiscovery(apiClient);
        }
    }

    protected void stopLocalDiscovery(ApiClient apiClient) {
        if (apiClient != null) {
            Things.ThingsApi.stopLocalDiscovery(apiClient);
        }
    }

    protected boolean isLocalDiscovery(ApiClient apiClient) {
        boolean isSearching = false;
        if (apiClient != null) {
            // Discovery counts as running when the API returns a non-empty array of service types;
            // null or empty gives false.
            int[] serviceTypes = Things.ThingsApi.isLocalDiscovery(apiClient);
            int length = serviceTypes != null ? serviceTypes.length : 0;
            isSearching = (length != 0);
        }
        return isSearching;
    }

    /**
     * This overload also passes an Activity to the API; the other overload has none.
     */
    protected void registerDevice(Activity activity, ApiClient apiClient, String deviceId,
                                  Things.ThingsApi.IResultCallback callback) {
        if (apiClient != null) {
            Things.ThingsApi.registerDevice(activity, apiClient, deviceId, callback);
        }
    }

    protected void registerDevice(ApiClient apiClient, String deviceId,
                               Things.ThingsApi.IResultCallback callback) {
        if (apiClient != null) {
            Things.ThingsApi.registerDevice(apiClient, deviceId, callback);
        }
    }

    protected void unregisterDevice(ApiClient apiClient, String deviceId,
                                    Things.ThingsApi.IResultCallback callback) {
        if (apiClient != null) {
            Things.ThingsApi.unregisterDevice(apiClient, deviceId, callback);
        }
    }

    /**
     * device must be non-null; the call goes straight to it.
     */
    protected boolean isRegisteredDevice(ThingsDevice device) {
        return device.isRegistered();
    }

    /**
     * Every control request from SmartTVController goes through the delegate to this call; with a
     * null client the callback is never invoked.
     */
    protected void control(ApiClient apiClient, String deviceId, ThingsFeature.Feature feature,
                           Things.ThingsApi.IResultCallback callback) {
        if (apiClient != null) {
            Things.ThingsApi.control(apiClient, deviceId, feature, callback);
        }
    }

    protected ThingsStatus getThingsStatus(ApiClient apiClient) {
        ThingsStatus status = null;
        if (apiClient != null) {
            status = Things.ThingsApi.getStatus(apiClient);
        }

        return status;
    }

    /**
     * Rename is forwarded with the same null-client rule; with a null client the callback is never
     * invoked.
     */
    protected void renameDevice(ApiClient apiClient, String deviceId, String name,
                                Things.ThingsApi.IResultCallback callback) {
        if (apiClient != null) {
            Things.ThingsApi.renameDevice(apiClient, deviceId, name, callback);
        }
    }
}
