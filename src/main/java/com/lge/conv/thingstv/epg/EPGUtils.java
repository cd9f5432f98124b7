/*
 * Static helpers for an EPG grid. They format times and dates in the device locale, work out the
 * visible table window, turn durations and the current time into horizontal offsets scaled by an
 * hour width, and order channel lists by type and mode. The day option, the table start and the
 * table end are static and shared by all callers. setDayOption must run before updateTableTime,
 * which stores the start and end that getTableStartTime, getTableEndTime and calculateTimeNow
 * read.
 */
package com.lge.conv.thingstv.epg;

import android.content.Context;
import android.text.format.DateFormat;

import com.lge.lms.things.ThingsFeature;
import com.lge.lms.things.ThingsFeature.ChannelValue;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class EPGUtils {
    /**
     * Channel type and mode strings matched with equals() in sortChannelByType; a type matching
     * none of the HDTV, DTV or Radio values goes to the per-mode catch-all bucket.
     */
    public static final String CABLE = "Cable";
    public static final String ATV = "ATV";
    public static final String DTV = "DTV";
    public static final String RADIO = "Radio";
    public static final String UHDTV = "HDTV";

    private static final String TAG = EPGUtils.class.getSimpleName();

    /**
     * Minutes per hour for width scaling, milliseconds per minute, and the half-hour boundary used
     * when rounding slots.
     */
    private static final int TIME_REFERENCE_VALUE = 60;
    private static final int MINUTE_REFERENCE_VALUE = 60 * 1000;
    private static final int MINUTE_VALUE = 30;

    public static final String DATE_PATTERN = "MMM d, yyyy";
    public static final String TIME_PATTERN_12 = "aa h:mm";
    public static final String TIME_PATTERN_24 = "HH:mm";

    /**
     * Table bounds in epoch milliseconds; both stay 0 until updateTableTime first runs.
     */
    private static long mTableStartTime;
    private static long mTableEndTime;

    /**
     * The ordinal doubles as the day offset from today: TODAY 0, TODAY_NEXT_1 1, TODAY_NEXT_2 2.
     */
    public enum DAY_OPTION {
        TODAY, TODAY_NEXT_1, TODAY_NEXT_2
    }

    /**
     * Null until setDayOption is called; updateTableTime reads it.
     */
    private static DAY_OPTION mDayOption;

    public static DAY_OPTION getDayOption() {
        return mDayOption;
    }

    public static void setDayOption(DAY_OPTION option) {
        mDayOption = option;
    }

    /**
     * Chooses the 24-hour or 12-hour skeleton from the system setting, then lets
     * getBestDateTimePattern reorder it for the configuration locale.
     */
    public static String makeStringToTime(Context mCtx, Calendar time) {
        SimpleDateFormat sdf = null;
        String pattern = null;
        Locale locale = mCtx.getResources().getConfiguration().locale;
        boolean is24Hour = DateFormat.is24HourFormat(mCtx);

        pattern = is24Hour ? EPGUtils.TIME_PATTERN_24 : EPGUtils.TIME_PATTERN_12;
        sdf = new SimpleDateFormat(DateFormat.getBestDateTimePattern(locale, pattern));

        return sdf.format(time.getTime());
    }

    /**
     * Adds day.ordinal() days to now, so TODAY_NEXT_2 formats the date two days ahead.
     */
    public static String getCurrentTableDate(Context context, DAY_OPTION day) {
        String time = null;
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, day.ordinal());

        Locale locale = context.getResources().getConfiguration().locale;
        SimpleDateFormat sdf = new SimpleDateFormat(DateFormat.getBestDateTimePattern(locale, DATE_PATTERN));
        time = sdf.format(cal.getTime());

        return time;
    }

    /**
     * For TODAY the start is now rounded down to the half hour, so 14:47:12 becomes 14:30:00. For
     * later days the start is that day's midnight. The end is always the midnight after the
     * start's day. For example, TODAY at 14:47 gives 14:30 today to 00:00 tomorrow.
     */
    public static void updateTableTime() {
        Calendar calendar = Calendar.getInstance();

        if (mDayOption != null && mDayOption == DAY_OPTION.TODAY) {
            if (calendar.get(Calendar.MINUTE) >= MINUTE_VALUE) {
                calendar.set(Calendar.MINUTE, 30);
            } else {
                calendar.set(Calendar.MINUTE, 0);
            }

            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
        } else if (mDayOption != null && mDayOption != DAY_OPTION.TODAY) {
            calendar.add(Calendar.DATE, mDayOption.ordinal());

            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
        }

        mTableStartTime = calendar.getTimeInMillis();

        // A clone is used so that the start calendar is not moved when the end is derived.
        Calendar tempCalendar = (Calendar) calendar.clone();
        tempCalendar.add(Calendar.DATE, 1);

        tempCalendar.set(Calendar.HOUR_OF_DAY, 0);
        tempCalendar.set(Calendar.MINUTE, 0);
        tempCalendar.set(Calendar.SECOND, 0);
        tempCalendar.set(Calendar.MILLISECOND, 0);

        mTableEndTime = tempCalendar.getTimeInMillis();
    }

    public static long getTableStartTime() {
        return mTableStartTime;
    }

    public static long getTableEndTime() {
        return mTableEndTime;
    }

    /**
     * Converts a duration in milliseconds into a width. For example, 90 minutes at hourWidth 300
     * gives 300*1 + 300*30/60 = 450.
     */
    public static int calculateProgramWidth(long runningTime, int hourWidth) {
        Calendar runningTimeCalendar = Calendar.getInstance();
        runningTimeCalendar.setTimeInMillis(runningTime);

        Date temp = runningTimeCalendar.getTime();
        long min = 0;
        if (temp != null) {
            // The Calendar round trip returns the same milliseconds, so min is runningTime in
            // whole minutes, truncated.
            min = temp.getTime() / 1000 / 60;
        }

        // Integer division drops any fraction, so 25 minutes at hourWidth 100 gives 2500/60 = 41.
        return (int) (hourWidth * (min / 60) + hourWidth * (min % 60) / 60);
    }

    public static String getFormattedDate(long time) {
        java.text.DateFormat simple = new SimpleDateFormat("yyyy MM dd HH:mm:ss");
        return simple.format(time);
    }

    /**
     * Returns the offset of the current moment, where width is the span of 60 minutes. For
     * example, with a start of 14:30 at 14:47:30 and width 300, the result is (0.5 + 17) * 300 /
     * 60 = 87.5, truncated to 87.
     */
    public static int calculateTimeNow(int width, boolean isUpdate) {
        int currentMin;
        int result;

        Calendar nowCalendar = Calendar.getInstance();

        int minute = nowCalendar.get(Calendar.MINUTE);
        int second = nowCalendar.get(Calendar.SECOND);
        long now = nowCalendar.getTimeInMillis();

        nowCalendar.setTimeInMillis(now - mTableStartTime);
        // Whole minutes elapsed since the table start.
        currentMin = (int) (now - mTableStartTime) / MINUTE_REFERENCE_VALUE;

        // Folds the clock minute into its 0..29 offset inside the current half-hour slot.
        if (minute >= MINUTE_VALUE) {
            minute = minute - MINUTE_VALUE;
        }

        // When isUpdate is set, the offset is measured from the slot start rather than the table
        // start, which gives the same value only while the table starts at the current slot.
        if (isUpdate) {
            currentMin = minute;
        }

        // Seconds add a fractional minute; the float result is truncated toward zero.
        if (second == 0) {
            result = width * currentMin / TIME_REFERENCE_VALUE;
        } else {
            result = (int) (((second / 60f) + currentMin) * width / TIME_REFERENCE_VALUE);
        }
        return result;
    }

    /**
     * Hyphens are removed before the number is parsed, so "7-1" compares as 71 and sorts after
     * "12". A display number with other non-digit characters throws NumberFormatException.
     */
    private static Comparator mChannelComparator = new Comparator<ThingsFeature.ChannelValue>() {
        @Override
        public int compare(ThingsFeature.ChannelValue channel1, ThingsFeature.ChannelValue channel2) {

            return new Integer(channel1.getDisplayNumber().replaceAll("-", ""))
                    .compareTo(new Integer(channel2.getDisplayNumber().replaceAll("-", "")));
        }
    };

    /**
     * Splits channels into eight buckets by type, and by mode within each type. Any mode other
     * than "Cable", null included, counts as antenna. The result is all antenna buckets (HDTV,
     * DTV, Radio, other) followed by the cable buckets in the same order. Returns a new list;
     * channelList itself is not reordered.
     */
    public static List<ChannelValue> sortChannelByType(List<ChannelValue> channelList) {
        List<ChannelValue> tempAntennaUHDTV = new ArrayList<>();
        List<ChannelValue> tempAntennaDTV = new ArrayList<>();
        List<ChannelValue> tempAntennaRadio = new ArrayList<>();
        List<ChannelValue> tempAntenna = new ArrayList<>();
        List<ChannelValue> tempCableUHDTV = new ArrayList<>();
        List<ChannelValue> tempCableDTV = new ArrayList<>();
        List<ChannelValue> tempCableRadio = new ArrayList<>();
        List<ChannelValue> tempCable = new ArrayList<>();

        for (ChannelValue channel : channelList) {
            String channelType = channel.getChannelType();
            String channelMode = channel.getChannelMode();

            if (UHDTV.equals(channelType)) {
                if (CABLE.equals(channelMode)) {
                    tempCableUHDTV.add(channel);
                } else {
                    tempAntennaUHDTV.add(channel);
                }
            } else if (DTV.equals(channelType)) {
                if (CABLE.equals(channelMode)) {
                    tempCableDTV.add(channel);
                } else {
                    tempAntennaDTV.add(channel);
                }
            } else if (RADIO.equals(channelType)) {
                if (CABLE.equals(channelMode)) {
                    tempCableRadio.add(channel);
                } else {
                    tempAntennaRadio.add(channel);
                }
            } else {
                if (CABLE.equals(channelMode)) {
                    tempCable.add(channel);
                } else {
                    tempAntenna.add(channel);
                }
            }
        }

        // Each bucket is sorted on its own, so numeric order holds only within a type and mode
        // group.
        Collections.sort(tempAntennaUHDTV, mChannelComparator);
        Collections.sort(tempAntennaDTV, mChannelComparator);
        Collections.sort(tempAntennaRadio, mChannelComparator);
        Collections.sort(tempAntenna, mChannelComparator);
        Collections.sort(tempCableUHDTV, mChannelComparator);
        Collections.sort(tempCableDTV, mChannelComparator);
        Collections.sort(tempCableRadio, mChannelComparator);
        Collections.sort(tempCable, mChannelComparator);

        // The first bucket becomes the result list and the rest are appended in the fixed order.
        tempAntennaUHDTV.addAll(tempAntennaDTV);
        tempAntennaUHDTV.addAll(tempAntennaRadio);
        tempAntennaUHDTV.addAll(tempAntenna);
        tempAntennaUHDTV.addAll(tempCableUHDTV);
        tempAntennaUHDTV.addAll(tempCableDTV);
        tempAntennaUHDTV.addAll(tempCableRadio);
        tempAntennaUHDTV.addAll(tempCable);

        return tempAntennaUHDTV;
    }

}
