/*
 * Shows the first of three guide screens for adding a device. Next opens step 2 for a result, and
 * a returning RESULT_OK means the whole flow completed, so this screen closes too. Backing out of
 * a later step returns no OK and leaves this screen in place.
 */
package com.lge.conv.thingstv.ui.tv;

import android.content.Intent;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.LinearLayout;

import com.lge.conv.thingstv.R;
import com.lge.conv.thingstv.smarttv.ThinQThemeToolbar;
import com.lge.conv.thingstv.ui.base.BaseActivity;

public class TVRemoteSettingAudioStep1Activity extends BaseActivity {

    /**
     * This is the request code for step 2. onActivityResult ignores it and checks only the result
     * code.
     */
    private static final int AUDIO_SETTING = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tv_activity_tvremote_setting_audio_step1);

        setTitle(R.string.tv_setting_add_device_title);

        ThinQThemeToolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_HOME_AS_UP);
        }
        // The accessibility description comes from a format string filled with the arguments 1 and
        // 3, so the whole header block is announced as one item.
        String steps = getResources().getString(R.string.tv_accessibility_steps, 1, 3);
        LinearLayout ll = findViewById(R.id.tv_audio_step_1_layout);
        ll.setContentDescription(steps);

        Button next = findViewById(R.id.tv_audio_step_1_next);
        next.setOnClickListener(view -> {
            Intent intent = new Intent(TVRemoteSettingAudioStep1Activity.this, TVRemoteSettingAudioStep2Activity.class);
            startActivityForResult(intent, AUDIO_SETTING);
        });

        // These constraints, built in code, stack the header under the toolbar, put the guide
        // between the header and the Next bar, and pin that bar to the bottom.
        ConstraintLayout layout = findViewById(R.id.audio_step1_layout);
        ConstraintSet set = new ConstraintSet();
        set.clone(layout);

        set.connect(R.id.tv_audio_step_1_layout, ConstraintSet.TOP, R.id.toolbar, ConstraintSet.BOTTOM);
        set.connect(R.id.tv_audio_step_1_layout, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
        set.connect(R.id.tv_audio_step_1_layout, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
        set.connect(R.id.tv_setting_audio_step_1_guide, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
        set.connect(R.id.tv_setting_audio_step_1_guide, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
        set.connect(R.id.tv_setting_audio_step_1_guide, ConstraintSet.TOP, R.id.tv_audio_step_1_layout, ConstraintSet.BOTTOM);
        set.connect(R.id.tv_setting_audio_step_1_guide, ConstraintSet.BOTTOM, R.id.tv_audio_step_1_next_layout, ConstraintSet.TOP);
        set.connect(R.id.tv_audio_step_1_next_layout, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
        set.connect(R.id.tv_audio_step_1_next_layout, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);

        set.applyTo(layout);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK closes this screen, and it finishes without setting a result of its own.
        if (resultCode == RESULT_OK)
            finish();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's home (up) arrow behaves like the back key, so pressing it returns no
            // OK to the caller.
            case android.R.id.home:
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
