/*
 * Handles a TV reminder broadcast on a worker thread. It reads the TV's stored native settings
 * through a content provider. When the reminder notification setting is on, the program and
 * channel extras go to ReminderService. Otherwise an on-time reminder's stored row is deleted.
 * goAsync keeps the broadcast alive until the thread ends.
 */
package com.lge.conv.thingstv.smarttv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;

import com.lge.conv.thingstv.constants.Constants;
import com.lge.conv.thingstv.database.TVDatabase;
import com.lge.conv.thingstv.database.dao.ReminderDao;
import com.lge.conv.thingstv.database.entities.DeviceType;
import com.lge.conv.thingstv.database.entities.NativeCommonData;
import com.lge.conv.thingstv.database.entities.TVReminder;
import com.lge.conv.thingstv.plugin.PluginReceiver;
import com.lge.conv.thingstv.utils.NativeCommonUtils;

public class ReminderBroadCastReceiver extends PluginReceiver {
    private static final String TAG = ReminderBroadCastReceiver.class.getSimpleName();

    @Override
    public void onReceiveIntent(Context context, Intent intent) {
        if (intent == null) {
            return;
        }

        // goAsync lets work continue after this method returns. The PendingResult must be finished
        // once, which happens at the end of run().
        final BroadcastReceiver.PendingResult result = goAsync();

        // A plain thread keeps the provider query and the database access off the main thread.
        new Thread() {
            @Override
            public void run() {
                TVDatabase db = TVDatabase.getInstance(context);
                ReminderDao reminderDao = db.reminderDao();

                boolean isNotiValueChecked = false;
                // The selection is null, and the device id and the TV product type string are
                // passed as selection arguments.
                Cursor cursor = context.getContentResolver().query(Constants.getUri(context, Constants.TYPE_NATIVE_COMMON_URI),
                        null, null, new String[]{intent.getStringExtra("device_id"), DeviceType.PRODUCT_TYPE_TV.getType()}, null);

                if (cursor != null) {
                    try {
                        // Only the first row is read. A null or empty cursor, or a row with no
                        // json data, leaves the setting false, so the reminder takes the delete path.
                        if (cursor.getCount() > 0) {
                            if (cursor.moveToFirst()) {
                                NativeCommonData nativeCommonData = NativeCommonUtils.fromJson(cursor.getString(cursor.getColumnIndex("json_data")));
                                isNotiValueChecked = nativeCommonData != null && nativeCommonData.isReminderNoti();
                            }
                        }
                    } finally {
                        cursor.close();
                    }
                }

                if (isNotiValueChecked) {
                    // The reminder's seven extras are copied onto an explicit service intent,
                    // including reminder_on_time, which defaults to false.
                    Intent smartTVService = new Intent(context, ReminderService.class);
                    smartTVService.putExtra("device_id", intent.getStringExtra("device_id"));
                    smartTVService.putExtra("detail_channel_id", intent.getStringExtra("detail_channel_id"));
                    smartTVService.putExtra("detail_channel_no", intent.getStringExtra("detail_channel_no"));
                    smartTVService.putExtra("detail_channel_type", intent.getStringExtra("detail_channel_type"));
                    smartTVService.putExtra("program_id", intent.getStringExtra("program_id"));
                    smartTVService.putExtra("program_title", intent.getStringExtra("program_title"));
                    smartTVService.putExtra("reminder_on_time", intent.getBooleanExtra("reminder_on_time", false));

                    Log.d(TAG, "detail_channel_no: " + intent.getStringExtra("detail_channel_no")
                            + ", program_id: " + intent.getStringExtra("program_id"));

                    context.startService(smartTVService);
                } else {
                    // Only on-time reminders are deleted here. A reminder that is not yet on time
                    // is left stored when the notification setting is off.
                    if (intent.getBooleanExtra("reminder_on_time", false)) {
                        // The lookup and delete run on AsyncTask's default executor, so they can
                        // still be running when finish() releases the broadcast.
                        AsyncTask.execute(() -> {
                            TVReminder tvReminderItem = reminderDao.getTVReminderByDeviceId(intent.getStringExtra("device_id"), intent.getStringExtra("program_id"));
                            if (tvReminderItem != null) {
                                reminderDao.delete(tvReminderItem);
                            }
                        });
                    }
                }
                result.finish();
            }
        }.start();
    }

}
