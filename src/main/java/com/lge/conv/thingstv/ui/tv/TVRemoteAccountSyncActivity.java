/*
 * Reads the account details and product id from the launching intent, finds that TV's AccountSync
 * feature, and shows a screen whose link button sends those details to the TV. The link button
 * shows a sending dialog and sends a clone of the feature with the values set. The result callback
 * shows a toast and posts MSG_DISMISS_DIALOG to the main-thread handler, which closes the dialog
 * and, on success, finishes the screen, first opening the AI speaker guide when the feature
 * reports support. A service listener relaunches this activity with FLAG_ACTIVITY_SINGLE_TOP when
 * the service connects, and onNewIntent then looks the device and feature up again.
 */
package com.lge.conv.thingstv.ui.tv;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lge.conv.thingstv.R;
import com.lge.conv.thingstv.smarttv.Device;
import com.lge.conv.thingstv.smarttv.ServiceListenerCallback;
import com.lge.conv.thingstv.smarttv.SmartTvServiceDelegate;
import com.lge.conv.thingstv.smarttv.ThinQThemeToolbar;
import com.lge.conv.thingstv.smarttv.ThingsResultCallback;
import com.lge.conv.thingstv.ui.base.BaseActivity;
import com.lge.conv.thingstv.utils.Utility;
import com.lge.lms.common.api.ApiClient;
import com.lge.lms.things.ThingsFeature;

import java.util.List;

/**
 * Links the signed-in account to a TV through its AccountSync feature.
 */
public class TVRemoteAccountSyncActivity extends BaseActivity {
    private static final String TAG = TVRemoteAccountSyncActivity.class.getSimpleName();

    /**
     * Intent extra keys the caller sets. PRODUCTID selects the device; the other five are copied
     * into the AccountValue sent on link, and DISPLAYNAME is also shown on screen.
     */
    public static final String PRODUCTID = "PRODUCTID";
    public static final String USERID = "USERID";
    public static final String USERNO = "USERNO";
    public static final String DISPLAYNAME = "DISPLAYNAME";
    public static final String USERNAME = "USERNAME";
    public static final String COUNTRYCODE = "COUNTRYCODE";

    /**
     * Read from the AccountSync feature in onCreate and false when no feature was found. It
     * decides both whether the step indicator is shown and whether a successful link opens the AI
     * speaker guide.
     */
    private boolean supportAiSpeaker;

    private String aiSpeakerName = "";

    private String mProductId;
    private String mUserId;
    private String mUserNo;
    private String mDisplayName;
    private String mUserName;
    private String mCountryCode;
    /**
     * Holds the toolbar title first, then is overwritten with the description text put into the
     * title view.
     */
    private String mSubtitle;
    /**
     * Template taken from the device's feature list. The link button sets values on a clone of it,
     * never on this instance, so each tap starts from the device's own feature.
     */
    private ThingsFeature.AccountSync mAccountSync;
    private ServiceListenerCallback mServiceListener;
    private SmartTvServiceDelegate mSmartTvService;
    private TextView mAccountId, mAccountSyncTitle;
    private Button mLinkBtn;
    private LinearLayout indicatorLayout;
    private AlertDialog mSendingDialog;
    private Device mDevice;

    /**
     * Message whose obj is the boxed link result from the control callback.
     */
    private static final int MSG_DISMISS_DIALOG = 100;

