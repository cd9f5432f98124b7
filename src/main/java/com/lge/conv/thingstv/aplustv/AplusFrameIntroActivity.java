/*
 * Shows an intro page for the frame feature and, when the photo button is tapped, opens
 * AplusFrameMainActivity for the device id this page was started with. If storage read permission
 * is not yet granted, it asks another app's permission-request activity to obtain it and waits for
 * the result. onActivityResult then opens the same main activity when the returned list of granted
 * permissions is not empty. Both paths pass the device id on under the same "deviceId" extra key
 * it was read from.
 */
package com.lge.conv.thingstv.aplustv;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.widget.Button;

import com.lge.conv.thingstv.R;
import com.lge.conv.thingstv.smarttv.ThinQThemeToolbar;
import com.lge.conv.thingstv.ui.base.BaseActivity;

import java.util.ArrayList;

public class AplusFrameIntroActivity extends BaseActivity {

    String mDeviceId;
    Context mContext;

    Button selectPhoto;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the granted-permissions extra is checked, not the request code or result code, and
        // any non-empty list leads to the main activity.
        if(data != null) {
            ArrayList<String> permissions = data.getStringArrayListExtra("com.misalor.nuts.EXTRA_GRANTED_PERMISSIONS");
            if(permissions.size() != 0) {
                Intent intent = new Intent(mContext, AplusFrameMainActivity.class);
                intent.putExtra("deviceId", mDeviceId);
                startActivity(intent);
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_aplusframe_intro);
        mContext = this;
        setTitle(R.string.tv_aplus_frame_title);

        // Kept in a field because both the button path and the result callback forward it later;
        // it is null if the launching intent has no such extra.
        mDeviceId = getIntent().getStringExtra("deviceId");

        ThinQThemeToolbar toolbar = findViewById(R.id.toolbar);
        //Convert back btn direction if layout is RTL
        toolbar.getNavigationIcon().setAutoMirrored(true);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_HOME_AS_UP);
        }

        selectPhoto = findViewById(R.id.select_photo_btn);
        selectPhoto.setOnClickListener(v -> checkPermission());


    }
    private void checkPermission() {
        // If the permission is already granted, the else branch skips the request and goes
        // straight to the main screen.
        if (ContextCompat.checkSelfPermission(mContext, "android.permission.READ_EXTERNAL_STORAGE")
                != PackageManager.PERMISSION_GRANTED) {
            ArrayList<String> permission = new ArrayList<String>();
            permission.add("android.permission.READ_EXTERNAL_STORAGE");

            // Ask the host app to request the permission on our behalf
            Intent intent = new Intent();
            // The target activity is named explicitly in another package and receives the wanted
            // permissions as a string list; request code 0 brings the answer back to
            // onActivityResult.
            intent.setClassName("com.misalor.nuts", "com.misalor.nuts.plugin.permission.PermissionRequestActivity");
            intent.putStringArrayListExtra("com.misalor.nuts.EXTRA_PERMISSION_REQUESTS", permission);
            startActivityForResult(intent, 0);
        } else {
            Intent intent = new Intent(mContext, AplusFrameMainActivity.class);
            intent.putExtra("deviceId", mDeviceId);
            startActivity(intent);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home: {
                // Back navigation is handled here, yet the item is still passed to super, whose
                // return value is returned.
                onBackPressed();
                break;
            }
        }

        return super.onOptionsItemSelected(item);
    }
}
