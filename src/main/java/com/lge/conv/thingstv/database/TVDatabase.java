/*
 * Keeps one process-wide Room database of TV program reminders and fills it the first time its
 * file is created. Creation starts a background copy of every reminder row from a content provider
 * into the reminder table. The provider rows are then deleted, and a thread schedules alarms for
 * future reminders and drops past ones. reassignReminderAlarmAsyncTask is public, so callers can
 * also run that alarm pass on its own. All access goes through getInstance, which builds the
 * database once from the application context.
 */
package com.lge.conv.thingstv.database;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.room.Database;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.support.annotation.NonNull;
import android.util.Log;

import com.lge.conv.thingstv.constants.Constants;
import com.lge.conv.thingstv.database.dao.ReminderDao;
import com.lge.conv.thingstv.database.entities.TVReminder;

import java.util.List;

@Database(entities = {TVReminder.class}, version = 1)
public abstract class TVDatabase extends RoomDatabase {
    private static final String TAG = TVDatabase.class.getSimpleName();

    private static final String DATABASE_NAME = "smart-thinq-native-tv-db.db";

    // Set once by getInstance under the class lock and then reused for the life of the process.
    private static TVDatabase sInstance;

    public static final String PREFS_NAME = "TV_PREFS";
    public static final String PREFS_KEY = "REMINDER_MIGRATION_COMPLETED";

    public abstract ReminderDao reminderDao();

    // Being synchronized, two threads that arrive first at the same moment still build only one
    // instance. It is built from the application context, so the singleton never holds an
    // activity.
    public static synchronized TVDatabase getInstance(Context context) {
        if (sInstance == null) {
            sInstance = buildDatabase(context.getApplicationContext());
        }
        return sInstance;
    }

    private static TVDatabase buildDatabase(Context applicationContext) {
        return Room.databaseBuilder(applicationContext, TVDatabase.class, DATABASE_NAME)
                .addCallback(new Callback() {
                    @Override
                    public void onCreate(@NonNull SupportSQLiteDatabase db) {
                        Log.d(TAG, "create database schema ver." + db.getVersion());
                        super.onCreate(db);
                        // Room calls onCreate only when the database file is first created, so the
                        // provider copy runs once per file. It runs on AsyncTask's shared executor
                        // so the provider query and inserts stay off the creating thread.
                        AsyncTask.execute(() -> migrateReminder(applicationContext));
                    }
                })
                .build();
    }

