/*
 * Turns one channel's data into the list of EPGProgramItem entries for its row in the guide. The
 * constructor builds the list once from the channel and reminder list, and getItems returns that
 * same list. The list always holds exactly one item, created for the whole channel.
 */
package com.lge.conv.thingstv.epg;

import android.content.Context;

import com.lge.conv.thingstv.database.entities.TVReminder;
import com.lge.lms.things.ThingsFeature;

import java.util.ArrayList;
import java.util.List;

public class EPGProgramsRow {
    private static final String TAG = EPGProgramsRow.class.getSimpleName();
    String mDeviceId;
    Context mContext;
    List<EPGProgramItem> mProgramViews;

    public EPGProgramsRow(String deviceId, Context context, ThingsFeature.ChannelValue channelValue, List<TVReminder> reminderlist) {
        mDeviceId = deviceId;
        mContext = context;
        // Must run after mDeviceId and mContext are assigned, because generateProgramViews passes
        // both to the item it creates.
        mProgramViews = generateProgramViews(channelValue, reminderlist);
    }

    public List<EPGProgramItem> getItems() {
        return mProgramViews;
    }

    private List<EPGProgramItem> generateProgramViews(ThingsFeature.ChannelValue channel,
            List<TVReminder> reminderlist) {
        List<EPGProgramItem> programsRowItem = new ArrayList<EPGProgramItem>();
        EPGProgramItem row = new EPGProgramItem(mDeviceId, mContext, channel, reminderlist);

        programsRowItem.add(row);

        return programsRowItem;
    }

}
