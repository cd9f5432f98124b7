/*
 * Builds the settings screen for one TV, identified by a product id taken from the launching
 * intent or, failing that, from a private preference. onCreate looks up the device through the
 * shared service delegate and scans its features. That scan decides which rows appear (content
 * sharing, program notifications, account link, audio devices, Aplus photo) and which dividers
 * between them stay visible, and a ConstraintSet then chains the rows into one column. onResume
 * reloads the nickname and reads the reminder flag from a content provider on a background task,
 * and each change of the switch writes the flag back on another task. A service listener
 * relaunches the activity as single-top once the service connects, so onNewIntent repeats the
 * feature scan, and it updates the content-sharing status whenever that feature changes. The
 * delete row opens a confirmation dialog that unregisters the device and finishes with RESULT_OK
 * on success.
 */
package com.lge.conv.thingstv.ui.tv;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lge.conv.thingstv.R;
import com.lge.conv.thingstv.aplustv.AplusFrameIntroActivity;
import com.lge.conv.thingstv.constants.Constants;
import com.lge.conv.thingstv.database.entities.DeviceType;
import com.lge.conv.thingstv.database.entities.NativeCommonData;
import com.lge.conv.thingstv.dialog.ThinQDialog;
import com.lge.conv.thingstv.smarttv.Device;
import com.lge.conv.thingstv.smarttv.DeviceFeature;
import com.lge.conv.thingstv.smarttv.ServiceListenerCallback;
import com.lge.conv.thingstv.smarttv.SmartTvServiceDelegate;
import com.lge.conv.thingstv.smarttv.ThinQThemeToolbar;
import com.lge.conv.thingstv.smarttv.ThingsResultCallback;
import com.lge.conv.thingstv.ui.base.BaseActivity;
import com.lge.conv.thingstv.utils.NativeCommonUtils;
import com.lge.conv.thingstv.utils.Utility;
import com.lge.lms.common.api.ApiClient;
import com.lge.lms.things.ThingsFeature;

import java.util.List;

/**
 * Tv Remote Setting Activity.
 */
public class TVRemoteSettingActivity extends BaseActivity {
    /**
     * Log tag, the simple class name; used when logging the delete result.
     */
    private static final String TAG = TVRemoteSettingActivity.class.getSimpleName();

    /**
     * Application context, set in onCreate and used for the intents started from row clicks and
     * for building provider URIs.
     */
    Context mContext;

    /**
     * Device for mProductId, or null when the service returns none; then the feature-driven rows
     * are hidden and onNewIntent retries the lookup.
     */
    Device mDevice;
    /**
     * Shared service delegate obtained in onCreate; onNewIntent, onResume and onDestroy rely on it
     * already being set.
     */
    SmartTvServiceDelegate mSmartTvService;

    /**
     * Row containers found in onCreate; the notification rows are switched by changeNotiState and
     * the account link row by changeAccountSyncState.
     */
    LinearLayout mAliasSetting;
    LinearLayout mDelete;
    LinearLayout mNotiSetting;
    LinearLayout mNotiSettingLayout;
    LinearLayout mAccountSyncSetting;
    LinearLayout mAudioDeviceSetting;

    /**
     * Content-sharing row and its status text, shown only when the device has a MediaShareAllow
     * feature; the status reads always for ON and off for any other value.
     */
    RelativeLayout mContentSettingLayout;
    TextView mContentSettingStatus;

    /**
     * Row holding the reminder switch; its content description is rebuilt from the switch state
     * for screen readers.
     */
    RelativeLayout mNotiSettingSwitchLayout;
    TextView mAlias;
    ImageView mNicknameEnter;
    ImageView mNotiSettingEnter;
    /**
     * Reminder switch whose checked state mirrors the reminderNoti flag stored as JSON for this
     * TV.
     */
    Switch mSwitch;
    LinearLayout mNotiTitle;

    /**
     * Product id of the TV shown, from the productId extra or the last value saved in preferences;
     * passed to most child screens under varying extra names.
     */
    String mProductId;
    /**
     * Features cached by the last scan of the device's feature list; each holds the last matching
     * entry found, or null if none was seen.
     */
    ThingsFeature.AccountSync mAccountSync;
    ThingsFeature.Channel mChannel;

    ThingsFeature.MediaShareAllow mMediaShareAllow;

    /**
     * Visibility flags set by changeAccountSyncState, changeNotiState and the country check; the
     * divider logic reads them only after all three are set.
     */
    boolean mAccountSyncVisible = false;
    boolean mNotiVisible = false;
    boolean mAudioDeviceVisible = false;
    /**
     * Codes passed to changeAccountSyncState: hidden when the device has no AccountSync feature,
     * shown and enabled when that feature is configurable, shown but dimmed and disabled
     * otherwise.
     */
    private static final int ACCOUNT_SYNC_NOT_SUPPORTED = 0;
    private static final int ACCOUNT_SYNC_ENABLE = 1;
    private static final int ACCOUNT_SYNC_DISABLE = 2;

