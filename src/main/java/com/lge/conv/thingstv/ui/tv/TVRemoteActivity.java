/*
 * Drives a TV remote-control screen. It takes the product id from the launching intent or from
 * saved preferences, builds a two-page pager of control and number panels, and shows either a
 * touchpad or a four-way navigator, chosen by a stored preference, along with media and color
 * buttons. Taps and gestures become key, move, click and scroll commands sent through
 * SmartTVController. Device state arrives through the view-model subscription made in onResume,
 * which sets mButtonEnable and mDisconnected before setEnableStatus refreshes the views. A mode
 * value from the service callback is stored in the static aplusMode and posted to the main-thread
 * handler, which shows or dismisses the loading dialog and disables controls for the restricted
 * modes.
 */
package com.lge.conv.thingstv.ui.tv;

import android.Manifest;
import android.app.Activity;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lge.conv.thingstv.R;
import com.lge.conv.thingstv.database.entities.stateData.TVStateData;
import com.lge.conv.thingstv.dialog.ThinQDialog;
import com.lge.conv.thingstv.smarttv.ApiClientHandler;
import com.lge.conv.thingstv.smarttv.Device;
import com.lge.conv.thingstv.smarttv.DeviceFeature;
import com.lge.conv.thingstv.smarttv.ServiceListenerCallback;
import com.lge.conv.thingstv.smarttv.SmartTVController;
import com.lge.conv.thingstv.smarttv.SmartTvServiceDelegate;
import com.lge.conv.thingstv.smarttv.ThinQThemeToolbar;
import com.lge.conv.thingstv.ui.base.BaseActivity;
import com.lge.conv.thingstv.utils.PreferenceUtils;
import com.lge.conv.thingstv.utils.ResourceUtils;
import com.lge.conv.thingstv.utils.UFirebaseUtils;
import com.lge.conv.thingstv.utils.Utility;
import com.lge.conv.thingstv.viewmodels.TVRemoteViewModel;
import com.lge.lms.common.api.ApiClient;
import com.lge.lms.things.ThingsFeature;

import io.reactivex.disposables.Disposable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps all views and gesture state in fields so that the anonymous touch listeners, the handler,
 * the timer task and the service callback share one copy of each.
 */
public class TVRemoteActivity extends BaseActivity {
    private static final String TAG = TVRemoteActivity.class.getSimpleName();

    /**
     * The pager always has two pages. In right-to-left languages the adapter swaps the two
     * fragments, so the control panel sits at RTL_PAGE (index 1) and the pager starts there.
     */
    static final private int PAGE_COUNT = 2;
    static final private int RTL_PAGE = 1;
    static boolean isTransition = false;
    /**
     * Static, so it is shared by every instance and outlives the activity. It is written by
     * setAplusMode and onDeviceFeatureUpdated and read by setEnableStatus and by onResume. The
     * default 0 matches none of the four mode codes, so the handler does nothing with it and
     * setEnableStatus falls back to mButtonEnable alone.
     */
    private static int aplusMode;
    /**
     * Passed to startActivityForResult for the settings screen. When that request returns
     * RESULT_OK, onActivityResult closes this activity as well.
     */
    public static final int SETTING_REQUEST_CODE = 0;
    TVRemoteViewModel mViewModel;
    SmartTVController mController;
    SmartTvServiceDelegate mService;

    Device mTV;
    Context mContext;

    LinearLayout mConnectedLayout;
    TextView mDisconnectedTextView;
    ImageView mRed;
    ImageView mYellow;
    ImageView mGreen;
    ImageView mBlue;
    FrameLayout mRedLayout;
    FrameLayout mYellowLayout;
    FrameLayout mGreenLayout;
    FrameLayout mBlueLayout;
    ImageView mInfo;
    ViewPager mPager;
    ImageView mBack;
    RelativeLayout mBtnSwitch;
    ImageView mBtnSwitchHandle;
    ImageView mRemoteTouchPad;
    ImageView mRemoteNavigator;
    FrameLayout mTouchpad;
    LinearLayout mScrolbar;
    FrameLayout mNavigator;
    ImageView mNavUp;
    ImageView mNavDown;
    ImageView mNavLeft;
    ImageView mNavRight;
    ImageView mNavCenter;
    ImageView mPrevious;
    ImageView mPlayPause;
    ImageView mNext;
    TVRemoteIndicatorLayout mIndicator;
    TVControlFragment mControlFragment;
    TVNumberFragment  mNumberFragment;
    ViewStub mViewStub;
    /**
     * Read once from the "isTouchpad" preference in onCreate, defaulting to true. The switch and
     * the accessibility delegate read the preference again each time, so this field only reflects
     * the choice made at startup.
     */
    boolean mIsTouchpad;
    /**
     * Becomes true as soon as any indicator tab has its description and background set. After
     * that, finishUpdate stops labelling the tabs.
     */
    boolean mSetIndicator = false;
    boolean isDown = false;
    boolean isMoving = false;
    /**
     * Touchpad gesture state. isScroll turns true as soon as an event carries more than one
     * pointer and stays true until ACTION_UP clears it.
     */
    boolean isScroll = false;
    float startX;
    float startY;
    /**
     * NaN means there is no previous sample. ACTION_UP resets both values to NaN, so the first
     * event of the next gesture produces no delta.
     */
    float lastX = Float.NaN;
    float lastY = Float.NaN;
    /**
     * eventStart holds the event time of ACTION_DOWN; auto-scroll starts only after more than 1000
     * ms have passed since it. upEventStart holds the time of the last ACTION_UP; two ups within
     * 100 ms produce a single click.
     */
    long eventStart = 0L;
    long upEventStart = 0L;
    /**
     * One Timer thread runs the auto-scroll task. onDestroy cancels it.
     */
    Timer timer = new Timer();
    /**
     * Non-null while a two-finger auto-scroll is repeating, so that only one task is ever
     * scheduled per gesture. It is cancelled and set back to null when the finger lifts.
     */
    TimerTask autoScrollTimerTask;
    boolean scrollViewIsDown = false;
    boolean scrollViewIsScroll = false;
    float scrollViewStartY;
    float scrollViewLastY;
    /**
     * Counts touch events while the scroll strip is held. A scroll step fires only once the count
     * passes SCROLL_CNT and the finger is more than 10 px from its start; the count then resets.
     * For example, events 1 to 8 send nothing and event 9 can send a step. ACTION_UP does not
     * reset the count, so it carries over into the next drag.
     */
    int scroll_interval = 0;
    /**
     * The offset from ACTION_DOWN to the latest two-finger event. The UI thread writes it and the
     * timer task reads it each time it fires.
     */
    int scrollDx;
    int scrollDy;
    private static final int SCROLL_CNT = 8;
    AlertDialog agreementDialog;
    /**
     * A non-cancelable progress dialog. It is shown for the TRANSITION mode and dismissed by any
     * other mode, or by timerRunnable 25 s after it appeared.
     */
    AlertDialog loadingDialog;

