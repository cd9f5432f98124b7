/*
 * Responds to the plug-in boot broadcast by rescheduling stored TV program reminders on a
 * background thread, then starts the controller service if it is not running. Each reminder whose
 * start is still ahead gets an exact wake-up alarm at its start time, plus an advance alarm five
 * minutes earlier if that moment is still ahead. Reminders whose start time has already passed are
 * deleted from the database.
 */
package com.lge.conv.thingstv.smarttv;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.lge.conv.thingstv.database.TVDatabase;
import com.lge.conv.thingstv.database.dao.ReminderDao;
import com.lge.conv.thingstv.database.entities.TVReminder;
import com.lge.conv.thingstv.plugin.PluginReceiver;
import com.lge.conv.thingstv.utils.IntentUtils;

import java.util.List;

public class BootCompletedBroadCastReceiver extends PluginReceiver {
    private static final String TAG = BootCompletedBroadCastReceiver.class.getSimpleName();

    @Override
    public void onReceiveIntent(Context context, Intent intent) {
        if (IntentUtils.validateIntent(intent)) {
            if (intent.getAction().equals("com.misalor.nuts.action.BOOT_COMPLETED")) {
                Log.d(TAG, "Receive BOOT_COMPLETED intent for tv reminder");
                // Database reads, deletes and alarm scheduling run on a new thread rather than on
                // the thread that delivered the broadcast.
                Thread thread = new Thread() {
                    @Override
                    public void run() {
                        ReminderDao dao = TVDatabase.getInstance(context).reminderDao();
                        List<TVReminder> list = dao.getAll();
                        if (list != null && !list.isEmpty()) {
                            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

                            long currentTime = System.currentTimeMillis();
                            for (int index = 0; index < list.size(); index++) {
                                TVReminder reminder = list.get(index);
                                long startTime = reminder.startTime;
                                // The comparison is strict, so a reminder starting exactly at
                                // currentTime counts as past and is deleted.
                                if (currentTime < startTime) {
                                    Intent i = new Intent();
                                    i.setAction("com.misalor.nuts.action.REMINDER_START");
                                    i.setPackage(context.getPackageName());
                                    i.putExtra("forwardAction", "com.lge.conv.thingstv.action.REMINDER_TV_START");
                                    i.putExtra("device_id", reminder.deviceId);
                                    i.putExtra("detail_channel_id", reminder.channelId);
                                    i.putExtra("detail_channel_no", reminder.channelNo);
                                    i.putExtra("detail_channel_type", reminder.channelType);
                                    i.putExtra("program_id", reminder.programId);
                                    i.putExtra("program_title", reminder.programName);

                                    // Each reminder uses two request codes: requestCode for the
                                    // advance alarm and requestCode + 1 for the on-time alarm.
                                    // FLAG_CANCEL_CURRENT replaces any pending intent already
                                    // registered under the same code, so rescheduling after every
                                    // boot does not stack duplicates.
                                    PendingIntent pendingIntent = PendingIntent.getBroadcast(context, reminder.requestCode, i,
                                            PendingIntent.FLAG_CANCEL_CURRENT);

                                    // This extra is added only after the advance PendingIntent has
                                    // been created, so only the on-time alarm is marked with
                                    // reminder_on_time = true.
                                    i.putExtra("reminder_on_time", true);
                                    PendingIntent onTimePendingIntent = PendingIntent.getBroadcast(context, reminder.requestCode + 1, i,
                                            PendingIntent.FLAG_CANCEL_CURRENT);

                                    // The advance reminder fires five minutes before the program starts
                                    if (am != null) {
                                        // From Android M on, setExactAndAllowWhileIdle lets the
                                        // alarms fire even when the device is idle; older versions
                                        // use setExact.
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                            // 300000 ms is five minutes. For example, with the
                                            // start at 20:00 and the time now 19:57, 19:57 is not
                                            // before 19:55, so the advance alarm is skipped and
                                            // only the 20:00 on-time alarm is set.
                                            if (currentTime < startTime - 300000L) {
                                                am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, reminder.startTime - 300000L, pendingIntent);
                                            }
                                            am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, reminder.startTime, onTimePendingIntent);
                                        } else {
                                            if (currentTime < startTime - 300000L) {
                                                am.setExact(AlarmManager.RTC_WAKEUP, reminder.startTime - 300000L, pendingIntent);
                                            }
                                            am.setExact(AlarmManager.RTC_WAKEUP, reminder.startTime, onTimePendingIntent);
                                        }
                                    }
                                } else {
                                    // Deleting here is safe inside the loop, because it iterates
                                    // the list fetched once from the DAO, not a live query.
                                    dao.delete(reminder);
                                }
                            }
                        }

                        // Runs whether or not any reminders existed, and asks the service to
                        // perform its CHECK_FOREGROUND action.
                        if (!SmartTvServiceDelegate.isServiceRunning()) {
                            Intent serviceIntent = new Intent(context, OnGoingTVControllerService.class);
                            serviceIntent.putExtra("action", "com.lge.conv.thingstv.action.CHECK_FOREGROUND");
                            context.startService(serviceIntent);
                        }
                    }
                };
                thread.start();
            }
        }
    }
}
