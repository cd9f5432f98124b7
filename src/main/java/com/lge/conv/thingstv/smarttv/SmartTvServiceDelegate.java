/*
 * Acts as the single coordinator between the TV plugin's screens and the things service wrapper.
 * It builds and connects an API client for the account locale, and it answers device queries and
 * control commands. It also mirrors registered TVs into content-provider rows, a reminder database
 * and an in-memory channel cache. Network broadcasts and locale or login observers reconnect the
 * client or ask the host to schedule the controller job. Client events arrive in mCallback, which
 * keeps the provider rows, mChannelsInfoList, the EPG handler and per-device LiveData in step, and
 * LiveData values pass through a main-looper handler. Almost every method does nothing until
 * connectService has set mApiClientHandler.
 */
package com.lge.conv.thingstv.smarttv;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.support.v4.app.NotificationCompat;
import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;
import com.lge.conv.thingstv.R;
import com.lge.conv.thingstv.constants.Constants;
import com.lge.conv.thingstv.database.TVDatabase;
import com.lge.conv.thingstv.database.dao.ReminderDao;
import com.lge.conv.thingstv.database.entities.DeviceType;
import com.lge.conv.thingstv.database.entities.NativeCommonData;
import com.lge.conv.thingstv.database.entities.TVReminder;
import com.lge.conv.thingstv.epg.EPGTimeTableActivity;
import com.lge.conv.thingstv.epg.EPGUtils;
import com.lge.conv.thingstv.plugin.PluginReceiver;
import com.lge.conv.thingstv.utils.IntentUtils;
import com.lge.conv.thingstv.utils.NativeCommonUtils;
import com.lge.conv.thingstv.utils.PreferenceUtils;
import com.lge.conv.thingstv.utils.ResourceUtils;
import com.lge.conv.thingstv.utils.UFirebaseUtils;
import com.lge.conv.thingstv.utils.Utility;
import com.lge.lms.common.api.ApiClient;
import com.lge.lms.things.ThingsDevice;
import com.lge.lms.things.ThingsFeature;
import com.lge.lms.things.ThingsFeature.ChannelValue;
import com.lge.lms.things.ThingsFeature.ProgramValue;
import com.lge.lms.things.ThingsStatus;

import io.reactivex.Flowable;

import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.RejectedExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only one instance exists, created by getInstance, and initialize runs once on it, so the
 * receivers and observers are registered a single time no matter how often getInstance is called.
 */
public class SmartTvServiceDelegate {
    private static final String TAG = SmartTvServiceDelegate.class.getSimpleName();
    /**
     * Assigned lazily inside the synchronized getInstance and never cleared.
     */
    private static SmartTvServiceDelegate sInstance =  null ;

    /**
     * Compared with Build.MANUFACTURER, and channel update requests in refreshChannelData and
     * ChannelsInfo.refreshData are sent only when the two are equal.
     */
    private static final String LGE_MANUFACTURER = "LGE";

    /**
     * These service type codes are passed together to the wrapper when the client is built, and
     * TV_SERVICE_TYPE is the value used to pick televisions out of device lists and callbacks.
     */
    public static final int THINQ_SERVICE_TYPE = 0;
    public static final int TV_SERVICE_TYPE = 3;
    public static final int SEAMLESS_SERVICE_TYPE = 6;
    public static final int DEVICE_TYPE = 17;

    /**
     * Written as the notification flag when the registration notification is switched off, while
     * switching it on writes 2.
     */
    public static final int NOTIFICATION_OFF = 0x00;

    /**
     * Message code handled by mHandler, and its obj is always a HandlerMessage.
     */
    private static final int MSG_LIVE_DATA_UPDATE = 100;

    /**
     * Keyed by device id and filled only by getObservableDevice, and an entry is never removed
     * here. Calling getObservableDevice again for the same id replaces the LiveData, so observers
     * of the earlier object get no further values.
     */
    private HashMap<String, MutableLiveData<Object>> mLiveDataHashMap = new HashMap<>();
    /**
     * Null until connectService builds it and set back to null by disconnectService, which is why
     * nearly every public method checks it before reaching mApiClient.
     */
    private ApiClientHandler mApiClientHandler;

    private Context mContext;
    private SmartTvServiceWrapper mSmartTvService;
    private PreferenceUtils mPreferenceUtils;
    private String mAccountLanguage;
    private String mAccountCountry;
    /**
     * Each holds the sticky broadcast returned at registration. The matching receiver treats a
     * non-null field as the replay of that broadcast and clears it instead of acting, so only
     * later state changes trigger the job broadcast.
     */
    private Intent mStickyWiFiIntent;
    private Intent mStickyNetworkIntent;
    private Intent mStickyConnectivityIntent;
    private ReminderDao mReminderDao;
    /**
     * Static but reassigned from the supplied context on every getInstance call, including calls
     * after the first.
     */
    private static AlarmManager mAlarmManager;
    private BroadcastReceiver mTVCardControlReceiver;
    /**
     * Cache of channel and program data, one ChannelsInfo per device id. makeChannelsInfo and
     * removeChannelsInfo change it under its own monitor, while the getters iterate it without
     * taking the lock.
     */
    private List<ChannelsInfo> mChannelsInfoList = new ArrayList<>();
    /**
     * Set by registerEpgHandler and cleared by removeEpgHandler. ChannelsInfo.update also reads it
     * to decide whether to rebuild its lists.
     */
    private Handler mEpgHandler;

    /**
     * Preference key under which the JSON list of device ids that were already reported as
     * registered is stored.
     */
    private static final String registeredId = "registeredId";

    public void updateTVCardRemoteView(String deviceId, int type) {
        TVCardRemoteView.updateTVCardRemoteView(mContext, deviceId, type);
    }

    /**
     * Returns the context chosen in initialize, which may be the host's plugin context rather than
     * the context that was passed to getInstance.
     */
    public Context getPluginContext() {
        return mContext;
    }

    /**
     * Kept so that loadChannelLogos starts a new task only when none exists or the previous one
     * has finished.
     */
    private ChannelLogoLoadingTask mChannelLogoLoader;

    /**
     * The first call after registration carries the replayed sticky intent, so the field is
     * cleared and nothing is sent. Later WiFi state changes send the job broadcast only once the
     * login flag in Utility is set.
     */
    private final BroadcastReceiver mWifiStateReceiver = new PluginReceiver() {
        public void onReceiveIntent(Context context, Intent intent) {
            if(!IntentUtils.validateIntent(intent)) return;
            String intentAction = intent.getAction();
            if(intentAction.equals("android.net.wifi.WIFI_STATE_CHANGED")) {
                if (mStickyWiFiIntent == null) {
                    if(Utility.loginCompleted()) {
                        sendJobSchedulerBroadcast();
                    }
                }else{
                    mStickyWiFiIntent = null;
                }
            }
        }
    };

    /**
     * Follows the same pattern as the WiFi receiver: the replayed sticky delivery only clears
     * mStickyNetworkIntent, and later changes send the job broadcast after login.
     */
    private final BroadcastReceiver mNetworkStateReceiver = new PluginReceiver() {
        public void onReceiveIntent(Context context, Intent intent) {
            if(!IntentUtils.validateIntent(intent)) return;
            String intentAction = intent.getAction();
            if(intentAction.equals("android.net.wifi.STATE_CHANGE")) {
                if (mStickyNetworkIntent == null) {
                    if(Utility.loginCompleted()) {
                        sendJobSchedulerBroadcast();
                    }
                }else{
                    mStickyNetworkIntent = null;
                }
            }
        }
    };

    /**
     * Follows the same pattern for connectivity changes, so the sticky replay is skipped and real
     * changes after login ask the host to register the controller job.
     */
    private final BroadcastReceiver mConnectivityReceiver = new PluginReceiver() {
        public void onReceiveIntent(Context context, Intent intent) {
            if(!IntentUtils.validateIntent(intent)) return;
            String intentAction = intent.getAction();
            if(intentAction.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
                if (mStickyConnectivityIntent == null) {
                    if(Utility.loginCompleted()) {
                        sendJobSchedulerBroadcast();
                    }
                }else{
                    mStickyConnectivityIntent = null;
                }
            }
        }
    };

    /**
     * Each sticky field is assigned from the return value of registerReceiver. The receiver later
     * sees it as non-null and skips the replay. When no sticky broadcast exists the field stays
     * null, and the first event is acted on.
     */
    private void registerReceiver() {
        IntentFilter wifiIntentFilter = new IntentFilter();
        wifiIntentFilter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
        mStickyWiFiIntent = mContext.registerReceiver(mWifiStateReceiver, wifiIntentFilter);

        IntentFilter netIntentFilter = new IntentFilter();
        netIntentFilter.addAction("android.net.wifi.STATE_CHANGE");
        mStickyNetworkIntent = mContext.registerReceiver(mNetworkStateReceiver, netIntentFilter);

        IntentFilter connectIntentFilter = new IntentFilter();
        connectIntentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        mStickyConnectivityIntent = mContext.registerReceiver(mConnectivityReceiver, connectIntentFilter);

        // This receiver handles the remote-view buttons for power, mute, channel and volume, plus
        // two host card events. It is registered with its own filter.
        mTVCardControlReceiver = new TVCardControllReceiver();

        IntentFilter tvCardControllReceiverFilter = new IntentFilter();
        tvCardControllReceiverFilter.addAction("com.lge.conv.thingstv.action.REMOTEVIEW_POWER");
        tvCardControllReceiverFilter.addAction("com.lge.conv.thingstv.action.REMOTEVIEW_MUTE");
        tvCardControllReceiverFilter.addAction("com.lge.conv.thingstv.action.REMOTEVIEW_CHANNEL_UP");
        tvCardControllReceiverFilter.addAction("com.lge.conv.thingstv.action.REMOTEVIEW_CHANNEL_DOWN");
        tvCardControllReceiverFilter.addAction("com.lge.conv.thingstv.action.REMOTEVIEW_VOLUME_UP");
        tvCardControllReceiverFilter.addAction("com.lge.conv.thingstv.action.REMOTEVIEW_VOLUME_DOWN");
        tvCardControllReceiverFilter.addAction("com.misalor.nuts.ui.tv.tvcardadded");
        tvCardControllReceiverFilter.addAction("com.misalor.nuts.ui.tv.tvdeviceinitialize");
        mContext.registerReceiver(mTVCardControlReceiver, tvCardControllReceiverFilter);
    }

