/*
 * Shows the last guide screen. Complete sets RESULT_OK and finishes, which makes step 2 and then
 * step 1 finish in turn. Leaving by back or home instead returns no OK, so the earlier screens
 * remain.
 */
package com.lge.conv.thingstv.ui.tv;

import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.LinearLayout;

import com.lge.conv.thingstv.R;
import com.lge.conv.thingstv.smarttv.ThinQThemeToolbar;
import com.lge.conv.thingstv.ui.base.BaseActivity;

public class TVRemoteSettingAudioStep3Activity extends BaseActivity {

    private static final int AUDIO_SETTING = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tv_activity_tvremote_setting_audio_step3);

        setTitle(R.string.tv_setting_add_device_title);

        ThinQThemeToolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_HOME_AS_UP);
        }

        // The arguments 3 and 3 to the shared accessibility format string mark this as the final
        // step.
        String steps = getResources().getString(R.string.tv_accessibility_steps, 3, 3);
        LinearLayout ll = findViewById(R.id.tv_audio_step_3_layout);
        ll.setContentDescription(steps);

        Button next = findViewById(R.id.tv_audio_step_3_complete);
        next.setOnClickListener(view -> {
            Log.e("TVRemote", "done! will be finished!");
            // The result must be set before finish so that step 2 receives RESULT_OK and forwards
            // it to step 1.
            setResult(RESULT_OK);
            finish();
        });

        ConstraintLayout layout = findViewById(R.id.step_3_layout);
        ConstraintSet set = new ConstraintSet();
        set.clone(layout);

        // These constraints, built in code, place the header under the toolbar, put the guide
        // between it and the Complete bar, and pin that bar to the bottom.
        set.connect(R.id.tv_audio_step_3_layout, ConstraintSet.TOP, R.id.toolbar, ConstraintSet.BOTTOM);
        set.connect(R.id.tv_audio_step_3_layout, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
        set.connect(R.id.tv_audio_step_3_layout, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
        set.connect(R.id.tv_setting_audio_step_3_guide, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
        set.connect(R.id.tv_setting_audio_step_3_guide, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
        set.connect(R.id.tv_setting_audio_step_3_guide, ConstraintSet.TOP, R.id.tv_audio_step_3_layout, ConstraintSet.BOTTOM);
        set.connect(R.id.tv_setting_audio_step_3_guide, ConstraintSet.BOTTOM, R.id.tv_audio_step_3_complete_layout, ConstraintSet.TOP);
        set.connect(R.id.tv_audio_step_3_complete_layout, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
        set.connect(R.id.tv_audio_step_3_complete_layout, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);

        set.applyTo(layout);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            // Back or home here finishes with the default canceled result, so neither earlier step
            // closes.
            case android.R.id.home:
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
