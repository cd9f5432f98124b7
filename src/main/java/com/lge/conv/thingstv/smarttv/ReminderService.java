/*
 * Posts a heads-up notification for a TV program reminder. Each start copies the reminder extras
 * into fields and runs a ReminderAsyncTask, which looks up the stored reminder's request code and
 * type off the main thread and deletes the row when the reminder is on time. The task then puts
 * that start's values back and builds the notification. When the delegate has no device for the id
 * yet, posting waits for the listener's onConnected. The notification opens MainActivity, and a
 * notification-only reminder for a connected TV also gets a go-to-channel action.
 */
package com.lge.conv.thingstv.smarttv;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.lge.conv.thingstv.R;
import com.lge.conv.thingstv.database.TVDatabase;
import com.lge.conv.thingstv.database.dao.ReminderDao;
import com.lge.conv.thingstv.database.entities.TVReminder;
import com.lge.conv.thingstv.database.entities.TVReminderType;
import com.lge.conv.thingstv.utils.NotiChannelUtils;
import com.lge.conv.thingstv.utils.ResourceUtils;
import com.lge.lms.common.api.ApiClient;

public class ReminderService extends Service {
    /**
     * Carries the device id on both MainActivity intents built in createNotification.
     */
    public static final String EXTRA_EPG_DEVICE_ID = "com.lge.conv.thingstv.extra.EXTRA_EPG_DEVICE_ID";
    private static final String TAG = ReminderService.class.getSimpleName();

    private Device mTv;
    /**
     * Used as the notification id and as the request code of every PendingIntent. It is 0 when the
     * lookup found no row.
     */
    private int mRequestCode;
    private boolean mIsOntime;
    private Context mContext;
    private SmartTvServiceDelegate mSmartTvService;
    private ServiceListenerCallback mServiceListener;
    private ReminderDao mReminderDao;
    private String mDeviceId;
    private String mChannelId;
    private String mProgramId;
    private String mProgramTitle;
    /**
     * Stays null until a lookup finds a row, and a null value never gets the channel action.
     */
    private TVReminderType mReminderType;
    /** Starts whose reminder lookup has not finished yet. */
    private int mPendingLookups;

