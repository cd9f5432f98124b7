// Stand-in for the TV SDK (com.lge.lms.*), which no registry serves: the features and values that
// the app calls, written from its calls. SimulatedTvs builds them from a simulated TV's state.
package com.lge.lms.things;

import android.content.Context;
import android.os.Bundle;

import com.lge.lms.common.api.ApiClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ThingsFeature {

    public abstract static class Feature<T> implements Cloneable {
        private final String mId;
        private boolean mConfigurable;
        T mValue;

        Feature(String id, boolean configurable, T value) {
            mId = id;
            mConfigurable = configurable;
            mValue = value;
        }

        public String getId() {
            return mId;
        }

        public boolean isConfigurable() {
            return mConfigurable;
        }

        public T getValue() {
            return mValue;
        }

        public void setValue(T value) {
            mValue = value;
        }

        /** A clone gets its own copy of a value that can change, so editing it leaves this one alone. */
        @Override
        @SuppressWarnings("unchecked")
        public Feature<T> clone() throws CloneNotSupportedException {
            Feature<T> clone = (Feature<T>) super.clone();
            clone.mValue = copy(mValue);
            return clone;
        }

        T copy(T value) throws CloneNotSupportedException {
            return value;
        }

        @Override
        public String toString() {
            return mId + ", value: " + mValue;
        }
    }

    public enum PowerValue {
        OFF(0), ON(1);

        private final int mValue;

        PowerValue(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }
    }

    public static class Power extends Feature<PowerValue> {
        Power(PowerValue value) {
            super("feature.power", true, value);
        }

        @Override
        public Power clone() throws CloneNotSupportedException {
            return (Power) super.clone();
        }
    }

    public static class Mute extends Feature<PowerValue> {
        Mute(PowerValue value) {
            super("feature.mute", true, value);
        }

        @Override
        public Mute clone() throws CloneNotSupportedException {
            return (Mute) super.clone();
        }
    }

    public static class AutoConnect extends Feature<PowerValue> {
        AutoConnect(PowerValue value) {
            super("feature.autoconnect", true, value);
        }

        @Override
        public AutoConnect clone() throws CloneNotSupportedException {
            return (AutoConnect) super.clone();
        }
    }

    public static class MediaShareAllow extends Feature<PowerValue> {
        MediaShareAllow(PowerValue value) {
            super("feature.mediashareallow", true, value);
        }
    }

    public static class EnableValue implements Cloneable {
        private final String mFeatureId;
        private boolean mEnabled;

        EnableValue(String featureId, boolean enabled) {
            mFeatureId = featureId;
            mEnabled = enabled;
        }

        public String getFeatureId() {
            return mFeatureId;
        }

        public boolean isEnable() {
            return mEnabled;
        }

        public void setEnabled(boolean enabled) {
            mEnabled = enabled;
        }

        @Override
        public EnableValue clone() throws CloneNotSupportedException {
            return (EnableValue) super.clone();
        }
    }

    public static class EnableFeature extends Feature<EnableValue> {
        private List<EnableValue> mAvailableValues;

        EnableFeature(List<EnableValue> availableValues) {
            super("feature.enablefeature", false, availableValues.get(0));
            mAvailableValues = availableValues;
        }

        public List<EnableValue> getAvailableValues() {
            return mAvailableValues;
        }

        @Override
        public EnableFeature clone() throws CloneNotSupportedException {
            EnableFeature clone = (EnableFeature) super.clone();
            clone.mAvailableValues = new ArrayList<>();
            for (EnableValue value : mAvailableValues) {
                EnableValue copy = value.clone();
                clone.mAvailableValues.add(copy);
                if (value == mValue) {
                    clone.mValue = copy;
                }
            }
            return clone;
        }
    }

    public static class StringListValue implements Cloneable {
        private String mValue;
        private List<String> mList;

        StringListValue(String value, List<String> list) {
            mValue = value;
            mList = list;
        }

        public String getValue() {
            return mValue;
        }

        public List<String> getList() {
            return mList;
        }

        public void setValue(String value) {
            mValue = value;
        }

        @Override
        public StringListValue clone() throws CloneNotSupportedException {
            StringListValue clone = (StringListValue) super.clone();
            clone.mList = new ArrayList<>(mList);
            return clone;
        }
    }

    public static class ExternalInput extends Feature<StringListValue> {
        ExternalInput(StringListValue value) {
            super("feature.external.input", true, value);
        }

        @Override
        StringListValue copy(StringListValue value) throws CloneNotSupportedException {
            return value.clone();
        }

        @Override
        public ExternalInput clone() throws CloneNotSupportedException {
            return (ExternalInput) super.clone();
        }
    }

    /** 0 middle, 1 up, 2 down. */
    public static class UpDownValue implements Cloneable {
        private int mValue;

        UpDownValue() {
        }

        public int getValue() {
            return mValue;
        }

        public void setUp() {
            mValue = 1;
        }

        public void setDown() {
            mValue = 2;
        }

        @Override
        public UpDownValue clone() throws CloneNotSupportedException {
            return (UpDownValue) super.clone();
        }
    }

    public static class ChannelUpDown extends Feature<UpDownValue> {
        private final String mCurrentValue;

        ChannelUpDown(String currentValue) {
            super("feature.updown.channel", true, new UpDownValue());
            mCurrentValue = currentValue;
        }

        public String getCurrentValue() {
            return mCurrentValue;
        }

        @Override
        UpDownValue copy(UpDownValue value) throws CloneNotSupportedException {
            return value.clone();
        }

        @Override
        public ChannelUpDown clone() throws CloneNotSupportedException {
            return (ChannelUpDown) super.clone();
        }
    }

    public static class VolumeUpDown extends Feature<UpDownValue> {
        private final int mCurrentValue;

        VolumeUpDown(int currentValue) {
            super("feature.updown.volume", true, new UpDownValue());
            mCurrentValue = currentValue;
        }

        public int getCurrentValue() {
            return mCurrentValue;
        }

        @Override
        UpDownValue copy(UpDownValue value) throws CloneNotSupportedException {
            return value.clone();
        }

        @Override
        public VolumeUpDown clone() throws CloneNotSupportedException {
            return (VolumeUpDown) super.clone();
        }
    }

    public static class ProgramValue {
        String mId, mChannelId, mTitle, mSubTitle = "", mEpisode = "0", mDescription, mCasting,
                mThumbnail, mAgeGrade = "0";
        long mStartTime, mEndTime;

        public String getId() { return mId; }
        public String getChannelId() { return mChannelId; }
        public String getTitle() { return mTitle; }
        public String getSubTitle() { return mSubTitle; }
        public String getEpisode() { return mEpisode; }
        public String getDescription() { return mDescription; }
        public String getCasting() { return mCasting; }
        public String getThumbnail() { return mThumbnail; }
        public String getAgeGrade() { return mAgeGrade; }
        public long getStartTime() { return mStartTime; }
        public long getEndTime() { return mEndTime; }
    }

    public static class ChannelValue {
        String mId, mName, mLogo, mChannelType, mChannelMode, mDisplayNumber;
        final List<ProgramValue> mPrograms = new ArrayList<>();

        public String getId() { return mId; }
        public String getName() { return mName; }
        public String getLogo() { return mLogo; }
        public String getChannelType() { return mChannelType; }
        public String getChannelMode() { return mChannelMode; }
        public String getDisplayNumber() { return mDisplayNumber; }

        public List<ProgramValue> getPrograms(ApiClient apiClient) {
            return new ArrayList<>(mPrograms);
        }

        /** The programme on the air now, or null. */
        public ProgramValue getCurrentProgram(Context context) {
            long now = System.currentTimeMillis();
            for (ProgramValue program : mPrograms) {
                if (program.mStartTime <= now && now < program.mEndTime) {
                    return program;
                }
            }
            return null;
        }
    }

    /** Its value is the channel the TV shows; its status is 1 while the guide loads, 2 when done. */
    public static class Channel extends Feature<ChannelValue> {
        private final int mStatus;
        private final boolean mSupportProgram;

        Channel(ChannelValue current, int status, boolean supportProgram) {
            super("feature.channel", true, current);
            mStatus = status;
            mSupportProgram = supportProgram;
        }

        public int getStatus() {
            return mStatus;
        }

        public boolean isSupportProgram() {
            return mSupportProgram;
        }

        public List<ChannelValue> getChannels(ApiClient apiClient, String deviceId) {
            return SimulatedTvs.get().channels(deviceId);
        }

        public void requestUpdate(Context context, String deviceId, long time, boolean useData) {
            SimulatedTvs.get().reloadGuide(deviceId);
        }
    }

    public static class ModeValue {
        private final TV mTv;

        ModeValue(int tvValue) {
            mTv = new TV(tvValue);
        }

        public TV getTvValue() {
            return mTv;
        }

        /** 21701 zero view, 21702 line view, 21703 full view, 21704 transition. */
        public static class TV {
            private final int mValue;

            TV(int value) {
                mValue = value;
            }

            public int getValue() {
                return mValue;
            }
        }
    }

    public static class Mode extends Feature<ModeValue> {
        Mode(int tvValue) {
            super("feature.mode", false, new ModeValue(tvValue));
        }
    }

    public static class KeyControl extends Feature<Integer> {
        KeyControl() {
            super("feature.keycontrol", true, 0);
        }

        @Override
        public KeyControl clone() throws CloneNotSupportedException {
            return (KeyControl) super.clone();
        }
    }

    public static class MouseControlValue implements Cloneable {
        String mAction = "none";
        double mX, mY;

        public void setClick() {
            mAction = "click";
        }

        public void setMove(double x, double y) {
            mAction = "move";
            mX = x;
            mY = y;
        }

        public void setScroll(double x, double y) {
            mAction = "scroll";
            mX = x;
            mY = y;
        }

        @Override
        public MouseControlValue clone() throws CloneNotSupportedException {
            return (MouseControlValue) super.clone();
        }
    }

    public static class MouseControl extends Feature<MouseControlValue> {
        MouseControl() {
            super("feature.mousecontrol", true, new MouseControlValue());
        }

        @Override
        MouseControlValue copy(MouseControlValue value) throws CloneNotSupportedException {
            return value.clone();
        }

        @Override
        public MouseControl clone() throws CloneNotSupportedException {
            return (MouseControl) super.clone();
        }
    }

    /** A request with showTerm false fails with reason 6 until the terms are accepted. */
    public static class VoiceSearch extends Feature<PowerValue> {
        boolean mShowTerm;
        private final int mReason;

        VoiceSearch(PowerValue value, int reason) {
            super("feature.voicesearch", true, value);
            mReason = reason;
        }

        public int getReason() {
            return mReason;
        }

        public void setShowTerm(boolean showTerm) {
            mShowTerm = showTerm;
        }
    }

    public static class TextSearch extends Feature<String> {
        int mMode;

        TextSearch() {
            super("feature.textsearch", true, "");
        }

        public void setMode(int mode) {
            mMode = mode;
        }

        @Override
        public TextSearch clone() throws CloneNotSupportedException {
            return (TextSearch) super.clone();
        }
    }

    public static class AccountValue {
        final String mUserNo, mUserId, mDisplayName, mUserName, mCountryCode;

        public AccountValue(String userNo, String userId, String displayName, String userName,
                            String countryCode) {
            mUserNo = userNo;
            mUserId = userId;
            mDisplayName = displayName;
            mUserName = userName;
            mCountryCode = countryCode;
        }
    }

    /** Configurable when the TV is signed in to an account. */
    public static class AccountSync extends Feature<AccountValue> {
        private final boolean mSupportAISpeaker;

        AccountSync(boolean signedIn, AccountValue value, boolean supportAISpeaker) {
            super("feature.accountsync", signedIn, value);
            mSupportAISpeaker = supportAISpeaker;
        }

        public boolean getIsSupportAISpeaker() {
            return mSupportAISpeaker;
        }

        @Override
        public AccountSync clone() throws CloneNotSupportedException {
            return (AccountSync) super.clone();
        }
    }

    public static class AppValue {
        final String mAppId, mContentId, mName;

        public AppValue(String appId, String contentId, String name, boolean launch) {
            mAppId = appId;
            mContentId = contentId;
            mName = name;
        }

        public String getName() {
            return mName;
        }

        public String getIconUri() {
            return null;
        }
    }

    public static class AppInfo extends Feature<AppValue> {
        private final List<AppValue> mAppList;

        public AppInfo(String id, boolean configurable, AppValue value, List<AppValue> appList) {
            super(id, configurable, value);
            mAppList = appList;
        }

        public List<AppValue> getAppList() {
            return mAppList;
        }
    }

    /** Type 0 sends the JSON value, type 1 cancels; the TV answers with {"status": ...}. */
    public static class SendDataValue implements Cloneable {
        int mType;
        String mValue;

        SendDataValue(String value) {
            mValue = value;
        }

        public String getValue() {
            return mValue;
        }

        public void setValue(String value) {
            mValue = value;
        }

        public void setType(int type) {
            mType = type;
        }
    }

    public static class SendData extends Feature<SendDataValue> {
        SendData(String status) {
            super("feature.senddata", true, new SendDataValue(status));
        }
    }

    public static class RelatedVideo {
        String mTitle, mImageUri, mLinkUri;
        long mPublishedTime;

        public String getTitle() { return mTitle; }
        public String getImageUri() { return mImageUri; }
        public String getLinkUri() { return mLinkUri; }
        public long getPublishedTime() { return mPublishedTime; }
    }

    public static class Genre {
        String mChannelName, mChannelNumber, mProgramName, mImageUri, mChannelId;
        int mGenreCode;
        long mStartTime, mEndTime;

        public String getChannelName() { return mChannelName; }
        public String getChannelNumber() { return mChannelNumber; }
        public String getProgramName() { return mProgramName; }
        public String getImageUri() { return mImageUri; }
        public String getChannelId() { return mChannelId; }
        public int getGenreCode() { return mGenreCode; }
        public long getStartTime() { return mStartTime; }
        public long getEndTime() { return mEndTime; }
    }

    public static class Keyword {
        String mText, mUri;

        public String getText() { return mText; }
        public String getUri() { return mUri; }
    }

    public static class Cast {
        String mName, mImageUri, mLinkUri, mSite;
        Map<String, String> mValues;

        public String getName() { return mName; }
        public String getImageUri() { return mImageUri; }
        public String getLinkUri() { return mLinkUri; }
        public String getSite() { return mSite; }
        public Map<String, String> getValues() { return mValues; }
    }

    public static class Ost {
        String mTitle, mLinkUri;

        public String getTitle() { return mTitle; }
        public String getLinkUri() { return mLinkUri; }
    }

    public static class Vod {
        String mTitle, mThumbnailUrl;
        int mType;
        final List<CpInfo> mCpInfos = new ArrayList<>();

        public String getTitle() { return mTitle; }
        public String getThumbnailUrl() { return mThumbnailUrl; }
        /** 20 shows, 21 movies. */
        public int getType() { return mType; }
        public List<CpInfo> getCpInfos() { return mCpInfos; }

        public static class CpInfo {
            String mCpId, mCpContentId, mCpName;
            final Bundle mData = new Bundle();

            public String getCpId() { return mCpId; }
            public String getCpContentId() { return mCpContentId; }
            public String getCpName() { return mCpName; }
            public Bundle getData() { return mData; }
        }
    }

    /**
     * Categories: 10 video, 11 genre, 12 keyword, 13 cast, 14 OST, 16 shows, 17 movies. The
     * request category is 0 or 1 for all, 2 to 6 for one page of the older kind.
     */
    public static class MagicLinkValue implements Cloneable {
        int mCurrentRequestCategory;
        List<Integer> mSupportedCategories = new ArrayList<>();
        List<RelatedVideo> mRelatedVideos = new ArrayList<>();
        List<Genre> mGenres = new ArrayList<>();
        List<Keyword> mKeywords = new ArrayList<>();
        List<Cast> mCasts = new ArrayList<>();
        List<Ost> mOsts = new ArrayList<>();
        List<Vod> mVods = new ArrayList<>();

        public int getCurrentRequestCategory() { return mCurrentRequestCategory; }
        public void setCurrentRequestCategory(int category) { mCurrentRequestCategory = category; }
        public List<Integer> getSupportedCategories() { return mSupportedCategories; }
        public List<RelatedVideo> getRelatedVideos() { return mRelatedVideos; }
        public List<Genre> getGenres() { return mGenres; }
        public List<Keyword> getKeywords() { return mKeywords; }
        public List<Cast> getCasts() { return mCasts; }
        public List<Ost> getOsts() { return mOsts; }
        public List<Vod> getVods() { return mVods; }

        @Override
        public MagicLinkValue clone() throws CloneNotSupportedException {
            return (MagicLinkValue) super.clone();
        }
    }

    /** A request with showTerm false fails with reason 6 until the terms are accepted. */
    public static class MagicLink extends Feature<MagicLinkValue> {
        boolean mShowTerm;

        MagicLink(MagicLinkValue value) {
            super("feature.magiclink", true, value);
        }

        public void setShowTerm(boolean showTerm) {
            mShowTerm = showTerm;
        }

        @Override
        MagicLinkValue copy(MagicLinkValue value) throws CloneNotSupportedException {
            return value.clone();
        }

        @Override
        public MagicLink clone() throws CloneNotSupportedException {
            return (MagicLink) super.clone();
        }
    }
}
