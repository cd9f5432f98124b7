/*
 * Shows one ongoing notification per TV whose controller setting is on, with power, channel and
 * volume buttons, and turns requests delivered to the service into control commands. onCreate
 * registers a listener with SmartTvServiceDelegate, and its connection, device, setting, login and
 * language callbacks rebuild or cancel notifications. Settings are read from a content provider on
 * AsyncTasks, and the results are handled on the main thread. The service does not post
 * notifications itself: updateNotification and cancelNotification send package-restricted
 * broadcasts that carry the built notification, its id and the shared foreground notification.
 * When nothing can be shown, the service broadcasts a stop request and stops itself.
 */
package com.lge.conv.thingstv.smarttv;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.lge.conv.thingstv.R;
import com.lge.conv.thingstv.bluetooth.BluetoothAdapterHelper;
import com.lge.conv.thingstv.constants.Constants;
import com.lge.conv.thingstv.database.entities.DeviceType;
import com.lge.conv.thingstv.database.entities.NativeCommonData;
import com.lge.conv.thingstv.ui.tv.TVRemoteActivity;
import com.lge.conv.thingstv.utils.NativeCommonUtils;
import com.lge.conv.thingstv.utils.ResourceUtils;
import com.lge.conv.thingstv.utils.Utility;
import com.lge.lms.common.api.ApiClient;
import com.lge.lms.things.ThingsFeature;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/*
 * This class is for TV-on-going package. It has TV ON/OFF, Channel Up/Down, Volume Up/Down buttons.
 */

public class OnGoingTVControllerService extends Service {
    private static final String TAG = OnGoingTVControllerService.class.getSimpleName();

    /**
     * One channel id serves both the per-TV controller notifications and the foreground
     * notification; onCreate creates the channel on Android O and later.
     */
    public static final String ON_GOING_NOTI_CHANNEL_ID = "SMART_THINQ_ON_GOING_NOTI_CHANNEL";
    /**
     * These action strings name the button broadcasts built in updateNotification, and control()
     * compares them against the "action" extra of each start intent.
     */
    public static final String ACTION_ONGOING_CONTROLLER_POWER = "com.lge.conv.thingstv.action.POWER";
    public static final String ACTION_ONGOING_CONTROLLER_CH_UP = "com.lge.conv.thingstv.action.CHANNEL_UP";
    public static final String ACTION_ONGOING_CONTROLLER_CH_DOWN = "com.lge.conv.thingstv.action.CHANNEL_DOWN";
    public static final String ACTION_ONGOING_CONTROLLER_VOL_UP = "com.lge.conv.thingstv.action.VOLUME_UP";
    public static final String ACTION_ONGOING_CONTROLLER_VOL_DOWN = "com.lge.conv.thingstv.action.VOLUME_DOWN";
    public static final String ACTION_ONGOING_CONTROLLER_UPDATE = "com.lge.conv.thingstv.action.UPDATE";
    /**
     * Sent in the "action" extra, not as the intent action; onStartCommand treats it as a request
     * to refresh everything or stop.
     */
    public static final String ACTION_ONGOING_CONTROLLER_CHECK_FOREGROUND = "com.lge.conv.thingstv.action.CHECK_FOREGROUND";

    /**
     * Carries the TV's device id in the content intent that opens the app from a notification.
     */
    public static final String EXTRA_CONTROLLER_DEVICE_ID = "com.lge.conv.thingstv.extra.EXTRA_CONTROLLER_DEVICE_ID";

    /**
     * Both keys are stored as true in the extras bundle of every controller notification.
     */
    public static final String ONGOING_NOTI_RANK_TOP = "com.android.systemui.rankTop";
    public static final String ONGOING_NOTI_SYSTEM_APP = "com.android.systemui.add.system.app";

    private static String ONGOING_NOTI_GROUP = "com.lge.conv.thingstv.group.TV";

    /**
     * control() refreshes these from the device's feature list on every press, but reassigns a
     * field only when a matching feature is found.
     */
    private ThingsFeature.Power mPower;
    private DeviceFeature.ChannelUpDown mCHUpDown;
    private DeviceFeature.VolumeUpDown mVOLUpDown;
    private DeviceFeature.EnableValue mPowerEnable = null;
    private Context mContext;
    private ServiceListenerCallback mServiceListener;
    /**
     * Written from each start intent just before control() reads it, so it always holds the action
     * of the current request.
     */
    private String mAction;
    private SmartTvServiceDelegate mSmartTvService;

    /**
     * Static so that other components can call isServiceRunning() without a reference; it is true
     * from onCreate until onDestroy.
     */
    private static boolean isServiceRunning = false;
    /**
     * Attached to every notify, cancel and stop broadcast, so it must be built before any
     * broadcast is sent.
     */
    private Notification mForegroundNotification;


