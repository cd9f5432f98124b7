/*
 * Shows the full details of one TV guide programme from values passed in the launching Intent, and
 * lets the user set or cancel a reminder for it or switch the TV to its channel. Setting a
 * reminder inserts a database row, stores a request code and schedules two exact alarm broadcasts,
 * one five minutes before the start and one at the start. Cancelling rebuilds the same broadcast
 * intents from the stored request code, cancels them and deletes the row. Which buttons show is
 * decided by updateBottomButton, which runs after the reminder lookup in onResume and on every
 * device or power update while the screen is resumed. Database and alarm work runs off the UI
 * thread, and view changes are posted back to it.
 */
package com.lge.conv.thingstv.epg;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.lge.conv.thingstv.R;
import com.lge.conv.thingstv.database.TVDatabase;
import com.lge.conv.thingstv.database.dao.ReminderDao;
import com.lge.conv.thingstv.database.entities.TVReminder;
import com.lge.conv.thingstv.database.entities.TVReminderType;
import com.lge.conv.thingstv.smarttv.Device;
import com.lge.conv.thingstv.smarttv.DeviceFeature;
import com.lge.conv.thingstv.smarttv.DeviceInfo;
import com.lge.conv.thingstv.smarttv.ServiceListenerCallback;
import com.lge.conv.thingstv.smarttv.SmartTvServiceDelegate;
import com.lge.conv.thingstv.smarttv.ThinQThemeToolbar;
import com.lge.conv.thingstv.smarttv.ThingsResultCallback;
import com.lge.conv.thingstv.ui.base.BaseActivity;
import com.lge.lms.things.ThingsFeature;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Expects its data as Intent extras (titles, channel, times, thumbnail, age grade, device and
 * programme ids) and keeps them in fields for the reminder, alarm and share actions.
 */
public class EPGProgramDetailActivity extends BaseActivity {

    private final static String TAG = EPGProgramDetailActivity.class.getSimpleName();
    /**
     * Both patterns are skeletons for DateFormat.getBestDateTimePattern, which reorders them for
     * the current locale; when the device uses 24-hour time, "HH:mm" is used in place of
     * TIME_PATTERN.
     */
    private static final String TIME_PATTERN = "aa h:mm";
    private static final String DATE_PATTERN = "EEE, MMM d, yyyy";
    /**
     * Age grades arrive as strings in "age_grade" and are compared as strings; "-1" hides the
     * rating icon, and the other values pick a drawable and an accessibility label.
     */
    private static final String AGE_ALL = "0";
    private static final String AGE_12 = "12";
    private static final String AGE_15 = "15";
    private static final String AGE_18 = "18";
    private static final String AGE_19 = "19";
    private static final String AGE_UNKNOWN = "-1";

    /**
     * Bundle key under which mIsReminderOptionDialogShown survives recreation through
     * onSaveInstanceState and onCreate.
     */
    private static final String KEY_SHOWN_REMINDER_OPTION_DIALOG = "shown_reminder_option_dialog";
    private ThinQThemeToolbar mToolbar;
    private String mDeviceId;
    private String mEpisode;
    private String mSubTitle;
    private String mChannelId;
    private String mChannelNo;
    private String mChannelName;
    private String mChannelType;
    private String mTitle;
    private String mProgramId;
    private String mCasting;
    private String mDescription;
    private String mAge;
    private String mThumbUrl;
    private AlarmManager mAlarmManager;

    /**
     * Start and end of the programme in epoch milliseconds; they default to 0 when the extra is
     * missing, which puts the programme in the past and hides the button bar.
     */
    private long mStartTimeL, mEndTimeL;
    private String mStartTime, mEndTime;
    private Calendar mStartCalendar, mEndCalendar;
    private boolean mIsReminderOptionDialogShown;
    /**
     * Created once by setAlarmPendingIntent and reused by later startReminderAlarm calls; their
     * request codes are id and id + 1.
     */
    private PendingIntent mBeforePendingIntent, mOnTimePendingIntent;
    private LinearLayout mButtonBar;
    private Button mReminderButton, mReminderCancelButton, mWatchingTVButton;
    private TextView mChannelNameTextView, mChannelNumberTextView;
    private TextView mActorTextView, mDescriptionTextView;
    private TextView mSubTitleTextView;
    private TextView mDateTextView, mTimeTextView;
    private ImageView mAgeImageView, mThumb;

