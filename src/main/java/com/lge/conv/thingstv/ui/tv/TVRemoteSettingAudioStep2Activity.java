/*
 * Shows the second guide screen, choosing its image and text by the account country. Next chains
 * to step 3 for a result. When RESULT_OK arrives, this screen forwards it to step 1 and finishes,
 * so the chain collapses back through each screen.
 */
package com.lge.conv.thingstv.ui.tv;

import android.content.Intent;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lge.conv.thingstv.R;
import com.lge.conv.thingstv.smarttv.SmartTvServiceDelegate;
import com.lge.conv.thingstv.smarttv.ThinQThemeToolbar;
import com.lge.conv.thingstv.ui.base.BaseActivity;

public class TVRemoteSettingAudioStep2Activity extends BaseActivity {

    private static final int AUDIO_SETTING = 100;
    /**
     * These are ISO 3166 alpha-2 codes compared against the account country. The United Kingdom's
     * code is GB, which is why the constant UK holds "GB".
     */
    private static final String CA = "CA";
    private static final String US = "US";
    private static final String UK = "GB";
    private static final String AU = "AU";
    private ImageView mGuideImage;
    private TextView mGuideText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tv_activity_tvremote_setting_audio_step2);

        setTitle(R.string.tv_setting_add_device_title);

        ThinQThemeToolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_HOME_AS_UP);
        }

        mGuideImage = findViewById(R.id.tv_setting_audio_step_2_guide_image);
        mGuideText = findViewById(R.id.tv_setting_audio_step_2_guide_text);

        SmartTvServiceDelegate smartTvService = SmartTvServiceDelegate.getInstance(getApplicationContext());
        // The comparisons below call equals on the constants, so a null country matches none of
        // them and does not throw.
        String country = smartTvService.getAccountCountry();

        // US and GB share one image and the US guide string, while CA and AU share another image
        // with the general guide string. Any other country keeps the image and text defined in the
        // layout.
        if (US.equals(country) || UK.equals(country)) {
            mGuideImage.setImageResource(R.drawable.tv_registration_img_tv_02_usa);
            mGuideText.setText(R.string.tv_setting_add_device_tv_guide_us);
        } else if (CA.equals(country) || AU.equals(country)) {
            mGuideImage.setImageResource(R.drawable.tv_registration_img_tv_02_aus);
            mGuideText.setText(R.string.tv_setting_add_device_tv_guide);
        }

        // The same accessibility format string is used here with the arguments 2 and 3, marking
        // this as the middle step.
        String steps = getResources().getString(R.string.tv_accessibility_steps, 2, 3);
        LinearLayout ll = findViewById(R.id.tv_audio_step_2_layout);
        ll.setContentDescription(steps);

        Button next = findViewById(R.id.tv_audio_step_2_next);
        next.setOnClickListener(view -> {
            Intent intent = new Intent(TVRemoteSettingAudioStep2Activity.this, TVRemoteSettingAudioStep3Activity.class);
            startActivityForResult(intent, AUDIO_SETTING);
        });

        ConstraintLayout layout = findViewById(R.id.audio_step2_layout);
        ConstraintSet set = new ConstraintSet();
        set.clone(layout);

        set.connect(R.id.tv_audio_step_2_layout, ConstraintSet.TOP, R.id.toolbar, ConstraintSet.BOTTOM);
        set.connect(R.id.tv_audio_step_2_layout, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
        set.connect(R.id.tv_audio_step_2_layout, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
        set.connect(R.id.tv_setting_audio_step_2_guide, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
        set.connect(R.id.tv_setting_audio_step_2_guide, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
        set.connect(R.id.tv_setting_audio_step_2_guide, ConstraintSet.TOP, R.id.tv_audio_step_2_layout, ConstraintSet.BOTTOM);
        set.connect(R.id.tv_setting_audio_step_2_guide, ConstraintSet.BOTTOM, R.id.tv_audio_step_2_next_layout, ConstraintSet.TOP);
        set.connect(R.id.tv_audio_step_2_next_layout, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
        set.connect(R.id.tv_audio_step_2_next_layout, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);

        set.applyTo(layout);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Setting RESULT_OK before finishing lets step 1 finish as well. Any other result, such as
        // backing out of step 3, leaves this screen open.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }

    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's home arrow acts as back, which returns no OK, so step 1 stays open.
            case android.R.id.home:
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