    @Override
    public void onCreate() {
        Log.d(TAG, "onCreate");
        super.onCreate();

        // Set before anything else, so isServiceRunning() reports true even while onCreate is
        // still connecting.
        isServiceRunning = true;
        mContext = this.getApplicationContext();
        mSmartTvService = SmartTvServiceDelegate.getInstance(mContext);
        // Built before the listener is registered, so broadcasts sent from the very first
        // callbacks already carry a non-null foreground notification.
        buildForegroundNotification();
        mServiceListener = new ServiceListenerCallback() {
            @Override
            public void onConnected(ApiClient client) {
                Log.e(TAG, "onConnected");
                // Once the API client connects, every TV's setting is read again and the
                // notifications are rebuilt, or the service stops.
                checkController();
            }

            @Override
            public void onDisconnected(ApiClient client) {
                Log.e(TAG, "onDisconnected");
                // cancelAllNotifications also unregisters this listener and stops the service.
                cancelAllNotifications();
            }

            @Override
            public void onDeviceUpdated(int serviceType, Device device) {
                Log.e(TAG, "onDeviceUpdated serviceType:" + serviceType);
                // Only TV-service events touch notifications, and a TV whose controller setting is
                // off is ignored; the setting check queries the provider on the callback's own
                // thread.
                if (serviceType == SmartTvServiceDelegate.TV_SERVICE_TYPE) {
                    String deviceId = device.getDeviceId();
                    if (getTVControllerEnableByDeviceId(deviceId)) {
                        getFeatureAndUpdateNotification(deviceId);
                    }
                }
            }

            @Override
            public void onDeviceRemoved(int serviceType, String deviceId) {
                Log.e(TAG, "onDeviceRemoved");
                if ((serviceType == SmartTvServiceDelegate.TV_SERVICE_TYPE) && getTVControllerEnableByDeviceId(deviceId)) {
                    cancelNotification(deviceId);
                }
            }

            @Override
            public void onDeviceFeatureUpdated(int serviceType, String deviceId, DeviceFeature.Feature feature) {
                Log.d(TAG, "onDeviceFeatureUpdated serviceType:" + serviceType);
                // The device is fetched again and its id compared, so a feature update for a TV
                // the delegate no longer holds is dropped.
                Device tvDevice = mSmartTvService.getDevice(deviceId);
                if ((serviceType == SmartTvServiceDelegate.TV_SERVICE_TYPE) && (tvDevice != null)
                        && tvDevice.getDeviceId().equals(deviceId) && getTVControllerEnableByDeviceId(deviceId)) {
                    // Only power, enable and mode changes trigger a rebuild, because these are the
                    // only features updateNotification renders.
                    if (feature.getThingsFeature() instanceof ThingsFeature.Power
                            || feature.getThingsFeature() instanceof ThingsFeature.EnableFeature
                            || feature.getThingsFeature() instanceof ThingsFeature.Mode) {
                        getFeatureAndUpdateNotification(deviceId);
                    }
                }
            }

            @Override
            public void onControllerSettingChanged() {
                Log.d(TAG, "onControllerSettingChanged");
                checkControllerBySettingChanged();
            }

            @Override
            public void onLoginStatusChanged(boolean status) {
                Log.d(TAG, "onLoginStatusChanged login = " + status);
                if (status) {
                    checkController();
                } else {
                    cancelAllNotifications();
                }
            }

            @Override
            public void onLanguageChanged() {
                Log.d(TAG, "onLanguageChanged");
                // Context and foreground notification are rebuilt so their strings are read again
                // from resources in the new language before the refresh.
                mContext = OnGoingTVControllerService.this.getApplicationContext();
                buildForegroundNotification();
                checkController();
            }
        };

        NotificationManager notiManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels only exist from API 26; the channel turns off lights, vibration
        // and the badge so that frequent updates stay quiet.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(ON_GOING_NOTI_CHANNEL_ID, mContext.getString(R.string.tv_setting_panel), NotificationManager.IMPORTANCE_DEFAULT);
            channel.enableLights(false);
            channel.enableVibration(false);
            channel.setShowBadge(false);

            notiManager.createNotificationChannel(channel);
        }

        // A new connection is requested only when the client is neither connected nor connecting,
        // which avoids a second parallel connect.
        int connectStatus = mSmartTvService.getClientStatus();
        if (connectStatus != ApiClientHandler.CLIENT_CONNECTED && connectStatus != ApiClientHandler.CLIENT_CONNECTING) {
            mSmartTvService.connectService(mSmartTvService.getAccountLanguage(), mSmartTvService.getAccountCountry());
        }

        // Registered last, after the channel exists, so callbacks that arrive immediately can
        // already build notifications.
        mSmartTvService.registerServiceListenerCallback(mServiceListener);
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        super.onDestroy();

