/*
 * Registers the app's notification channels with the system. A static list of Channel descriptors
 * is built when the class loads. createChannels turns each descriptor into a NotificationChannel,
 * resolving its strings from the given Context, applying its configurator and passing it to
 * NotificationManager. Below Android 8.0 it does nothing.
 */
package com.lge.conv.thingstv.utils;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.annotation.StringRes;
import android.util.Log;

import com.lge.conv.thingstv.R;

import io.reactivex.Flowable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class NotiChannelUtils {
    public static final String ID_HEAD_UP = "SMART_THINQ_HEAD_UP_NOTI_CHANNEL";
    public static final String ID_GENERAL = "SMART_THINQ_GENERAL_NOTI_CHANNEL";
    private static final String TAG = NotiChannelUtils.class.getSimpleName();

    /**
     * Holds a channel's settings until a Context is available; name and description are string
     * resource ids that are resolved only inside createChannels.
     */
    static class Channel {
        @StringRes int name;
        @StringRes int description;
        String id;
        int importance;
        private Consumer<NotificationChannel> configurator;

        public Channel(String id, @StringRes int name, @StringRes int description, int importance, Consumer<NotificationChannel> consumer) {
            this.id = id;
            this.name = name;
            this.description = description;
            this.importance = importance;
            this.configurator = consumer;
        }

        public Channel(String id, @StringRes int name, @StringRes int description, int importance) {
            // The default configurator does nothing, so such a channel keeps the system defaults.
            this(id, name, description, importance, channel -> {});
        }
    }

    static List<Channel> channels = new ArrayList<>();
    static {
        // The head-up channel has high importance, no lights or vibration, and a badge, and it
        // uses the reminder string for both name and description.
        channels.add(new Channel(
                ID_HEAD_UP,
                R.string.tv_setting_notification_reminder,
                R.string.tv_setting_notification_reminder,
                NotificationManager.IMPORTANCE_HIGH,
                channel -> {
                    channel.enableLights(false);
                    channel.enableVibration(false);
                    channel.setShowBadge(true);
                }
        ));
        channels.add(new Channel(
                ID_GENERAL,
                R.string.tv_noti_channel_name_general,
                R.string.tv_noti_channel_desc_general,
                NotificationManager.IMPORTANCE_DEFAULT
        ));
    }

    @SuppressLint("CheckResult")
    public static void createChannels(Context context) {
        // NotificationChannel exists only from API 26 (Android 8.0), so older versions skip all of
        // this.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // With no scheduler, this runs synchronously on the calling thread. The returned
            // Disposable is dropped, which is why CheckResult is suppressed. An exception inside
            // the lambda goes to RxJava's global error handler, not to the caller.
            Flowable.fromIterable(channels)
                    .subscribe(item -> {
                        CharSequence name = context.getString(item.name);
                        String description = context.getString(item.description);

                        NotificationChannel channel = new NotificationChannel(item.id, name, item.importance);
                        channel.setDescription(description);
                        if (item.configurator != null) {
                            item.configurator.accept(channel);
                        }
                        NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
                        if (notificationManager != null) {
                            // Creating an id that already exists does not reset settings the user
                            // changed, so repeating this call is harmless.
                            notificationManager.createNotificationChannel(channel);
                        } else {
                            Log.d(TAG, "createChannels: notification manager is null. do nothing");
                        }
                    });
        }
    }

}
