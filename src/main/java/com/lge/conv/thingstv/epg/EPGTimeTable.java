/*
 * A FrameLayout that shows a TV programme guide as a grid of programmes, with a horizontal
 * timeline above it and a channel list beside it. setItems takes the channel values and builds the
 * timeline, the channel rows and the flattened programme items. It also loads reminders on a
 * background thread and places the on-air line. The grid's scroll listener moves the two header
 * lists and the on-air line, adds up the horizontal scroll that the start and end time helpers
 * turn into times, and refreshes the accessibility text. mProgramView and mPrograms are static and
 * are replaced by each init, so the static helpers work on the most recently built instance.
 * updateList either rebuilds everything through setItems or only refreshes the programme views
 * already shown.
 */
package com.lge.conv.thingstv.epg;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.telrolio.timetable.FixedGridLayoutManager;
import com.telrolio.timetable.IGridItem;
import com.telrolio.timetable.IGuideXItem;
import com.telrolio.timetable.IGuideYItem;
import com.lge.conv.thingstv.R;
import com.lge.conv.thingstv.database.TVDatabase;
import com.lge.conv.thingstv.database.dao.ReminderDao;
import com.lge.conv.thingstv.database.entities.TVReminder;
import com.lge.conv.thingstv.smarttv.Device;
import com.lge.conv.thingstv.smarttv.SmartTvServiceDelegate;
import com.lge.conv.thingstv.utils.Utility;
import com.lge.lms.things.ThingsDevice;
import com.lge.lms.things.ThingsFeature;
import com.mikepenz.fastadapter.adapters.FastItemAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class EPGTimeTable extends FrameLayout {

    private static final String TAG = EPGTimeTable.class.getSimpleName();

    /**
     * Delay before the first on-air placement when the layout is right-to-left, giving the grid
     * scroll in setItems time to run first; left-to-right uses 0.
     */
    private static final int ONAIR_DELAY_MS = 300;
    /**
     * Largest vertical fling speed, in pixels per second; onFling clamps faster flings to this
     * value.
     */
    private static final int MAX_VELOCITY_Y = 10000;
    /**
     * Pixels subtracted from the first grid child's y when the container gains accessibility
     * focus.
     */
    private static final int LAYOUT_OFFSET = 75;

    private FastItemAdapter guideXadapter;
    private FastItemAdapter guideYadapter;
    private FastItemAdapter gridAdapter;

    /**
     * Column count given to the grid layout manager; setItems sets it to 1, and center divides by
     * it.
     */
    private int columns;


    /**
     * Channel column width plus its margin, in pixels; the display width minus this is the width
     * the grid scrolls in.
     */
    private int mChannelWidth;

    private Context mContext;
    private String mDeviceId;
    private SmartTvServiceDelegate mSmartTvService;
    private ThingsFeature.Channel mChannelFeature;
    private ThingsDevice mThingsDevice;
    private List<ThingsFeature.ChannelValue> mChannels = new ArrayList<>();
    private List<TVReminder> mReminderList = new ArrayList<>();
    private RecyclerView.OnItemTouchListener mChannelTouchListener;
    private RecyclerView mTimeLine;
    private RecyclerView mChannelView;
    /**
     * Static, so each init replaces it, and moveTimeTable scrolls whichever grid was inflated
     * last.
     */
    private static RecyclerView mProgramView;
    private FrameLayout mProgramContainerView;
    private View mOnAirLine;
    private ImageView mOnAirIcon;
    private int mOnAirIconOffset;
    private int mTimelineOffset;
    /**
     * Index 0 holds the timeline and index 1 the channel list; the scroll listener reads them by
     * these positions.
     */
    private List<RecyclerView> observedList;
    /**
     * Last x offset passed to setOnAirPosition; -1 means none yet, which forces an absolute
     * placement.
     */
    private int prevNow;
    /**
     * Last on-air line x set by the grid scroll listener.
     */
    private float prevDx;
    /**
     * Running sum of every horizontal dx the grid has reported since init; the time helpers turn
     * it into minutes.
     */
    private int mProgramViewScrollX;
    /**
     * Visible range of channel indices into mChannels, read from the channel list after each
     * scroll and used for the accessibility text.
     */
    private int mVisibleStartChannel;
    private int mVisibleEndChannel;
    private List<EPGChannelYItem> mChannelItems;
    /**
     * True while updateList runs; ProgramViewLayoutManager refuses vertical scrolling while it is
     * set.
     */
    private boolean mIsRunningUpdateList;
    private int mHalfHourWidth;
    private int mHourWidth;
    /**
     * Thirty minutes in milliseconds.
     */
    private static final int THIRTY_MIN_TIME_CRITERIA = 1800000;
    /**
     * Static list of programme views registered through addProgramsList; setItems clears it before
     * rebuilding the rows, and reminder changes are pushed to each view in it.
     */
    private static List<EPGProgramView> mPrograms;
    private ReminderDao mReminderDao;

    /**
     * Timeline manager that blocks horizontal scrolling by the user; the timeline moves only when
     * the grid scroll listener calls scrollToPositionWithOffset.
     */
    static class TimeLineLayoutManager extends LinearLayoutManager {

        public TimeLineLayoutManager(Context context, int orientation, boolean reverseLayout) {
            super(context, orientation, reverseLayout);
        }

        @Override
        public boolean canScrollHorizontally() {
            return false;
        }
    }

    /**
     * The channel list scrolls by itself only while touch exploration is on; otherwise it only
     * follows the grid.
     */
    class ChannelLayoutManager extends LinearLayoutManager {

        public ChannelLayoutManager(Context context, int orientation, boolean reverseLayout) {
            super(context, orientation, reverseLayout);
        }

        @Override
        public boolean canScrollVertically() {
            AccessibilityManager am = (AccessibilityManager) mContext.getSystemService(Context.ACCESSIBILITY_SERVICE);
            return am.isTouchExplorationEnabled();
        }
    }

    /**
     * Grid manager whose vertical scrolling is turned off while updateList runs.
     */
    class ProgramViewLayoutManager extends FixedGridLayoutManager {

        @Override
        public boolean canScrollVertically() {
            return !mIsRunningUpdateList;
        }
    }

    /**
     * Each constructor stores the context and runs init; setItems may later replace mContext.
     */
    public EPGTimeTable(Context context) {
        super(context);
        mContext = context;
        init(null);
    }

    public EPGTimeTable(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init(attrs);
    }

    public EPGTimeTable(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init(attrs);
    }

    /**
     * Resets the on-air and scroll state, inflates the guide layout without a parent, finds its
     * child views, reads pixel sizes from dimension resources, and arranges the layout with
     * constraints before adding it as a child.
     */
    private void init(@Nullable AttributeSet attrs) {

        prevNow = -1;
        prevDx = -1F;
        mProgramViewScrollX = 0;
        mVisibleStartChannel = 0;
        mVisibleEndChannel = 0;
        View epgView = inflate(getContext(), R.layout.tv_epg_timetable, null);
        mProgramContainerView = epgView.findViewById(R.id.tv_epg_program_view_container);
        mProgramView = epgView.findViewById(R.id.tv_epg_program_view);
        mChannelView = epgView.findViewById(R.id.tv_epg_channel_list);
        mTimeLine = epgView.findViewById(R.id.tv_epg_timeline);
        mOnAirLine = epgView.findViewById(R.id.tv_epg_program_onair);
        mOnAirIcon = epgView.findViewById(R.id.tv_epg_program_onair_icon);
        // A fresh static list, dropping any views that an earlier instance registered.
        mPrograms = new ArrayList<>();

        mTimeLine.setHasFixedSize(true);
        mTimeLine.setItemAnimator(null);
        EPGTimeLinePaddingDecor timeLinePaddingDecor = new EPGTimeLinePaddingDecor(
                getResources().getDimensionPixelSize(R.dimen.tv_epg_timeline_time_margin));
        mTimeLine.addItemDecoration(timeLinePaddingDecor);

        mChannelView.setHasFixedSize(true);
        mChannelView.setItemAnimator(null);

        mProgramView.setHasFixedSize(false);
        mProgramView.setItemAnimator(null);


        mOnAirIconOffset = getResources().getDimensionPixelSize(R.dimen.tv_new_epg_timeline_onair_icon_offset);
        mTimelineOffset = getResources().getDimensionPixelSize(R.dimen.tv_epg_program_margin);

        mHourWidth = (int) getResources().getDimension(R.dimen.tv_new_epg_timeline_hour_width);
        mHalfHourWidth = (int) getResources().getDimension(R.dimen.tv_new_epg_timeline_half_hour_width);

        mChannelWidth = (int) mContext.getResources().getDimension(R.dimen.tv_epg_ch_width)
                + (int) mContext.getResources().getDimension(R.dimen.tv_epg_ch_margin);

        // The timeline is pinned to the top across the full width, and R.id.linear sits below it
        // down to the bottom. The vertical chain with weights 0 and 1 gives all remaining height
        // to R.id.linear.
        ConstraintLayout layout = (ConstraintLayout) epgView.findViewById(R.id.epg_timetable_layout);
        ConstraintSet set = new ConstraintSet();
        set.clone(layout);
        set.connect(R.id.tv_epg_timeline_layout, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        set.connect(R.id.tv_epg_timeline_layout, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
        set.connect(R.id.tv_epg_timeline_layout, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);

        set.connect(R.id.linear, ConstraintSet.TOP, R.id.tv_epg_timeline_layout, ConstraintSet.BOTTOM);
        set.connect(R.id.linear, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        set.connect(R.id.linear, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
        int[] array = new int[]{R.id.tv_epg_timeline_layout, R.id.linear};
        float[] weight = new float[]{0f, 1f};
        set.createVerticalChain(ConstraintSet.PARENT_ID, ConstraintSet.TOP,
                ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, array, weight, ConstraintSet.CHAIN_SPREAD);
        set.applyTo(layout);
        addView(epgView);
        this.requestLayout();
    }

    /**
     * Finds the device by mDeviceId and keeps its Channel feature, the last one found if there are
     * several. If the device is missing, mChannelFeature keeps its earlier value. Channel logos
     * are requested in either case.
     */
    private void initChannel() {
        mSmartTvService = SmartTvServiceDelegate.getInstance(mContext);
        Device device = mSmartTvService.getDevice(mDeviceId);

        if (device != null) {
            mThingsDevice = device.getThingsDevice();

            /* find Channel feature */
            List<ThingsFeature.Feature> features = mThingsDevice.getFeatures();

            for (ThingsFeature.Feature f : features) {
                if (f instanceof ThingsFeature.Channel) {
                    mChannelFeature = ((ThingsFeature.Channel) f);
                }
            }
        }
        mSmartTvService.loadChannelLogos(mChannels);
    }

    /**
     * now is the current time as an x offset in pixels. With isUpdated true, or before any call,
     * the line is placed at margin + now, mirrored as scrollWidth - (margin + now) in
     * right-to-left layouts. For example, margin 20 and now 300 give x 320, or 580 when
     * scrollWidth is 900. Otherwise the line moves by the change since the last call: now 310
     * after 300 moves it 10 px right, or 10 px left in right-to-left layouts.
     */
    public void setOnAirPosition(int now, boolean isUpdated) {
        float dx = now - prevNow;

        DisplayMetrics dm = new DisplayMetrics();
        ((Activity)mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
        int scrollWidth = dm.widthPixels - mChannelWidth;

        if (isUpdated || prevNow <= -1) {
            float delta = getResources().getDimensionPixelSize(R.dimen.tv_epg_timeline_time_margin) + now;
            mOnAirLine.setX(Utility.isRTLLanguage(mContext) ? scrollWidth - delta : delta);
        } else {
            mOnAirLine.setX(Utility.isRTLLanguage(mContext) ? mOnAirLine.getX() - dx
                : mOnAirLine.getX() + dx);
        }
        // The icon follows the line at a fixed offset to its left.
        mOnAirIcon.setX(mOnAirLine.getX() - mOnAirIconOffset);
        prevNow = now;
    }

    public void setOnAirVisibility(int visibility) {
        mOnAirLine.setVisibility(visibility);
        mOnAirIcon.setVisibility(visibility);
    }

    /**
     * Rebuilds the whole guide for one device, and must run on a thread with a Looper because it
     * creates a Handler. The order matters: initChannel sets mChannelFeature before the channel
     * items use it, and setTimeLine fills guideXadapter before calculateNowProgramViewWidth reads
     * its count. c must be an Activity, because the on-air code casts mContext to one.
     */
    public <T extends IGridItem> void setItems(@NonNull List<ThingsFeature.ChannelValue> channels, Context c, String deviceId, boolean isSchedule) {
        Log.e(TAG, "setItems channel size " + channels.size());
        // mChannels is cleared and refilled, so its indices match the given list.
        mChannels.clear();
        mChannels.addAll(channels);
        mContext = c;
        mDeviceId = deviceId;
        initChannel();

        mReminderDao = TVDatabase.getInstance(mContext).reminderDao();

        // Reminders load on a background thread while rows are built. The list is changed on the
        // main thread, which reads it, and the shown programmes are then given it.
        AsyncTask.execute(() -> {
            List<TVReminder> reminders = mReminderDao.getReminderListByDeviceId(mDeviceId);
            post(() -> {
                if(mReminderList != null) {
                    mReminderList.clear();
                    mReminderList.addAll(reminders);
                    for(EPGProgramView view : mPrograms) {
                        view.setCurrentTime(Calendar.getInstance().getTimeInMillis(), mReminderList);
                    }
                }
            });
        });

        // The timeline, layout managers and listeners are all rebuilt on every call.
        setTimeLine();
        columns = 1;
        construct(columns);
        List<EPGProgramsRow> rows = new ArrayList<>();

        // Empties the static programme view list before the rows are rebuilt.
        clearProgramsList();
        for (int i = 0; i < mChannels.size(); i++) {
            // Each row gets the same mReminderList object, which the background load fills in
            // later.
            final EPGProgramsRow row = new EPGProgramsRow(deviceId, mContext, mChannels.get(i), mReminderList);
            rows.add(row);
        }

        // Grid items are joined row by row in channel order, so the grid's positions follow the
        // channel order.
        List<EPGProgramItem> items = new ArrayList<>();
        for (EPGProgramsRow row: rows) {
            List<EPGProgramItem> epgPrograms = row.getItems();
            items.addAll(epgPrograms);
        }

        mChannelItems = new ArrayList<>();
        for (int i = 0; i < mChannels.size(); i++) {
            mChannelItems.add(new EPGChannelYItem(mChannels.get(i), mContext, mChannelFeature, mDeviceId));
        }

        // The grid adapter is made only once, with stable ids, and after that only its items are
        // replaced.
        if (gridAdapter == null)
        {
            gridAdapter = new FastItemAdapter<>();
            gridAdapter.setHasStableIds(true);
            gridAdapter.withSelectable(false);
            mProgramView.setAdapter(gridAdapter);
        }

        setGuideYItems(mChannelItems);
        gridAdapter.set(items);
        this.requestLayout();

        // Schedule rebuilds, such as the one from updateList, keep their position instead of
        // jumping to the middle.
        if (!isSchedule) {
            this.center();
        }

        // In right-to-left layouts the timeline is reversed, so the grid scrolls by the table
        // width minus the visible width. For example, 49 timeline items, a half-hour width of 100
        // and a margin of 20 give 4820; with scrollWidth 900 the grid scrolls 3920 px.
        if (Utility.isRTLLanguage(mContext)) {
            DisplayMetrics dm = new DisplayMetrics();
            ((Activity)mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
            int scrollWidth = dm.widthPixels - mChannelWidth;
            moveTimeTable(calculateNowProgramViewWidth() - scrollWidth, 0);
        }

        // Places the on-air line absolutely (isUpdated true) at the current time, after
        // ONAIR_DELAY_MS in right-to-left layouts or at once otherwise.
        Handler delayHandler = new Handler();
        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                int now = EPGUtils.calculateTimeNow(mHourWidth, true);
                setOnAirPosition(now, true);
            }
        }, Utility.isRTLLanguage(mContext) ? ONAIR_DELAY_MS : 0);
    }

    /**
     * Installs new layout managers on the three lists, replaces the touch, scroll and fling
     * listeners, and sets up accessibility for the grid container.
     */
    private void construct(int columns) {

        // Lets every touch pass through to the channel list.
        RecyclerView.OnItemTouchListener touchListener = new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {
            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
            }
        };

        mChannelView.setHasFixedSize(false);
        mChannelView.setLayoutManager(new ChannelLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        // The listener of an earlier call is replaced, not added to
        if (mChannelTouchListener != null) {
            mChannelView.removeOnItemTouchListener(mChannelTouchListener);
        }
        mChannelTouchListener = touchListener;
        mChannelView.addOnItemTouchListener(touchListener);

        mTimeLine.setHasFixedSize(false);
        mTimeLine.setLayoutManager(new TimeLineLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        // Insertion order fixes the indices the scroll listener relies on: the timeline first,
        // then the channel list.
        observedList = new ArrayList<RecyclerView>()
        {
            {
                add(mTimeLine);
                add(mChannelView);
            }
        };

        ProgramViewLayoutManager mgr = new ProgramViewLayoutManager();
        mgr.setTotalColumnCount(columns);
        mProgramView.setLayoutManager(mgr);
        // Earlier scroll listeners are dropped, so repeated setItems calls don't stack them.
        mProgramView.clearOnScrollListeners();
        mProgramView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager managerX = (TimeLineLayoutManager) observedList.get(0).getLayoutManager();
                LinearLayoutManager managerY = (ChannelLayoutManager) observedList.get(1).getLayoutManager();
                FixedGridLayoutManager layoutMgr 	= (FixedGridLayoutManager) recyclerView.getLayoutManager();

                // Each header is scrolled so that the item one past the grid's first visible
                // column or row lines up with the first grid child's decorated left edge (for the
                // timeline) or bottom edge (for the channel list).
                int firstRow = layoutMgr.getFirstVisibleRow();
                int firstColumn = layoutMgr.getFirstVisibleColumn();
                View firstVisibleItem = layoutMgr.getChildAt(0);
                if(firstVisibleItem != null) {
                    int decoratedY = layoutMgr.getDecoratedBottom(firstVisibleItem);
                    int decoratedX = layoutMgr.getDecoratedLeft(firstVisibleItem);
                    if (managerX != null) managerX.scrollToPositionWithOffset(firstColumn + 1, decoratedX);
                    if (managerY != null) managerY.scrollToPositionWithOffset(firstRow + 1, decoratedY);

                    // The on-air line moves against the scroll: a dx of 40 shifts it 40 px left,
                    // along with the icon.
                    float dx2 = mOnAirLine.getX()-dx;
                    mOnAirLine.setX(dx2);
                    mOnAirIcon.setX(dx2 - mOnAirIconOffset);
                    prevDx = dx2;
                }
                mProgramViewScrollX += dx;

                // The visible channel range is read after the channel list has been scrolled
                // above.
                if(managerY != null) {
                    mVisibleStartChannel = managerY.findFirstVisibleItemPosition();
                    mVisibleEndChannel = managerY.findLastVisibleItemPosition();
                }
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Once scrolling stops, the description is rebuilt from the new visible range and
                // announced.
                if(newState == RecyclerView.SCROLL_STATE_IDLE) {
                    String desc = getTimeTableAccessibility();
                    mProgramContainerView.setContentDescription(desc);
                    mProgramView.announceForAccessibility(desc);
                }
            }
        });

        // Vertical flings faster than MAX_VELOCITY_Y are restarted at the capped speed with the
        // same sign and marked as handled. For example, -15000 becomes -10000. Slower flings
        // return false and keep the default behaviour.
        mProgramView.setOnFlingListener(new RecyclerView.OnFlingListener() {
            @Override
            public boolean onFling(int velocityX, int velocityY) {
                boolean result = false;
                if(Math.abs(velocityY) > MAX_VELOCITY_Y) {
                    velocityY = (int)(Math.signum(velocityY) * MAX_VELOCITY_Y);
                    mProgramView.fling(velocityX, velocityY);
                    result = true;
                }
                return result;
            }
        });

        // Set at once so the container has a description before any scroll.
        mProgramContainerView.setContentDescription(getTimeTableAccessibility());
        mProgramContainerView.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityEvent(View host, AccessibilityEvent event) {
                super.onInitializeAccessibilityEvent(host, event);
                int eventType = event.getEventType();
                if (eventType == AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED && mProgramView.getChildCount() > 0) {
                    // On accessibility focus the grid is scrolled by its first child's position,
                    // LAYOUT_OFFSET pixels higher. An empty grid has nothing to scroll to.
                    int x = (int)mProgramView.getChildAt(0).getX();
                    int y = (int)(mProgramView.getChildAt(0).getY()) - LAYOUT_OFFSET;
                    moveTimeTable(x, y);
                }
            }
        });
    }


    /**
     * Builds the accessibility text from the start and end channels, the visible time range, the
     * table date when the day isn't today, and the swipe hint. Returns null when there are no
     * channels or when any step throws, for example when a visible index is past the end of
     * mChannels.
     */
    public String getTimeTableAccessibility(){
        String resultDesc = null;
        if(mChannels != null && !mChannels.isEmpty() ) {
            try {
                ThingsFeature.ChannelValue startCh = mChannels.get(mVisibleStartChannel);
                ThingsFeature.ChannelValue endCh = mChannels.get(mVisibleEndChannel);

                if(startCh != null && endCh != null) {
                    String startChDesc = startCh.getChannelType()+" "+ getResources().getString(R.string.tv_sp_mtv_tvlist_tabch)
                            +" "+startCh.getDisplayNumber();
                    String endChDesc = endCh.getChannelType()+" "+getResources().getString(R.string.tv_sp_mtv_tvlist_tabch)
                            +" "+endCh.getDisplayNumber();
                    String combined = getResources().getString(R.string.tv_accessibility_epg_period, startChDesc, endChDesc);
                    String currentTime = getResources().getString(R.string.tv_accessibility_epg_period,
                            EPGUtils.makeStringToTime(mContext, getScrolledTableStartCal()),
                            EPGUtils.makeStringToTime(mContext, getScrolledTableEndCal()));
                    if(EPGUtils.getDayOption() == EPGUtils.DAY_OPTION.TODAY) {
                        resultDesc = combined + ", " + currentTime + ", " + getResources().getString(R.string.tv_accessibility_epg_swipe);
                    } else {
                        resultDesc = combined + ", " + EPGUtils.getCurrentTableDate(mContext, EPGUtils.getDayOption()) +", " + currentTime + ", " + getResources().getString(R.string.tv_accessibility_epg_swipe);
                    }
                }
            } catch(Exception e) {
                e.printStackTrace();
            }
        }

        return resultDesc;
    }

    /**
     * Turns the summed horizontal scroll into the start time shown. Pixels per minute are the
     * half-hour width / 30, and the offset is the timeline margin minus 1 dp. For example, a
     * half-hour width of 300 gives 10 px per minute; with an offset of 20, a scroll of 620 gives
     * (620 - 20) / 10 = 60 minutes after the table start. Scrolls below offset plus one minute's
     * width give 0.
     */
    public Calendar getScrolledTableStartCal() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        float fixAmount = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, dm);
        float timelineOffset = getResources().getDimension(R.dimen.tv_epg_timeline_time_margin) - fixAmount;
        float minWidth = getResources().getDimension(R.dimen.tv_new_epg_timeline_half_hour_width) / 30f;
        int time = 0;
        if(mProgramViewScrollX >= timelineOffset + minWidth) {
            time = (int)((mProgramViewScrollX - timelineOffset) / minWidth);
        }
        time = time * 60000;

        long startTime = EPGUtils.getTableStartTime();

        Calendar startCal = Calendar.getInstance();
        startCal.setTimeInMillis(startTime + time);
        return startCal;
    }

    /**
     * The end time uses the scroll plus the visible programme width, which is the display width
     * minus the offset and the channel column. For example, 1080 - 20 - 160 = 900, and with a
     * scroll of 620 at 10 px per minute this gives 152 minutes after the table start.
     */
    public Calendar getScrolledTableEndCal() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        float fixAmount = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, dm);
        float timelineOffset = getResources().getDimension(R.dimen.tv_epg_timeline_time_margin) - fixAmount;
        float minWidth = getResources().getDimension(R.dimen.tv_new_epg_timeline_half_hour_width) / 30f;
        float channelWidth = getResources().getDimension(R.dimen.tv_epg_ch_width) + getResources().getDimension(R.dimen.tv_epg_ch_margin);

        float firstPageProgramWidth = dm.widthPixels - timelineOffset - channelWidth;
        int time = (int)((mProgramViewScrollX + firstPageProgramWidth) / minWidth);
        time = time * 60000;

        long startTime = EPGUtils.getTableStartTime();
        Calendar endCal = Calendar.getInstance();
        endCal.setTimeInMillis(startTime + time);
        return endCal;
    }

    /**
     * Builds one timeline item per half hour, ending before the table end. Left-to-right starts 30
     * minutes before the table start. Right-to-left starts at the table start, adds one more item
     * for the first time at or past the end, then reverses the list. For a 24-hour table both give
     * 49 items.
     */
    public void setTimeLine() {
        Calendar current = Calendar.getInstance();
        if (Utility.isRTLLanguage(mContext)) {
            current.setTimeInMillis(EPGUtils.getTableStartTime());
        } else {
            current.setTimeInMillis(EPGUtils.getTableStartTime() - THIRTY_MIN_TIME_CRITERIA);
        }
        List<EPGTimeLineXItem> items = new ArrayList<>();
        // one timeline entry per half hour up to the table end
        while (current.getTimeInMillis() < EPGUtils.getTableEndTime()) {
            items.add(new EPGTimeLineXItem(mContext, current));
            current.add(Calendar.MINUTE, 30);
        }

        if (Utility.isRTLLanguage(mContext)) {
            items.add(new EPGTimeLineXItem(mContext, current));
            Collections.reverse(items);
        }

        setGuideXItems(items);
    }

    /**
     * Full timeline width in pixels: the half-hour width times (items - 1) plus the margin. It
     * needs setTimeLine to have filled guideXadapter.
     */
    private int calculateNowProgramViewWidth() {
        int layoutPadding = getResources().getDimensionPixelSize(R.dimen.tv_epg_timeline_time_margin);
        return  (mHalfHourWidth * (guideXadapter.getItemCount() - 1)) + layoutPadding;
    }

    /**
     * The timeline adapter is made and attached on the first call; after that only its items are
     * replaced.
     */
    public<T extends IGuideXItem> void setGuideXItems(List<T> items)
    {

        if (guideXadapter == null)
        {
            guideXadapter = new FastItemAdapter<>();
            guideXadapter.setHasStableIds(true);
            guideXadapter.withSelectable(false);
            mTimeLine.setAdapter(guideXadapter);
        }

        guideXadapter.set(items);
    }

    /**
     * Same as for the timeline, but for the channel list.
     */
    public<T extends IGuideYItem> void setGuideYItems(List<T> items)
    {

        if (guideYadapter == null)
        {
            guideYadapter = new FastItemAdapter<>();
            guideYadapter.setHasStableIds(true);
            guideYadapter.withSelectable(false);
            mChannelView.setAdapter(guideYadapter);
        }

        guideYadapter.set(items);
    }

    /**
     * Scrolls to the middle item position: with one column and 200 items this is position 100. It
     * does nothing before the grid adapter exists or while it is empty.
     */
    public void center() {
        if(mProgramView != null && gridAdapter != null && gridAdapter.getItemCount() > 0) {
            mProgramView.scrollToPosition(gridAdapter.getItemCount() / columns / 2);
        }
    }


    /**
     * mSmartTvService must already be set by an earlier setItems. The reminder list is refilled in
     * place, so the rows that share it see the change. With isUpdate true, the table time is
     * refreshed and the guide is rebuilt without centering. Otherwise each shown programme view
     * gets the current time and the reminders, and each channel item is marked changed.
     */
    public void updateList(ThingsFeature.Channel channel, boolean isUpdate, ArrayList reminderList) {
        mIsRunningUpdateList = true;
        mChannelFeature = channel;

        if(mReminderList != null) {
            mReminderList.clear();
            mReminderList.addAll(reminderList);
        }

        Log.e(TAG, "updateAll " + isUpdate);
        if(isUpdate) {
            EPGUtils.updateTableTime();
            setItems(mSmartTvService.getChannelValueList(mDeviceId), mContext, mDeviceId, true);
        } else  {
            for(EPGProgramView view : mPrograms) {
                view.setCurrentTime(Calendar.getInstance().getTimeInMillis(), mReminderList);
            }

            for(EPGChannelYItem channelItem : mChannelItems) {
                channelItem.setChanged();
            }
        }
        mIsRunningUpdateList = false;
    }

    /**
     * mPrograms is created in init, so an instance must have been built before this is called.
     */
    public static void clearProgramsList() {
        mPrograms.clear();
    }

    public static void addProgramsList(EPGProgramView programView) {
        mPrograms.add(programView);
    }
    /**
     * The arguments are relative pixel amounts handed to scrollBy, not target positions.
     */
    static void moveTimeTable(int toX, int toY) {
        mProgramView.scrollBy(toX, toY);
    }

}