    // If the provider query returns null, nothing happens. An empty but non-null cursor still
    // leads to the provider delete and the alarm pass.
    private static void migrateReminder(Context context) {
        // >읽어온다
        Cursor cursor = context.getContentResolver().query(Constants.getUri(context, Constants.TYPE_REMINDER_URI), null, null, null, null);

        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    // Fetched once before the loop and reused for every row.
                    ReminderDao reminderDao = TVDatabase.getInstance(context).reminderDao();

                    do {
                        // Columns are looked up by name on every row, and their values are passed
                        // in the order the TVReminder constructor takes them.
                        TVReminder reminder = new TVReminder(cursor.getString(cursor.getColumnIndex("deviceId")),
                                cursor.getString(cursor.getColumnIndex("program_id")),
                                cursor.getString(cursor.getColumnIndex("program_name")),
                                cursor.getString(cursor.getColumnIndex("program_episode")),
                                cursor.getString(cursor.getColumnIndex("program_subtitle")),
                                cursor.getLong(cursor.getColumnIndex("start_time")),
                                cursor.getLong(cursor.getColumnIndex("end_time")),
                                cursor.getString(cursor.getColumnIndex("channel_id")),
                                cursor.getString(cursor.getColumnIndex("channel_no")),
                                cursor.getString(cursor.getColumnIndex("channel_name")),
                                cursor.getString(cursor.getColumnIndex("channel_type")),
                                cursor.getInt(cursor.getColumnIndex("type")),
                                cursor.getInt(cursor.getColumnIndex("delete_check")),
                                cursor.getInt(cursor.getColumnIndex("request_code"))
                        );

                        reminderDao.insert(reminder);
                    } while (cursor.moveToNext());
                }
            } finally {
                // This sits in finally so the cursor is released even when reading or inserting a
                // row throws.
                cursor.close();
            }

            // > REMINDER DB삭제
            context.getContentResolver().delete(Constants.getUri(context, Constants.TYPE_REMINDER_URI), null, null);

            // 현재 시점이 알람 예약시점보다 이전이면 알람 재설정
            // 이미 예약 시점이 지난 녀석들은 DB삭제

            // > 알람 설정 쓰레드 자체 생성하여 재설정
            reassignReminderAlarmAsyncTask(context);
        }
    }

    // Returns at once and does its work on a new plain Thread. For each stored reminder whose
    // start is still ahead, it sets up to two exact wake-up alarms; each reminder whose start has
    // passed is deleted.
    public static void reassignReminderAlarmAsyncTask(Context context) {
        new Thread(){
            @Override
            public void run() {
                ReminderDao reminderDao = TVDatabase.getInstance(context).reminderDao();
                List<TVReminder> reminderList = reminderDao.getAll();
                // With no reminders, the alarm service is never looked up and nothing is
                // scheduled.
                if (reminderList == null || reminderList.isEmpty()) {
                    return;
                }
                AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                // The time is read once, so every reminder in this pass is compared against the
                // same instant.
                long now = System.currentTimeMillis();
                for (int i = 0; i < reminderList.size(); i++) {
                    TVReminder reminderItem = reminderList.get(i);
                    long programStartTime = reminderItem.startTime;
                    // A reminder that starts exactly now counts as past and is deleted.
                    if (now < programStartTime) {
                        Intent intent = new Intent();
                        intent.setAction("com.misalor.nuts.action.REMINDER_START");
                        // Setting the package limits the broadcast to receivers in this app.
                        intent.setPackage(context.getPackageName());
                        intent.putExtra("forwardAction", "com.lge.conv.thingstv.action.REMINDER_TV_START");
                        intent.putExtra("device_id", reminderItem.deviceId);
                        intent.putExtra("detail_channel_id", reminderItem.channelId);
                        intent.putExtra("detail_channel_no", reminderItem.channelNo);
                        intent.putExtra("detail_channel_type", reminderItem.channelType);
                        intent.putExtra("program_id", reminderItem.programId);
                        intent.putExtra("program_title", reminderItem.programName);

                        // FLAG_CANCEL_CURRENT cancels any earlier pending intent that matches this
                        // request code and intent, so an older alarm built on it no longer fires.
                        PendingIntent pIntentBefore = PendingIntent.getBroadcast(context,
                                reminderItem.requestCode,
                                intent,
                                PendingIntent.FLAG_CANCEL_CURRENT);

                        // The PendingIntent above already holds its own copy of the intent, so
                        // only this start-time broadcast carries reminder_on_time. Using
                        // requestCode + 1 keeps the two pending intents distinct.
                        intent.putExtra("reminder_on_time", true);
                        PendingIntent pIntentReminder = PendingIntent.getBroadcast(context,
                                reminderItem.requestCode + 1,
                                intent,
                                PendingIntent.FLAG_CANCEL_CURRENT);

                        // One alarm 5 minutes before the program starts (if still ahead), one at start time.
                        if (alarmMgr != null) {
                            // From Android 6.0 on, setExactAndAllowWhileIdle lets the alarm fire
                            // while the device is idle; older versions use setExact.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                // The value 300000 ms is five minutes. For a 20:00:00 start, a
                                // pass run at 19:50 sets alarms at 19:55 and 20:00. A pass run at
                                // 19:57 sets only the 20:00 alarm.
                                if (now < programStartTime - 300000L) {
                                    alarmMgr.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, reminderItem.startTime - 300000L, pIntentBefore);
                                }

                                alarmMgr.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, reminderItem.startTime, pIntentReminder);
                            } else {
                                if (now < programStartTime - 300000L) {
                                    alarmMgr.setExact(AlarmManager.RTC_WAKEUP, reminderItem.startTime - 300000L, pIntentBefore);
                                }

                                alarmMgr.setExact(AlarmManager.RTC_WAKEUP, reminderItem.startTime, pIntentReminder);
                            }
                        }
                    } else {
                        // Deleting from the database leaves the already loaded list untouched, so
                        // the loop's index stays valid.
                        reminderDao.delete(reminderItem);
                    }
                }
            }
        }.start();
    }

    // Removes every stored reminder through the singleton's DAO, on the calling thread.
    public void clearDatabaseByLogout() {
        sInstance.reminderDao().deleteAll();
    }
}
