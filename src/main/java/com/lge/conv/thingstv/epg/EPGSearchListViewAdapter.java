/*
 * Backs a ListView of program search results, one row per program, showing the title with the
 * matched search text highlighted, the episode and subtitle, the date, the time range and the
 * channel. updateList rebuilds the rows from the SmartTvServiceDelegate program lists for the
 * given channels. copyList and restoreList keep a snapshot so a filtered view can go back to the
 * full list. getView reads mSearchingText on each bind, so a new search term shows after the list
 * is redrawn.
 */
package com.lge.conv.thingstv.epg;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.format.DateFormat;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lge.conv.thingstv.R;
import com.lge.conv.thingstv.smarttv.SmartTvServiceDelegate;
import com.lge.lms.things.ThingsFeature;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class EPGSearchListViewAdapter extends BaseAdapter {
    private static final String TAG = EPGSearchListViewAdapter.class.getSimpleName();

    /**
     * This is the list passed to the constructor, not a copy, so clearing or adding here also
     * changes the caller's list.
     */
    protected List<EPGProgramSearchListItem> mListViewItemList = new ArrayList<>();
    /**
     * Snapshot filled by copyList and read back by restoreList.
     */
    private ArrayList<EPGProgramSearchListItem> mOriginalList = new ArrayList<>();

    public ArrayList<ThingsFeature.ChannelValue> mChannelList = new ArrayList<>();

    private Context mContext;
    public String mDeviceId;
    public String mSearchingText = "";

    private static final String DATE_PATTERN = "EEE, MMM d, yyyy";
    private static final String TIME_PATTERN = "aa h:mm";
    public static final int UPDATE_PROGRAM_LIST	= 10;

    public static final String HYPHEN = "-";
    public static final String NON_BREAKING_HYPHEN = "\u2011";
    public static final String EMPTY = "";

    EPGSearchListViewAdapter(Context context, String deviceID, List<EPGProgramSearchListItem> itemList) {
        mContext = context;
        mDeviceId = deviceID;
        mListViewItemList = itemList;
    }

    @Override
    public int getCount() {
        return mListViewItemList.size();
    }

    @Override
    public Object getItem(int position) {
        return mListViewItemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are positions, so an id names a different program once the list is rebuilt.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final TextView titleTextView;
        final TextView subtitleTextView;
        final TextView dateTextView;
        final TextView timeTextView;
        final TextView chNumTextView;
        final TextView chNameTextView;

        final Context context = parent.getContext();

        // View-holder pattern: child lookups happen only when a row is inflated, and recycled rows
        // read them back from the tag set here.
        if (convertView == null) {
            final LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.tv_program_search_result_list_item, parent, false);
            titleTextView = (TextView) convertView.findViewById(R.id.search_result_title);
            subtitleTextView = (TextView) convertView.findViewById(R.id.search_result_subtitle);
            dateTextView = (TextView) convertView.findViewById(R.id.search_result_date);
            timeTextView = (TextView) convertView.findViewById(R.id.search_result_time);
            chNumTextView = (TextView) convertView.findViewById(R.id.search_result_ch_num);
            chNameTextView = (TextView) convertView.findViewById(R.id.search_result_ch_name);
            convertView.setTag(new ListViewHolder(titleTextView, subtitleTextView, dateTextView, timeTextView,
                    chNumTextView, chNameTextView));
        } else {
            final ListViewHolder holder = (ListViewHolder)convertView.getTag();
            titleTextView = holder.mTitleTextView;
            subtitleTextView = holder.mSubtitleTextView;
            dateTextView = holder.mDateTextView;
            timeTextView = holder.mTimeTextView;
            chNumTextView = holder.mChannelNumTextView;
            chNameTextView = holder.mChannelNameTextView;
        }

        final EPGProgramSearchListItem item = mListViewItemList.get(position);
        final ThingsFeature.ProgramValue programValue = item.getProgramValue();
        final String title = item.getTitle();

        titleTextView.setText(highlightSearchText(title, mSearchingText));

        final StringBuilder sb = new StringBuilder();
        // An episode of "0" means no episode number; with no subtitle either, the line is hidden.
        // For example, episode "3" and subtitle "Pilot" give "[ Episode 3 ]  Pilot".
        if (programValue.getEpisode().equals("0") && programValue.getSubTitle().isEmpty()) {
            subtitleTextView.setVisibility(View.GONE);
        } else {
            if (!programValue.getEpisode().equals("0")) {
                sb.append("[ Episode ").append(programValue.getEpisode()).append(" ]  ");
            }

            if (!programValue.getSubTitle().isEmpty()) {
                sb.append(programValue.getSubTitle());
            }
            subtitleTextView.setText(sb);
            // Set back to visible because a recycled row may have been hidden for an earlier
            // program.
            subtitleTextView.setVisibility(View.VISIBLE);
        }

        // Set program date&time data
        SimpleDateFormat timeFormat;
        // Patterns pass through getBestDateTimePattern so field order and separators follow the
        // device locale. The time pattern also follows the user's 24-hour setting.
        Locale locale = mContext.getResources().getConfiguration().locale;
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                DateFormat.getBestDateTimePattern(locale, DATE_PATTERN));
        if (DateFormat.is24HourFormat(mContext)) {
            timeFormat = new SimpleDateFormat(
                    DateFormat.getBestDateTimePattern(locale, "HH:mm"));
        } else {
            timeFormat = new SimpleDateFormat(
                    DateFormat.getBestDateTimePattern(locale, TIME_PATTERN));
        }

        Calendar calendarStartTime = Calendar.getInstance();
        calendarStartTime.setTimeInMillis(programValue.getStartTime());
        String startTime = timeFormat.format(calendarStartTime.getTime());

        Calendar calendarEndTime = Calendar.getInstance();
        calendarEndTime.setTimeInMillis(programValue.getEndTime());
        String endTime = timeFormat.format(calendarEndTime.getTime());

        // The date comes from the start time only, so a program that runs past midnight shows its
        // start day.
        String programDate = dateFormat.format(calendarStartTime.getTime());
        String programTime = startTime + " ~ " + endTime;
        dateTextView.setText(programDate);
        timeTextView.setText(programTime);

        chNumTextView.setText(item.getChannelValue().getDisplayNumber());
        // Gives screen readers a spoken label before the channel number, not just the bare digits.
        chNumTextView.setContentDescription(mContext
                .getResources().getString(R.string.tv_sp_mtv_tvlist_tabch)
                + " " + item.getChannelValue().getDisplayNumber()); // channel number
        chNameTextView.setText(item.getChannelValue().getName());

        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    private static class ListViewHolder {
        public final TextView mTitleTextView;
        public final TextView mSubtitleTextView;
        public final TextView mDateTextView;
        public final TextView mTimeTextView;
        public final TextView mChannelNumTextView;
        public final TextView mChannelNameTextView;

        public ListViewHolder(TextView title, TextView subtitle, TextView date, TextView time,
                TextView chNum, TextView chName) {
            mTitleTextView = title;
            mSubtitleTextView = subtitle;
            mDateTextView = date;
            mTimeTextView = time;
            mChannelNumTextView = chNum;
            mChannelNameTextView = chName;
        }
    }

    /**
     * Refreshes the list on the thread whose Looper the Handler was created on, so other threads
     * can request a redraw by sending UPDATE_PROGRAM_LIST.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case UPDATE_PROGRAM_LIST:
                    Log.d(TAG, "[handleMessage] UPDATE_PROGRAM_LIST!!!!");
                    notifyDataSetChanged();
                    break;
            }
        }
    };

    /**
     * Replaces every row with one item per program of each given channel, in channel order and
     * then in the delegate's program order. A null argument leaves the list untouched. Either way
     * the method returns true.
     */
    public boolean updateList(List<ThingsFeature.ChannelValue> channelValues) {
        if (channelValues != null) {
            // Clearing, refilling and notifying happen under the list's lock, so other code that
            // locks the same list never sees it half rebuilt.
            synchronized (mListViewItemList) {
                mListViewItemList.clear();
                for (ThingsFeature.ChannelValue channelValue : channelValues) {
                    List<ThingsFeature.ProgramValue> programValue =
                            SmartTvServiceDelegate.getInstance(mContext)
                                    .getProgramValueList(mDeviceId, channelValue.getId());
                    for (ThingsFeature.ProgramValue aProgramValue : programValue) {
                        EPGProgramSearchListItem listItem = new EPGProgramSearchListItem(
                                aProgramValue.getTitle(), channelValue, aProgramValue);
                        mListViewItemList.add(listItem);
                    }
                }
                notifyDataSetChanged();
            }
        }
        return true;
    }

    /**
     * Store the current program list temporarily.
     */
    public void copyList() {
        mOriginalList.clear();
        mOriginalList.addAll(mListViewItemList);
    }

    /**
     * restore original lists of program.
     */
    public void restoreList() {
        // Observers are not notified here; callers must call notifyDataSetChanged for the restored
        // rows to be shown.
        mListViewItemList.clear();
        mListViewItemList.addAll(mOriginalList);
    }

    /**
     * Marks the first case-insensitive match of searchText in original with a color span and a
     * bold span. Plain and non-breaking hyphens count as equal. Returns original unchanged when it
     * is null or has no match, and searchText must not be null. For example, original "Top‑Gear"
     * (non-breaking hyphen) with search "p-g" gives start 2 and end 5, so "p‑G" is styled.
     */
    public CharSequence highlightSearchText(String original, String searchText) {
        CharSequence spannable = original;
        if (original != null) {
            String orgStr = normalizeHyphen(original.toLowerCase());
            String searchStr = normalizeHyphen(searchText.toLowerCase());

            final int start = orgStr.indexOf(searchStr.toLowerCase());
            if (start >= 0) {
                // Indices come from the lowercased copy, whose length can differ from original in
                // some locales, so they are clamped to original's length to stay valid for
                // setSpan.
                final int startIndex = Math.min(start, original.length());
                final int endIndex = Math.min(searchStr.length() + start, original.length());

                spannable = new SpannableStringBuilder(original);
                ((SpannableStringBuilder) spannable).setSpan(
                        new ForegroundColorSpan(mContext.getResources().getColor(R.color.tv_color_00a0b6)),
                        startIndex,
                        endIndex,
                        SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
                ((SpannableStringBuilder) spannable).setSpan(
                        new StyleSpan(Typeface.BOLD),
                        startIndex,
                        endIndex,
                        SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        return spannable;
    }

    private String normalizeHyphen(String str) {
        // Maps each non-breaking hyphen to a plain one so both forms match each other. Null
        // becomes the empty string.
        return str != null ? str.replaceAll(NON_BREAKING_HYPHEN, HYPHEN) : EMPTY;
    }
}
