/*
 * Base class for the app's screens. On each lifecycle step it broadcasts the concrete activity's
 * class name and a status code to receivers in its own package. On create it also applies a theme
 * looked up by name, titles the screen from its manifest label, can force right-to-left layout
 * from a stored flag, and paints a white status bar with dark icons. Subclasses call
 * super.onCreate before setContentView, so these window settings are in place before their views
 * inflate.
 */
package com.lge.conv.thingstv.ui.base;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

@SuppressWarnings({"WeakerAccess", "ResultOfMethodCallIgnored"})
public abstract class BaseActivity extends AppCompatActivity {
    public static final String[] THINQ_ESSENTIAL_PERMISSIONS = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_PHONE_STATE};

    private static final String TAG = BaseActivity.class.getSimpleName();

    private static final String ACTION_ACTIVITY_TRIGGER = "com.lge.lms.ACTION_ACTIVITY_TRIGGER";
    private static final String EXTRA_ACTIVITY_NAME = "com.lge.lms.ACTIVITY_NAME";
    private static final String EXTRA_STATUS = "com.lge.lms.EXTRA_STATUS";
    // Codes 0 to 3 follow lifecycle order: create, resume, pause and destroy.
    protected static final int EXTRA_VALUE_CREATE = 0;
    protected static final int EXTRA_VALUE_RESUME = 1;
    protected static final int EXTRA_VALUE_PAUSE = 2;
    protected static final int EXTRA_VALUE_DESTROY = 3;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sendBroadcast(EXTRA_VALUE_CREATE);
        // getIdentifier returns 0 when the package defines no style of that name, so the theme is
        // applied only if it exists.
        int resId = getResources().getIdentifier("ThinQBaseTheme",
                "style", getApplicationContext().getPackageName());
        if (resId != 0) {
            setTheme(resId);
        }
        try {
            // labelRes is 0 when the manifest gives the activity no label resource, and the
            // default title is then kept.
            int labelRes = getPackageManager().getActivityInfo(getComponentName(), 0).labelRes;
            if (labelRes > 0) {
                setTitle(labelRes);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Read from the preferences file named after the package. When the flag is absent it
        // defaults to false, which leaves the direction to the locale.
        if (getSharedPreferences(getPackageName(),MODE_PRIVATE).getBoolean("forceRtL", false)) {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }

        setStatusBarColor(Color.WHITE, true);
    }

    // setStatusBarColor only takes effect once the translucent flag is cleared and the
    // bar-backgrounds flag is set. The light-status-bar bit is then set or cleared without
    // touching the other visibility bits.
    private void setStatusBarColor(int color, boolean useLightStatusBar) {
        final Window window = getWindow();
        // Make sure that we will be able to change the status bar color.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
        View decor = window.getDecorView();
        if(!useLightStatusBar) {
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }else {
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        sendBroadcast(EXTRA_VALUE_RESUME);
    }

    @Override
    protected void onPause() {
        super.onPause();
        sendBroadcast(EXTRA_VALUE_PAUSE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        sendBroadcast(EXTRA_VALUE_DESTROY);
    }

    // Overloads Context.sendBroadcast, and setPackage limits delivery to this app. For example,
    // resuming a subclass sends its fully qualified class name with status 1.
    protected void sendBroadcast(int extraValue) {
        Log.i(TAG, "sendBroadcast " + this.getClass().getName() + " " + extraValue);
        Intent intent = new Intent(ACTION_ACTIVITY_TRIGGER);
        intent.setPackage(getPackageName());
        intent.putExtra(EXTRA_ACTIVITY_NAME, this.getClass().getName());
        intent.putExtra(EXTRA_STATUS, extraValue);
        sendBroadcast(intent);
    }
}