    /**
     * Compared with Build.MANUFACTURER; program notifications are offered only on phones that
     * report this maker.
     */
    private static final String LGE_MANUFACTURER = "LGE";

    /**
     * Account countries that may show the audio device row; UK holds the ISO code GB.
     */
    private static final String US = "US";
    private static final String UK = "GB";
    private static final String CA = "CA";
    private static final String AU = "AU";

    /**
     * Spoken words for the two switch states, loaded once in onCreate and joined into content
     * descriptions and announcements.
     */
    String mSwitchOnAnnounce;
    String mSwitchOffAnnounce;

    /**
     * Content descriptions for the two section headers, each the section title followed by the
     * accessibility word for a category.
     */
    String mManageCategory;
    String mAlarmCategory;

    /**
     * Delete confirmation dialog, built anew each time showDeletingDialog runs.
     */
    private AlertDialog mDeletingDialog;

    /**
     * Account details read from the user account provider on a background thread in onCreate; they
     * stay null until that query finishes and are passed as extras to the account link screen.
     */
    private String mUserId;
    private String mUserName;
    private String mUserNo;
    private String mDisplayName;
    private String mCountryCode;

    /**
     * Listener registered with the service in onCreate and removed again in onDestroy.
     */
    private ServiceListenerCallback mServiceListener;

    /**
     * Aplus section views, made visible only when the device reports a Mode feature, which sets
     * mIsAplus.
     */
    View mAplusDivider;
    LinearLayout mAplusTitle;
    LinearLayout mAplusPhotoLayout;
    boolean mIsAplus = false;