    @Override
    public void onCreate() {
        super.onCreate();

        mContext = getApplicationContext();
        // Channels are created before any builder uses a channel id.
        NotiChannelUtils.createChannels(mContext);
        mSmartTvService = SmartTvServiceDelegate.getInstance(mContext);
        mReminderDao = TVDatabase.getInstance(mContext).reminderDao();
        // Covers the case where the device was unknown at start. Once the delegate connects, the
        // device is fetched and the notification posted. A non-null mTv skips this, so the
        // notification is not posted twice; while a lookup is pending, its onPostExecute posts.
        mServiceListener = new ServiceListenerCallback() {
            @Override
            public void onConnected(ApiClient apiClient) {
                // stopSelf() without a start id is called whether or not a notification was posted
                // here.
                if (mTv == null && mPendingLookups == 0) {
                    mTv = mSmartTvService.getDevice(mDeviceId);
                    createNotification();
                }
                stopSelf();
            }
        };

        // Registered for the service's lifetime and removed again in onDestroy.
        mSmartTvService.registerServiceListenerCallback(mServiceListener);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            mDeviceId = intent.getStringExtra("device_id");
            mChannelId = intent.getStringExtra("detail_channel_id");
            mProgramId = intent.getStringExtra("program_id");
            mProgramTitle = intent.getStringExtra("program_title");
            mIsOntime = intent.getBooleanExtra("reminder_on_time", false);

            Log.d(TAG, "ChannelNo: " + intent.getStringExtra("detail_channel_no"));
            // The device is fetched now and fetched again in onPostExecute after the lookup.
            mTv = mSmartTvService.getDevice(mDeviceId);

            // The count goes up before the task starts, so onConnected defers to it. onPostExecute
            // brings it back down.
            mPendingLookups++;
            ReminderAsyncTask reminderAsyncTask = new ReminderAsyncTask(startId);
            reminderAsyncTask.execute();
        }
        // The system does not restart the service after killing it, which is why a null intent is
        // simply skipped.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The listener is removed so the delegate makes no onConnected calls into a destroyed
        // service.
        mSmartTvService.removeServiceListenerCallback(mServiceListener);
        mServiceListener = null;
    }

    private void createNotification() {
        if (mTv == null) {
            return;
        }

        // Example: a row with requestCode 7 gives notification id 7, and a later reminder with
        // code 7 replaces it. Every reminder without a row shares id 0.
        int notiId = mRequestCode;

        String packageName = mContext.getPackageName();
        Intent fullScreenIntent = new Intent().setClassName(packageName, packageName + ".MainActivity").setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        fullScreenIntent.putExtra(EXTRA_EPG_DEVICE_ID, mDeviceId);
        fullScreenIntent.putExtra(Intent.EXTRA_PACKAGE_NAME, "com.lge.conv.thingstv");
        // Counts as connected only with a non-null device id and a device in the
        // CONNECTION_STATE_CONNECTED state.
        boolean isConnected = mDeviceId != null && mTv.getConnectionState() == DeviceInfo.Device.CONNECTION_STATE_CONNECTED;

        Log.d(TAG, "isConnected: " + isConnected + ", mIsOnTime: " + mIsOntime);

        String contentTitle = mTv.getNickNameOrName();
        String contentText;

        // The small icon is resolved by resource name at run time.
        int notificationIconDrawableId = ResourceUtils.getResourceId(mContext.getApplicationContext(), "ic_plugin_notification_thinq_trans", "drawable");

        Intent intent = new Intent(Intent.ACTION_MAIN).setClassName(packageName, packageName + ".MainActivity");
        intent.putExtra(EXTRA_EPG_DEVICE_ID, mDeviceId);
        intent.putExtra(Intent.EXTRA_PACKAGE_NAME, "com.lge.conv.thingstv");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_USER_ACTION);

        // FLAG_UPDATE_CURRENT reuses any pending intent with the same request code and replaces
        // its extras with this device id.
        PendingIntent mainPendingIntent = PendingIntent.getActivity(this, notiId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        if (mIsOntime) {
            contentText = mContext.getResources().getString(R.string.tv_reminder_description_on_time, mProgramTitle);
        } else {
            contentText = mContext.getResources().getString(R.string.tv_reminder_description_five_min, mProgramTitle);
        }

        // The second argument of setFullScreenIntent marks the notification high priority.
        // Together with the head-up channel, this lets it appear as a heads-up alert.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, "SMART_THINQ_HEAD_UP_NOTI_CHANNEL")
                .setFullScreenIntent(PendingIntent.getActivity(mContext,
                        notiId, fullScreenIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT), true)
                .setTicker(mContext.getString(R.string.tv_stq_app_name))
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setContentIntent(mainPendingIntent)
                .setSmallIcon(notificationIconDrawableId)
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setGroup("SmartThinQ Reminder")
                .setCategory(Notification.CATEGORY_REMINDER);

        // A broadcast limited to this app's package that asks for a change to the reminder's
        // channel on its device.
        Intent channelIntent = new Intent();
        channelIntent.setAction("com.lge.conv.thingstv.action.CHANNEL_CHANGE");
        channelIntent.setPackage(packageName);
        channelIntent.putExtra("device_id", mDeviceId);
        channelIntent.putExtra("detail_channel_id", mChannelId);
        PendingIntent changeChannelPendingIntent = PendingIntent.getBroadcast(this, mRequestCode, channelIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Example: type NOTI_ONLY on a connected TV adds the button. AUTO_CHANGE, a null type, or
        // a disconnected TV posts the notification without it.
        if (mReminderType == TVReminderType.NOTI_ONLY && isConnected) {
            builder.addAction(0, mContext.getResources().getString(R.string.tv_reminder_go_channel), changeChannelPendingIntent);
        }

        Notification notification = builder.build();
        NotificationManager notiManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notiManager.notify(notiId, notification);
    }

    /**
     * Its field initializers run when onStartCommand constructs it, right after that start has set
     * the service fields.
     */
    public class ReminderAsyncTask extends AsyncTask<Void, Void, Void> {
        // This start's own values: a later start sets the service's fields again before this task
        // ends, so they are set back from these before the notification is built.
        private final int mStartId;
        private final String mTaskDeviceId = mDeviceId, mTaskChannelId = mChannelId,
                mTaskProgramId = mProgramId, mTaskProgramTitle = mProgramTitle;
        private final boolean mTaskIsOntime = mIsOntime;
        private int mTaskRequestCode;
        private TVReminderType mTaskReminderType;

        ReminderAsyncTask(int startId) {
            mStartId = startId;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Runs off the main thread. mTaskRequestCode and mTaskReminderType are set here and
            // read by createNotification after onPostExecute.
            TVReminder tvReminderItem = mReminderDao.getTVReminderByDeviceId(mTaskDeviceId, mTaskProgramId);

            if (tvReminderItem != null) {
                mTaskRequestCode = tvReminderItem.requestCode;
                Log.d(TAG, "requestCode: " + mTaskRequestCode + ", Channel: " + tvReminderItem.channelNo);

                // Any stored type other than NOTI_ONLY is treated as AUTO_CHANGE.
                if (tvReminderItem.type == TVReminderType.NOTI_ONLY.getValue()) {
                    mTaskReminderType = TVReminderType.NOTI_ONLY;
                } else {
                    mTaskReminderType = TVReminderType.AUTO_CHANGE;
                }

                // An on-time reminder is deleted after its request code and type have been read.
                if (mTaskIsOntime) {
                    mReminderDao.delete(tvReminderItem);
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            mPendingLookups--;
            mDeviceId = mTaskDeviceId;
            mChannelId = mTaskChannelId;
            mProgramId = mTaskProgramId;
            mProgramTitle = mTaskProgramTitle;
            mIsOntime = mTaskIsOntime;
            mRequestCode = mTaskRequestCode;
            mReminderType = mTaskReminderType;
            mTv = mSmartTvService.getDevice(mDeviceId);

            // With no device yet, nothing is posted and the service keeps running until the
            // listener's onConnected. The service stops only after its latest start.
            if(mTv != null) {
                Log.d(TAG, "onPostExecute mTv is not null");

                createNotification();

                // Example: with starts 1 and 2 in flight, stopSelf(1) leaves the service running
                // for the second task.
                stopSelf(mStartId);
            }
        }
    }

}