    private Context mContext;
    private SmartTvServiceDelegate mSmartTvService;
    private ReminderDao mReminderDao;
    private BottomButtonAsyncTask mBottomButtonAsyncTask;
    private RemoveReminderAsyncTask mRemoveReminderAsyncTask;
    /**
     * Reminder row for this device and programme, loaded by BottomButtonAsyncTask; non-null means
     * a reminder exists, so the cancel button is offered instead of the set button.
     */
    private TVReminder mReminderItem;

    //device info
    private Device mTV;
    /**
     * Compared with DeviceInfo.Device.CONNECTION_STATE_CONNECTED to decide whether the watch
     * button is enabled.
     */
    private int mTVConnectionState;

    // feature
    private DeviceFeature.Power mPower;
    /**
     * Found among the device features in onCreate; while it is null, the watch button does
     * nothing.
     */
    private ThingsFeature.Channel mChannelFeature;

    /**
     * Registered in onResume and removed in onPause, so updates reach the buttons only while the
     * screen is resumed.
     */
    private final ServiceListenerCallback mServiceListener = new ServiceListenerCallback() {
        @Override
        public void onDeviceUpdated(int serviceId, Device device) {
            // Updates for other devices are ignored; only the TV this screen was opened for
            // changes the connection state.
            if (mTV != null) {
                if (mTV.getDeviceId().equals(device.getDeviceId())) {
                    mTVConnectionState = device.getConnectionState();
                    // The listener touches views through updateBottomButton, so the call is posted
                    // to the UI thread.
                    runOnUiThread(() -> updateBottomButton());
                }
            }
        }

        @Override
        public void onDeviceFeatureUpdated(int serviceId, String deviceId, DeviceFeature.Feature feature) {
            if (mTV != null && mTV.getDeviceId().equals(deviceId)) {
                // Only power changes matter here, because the watch button is enabled only while
                // power is not OFF.
                if (feature instanceof DeviceFeature.Power) {
                    mPower = (DeviceFeature.Power) feature;
                    runOnUiThread(() -> updateBottomButton());
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context is used for the database, alarms, Glide and toasts, so none of
        // them holds on to this activity.
        mContext = getApplicationContext();

        Intent intent = getIntent();
        mTitle = intent.getStringExtra("detail_title");

        setContentView(R.layout.tv_activity_epgprogram_detail);

        // Restores the flag saved by onSaveInstanceState when the activity is recreated.
        if (savedInstanceState != null) {
            mIsReminderOptionDialogShown = savedInstanceState.getBoolean(KEY_SHOWN_REMINDER_OPTION_DIALOG);
        }
        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_CUSTOM);
        }
        setTitle(mTitle);

        View customView = LayoutInflater.from(this).inflate(R.layout.tv_epg_detail_actionbar, null);
        mAgeImageView = customView.findViewById(R.id.detail_age);
        TextView detailTitle = customView.findViewById(R.id.detail_title);
        detailTitle.setText(mTitle);
        // The custom view holds the title and age icon in the action bar in place of the standard
        // title.
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(customView);

        mReminderDao = TVDatabase.getInstance(mContext).reminderDao();
        mAlarmManager = (AlarmManager) mContext.getSystemService(ALARM_SERVICE);
        mEpisode = intent.getStringExtra("detail_episode");
        mSubTitle = intent.getStringExtra("detail_subtitle");
        mChannelId = intent.getStringExtra("detail_channel_id");
        mChannelNo = intent.getStringExtra("detail_channel_no");
        mChannelName = intent.getStringExtra("detail_channel_name");
        mChannelType = intent.getStringExtra("detail_channel_type");
        mCasting = intent.getStringExtra("detail_casting");
        mDescription = intent.getStringExtra("detail_description");
        mDeviceId = intent.getStringExtra("device_id");
        mProgramId = intent.getStringExtra("program_id");
        mStartTimeL = intent.getLongExtra("detail_start_time", 0);
        mEndTimeL = intent.getLongExtra("detail_end_time", 0);
        mThumbUrl = intent.getStringExtra("detail_thumb");
        mAge = intent.getStringExtra("age_grade");
        // Values other than the six listed codes leave the icon visible with no image or label set
        // here.
        if (AGE_UNKNOWN.equals(mAge)) {
            mAgeImageView.setVisibility(View.GONE);
        } else {
            mAgeImageView.setVisibility(View.VISIBLE);
            if (AGE_ALL.equals(mAge)) {
                mAgeImageView.setImageResource(R.drawable.tv_img_epg_age_00);
                mAgeImageView.setContentDescription(getResources().getString(R.string.tv_accessibility_epg_rate, Integer.valueOf(AGE_ALL)));
            } else if (AGE_12.equals(mAge)) {
                mAgeImageView.setImageResource(R.drawable.tv_img_epg_age_12);
                mAgeImageView.setContentDescription(getResources().getString(R.string.tv_accessibility_epg_rate, Integer.valueOf(AGE_12)));
            } else if (AGE_15.equals(mAge)) {
                mAgeImageView.setImageResource(R.drawable.tv_img_epg_age_15);
                mAgeImageView.setContentDescription(getResources().getString(R.string.tv_accessibility_epg_rate, Integer.valueOf(AGE_15)));
            } else if (AGE_18.equals(mAge)) {
                mAgeImageView.setImageResource(R.drawable.tv_img_epg_age_18);
                mAgeImageView.setContentDescription(getResources().getString(R.string.tv_accessibility_epg_rate, Integer.valueOf(AGE_18)));
            } else if (AGE_19.equals(mAge)) {
                mAgeImageView.setImageResource(R.drawable.tv_img_epg_age_19);
                mAgeImageView.setContentDescription(getResources().getString(R.string.tv_accessibility_epg_rate, Integer.valueOf(AGE_19)));
            }
        }

        mSmartTvService = SmartTvServiceDelegate.getInstance(mContext);
        // The device is looked up by the id from the Intent; if it is unknown, the connection
        // state, channel feature and power stay at their defaults.
        mTV = mSmartTvService.getDevice(mDeviceId);
        if (mTV != null) {
            mTVConnectionState = mTV.getConnectionState();
            for (DeviceFeature.Feature feature : mTV.getFeatures()) {
                // The channel feature is checked through its wrapped ThingsFeature, while power is
                // matched on the DeviceFeature wrapper itself.
                if (feature.getThingsFeature() instanceof ThingsFeature.Channel) {
                    mChannelFeature = (ThingsFeature.Channel) feature.getThingsFeature();
                } else  if (feature instanceof DeviceFeature.Power) {
                    mPower = (DeviceFeature.Power) feature;
                }
            }
        }

        mSubTitleTextView = (TextView) findViewById(R.id.detail_subtitle);
        String programTitle = "";
        // An episode of "0" means no episode number; for example, episode "3" with subtitle
        // "Pilot" gives "[ Episode 3 ]  Pilot", and "0" with an empty subtitle falls back to the
        // main title.
        if (mEpisode.equals("0") && mSubTitle.isEmpty()) {
            programTitle += mTitle;
        } else {
            if(!mEpisode.equals("0")) {
                programTitle += "[ Episode " + mEpisode + " ]  ";
            }
            if(!mSubTitle.isEmpty()) {
                programTitle += mSubTitle;
            }
        }
        mSubTitleTextView.setText(programTitle);

        mDateTextView = findViewById(R.id.detail_date);
        mTimeTextView = findViewById(R.id.detail_time);
        final Locale locale = getResources().getConfiguration().locale;
        // The date always uses the locale's form of "EEE, MMM d, yyyy"; the time follows the
        // device's 12- or 24-hour setting.
        SimpleDateFormat simpleDateFormatDate = new SimpleDateFormat(DateFormat.getBestDateTimePattern(locale, DATE_PATTERN));
        SimpleDateFormat simpleDateFormatTime = new SimpleDateFormat(DateFormat.getBestDateTimePattern(locale, DateFormat.is24HourFormat(mContext) ? "HH:mm" : TIME_PATTERN));
        mStartCalendar = Calendar.getInstance();
        mStartCalendar.setTimeInMillis(mStartTimeL);
        mStartTime = simpleDateFormatTime.format(mStartCalendar.getTime());
        mEndCalendar = Calendar.getInstance();
        mEndCalendar.setTimeInMillis(mEndTimeL);
        mEndTime = simpleDateFormatTime.format(mEndCalendar.getTime());

        // The date shown is that of the start time only, even if the programme ends on the next
        // day.
        String date = simpleDateFormatDate.format(mStartCalendar.getTime());
        String time = mStartTime + " ~ " + mEndTime;
        mDateTextView.setText(date);
        mTimeTextView.setText(time);

        mChannelNameTextView = findViewById(R.id.detail_ch_name);
        mChannelNumberTextView = findViewById(R.id.detail_ch_num);
        mChannelNameTextView.setText(mChannelName);
        mChannelNumberTextView.setText(mChannelNo);
        mChannelNumberTextView.setContentDescription(getResources().getString(R.string.tv_sp_mtv_tvlist_tabch)
                + " " + mChannelNo);

        mActorTextView = findViewById(R.id.detail_actor);
        // A null or empty cast list shows the shared "no info" text; the description uses the same
        // rule.
        mActorTextView.setText(mCasting != null ? (!mCasting.isEmpty() ? mCasting : getResources().getString(R.string.tv_no_info)) : getResources().getString(R.string.tv_no_info));
        mDescriptionTextView = findViewById(R.id.detail_description);
        mDescriptionTextView.setText(mDescription != null ? (!mDescription.isEmpty() ? mDescription : getResources().getString(R.string.tv_no_info)) : getResources().getString(R.string.tv_no_info));

        mThumb = findViewById(R.id.detail_thumb);
        if (mThumbUrl != null) {
            // Glide loads the thumbnail asynchronously; if the load fails, the listener hides the
            // image view so no empty box is left.
            Glide.with(mContext).load(Uri.parse(mThumbUrl)).listener(new RequestListener<Uri, GlideDrawable>() {
                @Override
                public boolean onException(Exception e, Uri model, Target<GlideDrawable> target, boolean isFirstResource) {
                    Log.d(TAG, "program thumbnail load exception! " + e);
                    mThumb.setVisibility(View.GONE);
                    // Returning false lets Glide go on with its normal failure handling after the
                    // view has been hidden.
                    return false;
                }

                @Override
                public boolean onResourceReady(GlideDrawable resource, Uri model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    return false;
                }
            }).into(mThumb);

        } else {
            mThumb.setVisibility(View.GONE);
        }

        mButtonBar = findViewById(R.id.button_bar);
        mReminderButton = findViewById(R.id.reminder);
        mReminderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guards against a second tap after finish() has already been called.
                if (isFinishing()) {
                    return;
                }
                long currentTimeL = System.currentTimeMillis();
                // A reminder is stored only for a programme that has not started yet; in either
                // case the screen closes right away.
                if (mStartTimeL > currentTimeL) {
                    // Insert and alarm scheduling run on a background thread; startReminderAlarm
                    // posts its toast to the UI thread for that reason.
                    AsyncTask.execute(() -> {
                        TVReminder reminder = new TVReminder(mDeviceId, mProgramId, mTitle, mEpisode, mSubTitle, mStartTimeL, mEndTimeL, mChannelId, mChannelNo, mChannelName, mChannelType, TVReminderType.NOTI_ONLY.getValue(), 0, 0);
                        mReminderDao.insert(reminder);
                        Log.d(TAG, "insert product ! " + mProgramId);
                        startReminderAlarm();
                    });
                }
                // finish() is called without waiting for the background insert, which carries on
                // after the screen has closed.
                finish();
            }
        });

        mReminderCancelButton = findViewById(R.id.reminder_cancel);
        mReminderCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                long currentTimeL = System.currentTimeMillis();
                // Cancelling is only possible before the start; the task deletes the row and then
                // closes the screen itself.
                if (mStartTimeL > currentTimeL) {
                    mRemoveReminderAsyncTask = new RemoveReminderAsyncTask();
                    mRemoveReminderAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        });

        mWatchingTVButton = findViewById(R.id.watching_tv);
        mWatchingTVButton.setOnClickListener(view -> {
            if (mChannelFeature != null) {
                // The channel is found by matching mChannelId against the TV's channel list; if no
                // entry matches, index stays -1 and nothing is sent.
                List<ThingsFeature.ChannelValue> value = mSmartTvService.getChannels(mChannelFeature, mTV.getDeviceId());
                int index = -1;
                for (int i = 0; i < value.size(); i++) {
                    if (mChannelId.equals(value.get(i).getId())) {
                        index = i;
                        break;
                    }
                }
                if(index != -1) {
                    // The chosen channel is set on the shared feature object before control sends
                    // it to the TV.
                    mChannelFeature.setValue(value.get(index));
                    mSmartTvService.control(mTV.getDeviceId(), mChannelFeature, new ThingsResultCallback() {
                        @Override
                        public void onThingsResult(boolean success, int reason) {
                            Log.d(TAG, "Change Channel : " + success + ", reason: " + reason);
                            // The screen closes only when the TV reports success; on failure the
                            // reason is just logged.
                            if (success) finish();
                        }
                    });
                }
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new task is made on each resume because an AsyncTask can run only once; it reloads the
        // reminder row and then refreshes the buttons.
        mBottomButtonAsyncTask = new BottomButtonAsyncTask();
        mBottomButtonAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        mSmartTvService.registerServiceListenerCallback(mServiceListener);

        // The time text is formatted again so that a change to the 24-hour setting made while the
        // screen was away shows on return.
        final Locale locale = getResources().getConfiguration().locale;
        SimpleDateFormat simpleDateFormatTime = new SimpleDateFormat(DateFormat.getBestDateTimePattern(locale, DateFormat.is24HourFormat(mContext) ? "HH:mm" : TIME_PATTERN));
        mStartTime = simpleDateFormatTime.format(mStartCalendar.getTime());
        mEndTime = simpleDateFormatTime.format(mEndCalendar.getTime());
        String time = mStartTime + " ~ " + mEndTime;
        mTimeTextView.setText(time);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancelling stops onPostExecute from running, so the buttons are not updated after the
        // screen has paused.
        mBottomButtonAsyncTask.cancel(true);
        mSmartTvService.removeServiceListenerCallback(mServiceListener);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(KEY_SHOWN_REMINDER_OPTION_DIALOG, mIsReminderOptionDialogShown);
    }

    private void setAlarmPendingIntent() {
        // Alarm PendingIntent
        int id = (int) (new Date().getTime() / 1000 % Integer.MAX_VALUE);
        // The code is stored in the reminder row so RemoveReminderAsyncTask can rebuild matching
        // PendingIntents later.
        mReminderDao.setRequestCode(mDeviceId, mProgramId,id);
        Log.d(TAG, "set id: " + id + ", programId: " + mProgramId + ", channel: " + mChannelNo);

        Intent alarmIntent = new Intent();
        alarmIntent.setAction("com.misalor.nuts.action.REMINDER_START");
        alarmIntent.setPackage(this.getPackageName());
        alarmIntent.putExtra("forwardAction", "com.lge.conv.thingstv.action.REMINDER_TV_START");
        alarmIntent.putExtra("device_id", mDeviceId);
        alarmIntent.putExtra("detail_channel_id", mChannelId);
        alarmIntent.putExtra("detail_channel_no", mChannelNo);
        alarmIntent.putExtra("detail_channel_type", mChannelType);
        alarmIntent.putExtra("program_id", mProgramId);
        alarmIntent.putExtra("program_title", mTitle);
        // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with the same request code and
        // intent, so stale extras are not reused.
        mBeforePendingIntent = PendingIntent.getBroadcast(mContext, id, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        // Both alarms share the same extras except this flag, which tells the receiver which of
        // the two broadcasts fired; the Intent is changed only after the first PendingIntent is
        // built.
        alarmIntent.putExtra("reminder_on_time", true);
        mOnTimePendingIntent = PendingIntent.getBroadcast(mContext, id + 1, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    private void startReminderAlarm() {
        // The PendingIntents and request code are created only on the first call; later calls
        // reuse them.
        if (mBeforePendingIntent == null || mOnTimePendingIntent == null) {
            setAlarmPendingIntent();
        }

        if (mAlarmManager != null) {
            // The first alarm fires this many milliseconds before the start; for example, a start
            // at 10:00 gives an alarm at 9:55.
            final int before_min = 300000; //5*60*1000 ms
            // On API 23 and up, setExactAndAllowWhileIdle lets the alarms fire while the device is
            // dozing; older versions use setExact.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)  {
                mAlarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, mStartTimeL - before_min, mBeforePendingIntent);
                mAlarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, mStartTimeL, mOnTimePendingIntent);
            } else {
                mAlarmManager.setExact(AlarmManager.RTC_WAKEUP, mStartTimeL - before_min, mBeforePendingIntent);
                mAlarmManager.setExact(AlarmManager.RTC_WAKEUP, mStartTimeL, mOnTimePendingIntent);
            }

            // The toast is posted to the UI thread because this method runs on the background
            // thread started by the reminder button.
            runOnUiThread(() -> Toast.makeText(mContext, getResources().getString(R.string.tv_reminder_scheduled), Toast.LENGTH_SHORT).show());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.tv_epg_reminder_detail_menu, menu);
        MenuItem shareButton = menu.findItem(R.id.btn_share);
        // Forces the share item into the toolbar instead of the overflow menu.
        shareButton.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.btn_share:
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra(Intent.EXTRA_TITLE, mTitle);
                intent.putExtra(Intent.EXTRA_SUBJECT, mTitle);
                StringBuilder contents = new StringBuilder();
                contents.append(mTitle);
                // The subtitle line is left out when it equals the title, which is the case when
                // there was no episode and no subtitle.
                if (! mTitle.equals(mSubTitleTextView.getText())) {
                    contents.append("\n").append(mSubTitleTextView.getText());
                }
                contents.append("\n").append(mDateTextView.getText());
                contents.append("\n").append(mTimeTextView.getText());
                contents.append("\n").append(mChannelNameTextView.getText());
                contents.append("\n").append(mChannelNumberTextView.getText());
                intent.putExtra(Intent.EXTRA_TEXT, contents.toString());
                intent.setType("text/plain");
                startActivity(Intent.createChooser(intent, mContext.getResources().getString(R.string.tv_reminder_share)));
                break;
        }

        return true;
    }

    /**
     * The button bar has three states. Before the start it shows set or cancel, depending on
     * whether a reminder row exists. During [start, end) it shows only the watch button. After the
     * end it is hidden. The watch button is enabled only when the TV is connected and power is not
     * OFF.
     */
    private void updateBottomButton() {
        long currentTimeL = System.currentTimeMillis();
        if (mStartTimeL > currentTimeL) {
            mButtonBar.setVisibility(View.VISIBLE);
            if (mReminderItem != null) {
                mReminderButton.setVisibility(View.GONE);
                mReminderCancelButton.setVisibility(View.VISIBLE);
            } else {
                mReminderCancelButton.setVisibility(View.GONE);
                mReminderButton.setVisibility(View.VISIBLE);
            }
        } else if (mStartTimeL <= currentTimeL && currentTimeL < mEndTimeL) {
            mButtonBar.setVisibility(View.VISIBLE);
            mReminderCancelButton.setVisibility(View.GONE);
            mReminderButton.setVisibility(View.GONE);
            mWatchingTVButton.setVisibility(View.VISIBLE);
            // Connection state comes from device updates and power from feature updates; both must
            // allow it before the user can switch channels.
            if (mTVConnectionState == DeviceInfo.Device.CONNECTION_STATE_CONNECTED && mPower.getValue() != DeviceFeature.PowerValue.OFF) {
                mWatchingTVButton.setEnabled(true);
            } else {
                mWatchingTVButton.setEnabled(false);
            }
        } else {
            mButtonBar.setVisibility(View.GONE);
        }
    }

    public class BottomButtonAsyncTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            // The query runs on a pool thread so the database is not read on the UI thread; the
            // result is used only in onPostExecute.
            mReminderItem = mReminderDao.getTVReminderByDeviceId(mDeviceId, mProgramId);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs on the UI thread after the query, so the button bar reflects whether a reminder
            // row exists.
            updateBottomButton();
        }
    }

    public class RemoveReminderAsyncTask extends AsyncTask<Void, Void, Void> {
        TVReminder reminderItem;

        @Override
        protected Void doInBackground(Void... params) {
            // The row is looked up again at cancel time instead of using mReminderItem, so the
            // stored request code is current.
            reminderItem = mReminderDao.getTVReminderByDeviceId(mDeviceId, mProgramId);
            if (reminderItem != null) {
                int code = reminderItem.requestCode;
                // Only a positive stored request code is used to rebuild the PendingIntents;
                // otherwise only the row is deleted.
                if (code > 0) {
                    Intent intent = new Intent();
                    intent.setAction("com.misalor.nuts.action.REMINDER_START");
                    intent.setPackage(getPackageName());
                    intent.putExtra("forwardAction", "com.lge.conv.thingstv.action.REMINDER_TV_START");
                    intent.putExtra("device_id", mDeviceId);
                    intent.putExtra("detail_channel_id", mChannelId);
                    intent.putExtra("detail_channel_no", mChannelNo);
                    intent.putExtra("detail_channel_type", mChannelType);
                    intent.putExtra("program_id", mProgramId);
                    intent.putExtra("program_title", mTitle);
                    // The rebuilt intent has the same action, package and request codes (code and
                    // code + 1) as in setAlarmPendingIntent, and PendingIntent matching ignores
                    // extras, so these refer to the scheduled alarms.
                    PendingIntent beforeSender = PendingIntent.getBroadcast(mContext, code, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    PendingIntent onTimeSender = PendingIntent.getBroadcast(mContext, code+1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    if (mAlarmManager != null) {
                        if (beforeSender != null) {
                            mAlarmManager.cancel(beforeSender);
                            // The alarm is removed from AlarmManager and the PendingIntent itself
                            // is then cancelled.
                            beforeSender.cancel();
                        }
                        if (onTimeSender != null) {
                            mAlarmManager.cancel(onTimeSender);
                            onTimeSender.cancel();
                        }
                    }
                }
                // The row is deleted even when no alarm could be rebuilt, so the set button shows
                // again next time.
                mReminderDao.delete(reminderItem);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // The toast and finish are skipped if the screen is already closing or gone by the
            // time the background work ends.
            if (isFinishing() || isDestroyed()){
                return;
            }
            Toast.makeText(mContext, getResources().getString(R.string.tv_reminder_canceled), Toast.LENGTH_SHORT).show();
            finish();
        }
    }
}
