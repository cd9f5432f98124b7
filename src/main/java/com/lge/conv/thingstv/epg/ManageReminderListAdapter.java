/*
 * Shows the TV reminders stored for one device in a list and lets the user mark them for deletion
 * and delete them. A reminder's checked state is stored in its deleteCheck column as 1 or 0, so
 * the checkboxes survive a reload from the DAO. Loads always clear mReminderList, fill it on a
 * worker thread and block until that finishes. A main-looper Handler then recounts the checked
 * rows and refreshes the list or the activity's mode. The constructor observes the device's
 * reminder LiveData, and any change reloads the list the same way. deleteSelectedDevices cancels
 * each checked reminder's alarms, deletes the rows, reports the outcome as a toast through the
 * handler and reloads.
 */
package com.lge.conv.thingstv.epg;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lge.conv.thingstv.R;
import com.lge.conv.thingstv.database.TVDatabase;
import com.lge.conv.thingstv.database.dao.ReminderDao;
import com.lge.conv.thingstv.database.entities.TVReminder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * The context passed in must be an Activity, a LifecycleOwner, a ManageReminderList and an
 * AppCompatActivity, because each of these casts is made on it below.
 */
public class ManageReminderListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
    private static final String TAG = ManageReminderListAdapter.class.getSimpleName();

    private Context mContext;

    private ReminderDao mReminderDao;
    private String mDeviceId;
    private List<TVReminder> mReminderList;

    private Button mDeleteBtn;
    private boolean mIsDeleteMode;
    /**
     * Number of rows in mReminderList whose deleteCheck is 1. It is recounted after each reload
     * and adjusted by one on each row click, so it can lag the database until the next reload.
     */
    private int mSelectedCount;

    /**
     * Used as a skeleton for getBestDateTimePattern, so the field order and separators follow the
     * device locale rather than this exact pattern.
     */
    private static final String DATE_PATTERN = "EEE, MMM d, yyyy";
    private static final String TIME_PATTERN = "aa h:mm";

    /**
     * Rows handled by the current deleteSelectedDevices call. It is compared with mCountForFail to
     * pick the result toast, then reset to 0 at the end of that call.
     */
    private int mCountForResult = 0;
    private int mCountForFail = 0;

    private static final int MSG_DEVICE_LIST_UPDATE = 200;
    private static final int MSG_DEVICE_LIST_UPDATE_FROM_OBSERVE = 201;
    private static final int MSG_DEVICE_DELETE_SUCCESS = 202;
    private static final int MSG_DEVICE_DELETE_FAIL = 203;
    private static final int MSG_DEVICE_DELETE_SUCCESS_PARTIAL = 204;

    /**
     * Bound to the main looper so that worker threads can touch views and show toasts by sending
     * messages here.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case MSG_DEVICE_LIST_UPDATE:
                    // Recounts from the freshly loaded rows instead of keeping the old count,
                    // since the reload may have added, removed or rechecked rows.
                    mSelectedCount = 0;
                    if(mReminderList != null) {
                        for (TVReminder item : mReminderList) {
                            if (intToBoolean(item.deleteCheck)) {
                                mSelectedCount++;
                            }
                        }
                    }

                    // Only enables the button. Nothing in this case disables it when the count is
                    // 0.
                    if(mSelectedCount > 0) {
                        mDeleteBtn.setEnabled(true);
                    }
                    notifyDataSetChanged();
                    break;
                // Same recount as above, but the activity decides the UI mode instead of the
                // adapter redrawing itself. The observer path redraws in updateListFromObserve.
                case MSG_DEVICE_LIST_UPDATE_FROM_OBSERVE:
                    mSelectedCount = 0;

                    if(mReminderList != null) {
                        for (TVReminder item : mReminderList) {
                            if (intToBoolean(item.deleteCheck)) {
                                mSelectedCount++;
                            }
                        }
                    }
                    if(mSelectedCount > 0) {
                        mDeleteBtn.setEnabled(true);
                    }
                    ((ManageReminderList)mContext).updateUIModeFromAdapter();
                    break;
                case MSG_DEVICE_DELETE_SUCCESS:
                    Toast.makeText(mContext,
                            mContext.getString(R.string.tv_delete_reminder_success), Toast.LENGTH_SHORT).show();
                    break;
                case MSG_DEVICE_DELETE_FAIL:
                    Toast.makeText(mContext,
                            mContext.getString(R.string.tv_delete_fail), Toast.LENGTH_SHORT).show();
                    break;
                case MSG_DEVICE_DELETE_SUCCESS_PARTIAL:
                    Toast.makeText(mContext,
                            mContext.getString(R.string.tv_delete_success_partial), Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * Outside delete mode a row does nothing on click, so it is reported as not clickable. On API
     * 21 and later, its click and long-click actions are also removed so accessibility services do
     * not offer them.
     */
    private View.AccessibilityDelegate mAccessibilityDelegate = new View.AccessibilityDelegate() {
        @Override
        public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
            super.onInitializeAccessibilityNodeInfo(host, info);
            info.setClickable(mIsDeleteMode);
            info.setLongClickable(false);

            if (!mIsDeleteMode) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    info.removeAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_CLICK);
                    info.removeAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_LONG_CLICK);
                }
            }

        }
    };

    public ManageReminderListAdapter(Context context, String deviceId){
        mContext = context;
        // Looks up the activity's delete button once; the activity's layout must already be set
        // when the adapter is built.
        mDeleteBtn = (Button) ((Activity) mContext).findViewById(R.id.delete_button);
        mReminderDao = TVDatabase.getInstance(mContext).reminderDao();
        mDeviceId = deviceId;

        // The list delivered by LiveData is ignored, and any change instead triggers a full reload
        // through the DAO query in updateListFromObserve.
        mReminderDao.getReminderListLivdData(mDeviceId).observe((LifecycleOwner) mContext, new Observer<List<TVReminder>>() {
            @Override
            public void onChanged(@Nullable List<TVReminder> tvReminderLists) {
                updateListFromObserve();
            }
        });

        // Created only after the observer is registered and before updateList, which clears it and
        // then appends to it.
        mReminderList = new ArrayList<>();
        updateList();
    }

    /**
     * Returns a new list copy of the reminders for the device id given as the first parameter.
     */
    private class GetReminderListTask extends AsyncTask<String, Void, List<TVReminder>> {
        @Override
        protected List<TVReminder> doInBackground(String... params) {
            return new ArrayList<TVReminder>(mReminderDao.getReminderListByDeviceId(params[0]));
        }
    }

    /**
     * Appends to mReminderList instead of replacing it, so each caller clears the list first. The
     * Boolean chooses the follow-up: true sends MSG_DEVICE_LIST_UPDATE, and false sends
     * MSG_DEVICE_LIST_UPDATE_FROM_OBSERVE.
     */
    private class UpdateReminderListTask extends AsyncTask<Boolean, Void, Void> {
        @Override
        protected Void doInBackground(Boolean ... isForcedUpdate) {
            mReminderList.addAll(new ArrayList<TVReminder>(mReminderDao.getReminderListByDeviceId(mDeviceId)));
            if(isForcedUpdate[0]) {
                // Removing any pending message of the same kind first makes quick successive
                // reloads end in a single recount on the main thread.
                mHandler.removeMessages(MSG_DEVICE_LIST_UPDATE);
                mHandler.sendEmptyMessage(MSG_DEVICE_LIST_UPDATE);
            } else {
                // When the observed change leaves no reminders, the activity is told to leave
                // delete mode through setMode(false).
                if(mReminderList.size() == 0) {
                    ((ManageReminderList)mContext).setMode(false);
                }
                mHandler.removeMessages(MSG_DEVICE_LIST_UPDATE_FROM_OBSERVE);
                mHandler.sendEmptyMessage(MSG_DEVICE_LIST_UPDATE_FROM_OBSERVE);
            }

            return null;
        }
    }
    @Override
    public int getCount() {
        return mReminderList.size();
    }

    @Override
    public Object getItem(int position) {
        return mReminderList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0. Click handling uses the position argument rather than the id.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TVReminder reminderItem = mReminderList.get(position);
        if(convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.tv_reminder_list_item, parent, false);
        }

        TextView title = (TextView) convertView.findViewById(R.id.reminder_title);
        title.setText(reminderItem.programName);
        TextView subTitle = (TextView) convertView.findViewById(R.id.reminder_subtitle);
        String subTitleStr = "";
        // The episode value "0" means no episode, and the subtitle row is hidden only when there
        // is neither an episode nor a subtitle text. For example, episode "3" with subtitle
        // "Pilot" gives "[ Episode 3 ]  Pilot".
        if (reminderItem.programEpisode.equals("0") && reminderItem.programSubtitle.isEmpty()) {
            subTitle.setVisibility(View.GONE);
        } else {
            subTitle.setVisibility(View.VISIBLE);
            if (!reminderItem.programEpisode.equals("0")) {
                subTitleStr += "[ Episode " + reminderItem.programEpisode + " ]  ";
            }
            if (!reminderItem.programSubtitle.isEmpty()) {
                subTitleStr += reminderItem.programSubtitle;
            }
            subTitle.setText(subTitleStr);
        }

        TextView dateTextView = (TextView) convertView.findViewById(R.id.reminder_date);
        TextView timeTextView = (TextView) convertView.findViewById(R.id.reminder_time);
        Locale locale = mContext.getResources().getConfiguration().locale;
        // Formatters are rebuilt for every row, so a change of locale or of the 24-hour setting
        // shows up on the next redraw.
        SimpleDateFormat dateFormat = new SimpleDateFormat(DateFormat.getBestDateTimePattern(locale,DATE_PATTERN));
        SimpleDateFormat timeFormat = new SimpleDateFormat(
                DateFormat.getBestDateTimePattern(locale,(DateFormat.is24HourFormat(mContext) ? "HH:mm" : TIME_PATTERN)));
        Calendar cl = Calendar.getInstance();
        cl.setTimeInMillis(reminderItem.startTime);
        String startTime = timeFormat.format(cl.getTime());
        Calendar endCal = Calendar.getInstance();
        endCal.setTimeInMillis(reminderItem.endTime);
        String endTime = timeFormat.format(endCal.getTime());
        // The date shown comes from the start time only, so a program ending after midnight still
        // shows its start date.
        String dateStr = dateFormat.format(cl.getTime());

        String reminderTime = startTime + " ~ " + endTime;
        dateTextView.setText(dateStr);
        timeTextView.setText(reminderTime);
        TextView chNumTextView = (TextView) convertView.findViewById(R.id.reminder_ch_num);
        TextView chNameTextView = (TextView) convertView.findViewById(R.id.reminder_ch_name);

        chNumTextView.setText(reminderItem.channelNo);
        chNameTextView.setText(reminderItem.channelName);
        View startMarginView = convertView.findViewById(R.id.reminder_start_margin);
        CheckBox listChkbox = (CheckBox) convertView.findViewById(R.id.reminder_checkbox);
        listChkbox.setChecked(intToBoolean(reminderItem.deleteCheck));
        // One spoken summary of the row. It uses subTitleStr even when the subtitle view is
        // hidden, in which case it is empty.
        String strForAccesibility = reminderItem.programName + ", " + subTitleStr +
                                    ", " + dateStr +
                                    ", " + reminderTime +
                                    ", " + mContext.getResources().getString(R.string.tv_sp_mtv_tvlist_tabch) + " " +
                                    reminderItem.channelNo + ", " +
                                    reminderItem.channelName;
        if(mIsDeleteMode) {
            listChkbox.setVisibility(View.VISIBLE);
            startMarginView.setVisibility(View.GONE);

            // In delete mode the spoken text begins with the checked or not-checked state, because
            // the checkbox is inside the row rather than focusable alone.
            String strForCheckbox = listChkbox.isChecked()
                    ? mContext.getString(R.string.tv_accessibility_checked)
                    : mContext.getString(R.string.tv_accessibility_not_checked);

            strForAccesibility = strForCheckbox + " " + strForAccesibility;
            convertView.setContentDescription(strForAccesibility);
        } else {
            listChkbox.setVisibility(View.GONE);
            startMarginView.setVisibility(View.VISIBLE);
            convertView.setContentDescription(strForAccesibility);
        }


        // Set on every bound row, including recycled ones, so each row reports its clickability
        // for the current mode.
        convertView.setAccessibilityDelegate(mAccessibilityDelegate);
        return convertView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Clicks do nothing outside delete mode.
        if(mIsDeleteMode) {
            RelativeLayout customActionBar = (RelativeLayout) ((AppCompatActivity) mContext).getSupportActionBar().getCustomView();
            CheckBox checkBox = (CheckBox) view.findViewById(R.id.reminder_checkbox);
            // Toggles the row's checkbox view immediately. The new value is then written to the
            // database on AsyncTask's background executor so the click does not wait on the DAO.
            boolean checkValue = (checkBox.isChecked() ? false : true);
            checkBox.setChecked(checkValue);
            TVReminder reminderItem = mReminderList.get(position);
            // The lambda captures this row's reminder, so the write targets the right program even
            // if the list reloads before it runs.
            AsyncTask.execute(() -> mReminderDao.setChecked(
                    reminderItem.deviceId, reminderItem.programId, booleanToInt(
                            checkValue)));

            TextView countTextView = (TextView) customActionBar.findViewById(R.id.action_bar_selected_item_count);
            CheckBox selectAllCheckBox = (CheckBox) customActionBar.findViewById(R.id.action_bar_select_all_checkbox);

            // The count and buttons are only updated when the action bar's custom view has the
            // count text.
            if(countTextView != null) {
                if(checkValue) {
                    mSelectedCount++;
                    countTextView.setText(mContext.getString(R.string.tv_selected_item_number, mSelectedCount));
                    // Select-all turns on when this click checks the last unchecked row. For
                    // example, with 3 rows and 2 checked, checking the third makes the count 3,
                    // which equals the size.
                    if (mSelectedCount == mReminderList.size())
                        selectAllCheckBox.setChecked(checkValue);
                } else {
                    mSelectedCount--;
                    countTextView.setText(mContext.getString(R.string.tv_selected_item_number, mSelectedCount));
                    // Unchecking any row while select-all is on turns select-all off, unless the
                    // count still equals the list size.
                    if(selectAllCheckBox.isChecked() && mSelectedCount != mReminderList.size())
                        selectAllCheckBox.setChecked(checkValue);
                }
                if(mSelectedCount > 0) {
                    mDeleteBtn.setEnabled(true);
                } else {
                    mDeleteBtn.setEnabled(false);
                }

            }
        }
    }

    /**
     * Called by the activity when delete mode is entered or left. It ends by redrawing every row
     * so checkboxes and descriptions match the new mode.
     */
    public void notifyUIModeChanged(boolean isDeleteMode) {
        mIsDeleteMode = isDeleteMode;

        // Leaving delete mode with rows still checked clears all checks in the database and the
        // count, so the next delete mode starts empty.
        if(!mIsDeleteMode && mSelectedCount != 0 ) {
            forceCheckedAllCheckBox(false);
        } else if(mIsDeleteMode) {
            RelativeLayout customActionBar = (RelativeLayout) ((AppCompatActivity) mContext).getSupportActionBar().getCustomView();
            CheckBox selectAllCheckBox = (CheckBox) customActionBar.findViewById(R.id.action_bar_select_all_checkbox);

            // On entering delete mode, select-all reflects whether every loaded row is already
            // checked.
            if(mSelectedCount == mReminderList.size())
                selectAllCheckBox.setChecked(true);
            else
                selectAllCheckBox.setChecked(false);
        }

        notifyDataSetChanged();
    }

    /**
     * Writes the check state for all of the device's rows at once on a background executor. The
     * count and button are set at once from the in-memory list size, without waiting for that
     * write.
     */
    public void forceCheckedAllCheckBox(boolean isChecked) {
        AsyncTask.execute(() -> mReminderDao.setCheckedAll(
                mDeviceId, booleanToInt(isChecked)));

        mSelectedCount = isChecked ? mReminderList.size() : 0;
        if(mSelectedCount > 0) {
            mDeleteBtn.setEnabled(true);
        } else {
            mDeleteBtn.setEnabled(false);
        }
    }

    public int getSelectedCount() { return mSelectedCount;}

    /**
     * Runs on the calling thread and makes DAO calls directly. Every result goes to the main
     * thread through mHandler.
     */
    public void deleteSelectedDevices(ManageReminderList.DeleteItemTask deleteTask) {
        List<TVReminder> deleteItemList = new ArrayList<>();
        for (TVReminder item : mReminderList) {
            // On cancellation, the loop stops and reports a partial result. Rows already collected
            // are still deleted by the delete call after the loop.
            if(deleteTask.isCancelled()) {
                mCountForResult = mReminderList.size();
                mHandler.removeMessages(MSG_DEVICE_DELETE_SUCCESS_PARTIAL);
                mHandler.sendEmptyMessage(MSG_DEVICE_DELETE_SUCCESS_PARTIAL);
                break;
            }

            // Each row is re-read from the DAO so the latest deleteCheck is used rather than the
            // in-memory copy. A row that no longer exists counts as handled and is skipped.
            TVReminder reminderItem = mReminderDao.getTVReminderByDeviceId(item.deviceId, item.programId);
            if (reminderItem == null) {
                mCountForResult++;
                continue;
            }

            if(intToBoolean(reminderItem.deleteCheck)) {
                int requestCode = reminderItem.requestCode;

                // A positive request code means alarms were registered for this reminder. Both
                // request codes, requestCode and requestCode+1 (for example 40 and 41), are
                // rebuilt with an intent of the same action, package and extras.
                if (requestCode > 0) {
                    Intent notificationIntent = new Intent();
                    notificationIntent.setAction("com.misalor.nuts.action.REMINDER_START");
                    notificationIntent.setPackage(mContext.getPackageName());
                    notificationIntent.putExtra("forwardAction", "com.lge.conv.thingstv.action.REMINDER_TV_START");
                    notificationIntent.putExtra("device_id", reminderItem.deviceId);
                    notificationIntent.putExtra("detail_channel_id", reminderItem.channelId);
                    notificationIntent.putExtra("detail_channel_no", reminderItem.channelNo);
                    notificationIntent.putExtra("detail_channel_type", reminderItem.channelType);
                    notificationIntent.putExtra("program_id", reminderItem.programId);
                    notificationIntent.putExtra("program_title", reminderItem.programName);

                    // FLAG_UPDATE_CURRENT returns the existing PendingIntent when a matching one
                    // exists, so the alarm registered with it can be cancelled below.
                    PendingIntent broadcastReceiverIntent1 = PendingIntent.getBroadcast(
                            mContext, requestCode, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    PendingIntent broadcastReceiverIntent2 = PendingIntent.getBroadcast(
                            mContext, (requestCode+1), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                    AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
                    if( null != alarmManager ) {
                        if( null != broadcastReceiverIntent1 ) {
                            alarmManager.cancel(broadcastReceiverIntent1);
                            // Cancelling the PendingIntent itself too, not just the alarm, stops
                            // it from being fired or reused later.
                            broadcastReceiverIntent1.cancel();
                        }
                        if( null != broadcastReceiverIntent2 ) {
                            alarmManager.cancel(broadcastReceiverIntent2);
                            broadcastReceiverIntent2.cancel();
                        }
                    }
                }
                deleteItemList.add(reminderItem);
                mCountForResult++;
            }
        }
        // All collected rows are deleted in one DAO call after the loop, including when the loop
        // was stopped by cancellation.
        mReminderDao.delete(deleteItemList);

        // The result toast is chosen only when the task was not cancelled. For example, with
        // nothing handled both counters are 0, which are equal, so the failure toast is shown.
        if(!deleteTask.isCancelled()) {
            if (mCountForResult == mCountForFail) {
                mHandler.removeMessages(MSG_DEVICE_DELETE_FAIL);
                mHandler.sendEmptyMessage(MSG_DEVICE_DELETE_FAIL);
            } else if (mCountForFail != 0) {
                mHandler.removeMessages(MSG_DEVICE_DELETE_SUCCESS_PARTIAL);
                mHandler.sendEmptyMessage(MSG_DEVICE_DELETE_SUCCESS_PARTIAL);
            } else {
                mHandler.removeMessages(MSG_DEVICE_DELETE_SUCCESS);
                mHandler.sendEmptyMessage(MSG_DEVICE_DELETE_SUCCESS);
            }
        }

        // The list is reloaded on the main thread, which lays it out, before the delete task
        // finishes there. The counters start from 0 on the next delete.
        mHandler.post(this::updateList);
        mCountForResult = 0;
        mCountForFail = 0;
    }

    /**
     * Blocks the caller until the background load is done, so mReminderList is full on return. A
     * failed load is only printed and can leave the list empty.
     */
    public void updateList() {
        mReminderList.clear();
        try {
            new UpdateReminderListTask().execute(true).get();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same blocking load as updateList, but the follow-up message tells the activity to refresh
     * its mode instead of only redrawing.
     */
    private void updateListFromObserve() {
        mReminderList.clear();

        try {
            new UpdateReminderListTask().execute(false).get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The list has changed here, so the ListView must not lay out the old count meanwhile.
        notifyDataSetChanged();
    }

    /**
     * Only 1 counts as checked. Any other stored value, such as 2, reads as unchecked.
     */
    public boolean intToBoolean(int i) {
        return (i == 1) ? true : false;
    }

    public int booleanToInt(boolean i) {
        return i ? 1 : 0;
    }
}
