/*
 * A mutable holder that pairs a title with a channel value and a programme value for one programme
 * search entry.
 */
package com.lge.conv.thingstv.epg;

import com.lge.lms.things.ThingsFeature;

public class EPGProgramSearchListItem {

    private String mProgramTitle;
    private ThingsFeature.ChannelValue mChannelValue;
    private ThingsFeature.ProgramValue mProgramValue;

    /**
     * The title is stored independently of the programme value, so it can differ from the
     * programme's own title. Each setter replaces one part without touching the others.
     */
    public EPGProgramSearchListItem(String title, ThingsFeature.ChannelValue channelValue, ThingsFeature.ProgramValue programValue) {
        mProgramTitle = title;
        mChannelValue = channelValue;
        mProgramValue = programValue;
    }

    public void setTitle(String title) {
        this.mProgramTitle = title;
    }

    public void setChannelValue(ThingsFeature.ChannelValue channelValue) {
        this.mChannelValue = channelValue;
    }

    public void setProgramValue(ThingsFeature.ProgramValue programValue) {
        this.mProgramValue = programValue;
    }

    public String getTitle() {
        return mProgramTitle;
    }

    public ThingsFeature.ChannelValue getChannelValue() {
        return mChannelValue;
    }

    public ThingsFeature.ProgramValue getProgramValue() {
        return mProgramValue;
    }
}
