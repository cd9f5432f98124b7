/*
 * Reads the TV's MediaShareAllow feature from the device that the intent names and shows its value
 * as two radio choices. Each new choice is sent to the TV through SmartTvServiceDelegate.control.
 * On success the callback finishes the activity; on failure it only shows a toast.
 */
package com.lge.conv.thingstv.ui.tv;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.lge.conv.thingstv.R;
import com.lge.conv.thingstv.smarttv.Device;
import com.lge.conv.thingstv.smarttv.SmartTvServiceDelegate;
import com.lge.conv.thingstv.smarttv.ThingsResultCallback;
import com.lge.conv.thingstv.smarttv.ThinQThemeToolbar;
import com.lge.conv.thingstv.ui.base.BaseActivity;
import com.lge.lms.things.ThingsFeature;

/**
 * Whether the TV may always share content with the phone (the TV's MediaShareAllow): the choice is
 * sent to the TV, and the screen closes once the TV takes it.
 */
public class TVRemoteSettingContentActivity extends BaseActivity {

    private ThingsFeature.MediaShareAllow mMediaShareAllow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tv_activity_tvremote_setting_content);
        setTitle(R.string.tv_content_setting_title);

        ThinQThemeToolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_HOME_AS_UP);
        }

        // The product id from the intent selects both the device here and the target of later
        // control calls.
        String productId = getIntent().getStringExtra("productId");
        SmartTvServiceDelegate service = SmartTvServiceDelegate.getInstance(this);
        Device device = service.getDevice(productId);
        if (device != null) {
            // If the device lists more than one MediaShareAllow feature, the last one found is
            // used.
            for (ThingsFeature.Feature feature : device.getThingsDevice().getFeatures()) {
                if (feature instanceof ThingsFeature.MediaShareAllow) {
                    mMediaShareAllow = (ThingsFeature.MediaShareAllow) feature;
                }
            }
        }
        // With no device or no such feature, the activity closes before any view is wired up.
        if (mMediaShareAllow == null) {
            finish();
            return;
        }

        RadioGroup choice = findViewById(R.id.content_setting_choice);
        // The current value is read as a PowerValue: ON selects always, and anything else selects
        // off.
        choice.check(((ThingsFeature.PowerValue) mMediaShareAllow.getValue()).getValue() == ThingsFeature.PowerValue.ON.getValue()
                ? R.id.content_setting_always : R.id.content_setting_off);
        // The listener is attached after the initial check, so showing the current value sends
        // nothing to the TV.
        choice.setOnCheckedChangeListener((group, checkedId) -> {
            // The feature object is updated before the request is sent; on failure, both the radio
            // button and this object keep the new choice.
            mMediaShareAllow.setValue(checkedId == R.id.content_setting_always
                    ? ThingsFeature.PowerValue.ON : ThingsFeature.PowerValue.OFF);
            service.control(productId, mMediaShareAllow, new ThingsResultCallback() {
                @Override
                public void onThingsResult(boolean result, int reason) {
                    if (result) {
                        finish();
                    } else {
                        Toast.makeText(TVRemoteSettingContentActivity.this,
                                R.string.tv_network_toast_guide, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        });
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The toolbar's up arrow behaves like the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
