/*
 * Holds one rendered program's id, start and end times and its title and reminder child views,
 * with no logic of its own. setCurrentTime hands the view, the current time and the reminder list
 * to the registered TimeChangedListener, which decides how the view should change. Callers fill
 * the view through the setters before time updates arrive.
 */
package com.lge.conv.thingstv.epg;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lge.conv.thingstv.database.entities.TVReminder;

import java.util.List;

/**
 * store rendered program data.
 */
public class EPGProgramView extends RelativeLayout {
    private static final String TAG = EPGProgramView.class.getSimpleName();

    /**
     * Program id set through setProgramId, kept with the view so a listener can match it against
     * reminders or program data.
     */
    String mId;

    long mStartTime;
    long mEndTime;

    TextView mTitle;
    ImageView mReminder;
    TimeChangedListener mListener;

    /**
     * Callback fired by setCurrentTime, with the view itself passed so one listener can serve many
     * program views.
     */
    interface TimeChangedListener {
        void onTimeChanged(EPGProgramView view, long rtc, List<TVReminder> reminderList);
    }

    public EPGProgramView(Context context) {
        super(context);
    }

    public EPGProgramView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EPGProgramView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public EPGProgramView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    public void setProgramId(String id) {
        mId = id;
    }

    public void setProgramTime(long start, long end) {
        mStartTime = start;
        mEndTime = end;
    }

    public void setChildView(TextView title, ImageView reminder) {
        mTitle = title;
        mReminder = reminder;
    }

    public void setOnTimeChangedListener(TimeChangedListener listener) {
        mListener = listener;
    }

    /**
     * A listener must be registered first, because mListener is dereferenced without a check.
     */
    public void setCurrentTime(long rtc, List<TVReminder> reminderList) {
        mListener.onTimeChanged(this, rtc, reminderList);
    }
}