    /**
     * Fractions of the parent ConstraintLayout height: pager 0.43, remote pad 0.38, bottom view
     * 0.02, color buttons 0.06 and playbar 0.11, which add up to 1.00.
     */
    private static final float CONSTRAINT_HEIGHT_PERCENT1 = 0.43f;
    private static final float CONSTRAINT_HEIGHT_PERCENT2 = 0.38f;
    private static final float CONSTRAINT_HEIGHT_PERCENT3 = 0.02f;
    private static final float CONSTRAINT_HEIGHT_PERCENT4 = 0.06f;
    private static final float CONSTRAINT_HEIGHT_PERCENT5 = 0.11f;

    /**
     * mButtonEnable is true only when the latest state is CONNECTED and the power is on.
     * mDisconnected is true only for DISCONNECTED. Any other state leaves both false, so the
     * disconnected text is shown.
     */
    boolean mButtonEnable = false;
    boolean mDisconnected = true;
    /**
     * Preference key for a list of {"id", "date"} JSON objects. onResume uses it to log the
     * registration event at most once per device per calendar day.
     */
    private static final String idAndDate = "idAndDate";

    /**
     * Taken from the intent extra, or else from the last value saved under "productId". It stays
     * null if neither exists.
     */
    String mProductId;

    /**
     * aplus mode
     */
    private final int TRANSITION = 21704;
    /**
     * The handler and setEnableStatus compare the TV mode value against these codes.
     * onDeviceFeatureUpdated sends any value other than FULLVIEW, LINEVIEW or ZEROVIEW as
     * TRANSITION.
     */
    private final int FULLVIEW = 21703;
    private final int LINEVIEW = 21702;
    private final int ZEROVIEW = 21701;

    /**
     * Created during field initialisation on the main thread. Its only job is to post
     * timerRunnable 25 s after the loading dialog is shown.
     */
    Handler timerHandler = new Handler();