    /**
     * new Handler() binds to the looper of the thread running initialize, so onChange runs there.
     * Unlike the user observer, no initial read is made: the first connection comes from
     * connectService or a later locale change.
     */
    private void registerLocaleContentObserver() {
        ContentObserver contentObserver = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                getChangedLocale();
            }
        };
        mContext.getContentResolver().registerContentObserver(Constants.getUri(mContext, Constants.TYPE_LOCALE_URI), false, contentObserver);
    }

    /**
     * Each change to the user URI re-reads the login state through getChangedUser, which does its
     * work on a background thread.
     */
    private void registerUserContentObserver() {
        ContentObserver contentObserver = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                getChangedUser();
            }
        };
        mContext.getContentResolver().registerContentObserver(Constants.getUri(mContext, Constants.TYPE_USER_URI), false, contentObserver);
        getChangedUser(); // check the current login state once at registration
    }

    /**
     * Only the first call builds and initializes the instance. Later calls ignore the context
     * except to refresh the shared AlarmManager.
     */
    public static synchronized SmartTvServiceDelegate getInstance(Context context) {
        if(sInstance == null) {
            sInstance = new SmartTvServiceDelegate();
            sInstance.initialize(context);
        }
        mAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        return sInstance;
    }

    /**
     * mContext must be resolved first because the wrapper, the receivers, the observers, the
     * preferences and the database are all created from it. The user observer already triggers a
     * login check at this point.
     */
    private void initialize(Context context) {
        mContext = getPluginContext(context);
        mSmartTvService = SmartTvServiceWrapper.getInstance(mContext);
        registerReceiver();
        registerLocaleContentObserver();
        registerUserContentObserver();
        mPreferenceUtils = new PreferenceUtils(mContext);

        mReminderDao = TVDatabase.getInstance(mContext).reminderDao();
        // Runs one count query on a background thread, and the result is discarded.
        AsyncTask.execute(() -> {
            mReminderDao.count();
        });
    }

    /**
     * Calls a static getPluginContext(Context, String) on the host application class through
     * reflection. A missing class or method, a failed invocation, or a null result all fall back
     * to the context that was passed in, so the result is never null.
     */
    private Context getPluginContext(Context context)  {
        Context pluginApplicationContext = null;
        try {
            Class<?> STQApplicationClass = Class.forName("com.misalor.nuts.STQApplication");
            Class[] methodParamClass = new Class[] {Context.class, String.class};
            Object[] methodParamObject = new Object[]{context, "com.lge.conv.thingstv"};
            pluginApplicationContext = (Context) STQApplicationClass.getMethod("getPluginContext", methodParamClass).invoke(null, methodParamObject);
        }catch(Exception e) {
            e.printStackTrace();
        }

        if(pluginApplicationContext == null) pluginApplicationContext = context;

        return pluginApplicationContext;
    }

    /**
     * Stores the locale, creates a new handler and hands the three service types to the wrapper.
     * It then attaches mCallback, so every client built here reports to the same listener.
     */
    private void buildApiClient(String language, String country) {
        this.mAccountLanguage = language;
        this.mAccountCountry = country;
        mApiClientHandler = new ApiClientHandler(mContext);
        this.mSmartTvService.buildApiClient(this.mApiClientHandler, this.mAccountLanguage, this.mAccountCountry,
                TV_SERVICE_TYPE, SEAMLESS_SERVICE_TYPE, THINQ_SERVICE_TYPE);
        registerServiceListenerCallback(mCallback);
    }

    /**
     * Does nothing when the wrapper says the service is unavailable. Otherwise every call builds a
     * fresh client and connects it.
     */
    public void connectService(String language, String country) {
        if(this.mSmartTvService.isServiceAvailable()) {
            buildApiClient(language,  country);
            if(this.mApiClientHandler != null) {
                this.mApiClientHandler.connect();
            }
        }
    }

    /**
     * Nulls the handler after disconnecting, which switches the device and control methods back to
     * their empty results.
     */
    public void disconnectService() {
        if(this.mApiClientHandler != null) {
            this.mApiClientHandler.disconnect();
            this.mApiClientHandler = null;
        }
    }

    /**
     * Reuses an existing client by only changing its user locale, and it connects again only if
     * the client is not already in CLIENT_CONNECTED. Without a client it falls back to a full
     * connectService. For example, a switch from ko_KR to en_US while connected only calls
     * setUserLanguage.
     */
    public void reconnectService(String language,  String country) {
        if(this.mSmartTvService.isServiceAvailable()) {
            if(this.mApiClientHandler != null) {
                this.mAccountLanguage = language;
                this.mAccountCountry = country;
                ApiClient apiClient = this.mApiClientHandler.getApiClient();
                apiClient.setUserLanguage(new Locale(language, country));
                if(getClientStatus() != ApiClientHandler.CLIENT_CONNECTED)
                    this.mApiClientHandler.connect();
            }else{
                connectService(language,  country);
            }
        }
    }

    /**
     * Reports false rather than failing when no client has been built.
     */
    public boolean isConnected() {
        return this.mApiClientHandler != null ? this.mApiClientHandler.isConnected() : false;
    }


    /**
     * Reports CLIENT_DISCONNECTED when no client exists, and getChangedLocale relies on this to
     * choose connectService.
     */
    public int getClientStatus() {
        return this.mApiClientHandler != null ? this.mApiClientHandler.getClientStatus() : ApiClientHandler.CLIENT_DISCONNECTED;
    }

    /**
     * Both listener methods have no effect before a client exists. A callback registered before
     * connectService is therefore not kept.
     */
    public void removeServiceListenerCallback(ServiceListenerCallback callback) {
        if(this.mApiClientHandler != null)
            this.mApiClientHandler.removeServiceListenerCallback(callback);
    }

    public void registerServiceListenerCallback(ServiceListenerCallback callback) {
        if(this.mApiClientHandler != null)
            this.mApiClientHandler.registerServiceListenerCallback(callback);
    }


    /**
     * Converts every device the wrapper knows. The result is empty when no client exists or the
     * wrapper returns null.
     */
    public List<Device> getDevices() {
        List<Device> result = new ArrayList<>();
        if(this.mApiClientHandler != null) {
            List<ThingsDevice> list = this.mSmartTvService.getDevices(this.mApiClientHandler.mApiClient);
            if(list != null) {
                for(ThingsDevice thingsDevice : list) {
                    Device device = Utility.convertThingsDeviceToDevice(thingsDevice);
                    result.add(device);
                }
            }
        }
        return result;
    }

    /**
     * Returns null when no client exists. Otherwise it returns whatever the conversion makes of
     * the wrapper's lookup.
     */
    public Device getDevice(String deviceId) {
        Device result = null;
        if(this.mApiClientHandler != null) {
            ThingsDevice thingsDevice = this.mSmartTvService.getDevice(this.mApiClientHandler.mApiClient, deviceId);
            result = Utility.convertThingsDeviceToDevice(thingsDevice);
        }
        return result;
    }

    /**
     * Keeps only the devices the wrapper reports as registered, of any service type.
     */
    public List<Device> getRegisteredDevices() {
        List<Device> result = new ArrayList<>();
        if(this.mApiClientHandler != null) {
            List<ThingsDevice> list = this.mSmartTvService.getDevices(this.mApiClientHandler.mApiClient);
            if(list != null) {
                for(ThingsDevice thingsDevice : list) {
                    if(mSmartTvService.isRegisteredDevice(thingsDevice)) {
                        Device device = Utility.convertThingsDeviceToDevice(thingsDevice);
                        result.add(device);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Requires both conditions, registered and TV_SERVICE_TYPE. unregisterDevice uses the size of
     * this list as the notification count.
     */
    public List<Device> getRegisteredSmartTVDevices() {
        List<Device> result = new ArrayList<>();
        if(this.mApiClientHandler != null) {
            List<ThingsDevice> list = this.mSmartTvService.getDevices(this.mApiClientHandler.mApiClient);
            if(list != null) {
                for(ThingsDevice thingsDevice : list) {
                    if(mSmartTvService.isRegisteredDevice(thingsDevice)) {
                        if(thingsDevice.getServiceType() == TV_SERVICE_TYPE) {
                            Device device = Utility.convertThingsDeviceToDevice(thingsDevice);
                            result.add(device);
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Keeps only the devices the wrapper reports as not registered.
     */
    public List<Device> getNotRegisteredDevices() {
        List<Device> result = new ArrayList<>();
        if(this.mApiClientHandler != null) {
            List<ThingsDevice> list = this.mSmartTvService.getDevices(this.mApiClientHandler.mApiClient);
            if(list != null) {
                for(ThingsDevice thingsDevice : list) {
                    if(!mSmartTvService.isRegisteredDevice(thingsDevice)) {
                        Device device = Utility.convertThingsDeviceToDevice(thingsDevice);
                        result.add(device);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Returns a new LiveData on every call and replaces any earlier one for the id. Its values
     * come from mHandler as a Device, a feature or an Expansion, which is why the type is Object.
     */
    public LiveData<Object> getObservableDevice(String deviceId) {
        MutableLiveData<Object> device = new MutableLiveData<>();
        mLiveDataHashMap.put(deviceId, device);
        return device;
    }

    /**
     * The three discovery methods forward to the wrapper only when a client exists, and
     * isLocalDiscovery reports false otherwise.
     */
    public void startLocalDiscovery() {
        if(this.mApiClientHandler != null) {
            this.mSmartTvService.startLocalDiscovery(this.mApiClientHandler.mApiClient);
        }
    }

    public void stopLocalDiscovery() {
        if(this.mApiClientHandler != null) {
            this.mSmartTvService.stopLocalDiscovery(this.mApiClientHandler.mApiClient);
        }
    }

    public boolean isLocalDiscovery() {
        boolean result = false;
        if(this.mApiClientHandler != null) {
            result = this.mSmartTvService.isLocalDiscovery(this.mApiClientHandler.mApiClient);
        }
        return result;
    }

    /**
     * Registers through an activity, so the wrapper can show UI. The overload below registers
     * without one.
     */
    public void registerDevice(Activity activity, String deviceId, ThingsResultCallback callback) {
        if(this.mApiClientHandler != null) {
            this.mSmartTvService.registerDevice(activity, this.mApiClientHandler.mApiClient, deviceId, callback);
        }
    }

    public void registerDevice(String deviceId, ThingsResultCallback callback) {
        if(this.mApiClientHandler != null) {
            this.mSmartTvService.registerDevice( this.mApiClientHandler.mApiClient, deviceId, callback);
        }
    }

    /**
     * The content intent opens the host MainActivity of this package with NEW_TASK and CLEAR_TOP.
     * Request code 0 with FLAG_UPDATE_CURRENT means every build reuses and refreshes the same
     * PendingIntent. Sound and vibration are null and alerting happens once, so rebuilding stays
     * silent.
     */
    public Notification buildForegroundNotification() {
        String packageName = mContext.getPackageName();
        String title = String.format(mContext.getString(R.string.tv_ongoing_foreground_text), mContext.getString(R.string.tv_stq_app_name));
        int notificationIconDrawableId = ResourceUtils.getResourceId(mContext, "ic_plugin_notification_thinq_trans", "drawable");
        Intent intent = new Intent(Intent.ACTION_MAIN)
                .setClassName(packageName, packageName + ".MainActivity")
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setPackage(packageName);
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0 /* Request code */, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder foregroundNotiBuilder = new NotificationCompat.Builder(mContext, "SMART_THINQ_ON_GOING_NOTI_CHANNEL")
                .setContentIntent(pendingIntent)
                .setSmallIcon(notificationIconDrawableId)
                .setContentTitle(title)
                .setOnlyAlertOnce(true)
                .setSound(null)
                .setVibrate(null);

        return foregroundNotiBuilder.build();
    }

    /**
     * After asking the wrapper to unregister, it looks up the stored remote-view notification id,
     * where 0 means none. For a non-zero id it broadcasts a cancel request that carries the id,
     * the current count of registered TVs and a foreground notification. The stored id is removed
     * in both cases.
     */
    public void unregisterDevice(String deviceId, ThingsResultCallback callback) {
        if(this.mApiClientHandler != null) {
            this.mSmartTvService.unregisterDevice(this.mApiClientHandler.mApiClient, deviceId, callback);
            int notiId = Utility.getTvRemoteViewId(deviceId,mContext);
            if(notiId != 0) {
                Log.e(TAG, "unregisterDevice cancelNotification " + notiId);
                Intent serviceIntent = new Intent("com.misalor.nuts.action.ONGOING_CONTROLLER_NOTIFICATION");
                serviceIntent.setPackage(mContext.getPackageName());
                serviceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                serviceIntent.putExtra("notification_action", "cancel");
                serviceIntent.putExtra("notification_id", notiId);
                serviceIntent.putExtra("notification_count", getRegisteredSmartTVDevices().size());
                serviceIntent.putExtra("foreground_notification", buildForegroundNotification());
                mContext.sendBroadcast(serviceIntent);
            }
            Utility.removeTvRemoteViewId(deviceId, mContext);
        }
    }

    /**
     * Sends the same host broadcast as unregisterDevice but with the stop action, and it includes
     * a freshly built foreground notification.
     */
    public void stopForegroundService() {
        Log.e(TAG, "stopForegroundService");
        Intent serviceIntent = new Intent("com.misalor.nuts.action.ONGOING_CONTROLLER_NOTIFICATION");
        serviceIntent.setPackage(mContext.getPackageName());
        serviceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        serviceIntent.putExtra("notification_action", "stop");
        serviceIntent.putExtra("foreground_notification", buildForegroundNotification());
        mContext.sendBroadcast(serviceIntent);
    }

    /**
     * Converts the UI feature to a things feature before sending. The overload below takes an
     * already converted feature.
     */
    public void control(String deviceId, DeviceFeature.Feature deviceFeature, ThingsResultCallback resultCallback) {
        if(this.mApiClientHandler != null) {
            ThingsFeature.Feature thingsFeature = Utility.convertDeviceFeatureToThingsFeature(deviceFeature);
            this.mSmartTvService.control(this.mApiClientHandler.mApiClient, deviceId, thingsFeature, resultCallback);
        }
    }

    public void control(String deviceId, ThingsFeature.Feature thingsFeature, ThingsResultCallback resultCallback) {
        if(this.mApiClientHandler != null) {
            this.mSmartTvService.control(this.mApiClientHandler.mApiClient, deviceId, thingsFeature, resultCallback);
        }
    }

    /**
     * The alias lookup runs in AsyncRename's background step, and the rename happens afterwards on
     * the main thread.
     */
    public void renameDevice(String deviceId, String alias, ThingsResultCallback callback) {
        AsyncRename rename = new AsyncRename(deviceId, alias, callback);
        rename.execute();
    }

    /**
     * Acts only on a connected client. It writes back the flag value from addNotificationFlag(2),
     * so bit 2 is combined with what the status already holds. onConnected calls this once,
     * guarded by a preference.
     */
    public void initializeNotiSwitch() {
        if(this.mApiClientHandler != null && this.mApiClientHandler.mApiClient.isConnected()) {
            ThingsStatus thingsStatus = this.mSmartTvService.getThingsStatus(this.mApiClientHandler.mApiClient);
            if(thingsStatus != null) {
                thingsStatus.setNotificationFlag(this.mApiClientHandler.mApiClient, thingsStatus.addNotificationFlag(2));
            }
        }
    }

    /**
     * -1 marks a missing status, and bit 2 decides the result. For example, a flag of 3 gives 3 &
     * 2 = 2, which is true, and a flag of 1 gives false.
     */
    public boolean isRegistrationNotificationFlagOn() {
        boolean result = false;
        int notiFlag = -1;
        ThingsStatus thingsStatus = this.mApiClientHandler != null ? this.mSmartTvService.getThingsStatus(this.mApiClientHandler.mApiClient) : null;
        if(thingsStatus != null)  {
            notiFlag = thingsStatus.getNotificationFlag();
        }
        if(notiFlag != -1)  {
            if((notiFlag & 2) != 0) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Requires both a status and a connected client. It passes the literal 2 or NOTIFICATION_OFF
     * instead of combining them with the current flag as initializeNotiSwitch does.
     */
    public void setRegistrationNotificationFlag(boolean on) {
        if(this.mApiClientHandler != null) {
            ThingsStatus  thingsStatus = this.mSmartTvService.getThingsStatus(this.mApiClientHandler.mApiClient);
            if(thingsStatus != null && this.mApiClientHandler.mApiClient.isConnected()) {
                thingsStatus.setNotificationFlag(this.mApiClientHandler.mApiClient, on ? 2 : NOTIFICATION_OFF);
            }
        }
    }

    /**
     * Reconciles the provider's TV product rows with the registered TVs on a background thread.
     * Provider ids without a registered TV are deleted, and registered TVs without a provider row
     * are inserted. For example, provider {A, B} against registered TVs {B, C} removes A and
     * inserts C.
     */
    public void updateProductDao() {
        if(this.isConnected()) {
            AsyncTask.execute(() -> {
                List<String> productProvider = getProductIdListFromProvider();
                List<Device> deviceList = getRegisteredDevices();

                // Starts from every provider id and removes each id that still belongs to a
                // registered TV. What remains is the delete set.
                List<String> deleteIdList = new ArrayList<>(productProvider);
                for (Device device : deviceList) {
                    if(device.getServiceType() == TV_SERVICE_TYPE) {
                        for (int i = 0; i < deleteIdList.size(); i++) {
                            String deviceId = deleteIdList.get(i);
                            if (deviceId.equals(device.getDeviceId())) {
                                deleteIdList.remove(i);
                                break;
                            }
                        }
                    }
                }


                // With no scheduler, the Flowable chain runs synchronously on this background
                // thread, and the filter skips the subscriber when there is nothing to delete.
                Flowable.fromIterable(deleteIdList)
                        .toList()
                        .filter(deleteIds -> deleteIds.size() > 0)
                        .subscribe(list -> {
                            for (String deviceId : list) {
                                removeTVData(deviceId);
                            }
                        }, throwable -> {
                            throwable.printStackTrace();
                        });

                List<Device> insertDeviceList = new ArrayList<>(deviceList);

                // Walks backwards so that each removal does not shift the indices still to be
                // visited.
                for(int i = insertDeviceList.size() - 1; i >= 0; i--) {
                    Device dev = insertDeviceList.get(i);
                    if(dev.getServiceType() != TV_SERVICE_TYPE) {
                        insertDeviceList.remove(i);
                    }
                }
                // Drops registered TVs that already have a provider row. Only the first match is
                // removed per id.
                for(String id : productProvider) {
                    for(int i = 0; i < insertDeviceList.size(); i++) {
                        Device dev = insertDeviceList.get(i);
                        if(dev.getDeviceId().equals(id)) {
                            insertDeviceList.remove(i);
                            break;
                        }
                    }
                }

                if(insertDeviceList.size() > 0) {
                    for(Device dev : insertDeviceList) {
                        insertTVData(dev.getDeviceId(), dev.getNickNameOrName());
                        Log.d(TAG, "updateProductDao: insert");
                    }
                }else {
                    Log.d(TAG, "updateProductDao: no items to insert");
                }
            });
        }
    }

    /**
     * Holds the list lock for the whole step, including the channel queries and provider writes in
     * the ChannelsInfo constructor. The last matching entry is updated with freshly sorted
     * channels. Otherwise a new entry is appended, so each id has at most one entry. Any exception
     * is logged with the index and the size.
     */
    public void makeChannelsInfo(String deviceId, ThingsFeature.Channel channelFeature, int updateStatus) {
            int index = -1;
            ChannelsInfo item = null;
            synchronized (mChannelsInfoList) {
                try {
                    for (int i = 0; i < mChannelsInfoList.size(); i++) {
                        if (deviceId.equals(mChannelsInfoList.get(i).getDeviceId())) {
                            item = mChannelsInfoList.get(i);
                            index = i;
                        }
                    }

                    if (item != null) {
                        item.update(channelFeature, EPGUtils.sortChannelByType(channelFeature.getChannels(this.mApiClientHandler.mApiClient, deviceId)), updateStatus);
                        if(!mChannelsInfoList.isEmpty()) {
                            mChannelsInfoList.set(index, item);
                        }
                    } else {
                        item = new ChannelsInfo(deviceId, channelFeature, updateStatus);
                        mChannelsInfoList.add(item);
                    }
                }catch (Exception e) {
                    Log.e(TAG,"exception!!! index : " + index + ", size : " + mChannelsInfoList.size());
                    e.printStackTrace();
                }
            }
    }

    /**
     * The id is passed as a selection argument with a null selection, so matching depends on the
     * provider. Only the first row's product_id is compared, and a null or empty cursor gives
     * false.
     */
    public boolean findProductFromProvider(String deviceId) {
        Uri CONTENT_URI = Constants.getUri(mContext, Constants.TYPE_PRODUCT);
        boolean result = false;

        Cursor cursor = mContext.getContentResolver().query(CONTENT_URI, null, null, new String[]{deviceId}, null);
        if(cursor != null && cursor.getCount() != 0) {
            try {
                cursor.moveToFirst();
                String provDeviceId = cursor.getString(cursor.getColumnIndex("product_id"));
                if(deviceId.equals(provDeviceId))
                    result = true;
            } finally {
                cursor.close();
            }
        } else if (cursor != null) {
            cursor.close();
        }
        Log.d(TAG, "findProductFromProvider, find result " + result);

        return result;
    }

    /**
     * True when the provider returns any row for the alias. try-with-resources closes the cursor
     * and skips the close when the query returns null.
     */
    public boolean findAliasFromProvider(String alias) {
        Uri CONTENT_URI = Constants.getUri(mContext, Constants.TYPE_PRODUCTS_BY_ALIAS);
        boolean result = false;

        try(Cursor cursor  = mContext.getContentResolver().query(CONTENT_URI, null, null, new String[]{alias}, null)) {
            if(cursor != null && cursor.getCount() > 0) {
                result = true;
            }
        }
        return result;
    }

    /**
     * 제품의 alias를 가져오는 함수
     */
    public String getProductAliasFromProvider(String deviceId) {
        // Returns the first row's product_alias, or an empty string when the cursor is null or has
        // no rows.
        Uri CONTENT_URI = Constants.getUri(mContext, Constants.TYPE_PRODUCT);
        String alias = "";

        Cursor cursor = mContext.getContentResolver().query(CONTENT_URI, null, null, new String[]{deviceId}, null);
        if(cursor != null && cursor.getCount() != 0) {
            try {
                cursor.moveToFirst();
                    alias = cursor.getString(cursor.getColumnIndex("product_alias"));
            } finally {
                cursor.close();
            }
        } else if (cursor != null) {
            cursor.close();
        }
        Log.d(TAG, "getProductAliasFromProvider, alias " + alias);

        return alias;
    }


    /**
     * Collects every product_id of the TV product type. The do-while is safe after moveToFirst
     * because a non-zero count was checked, and the result is empty otherwise.
     */
    public List<String> getProductIdListFromProvider() {
        Log.d(TAG, "getProductIdListFromProvider");
        Uri CONTENT_URI = Constants.getUri(mContext, Constants.TYPE_PRODUCTS);
        List<String> result = new ArrayList<>();

        Cursor cursor = mContext.getContentResolver().query(CONTENT_URI, null, null, new String[]{DeviceType.PRODUCT_TYPE_TV.getType()}, null);
        if(cursor != null && cursor.getCount() != 0) {
            try {
                cursor.moveToFirst();
                do {
                    result.add(cursor.getString(cursor.getColumnIndex("product_id")));
                } while(cursor.moveToNext());
            } finally {
                cursor.close();
            }
        } else if (cursor != null) {
            cursor.close();
        }

        return result;
    }

    /**
     * Upserts the product row first. It then adds a native-common row with default JSON only when
     * none exists for this id and the TV type, so settings already stored for a TV survive
     * repeated device updates.
     */
    public void insertTVData(String deviceId, String deviceNickname) {
            addProductToProvider(deviceId, deviceNickname);
            Cursor cursor = mContext.getContentResolver().query(Constants.getUri(mContext,
                    Constants.TYPE_NATIVE_COMMON_URI), null, null, new String[]{deviceId, DeviceType.PRODUCT_TYPE_TV.getType()}, null);
            if (cursor != null) {
                try {
                    int count = cursor.getCount();
                    ContentValues contentValuesTV = new ContentValues();
                    contentValuesTV.put("device_id", deviceId);
                    contentValuesTV.put("device_type", DeviceType.PRODUCT_TYPE_TV.getType());
                    contentValuesTV.put("json_data", NativeCommonUtils.toJson(false, true, true));

                    if (count == 0) {
                        mContext.getContentResolver().insert(Constants.getUri(mContext, Constants.TYPE_NATIVE_COMMON_URI), contentValuesTV);
                    }
                } finally {
                    cursor.close();
                }
            }
    }

    /**
     * product dao에 row 추가
     */
    public synchronized void addProductToProvider(String deviceId, String deviceNickname) {
        // synchronized keeps the find-then-insert-or-update step of two callers on this instance
        // from interleaving. Without it, both could see no row and insert twice.
        Log.d(TAG, "addProductToProvider");
        Uri CONTENT_URI = Constants.getUri(mContext, Constants.TYPE_PRODUCT);
        ContentValues contentValues = new ContentValues();
        contentValues.put("device_id", deviceId);
        contentValues.put("device_type", DeviceType.PRODUCT_TYPE_TV.getType());
        contentValues.put("device_alias", deviceNickname);
        if(!findProductFromProvider(deviceId))
            mContext.getContentResolver().insert(CONTENT_URI, contentValues);
        else {
            mContext.getContentResolver().update(CONTENT_URI, contentValues,null, null);
        }
    }

    /**
     * product dao remove deviceId row
     */
    public int deleteProductFromProvider(String deviceId) {
        // Returns the number of rows the provider reports as deleted.
        Log.d(TAG, "deleteProductFromProvider");
        Uri CONTENT_URI = Constants.getUri(mContext, Constants.TYPE_PRODUCT);
        return mContext.getContentResolver().delete(CONTENT_URI, null, new String[]{deviceId});
    }
   
    /**
     * Deletes the native-common row keyed by the device id together with the TV type, which is the
     * same key insertTVData checks.
     */
    public void removeNotiDatabase(String deviceId) {
        mContext.getContentResolver().delete(Constants.getUri(mContext,
                Constants.TYPE_NATIVE_COMMON_URI),
                null,
                new String[] {deviceId, DeviceType.PRODUCT_TYPE_TV.getType()});
    }
    /**
     * Queries on the calling thread and reacquires the DAO if it is missing. Both alarms of each
     * reminder are cancelled before its row is deleted, so no alarm outlives its reminder.
     */
    public void removeReminderDatabase(String deviceId) {
        if (mReminderDao == null ) {
            mReminderDao = TVDatabase.getInstance(mContext).reminderDao();
        }
        List<TVReminder> reminderlist = mReminderDao.getReminderListByDeviceId(deviceId);
        if (reminderlist == null || reminderlist.isEmpty()) {
            return;
        }
        for(TVReminder item : reminderlist) {
            removeAlarmManager(item);
            mReminderDao.delete(item);
        }
    }

    /**
     * Clears every local trace of a TV: the product row, the notification settings row, the
     * reminders with their alarms, and the cached channels.
     */
    public void removeTVData(String deviceId) {
        //remove tvData in the Database
        deleteProductFromProvider(deviceId);
        removeNotiDatabase(deviceId);
        removeReminderDatabase(deviceId);
        removeChannelsInfo(deviceId);
    }

    /**
     * Removes only the first match, which is enough because makeChannelsInfo never adds a second
     * entry for an id.
     */
    public void removeChannelsInfo(String deviceId) {
        synchronized (mChannelsInfoList) {
            for(int i = 0; i < mChannelsInfoList.size(); i++) {
                if(deviceId.equals(mChannelsInfoList.get(i).getDeviceId())) {
                    mChannelsInfoList.remove(i);
                    break;
                }
            }
        }
    }

    /**
     * Reports false when the device has no cached entry.
     */
    public boolean getIsUpdateStatusChanged(String deviceId) {
        boolean result = false;
        for(int i = 0; i < mChannelsInfoList.size(); i++) {
            if(deviceId.equals(mChannelsInfoList.get(i).getDeviceId())) {
                result = mChannelsInfoList.get(i).getIsUpdateStatusChanged();
                break;
            }
        }

        return result;
    }

    /**
     * A cached entry only re-requests data when its channel list is empty. Otherwise the device's
     * first Channel feature is used, and an update from time 0 is requested only when the
     * manufacturer matches and programs are supported.
     */
    public void refreshChannelData(String deviceId, boolean useData) {

        if(!mChannelsInfoList.isEmpty()) {
            for (int i = 0; i < mChannelsInfoList.size(); i++) {
                if (deviceId.equals(mChannelsInfoList.get(i).getDeviceId())) {
                    mChannelsInfoList.get(i).refreshData(useData);
                    return;
                }
            }
        }
        // A device with no info yet asks for it, whether or not other devices have theirs
        ThingsFeature.Channel channelFeature = null;
        Device device = getDevice(deviceId);
        if(device != null) {
            List<ThingsFeature.Feature> featureList = device.getThingsDevice().getFeatures();
            for (ThingsFeature.Feature feature:featureList) {
                if(feature instanceof ThingsFeature.Channel) {
                    channelFeature = (ThingsFeature.Channel) feature;
                    break;
                }
            }

            if(LGE_MANUFACTURER.equals(Build.MANUFACTURER)) {
                if(channelFeature != null) {
                    if(channelFeature.isSupportProgram()) {
                        channelFeature.requestUpdate(mContext, deviceId, 0L, useData);
                    }
                }
            }
        }

    }

    /**
     * Reports false when the device has no cached entry. setIsChannelUpdated below likewise
     * ignores unknown ids.
     */
    public boolean getIsChannelUpdated(String deviceId) {
        boolean result = false;
        for(int i = 0; i < mChannelsInfoList.size(); i++) {
            if(deviceId.equals(mChannelsInfoList.get(i).getDeviceId())) {
                result = mChannelsInfoList.get(i).getIsChannelUpdated();
                break;
            }
        }

        return result;
    }

    public void setIsChannelUpdated(String deviceId, boolean value) {
        for(int i = 0; i < mChannelsInfoList.size(); i++) {
            if(deviceId.equals(mChannelsInfoList.get(i).getDeviceId())) {
                mChannelsInfoList.get(i).setIsChannelUpdated(value);
                break;
            }
        }
    }

    /**
     * No break here, so the last matching entry wins. The result is null when none matches.
     */
    public ThingsFeature.Channel getChannelFeature(String deviceId) {
        ThingsFeature.Channel channelFeature = null;
        for(int i = 0; i < mChannelsInfoList.size(); i++) {
            if(deviceId.equals(mChannelsInfoList.get(i).getDeviceId())) {
                channelFeature = mChannelsInfoList.get(i).getChannelFeature();
            }
        }

        return channelFeature;
    }

    /**
     * Returns an empty string both when the device is not cached and when its current program id
     * is null. The channel-id getter below behaves the same way.
     */
    public String getCurrentProgramId(String deviceId) {
        ChannelsInfo targetItem = null;
        String result = "";
        for(int i = 0; i < mChannelsInfoList.size(); i++) {
            if(deviceId.equals(mChannelsInfoList.get(i).getDeviceId())) {
                targetItem = mChannelsInfoList.get(i);
            }
        }

        if(targetItem != null) {
            if(targetItem.currentProgramId != null) {
                result = targetItem.currentProgramId;
            }
        }

        return result;
    }

    public String getCurrentChannelId(String deviceId) {
        ChannelsInfo targetItem = null;
        String result = "";
        for(int i = 0; i < mChannelsInfoList.size(); i++) {
            if(deviceId.equals(mChannelsInfoList.get(i).getDeviceId())) {
                targetItem = mChannelsInfoList.get(i);
            }
        }

        if(targetItem != null) {
            if(targetItem.currentChannelId != null) {
                result = targetItem.currentChannelId;
            }
        }

        return result;
    }

    /**
     * Copies the cached channels into a new list, so changes the caller makes to the result do not
     * touch the cache. The result is empty for an unknown device.
     */
    public List<ChannelValue> getChannelValueList(String deviceId) {
        List<ChannelValue> result = new ArrayList<>();
        ChannelsInfo targetItem = null;
        for(int i = 0; i < mChannelsInfoList.size(); i++) {
            if(deviceId.equals(mChannelsInfoList.get(i).getDeviceId())) {
                targetItem = mChannelsInfoList.get(i);
            }
        }

        if(targetItem != null) {
            List<ChannelValue> list = targetItem.getChannelsList();
            if(list != null) {
                result.addAll(list);
            }
        }

        return result;
    }

    /**
     * Returns an empty list when either the device or the channel id is unknown, because
     * getProgramList returns null for a missing key.
     */
    public List<ProgramValue> getProgramValueList(String deviceId, String channelValueId) {
        List<ProgramValue> result = new ArrayList<>();
        ChannelsInfo targetItem = null;
        for(int i = 0; i < mChannelsInfoList.size(); i++) {
            if(deviceId.equals(mChannelsInfoList.get(i).getDeviceId())) {
                targetItem = mChannelsInfoList.get(i);
            }
        }

        if(targetItem != null) {
            List<ProgramValue> list = targetItem.getProgramList(channelValueId);
            if(list != null) {
                result.addAll(list);
            }
        }

        return result;
    }

    /**
     * Returns the feature's channels unsorted, unlike the cache, and returns an empty list for a
     * null feature.
     */
    public List<ThingsFeature.ChannelValue> getChannels(ThingsFeature.Channel channelFeature, String deviceId) {
        List<ThingsFeature.ChannelValue> result = new ArrayList<>();
        if(channelFeature != null) {
            result.addAll(channelFeature.getChannels(this.mApiClientHandler.mApiClient, deviceId));
        }
        return result;
    }

    /**
     * The handler is stored first, so the one passed in receives the message. With no cached entry
     * the cache is built on a background thread and UPDATE_PROGRAM_LIST is sent afterwards. With
     * an entry the message is sent at once.
     */
    public void registerEpgHandler(Handler handler, String deviceId, ThingsFeature.Channel channelFeature) {
        mEpgHandler = handler;
        ChannelsInfo targetItem = null;
        for(int i = 0; i < mChannelsInfoList.size(); i++) {
            if(deviceId.equals(mChannelsInfoList.get(i).getDeviceId())) {
                targetItem = mChannelsInfoList.get(i);
            }
        }

        if (targetItem == null) {
            AsyncTask.execute(() -> {
                int updateStatus = channelFeature.getStatus();
                // getInstance returns this same singleton, so the entry lands in
                // mChannelsInfoList.
                SmartTvServiceDelegate.getInstance(mContext).makeChannelsInfo(deviceId, channelFeature, updateStatus);
                if(mEpgHandler != null) {
                    mEpgHandler.sendEmptyMessage(EPGTimeTableActivity.UPDATE_PROGRAM_LIST);
                }
            });
        }else {
            if(mEpgHandler != null) {
                mEpgHandler.sendEmptyMessage(EPGTimeTableActivity.UPDATE_PROGRAM_LIST);
            }
        }
    }

    /**
     * Once cleared, onDeviceFeatureUpdated stops posting EPG messages, and ChannelsInfo.update
     * rebuilds its lists only for status 2.
     */
    public void removeEpgHandler() {
        mEpgHandler = null;
    }


    /**
     * Each reminder owns two request codes: requestCode for the early alarm and requestCode + 1
     * for the on-time alarm, as onDeviceChanged schedules them. A PendingIntent matches on action,
     * package and request code while extras are ignored, so these bare intents find the scheduled
     * ones. For example, 40 cancels 40 and 41. A code of 0 or less is skipped.
     */
    public void removeAlarmManager(TVReminder tvReminderItem) {
        int requestCode = tvReminderItem.requestCode;
        if (requestCode > 0) {
            // Matches the alarms as they were set: the reminder action, limited to this package.
            Intent intent = new Intent("com.misalor.nuts.action.REMINDER_START");
            intent.setPackage(mContext.getPackageName());
            PendingIntent senderBeforeTime = PendingIntent.getBroadcast(mContext,
                    requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            PendingIntent senderOnTime = PendingIntent.getBroadcast(mContext,
                    requestCode + 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            if (mAlarmManager != null) {
                if(senderBeforeTime != null) {
                    mAlarmManager.cancel(senderBeforeTime);
                    senderBeforeTime.cancel();
                }
                if(senderOnTime != null) {
                    mAlarmManager.cancel(senderOnTime);
                    senderOnTime.cancel();
                }
            }
        }
    }

    /**
     * Holds the locale last passed to buildApiClient or reconnectService, and it stays null before
     * the first connection. getAccountCountry below works the same way.
     */
    public String getAccountLanguage(){
        return mAccountLanguage;
    }

    public String getAccountCountry(){
        return mAccountCountry;
    }

    /**
     * With the controller service running, the client handler is told directly. Otherwise the
     * service is started with the CHECK_FOREGROUND action, so it can decide whether to go to the
     * foreground.
     */
    public void notifyControllerSettingChanged() {
        if(isServiceRunning()) {
            if(this.mApiClientHandler != null) {
                this.mApiClientHandler.notifyControllerSettingChanged();
            }
        }else {
            Intent serviceIntent = new Intent(mContext, OnGoingTVControllerService.class);
            serviceIntent.putExtra("action", "com.lge.conv.thingstv.action.CHECK_FOREGROUND");
            mContext.startService(serviceIntent);
        }
    }

    public void notifyLoginStatusChanged(Context context, boolean login) {
        if(isServiceRunning()) {
            if(this.mApiClientHandler != null) {
                this.mApiClientHandler.notifyLoginStatusChanged(login);
            }
        }else {
            if(login) {
                Intent serviceIntent = new Intent(mContext, OnGoingTVControllerService.class);
                serviceIntent.putExtra("action", "com.lge.conv.thingstv.action.CHECK_FOREGROUND");
                cancelAllController();
                SharedPreferences preference = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preference.edit();
                editor.putBoolean("todo_controller_update", true);
                editor.apply();
                mContext.startService(serviceIntent);
            }
        }
    }

    /**
     * Falls back to starting the service with CHECK_FOREGROUND when there is no client.
     */
    public void notifyLanguageChanged() {
        if (mApiClientHandler != null) {
            mApiClientHandler.notifyLanguageChanged();
        }else {
            // no client has been built yet, so let the controller service check its state
            Intent serviceIntent = new Intent(mContext, OnGoingTVControllerService.class);
            serviceIntent.putExtra("action", "com.lge.conv.thingstv.action.CHECK_FOREGROUND");
            mContext.startService(serviceIntent);
        }
    }

    public static boolean isServiceRunning() {
        return OnGoingTVControllerService.isServiceRunning();
    }

    /**
     * Only one logo task runs at a time, so channels passed while a task is pending or running are
     * dropped until a later call. A full executor queue is logged rather than thrown.
     */
    public void loadChannelLogos(List<ChannelValue> channels) {
        if(mChannelLogoLoader == null || mChannelLogoLoader.getStatus() == AsyncTask.Status.FINISHED) {
            try {
                mChannelLogoLoader = new ChannelLogoLoadingTask(channels);
                mChannelLogoLoader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } catch (RejectedExecutionException e) {
                Log.e(TAG, "Task Queue is full!!!! ");
            }
        }
    }

    /**
     * Registers without an activity, and the result is only logged.
     */
    public void initializeDevice(String id) {
        registerDevice(id, new ThingsResultCallback() {
            @Override
            public void onThingsResult(boolean result, int reason) {
                Log.d(TAG, "initialize tv device!! result = " + result);
            }
        });
    }

    public void updateNetworkSettingById(String deviceId, boolean on) {
        Device tv = getDevice(deviceId);
        updateAutoConnect(tv, on);
    }

    public void updateNetworkSetting(boolean on) {
        List<Device> devices = getRegisteredDevices();
        for(Device tv : devices) {
            updateAutoConnect(tv, on);
        }
    }

    /**
     * The last AutoConnect feature in the list is used. It is cloned before its value is set, so
     * the device's own feature object stays unchanged. A device without the feature is left alone,
     * and a failed clone is logged.
     */
    public void updateAutoConnect(Device tv, boolean on) {
        ThingsFeature.AutoConnect autoConnect = null;
        List<ThingsFeature.Feature> featureList = tv.getThingsDevice().getFeatures();
        for (ThingsFeature.Feature feature : featureList) {
            if(feature instanceof ThingsFeature.AutoConnect) {
                autoConnect = (ThingsFeature.AutoConnect) feature;
            }
        }

        if(autoConnect != null) {
            if(on) {
                try {
                    ThingsFeature.AutoConnect controlAutoCon = autoConnect.clone();
                    controlAutoCon.setValue(ThingsFeature.PowerValue.ON);
                    mSmartTvService.control(mApiClientHandler.mApiClient, tv.getDeviceId(), controlAutoCon, new ThingsResultCallback() {
                        @Override
                        public void onThingsResult(boolean result, int reason) {
                            if(result) {
                                Log.d(TAG, "AutoConnect on : success");
                            }else {
                                Log.d(TAG, "AutoConnect on : fail");
                            }
                        }
                    });
                } catch (CloneNotSupportedException e) {
                    Log.e(TAG, "CloneNotSupportedException");
                }
            }else {
                try {
                    ThingsFeature.AutoConnect controlAutoCon = autoConnect.clone();
                    controlAutoCon.setValue(ThingsFeature.PowerValue.OFF);
                    mSmartTvService.control(mApiClientHandler.mApiClient, tv.getDeviceId(), controlAutoCon, new ThingsResultCallback() {
                        @Override
                        public void onThingsResult(boolean result, int reason) {
                            if(result) {
                                Log.d(TAG, "AutoConnect off : success");
                            }else {
                                Log.d(TAG, "AutoConnect off : fail");
                            }
                        }
                    });
                } catch (CloneNotSupportedException e) {
                    Log.e(TAG, "CloneNotSupportedException");
                }
            }
        }
    }

    /**
     * Reads the first locale row. A disconnected client triggers connectService, an unchanged
     * language and country do nothing, and any difference triggers reconnectService. For example,
     * a client connected with en and US that now reads en and GB reconnects with the new country.
     */
    private void getChangedLocale() {
        Cursor cursor = mContext.getContentResolver().query(Constants.getUri(mContext, Constants.TYPE_LOCALE_URI), null, null, new String[]{null}, null);
        if(cursor != null) {
            try {
                int count = cursor.getCount();
                if(count > 0) {
                    cursor.moveToFirst();
                    String newLang = cursor.getString(cursor.getColumnIndex("language"));
                    String newCountry = cursor.getString(cursor.getColumnIndex("country"));
                    if(getClientStatus() == ApiClientHandler.CLIENT_DISCONNECTED) {
                        connectService(newLang, newCountry);
                    }else if(mAccountLanguage != null && mAccountLanguage.equals(newLang)
                            && mAccountCountry != null && mAccountCountry.equals(newCountry)) {
                        Log.d(TAG, "connectThingsService : do nothing");
                    }else {
                        reconnectService(newLang, newCountry);
                    }
                }
            } finally {
                cursor.close();
            }
        }
    }

    /**
     * Runs on a background thread. A non-null cursor means a user is logged in, and a null cursor
     * means logged out. When last_user is not the string true, a different user has signed in.
     */
    private void getChangedUser() {
        AsyncTask.execute(() -> {
            Cursor cursor = mContext.getContentResolver().query(Constants.getUri(mContext, Constants.TYPE_LAST_USER_URI), null, null, null, null);
            if(cursor != null) {
                try {
                    Utility.setLoginCompleted(true);
                    cursor.moveToFirst();
                    boolean isLastUser = cursor.getString(cursor.getColumnIndex("last_user")).equals("true");
                    if(!isLastUser) {
                        // another user logged in: drop the TVs registered so far
                        List<Device> registeredDevices = getRegisteredDevices();
                        for(Device tv : registeredDevices) {
                            unregisterDevice(tv.getDeviceId(), new ThingsResultCallback() {
                                @Override
                                public void onThingsResult(boolean result, int reason) {
                                    Log.d(TAG, "Remove TV device by user changed.");
                                }
                            });
                        }
                        // Writing last_user back as true makes the next check treat this user as
                        // the known one, so the unregistering above happens once per user switch.
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("last_user", true);
                        mContext.getContentResolver().update(Constants.getUri(mContext, Constants.TYPE_LAST_USER_URI), contentValues, null, null);
                        Log.d(TAG, "Login, user is changed!!");
                    }else {
                        notifyLoginStatusChanged(mContext, true);
                    }
                } finally {
                    cursor.close();
                }
            }else {
                Utility.setLoginCompleted(false);
                notifyLoginStatusChanged(mContext, false);
            }
        });
    }

    /**
     * Asks the host package to register the controller job and names this plugin's package as the
     * requester.
     */
    public void sendJobSchedulerBroadcast() {
        Intent serviceIntent = new Intent("com.misalor.nuts.action.REGISTER_ONGOING_CONTROLLER_JOB");
        serviceIntent.setPackage(mContext.getPackageName());
        serviceIntent.putExtra("pluginPackageName", "com.lge.conv.thingstv");
        mContext.sendBroadcast(serviceIntent);
    }

    /**
     * Every value in the notification-id preference file is treated as a notification id and
     * cancelled.
     */
    private void cancelAllController() {
        NotificationManager notiManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        SharedPreferences preference = mContext.getSharedPreferences("com.lge.conv.thingstv.notification_id", Context.MODE_MULTI_PROCESS);
        Map<String, ?> data = preference.getAll();
        if(data != null) {
            for(Map.Entry<String, ?> entry : data.entrySet()) {
                notiManager.cancel((Integer) entry.getValue());
            }
        }
    }

    /**
     * Attached to every client built in buildApiClient, and it is the single place where client
     * events update provider rows, the cache, the EPG screen and LiveData.
     */
    private ServiceListenerCallback mCallback = new ServiceListenerCallback() {
        @Override
        public void onConnected(ApiClient apiClient) {
            // After connecting, the product rows are reconciled and every observed device gets its
            // current state through mHandler. A missing device is posted as null.
            updateProductDao();
            Iterator iterator = mLiveDataHashMap.keySet().iterator();
            while(iterator.hasNext()) {
                String deviceId = (String) iterator.next();
                HandlerMessage message = new HandlerMessage(deviceId, getDevice(deviceId) );
                mHandler.sendMessage(mHandler.obtainMessage(MSG_LIVE_DATA_UPDATE, message));
            }
            // Scans the TV native-common rows on a background thread, and the first row with the
            // controller enabled sends the job broadcast once and stops the scan.
            AsyncTask.execute(() -> {
                Cursor cursor = mContext.getContentResolver().query(Constants.getUri(mContext,
                        Constants.TYPE_NATIVE_COMMONS_URI),
                        null, null, new String[]{DeviceType.PRODUCT_TYPE_TV.getType()}, null);
                if (cursor == null) {
                    return;
                }
                try {
                    if (cursor.moveToFirst()) {
                        do {
                            String jsonData = cursor.getString(cursor.getColumnIndex("json_data"));
                            NativeCommonData nativeCommonData = NativeCommonUtils.fromJson(jsonData);
                            if (nativeCommonData != null && nativeCommonData.isControllerEnable()) {
                                sendJobSchedulerBroadcast();
                                break;
                            }
                        } while (cursor.moveToNext());
                    }
                } finally {
                    cursor.close();
                }
            });

            // The initializeNoti preference makes the default notification switch apply only on
            // the first successful connection. It is written before initializeNotiSwitch runs.
            SharedPreferences preferences = mContext.getSharedPreferences("initializeNoti", Context.MODE_PRIVATE);
            boolean notiDefaultSeted = preferences.getBoolean("initializeNoti", false);
            if(!notiDefaultSeted) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("initializeNoti",true);
                editor.apply();
                initializeNotiSwitch();
            }
        }

        @Override
        public void onDeviceAdded(int serviceType, Device device) {
            if(serviceType == SmartTvServiceDelegate.TV_SERVICE_TYPE && device.isRegistered()) {
                insertTVData(device.getDeviceId(), device.getNickNameOrName());
            }

            if(mLiveDataHashMap.containsKey(device.getDeviceId())) {
                HandlerMessage message = new HandlerMessage(device.getDeviceId(), device);
                mHandler.sendMessage(mHandler.obtainMessage(MSG_LIVE_DATA_UPDATE, message));
            }
        }

        @Override
        public void onDeviceUpdated(int serviceType, Device device) {
            if(mLiveDataHashMap.containsKey(device.getDeviceId())) {
                HandlerMessage message = new HandlerMessage(device.getDeviceId(), device);
                mHandler.sendMessage(mHandler.obtainMessage(MSG_LIVE_DATA_UPDATE, message));
            }

            if (serviceType != TV_SERVICE_TYPE) {
                return;
            }
            if (device.isRegistered())  {
                insertTVData(device.getDeviceId(), device.getNickNameOrName());

                if(device.getConnectionState() == DeviceInfo.Device.CONNECTION_STATE_CONNECTED){
                    Intent intent = new Intent();
                    intent.setAction("com.lge.conv.thingstv.action.UPDATE");
                    intent.setPackage(mContext.getPackageName());
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("device_id", device.getDeviceId());
                    mContext.sendBroadcast(intent);
                }

                updateTVCardRemoteView(device.getDeviceId(), TVCardRemoteView.UPDATE_TYPE_POWER);

                // Each registered TV is reported to analytics once. Its id joins the registeredId
                // list and an event is logged only when web_os_version is non-zero and the id is
                // not already listed. For example, list [A] with an update for B at version 5.0
                // becomes [A, B] and logs productType 5.0_TV.
                PreferenceUtils preference = new PreferenceUtils(mContext);
                ArrayList<JSONObject> newList = new ArrayList<>();
                JSONObject obj = new JSONObject();
                try {
                    obj.put("id", device.getDeviceId());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ArrayList<JSONObject> currentlist = preference.getJsonArrayList(registeredId);
                if(currentlist != null && currentlist.size() != 0) {
                    try {
                        JSONArray jsonArray = new JSONArray(currentlist);
                        boolean flag = false;
                        for (int i = 0; i < jsonArray.length(); i++) {
                            if (jsonArray.getJSONObject(i).getString("id").equals(device.getDeviceId())) {
                                if(device.getThingsDevice().getData().getFloat("web_os_version") != 0) {
                                    flag = true;
                                    break;
                                }
                            }
                        }
                        if(!flag && device.getThingsDevice().getData().getFloat("web_os_version") != 0){
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            currentlist.add(obj);
                            preference.setJsonArrayList(registeredId,currentlist);
                            HashMap<String,String> mapFirebase = new HashMap<>();
                            mapFirebase.put("productType", device.getThingsDevice().getData().getFloat("web_os_version")+"_TV");
                            UFirebaseUtils.with(mContext.getApplicationContext()).forLogEvent("event_registrated_product",mapFirebase);
                        }else if(!flag && device.getThingsDevice().getData().getFloat("web_os_version") == 0){
                            Log.e("web_os_version","error_version_"+ device.getThingsDevice().getData().getFloat("web_os_version")+"_TV");
                        }
                    }catch(JSONException e){
                        e.printStackTrace();
                    }}else{
                    if(device.getThingsDevice().getData().getFloat("web_os_version") != 0) {
                        newList.add(obj);
                        preference.setJsonArrayList(registeredId,newList);
                        HashMap<String,String> mapFirebase = new HashMap<>();
                        mapFirebase.put("productType", device.getThingsDevice().getData().getFloat("web_os_version")+"_TV");
                        UFirebaseUtils.with(mContext.getApplicationContext()).forLogEvent("event_registrated_product",mapFirebase);
                    }
                }
            }else { //device unregistered

                removeTVData(device.getDeviceId()); //remove from the Database
            }
        }

        @Override
        public void onDeviceFeatureUpdated(int serviceType, String deviceId, DeviceFeature.Feature feature) {

            if(mLiveDataHashMap.containsKey(deviceId)) {
                HandlerMessage message = new HandlerMessage(deviceId, feature);
                mHandler.sendMessage(mHandler.obtainMessage(MSG_LIVE_DATA_UPDATE, message));
            }

            ThingsFeature.Power power;
            if(feature.getThingsFeature() instanceof ThingsFeature.Power) {
                power = (ThingsFeature.Power) feature.getThingsFeature();
                if(power.getValue().getValue() == ThingsFeature.PowerValue.ON.getValue()) {
                    updateTVCardRemoteView(deviceId, TVCardRemoteView.UPDATE_TYPE_POWER);
                }
            }
            if(feature.getThingsFeature() instanceof ThingsFeature.Mute) {
                updateTVCardRemoteView(deviceId, TVCardRemoteView.UPDATE_TYPE_MUTE);
            }

            if(feature.getThingsFeature() instanceof ThingsFeature.Mode) {
                TVCardRemoteView.updateTVCardRemoteView(getPluginContext(mContext), deviceId, TVCardRemoteView.UPDATE_TYPE_NOTHING);
            }

            if(feature.getThingsFeature() instanceof ThingsFeature.Channel) {
                // Rebuilds the cache on a background thread and compares the current program id
                // before and after. For example, p1 becoming p2 at status 1 means not the same
                // channel, while status 2 with a changed status counts as the same channel.
                AsyncTask.execute(() -> {

                    String oldCurrentProgramId = getCurrentProgramId(deviceId);

                    ThingsFeature.Channel channelFeature = (ThingsFeature.Channel) feature.getThingsFeature();
                    int updateStatus = channelFeature.getStatus();
                    Log.d(TAG, "onDeviceFeatureUpdated updateStatus:" + updateStatus);

                    SmartTvServiceDelegate.getInstance(mContext).makeChannelsInfo(deviceId, channelFeature, updateStatus);

                    String newCurrentProgramId = getCurrentProgramId(deviceId);
                    boolean sameChannel = oldCurrentProgramId.equals(newCurrentProgramId) ? true : false;

                    if (updateStatus == 2 && getIsUpdateStatusChanged(deviceId)) {
                        sameChannel = true;
                    }

                    // msg.obj carries sameChannel as a Boolean. When a message is already pending
                    // and neither condition holds, this update is dropped and the pending one is
                    // kept.
                    Message msg = new Message();
                    msg.what = EPGTimeTableActivity.UPDATE_PROGRAM_LIST;
                    msg.obj = sameChannel;
                    if (mEpgHandler != null) {
                        if (!mEpgHandler.hasMessages(EPGTimeTableActivity.UPDATE_PROGRAM_LIST)) {
                            mEpgHandler.sendMessage(msg);
                        } else {
                            // a pending message is replaced when the update status is 2
                            // or the current program did not change
                            if (updateStatus == 2 || sameChannel) {
                                mEpgHandler.removeMessages(EPGTimeTableActivity.UPDATE_PROGRAM_LIST);
                                mEpgHandler.sendMessage(msg);
                            }
                        }
                    }

                    // An Expansion with null content is posted to observers of the device after
                    // the cache rebuild.
                    DeviceFeature.Expansion expansion = new DeviceFeature.Expansion(null);
                    if (mLiveDataHashMap.containsKey(deviceId)) {
                        HandlerMessage message = new HandlerMessage(deviceId, expansion);
                        mHandler.sendMessage(mHandler.obtainMessage(MSG_LIVE_DATA_UPDATE, message));
                    }
                });
            }
        }

        @Override
        public void onDeviceRemoved(int serviceType, String deviceId) {
            removeTVData(deviceId);

            if(mLiveDataHashMap.containsKey(deviceId)) {
            }
        }

        @Override
        public void onDeviceChanged(int serviceType, String beforeDeviceId, String afterDeviceId) {
            deleteProductFromProvider(beforeDeviceId);
                removeNotiDatabase(beforeDeviceId);
                removeChannelsInfo(beforeDeviceId);
            Device device = getDevice(afterDeviceId);
            if(serviceType == SmartTvServiceDelegate.TV_SERVICE_TYPE && device.isRegistered()) {
                insertTVData(device.getDeviceId(), device.getNickNameOrName());
            }

            ReminderDao reminderDao = TVDatabase.getInstance(mContext).reminderDao();

            List<TVReminder> items = reminderDao.getReminderListByDeviceId(beforeDeviceId);
            if (!items.isEmpty()) {
                // Each reminder's old alarms are cancelled, its row is pointed at the new id, and
                // both alarms are rescheduled with the same request codes. FLAG_CANCEL_CURRENT
                // replaces any PendingIntent that still carries the old device id. For example,
                // code 40 with start T fires 40 at T minus 300000 ms and 41 at T.
                for (TVReminder item: items) {
                    removeAlarmManager(item);
                    reminderDao.setDeviceId(beforeDeviceId, item.programId, afterDeviceId);
                    Intent intent = new Intent();
                    intent.setAction("com.misalor.nuts.action.REMINDER_START");
                    String packageName = mContext.getPackageName();
                    intent.setPackage(packageName);
                    intent.putExtra("forwardAction", "com.lge.conv.thingstv.action.REMINDER_TV_START");

                    intent.putExtra("device_id", afterDeviceId);
                    intent.putExtra("detail_channel_id", item.channelId);
                    intent.putExtra("detail_channel_no", item.channelNo);
                    intent.putExtra("detail_channel_type", item.channelType);
                    intent.putExtra("program_id", item.programId);
                    intent.putExtra("program_title", item.programName);

                    Intent intentDim = new Intent(intent);
                    PendingIntent senderBeforeTime = PendingIntent.getBroadcast(mContext,
                            item.requestCode, intentDim, PendingIntent.FLAG_CANCEL_CURRENT);

                    // Only the on-time copy carries reminder_on_time, which lets the receiver tell
                    // the two alarms apart.
                    Intent intentStart = new Intent(intent);
                    intentStart.putExtra("reminder_on_time", true);
                    PendingIntent senderOnTime = PendingIntent.getBroadcast(mContext,
                            item.requestCode + 1, intentStart, PendingIntent.FLAG_CANCEL_CURRENT);

                    if(mAlarmManager != null) {
                        // first alarm fires five minutes before the program starts
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            mAlarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, item.startTime - 300000L,  senderBeforeTime);
                            mAlarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, item.startTime, senderOnTime);
                        } else {
                            mAlarmManager.setExact(AlarmManager.RTC_WAKEUP, item.startTime - 300000L,  senderBeforeTime);
                            mAlarmManager.setExact(AlarmManager.RTC_WAKEUP, item.startTime, senderOnTime);
                        }
                    }
                }
            }
            if(mLiveDataHashMap.containsKey(beforeDeviceId)) {
            }
        }
    };

    /**
     * Bound to the main looper because LiveData.setValue must run on the main thread, while
     * callbacks and the channel task post from other threads. Keys are never removed from the map,
     * so a posted id always finds its LiveData.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case MSG_LIVE_DATA_UPDATE: {
                    HandlerMessage handlerMsg = (HandlerMessage) msg.obj;
                    MutableLiveData<Object> liveData = mLiveDataHashMap.get(handlerMsg.deviceId);
                    liveData.setValue(handlerMsg.deviceInfo);
                }
                break;
            }
        }
    };

    /**
     * deviceInfo is a Device, a DeviceFeature.Feature or an Expansion, depending on which callback
     * posted it.
     */
    static class HandlerMessage {
        String deviceId;
        Object deviceInfo;

        HandlerMessage(String deviceId, Object deviceInfo) {
            this.deviceId = deviceId;
            this.deviceInfo = deviceInfo;
        }
    }

    /**
     * Caches each channel logo as Base64 PNG text in preferences, keyed by its URI string. A logo
     * with a stored value is skipped. One that cannot be opened or decoded stores nothing, so a
     * later call retries it.
     */
    private class ChannelLogoLoadingTask extends AsyncTask<Void, Void, Void> {
        List<ChannelValue> channels;

        public ChannelLogoLoadingTask(List<ChannelValue> channels) {
            this.channels = channels;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            for(int i = 0; i < channels.size(); i++) {
                String logo = channels.get(i).getLogo();

                if(logo != null) {
                    Uri uri = Uri.parse(logo);

                    String logoData = mPreferenceUtils.getData(uri.toString(), "");
                    ParcelFileDescriptor parcelFileDescriptor = null;
                    if("".equals(logoData)) {
                        try {
                            parcelFileDescriptor = mContext.getContentResolver().openFileDescriptor(uri, "r");
                            if (parcelFileDescriptor != null) {
                                FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
                                if (fileDescriptor != null) {
                                    Bitmap bmp = BitmapFactory.decodeFileDescriptor(fileDescriptor);
                                    if (bmp != null) {
                                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                        // PNG is lossless, so the quality value 100 does not
                                        // change the output.
                                        bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
                                        String encodedIcon = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
                                        mPreferenceUtils.putData(uri.toString(), encodedIcon);
                                    }
                                }
                            }
                        } catch (FileNotFoundException e) {
                            Log.e(TAG, "Fail to find channel logo file.");
                        } finally {
                            // Runs in finally, so the descriptor is closed after success, after a
                            // missing file and when decoding fails.
                            Utility.closeCloseable(parcelFileDescriptor);
                        }
                    }
                }
            }
            return null;
        }
    }

    /**
     * The alias lookup runs off the main thread, and onPostExecute reports on the main thread.
     */
    private class AsyncRename extends AsyncTask<Void, Void, Boolean> {
        private String deviceId;
        private String alias;
        ThingsResultCallback callback;

        public AsyncRename(String deviceId, String alias, ThingsResultCallback callback) {
            this.deviceId = deviceId;
            this.alias = alias;
            this.callback = callback;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            return findAliasFromProvider(alias);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // A matching alias fails through onResult with the duplicated-data reason and never
            // reaches the wrapper.
            if (result) {
                callback.onResult(false, DeviceInfo.CONTROL_REASON_DUPLICATED_DATA);
            } else {
                if(mApiClientHandler != null) {
                    // The pattern strips only leading whitespace, so "  Den " becomes "Den ".
                    // Nothing is sent when the client is gone.
                    alias = alias.replaceFirst("^\\s*", "");
                    mSmartTvService.renameDevice(mApiClientHandler.mApiClient, deviceId, alias, callback);
                }
            }
        }
    }

    /**
     * Per-device channel cache. It holds channels sorted by type, program lists keyed by channel
     * id, the current program and channel ids, and two flags that describe the last update.
     */
    class ChannelsInfo {

        List<ChannelValue> channelsList = new ArrayList<>();
        HashMap<String, List<ProgramValue>> programListHashMap = new HashMap<>();
        String deviceId;
        int updateStatus;
        boolean isUpdateStatusChanged;
        boolean isChannelUpdated;
        ThingsFeature.Channel channelFeature;
        String currentProgramId;
        String currentChannelId;

        /**
         * A new entry starts with both flags true, so the first read treats everything as changed.
         * Programs are loaded for every channel, with an empty list when none exist.
         */
        ChannelsInfo (String deviceId, ThingsFeature.Channel channelFeature, int updateStatus) {
            this.deviceId = deviceId;
            this.updateStatus = updateStatus;
            isUpdateStatusChanged = true;
            isChannelUpdated = true;
            this.channelFeature = channelFeature;

            channelsList.addAll(EPGUtils.sortChannelByType(channelFeature.getChannels(mApiClientHandler.mApiClient, deviceId)));

            for(int i = 0; i < channelsList.size(); i++) {
                ChannelValue channel = channelsList.get(i);
                final List<ProgramValue> list = new ArrayList<>();
                List<ProgramValue> items = channel.getPrograms(mApiClientHandler.mApiClient);
                if(items != null) {
                    list.addAll(items);
                }

                programListHashMap.put(channel.getId(), list);
            }

            ThingsFeature.ProgramValue program = this.channelFeature.getValue().getCurrentProgram(mContext);
            if(program != null) {
                currentProgramId = program.getId();
                currentChannelId = program.getChannelId();
            } else {
                currentProgramId = "";
                currentChannelId = "";
            }

            // Writes the program support of the feature into the device's stored settings as the
            // reminder-notification flag. It does this by rewriting the row's JSON with Gson, and
            // nothing is written when no row or no parseable data exists.
            Cursor cursor = mContext.getContentResolver().query(Constants.getUri(mContext,
                    Constants.TYPE_NATIVE_COMMON_URI), null, null, new String[]{deviceId, DeviceType.PRODUCT_TYPE_TV.getType()}, null);
            if (cursor != null && cursor.getCount() > 0) {
                try {
                    NativeCommonData nativeCommonData = null;
                    cursor.moveToFirst();
                    nativeCommonData =  NativeCommonUtils.fromJson(cursor.getString(cursor.getColumnIndex("json_data")));
                    if (nativeCommonData != null) {
                        nativeCommonData.setSupportReminderNoti(channelFeature.isSupportProgram());
                        Gson gson = new Gson();
                        ContentValues contentValuesTV = new ContentValues();
                        contentValuesTV.put("device_id", deviceId);
                        contentValuesTV.put("device_type", DeviceType.PRODUCT_TYPE_TV.getType());
                        contentValuesTV.put("json_data", gson.toJson(nativeCommonData, NativeCommonData.class));
                        mContext.getContentResolver().update(Constants.getUri(mContext, Constants.TYPE_NATIVE_COMMON_URI), contentValuesTV, null, null);
                    }
                } finally {
                    cursor.close();
                }
            } else if (cursor != null) {
                cursor.close();
            }
        }

        /**
         * Requests channel data only while the cached channel list is empty and the manufacturer
         * matches, so a filled cache is never refreshed this way.
         */
        void refreshData(boolean useData) {
            if(LGE_MANUFACTURER.equals(Build.MANUFACTURER)) {
                if(channelFeature != null) {
                    if(channelFeature.isSupportProgram() && channelsList.isEmpty()) {
                        channelFeature.requestUpdate(mContext, deviceId, 0L, useData);
                    }
                }
            }
        }

        List<ChannelValue>  getChannelsList() {
            return channelsList;
        }

        /**
         * Returns null for an unknown channel id, and the delegate getters turn that into an empty
         * list.
         */
        List<ProgramValue>  getProgramList(String Id) {
            return programListHashMap.get(Id);
        }

        String  getDeviceId() {
            return deviceId;
        }

        boolean  getIsUpdateStatusChanged() {
            return isUpdateStatusChanged;
        }

        boolean getIsChannelUpdated() {
            return isChannelUpdated;
        }

        void setIsChannelUpdated(boolean value) {
            isChannelUpdated = value;
        }

        ThingsFeature.Channel getChannelFeature() {
            return channelFeature;
        }

        /**
         * Channels count as updated when the count differs or when any id differs at the same
         * position, so order matters. For example, [c1, c2] becoming [c2, c1] sets the flag. The
         * feature and the current ids are always refreshed.
         */
        void update(ThingsFeature.Channel channelFeature, List<ChannelValue> channelList, int updateStatus) {
            isUpdateStatusChanged = (updateStatus != this.updateStatus) ? true : false;
            this.updateStatus = updateStatus;
            isChannelUpdated = false;
            if(channelsList.size() == channelList.size()) {
                for(int i = 0; i < channelList.size(); i++) {
                    if(!channelsList.get(i).getId().equals(channelList.get(i).getId())) {
                        Log.d(TAG, "channel update true. channel ID changed "
                                + channelsList.get(i).getDisplayNumber() + ":" + channelsList.get(i).getId() + " -> "
                                + channelList.get(i).getDisplayNumber() + ":" + channelList.get(i).getId());
                        isChannelUpdated = true;
                        break;
                    }
                }
            }else {
                Log.d(TAG, "channel update true. size changed " + channelsList.size() + " -> " + channelList.size());
                isChannelUpdated = true;
            }

            this.channelFeature = channelFeature;

            ThingsFeature.ProgramValue program = this.channelFeature.getValue().getCurrentProgram(mContext);
            if(program != null) {
                currentProgramId = program.getId();
                currentChannelId = program.getChannelId();
            } else {
                currentProgramId = "";
                currentChannelId = "";
            }
            if(mEpgHandler != null || updateStatus == 2) { // rebuild the lists while the EPG is shown or the status is 2, once the status changed

                // The lists are replaced only when the status changed. With an unchanged status
                // they keep their old contents, even if isChannelUpdated was set above.
                if(isUpdateStatusChanged) {

                    channelsList.clear();
                    programListHashMap.clear();

                    channelsList.addAll(channelList);

                    for (int i = 0; i < channelsList.size(); i++) {
                        ChannelValue channel = channelsList.get(i);
                        final List<ProgramValue> programList = new ArrayList<>();
                        List<ProgramValue> list = channel.getPrograms(mApiClientHandler.mApiClient);
                        if (list != null) {
                            programList.addAll(list);
                        }

                            programListHashMap.put(channel.getId(), programList);
                    }
                }
            }
        }
    }
}
