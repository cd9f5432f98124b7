/*
 * Shows a fixed setup guide for linking an AI speaker. It inflates the guide layout, fills several
 * texts with format strings that take the app name, loads a pairing image with Glide, and closes
 * from the Done button or up navigation. Each numbered step and its text get right-to-left or
 * left-to-right text direction from Utility.isRTLLanguage. This way they follow the language even
 * where the layout direction does not.
 */
package com.lge.conv.thingstv.ui.tv;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lge.conv.thingstv.R;
import com.lge.conv.thingstv.smarttv.ThinQThemeToolbar;
import com.lge.conv.thingstv.ui.base.BaseActivity;
import com.lge.conv.thingstv.utils.Utility;

public class TVAiSpeakerGuideActivity extends BaseActivity {
	private Button mDoneBtn;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tv_activity_tvai_speaker_guide);
		// Replaces the title the base class took from the manifest label, with the app name passed
		// as the format argument.
		String title = String.format(getString(R.string.tv_setting_account_link_text), getString(R.string.tv_stq_app_name));
		setTitle(title);

		ThinQThemeToolbar toolbar = findViewById(R.id.toolbar);
		// The layout's toolbar becomes the action bar and shows the title set above.
		setSupportActionBar(toolbar);

		mDoneBtn = findViewById(R.id.done_btn);
		String description = String.format(getString(R.string.tv_setting_ai_speaker_link_desc02), getString(R.string.tv_stq_app_name));
		((TextView) findViewById(R.id.tv_setting_account_sync_title)).setText(description);

		description = String.format(getString(R.string.tv_setting_ai_speaker_setup_guide01), getString(R.string.tv_stq_app_name));
		((TextView) findViewById(R.id.ai_speaker_setup_guide01)).setText(description);

		mDoneBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Finishing closes the guide, and no result is set.
				TVAiSpeakerGuideActivity.this.finish();
			}
		});
		ImageView pairingStepImageView = findViewById(R.id.tv_img_pairing_motion_progress);
		// The same drawable serves as the placeholder, so the image is visible while Glide loads
		// it.
		Glide.with(this).load(R.drawable.tv_img_pairing_motion_progress_2_plugin).placeholder(R.drawable.tv_img_pairing_motion_progress_2_plugin).into(pairingStepImageView);

        ((TextView) findViewById(R.id.tv_speaker_num_1)).setTextDirection(Utility.isRTLLanguage(this) ? View.TEXT_DIRECTION_RTL : View.TEXT_DIRECTION_LTR);
        ((TextView) findViewById(R.id.tv_speaker_num_1_info)).setTextDirection(Utility.isRTLLanguage(this) ? View.TEXT_DIRECTION_RTL : View.TEXT_DIRECTION_LTR);

        ((TextView) findViewById(R.id.ai_speaker_setup_num01)).setTextDirection(Utility.isRTLLanguage(this) ? View.TEXT_DIRECTION_RTL : View.TEXT_DIRECTION_LTR);
        ((TextView) findViewById(R.id.ai_speaker_setup_guide01)).setTextDirection(Utility.isRTLLanguage(this) ? View.TEXT_DIRECTION_RTL : View.TEXT_DIRECTION_LTR);
        ((TextView) findViewById(R.id.ai_speaker_setup_num02)).setTextDirection(Utility.isRTLLanguage(this) ? View.TEXT_DIRECTION_RTL : View.TEXT_DIRECTION_LTR);
        ((TextView) findViewById(R.id.ai_speaker_setup_guide02)).setTextDirection(Utility.isRTLLanguage(this) ? View.TEXT_DIRECTION_RTL : View.TEXT_DIRECTION_LTR);
        ((TextView) findViewById(R.id.ai_speaker_setup_num03)).setTextDirection(Utility.isRTLLanguage(this) ? View.TEXT_DIRECTION_RTL : View.TEXT_DIRECTION_LTR);
        ((TextView) findViewById(R.id.ai_speaker_setup_guide03)).setTextDirection(Utility.isRTLLanguage(this) ? View.TEXT_DIRECTION_RTL : View.TEXT_DIRECTION_LTR);

        ((TextView) findViewById(R.id.ai_speaker_use_num02)).setTextDirection(Utility.isRTLLanguage(this) ? View.TEXT_DIRECTION_RTL : View.TEXT_DIRECTION_LTR);
        ((TextView) findViewById(R.id.ai_speaker_use_title)).setTextDirection(Utility.isRTLLanguage(this) ? View.TEXT_DIRECTION_RTL : View.TEXT_DIRECTION_LTR);
        ((TextView) findViewById(R.id.ai_speaker_use_guide)).setTextDirection(Utility.isRTLLanguage(this) ? View.TEXT_DIRECTION_RTL : View.TEXT_DIRECTION_LTR);
	}

	/**
	 * Up navigation behaves like Back, and returning true marks the event as handled.
	 */
	public boolean onSupportNavigateUp() {
		onBackPressed();
		return true;
	}
}
