/*
 * Loads the TV's nativeCommon row through the host content provider, decodes its JSON into a
 * NativeCommonData and binds two switches to it. Each toggle changes that one object, and save
 * then writes the whole object back as JSON on a background thread. Only a controller change is
 * also passed on to SmartTvServiceDelegate.
 */
package com.lge.conv.thingstv.ui.tv;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.widget.Switch;

import com.google.gson.Gson;
import com.lge.conv.thingstv.R;
import com.lge.conv.thingstv.constants.Constants;
import com.lge.conv.thingstv.database.entities.DeviceType;
import com.lge.conv.thingstv.database.entities.NativeCommonData;
import com.lge.conv.thingstv.smarttv.SmartTvServiceDelegate;
import com.lge.conv.thingstv.smarttv.ThinQThemeToolbar;
import com.lge.conv.thingstv.ui.base.BaseActivity;
import com.lge.conv.thingstv.utils.NativeCommonUtils;

/**
 * The TV's notification settings kept in the host's nativeCommon row: programme reminders (offered
 * when the TV supports them) and the controller in the notification area.
 */
public class TVRemoteSettingNotiActivity extends BaseActivity {

    private String mProductId;
    private NativeCommonData mData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tv_activity_tvremote_setting_noti);
        setTitle(R.string.tv_setting_notification_text);

        ThinQThemeToolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_HOME_AS_UP);
        }

        mProductId = getIntent().getStringExtra("productId");
        // The product id and the TV type go in as selection arguments with a null selection; a
        // null cursor is allowed, since try-with-resources skips close for a null resource.
        try (Cursor cursor = getContentResolver().query(Constants.getUri(this, Constants.TYPE_NATIVE_COMMON_URI),
                null, null, new String[]{mProductId, DeviceType.PRODUCT_TYPE_TV.getType()}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                // Only the first row's json_data is decoded.
                mData = NativeCommonUtils.fromJson(cursor.getString(cursor.getColumnIndex("json_data")));
            }
        }
        // If no row was read, or nothing was decoded, the screen closes before the switches are
        // set up.
        if (mData == null) {
            finish();
            return;
        }

        Switch reminder = findViewById(R.id.noti_reminder_switch);
        // The reminder switch is disabled when the TV does not support reminders, but it still
        // shows the stored value.
        reminder.setEnabled(mData.isSupportReminderNoti());
        reminder.setChecked(mData.isReminderNoti());
        // Listeners are added after setChecked, so the initial values do not trigger a save.
        reminder.setOnCheckedChangeListener((v, isChecked) -> {
            mData.setReminderNoti(isChecked);
            save(false);
        });

        Switch controller = findViewById(R.id.noti_controller_switch);
        controller.setChecked(mData.isControllerEnable());
        controller.setOnCheckedChangeListener((v, isChecked) -> {
            mData.setControllerEnable(isChecked);
            save(true);
        });
    }

    // The controller service is told once the row holds the new value.
    private void save(boolean controllerChanged) {
        ContentValues values = new ContentValues();
        // The JSON is serialized here on the main thread, so the background write carries the
        // state as of this toggle.
        values.put("device_id", mProductId);
        values.put("device_type", DeviceType.PRODUCT_TYPE_TV.getType());
        values.put("json_data", new Gson().toJson(mData, NativeCommonData.class));
        // AsyncTask.execute runs on the serial executor, so quick toggles are written in the order
        // they happened.
        AsyncTask.execute(() -> {
            getContentResolver().update(Constants.getUri(this, Constants.TYPE_NATIVE_COMMON_URI), values, null, null);
            if (controllerChanged) {
                // The notification is posted to the main thread only after update has returned.
                runOnUiThread(() -> SmartTvServiceDelegate.getInstance(this).notifyControllerSettingChanged());
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The up arrow acts as back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
