/*
 * Shows a TV program guide for one TV, chosen by the "device_id" extra, as a timetable spanning
 * today and the next two days, plus a title search over the loaded programs. Channel data comes
 * from the Channel feature of the device held by SmartTvServiceDelegate, and reminder data comes
 * from ReminderDao. mChannelScheduleHandler serializes all timetable redraws on the main thread. A
 * per-minute Timer moves the on-air marker and refreshes reminders. The prev/next buttons post
 * day-change messages to that handler. Search mode swaps the action bar for a text field and hides
 * the timetable, and Back or Home leaves it before leaving the screen.
 */
package com.lge.conv.thingstv.epg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lge.conv.thingstv.R;
import com.lge.conv.thingstv.database.TVDatabase;
import com.lge.conv.thingstv.database.dao.ReminderDao;
import com.lge.conv.thingstv.dialog.ThinQDialog;
import com.lge.conv.thingstv.plugin.PluginReceiver;
import com.lge.conv.thingstv.smarttv.Device;
import com.lge.conv.thingstv.smarttv.ServiceListenerCallback;
import com.lge.conv.thingstv.smarttv.SmartTvServiceDelegate;
import com.lge.conv.thingstv.smarttv.ThinQThemeToolbar;
import com.lge.conv.thingstv.ui.base.BaseActivity;
import com.lge.conv.thingstv.ui.base.OnSingleItemClickListener;
import com.lge.conv.thingstv.utils.CountryAndLangUtils;
import com.lge.conv.thingstv.utils.IntentUtils;
import com.lge.conv.thingstv.utils.Utility;
import com.lge.lms.common.api.ApiClient;
import com.lge.lms.things.ThingsDevice;
import com.lge.lms.things.ThingsFeature;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class EPGTimeTableActivity extends BaseActivity {
    private static final String TAG = EPGTimeTableActivity.class.getSimpleName();
    /**
     * getIsOnTime compares the current minute-of-hour against this value and TIME_CHECK_HOUR, so
     * it is true at minute 30.
     */
    private static final int TIME_CHECK_MINUTE = 30;
    /**
     * Compared against the MINUTE field rather than an hour, so getIsOnTime is also true at minute
     * 0 of every hour.
     */
    private static final int TIME_CHECK_HOUR = 0;

    /**
     * Tokens carried in msg.obj of UPDATE_TV_SCHEDULE_LIST. The handler matches them with equals,
     * so the object must be a non-null String.
     */
    private static final String PREV_DATE = "prev";
    private static final String NEXT_DATE = "next";
    private static final String TODAY_DATE = "today";
    /**
     * A skeleton rather than a fixed pattern. setTitle passes it to
     * DateFormat.getBestDateTimePattern, so the month, day and year appear in the locale's own
     * order.
     */
    private static final String DATE_PATTERN = "MMM d, yyyy";

    /**
     * KEY_MODE and KEY_STRING are written only while in search mode. A missing KEY_MODE reads as
     * false on restore.
     */
    private static final String KEY_MODE = "KEY_MODE";
    private static final String KEY_STRING = "KEY_STRING";
    private static final String KEY_SHOWN_ALLOW_DIALOG = "shown_allow_dialog";

    /**
     * Period of the on-air timer, in milliseconds: one minute.
     */
    private static final int ONAIR_INTERVAL = 60 * 1000;
    /**
     * Seconds per minute, used to delay the first timer tick to the next whole minute.
     */
    private static final int TIME_REFERENCE_VALUE = 60;

    /**
     * Message codes for mChannelScheduleHandler. Only UPDATE_PROGRAM_LIST and
     * UPDATE_TV_SCHEDULE_LIST have a case there; other codes fall to default.
     */
    public static final int UPDATE_PROGRAM_LIST = 1;
    public static final int UPDATE_TV_SCHEDULE_LIST = 2;
    public static final int DISMISS_LOADING_PROGRESS = 3;

    /**
     * Pixel width of one hour column. getDimension's float is truncated to an int, and the value
     * is passed to EPGUtils.calculateTimeNow to place the on-air marker.
     */
    private int mHourWidth;
    private BroadcastReceiver mReceiver;
    private EPGTimeTable timeTable;
    /**
     * Created by initOnAirLayout, then cancelled and set to null in onPause. onResume starts a new
     * timer only when this is null, so at most one timer runs.
     */
    Timer mTimer;
    private String mDeviceId;
    private Context mContext;
    /**
     * Enables the reminder-list menu item when non-zero. It is written from the timer thread and
     * the AsyncTask, and read in onPrepareOptionsMenu.
     */
    private int mReminderCount = 0;
    /**
     * Set as a side effect of obtainChannelFeature to the last Channel feature of the device.
     * While it is null, refreshData does nothing.
     */
    private ThingsFeature.Channel mChannelFeature;
    /**
     * Set by the time-change receiver and consumed in onResume, so a clock change leads to a jump
     * back to today the next time the screen resumes.
     */
    private boolean mRefreshScreen;
    //search mode
    private boolean mIsSearchMode = false;
    EPGSearchListViewAdapter mListAdapter;
    EditText mSearchText;
    List<EPGProgramSearchListItem> mSearchList;
    private ReminderDao mReminderDao;
    TextView mDayTitle;
    ImageView mPrevButton, mNextButton;
    ProgressBar mLoadingProgress;
    ConstraintLayout mTimeTableLayout;
    RelativeLayout mSearchNoResultText;
    LinearLayout mSearchResultListLayout;
    ListView mSearchResultList;
    TextView mSearchGuideText;
    ImageButton mClearButton, mSearchProgramButton;
    /**
     * The same list instance is passed to every timeTable.updateList call. It is cleared and
     * refilled only on the main thread.
     */
    private ArrayList mReminderList = new ArrayList();
    /**
     * Restored in onCreate, so a data-allow dialog that was open before recreation is shown again.
     */
    private boolean mIsAllowDialogShown = false;
    /**
     * True only until the first IsExistReminderTask finishes. That first result draws the
     * timetable with isOnTime true, and later results pass false.
     */
    private boolean mIsFirstDrawing = true;

    /**
     * When the TV service connects, this restarts the activity with SINGLE_TOP. If this instance
     * is on top, the restart arrives in onNewIntent, which reloads channels. onCreate skips
     * loading channels while the service is disconnected.
     */
    private ServiceListenerCallback mServiceListener = new ServiceListenerCallback() {
        public void onConnected(ApiClient apiClient) {
            runOnUiThread(new Runnable() {
                public void run() {
                    Intent i = new Intent(getApplicationContext(), EPGTimeTableActivity.this.getClass());
                    // SINGLE_TOP routes the intent to the existing top instance instead of
                    // stacking a second guide.
                    i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    // A new instance, started while another screen is on top, needs the TV too
                    i.putExtra("device_id", mDeviceId);
                    startActivity(i);
                }
            });
        }
    };

    /**
     * The null check keeps the receiver from being registered twice. The receiver only raises
     * mRefreshScreen, so the actual redraw waits for onResume.
     */
    private void registerReceiver() {
        if (mReceiver == null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_TIME_CHANGED);

            mReceiver = new PluginReceiver() {
                @Override
                public void onReceiveIntent(Context context, Intent intent) {
                    // The action is compared only after IntentUtils.validateIntent accepts the
                    // intent.
                    if (IntentUtils.validateIntent(intent)
                            && intent.getAction().equals(Intent.ACTION_TIME_CHANGED))
                            mRefreshScreen = true;
                }
            };

            registerReceiver(mReceiver, filter);
        }
    }

    /**
     * Does nothing if the receiver was never registered. The field is not cleared afterwards.
     */
    private void unregisterReceiver() {
        if (mReceiver != null)
            unregisterReceiver(mReceiver);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tv_activity_epg_timetable);
        setTitle(R.string.tv_guide);
        mContext = this;
        mIsSearchMode = false;

        Intent intent = getIntent();
        mDeviceId = intent.getStringExtra("device_id");

        ThinQThemeToolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
        }

        // Read here rather than in onRestoreInstanceState, which runs after onCreate, because the
        // flag is needed at the dialog check below.
        if (savedInstanceState != null) {
            mIsAllowDialogShown = savedInstanceState.getBoolean(KEY_SHOWN_ALLOW_DIALOG);
        }

        mHourWidth = (int) getResources().getDimension(R.dimen.tv_new_epg_timeline_hour_width);

        mDayTitle = findViewById(R.id.epg_day);
        mPrevButton  = findViewById(R.id.epg_prev_btn);
        mNextButton = findViewById(R.id.epg_next_btn);
        // In right-to-left layouts the arrow images are swapped, so "previous" still points
        // backwards in reading order.
        if (Utility.isRTLLanguage(mContext)) {
            mPrevButton.setImageResource(R.drawable.tv_iot_btn_dropbox_arrow_right);
            mNextButton.setImageResource(R.drawable.tv_iot_btn_dropbox_arrow_left);
        }
        mLoadingProgress = findViewById(R.id.epg_loading_progress);
        mTimeTableLayout = findViewById(R.id.tv_epg);
        mSearchNoResultText = findViewById(R.id.search_no_result_text);
        mSearchResultListLayout = findViewById(R.id.search_result_list_layout);
        mSearchResultList = findViewById(R.id.search_result_list);
        mSearchList = new ArrayList<>();
        mSearchGuideText = findViewById(R.id.search_result_guide_text);

        // The adapter is built with the same mSearchList instance created just above.
        mListAdapter = new EPGSearchListViewAdapter(this, mDeviceId, mSearchList);
        mReminderDao = TVDatabase.getInstance(mContext).reminderDao();

        mSearchResultList.setAdapter(mListAdapter);
        // Opens the detail screen for the tapped search result. It copies the program and channel
        // fields into extras, along with the device id.
        mSearchResultList.setOnItemClickListener(new OnSingleItemClickListener() {
            @Override
            public void onSingleItemClick(AdapterView<?> parent, View v, int position, long id) {
                ThingsFeature.ChannelValue item
                        = ((EPGProgramSearchListItem)mListAdapter.getItem(position)).getChannelValue();
                ThingsFeature.ProgramValue programItem
                        = ((EPGProgramSearchListItem) mListAdapter.getItem(position)).getProgramValue();
                Intent intent = new Intent(mContext, EPGProgramDetailActivity.class);

                intent.setPackage("com.lge.conv.thingstv.epg");
                intent.putExtra("detail_title", programItem.getTitle());
                intent.putExtra("detail_episode", programItem.getEpisode());
                intent.putExtra("detail_subtitle", programItem.getSubTitle());
                intent.putExtra("detail_start_time", programItem.getStartTime());
                intent.putExtra("detail_end_time", programItem.getEndTime());
                intent.putExtra("detail_channel_id", item.getId());
                intent.putExtra("detail_channel_no", item.getDisplayNumber());
                intent.putExtra("detail_channel_name", item.getName());
                intent.putExtra("detail_channel_type", item.getChannelType());
                intent.putExtra("detail_casting", programItem.getCasting());
                intent.putExtra("detail_description", programItem.getDescription());
                intent.putExtra("device_id", mDeviceId);
                intent.putExtra("program_id", programItem.getId());
                startActivity(intent);
            }
        });

        mPrevButton.setOnClickListener(mBtnPrevClickListener);
        mNextButton.setOnClickListener(mBtnNextClickListener);

        if (mIsAllowDialogShown) {
            showDataAllowDialog();
        }

        // Also sets mChannelFeature, and requests a refresh without mobile data when no channels
        // were found.
        List<ThingsFeature.ChannelValue> channels = obtainChannelFeature();

        if (SmartTvServiceDelegate.getInstance(mContext).isConnected()) {
            SmartTvServiceDelegate.getInstance(mContext).registerEpgHandler(
                    mChannelScheduleHandler, mDeviceId, mChannelFeature);
        }
        SmartTvServiceDelegate.getInstance(mContext).registerServiceListenerCallback(mServiceListener);
        initTitle();
        timeTable = (EPGTimeTable) findViewById(R.id.epg_timetable);
        if (SmartTvServiceDelegate.getInstance(mContext).isConnected()) {
            timeTable.setItems(channels, mContext, mDeviceId, false);
        }
        // Positions the on-air marker and starts the per-minute timer. Because mTimer is now set,
        // the first onResume does not start a second one.
        initOnAirLayout();

        registerReceiver();

        // Rebuilds the layout constraints in code. The title is pinned to the top-left, and the
        // timetable runs from under the title to the parent's bottom.
        ConstraintSet set = new ConstraintSet();
        set.clone(mTimeTableLayout);
        set.connect(R.id.epg_title, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
        set.connect(R.id.epg_title, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        set.connect(R.id.epg_timetable, ConstraintSet.TOP, R.id.epg_title, ConstraintSet.BOTTOM);
        set.connect(R.id.epg_timetable, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);

        int titleId = R.id.epg_title;
        int timetableId = R.id.epg_timetable;
        int[] chain2 = {titleId, timetableId};
        // Chain weights, not biases: 0 for the title and 1 for the timetable. Under CHAIN_SPREAD,
        // a match-constraint timetable gets all the leftover height.
        float bias2[] = { 0, 1 };
        set.createVerticalChain(ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM,
            chain2, bias2, ConstraintSet.CHAIN_SPREAD);
        set.applyTo(mTimeTableLayout);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        List<ThingsFeature.ChannelValue> channels = obtainChannelFeature();
        SmartTvServiceDelegate.getInstance(mContext).registerEpgHandler(
                mChannelScheduleHandler, mDeviceId, mChannelFeature);
        timeTable.setItems(channels, mContext, mDeviceId, false);

        IsExistReminderTask task = new IsExistReminderTask();
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override protected void onResume() {
        // The timer is restarted when onPause has cleared it. Reminders are reloaded only while
        // connected. A pending clock change resets the view to today.
        super.onResume();
        if (mTimer == null) {
            initOnAirLayout();
        }
        if (SmartTvServiceDelegate.getInstance(mContext).isConnected()) {
            IsExistReminderTask task = new IsExistReminderTask();
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        if (mRefreshScreen) {
            mRefreshScreen = false;
            mChannelScheduleHandler.sendMessage(mChannelScheduleHandler.obtainMessage(UPDATE_TV_SCHEDULE_LIST, TODAY_DATE));
        }
    }

    @Override protected void onPause() {
        super.onPause();
        // Setting the timer to null lets onResume tell that it must start a new timer.
        mTimer.cancel();
        mTimer = null;
    }

    @Override protected void onDestroy() {
        // Undoes the registrations made in onCreate: the receiver, the service listener and the
        // EPG handler.
        unregisterReceiver();
        SmartTvServiceDelegate.getInstance(mContext).removeServiceListenerCallback(mServiceListener);
        mServiceListener = null;
        SmartTvServiceDelegate.getInstance(mContext).removeEpgHandler();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (mIsSearchMode) {
            mIsSearchMode = false;
            updateUIMode(mIsSearchMode);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.tv_epg_menu_list, menu);
        menu.findItem(R.id.btn_reminder_list).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        menu.findItem(R.id.btn_search).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        menu.findItem(R.id.btn_epg_refresh).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.btn_reminder_list).setEnabled(mReminderCount != 0 ? true : false);
        menu.findItem(R.id.btn_search).setEnabled(hasPrograms() ? true : false);
        menu.findItem(R.id.btn_reminder_list).setVisible(mIsSearchMode ? false : true);
        menu.findItem(R.id.btn_search).setVisible(mIsSearchMode ? false : true);
        menu.findItem(R.id.btn_epg_refresh).setVisible(mIsSearchMode ? false : true);

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret;
        switch (item.getItemId()) {
            case android.R.id.home:
                // The keyboard is hidden before going back, but only once search mode has created
                // the text field.
                if (mSearchText != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService( INPUT_METHOD_SERVICE );
                    imm.hideSoftInputFromWindow(mSearchText.getWindowToken(), 0);
                }
                onBackPressed();
                ret = true;
                break;
            case R.id.btn_epg_refresh:
                // Refresh decision: if the user has allowed data, refresh at once. Otherwise, with
                // Wi-Fi connected, refresh at once; without Wi-Fi, ask first. For example, with
                // the pref false and Wi-Fi off, the dialog opens and nothing is requested until OK
                // is pressed.
                SharedPreferences optionPref = getSharedPreferences("epg_allow_data", MODE_PRIVATE);
                boolean allowToggle = optionPref.getBoolean("epg_allow_data", false);
                if (!allowToggle) {
                    boolean wifi = checkWifiNetwork();
                    if (!wifi) {
                        showDataAllowDialog();
                    } else {
                        refreshData(true);
                    }
                } else {
                    refreshData(true);
                }
                ret = true;
                break;
            case R.id.btn_reminder_list:
                Intent intent = new Intent(mContext, ManageReminderList.class);
                intent.putExtra("device_id", mDeviceId);
                startActivity(intent);
                ret = true;
                break;
            case R.id.btn_search:
                // The adapter is loaded with the current channel list before updateUIMode
                // snapshots it with copyList.
                mListAdapter.updateList(SmartTvServiceDelegate.getInstance(mContext).getChannelValueList(
                        mDeviceId));
                mIsSearchMode = true;
                updateUIMode(mIsSearchMode);
                ret = true;
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(KEY_SHOWN_ALLOW_DIALOG, mIsAllowDialogShown);
        if (mIsSearchMode) {
            outState.putBoolean(KEY_MODE, mIsSearchMode);
            outState.putString(KEY_STRING, mSearchText.getText().toString());
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        if (savedInstanceState.getBoolean(KEY_MODE)) {
            mListAdapter.updateList(SmartTvServiceDelegate.getInstance(mContext).getChannelValueList(mDeviceId));
            mIsSearchMode = true;
            updateUIMode(mIsSearchMode);
            String savedText = savedInstanceState.getString(KEY_STRING);
            mSearchText.setText(savedText);
            mSearchText.setSelection(mSearchText.length());
            filter(savedText);
        }
    }

    /**
     * Checks the Wi-Fi network's own connection state through the legacy per-type lookup, not
     * whichever network is active. If no Wi-Fi info exists, the result is false.
     */
    private boolean checkWifiNetwork() {
        boolean ret = false;
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (activeNetwork != null) {
            ret = activeNetwork.isConnected();
        }
        return ret;
    }

    /**
     * The checkbox state is saved as the "epg_allow_data" preference, but pressing OK always
     * refreshes with data allowed, whichever way the box is ticked. Cancel only closes the dialog.
     * The flag is set after show() and cleared on dismiss, so a recreation while the dialog is
     * open shows it again.
     */
    private void showDataAllowDialog() {
        final View body = getLayoutInflater().inflate(R.layout.tv_epg_data_allow_popup , null);
        ConstraintLayout epgAllowPopup = body.findViewById(R.id.epg_allow_popup);
        ConstraintSet set = new ConstraintSet();
        set.clone(epgAllowPopup);
        set.connect(R.id.linear_guide, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
        set.connect(R.id.linear_guide, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
        set.applyTo(epgAllowPopup);

        final AlertDialog allowDialog = new ThinQDialog.Builder(this)
            .setTitle(R.string.tv_stq_app_name)
            .setView(body)
            .setPositiveButton(R.string.tv_ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    switch (whichButton) {
                    case DialogInterface.BUTTON_POSITIVE:
                        boolean isChecked = ((CheckBox)body.findViewById(R.id.epg_data_allow_checkbox)).isChecked();
                        SharedPreferences optionPref = getSharedPreferences("epg_allow_data", MODE_PRIVATE);
                        SharedPreferences.Editor edit = optionPref.edit();
                        edit.putBoolean("epg_allow_data", isChecked);
                        edit.apply();
                        refreshData(true);
                        break;
                    }
                }
            })
            .setNegativeButton(R.string.tv_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {

                }
            })
            .setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    mIsAllowDialogShown = false;
                }
            })
            .create();
        allowDialog.show();
        mIsAllowDialogShown = true;
    }

    /**
     * Asks the channel feature to update this device's data. The allowData argument is forwarded
     * as the last parameter, and the third argument is always 0. Nothing happens without a Channel
     * feature.
     */
    private void refreshData(boolean allowData) {
        if (mChannelFeature != null) {
            mChannelFeature.requestUpdate(mContext, mDeviceId, 0, allowData);
        }
    }

    /**
     * Returns an empty list when the device or its ThingsDevice is missing. Every Channel feature
     * found overwrites mChannelFeature and appends its channels, so with several such features the
     * field holds the last one. An empty result triggers a refresh that does not allow mobile
     * data.
     */
    private List<ThingsFeature.ChannelValue> obtainChannelFeature() {
        List<ThingsFeature.ChannelValue> channels = new ArrayList<ThingsFeature.ChannelValue>();
        Device tvDevice = SmartTvServiceDelegate.getInstance(mContext).getDevice(mDeviceId);

        if (tvDevice != null) {
            ThingsDevice thingsDevice = tvDevice.getThingsDevice();
            if (thingsDevice != null) {
                List<ThingsFeature.Feature> features = thingsDevice.getFeatures();
                for (ThingsFeature.Feature feature : features) {
                    if (feature instanceof ThingsFeature.Channel) {
                        mChannelFeature = (ThingsFeature.Channel) feature;
                        channels.addAll(SmartTvServiceDelegate.getInstance(mContext).getChannels(mChannelFeature, mDeviceId));
                        if (channels == null || channels.isEmpty()) {
                            refreshData(false);
                        }
                    }
                }
            }
        }

        return channels;
    }
 
    private List<ThingsFeature.ChannelValue> getChannels() {
        return SmartTvServiceDelegate.getInstance(mContext).getChannelValueList(
            mDeviceId);
    }
 
    /**
     * Resets the view to today: the prev button is hidden and disabled, and the shared day option
     * is set to TODAY.
     */
    private void initTitle() {
        mDayTitle.setText(getResources().getString(R.string.tv_epg_day_today));
        mPrevButton.setVisibility(View.INVISIBLE);
        mPrevButton.setEnabled(false);
        EPGUtils.setDayOption(EPGUtils.DAY_OPTION.TODAY);
        updateProgressBarVisibility();
    }

    /**
     * The title depends on the day option's ordinal. Ordinal 0 shows "today" and ordinal 1 shows
     * "tomorrow". Ordinal 2 or more shows the calendar date that many days ahead, formatted for
     * the locale. For TODAY_NEXT_2 the calendar is moved forward by 2 days before formatting.
     */
    private void setTitle() {
        Calendar cal = Calendar.getInstance();
        if (EPGUtils.getDayOption().ordinal() > 0) {
            cal.add(Calendar.DATE, EPGUtils.getDayOption().ordinal());
        }
        if (EPGUtils.getDayOption().ordinal() >= 2) {
            SimpleDateFormat sdf = new SimpleDateFormat(DateFormat.getBestDateTimePattern(getResources()
                .getConfiguration().locale, DATE_PATTERN));
            mDayTitle.setText(sdf.format(cal.getTime()));
        } else {
            mDayTitle.setText(EPGUtils.getDayOption().ordinal() == 1 ?
                getResources().getString(R.string.tv_epg_day_tomorrow) : getResources().getString(R.string.tv_epg_day_today));
        }
        updateProgressBarVisibility();
    }

    /**
     * The timer task runs on the Timer's own thread, so it queries the DAO directly and sends UI
     * work to the main thread. The list update is posted before the UPDATE_PROGRAM_LIST message on
     * the same handler, so it is handled first and the redraw sees the new reminders.
     */
    private void initOnAirLayout() {
        setOnAirPosition();

        TimerTask timerTask = new TimerTask() {
            public void run() {
                setOnAirPosition();
                Integer counts = mReminderDao.counts(mDeviceId);
                mReminderCount = (counts == null) ? 0 : counts;
                invalidateOptionsMenu();
                // The list is changed on the main thread, which reads it, before the redraw
                List reminders = mReminderDao.getReminderListByDeviceId(mDeviceId);
                mChannelScheduleHandler.post(() -> {
                    mReminderList.clear();
                    mReminderList.addAll(reminders);
                });
                Message msg = new Message();
                msg.what = UPDATE_PROGRAM_LIST;
                // False means this periodic redraw is not treated as an on-time update.
                msg.obj = false;
                mChannelScheduleHandler.sendMessage(msg);
            }
        };

        mTimer = new Timer();
        // Aligns ticks to whole minutes. At second 45 the first run comes 15 s later, then every
        // 60 s. At second 0 it runs at once.
        Calendar now = Calendar.getInstance();
        int sec = now.get(Calendar.SECOND);
        int initialDelay = 0;
        if (sec > 0) {
            initialDelay = TIME_REFERENCE_VALUE - sec;
        }
        mTimer.scheduleAtFixedRate(timerTask, initialDelay * 1000L, ONAIR_INTERVAL);
    }

    /**
     * Safe to call from the timer thread, because the marker offset is computed and applied inside
     * runOnUiThread.
     */
    private void setOnAirPosition() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int onAirPosition = EPGUtils.calculateTimeNow(mHourWidth, false);
                timeTable.setOnAirPosition(onAirPosition, false);
            }
        });
    }

    /**
     * Built in a field initializer on the main thread, so messages are handled on the main looper.
     * This makes it the single place where the timetable is redrawn.
     */
    private final Handler mChannelScheduleHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch(msg.what) {
                case UPDATE_PROGRAM_LIST:
                    Log.d(TAG, "[handleMessage] UPDATE_PROGRAM_LIST!!!!");
                    boolean isOnTime = false;
                    // A missing obj means isOnTime is false.
                    if (msg.obj != null) {
                        isOnTime = (boolean)msg.obj;
                    }
                    timeTable.updateList(mChannelFeature, isOnTime, mReminderList);
                    updateProgressBarVisibility();
                    
                    // In search mode the results are rebuilt from fresh channel data: reload, take
                    // a new snapshot, then reapply the current text.
                    if (mIsSearchMode && mSearchText != null) {
                        String str = mSearchText.getText().toString();
                        mListAdapter.updateList(SmartTvServiceDelegate.getInstance(mContext).getChannelValueList(
                                mDeviceId));
                        mListAdapter.copyList();
                        filter(str);
                    }

                    break;
                case UPDATE_TV_SCHEDULE_LIST:
                    // Previous day: the ordinal drops by one and is clamped at 0. From
                    // TODAY_NEXT_2 it goes to 1 and prev stays visible. From 1 it goes to 0, prev
                    // is hidden and the on-air marker is shown again. Next is always re-enabled.
                    if (msg.obj.equals(PREV_DATE)) {
                        if (EPGUtils.getDayOption() != null) {
                            int dayRange = EPGUtils.getDayOption().ordinal() - 1;
                            if (dayRange < 0) {
                                dayRange = 0;
                            }
                            EPGUtils.setDayOption(getNewDayOption(dayRange));
                            if (EPGUtils.getDayOption() != null) {
                                if (EPGUtils.getDayOption().ordinal() == 0) {
                                    mPrevButton.invalidate();
                                    mPrevButton.setVisibility(View.INVISIBLE);
                                    mPrevButton.setEnabled(false);
                                    timeTable.setOnAirVisibility(View.VISIBLE);
                                }
                                mNextButton.invalidate();
                                mNextButton.setVisibility(View.VISIBLE);
                                mNextButton.setEnabled(true);
                                setTitle();
                                timeTable.updateList(mChannelFeature, true, mReminderList);
                            }
                        }
                    } else if(msg.obj.equals(NEXT_DATE)) {
                        // Next day: the ordinal rises by one and is clamped at 2, and next is
                        // hidden upon reaching 2. The on-air marker is hidden because the shown
                        // day is no longer today, and prev becomes available.
                        if (EPGUtils.getDayOption() != null) {
                            int dayRange = EPGUtils.getDayOption().ordinal() + 1;
                            if (dayRange > 2) {
                                dayRange = 2;
                            }
                            EPGUtils.setDayOption(getNewDayOption(dayRange));
                            if (EPGUtils.getDayOption() != null) {
                                if (EPGUtils.getDayOption().ordinal() == 2) {
                                    mNextButton.invalidate();
                                    mNextButton.setVisibility(View.INVISIBLE);
                                    mNextButton.setEnabled(false);
                                }
                                timeTable.setOnAirVisibility(View.GONE);
                                mPrevButton.invalidate();
                                mPrevButton.setVisibility(View.VISIBLE);
                                mPrevButton.setEnabled(true);
                                setTitle();
                                timeTable.updateList(mChannelFeature, true, mReminderList);
                            }
                        }
                    } else if(msg.obj.equals(TODAY_DATE)) {
                        EPGUtils.setDayOption(getNewDayOption(0));
                        if (EPGUtils.getDayOption() != null) {
                            mPrevButton.invalidate();
                            mPrevButton.setVisibility(View.INVISIBLE);
                            mPrevButton.setEnabled(false);
                            timeTable.setOnAirVisibility(View.VISIBLE);
                            mNextButton.invalidate();
                            mNextButton.setVisibility(View.VISIBLE);
                            mNextButton.setEnabled(true);
                            setTitle();
                            timeTable.updateList(mChannelFeature, true, mReminderList);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Returns true only when the current minute is 0 or 30.
     */
    private boolean getIsOnTime() {
        boolean ret = false;
        Calendar cal = Calendar.getInstance();
        int dayminute = cal.get(Calendar.MINUTE);
        ret = (dayminute == TIME_CHECK_MINUTE) || (dayminute == TIME_CHECK_HOUR) ? true : false;
        return ret;
    }

    /**
     * Maps 0, 1 and 2 to the three day options and any other value to null. The handler clamps its
     * input and still checks for null.
     */
    private EPGUtils.DAY_OPTION getNewDayOption(int newCurrentDayOption) {
        EPGUtils.DAY_OPTION newOption = null;
        switch (newCurrentDayOption) {
            case 0:
                newOption = EPGUtils.DAY_OPTION.TODAY;
                break;
            case 1:
                newOption = EPGUtils.DAY_OPTION.TODAY_NEXT_1;
                break;
            case 2:
                newOption = EPGUtils.DAY_OPTION.TODAY_NEXT_2;
                break;
            default:
                break;
        }
        return newOption;
    }

    /**
     * Status 0 is assumed when the delegate has no channel feature for the device, so the spinner
     * is hidden then.
     */
    private void updateProgressBarVisibility() {
        int status = 0;
        ThingsFeature.Channel channelFeature = SmartTvServiceDelegate.getInstance(mContext).getChannelFeature(
            mDeviceId);
        if (channelFeature != null) {
            status = channelFeature.getStatus();
        }

        // status 1: channel data is still loading
        if (status == 1) {
            mLoadingProgress.setVisibility(View.VISIBLE);
        } else {
            mLoadingProgress.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Entering search mode puts the search layout in the action bar, hides the timetable and
     * snapshots the adapter list with copyList. Leaving restores the title and the timetable and
     * brings the list back with restoreList. Leaving relies on mSearchText, which is set only when
     * search mode is entered.
     */
    private void updateUIMode(boolean isSearchMode) {
        ActionBar actionBar = getSupportActionBar();
        invalidateOptionsMenu();
        final InputMethodManager imm = (InputMethodManager) getSystemService( INPUT_METHOD_SERVICE );

        if (isSearchMode) {
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(R.layout.tv_action_bar_search);
            actionBar.setDisplayHomeAsUpEnabled(true);
            mTimeTableLayout.setVisibility(View.GONE);
            mSearchNoResultText.setVisibility(View.GONE);
            mListAdapter.copyList();
            mSearchText = (EditText) actionBar.getCustomView().findViewById(R.id.input_text);
            mSearchText.requestFocus();
            mSearchText.setHint(R.string.tv_search_program_hint);
            mSearchText.setTextDirection(
                (Utility.isRTLLanguage(this) ? View.TEXT_DIRECTION_RTL : View.TEXT_DIRECTION_LTR));
            // Each keystroke stores the text in the adapter, updates the guide line, and refilters
            // from the snapshot.
            mSearchText.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    String text = s.toString();
                    Log.d(TAG, "addTextChangedListener searching " + text);
                    mListAdapter.mSearchingText = text;
                    mSearchGuideText.setText(getString(R.string.tv_country_search_result_desc, text));
                    filter(text);
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            // The keyboard is requested 100 ms later instead of at once, after the field has had
            // its focus request handled.
            mSearchText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    imm.showSoftInput(mSearchText, 0);
                }
            }, 100);
            mClearButton = (ImageButton) actionBar.getCustomView().findViewById(R.id.clear_btn);
            mClearButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing the text fires the watcher, and the watcher's empty-text path hides
                    // the results and this button.
                    mSearchText.setText("");
                }
            });
            mSearchProgramButton = (ImageButton) actionBar.getCustomView().findViewById(R.id.search_program_btn);
            mSearchProgramButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    imm.hideSoftInputFromWindow(mSearchText.getWindowToken(), 0);
                }
            });
        } else {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setDisplayShowCustomEnabled(false);
            imm.hideSoftInputFromWindow(mSearchText.getWindowToken(), 0);
            mTimeTableLayout.setVisibility(View.VISIBLE);
            mSearchResultListLayout.setVisibility(View.GONE);
            mSearchNoResultText.setVisibility(View.GONE);
            mListAdapter.restoreList();
        }
    }

    /**
     * Each call starts from the snapshot via restoreList and keeps titles that contain the
     * lowercased text, or whose equalChosung test matches. For example, "ne" keeps "News". Matches
     * are collected first and removed afterwards, so the list is not changed while it is indexed.
     * Empty text hides the results and the clear button; this relies on mClearButton, which search
     * mode sets.
     */
    public void filter(String charText) {
        charText = charText.toLowerCase(Locale.getDefault());
        if (charText.length() == 0) {
            Log.d(TAG, "text length 0");
            mSearchResultListLayout.setVisibility(View.GONE);
            mClearButton.setVisibility(View.GONE);
            mSearchNoResultText.setVisibility(View.GONE);
        } else {
            Log.d(TAG, "text length " + charText.length());
            mSearchNoResultText.setVisibility(View.GONE);
            mClearButton.setVisibility(View.VISIBLE);
            mSearchResultListLayout.setVisibility(View.VISIBLE);
            mListAdapter.restoreList();
            ArrayList<EPGProgramSearchListItem> removeList = new ArrayList();
            Log.e(TAG, "before size : " + mListAdapter.mListViewItemList.size());

            for (int i = 0; i < mListAdapter.mListViewItemList.size(); i++) {
                EPGProgramSearchListItem item = mListAdapter.mListViewItemList.get(i);
                if (!item.getTitle().toLowerCase(Locale.getDefault()).contains(charText) && !equalChosung(item.getTitle(), charText)) {
                    removeList.add(item);
                }
            }
            if (!removeList.isEmpty()) {
                mListAdapter.mListViewItemList.removeAll(removeList);
            }
            if (mListAdapter.mListViewItemList.isEmpty() || mListAdapter.mListViewItemList.size() == 0) {
                mSearchNoResultText.setVisibility(View.VISIBLE);
            }
        }
        Log.e(TAG, "after size : " + mListAdapter.mListViewItemList.size());
        mListAdapter.notifyDataSetChanged();
    }

    /**
     * A second way to match beside the plain substring test: the text is checked against
     * CountryAndLangUtils.getChosung of the lowercased title.
     */
    private boolean equalChosung(String str, String text) {
        str = str.toLowerCase();
        return CountryAndLangUtils.getChosung(str).contains(text);
    }

    /**
     * True as soon as any channel has a non-empty program list. An empty channel list gives false.
     */
    private boolean hasPrograms() {
        boolean ret = false;
        SmartTvServiceDelegate delegate = SmartTvServiceDelegate.getInstance(mContext);
        List<ThingsFeature.ChannelValue> channels = delegate.getChannelValueList(mDeviceId);
        if (!channels.isEmpty()) {
            for (ThingsFeature.ChannelValue channel : channels) {
                List<ThingsFeature.ProgramValue> programItems = delegate.getProgramValueList(mDeviceId,
                    channel.getId());
                if (!programItems.isEmpty()) {
                    ret = true;
                    break;
                }
            }
        }
        return ret;
    }

    /**
     * Loads the reminder count and the reminder list for this device, then redraws the timetable
     * with them.
     */
    public class IsExistReminderTask extends AsyncTask<Void, Void, Void> {
        private List reminders;

        /**
         * Runs off the main thread because it queries the reminder DAO. onPostExecute then
         * puts the reminders in the list and refreshes the menu and the timetable on the main
         * thread.
         */
        @Override
        protected Void doInBackground(Void... voids) {
            Integer count = mReminderDao.counts(mDeviceId);
            mReminderCount = (count == null) ? 0 : count;
            reminders = mReminderDao.getReminderListByDeviceId(mDeviceId);
            return null;
        }
        @Override
        protected void onPostExecute(Void aVoid) {
            mReminderList.clear();
            mReminderList.addAll(reminders);
            invalidateOptionsMenu();
            // Only the first run draws with isOnTime true. The flag is then cleared.
            timeTable.updateList(mChannelFeature, mIsFirstDrawing, mReminderList);
            mIsFirstDrawing = false;
        }
    }

    /**
     * A day-change message still waiting in the queue is dropped first, so however fast the taps
     * come, at most one day change is waiting.
     */
    private final View.OnClickListener mBtnPrevClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mChannelScheduleHandler.hasMessages(UPDATE_TV_SCHEDULE_LIST)) {
                mChannelScheduleHandler.removeMessages(UPDATE_TV_SCHEDULE_LIST);
            }

            mChannelScheduleHandler.sendMessage(mChannelScheduleHandler.obtainMessage(UPDATE_TV_SCHEDULE_LIST,
                PREV_DATE));
        }
    };

    /**
     * Same as the prev listener, but moves one day forward.
     */
    private final View.OnClickListener mBtnNextClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mChannelScheduleHandler.hasMessages(UPDATE_TV_SCHEDULE_LIST)) {
                mChannelScheduleHandler.removeMessages(UPDATE_TV_SCHEDULE_LIST);
            }

            mChannelScheduleHandler.sendMessage(mChannelScheduleHandler.obtainMessage(UPDATE_TV_SCHEDULE_LIST,
                NEXT_DATE));
        }
    };
}