    /**
     * Checks isShowing first, so running after a later mode has already dismissed the dialog does
     * nothing.
     */
    Runnable timerRunnable = new Runnable() {

        @Override
        public void run() {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    };

    /**
     * Receives the mode codes on the main thread. Worker threads in onResume and in the service
     * callback send messages here, so the dialog and view changes happen on the UI thread. Each
     * branch requires loadingDialog, which onCreate creates.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.e(TAG, "Aplus Mode : " + msg.what);
            // The dialog is shown, and the 25 s timeout posted, only when it is not already
            // showing. Repeated TRANSITION messages therefore do not stack extra timeouts.
            if (msg.what == TRANSITION) {
                if (loadingDialog != null && !loadingDialog.isShowing()) {
                    loadingDialog.show();
                    timerHandler.postDelayed(timerRunnable, 25000);
                }
            } else if (msg.what == FULLVIEW) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    setEnableStatus();
                    setButtonEnableStatue(true);
                    mControlFragment.setAplusEnableStatus(FULLVIEW);
                }
            } else if (msg.what == LINEVIEW) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    mControlFragment.setAplusEnableStatus(LINEVIEW);
                    SharedPreferences optionPref = getSharedPreferences("isTouchpad", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = optionPref.edit();
                    editor.putBoolean("isTouchpad", false);
                    editor.apply();
                    setEnableStatus();
                    setButtonEnableStatue(false);
                    setDrawable(false);
                    setNavigatorButtonController();
                    mTouchpad.setVisibility(View.GONE);
                    mNavigator.setVisibility(View.VISIBLE);
                }
            } else if (msg.what == ZEROVIEW) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    mControlFragment.setAplusEnableStatus(ZEROVIEW);
                    SharedPreferences optionPref = getSharedPreferences("isTouchpad", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = optionPref.edit();
                    editor.putBoolean("isTouchpad", false);
                    editor.apply();
                    setEnableStatus();
                    setButtonEnableStatue(false);
                    setDrawable(false);
                    setNavigatorButtonController();
                    mTouchpad.setVisibility(View.GONE);
                    mNavigator.setVisibility(View.VISIBLE);
                }
            }
        }
    };


    /**
     * 현재 aplusMode 설정.
     *
     * @param mode
     */

    public static void setAplusMode(int mode) {
        // Only stores the value. It takes effect the next time onResume posts it or
        // setEnableStatus runs.
        aplusMode = mode;
    }


    /**
     * The order matters. The product id and service delegate are resolved before the color-button
     * stub is inflated, because the device country picks the layout. getColorButtonView must run
     * after inflation and before setColorButtonController.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences pref = getSharedPreferences("productId", Context.MODE_PRIVATE);
        // An id from the intent takes priority and is saved. Without one, the last saved id is
        // used, for example when the activity is recreated without extras.
        mProductId = getIntent().getStringExtra("productId");
        if (mProductId != null) {
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("productId", mProductId);
            editor.apply();
            mSetIndicator = false;
        } else {
            mProductId = pref.getString("productId", null);
        }

        setContentView(R.layout.tv_activity_tvremote);
        setTitle(R.string.tv_title);
        mContext = this;
        ThinQThemeToolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_HOME_AS_UP);
        }
        // Built non-cancelable and not closed by outside touches, so only a mode message or the 25
        // s timeout closes it.
        ThinQDialog.Builder builder = new ThinQDialog.Builder(mContext);
        builder.setCancelable(false);
        builder.setType("transition_progress");
        loadingDialog = builder.create();
        loadingDialog.setCanceledOnTouchOutside(false);
        mService = SmartTvServiceDelegate.getInstance(this);
        // Registered on the shared delegate. onDestroy removes it again.
        mService.registerServiceListenerCallback(mServiceListener);

        mPager = findViewById(R.id.tv_remote_pager);
        mPager.setAdapter(new RemotePagerAdapter(getSupportFragmentManager()));
        /** Check RTL Language !!  **/
        if (Utility.isRTLLanguage(this)) {
            mPager.setCurrentItem(RTL_PAGE);
        }
        ConstraintLayout.LayoutParams paramsViewPager = (ConstraintLayout.LayoutParams) mPager.getLayoutParams();
        // The params object is edited in place before the first layout pass. The pad, bottom view,
        // color buttons and playbar below use the same pattern.
        paramsViewPager.matchConstraintPercentHeight = CONSTRAINT_HEIGHT_PERCENT1;

        mViewModel = ViewModelProviders.of(this, new TVRemoteViewModel.Factory(this)).get(TVRemoteViewModel.class);

        mController = new SmartTVController(mContext);
        SharedPreferences optionPref = getSharedPreferences("isTouchpad", Context.MODE_PRIVATE);
        // Defaults to true, so the touchpad is shown on first launch.
        mIsTouchpad = optionPref.getBoolean("isTouchpad", true);
        mControlFragment = new TVControlFragment();
        mNumberFragment = new TVNumberFragment();
        mViewStub = findViewById(R.id.color_button_layout);
        boolean isJP = false;

        // The device is looked up only if the service is already connected. Otherwise mTV stays
        // null, isJP stays false and the default color layout is inflated.
        if (mService.isConnected()) {
            mTV = mService.getDevice(mProductId);
            if (mTV != null) {
                isJP = "JP".equals(mTV.getThingsDevice().getCountry());
            }
        }

        mViewStub.setLayoutResource(isJP ? R.layout.tv_color_button_jp : R.layout.tv_color_button);
        // Inflating replaces the stub with the chosen layout. The color-button views exist only
        // after this call, which is why getColorButtonView follows it.
        mViewStub.inflate();

        getColorButtonView();
        setColorButtonController();
        mTouchpad = (FrameLayout) findViewById(R.id.tv_touchpad);
        // A one-finger drag sends relative moves. A two-finger drag held longer than 1 s sends
        // repeated scrolls. A tap sends a click. Every event is consumed.
        mTouchpad.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                float dx = 0;
                float dy = 0;
                // Captures the state before this event, because the switch below resets isMoving
                // and isScroll on ACTION_UP. The branches further down still need to tell a tap
                // from the end of a drag.
                boolean wasMoving = isMoving;
                boolean wasScroll = isScroll;
                long prevUpEventStart = upEventStart;
                isScroll = isScroll || motionEvent.getPointerCount() > 1;
                switch (motionEvent.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        // Stops the grandparent view from intercepting the rest of this gesture.
                        // ACTION_UP releases it.
                        mTouchpad.getParent().getParent().requestDisallowInterceptTouchEvent(true);
                        isDown = true;
                        eventStart = motionEvent.getEventTime();
                        startX = motionEvent.getX();
                        startY = motionEvent.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        mTouchpad.getParent().getParent().requestDisallowInterceptTouchEvent(false);
                        isDown = false;
                        upEventStart = motionEvent.getEventTime();
                        isMoving = false;
                        isScroll = false;
                        lastX = Float.NaN;
                        lastY = Float.NaN;
                        break;
                    default:
                        break;
                }
                // Deltas are computed only when a previous sample exists. A nonzero change is
                // pushed one unit further from zero before rounding, so small moves still count.
                // For example, +3.4 gives round(4.4) = 4, +0.3 gives 1, and -3.4 gives round(-4.4)
                // = -4. A change of exactly zero gives 0.
                if (!Float.isNaN(lastX) || !Float.isNaN(lastY)) {
                    dx = motionEvent.getX() > lastX ? 1f : -1f;
                    dy = motionEvent.getY() > lastY ? 1f : -1f;
                    dx = Math.round(Float.compare(motionEvent.getX() - lastX, 0.0f) == 0 ? 0.0f : (motionEvent.getX() - lastX + dx));
                    dy = Math.round(Float.compare(motionEvent.getY() - lastY , 0.0f) == 0 ? 0.0f : (motionEvent.getY() - lastY + dy));
                }
                lastX = motionEvent.getX();
                lastY = motionEvent.getY();
                float xDistFromStart = Math.abs(motionEvent.getX() - startX);
                float yDistFromStart = Math.abs(motionEvent.getY() - startY);
                // Moving starts only once both the x and the y distance from the down point exceed
                // 10 px. A 50 px horizontal drag with 5 px of vertical drift therefore never
                // counts as moving and ends as a click.
                if (isDown && !isMoving && xDistFromStart > 10 && yDistFromStart > 10) {
                    isMoving = true;
                }
                if (isDown && isMoving) {
                    if (Float.compare(dx, 0.0f) != 0 || Float.compare(dy, 0.0f) != 0) {
                        // Acceleration: the magnitude is raised to the power 1.25 and rounded,
                        // keeping the sign. For example, 4 becomes 6 (5.66 rounded), 16 becomes
                        // 32, and 1 stays 1.
                        dx = (dx >= 0 ? 1 : -1) * Math.round((float) Math.pow(Math.abs(dx), 1.25));
                        dy = (dy >= 0 ? 1 : -1) * Math.round((float) Math.pow(Math.abs(dy), 1.25));
                        if (!isScroll) {
                            if (mController != null) {
                                mController.remoteTouchpadActionMove(dx, dy);
                            }
                        } else {
                            // The offsets are refreshed on every event, but the task is created
                            // only once, after more than 1000 ms since ACTION_DOWN. It first fires
                            // after 100 ms and then every 750 ms, each time sending the latest
                            // scrollDx and scrollDy.
                            long now = SystemClock.uptimeMillis();
                            scrollDx = (int) (motionEvent.getX() - startX);
                            scrollDy = (int) (motionEvent.getY() - startY);
                            if (now - eventStart > 1000) {
                                if (autoScrollTimerTask == null) {
                                    autoScrollTimerTask = new TimerTask() {
                                        @Override
                                        public void run() {
                                            if (mController != null) {
                                                mController.remoteTouchpadActionScroll(scrollDx, scrollDy);
                                            }
                                        }
                                    };
                                    timer.schedule(autoScrollTimerTask, 100, 750);
                                }
                            }
                        }

                    }
                } else if (!isDown && !wasMoving) {
                    if (mController != null && upEventStart - prevUpEventStart > 100) {
                        mController.remoteTouchpadActionClick();
                    }
                } else if (!isDown && wasMoving && wasScroll) {
                }
                // Once the finger is up, any running auto-scroll task is cancelled and cleared, so
                // the next two-finger gesture schedules a new one.
                if (!isDown) {
                    isMoving = false;
                    if (autoScrollTimerTask != null) {
                        autoScrollTimerTask.cancel();
                        autoScrollTimerTask = null;
                    }
                }
                return true;
            }
        });
        mScrolbar = (LinearLayout) findViewById(R.id.tv_touchpad_scroll);
        // A vertical drag on the strip sends single-step scrolls. The direction depends on which
        // side of the start point the finger is, not on how far it is: below the start gives dy =
        // -1, above gives dy = 1. dx is always 0.
        mScrolbar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                switch (motionEvent.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        mScrolbar.getParent().getParent().requestDisallowInterceptTouchEvent(true);
                        scrollViewIsDown = true;
                        scrollViewStartY = motionEvent.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        mScrolbar.getParent().getParent().requestDisallowInterceptTouchEvent(false);
                        scrollViewIsDown = false;
                        scrollViewIsScroll = false;
                        scrollViewLastY = Float.NaN;
                        break;
                    default:
                        break;
                }

                if (!Float.isNaN(scrollViewLastY)) {
                    float dy = Math.round(motionEvent.getY() - scrollViewLastY);
                }
                scrollViewLastY = motionEvent.getY();
                float yDistFromStart = Math.abs(motionEvent.getY() - scrollViewStartY);
                // The step is throttled through scroll_interval, so a continuous drag sends at
                // most one step every nine events. While the finger is up, scrollViewIsScroll
                // keeps its last value from ACTION_UP, which is false.
                if (scrollViewIsDown) {
                    scroll_interval++;
                    if (yDistFromStart > 10 && scroll_interval > SCROLL_CNT) {
                        scrollViewIsScroll = true;
                        scroll_interval = 0;
                    } else {
                        scrollViewIsScroll = false;
                    }
                }
                if (scrollViewIsScroll) {
                    float dx = 0;
                    float dy = 0;
                    dy = (motionEvent.getY() - scrollViewStartY) > 0 ? -1 : 1;

                    if (mController != null) {
                        mController.remoteTouchpadActionScroll(dx, dy);
                    }
                }


                return true;
            }
        });

        mNavigator = (FrameLayout) findViewById(R.id.tv_navigator);
        mRemoteTouchPad = (ImageView) findViewById(R.id.tv_remote_touchpad);
        mRemoteNavigator = (ImageView) findViewById(R.id.tv_remote_navigator);

        // Highlights whichever of the two mode icons matches the startup choice.
        setDrawable(mIsTouchpad);

        if (mIsTouchpad) {
            mTouchpad.setVisibility(View.VISIBLE);
            mNavigator.setVisibility(View.GONE);
        } else {
            mTouchpad.setVisibility(View.GONE);
            mNavigator.setVisibility(View.VISIBLE);
        }

        /** Add Function Switch UI in order to switch TouchPad Off and Navigator On **/
        mBtnSwitch = findViewById(R.id.tv_remote_panel_switch);
        mBtnSwitchHandle = findViewById(R.id.tv_remote_panel_switch_handle);

        final String descriptionOnTouchpad = getString(R.string.tv_accessibility_switch_on) + " " + getString(R.string.tv_accessibility_touchpad);
        final String descriptionOn4way = getString(R.string.tv_accessibility_switch_on) + " " + getString(R.string.tv_accessibility_4way_button);
        final String descriptionChangeTouchpad = getString(R.string.tv_accessibility_change_touch_pad);
        final String descriptionChange4way = getString(R.string.tv_accessibility_change_4way_button);

        // Places the switch handle and sets its spoken description to match the startup mode.
        if (mIsTouchpad) {
            setAlignParentStart(mBtnSwitchHandle);
            mBtnSwitch.setContentDescription(descriptionOnTouchpad + " " + descriptionChange4way);
        } else {
            setAlignParentEnd(mBtnSwitchHandle);
            mBtnSwitch.setContentDescription(descriptionOn4way + " " + descriptionChangeTouchpad);
        }

        // Reads the preference rather than mIsTouchpad, so it also sees the changes the handler
        // writes for LINEVIEW and ZEROVIEW. It then flips the visible pad, moves the handle, swaps
        // the icons and saves the new choice.
        mBtnSwitch.setOnClickListener(v -> {
            SharedPreferences thisOptionPref = getSharedPreferences("isTouchpad", Context.MODE_PRIVATE);
            boolean thisIsTouchpad = thisOptionPref.getBoolean("isTouchpad", true);

            if (!thisIsTouchpad) {
                mTouchpad.setVisibility(View.VISIBLE);
                mNavigator.setVisibility(View.GONE);
                mTouchpad.announceForAccessibility(descriptionOnTouchpad);
                setAlignParentStart(mBtnSwitchHandle);
                setDrawable(true);
                SharedPreferences.Editor editor = optionPref.edit();
                editor.putBoolean("isTouchpad", true);
                editor.apply();
            } else {
                mTouchpad.setVisibility(View.GONE);
                mNavigator.setVisibility(View.VISIBLE);
                mNavigator.announceForAccessibility(descriptionOn4way);
                setAlignParentEnd(mBtnSwitchHandle);
                setDrawable(false
                );
                SharedPreferences.Editor editor = optionPref.edit();
                editor.putBoolean("isTouchpad", false);
                editor.apply();
                // Navigator keys are bound only when the navigator becomes visible here, at
                // startup, or through the handler.
                setNavigatorButtonController();
            }
        });


        /** Cahnge ContentDescription of mBtnSwitch regarding to accessibility service **/
        mBtnSwitch.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityEvent(View host, AccessibilityEvent event) {
                // The description is rebuilt from the preference on accessibility focus and on
                // hover. The handler can change the mode without updating the description, so this
                // keeps the spoken text current.
                if (event.getAction() == AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS) {
                    SharedPreferences thisOptionPref = getSharedPreferences("isTouchpad", Context.MODE_PRIVATE);
                    boolean thisIsTouchpad = thisOptionPref.getBoolean("isTouchpad", true);

                    if (thisIsTouchpad) {
                        mBtnSwitch.setContentDescription(descriptionOnTouchpad + " " + descriptionChange4way);
                    } else {
                        mBtnSwitch.setContentDescription(descriptionOn4way + " " + descriptionChangeTouchpad);
                    }
                }

                super.onInitializeAccessibilityEvent(host, event);
            }

            @Override
            public void sendAccessibilityEvent(View host, int eventType) {
                if (eventType == AccessibilityEvent.TYPE_VIEW_HOVER_ENTER) {
                    SharedPreferences thisOptionPref = getSharedPreferences("isTouchpad", Context.MODE_PRIVATE);
                    boolean thisIsTouchpad = thisOptionPref.getBoolean("isTouchpad", true);

                    if (thisIsTouchpad) {
                        mBtnSwitch.setContentDescription(descriptionOnTouchpad + " " + descriptionChange4way);
                    } else {
                        mBtnSwitch.setContentDescription(descriptionOn4way + " " + descriptionChangeTouchpad);
                    }
                }

                super.sendAccessibilityEvent(host, eventType);
            }
        });

        mBack = (ImageView) findViewById(R.id.tv_remote_back);
        // Sends the TV back key. It does not close this activity.
        mBack.setOnClickListener(v -> mController.remoteKeyEvent(KeyEvent.KEYCODE_BACK));
        mNavUp = (ImageView) findViewById(R.id.navi_up);
        mNavDown = (ImageView) findViewById(R.id.navi_down);
        mNavCenter = (ImageView) findViewById(R.id.navi_ok);
        mNavLeft = (ImageView) findViewById(R.id.navi_left);
        mNavRight = (ImageView) findViewById(R.id.navi_right);
        mPrevious = (ImageView) findViewById(R.id.tv_remote_play_prev);
        mPlayPause = (ImageView) findViewById(R.id.tv_remote_play_pause);
        mNext = (ImageView) findViewById(R.id.tv_remote_play_next);

        mIndicator = findViewById(R.id.tv_remote_indicator);
        mIndicator.setTabGravity(TabLayout.GRAVITY_CENTER);
        mIndicator.setSelectedTabIndicator(getResources().getDrawable(R.drawable.tv_remote_indicator, null));

        mDisconnectedTextView = (TextView) findViewById(R.id.tv_remote_disconnected);
        mConnectedLayout = (LinearLayout) findViewById(R.id.tv_remote_connected_layout);

        // Navigator listeners are bound at startup only when the navigator is the visible pad.
        if (!mIsTouchpad) {
            setNavigatorButtonController();
        }

        /* bottomview + playbar + color button layout */
        ConstraintLayout tvRemoteLayout = (ConstraintLayout) findViewById(R.id.tv_remote_layout);

        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.tv_remote_pad);
        ConstraintLayout.LayoutParams lpTvRemotePad = (ConstraintLayout.LayoutParams) linearLayout.getLayoutParams();
        lpTvRemotePad.matchConstraintPercentHeight = CONSTRAINT_HEIGHT_PERCENT2;

        /* to change bottomview constraint */
        ConstraintSet constraintSet = new ConstraintSet();
        // Clones the current constraints, overrides them and applies them back. This chains pager,
        // pad, divider, playbar and color buttons from top to bottom, and places the bottom view
        // below the button bar.
        constraintSet.clone(tvRemoteLayout);

        constraintSet.connect(R.id.tv_remote_pager, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        constraintSet.connect(R.id.tv_remote_pad, ConstraintSet.TOP, R.id.tv_remote_pager, ConstraintSet.BOTTOM);
        constraintSet.connect(R.id.tv_remote_pad, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
        constraintSet.connect(R.id.tv_remote_pad, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
        constraintSet.connect(R.id.tv_remote_touchpad_divider, ConstraintSet.TOP, R.id.tv_remote_pad, ConstraintSet.BOTTOM);

        constraintSet.connect(R.id.tv_remote_playbar, ConstraintSet.TOP, R.id.tv_remote_touchpad_divider, ConstraintSet.BOTTOM);
        constraintSet.connect(R.id.color_button_include_layout, ConstraintSet.TOP, R.id.tv_remote_playbar, ConstraintSet.BOTTOM);
        constraintSet.connect(R.id.bottom_view, ConstraintSet.TOP, R.id.tv_remote_buttonbar, ConstraintSet.BOTTOM);

        constraintSet.applyTo(tvRemoteLayout);

        /** change size of bottom_view **/
        View bottomView = findViewById(R.id.bottom_view);
        ConstraintLayout.LayoutParams lpBottomView = (ConstraintLayout.LayoutParams) bottomView.getLayoutParams();
        lpBottomView.matchConstraintPercentHeight = CONSTRAINT_HEIGHT_PERCENT3;

        /** change size of color_button_include_layout **/
        LinearLayout colorButtonIncludeLayout = (LinearLayout) findViewById(R.id.color_button_include_layout);
        ConstraintLayout.LayoutParams lpColorButtonIncludeLayout = (ConstraintLayout.LayoutParams) colorButtonIncludeLayout.getLayoutParams();
        lpColorButtonIncludeLayout.matchConstraintPercentHeight = CONSTRAINT_HEIGHT_PERCENT4;

        /** change size of tv_remote_playbar **/
        RelativeLayout tvRemotePlaybar = (RelativeLayout) findViewById(R.id.tv_remote_playbar);
        ConstraintLayout.LayoutParams lpTvRemotePlaybar = (ConstraintLayout.LayoutParams) tvRemotePlaybar.getLayoutParams();
        lpTvRemotePlaybar.matchConstraintPercentHeight = CONSTRAINT_HEIGHT_PERCENT5;

        // Media keys are bound whatever the mode. Whether they can be pressed is decided by
        // setEnableStatus.
        setMediaButtonController();
    }

    /**
     * Looks up the product alias for params[0] through the service delegate on a background
     * thread. It has no onPostExecute, so the result is only available through get().
     */
    private class GetTvNameTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            return mService.getProductAliasFromProvider(params[0]);
        }
    }


    /** The product subscription of the current resume, disposed at pause. */
    private Disposable dpViewModel;

    /**
     * Disposes the subscription made in onResume, so no device updates reach the views while
     * paused. onResume creates a new subscription each time.
     */
    @Override
    protected void onPause() {
        super.onPause();
        dpViewModel.dispose();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Asks the view model to load the product for mProductId before subscribing to its stream.
        mViewModel.getProductLiveData(mContext, mProductId);
        dpViewModel = mViewModel.getProduct().subscribe(tv -> {
            if (tv != null) {
                Log.e(TAG, "tv device info is updated!");
                mController.setDevice(tv);
                // Both flags come from the same state snapshot. setEnableStatus and
                // onPrepareOptionsMenu use them later.
                mButtonEnable = tv.stateData().state() == TVStateData.TV_STATE.CONNECTED
                        && tv.stateData().powerStatus();
                mDisconnected = tv.stateData().state() == TVStateData.TV_STATE.DISCONNECTED;
                if (mViewStub != null) {
                    setButtonEnableStatue(mButtonEnable);
                }
                // The registration event needs the device, which is unknown until the client is
                // ready and has found it.
                if (tv.stateData().state() == TVStateData.TV_STATE.CONNECTED
                        && tv.stateData().powerStatus() && mTV != null) {
                    // The date is formatted as yyyy-MM-dd in the default locale and time zone.
                    // With an empty list, the entry is stored and the event logged. A known id
                    // with a different date gets its date updated, moves to the end of the list,
                    // and the event is logged. A known id with the same date logs nothing. An
                    // unknown id is appended and logged.
                    Date date = new Date();
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                    String newRegisterDate = dateFormat.format(date);

                    PreferenceUtils preference = new PreferenceUtils(mContext);
                    ArrayList<JSONObject> newList = new ArrayList<>();

                    JSONObject obj = new JSONObject();
                    obj.put("id", mTV.getDeviceId());
                    obj.put("date", newRegisterDate);
                    ArrayList<JSONObject> currentlist = preference.getJsonArrayList(idAndDate);

                    if (currentlist == null || currentlist.size() == 0) {
                        newList.add(obj);
                        preference.setJsonArrayList(idAndDate, newList);
                        HashMap<String, String> mapFirebase = new HashMap<>();
                        mapFirebase.put("productType", "paired_" +
                                mTV.getThingsDevice().getData().getFloat("web_os_version") + "_TV");
                        UFirebaseUtils.with(mContext.getApplicationContext())
                                .forLogEvent("event_registrated_product", mapFirebase);
                    } else {
                        try {
                            JSONArray jsonArray = new JSONArray(currentlist);
                            boolean flag = false;
                            // The first entry whose id matches ends the loop, and flag records
                            // that the device was found.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);

                                if (jsonObject.getString("id").equals(mTV.getDeviceId())) {
                                    if (!jsonObject.getString("date").equals(obj.getString("date"))){
                                        currentlist.remove(jsonObject);
                                        jsonObject.put("date", obj.getString("date"));
                                        currentlist.add(jsonObject);
                                        preference.setJsonArrayList(idAndDate, currentlist);
                                        HashMap<String, String> mapFirebase = new HashMap<>();
                                        mapFirebase.put("productType", "paired_" +
                                                mTV.getThingsDevice().getData().getFloat("web_os_version") + "_TV");
                                        UFirebaseUtils.with(mContext.getApplicationContext())
                                                .forLogEvent("event_registrated_product", mapFirebase);
                                    }
                                    flag = true;
                                    break;
                                }
                            }

                            // No entry had this device id, so it is added with today's date and
                            // the event is logged.
                            if(!flag){
                                currentlist.add(obj);
                                preference.setJsonArrayList(idAndDate,currentlist);
                                HashMap<String, String> mapFirebase = new HashMap<>();
                                mapFirebase.put("productType","paired_" +
                                        mTV.getThingsDevice().getData().getFloat("web_os_version") + "_TV");
                                UFirebaseUtils.with(mContext.getApplicationContext())
                                        .forLogEvent("event_registrated_product",mapFirebase);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }
                // Views are refreshed only after both flags are updated. The action bar title
                // follows the device name.
                setEnableStatus();
                getSupportActionBar().setTitle(tv.deviceName());
            }
        });

        // Re-posts the stored mode on every resume, so the dialog and disabled controls match it
        // again. The handler runs the message on the main thread. With the default value 0, no
        // branch matches.
        new Thread() {
            @Override
            public void run() {
                Message message = handler.obtainMessage(aplusMode);
                handler.sendMessage(message);
            }
        }.start();

        if (!dpViewModel.isDisposed()) {
            Log.d(TAG, "dpViewModel is not disposed.");
        }
    }

    /**
     * Restored fragments can attach during super.onCreate, before mProductId has been read from
     * the intent. In that case the saved id is used.
     */
    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        if (mProductId == null) {
            mProductId = getSharedPreferences("productId", Context.MODE_PRIVATE).getString("productId", null);
        }

        if (fragment instanceof TVControlFragment) {
            ((TVControlFragment) fragment).setProductId(mProductId);
            // Attaching the control fragment also asks the shared delegate to refresh channel data
            // for this product.
            SmartTvServiceDelegate.getInstance(getApplicationContext()).refreshChannelData(mProductId, false);
        } else if (fragment instanceof TVNumberFragment) {
            ((TVNumberFragment) fragment).setProductId(mProductId);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listener is removed from the shared service delegate, so callbacks stop reaching
        // this destroyed activity, and the auto-scroll timer ends.
        mService.removeServiceListenerCallback(mServiceListener);
        mServiceListener = null;
        timer.cancel();
    }

    /**
     * The search item is enabled from mButtonEnable, and both items are kept in the overflow menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.tv_remote_menu, menu);

        menu.findItem(R.id.tv_search)
                .setEnabled(mButtonEnable)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        menu.findItem(R.id.tv_setting)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Runs each time the menu is prepared, so the search item follows the latest connection state.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.tv_search)
                .setEnabled(mButtonEnable);
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Search opens the search screen and also sends the search key to the TV. Settings is opened
     * for a result. Home closes this screen. Other items go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isProcessed = true;
        int id = item.getItemId();
        if (id == R.id.tv_search) {
            Intent intent = new Intent(mContext, TVRemoteSearchActivity.class);
            intent.putExtra("productId", mProductId);
            startActivity(intent);
            mController.remoteKeyEvent(KeyEvent.KEYCODE_SEARCH);
        } else if (id == R.id.tv_setting) {
            Intent intent = new Intent(mContext, TVRemoteSettingActivity.class);
            intent.putExtra("productId", mProductId);
            startActivityForResult(intent, SETTING_REQUEST_CODE);
        } else if (id == android.R.id.home) {
            finish();
        } else {
            isProcessed = super.onOptionsItemSelected(item);
        }

        return isProcessed;
    }

    /**
     * Each call replaces the previous listeners, so repeated calls leave one listener per view. OK
     * is sent as KEYCODE_NUMPAD_ENTER.
     */
    private void setNavigatorButtonController() {
        mNavUp.setOnClickListener(v -> mController.remoteKeyEvent(KeyEvent.KEYCODE_DPAD_UP));
        mNavDown.setOnClickListener(v -> mController.remoteKeyEvent(KeyEvent.KEYCODE_DPAD_DOWN));
        mNavCenter.setOnClickListener(v -> mController.remoteKeyEvent(KeyEvent.KEYCODE_NUMPAD_ENTER));
        mNavLeft.setOnClickListener(v -> mController.remoteKeyEvent(KeyEvent.KEYCODE_DPAD_LEFT));
        mNavRight.setOnClickListener(v -> mController.remoteKeyEvent(KeyEvent.KEYCODE_DPAD_RIGHT));
    }

    private void setMediaButtonController() {
        mPlayPause.setOnClickListener(v -> mController.remoteKeyEvent(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
        mPrevious.setOnClickListener(v -> mController.remoteKeyEvent(KeyEvent.KEYCODE_MEDIA_PREVIOUS));
        mNext.setOnClickListener(v -> mController.remoteKeyEvent(KeyEvent.KEYCODE_MEDIA_NEXT));
    }

    /**
     * Needs getColorButtonView to have run after the stub was inflated, because these fields are
     * null before that.
     */
    private void setColorButtonController() {
        mRedLayout.setOnClickListener(v -> mController.remoteKeyEvent(KeyEvent.KEYCODE_PROG_RED));
        mBlueLayout.setOnClickListener(v -> mController.remoteKeyEvent(KeyEvent.KEYCODE_PROG_BLUE));
        mYellowLayout.setOnClickListener(v -> mController.remoteKeyEvent(KeyEvent.KEYCODE_PROG_YELLOW));
        mGreenLayout.setOnClickListener(v -> mController.remoteKeyEvent(KeyEvent.KEYCODE_PROG_GREEN));
        mInfo.setOnClickListener(v -> mController.remoteKeyEvent(KeyEvent.KEYCODE_INFO));
    }

    /**
     * Looks the views up in the inflated color-button layout. findViewById returns null for any id
     * that layout lacks.
     */
    private void getColorButtonView() {
        mRedLayout = findViewById(R.id.tv_remote_button_red_layout);
        mBlueLayout = findViewById(R.id.tv_remote_button_blue_layout);
        mGreenLayout = findViewById(R.id.tv_remote_button_green_layout);
        mYellowLayout = findViewById(R.id.tv_remote_button_yellow_layout);
        mRed = findViewById(R.id.tv_remote_button_red);
        mBlue = findViewById(R.id.tv_remote_button_blue);
        mYellow = findViewById(R.id.tv_remote_button_yellow);
        mGreen = findViewById(R.id.tv_remote_button_green);
        mInfo = findViewById(R.id.tv_remote_info);
    }

    /**
     * All or nothing: if any of the nine views is missing, it only logs and changes none of them.
     */
    private void setButtonEnableStatue(boolean enable) {
        if (mRedLayout != null && mRed != null
                && mBlueLayout != null && mBlue != null
                && mGreenLayout != null && mGreen != null
                && mYellowLayout != null && mYellow != null
                && mInfo != null) {
            mRedLayout.setEnabled(enable);
            mBlueLayout.setEnabled(enable);
            mGreenLayout.setEnabled(enable);
            mYellowLayout.setEnabled(enable);
            mRed.setEnabled(enable);
            mBlue.setEnabled(enable);
            mGreen.setEnabled(enable);
            mYellow.setEnabled(enable);
            mInfo.setEnabled(enable);
        } else {
            Log.e(TAG, "color button layout are not inflated!");
        }

    }

    /**
     * Marks the active pad icon with its focused drawable and the other icon with its plain one.
     */
    private void setDrawable(boolean isTouchpad) {
        if (isTouchpad) {
            mRemoteTouchPad.setImageDrawable(ResourceUtils.getDrawable(
                    mContext, R.drawable.tv_btn_remote_pad_focused));
            mRemoteNavigator.setImageDrawable(ResourceUtils.getDrawable(
                    mContext, R.drawable.tv_btn_remote_navigator));
        } else {
            mRemoteTouchPad.setImageDrawable(ResourceUtils.getDrawable(
                    mContext, R.drawable.tv_btn_remote_pad));
            mRemoteNavigator.setImageDrawable(ResourceUtils.getDrawable(
                    mContext, R.drawable.tv_btn_remote_navigator_focused));
        }
    }

    /** method to make the btnSwitch be displayed in the left of btn_container **/
    public void setAlignParentStart(View view) {
        // New params replace the old ones, so any earlier rules on the handle are dropped. getX is
        // read after setLayoutParams but before the next layout pass, so it is still the old
        // position, and the handle slides from there to the start over 100 ms.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
        view.setLayoutParams(layoutParams);

        TranslateAnimation anim = new TranslateAnimation(
                view.getX(), 0, view.getY(), view.getY());
        anim.setDuration(100);
        anim.setFillBefore(true);
        anim.setFillAfter(false);

        view.startAnimation(anim);
    }


    /** method to make the btnSwitch be displayed in the right of btn_container **/
    public void setAlignParentEnd(View view) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        view.setLayoutParams(layoutParams);

        // The offsets come from the x and width read before the new layout pass. With fillAfter
        // false, the view rests at its laid-out end position once the 100 ms animation finishes.
        TranslateAnimation anim = new TranslateAnimation(
                view.getX() - view.getWidth(), view.getX(), view.getY(), view.getY());
        anim.setDuration(100);
        anim.setFillBefore(true);
        anim.setFillAfter(false);
        view.startAnimation(anim);
    }

    /**
     * Sets every control's enabled state from mButtonEnable, mDisconnected and aplusMode. Each
     * view is null-checked, so this can run before the views are found. Exactly one of the
     * disconnected text and the connected layout is visible. FULLVIEW, TRANSITION and 0 all follow
     * mButtonEnable.
     */
    public void setEnableStatus() {
        if(mDisconnectedTextView!= null) {
            mDisconnectedTextView.setVisibility((mDisconnected || !mButtonEnable) ? View.VISIBLE : View.GONE);
        }
        if (mConnectedLayout != null){
            mConnectedLayout.setVisibility((!mDisconnected && mButtonEnable) ? View.VISIBLE : View.GONE);
        }
        if(mBack!= null){
            mBack.setEnabled(mButtonEnable);
        }
        if(mBtnSwitch != null){
            // In ZEROVIEW and LINEVIEW the switch, touchpad, scroll strip and previous/next stay
            // disabled. Only ZEROVIEW also disables the arrow keys, OK and play/pause.
            if(aplusMode == ZEROVIEW || aplusMode == LINEVIEW){
                mBtnSwitch.setEnabled(false);
            }else{
                mBtnSwitch.setEnabled(mButtonEnable);
            }
        }

        if(mRemoteTouchPad!= null){
            if(aplusMode == ZEROVIEW || aplusMode == LINEVIEW){
                mRemoteTouchPad.setEnabled(false);
            }else{
                mRemoteTouchPad.setEnabled(mButtonEnable);
            }
        }
        // The navigator icon stays usable in LINEVIEW. Only ZEROVIEW disables it.
        if (mRemoteNavigator != null){
            if(aplusMode == ZEROVIEW){
                mRemoteNavigator.setEnabled(false);
            }else{
                mRemoteNavigator.setEnabled(mButtonEnable);
            }
        }
        if(mTouchpad != null){
            if(aplusMode == ZEROVIEW || aplusMode == LINEVIEW){
                mTouchpad.setEnabled(false);
            }else{
                mTouchpad.setEnabled(mButtonEnable);
            }
        }
        if(mScrolbar != null){
            if(aplusMode == ZEROVIEW || aplusMode == LINEVIEW){
                mScrolbar.setEnabled(false);
            }else{
                mScrolbar.setEnabled(mButtonEnable);
            }
        }
        if (mNavUp != null){
            if(aplusMode == ZEROVIEW){
                mNavUp.setEnabled(false);
            }else{
                mNavUp.setEnabled(mButtonEnable);
            }
        }
        if (mNavDown != null){
            if(aplusMode == ZEROVIEW){
                mNavDown.setEnabled(false);
            }else{
                mNavDown.setEnabled(mButtonEnable);
            }
        }

        if (mNavCenter != null){
            if(aplusMode == ZEROVIEW){
                mNavCenter.setEnabled(false);
            }else{
                mNavCenter.setEnabled(mButtonEnable);
            }
        }
        if (mNavLeft != null){
            if(aplusMode == ZEROVIEW){
                mNavLeft.setEnabled(false);
            }else{
                mNavLeft.setEnabled(mButtonEnable);
            }
        }
        if (mNavRight != null){
            if(aplusMode == ZEROVIEW){
                mNavRight.setEnabled(false);
            }else{
                mNavRight.setEnabled(mButtonEnable);
            }
        }
        if(mPrevious != null){
            if(aplusMode == ZEROVIEW || aplusMode == LINEVIEW){
                mPrevious.setEnabled(false);
            }else{
                mPrevious.setEnabled(mButtonEnable);
            }
        }
        if (mPlayPause != null){
            if(aplusMode == ZEROVIEW){
                mPlayPause.setEnabled(false);
            }else{
                mPlayPause.setEnabled(mButtonEnable);
            }
        }
        if(mNext != null){
            if(aplusMode == ZEROVIEW || aplusMode == LINEVIEW){
                mNext.setEnabled(false);
            }else{
                mNext.setEnabled(mButtonEnable);
            }
        }

    }

    /**
     * A RESULT_OK from settings closes this screen as well. The permission extras are checked for
     * any request code. If RECORD_AUDIO is among the granted permissions, voice is turned on in
     * the controller.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == SETTING_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            finish();
        }

        if (data != null) {
            ArrayList<String> granted = data.getStringArrayListExtra("com.misalor.nuts.EXTRA_GRANTED_PERMISSIONS");
            data.getStringArrayListExtra("com.misalor.nuts.EXTRA_DENIED_PERMISSIONS");

            if (granted != null && granted.contains(Manifest.permission.RECORD_AUDIO)) {
                mController.setVoicePower(true);
            }
        }
    }


    /**
     * Maps pager positions to the two fragments, swapping them for right-to-left languages. While
     * creating each page it also labels the matching indicator tab for accessibility, using
     * tv_accessibility_tab with the position and a page count of 2.
     */
    class RemotePagerAdapter extends FragmentPagerAdapter {

        public RemotePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            // FragmentPagerAdapter calls getItem only for a page it has not created yet, so tab
            // labelling here runs once per new page.
            Fragment fragment = null;
            switch (i) {
                case 0:
                    String title0 = null;
                    String description0 = null;
                    if (Utility.isRTLLanguage(mContext)) {
                        title0 = getResources().getString(R.string.tv_accessibility_number_panel);
                        description0 = getResources().getString(R.string.tv_accessibility_tab, 2, 2);
                    } else {
                        title0 = getResources().getString(R.string.tv_accessibility_control_panel);
                        description0 = getResources().getString(R.string.tv_accessibility_tab, 1, 2);
                    }
                    TabLayout.Tab tab1 = mIndicator.getTabAt(0);
                    // The indicator's first child is treated as the tab strip, and its child i as
                    // the view of tab i. The label is applied only if that tab already exists.
                    if (tab1 != null) {
                        ((LinearLayout) mIndicator.getChildAt(0)).getChildAt(0).setContentDescription(title0 + " " + description0);

                        /** change the background of indicator through indicator_selector which is customized for accessibility **/
                        ((LinearLayout) mIndicator.getChildAt(0)).getChildAt(0).setBackgroundResource(R.drawable.tv_indicator_selector_left);
                        mSetIndicator = true;
                    }
                    fragment = Utility.isRTLLanguage(mContext) ? mNumberFragment : mControlFragment;
                    break;
                case 1:
                    String title1 = null;
                    String description1 = null;
                    if (Utility.isRTLLanguage(mContext)) {
                        title1 = getResources().getString(R.string.tv_accessibility_control_panel);
                        description1 = getResources().getString(R.string.tv_accessibility_tab, 1, 2);
                    } else {
                        title1 = getResources().getString(R.string.tv_accessibility_number_panel);
                        description1 = getResources().getString(R.string.tv_accessibility_tab, 2, 2);
                    }

                    TabLayout.Tab tab2 = mIndicator.getTabAt(1);
                    if (tab2 != null) {
                        ((LinearLayout) mIndicator.getChildAt(0)).getChildAt(1).setContentDescription(title1 + " " + description1);

                        /** change the background of indicator through indicator_selector which is customized for accessibility **/
                        ((LinearLayout) mIndicator.getChildAt(0)).getChildAt(1).setBackgroundResource(R.drawable.tv_indicator_selector_right);
                        mSetIndicator = true;
                    }
                    fragment = Utility.isRTLLanguage(mContext) ? mControlFragment : mNumberFragment;
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return PAGE_COUNT;
        }

        /**
         * Fallback labelling for when getItem set no label, for example because the tabs did not
         * exist yet. It labels the tabs in left-to-right order, control panel first, whatever the
         * language.
         */
        @Override
        public void finishUpdate(ViewGroup container) {
            super.finishUpdate(container);
            if (!mSetIndicator) {
                String title1 = getResources().getString(R.string.tv_accessibility_control_panel);
                String description1 = getResources().getString(R.string.tv_accessibility_tab, 1, 2);

                TabLayout.Tab tab1 = mIndicator.getTabAt(0);

                if (tab1 != null) {
                    ((LinearLayout) mIndicator.getChildAt(0)).getChildAt(0).setContentDescription(title1 + " " + description1);
                    /** change the background of indicator through indicator_selector which is customized for accessibility **/
                    ((LinearLayout) mIndicator.getChildAt(0)).getChildAt(0).setBackgroundResource(R.drawable.tv_indicator_selector_left);
                    mSetIndicator = true;
                }

                String title2 = getResources().getString(R.string.tv_accessibility_number_panel);
                String description2 = getResources().getString(R.string.tv_accessibility_tab, 2, 2);

                TabLayout.Tab tab2 = mIndicator.getTabAt(1);
                if (tab2 != null) {
                    ((LinearLayout) mIndicator.getChildAt(0)).getChildAt(1).setContentDescription(title2 + " " + description2);
                    /** change the background of indicator through indicator_selector which is customized for accessibility **/
                    ((LinearLayout) mIndicator.getChildAt(0)).getChildAt(1).setBackgroundResource(R.drawable.tv_indicator_selector_right);
                    mSetIndicator = true;
                }
            }
        }
    }


    /**
     * Callbacks from the service delegate. onConnected moves view work onto the UI thread with
     * runOnUiThread, and onDeviceFeatureUpdated sends messages to the handler.
     */
    ServiceListenerCallback mServiceListener = new ServiceListenerCallback() {
        @Override
        public void onConnected(ApiClient apiClient) {
            // Acts only when the client reports CLIENT_CONNECTED. mTV is set here so the
            // registration logging in onResume can use it.
            if (apiClient.getClientStatus() == ApiClientHandler.CLIENT_CONNECTED) {
                mTV = mService.getDevice(mProductId);
                boolean isJP = false;

                if (mTV != null) {
                    isJP = "JP".equals(mTV.getThingsDevice().getCountry());
                }

                // Once the client is ready, the color-button layout is chosen again from the
                // device's country, unless onCreate has already inflated the stub.
                mViewStub = findViewById(R.id.color_button_layout);
                if (mViewStub == null) return;
                mViewStub.setLayoutResource(isJP ? R.layout.tv_color_button_jp : R.layout.tv_color_button);
                // Inflation and the steps that depend on it run together on the UI thread: find
                // the views, bind their keys, then apply the current enable state.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mViewStub.inflate();
                        getColorButtonView();
                        setColorButtonController();
                        setButtonEnableStatue(mButtonEnable);
                    }
                });
            }
        }

        @Override
        public void onDeviceFeatureUpdated(
                int serviceType, String deviceId, DeviceFeature.Feature deviceFeature) {
            // Only Mode features are handled. The value is stored in aplusMode before the message
            // is sent, so the setEnableStatus call the handler makes sees the new mode. Unknown
            // values go out as TRANSITION.
            if (deviceFeature.getThingsFeature() instanceof ThingsFeature.Mode) {
                ThingsFeature.Mode mode = (ThingsFeature.Mode) deviceFeature.getThingsFeature();
                ThingsFeature.ModeValue modeValue = mode.getValue();
                ThingsFeature.ModeValue.TV tv = modeValue.getTvValue();
                int tvMode = tv.getValue();
                aplusMode = tvMode;

                if (tvMode == ZEROVIEW) {
                    new Thread() {
                        @Override
                        public void run() {
                            Message message = handler.obtainMessage(ZEROVIEW);
                            handler.sendMessage(message);
                        }
                    }.start();
                } else if (tvMode == LINEVIEW) {
                    new Thread() {
                        @Override
                        public void run() {
                            Message message = handler.obtainMessage(LINEVIEW);
                            handler.sendMessage(message);
                        }
                    }.start();
                } else if (tvMode == FULLVIEW) {
                    new Thread() {
                        @Override
                        public void run() {
                            Message message = handler.obtainMessage(FULLVIEW);
                            handler.sendMessage(message);
                        }
                    }.start();
                } else {
                    new Thread() {
                        @Override
                        public void run() {
                            Message message = handler.obtainMessage(TRANSITION);
                            handler.sendMessage(message);
                        }
                    }.start();
                }
            }
        }
    };

    /**
     * Returns the view model created in onCreate. It is null before onCreate has run.
     */
    public TVRemoteViewModel getViewModel() {
        return mViewModel;
    }
}
