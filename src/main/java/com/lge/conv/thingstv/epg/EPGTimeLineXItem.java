/*
 * Supplies one time label for the guide's horizontal timeline as a FastAdapter item that also
 * implements the timetable library's IGuideXItem. The label is formatted once in the constructor
 * from the given Calendar, the device locale and the 24-hour setting, so later changes to those
 * settings show only in newly created items. bindView puts that text into the row's TextView,
 * hides it from accessibility services and sets its text direction from the app's RTL check.
 */
package com.lge.conv.thingstv.epg;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.telrolio.timetable.IGuideXItem;
import com.lge.conv.thingstv.R;
import com.lge.conv.thingstv.utils.Utility;
import com.mikepenz.fastadapter.items.AbstractItem;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class EPGTimeLineXItem extends AbstractItem<EPGTimeLineXItem, EPGTimeLineXItem.ViewHolder> implements IGuideXItem {
    private static final String TAG = EPGTimeLineXItem.class.getSimpleName();

    public static final String TIME_PATTERN_12 = "aa h:mm";
    public static final String TIME_PATTERN_24 = "HH:mm";

    final Calendar mTime;
    final String mTimeText;

    private Context mContext;

    public EPGTimeLineXItem(Context context, Calendar time) {
        mContext = context;
        mTime = time;

        SimpleDateFormat formatter;
        Locale locale = mContext.getResources().getConfiguration().locale;
        String timePattern = DateFormat.is24HourFormat(mContext) ? TIME_PATTERN_24 : TIME_PATTERN_12;
        formatter = new SimpleDateFormat(DateFormat.getBestDateTimePattern(locale, timePattern));
        // The label is fixed here because mTime's Date is read only now; changing the Calendar
        // afterwards does not change the text.
        mTimeText = formatter.format(mTime.getTime());
    }

    @Override
    public void bindView(ViewHolder viewHolder, List payloads) {
        super.bindView(viewHolder, payloads);

        viewHolder.time.setText(mTimeText);

        // Both the row and its text are excluded from accessibility, so screen readers skip the
        // timeline labels.
        viewHolder.itemView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        viewHolder.time.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        viewHolder.time.setTextDirection(Utility.isRTLLanguage(mContext) ? View.TEXT_DIRECTION_RTL : View.TEXT_DIRECTION_LTR);
        Log.e(TAG, "bindView, mTimeText = " + mTimeText);
    }

    @Override
    public ViewHolder getViewHolder(View v) {
        return new ViewHolder(v);
    }

    @Override
    public int getType() {
        return R.id.timetable_guide_x_item;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.tv_epg_timeline;
    }

    @Override
    public long getIdentifier() {
        // The identity hash of this instance, so two items for the same time still count as
        // different items to the adapter.
        return System.identityHashCode(this);
    }

    @Override
    public String getDateString() {
        return null;
    }

    @Override
    public String getDayString() {
        // The timeline asks for a day string but gets the formatted time, while getDateString
        // supplies nothing.
        return mTimeText;
    }

    protected static class ViewHolder extends RecyclerView.ViewHolder {
        protected TextView time;

        public ViewHolder(View view) {
            super(view);

            time = (TextView) view.findViewById(R.id.epg_time);
        }
    }
}