    /**
     * Runs when the activity is relaunched single-top, as the service listener does on connection.
     * It retries the device lookup if none is known, then repeats the feature scan and row choices
     * of onCreate. The divider rule here considers the audio row only for divider three, and it
     * leaves the audio and Aplus rows untouched.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Looks up again only when no device is held; an existing reference is kept as is.
        if (mDevice == null) {
            mDevice = mSmartTvService.getDevice(mProductId);
        }

        if (mDevice != null) {
            mAlias.setText(mDevice.getNickNameOrName());

            // Scans all features; when a type appears more than once, the last match wins.
            List<ThingsFeature.Feature> features = mDevice.getThingsDevice().getFeatures();
            for (ThingsFeature.Feature feature : features) {
                if (feature instanceof ThingsFeature.AccountSync) {
                    mAccountSync = (ThingsFeature.AccountSync)feature;
                }
                if (feature instanceof ThingsFeature.Channel) {
                    mChannel = (ThingsFeature.Channel)feature;
                }
                if (feature instanceof ThingsFeature.MediaShareAllow) {
                    mMediaShareAllow = (ThingsFeature.MediaShareAllow)feature;
                }
            }

            // Divider four sits directly above the content row in the chain, so it is shown and
            // hidden together with that row.
            if (mMediaShareAllow != null) {
                mContentSettingLayout.setVisibility(View.VISIBLE);
                findViewById(R.id.manage_devider_4).setVisibility(View.VISIBLE);

                // The feature value is cast to PowerValue and compared by its numeric value
                // against ON.
                ThingsFeature.PowerValue powerValue = (ThingsFeature.PowerValue) mMediaShareAllow
                        .getValue();
                // Only ON shows "always". Every other value, including OFF, shows "off".
                if (powerValue.getValue() == ThingsFeature.PowerValue.ON.getValue()) {
                    mContentSettingStatus.setText(R.string.tv_always);
                    mContentSettingLayout.setContentDescription(
                            getString(R.string.tv_content_setting_title)
                                    + " " + getString(R.string.tv_always));
                } else {
                    mContentSettingStatus.setText(R.string.tv_off);
                    mContentSettingLayout.setContentDescription(
                            getString(R.string.tv_content_setting_title) + " "
                                    + getString(R.string.tv_off));
                }
            } else {
                // Without MediaShareAllow the row and its divider collapse, so the notification
                // title moves up under the audio row.
                mContentSettingLayout.setVisibility(View.GONE);
                findViewById(R.id.manage_devider_4).setVisibility(View.GONE);
            }

            // Notifications show only when all four hold: the phone maker is LGE, a Channel
            // feature exists, it supports programs, and the service has at least one channel value
            // for this product. The && chain stops early, so the channel list is fetched only when
            // the first three pass.
            changeNotiState(
                    LGE_MANUFACTURER.equals(Build.MANUFACTURER) && mChannel != null
                            && mChannel.isSupportProgram()
                            && !mSmartTvService.getChannelValueList(mProductId).isEmpty());

            // Account sync code: NOT_SUPPORTED without the feature, otherwise ENABLE when
            // isConfigurable is true and DISABLE when it is false. The same feature also sets
            // supportAiSpeaker.
            int status = ACCOUNT_SYNC_NOT_SUPPORTED;
            if (mAccountSync != null) {
                boolean isUserSignedIn = mAccountSync.isConfigurable();
                status = isUserSignedIn ? ACCOUNT_SYNC_ENABLE : ACCOUNT_SYNC_DISABLE;

                supportAiSpeaker = mAccountSync.getIsSupportAISpeaker();
            }
            changeAccountSyncState(status);
            // Divider trace: account row hidden and notifications shown hides divider two; account
            // row hidden and notifications hidden hides the notification divider. With the account
            // row shown, both become visible, and divider three shows only when notifications and
            // the audio row are both visible.
            if (!mAccountSyncVisible) {
                if (mNotiVisible) {
                    findViewById(R.id.manage_devider_2).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.noti_devider).setVisibility(View.GONE);
                }
            } else {
                findViewById(R.id.noti_devider).setVisibility(View.VISIBLE);
                findViewById(R.id.manage_devider_2).setVisibility(View.VISIBLE);
                if (mNotiVisible && mAudioDeviceVisible) {
                    findViewById(R.id.manage_devider_3).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.manage_devider_3).setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Always looks the device up again, unlike onNewIntent, and redisplays its nickname; then
     * syncs the switch with the stored reminder flag.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mDevice = mSmartTvService.getDevice(mProductId);
        if (mDevice != null) {
            mAlias.setText(mDevice.getNickNameOrName());
        }

        if(mSwitch != null) {
            try {
                // get() waits for the SwitchAsyncTask query to finish and yields its Boolean. If
                // that differs from the switch, setChecked fires the change listener, which starts
                // DaoAsyncTask and writes the same value back. Any failure, including an exception
                // wrapped by the task, is printed and leaves the switch unchanged.
                mSwitch.setChecked(new SwitchAsyncTask().execute(mProductId).get());
                // The description joins the alarm title, the on or off word and the word for a
                // switch, separated by spaces.
                mNotiSettingSwitchLayout.setContentDescription(getString(R.string.tv_setting_alarm_text) + " " +
                        (mSwitch.isChecked() ? mSwitchOnAnnounce : mSwitchOffAnnounce) + " " + getString(R.string.tv_accessibility_switch));
            } catch (Exception e) {
                e.printStackTrace();
            }
       }
    }

    /**
     * Builds the screen in a fixed order: resolve the product id, set up the toolbar and service
     * listener, look up the device, wire each row, scan features, set row and divider visibility,
     * start the account query, chain the rows, then show the Aplus section if needed. The scan
     * must come before changeNotiState and the account block, and the account block before the
     * audio check, because it sets supportAiSpeaker.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.tv_activity_tvremote_setting);
        setTitle(R.string.tv_settings);
        // Private preferences file remembering the last product id, so a launch without the extra,
        // such as the intent built in onConnected, still knows which TV to show.
        SharedPreferences pref = getSharedPreferences("productId", Context.MODE_PRIVATE);

        mProductId = getIntent().getStringExtra("productId");
        if (mProductId != null) {
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("productId", mProductId);
            editor.apply();
        } else {
            // Stays null if no id has ever been saved.
            mProductId = pref.getString("productId", null);
        }

        mContext = getApplicationContext();

        mSwitchOnAnnounce = getString(R.string.tv_accessibility_switch_on);
        mSwitchOffAnnounce = getString(R.string.tv_accessibility_switch_off);

        mManageCategory = getString(R.string.tv_setting_management_text) + " " + getString(R.string.tv_accessibility_category);
        mAlarmCategory = getString(R.string.tv_setting_notification_text) + " " + getString(R.string.tv_accessibility_category);

        findViewById(R.id.manage_title).setContentDescription(mManageCategory);

        ThinQThemeToolbar toolbar = (ThinQThemeToolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            // Shows the up arrow and the title; the up press is handled in onOptionsItemSelected.
            getSupportActionBar().setDisplayOptions(
                    ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
        }

        mSmartTvService = SmartTvServiceDelegate.getInstance(getApplicationContext());

        // Held in a field so onDestroy can remove the same instance that was registered.
        mServiceListener = new ServiceListenerCallback() {
            @Override
            public void onConnected(ApiClient apiClient) {
                // On connection, restarts this activity with SINGLE_TOP; when it is already on
                // top, Android delivers the intent to onNewIntent instead of creating a new
                // instance, which redoes the device lookup and feature scan.
                Intent broadcastIntent = new Intent(getApplicationContext(),
                        TVRemoteSettingActivity.this
                                .getClass());
                broadcastIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(broadcastIntent);
            }

            @Override
            public void onDeviceFeatureUpdated(int serviceType, String deviceId,
                    DeviceFeature.Feature feature) {
                super.onDeviceFeatureUpdated(serviceType, deviceId, feature);
                // Reacts only to MediaShareAllow changes: ON sets the status to always and any
                // other value to off, each with a matching spoken description. The view changes
                // are posted with runOnUiThread so they run on the main thread.
                if (feature.getThingsFeature() instanceof ThingsFeature.MediaShareAllow) {
                    if (((ThingsFeature.PowerValue) feature.getThingsFeature()
                            .getValue()).getValue() == ThingsFeature.PowerValue.ON.getValue()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mContentSettingStatus.setText(R.string.tv_always);
                                mContentSettingLayout.setContentDescription(
                                        getString(R.string.tv_content_setting_title) + " "
                                                + getString(R.string.tv_always));
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mContentSettingStatus.setText(R.string.tv_off);
                                mContentSettingLayout.setContentDescription(
                                        getString(R.string.tv_content_setting_title) + " "
                                                + getString(R.string.tv_off));
                            }
                        });
                    }
                }
            }
        };

        // Registered before the first device lookup and kept until onDestroy.
        mSmartTvService.registerServiceListenerCallback(mServiceListener);

        mDevice = mSmartTvService.getDevice(mProductId);

        mNicknameEnter = findViewById(R.id.manage_nickname_enter);
        // The arrow points left for right-to-left languages and right otherwise; the notification
        // arrow below uses the same rule.
        mNicknameEnter.setImageResource(Utility.isRTLLanguage(this) ?
                R.drawable.tv_btn_control_4way_left : R.drawable.tv_btn_control_4way_right);
        mNotiSettingEnter = findViewById(R.id.noti_setting_enter);
        mNotiSettingEnter.setImageResource(Utility.isRTLLanguage(this) ?
                R.drawable.tv_btn_control_4way_left : R.drawable.tv_btn_control_4way_right);

        mAlias = findViewById(R.id.tv_setting_nickname_subtitle);
        if (mDevice != null) {
            mAlias.setText(mDevice.getNickNameOrName());
        }
        // Sets the nickname's text direction from the app language rather than from the characters
        // of the name itself.
        mAlias.setTextDirection(
                Utility.isRTLLanguage(this) ? View.TEXT_DIRECTION_RTL : View.TEXT_DIRECTION_LTR);
        mAliasSetting = (LinearLayout)findViewById(R.id.manage_nickname);
        // Opens the alias screen with this product id under the productId extra.
        mAliasSetting.setOnClickListener(v -> {
            Intent intent = new Intent(mContext, TVRemoteSettingAliasActivity.class);
            intent.putExtra("productId", mProductId);
            startActivity(intent);
        });

        mDelete = (LinearLayout)findViewById(R.id.manage_delete);
        // Opens the delete confirmation dialog.
        mDelete.setOnClickListener(v -> showDeletingDialog());

        mNotiTitle = (LinearLayout) findViewById(R.id.noti_title);
        mNotiTitle.setContentDescription(mAlarmCategory);
        mNotiSetting = (LinearLayout)findViewById(R.id.noti_setting);
        mNotiSetting.setOnClickListener(v -> {
            Intent intent = new Intent(mContext, TVRemoteSettingNotiActivity.class);
            intent.putExtra("productId", mProductId);
            startActivity(intent);
        });

        mNotiSettingLayout = (LinearLayout)findViewById(R.id.noti_setting_layout);

        mSwitch = (Switch)findViewById(R.id.tv_remote_setting_switch);
        // Each change of the checked state, whether from a tap, toggle() or setChecked in
        // onResume, saves the new value through DaoAsyncTask off the main thread.
        mSwitch.setOnCheckedChangeListener((v, is) -> {
            new DaoAsyncTask().execute(is);
        });

        mNotiSettingSwitchLayout = (RelativeLayout)findViewById(R.id.tv_remote_setting_switch_layout);
        // A tap anywhere on the row toggles the switch, which fires the listener above and saves
        // the value, then announces on or off for screen readers.
        mNotiSettingSwitchLayout.setOnClickListener(v -> {
            mSwitch.toggle();
            boolean isOn = mSwitch.isChecked();
            mNotiSettingSwitchLayout.announceForAccessibility(isOn ? mSwitchOnAnnounce : mSwitchOffAnnounce);
        });

        // When a child reports a content change, the row description is rebuilt from the current
        // switch state before the event is passed on, so screen readers hear the new state.
        mNotiSettingSwitchLayout.setAccessibilityDelegate(new View.AccessibilityDelegate(){
            @Override
            public boolean onRequestSendAccessibilityEvent(ViewGroup host, View child, AccessibilityEvent event){
                if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED) {
                    mNotiSettingSwitchLayout.setContentDescription(getString(R.string.tv_setting_alarm_text) + " " +
                            (mSwitch.isChecked() ? mSwitchOnAnnounce : mSwitchOffAnnounce) + " " + getString(R.string.tv_accessibility_switch));
                }
                return super.onRequestSendAccessibilityEvent(host, child, event);
            }
        });

        mContentSettingLayout = (RelativeLayout)findViewById(R.id.tv_content_setting_layout);
        // Opens the content sharing screen for this product id.
        mContentSettingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, TVRemoteSettingContentActivity.class);
                intent.putExtra("productId", mProductId);
                startActivity(intent);
            }
        });

        mContentSettingStatus = (TextView)findViewById(R.id.tv_content_setting_status);

        // Same scan as in onNewIntent; when the device is unknown, all three features stay null
        // and their rows are hidden below.
        if (mDevice != null) {
            List<ThingsFeature.Feature> features = mDevice.getThingsDevice().getFeatures();
            for (ThingsFeature.Feature feature : features) {
                if (feature instanceof ThingsFeature.AccountSync) {
                    mAccountSync = (ThingsFeature.AccountSync)feature;
                }
                if (feature instanceof ThingsFeature.Channel) {
                    mChannel = (ThingsFeature.Channel)feature;
                }
                if (feature instanceof ThingsFeature.MediaShareAllow) {
                    mMediaShareAllow = (ThingsFeature.MediaShareAllow)feature;
                }
            }
        }

        if (mMediaShareAllow != null) {
            mContentSettingLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.manage_devider_4).setVisibility(View.VISIBLE);

            ThingsFeature.PowerValue powerValue = (ThingsFeature.PowerValue)mMediaShareAllow
                    .getValue();
            if (powerValue.getValue() == ThingsFeature.PowerValue.ON.getValue()) {
                mContentSettingStatus.setText(R.string.tv_always);
                mContentSettingLayout.setContentDescription(
                        getString(R.string.tv_content_setting_title) + " "
                                + getString(R.string.tv_always));
            } else {
                mContentSettingStatus.setText(R.string.tv_off);
                mContentSettingLayout.setContentDescription(
                        getString(R.string.tv_content_setting_title) + " "
                                + getString(R.string.tv_off));
            }

        } else {
            mContentSettingLayout.setVisibility(View.GONE);
            findViewById(R.id.manage_devider_4).setVisibility(View.GONE);
        }

        // Same four-part check as in onNewIntent; it must follow the scan that sets mChannel.
        changeNotiState(
                LGE_MANUFACTURER.equals(Build.MANUFACTURER) && mChannel != null
                        && mChannel.isSupportProgram()
                        && !mSmartTvService.getChannelValueList(mProductId).isEmpty());

        mAccountSyncSetting = (LinearLayout)findViewById(R.id.manage_link_account);
        // Passes the account details read by the background query; while that query is still
        // running, these extras are null.
        mAccountSyncSetting.setOnClickListener(v -> {
            Intent intent = new Intent(mContext, TVRemoteAccountSyncActivity.class);
            intent.putExtra("PRODUCTID", mProductId);
            intent.putExtra("USERID", mUserId);
            intent.putExtra("USERNO", mUserNo);
            intent.putExtra("DISPLAYNAME", mDisplayName);
            intent.putExtra("USERNAME", mUserId);
            intent.putExtra("COUNTRYCODE", mCountryCode);
            startActivity(intent);
        });

        // Puts the app name into the account link title format string.
        String account_summary = String.format(getString(R.string.tv_setting_account_link_text),
                getString(R.string.tv_stq_app_name));
        ((TextView)mAccountSyncSetting.findViewById(R.id.tv_setting_account_link_title))
                .setText(account_summary);

        {
            // Block keeps status local; it also sets supportAiSpeaker, which the audio device
            // check below reads.
            int status = ACCOUNT_SYNC_NOT_SUPPORTED;
            if (mAccountSync != null) {
                boolean isUserSignedIn = mAccountSync.isConfigurable();
                status = isUserSignedIn ? ACCOUNT_SYNC_ENABLE : ACCOUNT_SYNC_DISABLE;

                supportAiSpeaker = mAccountSync.getIsSupportAISpeaker();
            }

            changeAccountSyncState(status);
        }

        // Reads the signed-in account off the main thread. Only the first row is used, nothing is
        // set when the cursor is null or empty, and a non-null cursor is closed in finally.
        AsyncTask.execute(() -> {
            Cursor cursor = getContentResolver().query(
                    Constants.getUri(mContext, Constants.TYPE_USER_ACCOUNT_URI),
                    null, null, null, null);

            if (cursor != null) {
                try {
                    int nCount = cursor.getCount();
                    if (nCount > 0) {
                        cursor.moveToFirst();
                        mUserId = cursor.getString(cursor.getColumnIndex("user_id"));
                        mDisplayName = cursor.getString(cursor.getColumnIndex("display_name"));
                        mUserNo = cursor.getString(cursor.getColumnIndex("user_no"));
                        mCountryCode = cursor.getString(cursor.getColumnIndex("country_code"));
                    }
                } finally {
                    cursor.close();
                }
            }
        });

        mAudioDeviceSetting = (LinearLayout)findViewById(R.id.manage_audio_device);
        {
            // The audio device row shows only for accounts in the US, GB, CA or AU, and only when
            // the TV does not report AI speaker support. Example: country CA with supportAiSpeaker
            // false shows it; CA with true, any other country, or a null country hides it.
            String countryCode = mSmartTvService.getAccountCountry();
            mAudioDeviceVisible = (US.equals(countryCode) || UK.equals(countryCode) || CA.equals(countryCode) || AU.equals(countryCode)) && !supportAiSpeaker;
        }
        if (mAudioDeviceVisible) {
            mAudioDeviceSetting.setVisibility(View.VISIBLE);
            mAudioDeviceSetting.setOnClickListener(v -> {
                Intent intent = new Intent(mContext, TVRemoteSettingAudioStep1Activity.class);
                startActivity(intent);
            });
        } else {
            mAudioDeviceSetting.setVisibility(View.GONE);
        }

        // Divider trace with the account row hidden: notifications on and audio off hides divider
        // two; notifications off and audio off hides the notification divider; with the audio row
        // shown nothing is hidden here. With the account row shown, both dividers show and divider
        // three follows the audio row.
        if (!mAccountSyncVisible) {
            if (mNotiVisible && !mAudioDeviceVisible) { // Case of only notification available.
                findViewById(R.id.manage_devider_2).setVisibility(View.GONE);
            } else if (!mAudioDeviceVisible) { // Case of notification unavailable.
                findViewById(R.id.noti_devider).setVisibility(View.GONE);
            }
        } else {
            findViewById(R.id.noti_devider).setVisibility(View.VISIBLE);
            findViewById(R.id.manage_devider_2).setVisibility(View.VISIBLE);
            if (mAudioDeviceVisible) {
                findViewById(R.id.manage_devider_3).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.manage_devider_3).setVisibility(View.GONE);
            }
        }

        // Rewrites the cloned constraints so the rows form one column, each pinned to the parent's
        // start and to the bottom of the view above, from the management title down to the Aplus
        // divider. Views set to GONE collapse in a ConstraintLayout, so the rows below move up.
        ConstraintLayout tvAplusLayout = (ConstraintLayout)findViewById(R.id.tv_remote_setting_layout);
        ConstraintSet set = new ConstraintSet();
        set.clone(tvAplusLayout);
        set.connect(R.id.manage_title, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
        set.connect(R.id.manage_title, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        set.connect(R.id.manage_nickname, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
        set.connect(R.id.manage_nickname, ConstraintSet.TOP, R.id.manage_title, ConstraintSet.BOTTOM);
        set.connect(R.id.manage_devider_1, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
        set.connect(R.id.manage_devider_1, ConstraintSet.TOP, R.id.manage_nickname, ConstraintSet.BOTTOM);
        set.connect(R.id.manage_delete, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
        set.connect(R.id.manage_delete, ConstraintSet.TOP, R.id.manage_devider_1, ConstraintSet.BOTTOM);
        set.connect(R.id.manage_devider_2, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
        set.connect(R.id.manage_devider_2, ConstraintSet.TOP, R.id.manage_delete, ConstraintSet.BOTTOM);
        set.connect(R.id.manage_link_account, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
        set.connect(R.id.manage_link_account, ConstraintSet.TOP, R.id.manage_devider_2, ConstraintSet.BOTTOM);
        set.connect(R.id.manage_audio_device, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
        set.connect(R.id.manage_audio_device, ConstraintSet.TOP, R.id.manage_link_account, ConstraintSet.BOTTOM);
        set.connect(R.id.manage_devider_4, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
        set.connect(R.id.manage_devider_4, ConstraintSet.TOP, R.id.manage_audio_device, ConstraintSet.BOTTOM);
        set.connect(R.id.tv_content_setting_layout, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
        set.connect(R.id.tv_content_setting_layout, ConstraintSet.TOP, R.id.manage_devider_4, ConstraintSet.BOTTOM);
        set.connect(R.id.noti_title, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
        set.connect(R.id.noti_title, ConstraintSet.TOP, R.id.tv_content_setting_layout, ConstraintSet.BOTTOM);
        set.connect(R.id.noti_setting_layout, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
        set.connect(R.id.noti_setting_layout, ConstraintSet.TOP, R.id.noti_title, ConstraintSet.BOTTOM);
        set.connect(R.id.noti_devider, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
        set.connect(R.id.noti_devider, ConstraintSet.TOP, R.id.noti_setting_layout, ConstraintSet.BOTTOM);
        set.connect(R.id.aplus_title, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
        set.connect(R.id.aplus_title, ConstraintSet.TOP, R.id.noti_devider, ConstraintSet.BOTTOM);
        set.connect(R.id.aplus_send_photo_layout, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
        set.connect(R.id.aplus_send_photo_layout, ConstraintSet.TOP, R.id.aplus_title, ConstraintSet.BOTTOM);
        set.connect(R.id.aplus_divider, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
        set.connect(R.id.aplus_divider, ConstraintSet.TOP, R.id.aplus_send_photo_layout, ConstraintSet.BOTTOM);
        // Applies the cloned constraints plus these connections back to the layout.
        set.applyTo(tvAplusLayout);

        mAplusTitle = (LinearLayout)findViewById(R.id.aplus_title);
        mAplusDivider = findViewById(R.id.aplus_divider);

        mAplusPhotoLayout = (LinearLayout)findViewById(R.id.aplus_send_photo_layout);
        // Opens the Aplus intro screen, passing the product id under the deviceId extra.
        mAplusPhotoLayout.setOnClickListener(v -> {
            Intent intent = new Intent(mContext, AplusFrameIntroActivity.class);
            intent.putExtra("deviceId", mProductId);
            startActivity(intent);
        });

        // Any Mode feature marks the TV as Aplus; the loop stops at the first one found.
        if (mDevice != null) {
            for (ThingsFeature.Feature feature : mDevice.getThingsDevice().getFeatures()) {
                if (feature instanceof ThingsFeature.Mode) {
                    mIsAplus = true;
                    break;
                }
            }
        }

        // Only shows the section; nothing here hides it when mIsAplus is false.
        if (mIsAplus) {
            mAplusTitle.setVisibility(View.VISIBLE);
            mAplusPhotoLayout.setVisibility(View.VISIBLE);
            mAplusDivider.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Removes the listener registered in onCreate and drops the reference.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        mSmartTvService.removeServiceListenerCallback(mServiceListener);
        mServiceListener = null;
    }

    /**
     * Records notification visibility for the divider logic and shows or hides the section title
     * and the settings block together.
     */
    private void changeNotiState(final boolean isVisible) {
        mNotiVisible = isVisible;
        mNotiTitle.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        mNotiSettingLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Maps an ACCOUNT_SYNC code to the account link row: hidden; shown and enabled at full
     * opacity; or shown but disabled with its title at half opacity. Other codes change nothing,
     * and mAccountSyncVisible is true for both shown states.
     */
    private void changeAccountSyncState(final int stateCode) {
        switch (stateCode) {
            case ACCOUNT_SYNC_NOT_SUPPORTED:
                mAccountSyncVisible = false;
                mAccountSyncSetting.setVisibility(View.GONE);
                break;
            case ACCOUNT_SYNC_ENABLE:
                mAccountSyncVisible = true;
                mAccountSyncSetting.setVisibility(View.VISIBLE);
                mAccountSyncSetting.setEnabled(true);
                mAccountSyncSetting.findViewById(R.id.tv_setting_account_link_title).setEnabled(true);
                mAccountSyncSetting.findViewById(R.id.tv_setting_account_link_title).setAlpha(1f);
                break;
            case ACCOUNT_SYNC_DISABLE:
                mAccountSyncVisible = true;
                mAccountSyncSetting.setVisibility(View.VISIBLE);
                mAccountSyncSetting.setEnabled(false);
                mAccountSyncSetting.findViewById(R.id.tv_setting_account_link_title).setEnabled(false);
                mAccountSyncSetting.findViewById(R.id.tv_setting_account_link_title).setAlpha(0.5f);
                break;
        }
    }

    /**
     * Builds and shows a confirmation dialog with a custom body text. Cancel only dismisses it;
     * Delete asks the service to unregister the device and handles the result in a callback.
     */
    private void showDeletingDialog() {
        // custom dialog
        View dialogView = getLayoutInflater()
                .inflate(R.layout.tv_dialog_without_title, null);
        TextView messageView = dialogView
                .findViewById(R.id.body_desc);
        messageView.setText(R.string.tv_delete_this_device_popup_title_new);

        // Built not cancelable, so the back key cannot close it; only the two buttons do.
        mDeletingDialog = new ThinQDialog.Builder(this)
                .setView(dialogView)
                .setNegativeButton(R.string.tv_cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(
                                    DialogInterface dialog,
                                    int which) {
                                // Only the negative button id leads to dismissal here.
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        dialog.dismiss();
                                        break;
                                }
                            }
                        })
                .setPositiveButton(R.string.tv_delete,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(
                                    DialogInterface dialog,
                                    int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        // Nothing is sent when no device is known; the dialog is
                                        // still dismissed below.
                                        if (mDevice != null) {
                                            mSmartTvService.unregisterDevice(
                                                    mDevice.getDeviceId(),
                                                    new ThingsResultCallback() {
                                                        @Override
                                                        public void onThingsResult(
                                                                boolean result,
                                                                int reason) {
                                                            Log.d(TAG,
                                                                    "TV delete result = "
                                                                            + result
                                                                            + ", reason: "
                                                                            + reason);
                                                            // On success, shows a toast and posts a finish with
                                                            // RESULT_OK to the main thread, returning the launch
                                                            // intent as result data, or a new intent with
                                                            // requestCode 0 when there is none. It then removes
                                                            // the stored TV data for the device. A failure only
                                                            // logs the result and the reason.
                                                            if (result) {
                                                                Toast.makeText(
                                                                        TVRemoteSettingActivity.this,
                                                                        R.string.tv_delete_tv_success,
                                                                        Toast.LENGTH_SHORT)
                                                                        .show();
                                                                runOnUiThread(
                                                                        new Runnable() {
                                                                            @Override
                                                                            public void run() {
                                                                                Intent it = getIntent();
                                                                                if (it == null) {
                                                                                    it = new Intent();
                                                                                    it.putExtra(
                                                                                            "requestCode",
                                                                                            0);
                                                                                }
                                                                                setResult(
                                                                                        RESULT_OK,
                                                                                        it);
                                                                                finish();
                                                                            }
                                                                        });
                                                                mSmartTvService
                                                                        .removeTVData(
                                                                                mDevice.getDeviceId());
                                                            }
                                                        }
                                                    });
                                        }
                                        // Dismisses right after the request is sent, without
                                        // waiting for its result, unless the activity is already
                                        // finishing or destroyed; execution then falls into the
                                        // negative case, which only breaks.
                                        if (!isFinishing()
                                                && !isDestroyed()) {
                                            dialog.dismiss();
                                        }
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        break;
                                }
                            }
                        })
                .setCancelable(false).create();

        mDeletingDialog.show();
    }

    /**
     * The up arrow acts as back; the item is still passed to super, and its return value is
     * returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Set from the AccountSync feature during the feature checks and read once in onCreate; when
     * true, the audio device row is hidden.
     */
    private boolean supportAiSpeaker = false;

    /**
     * Reads the reminder flag for one product id from the native common provider, passing the id
     * and the TV type as selection arguments. It returns false when the cursor is null, has no
     * rows, or its json_data does not parse; otherwise it returns isReminderNoti from the first
     * row. onResume runs it and waits on get().
     */
    private class SwitchAsyncTask extends AsyncTask<String, Void, Boolean> {

        @Override
        protected Boolean doInBackground(String... params) {
            boolean bRet = false;
            Cursor cursor = getContentResolver().query(
                    Constants.getUri(mContext, Constants.TYPE_NATIVE_COMMON_URI),
                    null,
                    null,
                    new String[]{params[0], DeviceType.PRODUCT_TYPE_TV.getType()},
                    null,
                    null);

            if (cursor != null) {
                try {
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        String jsonData = cursor.getString(cursor
                                .getColumnIndex("json_data"));

                        NativeCommonData data = NativeCommonUtils.fromJson(jsonData);

                        if (data != null) {
                            bRet = data.isReminderNoti();
                        }
                    }
                } catch (final RuntimeException e) {
                    // Rethrows unchanged after finally closes the cursor; get() in onResume
                    // surfaces it as an exception that is caught there.
                    throw e;
                } finally {
                    cursor.close();
                }
            }
            return bRet;
        }
    }

    /**
     * Saves the reminder flag: it reads the first row for mProductId and the TV type, sets
     * reminderNoti to the given value and writes the whole object back as JSON. Example: with
     * params[0] true, the stored json_data is rewritten with reminderNoti true and its other
     * parsed fields kept. When no row exists, nothing is written.
     */
    private class DaoAsyncTask extends AsyncTask<Boolean, Void, Void> {

        @Override
        protected Void doInBackground(Boolean... params) {
            Cursor cursor = getContentResolver().query(
                    Constants.getUri(mContext, Constants.TYPE_NATIVE_COMMON_URI),
                    null,
                    null,
                    new String[]{mProductId, DeviceType.PRODUCT_TYPE_TV.getType()},
                    null);

            if (cursor != null) {
                try {
                    int nCount = cursor.getCount();
                    if (nCount > 0) {
                        cursor.moveToFirst();
                        String jsonData = cursor.getString(cursor
                                .getColumnIndex("json_data"));

                        NativeCommonData data = NativeCommonUtils.fromJson(jsonData);
                        // A record with no data is written anew, with the other settings off
                        if (data == null) {
                            data = new NativeCommonData();
                        }

                        ContentValues values = new ContentValues();
                        Gson gson = new Gson();

                        // Only reminderNoti changes; the update carries device id, device type and
                        // the reserialized JSON, with a null selection.
                        data.setReminderNoti(params[0]);
                        values.put("device_id", mProductId);
                        values.put("device_type", DeviceType.PRODUCT_TYPE_TV.getType());
                        values.put("json_data", gson.toJson(data, NativeCommonData.class));
                        getContentResolver().update(Constants.getUri(mContext, Constants.TYPE_NATIVE_COMMON_URI), values, null,
                                null);
                    }
                } finally {
                    // Closed in finally even if parsing or the update throws.
                    cursor.close();
                }
            }

            return null;
        }
    }
}