        isServiceRunning = false;
        // The listener may already be null, because cancelAllNotifications unregisters and clears
        // it before stopping.
        if (mServiceListener != null) {
            mSmartTvService.removeServiceListenerCallback(mServiceListener);
        }
        mServiceListener = null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Android delivers a null intent when it restarts a sticky service after killing it; that
        // case asks not to be restarted again.
        if (intent != null) {
            if (ACTION_ONGOING_CONTROLLER_CHECK_FOREGROUND.equals(intent.getStringExtra("action"))) {
                // Refreshing makes sense only while the delegate is connected; otherwise the
                // receiver is told to stop and the service ends.
                if (mSmartTvService.isConnected()) {
                    checkController();
                } else {
                    sendStopServiceIntent();
                    this.stopSelf();
                }
            } else {
                // Without a device_id extra, the id is found by reverse lookup from
                // notification_id; if no match exists, an empty id is passed on and control() acts
                // only if getDevice still returns a device.
                String deviceId = intent.getStringExtra("device_id");
                if (deviceId == null) {
                    int notiId = intent.getIntExtra("notification_id", 0);
                    deviceId = getDeviceIdByNotiId(notiId);
                }

                mAction = intent.getStringExtra("action");
                Device tvDevice = mSmartTvService.getDevice(deviceId);

                control(tvDevice, deviceId);
            }
            // Every non-null start keeps the service sticky, including requests for a device that
            // turns out to be unknown.
            return START_STICKY;
        } else {
            return START_NOT_STICKY;
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void control(Device tvDevice, final String deviceId) {

        // An unknown or removed TV makes every action a no-op, including the update request.
        if (tvDevice == null) {
            return;
        }
        if (mAction.equals(ACTION_ONGOING_CONTROLLER_POWER)) {
            DeviceFeature.EnableFeature enableFeature = null;
            // The Power feature is matched through its wrapped things feature, but the enable
            // feature is matched by the wrapper's own type.
            for (DeviceFeature.Feature feature : tvDevice.getFeatures()) {
                if (feature.getThingsFeature() instanceof ThingsFeature.Power) {
                    Log.d(TAG, "Power feature");
                    mPower = (ThingsFeature.Power) feature.getThingsFeature();
                } else if (feature instanceof DeviceFeature.EnableFeature) {
                    enableFeature = (DeviceFeature.EnableFeature) feature;
                }
            }
            // Looked up after the loop, so the Power feature may come before or after it
            if (enableFeature != null && mPower != null) {
                // The enable value that belongs to the power feature is the one whose feature id
                // equals the power feature's id.
                for (DeviceFeature.EnableValue value : enableFeature.getAvailableValues()) {
                    if (value.getFeatureId().equals(mPower.getId())) {
                        Log.d(TAG, "power enable feature");
                        mPowerEnable = value;
                        break;
                    }
                }
            }
            // Power-on needs both the enable flag to be true and the current power value to be
            // OFF; for example, an OFF TV whose enable value is false falls through both branches
            // and nothing is sent.
            if ((mPowerEnable != null && mPowerEnable.isEnable()) && (mPower != null)
                    && (mPower.getValue().getValue() == ThingsFeature.PowerValue.OFF.getValue())) {

                // Turning the TV on requires Bluetooth to be enabled; otherwise only a guide toast
                // is shown.
                if (!BluetoothAdapterHelper.isBluetoothEnable()) {
                    Toast.makeText(mContext, R.string.tv_network_toast_guide, Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        Log.d(TAG, "power off");
                        // The request is built on a clone, so mPower itself is not passed to
                        // control and keeps the value that was read.
                        ThingsFeature.Power controlPower = mPower.clone();
                        controlPower.setValue(ThingsFeature.PowerValue.ON);
                        mSmartTvService.control(deviceId, controlPower, new ThingsResultCallback() {
                            @Override
                            public void onThingsResult(boolean success, int reason) {
                                Log.d(TAG, "TV On : " + success + ", reason: " + reason);
                                // A TV that was not found is the only result that shows a toast.
                                // Every other result is only logged.
                                if (reason == DeviceInfo.CONTROL_REASON_DEVICE_NOT_FOUND) {
                                    Toast.makeText(mContext, R.string.tv_device_not_found_when_power_on, Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                        // This toast appears right after the request is sent, before the result
                        // callback runs.
                        Toast.makeText(mContext, R.string.tv_waiting_until_power_on, Toast.LENGTH_SHORT).show();
                    } catch (CloneNotSupportedException e) {
                        Log.e(TAG, "CloneNotSupportedException");
                    }
                }
            } else if ((mPower != null) && (mPower.getValue().getValue() == ThingsFeature.PowerValue.ON.getValue())) {
                try {
                    Log.d(TAG, "power on");
                    ThingsFeature.Power controlPower = mPower.clone();
                    controlPower.setValue(ThingsFeature.PowerValue.OFF);
                    mSmartTvService.control(deviceId, controlPower, new ThingsResultCallback() {
                        @Override
                        public void onThingsResult(boolean success, int reason) {
                            Log.d(TAG, "TV Off : " + success + ", reason: " + reason);
                            if (reason == DeviceInfo.CONTROL_REASON_DEVICE_NOT_FOUND) {
                                Toast.makeText(mContext, R.string.tv_device_not_found_when_power_on, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                } catch (CloneNotSupportedException e) {
                    Log.e(TAG, "CloneNotSupportedException");
                }
            }
        } else if (mAction.equals(ACTION_ONGOING_CONTROLLER_CH_UP) || mAction.equals(ACTION_ONGOING_CONTROLLER_CH_DOWN)) {
            // The loop does not break, so if several ChannelUpDown features exist, the last one in
            // the list is used.
            for (DeviceFeature.Feature feature : tvDevice.getFeatures()) {
                if (feature instanceof DeviceFeature.ChannelUpDown) {
                    mCHUpDown = (DeviceFeature.ChannelUpDown) feature;
                }
            }
            if (mCHUpDown != null) {
                try {
                    DeviceFeature.ChannelUpDown controlCh = (DeviceFeature.ChannelUpDown) mCHUpDown.clone();
                    // The direction is set on the clone's value, and that clone is what gets sent.
                    DeviceFeature.UpDownValue upDownValue = controlCh.getValue();
                    if (mAction.equals(ACTION_ONGOING_CONTROLLER_CH_UP)) {
                        upDownValue.setUp();
                    } else {
                        upDownValue.setDown();
                    }
                    // Channel results are only logged; no toast appears for either direction.
                    mSmartTvService.control(deviceId, controlCh, new ThingsResultCallback() {
                        @Override
                        public void onThingsResult(boolean success, int reason) {
                            Log.d(TAG, "Channel Up control result: " + success + ", reason: " + reason);
                        }
                    });
                } catch (CloneNotSupportedException e) {
                    Log.e(TAG, "CloneNotSupportedException");
                }
            }
        } else if (mAction.equals(ACTION_ONGOING_CONTROLLER_VOL_UP) || mAction.equals(ACTION_ONGOING_CONTROLLER_VOL_DOWN)) {
            // As with channels, the last VolumeUpDown feature in the list wins.
            for (DeviceFeature.Feature feature : tvDevice.getFeatures()) {
                if (feature instanceof DeviceFeature.VolumeUpDown) {
                    mVOLUpDown = (DeviceFeature.VolumeUpDown) feature;
                }
            }
            if (mVOLUpDown != null) {
                try {
                    DeviceFeature.VolumeUpDown controlVol = (DeviceFeature.VolumeUpDown) mVOLUpDown.clone();
                    DeviceFeature.UpDownValue upDownValue = controlVol.getValue();
                    if (mAction.equals(ACTION_ONGOING_CONTROLLER_VOL_UP)) {
                        upDownValue.setUp();
                    } else {
                        upDownValue.setDown();
                    }
                    mSmartTvService.control(deviceId, controlVol, new ThingsResultCallback() {
                        @Override
                        public void onThingsResult(boolean success, int reason) {
                            Log.d(TAG, "Volume Down Control result: " + success + ", reason: " + reason);
                        }
                    });
                } catch (CloneNotSupportedException e) {
                    Log.e(TAG, "CloneNotSupportedException");
                }
            }
        } else if (mAction.equals(ACTION_ONGOING_CONTROLLER_UPDATE)) {
            try {
                // The setting check runs off the main thread, and the notification is rebuilt only
                // if the controller is still enabled.
                new UpdateTVNotiByControlTask().execute(deviceId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reverse lookup in a preferences file that maps device id to notification id; the first entry
     * holding the id wins, and an id of 0 short-circuits to the empty string.
     */
    private String getDeviceIdByNotiId(int notiId) {
        String deviceId = "";
        if (notiId != 0) {
            // MODE_MULTI_PROCESS makes the preferences reread values written by another process.
            SharedPreferences preference = mContext.getSharedPreferences("com.lge.conv.thingstv.notification_id", Context.MODE_MULTI_PROCESS);
            Map<String, ?> data = preference.getAll();
            if (data != null) {
                for (Map.Entry<String, ?> entry : data.entrySet()) {
                    // The cast assumes every stored value is an Integer; any other type throws
                    // ClassCastException.
                    if (notiId == (int) entry.getValue()) {
                        deviceId = entry.getKey();
                        break;
                    }
                }
            }
        }

        return deviceId;
    }

    /**
     * Returns false only when the device is missing or not connected, after its notification is
     * cancelled; otherwise it always rebuilds the notification and returns true.
     */
    private boolean getFeatureAndUpdateNotification(String deviceId) {
        Log.w(TAG, "getFeatureAndUpdateNotification");
        boolean result = false;

        Device tvDevice = mSmartTvService.getDevice(deviceId);

        if (tvDevice == null || tvDevice.getConnectionState() != DeviceInfo.Device.CONNECTION_STATE_CONNECTED) {
            cancelNotification(deviceId);
            return result;
        }

        boolean powerStatus = false;
        boolean powerEnable = false;
        ThingsFeature.Power powerFeature = null;
        ThingsFeature.EnableFeature powerEnableFeature = null;
        // Stays 0 when the TV has no Mode feature, and updateNotification then takes its default
        // powered-on branch.
        int aplusvalue = 0;
        for (DeviceFeature.Feature feature : tvDevice.getFeatures()) {
            if (feature.getThingsFeature() instanceof ThingsFeature.Power) {
                powerFeature = (ThingsFeature.Power) feature.getThingsFeature();
                // With several Power features, the status reflects the last one.
                if (powerFeature.getValue().getValue() == ThingsFeature.PowerValue.ON.getValue()) {
                    powerStatus = true;
                } else {
                    powerStatus = false;
                }
            } else if (feature.getThingsFeature() instanceof ThingsFeature.EnableFeature) {
                powerEnableFeature = (ThingsFeature.EnableFeature) feature.getThingsFeature();
            } else if (feature.getThingsFeature() instanceof ThingsFeature.Mode) {
                ThingsFeature.Mode modeFeature = (ThingsFeature.Mode) feature.getThingsFeature();
                ThingsFeature.ModeValue mv = modeFeature.getValue();
                ThingsFeature.ModeValue.TV tvvalue = mv.getTvValue();
                aplusvalue = tvvalue.getValue();
            }
        }
        // powerEnable stays false unless an enable value exists whose feature id matches the power
        // feature.
        if (powerEnableFeature != null && powerFeature != null) {
            for (ThingsFeature.EnableValue value : powerEnableFeature.getAvailableValues()) {
                if (value.getFeatureId().equals(powerFeature.getId())) {
                    powerEnable = value.isEnable();
                    break;
                }
            }
        }
        updateNotification(deviceId, powerStatus, powerEnable, aplusvalue);

        return true;
    }

    public void updateNotification(String deviceId, boolean bPowerOfTvOnStatus, boolean bPowerEnable, int aplusvalue) {

        // An id of 0 means no notification id is stored for this device yet, so a new one is
        // allocated, and the update is treated as a first post, which keeps sound and vibration
        // defaults.
        boolean bExist = true;
        int id = Utility.getTvRemoteViewId(deviceId, mContext);
        if (id == 0) {
            id = Utility.setTvRemoteViewId(deviceId, mContext);
            bExist = false;
        }

        Log.d(TAG, "updateNotification " + id);

        // If the device is gone, the name and title stay empty rather than failing.
        Device tv = mSmartTvService.getDevice(deviceId);
        String userFriendlyName = "";
        if (tv != null) {
            userFriendlyName = tv.getNickNameOrName();
        }

        Bundle bundle = new Bundle();
        bundle.putBoolean(ONGOING_NOTI_RANK_TOP, true);
        bundle.putBoolean(ONGOING_NOTI_SYSTEM_APP, true);

        Intent powerIntent = new Intent();
        powerIntent.setAction(ACTION_ONGOING_CONTROLLER_POWER);
        powerIntent.setPackage(mContext.getPackageName());
        powerIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        powerIntent.putExtra("device_id", deviceId);
        // All five button PendingIntents share request code id but differ by action, so Android
        // keeps them distinct, and FLAG_UPDATE_CURRENT refreshes their device_id extra on reuse.
        PendingIntent pendingPower = PendingIntent.getBroadcast(mContext, id, powerIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent channelUpIntent = new Intent();
        channelUpIntent.setAction(ACTION_ONGOING_CONTROLLER_CH_UP);
        channelUpIntent.setPackage(mContext.getPackageName());
        channelUpIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        channelUpIntent.putExtra("device_id", deviceId);
        PendingIntent pendingCHUp = PendingIntent.getBroadcast(mContext, id, channelUpIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent channelDownIntent = new Intent();
        channelDownIntent.setAction(ACTION_ONGOING_CONTROLLER_CH_DOWN);
        channelDownIntent.setPackage(mContext.getPackageName());
        channelDownIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        channelDownIntent.putExtra("device_id", deviceId);
        PendingIntent pendingCHDown = PendingIntent.getBroadcast(mContext, id, channelDownIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent volUpIntent = new Intent();
        volUpIntent.setAction(ACTION_ONGOING_CONTROLLER_VOL_UP);
        volUpIntent.setPackage(mContext.getPackageName());
        volUpIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        volUpIntent.putExtra("device_id", deviceId);
        PendingIntent pendingVolUp = PendingIntent.getBroadcast(mContext, id, volUpIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent volDownIntent = new Intent();
        volDownIntent.setAction(ACTION_ONGOING_CONTROLLER_VOL_DOWN);
        volDownIntent.setPackage(mContext.getPackageName());
        volDownIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        volDownIntent.putExtra("device_id", deviceId);
        PendingIntent pendingVolDown = PendingIntent.getBroadcast(mContext, id, volDownIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // The layout and view ids are looked up by name at runtime through ResourceUtils instead
        // of through R constants.
        int remoteId = ResourceUtils.getResourceId(mContext, "plugin_notification_on_going_tv_controller", "layout");
        String packageName = mContext.getPackageName();
        RemoteViews remoteViews = new RemoteViews(packageName, remoteId);

        int reThingsOnId = ResourceUtils.getResourceId(mContext, "tv_power_button", "id");
        int rThingsON = ResourceUtils.getResourceId(mContext, "plugin_tv_btn_power_on", "drawable");
        int rThingsOFF = ResourceUtils.getResourceId(mContext, "plugin_tv_btn_power_off", "drawable");

        remoteViews.setImageViewResource(reThingsOnId, bPowerOfTvOnStatus == true ? rThingsON : rThingsOFF);
        remoteViews.setOnClickPendingIntent(reThingsOnId, pendingPower);
        // The power button stays enabled while the TV is on, so it can be turned off, or when the
        // enable flag allows powering on; for example, OFF with powerEnable false gives a disabled
        // button.
        remoteViews.setBoolean(reThingsOnId, "setEnabled", bPowerOfTvOnStatus || bPowerEnable);

        int reCHUpButtonId = ResourceUtils.getResourceId(mContext, "channel_up_button", "id");
        int reCHImageId = ResourceUtils.getResourceId(mContext, "channel_image", "id");
        int reCHDownButtonId = ResourceUtils.getResourceId(mContext, "channel_down_button", "id");
        int reVOLUpButtonId = ResourceUtils.getResourceId(mContext, "volume_up_button", "id");
        int reVOLImageId = ResourceUtils.getResourceId(mContext, "volume_image", "id");
        int reVOLDownButtonId = ResourceUtils.getResourceId(mContext, "volume_down_button", "id");

        String statusTxt = "";
        // While the TV is on, the mode value decides which controls are enabled and what status
        // text appears; any value not listed, including 0, leaves all controls enabled with the
        // plain power-on text.
        if (bPowerOfTvOnStatus) {
            boolean bCHEnable = true;
            boolean bVOLEnable = true;

            if (aplusvalue == 21703) {
                // full view
                bCHEnable = true;
                bVOLEnable = true;
                statusTxt = mContext.getString(R.string.tv_aplus_fullview);
                remoteViews.setContentDescription(reThingsOnId, statusTxt);
            } else if (aplusvalue == 21702) {
                // line view
                bCHEnable = false;
                bVOLEnable = true;
                statusTxt = mContext.getString(R.string.tv_aplus_lineview);
                remoteViews.setContentDescription(reThingsOnId, statusTxt);
            } else if (aplusvalue == 21701) {
                // zero view
                bCHEnable = false;
                bVOLEnable = false;
                statusTxt = mContext.getString(R.string.tv_aplus_zeroview);
                remoteViews.setContentDescription(reThingsOnId, statusTxt);
            } else if (aplusvalue == 21704) {
                // transition
                bCHEnable = false;
                bVOLEnable = false;
                statusTxt = mContext.getString(R.string.tv_aplus_transition);
                remoteViews.setContentDescription(reThingsOnId, statusTxt);
            } else {
                bCHEnable = true;
                bVOLEnable = true;
                statusTxt = mContext.getString(R.string.tv_power_status_on);
                String contentDescription = mContext.getString(R.string.tv_power_button_status_on);
                remoteViews.setContentDescription(reThingsOnId, contentDescription);
            }
            // The channel and volume images are toggled together with their buttons, so a whole
            // group looks disabled at once.
            remoteViews.setBoolean(reCHUpButtonId, "setEnabled", bCHEnable);
            remoteViews.setBoolean(reCHImageId, "setEnabled", bCHEnable);
            remoteViews.setBoolean(reCHDownButtonId, "setEnabled", bCHEnable);
            remoteViews.setBoolean(reVOLUpButtonId, "setEnabled", bVOLEnable);
            remoteViews.setBoolean(reVOLImageId, "setEnabled", bVOLEnable);
            remoteViews.setBoolean(reVOLDownButtonId, "setEnabled", bVOLEnable);

            // Click intents are attached only in the powered-on branch; while off, the buttons are
            // disabled and get no click intent.
            remoteViews.setOnClickPendingIntent(reCHUpButtonId, pendingCHUp);
            remoteViews.setOnClickPendingIntent(reCHDownButtonId, pendingCHDown);
            remoteViews.setOnClickPendingIntent(reVOLUpButtonId, pendingVolUp);
            remoteViews.setOnClickPendingIntent(reVOLDownButtonId, pendingVolDown);

        } else {
            remoteViews.setBoolean(reCHUpButtonId, "setEnabled", false);
            remoteViews.setBoolean(reCHImageId, "setEnabled", false);
            remoteViews.setBoolean(reCHDownButtonId, "setEnabled", false);
            remoteViews.setBoolean(reVOLUpButtonId, "setEnabled", false);
            remoteViews.setBoolean(reVOLImageId, "setEnabled", false);
            remoteViews.setBoolean(reVOLDownButtonId, "setEnabled", false);

            statusTxt = mContext.getString(R.string.tv_power_status_off);
            String contentDescription = mContext.getString(R.string.tv_power_button_status_off);
            remoteViews.setContentDescription(reThingsOnId, contentDescription);
        }

        int nameField = ResourceUtils.getResourceId(mContext, "name_text", "id");
        remoteViews.setTextViewText(nameField, userFriendlyName);

        int statusField = ResourceUtils.getResourceId(mContext, "status_text", "id");
        remoteViews.setTextViewText(statusField, statusTxt);

        // Accessibility descriptions for the four control buttons are set in every state.
        remoteViews.setContentDescription(reVOLDownButtonId, mContext.getString(R.string.tv_accessibility_volume_down));
        remoteViews.setContentDescription(reVOLUpButtonId, mContext.getString(R.string.tv_accessibility_volume_up));
        remoteViews.setContentDescription(reCHDownButtonId, mContext.getString(R.string.tv_channel_down));
        remoteViews.setContentDescription(reCHUpButtonId, mContext.getString(R.string.tv_channel_up));

        int icon = ResourceUtils.getResourceId(mContext, "ic_plugin_notification_thinq_trans", "drawable");
        // Opens MainActivity by class name, and the extras name the target activity and the
        // device, so the app can open the remote screen for this TV.
        Intent intent = new Intent(Intent.ACTION_MAIN)
                .setClassName(packageName, packageName + ".MainActivity")
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        intent.putExtra(EXTRA_CONTROLLER_DEVICE_ID, deviceId);
        intent.putExtra(Intent.EXTRA_PACKAGE_NAME, "com.lge.conv.thingstv");
        intent.putExtra("com.misalor.nuts.extra.EXTRA_TARGET_ACTIVITY", TVRemoteActivity.class.getName());

        // Request code id keeps each TV's content intent separate, since the intents differ only
        // in extras, which PendingIntent matching ignores.
        final PendingIntent pendingContent = PendingIntent.getActivity(mContext, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // The notification is ongoing, is not auto-cancelled, uses the highest priority and is a
        // group summary, so the user cannot swipe it away.
        NotificationCompat.Builder controllerNotiBuilder = new NotificationCompat.Builder(mContext, ON_GOING_NOTI_CHANNEL_ID)
                .setContentIntent(pendingContent)
                .setTicker(mContext.getString(R.string.tv_stq_app_name))
                .setContentTitle(userFriendlyName)
                .setCustomBigContentView(remoteViews)
                .setSmallIcon(icon)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC) // show on lock screen
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(false)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .setCategory(NotificationCompat.CATEGORY_SERVICE)
                .setGroup(ONGOING_NOTI_GROUP)
                .setGroupSummary(true)
                .addExtras(bundle);

        // When the notification already existed, sound and vibration are cleared, so a refresh
        // stays silent.
        if (bExist) {
            controllerNotiBuilder.setSound(null).setVibrate(null);
        }

        // The notification is handed to a package-restricted receiver, together with its id, the
        // number of registered TVs and the foreground notification, instead of being posted here.
        Intent broadCastIntent = new Intent("com.misalor.nuts.action.ONGOING_CONTROLLER_NOTIFICATION");
        broadCastIntent.setPackage(mContext.getPackageName());
        broadCastIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        broadCastIntent.putExtra("notification_action", "notify");
        broadCastIntent.putExtra("notification_id", id);
        broadCastIntent.putExtra("notification_count", mSmartTvService.getRegisteredSmartTVDevices().size());
        broadCastIntent.putExtra("controller_notification", controllerNotiBuilder.build());
        broadCastIntent.putExtra("foreground_notification", mForegroundNotification);

        mContext.sendBroadcast(broadCastIntent);
    }

    public void buildForegroundNotification() {
        // The content intent uses request code 0; every call replaces the stored notification,
        // which the next broadcast then carries.
        String packageName = mContext.getPackageName();
        int icon = ResourceUtils.getResourceId(mContext, "ic_plugin_notification_thinq_trans", "drawable");
        // The title is the foreground text resource with the app name inserted into its format
        // argument.
        String text = String.format(getString(R.string.tv_ongoing_foreground_text), getString(R.string.tv_stq_app_name));
        Intent intent = new Intent(Intent.ACTION_MAIN)
                .setClassName(packageName, packageName + ".MainActivity")
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setPackage(packageName);
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder foregroundNotiBuilder = new NotificationCompat.Builder(mContext, ON_GOING_NOTI_CHANNEL_ID)
                .setContentIntent(pendingIntent)
                .setSmallIcon(icon)
                .setContentTitle(text)
                .setOnlyAlertOnce(true)
                .setSound(null)
                .setVibrate(null);
        mForegroundNotification = foregroundNotiBuilder.build();
    }

    public void cancelNotification(String deviceId) {
        // A stored id of 0 means no notification was ever assigned for this device, so no cancel
        // broadcast is sent.
        int id = Utility.getTvRemoteViewId(deviceId, mContext);
        Log.e(TAG, "cancelNotification " + id);

        if (id != 0) {
            Intent intent = new Intent("com.misalor.nuts.action.ONGOING_CONTROLLER_NOTIFICATION");
            intent.setPackage(mContext.getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("notification_action", "cancel");
            intent.putExtra("notification_id", id);
            // The registered-TV count is sent with each cancel, as it is with each notify.
            intent.putExtra("notification_count", mSmartTvService.getRegisteredSmartTVDevices().size());
            intent.putExtra("foreground_notification", mForegroundNotification);
            mContext.sendBroadcast(intent);
        } else {
            Log.e(TAG, "not contains");
        }
    }

    public void cancelAllNotifications() {
        Log.e(TAG, "cancelAllNotification");

        // The listener is unregistered first, so no callback can post a notification again while
        // teardown is running, and onDestroy then skips removal.
        mSmartTvService.removeServiceListenerCallback(mServiceListener);
        mServiceListener = null;

        List<Device> deviceList = mSmartTvService.getRegisteredDevices();

        if (!deviceList.isEmpty()) {
            for (Device tv : deviceList) {
                // Only TV service devices are cancelled, matching the type checks in the
                // listener.
                if (tv.getServiceType() == SmartTvServiceDelegate.TV_SERVICE_TYPE) {
                    String deviceId = tv.getDeviceId();
                    cancelNotification(deviceId);
                }
            }
        }
        // The stop broadcast and stopSelf run even when the device list is empty.
        sendStopServiceIntent();
        this.stopSelf();
    }

    private void sendStopServiceIntent() {
        Log.e(TAG, "sendStopServiceIntent");
        Intent intent = new Intent("com.misalor.nuts.action.ONGOING_CONTROLLER_NOTIFICATION");
        intent.setPackage(mContext.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // A stop request carries only the foreground notification, with no notification id or
        // count.
        intent.putExtra("notification_action", "stop");
        intent.putExtra("foreground_notification", mForegroundNotification);
        mContext.sendBroadcast(intent);
    }

    // Stops the service when no controller notification could be shown.
    private void updateOnGoingTVControllerStatus(HashMap<String, Boolean> hMap) {
        Log.d(TAG, "updateOnGoingTVControllerStatus");
        // Counts only the enabled TVs whose notification was actually rebuilt; for example, two
        // enabled TVs with one disconnected give 1, and the service keeps running.
        int count = 0;
        if (hMap != null && !hMap.isEmpty()) {
            Iterator itNoties = hMap.entrySet().iterator();
            while (itNoties.hasNext()) {
                Map.Entry noti = (Map.Entry) itNoties.next();
                String deviceId = (String) noti.getKey();
                // Unboxing the map value; getNotiHashMap never stores null, so this cannot throw.
                boolean controllerEnable = (boolean) noti.getValue();
                if (controllerEnable) {
                    if (getFeatureAndUpdateNotification(deviceId)) count++;
                }
            }
        }
        if (count == 0) {
            sendStopServiceIntent();
            this.stopSelf();
        }
    }

    /**
     * Reads all TV settings on a background thread, then applies them on the main thread, where
     * notifications are built.
     */
    private class UpdateTVNotiesCheckSettingValueTask extends AsyncTask<Void, Void, HashMap<String, Boolean>> {
        @Override
        protected HashMap<String, Boolean> doInBackground(Void... params) {
            return getNotiHashMap();
        }

        @Override
        protected void onPostExecute(HashMap<String, Boolean> hMap) {
            if (hMap != null) {
                // An empty map, from being logged out or having no rows, reaches count 0 and stops
                // the service.
                updateOnGoingTVControllerStatus(hMap);
            } else {
                sendStopServiceIntent();
                OnGoingTVControllerService.this.stopSelf();
            }
        }
    }

    private class UpdateTVNotiByControlTask extends AsyncTask<Object, Void, Boolean> {
        /**
         * Written in doInBackground and read in onPostExecute; AsyncTask makes writes from the
         * background step visible to the main-thread callback.
         */
        String deviceId;

        @Override
        protected Boolean doInBackground(Object... params) {
            deviceId = (String) params[0];
            return getTVControllerEnableByDeviceId(deviceId);
        }

        @Override
        protected void onPostExecute(Boolean bEnable) {
            if (bEnable) {
                // A TV whose controller setting is off gets no rebuild, but its existing
                // notification is not cancelled here.
                getFeatureAndUpdateNotification(deviceId);
            }
        }
    }

    private void checkController() {
        try {
            // A fresh task is created per call, because an AsyncTask instance can be executed only
            // once.
            new UpdateTVNotiesCheckSettingValueTask().execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void checkControllerBySettingChanged() {
        try {
            new UpdateTVNotiesBySettingChangedTask().execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isServiceRunning() {
        return isServiceRunning;
    }

    private boolean isLogIn() {
        // Login is inferred only from the query returning a cursor, whatever its row count, and
        // the cursor is closed at once.
        Cursor userCursor = mContext.getContentResolver().query(Constants.getUri(mContext, Constants.TYPE_USER_URI), null, null, null, null);
        if (userCursor == null) {
            Log.e(TAG, "userCursor is null.");
            return false;
        } else {
            userCursor.close();
        }

        return true;
    }

    /**
     * Returns an empty map, never null, when logged out or when the query gives no cursor. If a
     * device_id appears in more than one row, the later row wins. A row with no json data counts
     * as controller off.
     */
    private HashMap<String, Boolean> getNotiHashMap() {
        HashMap<String, Boolean> hMap = new HashMap<>();
        // When not logged in, no query runs and the empty map is returned.
        if (isLogIn()) {
            // native common data of all devices of the given product type
            Cursor notiCursor = mContext.getContentResolver().query(
                    Constants.getUri(mContext, Constants.TYPE_NATIVE_COMMONS_URI), null, null,
                    new String[]{DeviceType.PRODUCT_TYPE_TV.getType()}, null);
            if (notiCursor != null) {
                try {
                    // moveToFirst returns false on an empty cursor, which leaves the map empty.
                    if (notiCursor.moveToFirst()) {
                        do {
                            NativeCommonData nativeCommonData = NativeCommonUtils.fromJson(notiCursor.getString(notiCursor.getColumnIndex("json_data")));
                            hMap.put(notiCursor.getString(notiCursor.getColumnIndex("device_id")), nativeCommonData != null && nativeCommonData.isControllerEnable());
                        } while (notiCursor.moveToNext());
                    }
                } finally {
                    // The cursor is closed even if JSON parsing or a column lookup throws.
                    notiCursor.close();
                }
            }
        }
        return hMap;
    }

    /**
     * Reads only the first matching row; a null cursor, zero rows or unparsable JSON all give
     * false, and the query runs on whatever thread calls it.
     */
    private boolean getTVControllerEnableByDeviceId(String deviceId) {
        boolean bEnable = false;
        // native common data by device id and product type
        Cursor enableCursor = getContentResolver().query(Constants.getUri(mContext, Constants.TYPE_NATIVE_COMMON_URI),
                null, null, new String[]{deviceId, DeviceType.PRODUCT_TYPE_TV.getType()}, null);
        if (enableCursor != null) {
            try {
                int count = enableCursor.getCount();
                if (count > 0) {
                    enableCursor.moveToFirst();
                    NativeCommonData nativeCommonData = NativeCommonUtils.fromJson(enableCursor.getString(enableCursor.getColumnIndex("json_data")));
                    if (nativeCommonData != null) {
                        bEnable = nativeCommonData.isControllerEnable();
                    }
                }
            } finally {
                enableCursor.close();
            }
        }
        return bEnable;
    }

    /**
     * Unlike the plain check task, this one cancels the notification of each TV whose setting was
     * turned off, and it stops the service only when the map is empty.
     */
    private class UpdateTVNotiesBySettingChangedTask extends AsyncTask<Void, Void, HashMap<String, Boolean>> {
        @Override
        protected HashMap<String, Boolean> doInBackground(Void... params) {
            return getNotiHashMap();
        }

        @Override
        protected void onPostExecute(HashMap<String, Boolean> hMap) {
            // Even if every TV is now disabled, a non-empty map only cancels their notifications
            // and does not stop the service.
            if (hMap != null && !hMap.isEmpty()) {
                Iterator itNoties = hMap.entrySet().iterator();
                while (itNoties.hasNext()) {
                    Map.Entry noti = (Map.Entry) itNoties.next();
                    String deviceId = (String) noti.getKey();
                    boolean controllerEnable = (boolean) noti.getValue();
                    if (controllerEnable == true) {
                        getFeatureAndUpdateNotification(deviceId);
                    } else {
                        cancelNotification(deviceId);
                    }
                }
            } else {
                // An empty map means logged out or no TV rows, so the receiver is told to stop and
                // the service ends.
                sendStopServiceIntent();
                OnGoingTVControllerService.this.stopSelf();
            }
        }
    }
}