    /**
     * Bound to the main looper, so dismissing the dialog and starting activities happen on the UI
     * thread whatever thread delivers the control result.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_DISMISS_DIALOG:
                    if (mSendingDialog != null && mSendingDialog.isShowing())
                        mSendingDialog.dismiss();
                    // On failure only the dialog closes and the screen stays open, so the user can
                    // press link again.
                    if ((boolean) msg.obj) {
                        if (supportAiSpeaker) {
                            Log.d(TAG, "supportAiSpeaker GuidePage");

                            Intent thingsIntent = new Intent(getApplicationContext(),
                                    TVAiSpeakerGuideActivity.class);
                            startActivity(thingsIntent);
                        }
                        // Reached for every successful link, with or without the guide screen
                        // having been started.
                        finish();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        mProductId = intent.getStringExtra(PRODUCTID);
        mUserId = intent.getStringExtra(USERID);
        mUserNo = intent.getStringExtra(USERNO);
        mDisplayName = intent.getStringExtra(DISPLAYNAME);
        mUserName = intent.getStringExtra(USERNAME);
        mCountryCode = intent.getStringExtra(COUNTRYCODE);

        setContentView(R.layout.tv_activity_tvremote_account_sync);
        // Title text is the link-format string with the app name substituted.
        mSubtitle = String.format(getString(R.string.tv_setting_account_link_text), getString(R.string.tv_stq_app_name));
        setTitle(mSubtitle);

        ThinQThemeToolbar toolbar = (ThinQThemeToolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayOptions(
                    ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
        }

        mSmartTvService = SmartTvServiceDelegate.getInstance(getApplicationContext());

        // When the service connects, this activity is started again with SINGLE_TOP. If this
        // activity is on top of its task, the request reaches onNewIntent instead of creating a
        // new screen.
        mServiceListener = new ServiceListenerCallback() {
            @Override
            public void onConnected(ApiClient apiClient) {
                Intent refreshIntent = new Intent(getApplicationContext(),
                        TVRemoteAccountSyncActivity.this.getClass());
                refreshIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(refreshIntent);
            }
        };

        mSmartTvService.registerServiceListenerCallback(mServiceListener);

        // An unknown product id leaves mDevice and mAccountSync null. The link button then returns
        // without doing anything.
        mDevice = mSmartTvService.getDevice(mProductId);
        if(mDevice != null) {
            List<ThingsFeature.Feature> features = mDevice.getThingsDevice().getFeatures();
            // When several features are AccountSync, the last one in the list is kept.
            for (ThingsFeature.Feature f : features) {
                if(f instanceof ThingsFeature.AccountSync)
                    mAccountSync = (ThingsFeature.AccountSync) f;
            }
        }

        indicatorLayout = findViewById(R.id.tv_aiSpeaker_step_2_layout);

        // Default description, replaced below by the AI speaker variant when the feature supports
        // it.
        mSubtitle = String.format(getString(R.string.tv_setting_account_link_desc01), getString(R.string.tv_stq_app_name), getString(R.string.tv_stq_tv_home_dashboard));

        // Without a feature, the indicator keeps the visibility set in the layout and
        // supportAiSpeaker stays false.
        if (mAccountSync != null) {
            supportAiSpeaker = mAccountSync.getIsSupportAISpeaker();
            Log.d(TAG, "supportAiSpeaker : " + supportAiSpeaker);
            if (supportAiSpeaker) {
                mSubtitle = String.format(getString(R.string.tv_setting_ai_speaker_link_desc01), getString(R.string.tv_stq_app_name), getString(R.string.tv_stq_tv_home_dashboard));
                indicatorLayout.setVisibility(View.VISIBLE);
            } else {
                indicatorLayout.setVisibility(View.GONE);
            }
        }

        mAccountSyncTitle = findViewById(R.id.tv_setting_account_sync_title);
        mAccountSyncTitle.setText(mSubtitle);
        mAccountSyncTitle.setContentDescription(mSubtitle);

        mAccountId = (TextView) findViewById(R.id.account_id);
        mAccountId.setText(mDisplayName);

        mLinkBtn = (Button) findViewById(R.id.link_btn);
        mLinkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAccountSync == null)
                    return;
                try {
                    // The dialog is shown before the request is sent, so it is already on screen
                    // when the result message arrives to dismiss it.
                    showSendingDialog();

                    // Cloning keeps the account values off mAccountSync, so a later tap starts
                    // again from the unchanged feature.
                    ThingsFeature.AccountSync accountSync = mAccountSync.clone();
                    accountSync.setValue(new ThingsFeature.AccountValue(mUserNo, mUserId, mDisplayName, mUserName, mCountryCode));

                    mSmartTvService.control(mDevice.getDeviceId(), accountSync, new ThingsResultCallback() {
                        @Override
                        public void onThingsResult(boolean result, int reason) {
                            if (result) {
                                Log.d(TAG, "Account Sync : success");
                                Toast.makeText(TVRemoteAccountSyncActivity.this, R.string.tv_setting_account_link_success, Toast.LENGTH_SHORT).show();
                            } else {
                                Log.d(TAG, "Account Sync : fail");
                                Toast.makeText(TVRemoteAccountSyncActivity.this, R.string.tv_setting_account_link_fail, Toast.LENGTH_SHORT).show();
                            }
                            // The result travels as msg.obj and is unboxed by the handler, which
                            // decides whether to finish.
                            mHandler.sendMessage(mHandler.obtainMessage(MSG_DISMISS_DIALOG, result));
                        }
                    });
                } catch (CloneNotSupportedException e) {
                    // The clone failed, so nothing is sent and no toast is shown.
                    Log.e(TAG, "CloneNotSupportedException");
                }
            }
        });

        // Copies the layout's current constraints and pins each view's start to the parent. It
        // then stacks the views top to bottom: title, devider, title layout, desc1, desc2. applyTo
        // writes the edited set back to the layout.
        ConstraintLayout layout = findViewById(R.id.account_sync_layout);
        ConstraintSet set = new ConstraintSet();
        set.clone(layout);

        set.connect(R.id.tv_setting_account_sync_title, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
        set.connect(R.id.tv_setting_account_sync_title, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);

        set.connect(R.id.devider, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
        set.connect(R.id.devider, ConstraintSet.TOP, R.id.tv_setting_account_sync_title, ConstraintSet.BOTTOM);

        set.connect(R.id.tv_setting_account_title_layout, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
        set.connect(R.id.tv_setting_account_title_layout, ConstraintSet.TOP, R.id.devider, ConstraintSet.BOTTOM);

        set.connect(R.id.tv_setting_account_desc1, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
        set.connect(R.id.tv_setting_account_desc1, ConstraintSet.TOP, R.id.tv_setting_account_title_layout, ConstraintSet.BOTTOM);

        set.connect(R.id.tv_setting_account_desc2, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
        set.connect(R.id.tv_setting_account_desc2, ConstraintSet.TOP, R.id.tv_setting_account_desc1, ConstraintSet.BOTTOM);

        set.applyTo(layout);

        TextView title = findViewById(R.id.tv_setting_account_title);

        // Text direction follows the app language, so these texts lay out right-to-left when
        // Utility reports an RTL language.
        title.setTextDirection(Utility.isRTLLanguage(this) ? View.TEXT_DIRECTION_RTL
                : View.TEXT_DIRECTION_LTR);

        title = findViewById(R.id.tv_setting_account_desc1);
        title.setTextDirection(Utility.isRTLLanguage(this) ? View.TEXT_DIRECTION_RTL
                : View.TEXT_DIRECTION_LTR);

        title = findViewById(R.id.tv_setting_account_desc2);
        title.setTextDirection(Utility.isRTLLanguage(this) ? View.TEXT_DIRECTION_RTL
                : View.TEXT_DIRECTION_LTR);

        mAccountId.setTextDirection(Utility.isRTLLanguage(this) ? View.TEXT_DIRECTION_RTL
                : View.TEXT_DIRECTION_LTR);
    }

    /**
     * Reuses the deleting popup layout with its message replaced by the sending text. The dialog
     * is kept in mSendingDialog so the handler and onDestroy can dismiss it.
     */
    private void showSendingDialog() {
        LayoutInflater layoutInflater = getLayoutInflater();
        View dialogView = layoutInflater.inflate(R.layout.tv_deleting_selected_items_popup, null);
        ((TextView) dialogView.findViewById(R.id.deleting_desc)).setText(R.string.tv_setting_account_link_sending);
        mSendingDialog = new AlertDialog.Builder(this)
                .setView(dialogView)
                .setNegativeButton(R.string.tv_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel only closes the dialog. The control request already sent is not
                        // withdrawn, and its result still reaches the handler and may finish the
                        // screen.
                        switch (which) {
                            case DialogInterface.BUTTON_NEGATIVE:
                                dialog.dismiss();
                                break;
                            default:
                                break;
                        }
                    }
                })
                .setCancelable(false)
                .create();

        // Skips showing when the activity is finishing or destroyed, since its window can no
        // longer host a dialog.
        if (!isFinishing() && !isDestroyed())
            mSendingDialog.show();

    }

    /**
     * Ignores the new intent's extras and reuses mProductId from the first launch. It fetches the
     * device only if the first lookup failed, then refreshes mAccountSync from it.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (mDevice == null)
            mDevice = mSmartTvService.getDevice(mProductId);

        if(mDevice != null) {
            List<ThingsFeature.Feature> features = mDevice.getThingsDevice().getFeatures();
            for (ThingsFeature.Feature f : features) {
                if(f instanceof ThingsFeature.AccountSync)
                    mAccountSync = (ThingsFeature.AccountSync) f;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the listener so a late onConnected cannot relaunch this screen after it is
        // destroyed. The sending dialog goes with the screen, and a queued result is dropped.
        mSmartTvService.removeServiceListenerCallback(mServiceListener);
        mServiceListener = null;
        mHandler.removeCallbacksAndMessages(null);
        if (mSendingDialog != null && mSendingDialog.isShowing()) {
            mSendingDialog.dismiss();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        //This method is called when the up button is pressed. It behaves like back.
        onBackPressed();
        return true;
    }
}
