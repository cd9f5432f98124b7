/*
 * Turns an incoming broadcast into a start request for OnGoingTVControllerService, copying the
 * broadcast's device id, notification id and action into it. The work runs on a new thread after
 * goAsync, and the broadcast is finished when that thread ends, whether or not it throws. The
 * service is started only when the user content query returns a cursor, and the cursor's rows are
 * never read.
 */
package com.lge.conv.thingstv.smarttv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.lge.conv.thingstv.constants.Constants;
import com.lge.conv.thingstv.plugin.PluginReceiver;

public class OnGoingTVControllerReceiver extends PluginReceiver {
    private static final String TAG = OnGoingTVControllerReceiver.class.getSimpleName();

    @Override
    public void onReceiveIntent(final Context context, final Intent intent) {

        // goAsync keeps the broadcast pending after onReceiveIntent returns, so the query can run
        // on another thread; result.finish must then be called once to release it.
        final BroadcastReceiver.PendingResult result = goAsync();
        Thread thread = new Thread() {
            public void run() {
                Uri CONTENT_URI = Constants.getUri(context, Constants.TYPE_USER_URI);
                Cursor cursor = null;
                // The cursor is closed and the broadcast finished even when a call below throws.
                try {
                    cursor = context.getContentResolver().query(CONTENT_URI, null, null, null, null);
                    // A null cursor skips the service start without any log; only whether a cursor
                    // comes back matters, not its rows.
                    if (cursor != null) {

                        if (intent != null) {
                            Intent serviceIntent = new Intent(context, OnGoingTVControllerService.class);
                            serviceIntent.putExtra("device_id", intent.getStringExtra("device_id"));
                            serviceIntent.putExtra("notification_id",
                                    intent.getIntExtra("notification_id", 0));
                            serviceIntent.putExtra("action", intent.getAction());

                            context.startService(serviceIntent);

                            Log.d(TAG, "mAction " + intent.getAction());
                        }
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                    result.finish();
                }
            }
        };
        thread.start();
    }
}
