/*
 * Builds one horizontal row of the EPG timetable for a single channel, as a FastAdapter item. The
 * constructor fetches the channel's programme list from SmartTvServiceDelegate and reads the pixel
 * dimensions. On each bind the row is cleared and rebuilt: programmes are sorted by start time and
 * clipped to the EPGUtils table window, gaps get "no info" fillers, and the tail is padded with a
 * loading or empty filler. Each programme cell is passed to EPGTimeTable and restyled through its
 * time-changed callback, which also replaces the item's reminder list. Accessibility delegates
 * call EPGTimeTable.moveTimeTable to scroll focused cells or rows into view.
 */
package com.lge.conv.thingstv.epg;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lge.conv.thingstv.R;
import com.lge.conv.thingstv.database.entities.TVReminder;
import com.lge.conv.thingstv.smarttv.SmartTvServiceDelegate;
import com.lge.conv.thingstv.ui.base.OnSingleClickListener;
import com.lge.lms.things.ThingsFeature;
import com.mikepenz.fastadapter.items.AbstractItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class EPGProgramItem extends AbstractItem<EPGProgramItem, EPGProgramItem.ViewHolder> {
    private static final String TAG = EPGProgramItem.class.getSimpleName();

    private final Context mContext;
    private final ThingsFeature.ChannelValue mChannel;
    private final String mDeviceId;

    /**
     * Programme list as returned by the delegate; updateProgramView sorts this same list object in
     * place on every bind.
     */
    private final List<ThingsFeature.ProgramValue> mPrograms;
    /**
     * Starts as a copy of the constructor's list, but any cell's time-changed callback clears and
     * refills it, so later binds of this row use the latest reminder set.
     */
    private final List<TVReminder> mReminderList;

    /**
     * Cell height is the channel row height minus the margin (mProgramRowHeight), so the margin
     * shows as a gap between rows.
     */
    private int mChannelRowHeight;
    private int mChannelWidth;
    private int mLayoutMargin;
    private int mProgramRowHeight;
    private int mHourWidth;

    private LayoutInflater mInflater;

    private static final int TIME_LINE_HOUR_COUNT = 24;
    /**
     * Duration thresholds in milliseconds, compared against a programme's visible running time: 15
     * min = 900000, 10 min = 600000, 5 min = 300000.
     */
    private static final int FIFTEEN_MIN_TIME_CRITERIA = 15 * 60 * 1000;
    private static final int TEN_MIN_TIME_CRITERIA = 10 * 60 * 1000;
    private static final int FIVE_MIN_TIME_CRITERIA = 5 * 60 * 1000;
    /**
     * Scales the vertical scroll distances that the accessibility delegates pass to
     * EPGTimeTable.moveTimeTable.
     */
    private static final float LAYOUT_OFFSET_MULTIPLIER = 1.75f;
    /**
     * Extra horizontal scroll added when a focused cell is clipped; set in the constructor to
     * three quarters of an hour's width, e.g. 150 px for a 200 px hour.
     */
    private final int LAYOUT_OFFSET;

    public EPGProgramItem(String deviceId, Context context, ThingsFeature.ChannelValue channel, List<TVReminder> reminder) {
        mDeviceId = deviceId;
        mContext = context;
        mChannel = channel;
        mReminderList = new ArrayList<>(reminder);

        mPrograms = SmartTvServiceDelegate.getInstance(mContext).getProgramValueList(mDeviceId, channel.getId());

        mChannelRowHeight = mContext.getResources().getDimensionPixelSize(R.dimen.tv_epg_ch_height);
        mChannelWidth = mContext.getResources().getDimensionPixelSize(R.dimen.tv_epg_ch_width);
        mLayoutMargin = mContext.getResources().getDimensionPixelSize(R.dimen.tv_epg_ch_margin);
        mProgramRowHeight = mChannelRowHeight - mLayoutMargin;
        mHourWidth = mContext.getResources().getDimensionPixelSize(R.dimen.tv_new_epg_timeline_hour_width);
        LAYOUT_OFFSET = (int) (mHourWidth * 0.75f);
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getType() {
        return R.id.timetable_item;
    }

    @Override
    public long getIdentifier() {
        // Derived from this object's identity rather than the channel, so a newly built item for
        // the same channel is not matched to the old one by its data.
        return System.identityHashCode(this);
    }

    @Override
    public ViewHolder getViewHolder(View v) {
        return new ViewHolder(v);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.tv_epg_row_item;
    }

    @Override
    public void bindView(ViewHolder holder, List payloads) {
        super.bindView(holder, payloads);

        // Row-level spoken label: the channel tab string, then the display number, then the
        // channel name.
        String description = mContext.getResources().getString(R.string.tv_sp_mtv_tvlist_tabch) + ", " + mChannel.getDisplayNumber() + ", " + mChannel.getName();
        holder.rowView.setContentDescription(description);

        // A recycled holder still contains the previous bind's cells; without clearing, the new
        // cells would be appended after them.
        holder.row.removeAllViews();
        updateProgramView(mPrograms, holder.row, mChannel);
    }

    /**
     * Lays out cells left to right so that each cell's width matches its time span. Example with
     * table start S and end S+2h: A (S-30m to S+1h) gets a cell and prevEndTime becomes S+1h. B
     * (S+1h30 to S+3h) first gets a 30-minute filler, then its own cell. B reaches the table end,
     * so the loop stops with prevEndTime at the end and no tail filler is added.
     */
    private void updateProgramView(List<ThingsFeature.ProgramValue> programList, LinearLayout programRow, ThingsFeature.ChannelValue channel) {
        if (programList.size() != 0) {
            Collections.sort(programList, mProgramComparator);

            // Starting from the table start means a first programme that begins after the table
            // start gets a leading filler.
            long prevEndTime = EPGUtils.getTableStartTime();
            boolean breakPoint = false;
            for (int index = 0; index < programList.size(); index++) {
                ThingsFeature.ProgramValue program = programList.get(index);
                if(program == null) {
                    continue;
                }

                // program list not in range of table start time and table end time
                if (EPGUtils.getTableEndTime() <= program.getStartTime()) {
                    // The list is sorted by start time, so once one programme starts at or after
                    // the table end, every later one does too.
                    break;
                } else if (program.getEndTime() <= EPGUtils.getTableStartTime()) {
                    // Programmes that end before the table starts take no width at all.
                    continue;
                }

                // A programme that runs past the table end is the last one drawn; once it is
                // drawn, the loop stops below.
                if (EPGUtils.getTableEndTime() <= program.getEndTime()) {
                    breakPoint = true;
                }

                long programStartTime = program.getStartTime();
                long programEndTime = program.getEndTime();

                // A filler is added only for a positive gap. Overlapping programmes (start before
                // the previous end) are placed directly after one another, with no adjustment.
                if ((prevEndTime != 0) && (programStartTime - prevEndTime > 0)) {
                    Calendar startCal = Calendar.getInstance();
                    startCal.setTimeInMillis(prevEndTime);
                    Calendar endCal = Calendar.getInstance();
                    endCal.setTimeInMillis(programStartTime);
                    String description = EPGUtils.makeStringToTime(mContext, startCal) + " " + EPGUtils.makeStringToTime(mContext, endCal);
                    // The gap's time range travels on the row's tag; the text-based setProgramView
                    // reads it into the filler's content description and then clears it.
                    programRow.setTag(description);
                    setEmptyProgramView(programRow, EPGUtils.calculateProgramWidth(programStartTime - prevEndTime, mHourWidth));
                }

                boolean isReminder = false;
                for (TVReminder item : mReminderList) {
                    if(item.programId.equals(program.getId())) {
                        isReminder = true;
                        break;
                    }
                }

                setProgramView(program, programRow, channel, isReminder);
                if (breakPoint) {
                    // Setting prevEndTime to the table end keeps the tail-filler check below from
                    // firing.
                    prevEndTime = EPGUtils.getTableEndTime();
                    break;
                }
                prevEndTime = programEndTime;
            }

            int status = 0;
            // If no channel feature is available, status stays 0 and the tail is shown as "no
            // info" rather than loading.
            ThingsFeature.Channel channelFeature = SmartTvServiceDelegate.getInstance(mContext).getChannelFeature(mDeviceId);
            if (channelFeature != null) {
                 status = channelFeature.getStatus();
            }

            // Pads from the last drawn end time to the table end, so the row always spans the
            // whole table width.
            if ((prevEndTime != 0) && (prevEndTime < EPGUtils.getTableEndTime())) {
                // status 1: program data is still loading
                if (status == 1) {
                    setLoadingProgramView(programRow, EPGUtils.calculateProgramWidth(EPGUtils.getTableEndTime() - prevEndTime, mHourWidth));
                } else {
                    setEmptyProgramView(programRow, EPGUtils.calculateProgramWidth(EPGUtils.getTableEndTime() - prevEndTime, mHourWidth));
                }
            }
        } else {
            // no program list
            setEmptyProgramView(programRow, mHourWidth * TIME_LINE_HOUR_COUNT);
        }
    }

    private void setEmptyProgramView(LinearLayout programRow, int width) {
        String empty = mContext.getString(R.string.tv_no_info);
        setProgramView(programRow, width, empty);
    }

    private void setLoadingProgramView(LinearLayout programRow, int width) {
        String loading = mContext.getString(R.string.tv_loading);
        setProgramView(programRow, width, loading);
    }

    /**
     * Shared filler builder for the "no info" and loading texts. The view is added to the row
     * before its layout params are read, so the row supplies the LinearLayout params that the cast
     * below relies on.
     */
    private void setProgramView(LinearLayout programRow, int width, String text) {
        View emptyView = RelativeLayout.inflate(mContext, R.layout.tv_listview_loading_item, null);
        TextView emptyTitle = (TextView) emptyView.findViewById(R.id.tvLoadingText);
        emptyTitle.setText(text);
        if(programRow != null) programRow.addView(emptyView);

        // The gap's time range is told once; a later filler in the row, or in a recycled row, has none
        if (programRow != null && programRow.getTag() != null) {
            emptyView.findViewById(R.id.tv_loading_body).setContentDescription(text + programRow.getTag());
            programRow.setTag(null);
        }

        // Like a programme cell, the filler and its margin together take its time's width
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) emptyView.getLayoutParams();
        // Example: a 150 px slot with a 4 px margin gives a 146 px view plus a 4 px right margin,
        // which keeps fillers aligned with programme cells.
        params.width = width - mLayoutMargin;
        params.height = mProgramRowHeight;
        params.rightMargin = mLayoutMargin;
        emptyView.setLayoutParams(params);

        emptyView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Fillers carry no programme, so a tap only shows a toast.
                        Toast.makeText(mContext, mContext.getString(R.string.tv_epg_no_program_info), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Builds one programme cell. Adding it to the row gives it the LinearLayout params that the
     * later updateProgramView call and the code below modify. Its width is set by the call at the
     * end, and its height and margin are set afterwards.
     */
    private void setProgramView(final ThingsFeature.ProgramValue program, LinearLayout programRow, final ThingsFeature.ChannelValue channel, boolean isReminder) {
        long programStartTime = program.getStartTime();
        long programEndTime = program.getEndTime();

        Calendar startCal = Calendar.getInstance();
        startCal.setTimeInMillis(programStartTime);
        Calendar endCal = Calendar.getInstance();
        endCal.setTimeInMillis(programEndTime);

        final EPGProgramView view = (EPGProgramView) mInflater.inflate(R.layout.tv_listview_program_item, null);
        final TextView nowTitle = (TextView) view.findViewById(R.id.tvProgramTitle);
        final ImageView titleEllipsize = (ImageView) view.findViewById(R.id.tvProgramEllipsize);
        final ImageView reminderImage = (ImageView) view.findViewById(R.id.tvProgramReminder);
        // Gives the programme view its title and reminder children; how they are used is decided
        // inside EPGProgramView.
        view.setChildView(nowTitle, reminderImage);

        final String strStartTime = EPGUtils.makeStringToTime(mContext, startCal);
        final String strEndTime = EPGUtils.makeStringToTime(mContext, endCal);
        final String programTitle = program.getTitle();
        nowTitle.setText(programTitle);
        reminderImage.setVisibility(isReminder ? View.VISIBLE : View.GONE);
        programRow.addView(view);

        EPGTimeTable.addProgramsList(view);

        // Built from mChannel, while the click handler uses the channel parameter; both refer to
        // the channel this item was created for.
        String channelDescription = mContext.getResources().getString(R.string.tv_sp_mtv_tvlist_tabch) + ", " + mChannel.getDisplayNumber() + ", " + mChannel.getName();
        final ProgramDescription description = new ProgramDescription(channelDescription, programTitle, strStartTime, strEndTime, isReminder);

        view.setProgramId(program.getId());
        view.setProgramTime(programStartTime, programEndTime);
        view.setOnTimeChangedListener(new EPGProgramView.TimeChangedListener() {
            @Override
            public void onTimeChanged(EPGProgramView view, long time, List<TVReminder> reminderList) {
                // Replaces the item-wide reminder list, not just this cell's state, so the next
                // bind of the whole row reflects the new reminders.
                mReminderList.clear();
                mReminderList.addAll(reminderList);
                boolean reminder = false;
                for (TVReminder item : mReminderList) {
                    if(item.programId.equals(program.getId())) {
                        reminder = true;
                        break;
                    }
                }
                // The reminder flag also feeds the 10-minute ellipsis rule and the "scheduled"
                // suffix, so it is updated before the restyle.
                description.setReminder(reminder);
                reminderImage.setVisibility(reminder ? View.VISIBLE : View.GONE);

                updateProgramView(view, nowTitle, titleEllipsize, program, time, description);
            }
        });

        // When a cell gains accessibility focus, it measures how much of the cell is clipped and
        // scrolls the timetable so the cell comes into view.
        view.findViewById(R.id.tv_program_body).setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityEvent(final View host, final AccessibilityEvent event) {
                super.onInitializeAccessibilityEvent(host, event);
                if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED) {
                    Rect windowRect = new Rect();
                    host.getWindowVisibleDisplayFrame(windowRect);
                    Rect localRect = new Rect();
                    host.getLocalVisibleRect(localRect);

                    int[] position = new int[2];
                    host.getLocationInWindow(position);
                    // Horizontal overflow compares the cell's right edge in its parent with the
                    // right edge of its visible part. A cell ending exactly at the window's right
                    // edge counts as clipped too.
                    int overflowRight = host.getRight() - localRect.right;
                    boolean rightEdge = windowRect.right == (position[0] + host.getWidth());
                    boolean overflowBottom = localRect.bottom < host.getHeight();

                    if (overflowRight > 0 || rightEdge || localRect.top > 0 || overflowBottom) {
                        // A right-edge cell only moves by LAYOUT_OFFSET; otherwise the hidden
                        // width is added. dX is never zero once any clip condition holds.
                        int dX = rightEdge ? LAYOUT_OFFSET : overflowRight + LAYOUT_OFFSET;
                        int dY = 0;
                        if (localRect.top > 0) {
                            // Example: a cell clipped by 20 px at the top scrolls up by 35 px (20
                            // × 1.75).
                            dY = -(int) (localRect.top * LAYOUT_OFFSET_MULTIPLIER);
                        }
                        if (overflowBottom) {
                            // Bottom clipping takes priority over top clipping and scrolls by 1.75
                            // cell heights.
                            dY = (int) (host.getHeight() * LAYOUT_OFFSET_MULTIPLIER);
                        }
                        EPGTimeTable.moveTimeTable(dX, dY);
                    }
                }
            }
        });

        // First styling pass uses the current wall-clock time. It also sets the width, and it must
        // run after addView because it casts the layout params.
        updateProgramView(view, nowTitle, titleEllipsize, program, Calendar.getInstance().getTimeInMillis(), description);

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
        params.height = mProgramRowHeight;
        params.rightMargin = mLayoutMargin;
        view.setLayoutParams(params);

        // The programme is kept on the view's tag, so other code holding only the view can recover
        // it.
        view.setTag(program);
        // Opens the detail screen with the programme and channel fields as extras.
        // OnSingleClickListener is used instead of a plain click listener.
        view.setOnClickListener(new OnSingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                Intent intent = new Intent(mContext, EPGProgramDetailActivity.class);
                intent.setPackage("com.lge.conv.thingstv.epg");
                intent.putExtra("detail_title", program.getTitle());
                intent.putExtra("detail_episode", program.getEpisode());
                intent.putExtra("detail_subtitle", program.getSubTitle());
                intent.putExtra("detail_start_time", program.getStartTime());
                intent.putExtra("detail_end_time", program.getEndTime());
                intent.putExtra("detail_channel_id", channel.getId());
                intent.putExtra("detail_channel_no", channel.getDisplayNumber());
                intent.putExtra("detail_channel_name", channel.getName());
                intent.putExtra("detail_channel_type", channel.getChannelType());
                intent.putExtra("detail_casting", program.getCasting());
                intent.putExtra("detail_description", program.getDescription());
                intent.putExtra("device_id", mDeviceId);
                intent.putExtra("program_id", program.getId());
                intent.putExtra("detail_thumb", program.getThumbnail());
                intent.putExtra("age_grade", program.getAgeGrade());
                mContext.startActivity(intent);
            }
        });
    }

    /**
     * Sizes and styles one programme cell for a given time. The running time is clipped to the
     * table window. Example: a programme from S-30m to S+20m counts as 20 min (1200000 ms), so it
     * gets a 20-minute width.
     */
    private void updateProgramView(View view, TextView title, ImageView ellipsize, ThingsFeature.ProgramValue program, long currentTime, ProgramDescription description) {
        if(program == null) {
            Log.e(TAG, "updateProgramView! program is null.");
            view.setVisibility(View.GONE);
            return;
        }

        long runningTime = (program.getEndTime() > EPGUtils.getTableEndTime() ? EPGUtils.getTableEndTime() : program.getEndTime())
                - (program.getStartTime() < EPGUtils.getTableStartTime() ? EPGUtils.getTableStartTime() : program.getStartTime());

        // Program should be in the valid time range and longer than 1 sec
        if (program.getEndTime() <= EPGUtils.getTableStartTime() || EPGUtils.getTableEndTime() <= program.getStartTime() || runningTime < 1000) {
            view.setVisibility(View.GONE);
            return;
        }

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
        params.width = EPGUtils.calculateProgramWidth(runningTime, mHourWidth) - mLayoutMargin;
        view.setLayoutParams(params);

        // Ellipsis replaces the title when the visible time is 5 min or less, or 10 min or less
        // with a reminder icon taking space. Example: an 8-minute programme shows the ellipsis
        // only if a reminder is set; without one, it shows the title in the smaller 15-minute
        // style.
        boolean underFifteenMin = runningTime <= FIFTEEN_MIN_TIME_CRITERIA;
        boolean underTenMin = runningTime <= TEN_MIN_TIME_CRITERIA && description.reminder;
        boolean underFiveMin = runningTime <= FIVE_MIN_TIME_CRITERIA;

        ((ImageView) view.findViewById(R.id.tvProgramReminder)).setSelected(false);
        ((ImageView) view.findViewById(R.id.tvProgramEllipsize)).setSelected(false);

        String des = "";
        // Three styles: airing and reported by the delegate as the device's current programme
        // ("now"), airing but not current ("on air"), and not airing ("end" if it ended before
        // currentTime, otherwise "upcoming").
        if (currentTime >= program.getStartTime() && currentTime < program.getEndTime()) {
            title.setTextAppearance(mContext, underFifteenMin ? R.style.tv_h167 : R.style.tv_h159);
            view.setBackgroundResource(R.drawable.tv_program_ripple_on1);
            ((ImageView) view.findViewById(R.id.tvProgramReminder)).setEnabled(false);
            ((ImageView) view.findViewById(R.id.tvProgramEllipsize)).setEnabled(false);
            if (program.getId().equals(SmartTvServiceDelegate.getInstance(mContext).getCurrentProgramId(mDeviceId))) {
                if (underFiveMin || underTenMin) {
                    title.setVisibility(View.GONE);
                    ellipsize.setVisibility(View.VISIBLE);
                } else {
                    title.setVisibility(View.VISIBLE);
                    ellipsize.setVisibility(View.GONE);
                    title.setTextAppearance(mContext, underFifteenMin ? R.style.tv_h168 : R.style.tv_h160);
                }
                view.setBackgroundResource(R.drawable.tv_program_ripple_on2);
                ((ImageView) view.findViewById(R.id.tvProgramReminder)).setSelected(true);
                ((ImageView) view.findViewById(R.id.tvProgramEllipsize)).setSelected(true);
                des = mContext.getString(R.string.tv_accessibility_epg_now);
            } else {
                if (underFiveMin || underTenMin) {
                    title.setVisibility(View.GONE);
                    ellipsize.setVisibility(View.VISIBLE);
                } else {
                    title.setVisibility(View.VISIBLE);
                    ellipsize.setVisibility(View.GONE);
                    title.setTextAppearance(mContext, underFifteenMin ? R.style.tv_h167 : R.style.tv_h159);
                }
                view.setBackgroundResource(R.drawable.tv_program_ripple_on1);
                des = mContext.getString(R.string.tv_accessibility_epg_onair);
            }
        } else {
            if (underFiveMin || underTenMin) {
                title.setVisibility(View.GONE);
                ellipsize.setVisibility(View.VISIBLE);
            } else {
                title.setVisibility(View.VISIBLE);
                ellipsize.setVisibility(View.GONE);
                title.setTextAppearance(mContext, underFifteenMin ? R.style.tv_h169 : R.style.tv_h161);
            }
            view.setBackgroundResource(R.drawable.tv_program_ripple_off);
            ((ImageView) view.findViewById(R.id.tvProgramReminder)).setEnabled(true);
            ((ImageView) view.findViewById(R.id.tvProgramEllipsize)).setEnabled(true);
            if (program.getEndTime() < currentTime) {
                des = mContext.getString(R.string.tv_accessibility_epg_end);
            } else {
                des = mContext.getString(R.string.tv_accessibility_epg_upcoming);
            }
        }
        // Spoken label: channel, title, start and end times, an optional "scheduled" suffix, then
        // the state string picked above.
        String finalDescription = description.title + " " + description.start + " " + description.end;
        if (description.reminder) {
            finalDescription += mContext.getString(R.string.tv_accessibility_scheduled);
        }
        view.findViewById(R.id.tv_program_body).setContentDescription(description.channel + ", " + finalDescription + " " + des);
    }

    /**
     * Row holder. The divider's height is set to the layout margin so it matches the spacing
     * between cells. The row's accessibility delegate scrolls a partly hidden row into view.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        View rowView;
        LinearLayout row;
        LinearLayout divider;

        public ViewHolder(View view) {
            super(view);
            rowView = view;
            row = (LinearLayout) view.findViewById(R.id.tvProgramRow);
            divider = (LinearLayout) view.findViewById(R.id.tvProgramDivider);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mLayoutMargin);
            divider.setLayoutParams(layoutParams);

            view.setAccessibilityDelegate(new View.AccessibilityDelegate() {
                @Override
                public void onInitializeAccessibilityEvent(final View host, final AccessibilityEvent event) {
                    super.onInitializeAccessibilityEvent(host, event);
                    if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED) {
                        Rect rect = new Rect();
                        host.getLocalVisibleRect(rect);
                        int dY = 0;
                        if (host.getHeight() - rect.bottom > 0) {
                            // The bottom clip is checked first. Example: 30 px hidden below
                            // scrolls by 52 px (30 × 1.75); otherwise a negative top scrolls up by
                            // 1.75 times that offset.
                            dY = (int) ((host.getHeight() - rect.bottom) * LAYOUT_OFFSET_MULTIPLIER);
                        } else if (host.getTop() < 0) {
                            dY = (int) (host.getTop() * LAYOUT_OFFSET_MULTIPLIER);
                        }
                        EPGTimeTable.moveTimeTable((int) host.getX(), dY);
                    }
                }
            });
        }
    }

    /**
     * Holds the parts of a cell's spoken label. Only the reminder flag changes later, through the
     * time-changed callback.
     */
    private static class ProgramDescription {
        String channel;
        String title;
        String start;
        String end;
        boolean reminder;

        ProgramDescription(String c, String t, String s, String e, boolean r) {
            channel = c;
            title = t;
            start = s;
            end = e;
            reminder = r;
        }

        void setReminder(boolean isReminder) {
            reminder = isReminder;
        }
    }

    /**
     * Orders programmes by start time; Collections.sort is stable, so programmes with equal start
     * times keep their list order.
     */
    private Comparator mProgramComparator = new Comparator<ThingsFeature.ProgramValue>() {
        @Override
        public int compare(ThingsFeature.ProgramValue v1, ThingsFeature.ProgramValue v2) {
            return Long.compare(v1.getStartTime(), v2.getStartTime());
        }
    };
}
