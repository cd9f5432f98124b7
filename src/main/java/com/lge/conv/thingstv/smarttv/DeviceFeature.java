/*
 * Models a device's controllable features as typed value holders, each keyed by a fixed string id.
 * Every concrete feature extends the generic Feature base, which adds an optional link to a
 * ThingsFeature.Feature and a toString built from getId and getValue. Most subclasses keep a
 * configurable flag and a current value, whose payload lives in PowerValue, StringListValue,
 * EnableValue or UpDownValue. Expansion stores neither and instead reads everything from the
 * wrapped ThingsFeature.Feature. The clone overrides copy features, but how deep each copy goes
 * differs per class.
 */
package com.lge.conv.thingstv.smarttv;

import android.util.Log;

import com.lge.lms.things.ThingsFeature;

import java.util.ArrayList;
import java.util.List;

public class DeviceFeature {

    /**
     * Base for every feature, where T is the type that getValue returns and setValue accepts.
     * mThingsFeature stays null until setThingsFeature or a subclass constructor sets it, and
     * Expansion is the only class here that reads it. Object.clone is not made public here, so
     * each subclass that needs copying declares its own clone.
     */
    public abstract static class Feature<T> implements Cloneable {
        protected ThingsFeature.Feature mThingsFeature;
        public void setThingsFeature(ThingsFeature.Feature thingsFeature) {
            mThingsFeature = thingsFeature;
        }
        public ThingsFeature.Feature getThingsFeature() {
            return mThingsFeature;
        }
        public abstract String getId();
        public abstract T getValue();
        public abstract boolean isConfigurable();
        public abstract void setConfigurable(boolean isConfigurable);
        public abstract void setValue(T t);
        @Override
        public String toString() {
            // For a Power holding ON this gives "feature.power, value: ON"; VolumeUpDown and
            // ChannelUpDown override this with their own format.
            return getId() + ", value: " + getValue();
        }
    }

    // id : feature.power
    public static class Power extends Feature<PowerValue> {

        /**
         * Equals DeviceInfo.DeviceFeature.Power.ID_POWER, so changing one string without the other
         * makes the two ids differ.
         */
        public static final String ID = "feature.power";

        public boolean mIsConfigurable = false;

        /**
         * The OFF default is always overwritten by the constructor argument, which can be null.
         */
        private PowerValue mValue = PowerValue.OFF;

        public Power(boolean isConfigurable, PowerValue currentValue) {
            mIsConfigurable = isConfigurable;
            mValue = currentValue;
        }

        @Override
        public String getId() {
            return ID;
        }

        @Override
        public boolean isConfigurable() {
            return mIsConfigurable;
        }

        @Override
        public void setConfigurable(boolean isConfigurable) {
            this.mIsConfigurable = isConfigurable;
        }

        @Override
        public PowerValue getValue() {
            return mValue;
        }

        @Override
        public void setValue(PowerValue value) {
            mValue = value;
        }

        /**
         * super.clone already copies the fields; the PowerValue is an enum and the flag a boolean,
         * so nothing of the value is shared, but mThingsFeature still points to the same object as
         * the source.
         */
        @Override
        public Power clone() throws CloneNotSupportedException {
            Power clone = (Power) super.clone();
            clone.mIsConfigurable = mIsConfigurable;
            clone.mValue = mValue;
            return clone;
        }
    }

    // id: feature.enablefeature
    public static class EnableFeature extends Feature<EnableValue> {

        public static final String ID = "feature.enablefeature";
        private boolean mIsConfigurable = false;
        private EnableValue mValue;
        private List<EnableValue> mAvailableValues;

        public EnableFeature(boolean isConfigurable, EnableValue initValue, List<EnableValue> availableValues) {
            mIsConfigurable = isConfigurable;
            mValue = initValue;
            // Copies the list, so later changes to the caller's list don't reach this feature; a
            // null list throws NullPointerException. The EnableValue elements themselves are not
            // copied.
            mAvailableValues = new ArrayList<>(availableValues);
        }
        @Override
        public String getId() {
            return ID;
        }
        @Override
        public boolean isConfigurable() {
            return mIsConfigurable;
        }
        @Override
        public void setConfigurable(boolean isConfigurable) {
            mIsConfigurable = isConfigurable;
        }
        @Override
        public void setValue(EnableValue t) {
            mValue = t;
        }
        @Override
        public EnableValue getValue() {
            return mValue;
        }
        /**
         * Returns the internal list itself, so changes made through it alter this feature and
         * every clone made from it.
         */
        public List<EnableValue> getAvailableValues() {
            return mAvailableValues;
        }
        @Override
        public EnableFeature clone() throws CloneNotSupportedException {
            EnableFeature clone = (EnableFeature) super.clone();
            clone.mIsConfigurable = mIsConfigurable;
            clone.mValue = mValue;
            // The clone holds the same list and the same EnableValue objects as the source, so
            // setEnabled on a value is seen through both features.
            clone.mAvailableValues = mAvailableValues;
            return clone;
        }
    }

    // id: feature.mute
    public static class Mute extends Feature<PowerValue> {

        /**
         * Matches DeviceInfo.DeviceFeature.Power.ID_MUTE; the state is held as a PowerValue, the
         * same enum that Power uses.
         */
        public static final String ID = "feature.mute";

        public boolean mIsConfigurable = false;

        private PowerValue mValue = PowerValue.OFF;

        public Mute(boolean isConfigurable, PowerValue currentValue) {
            mIsConfigurable = isConfigurable;
            mValue = currentValue;
        }

        @Override
        public String getId() {
            return ID;
        }

        @Override
        public boolean isConfigurable() {
            return mIsConfigurable;
        }

        @Override
        public void setConfigurable(boolean isConfigurable) {
            this.mIsConfigurable = isConfigurable;
        }

        @Override
        public void setValue(PowerValue t) {
            this.mValue = t;
        }

        @Override
        public PowerValue getValue() {
            return mValue;
        }

        /**
         * Declared to return Object, so callers must cast the result to Mute; the enum value needs
         * no deeper copy.
         */
        @Override
        public Object clone() throws CloneNotSupportedException {
            Mute clone = (Mute) super.clone();
            clone.mIsConfigurable = mIsConfigurable;
            clone.mValue = mValue;
            return clone;
        }
    }

    // id : feature.external.input value type:string list
    public static class ExternalInput extends Feature<StringListValue> {

        public static final String ID = "feature.external.input";

        public boolean mIsConfigurable = false;

        /**
         * Stays null if the constructor receives null, in which case getValue returns null and
         * toString prints "null".
         */
        private StringListValue mValue = null;

        public ExternalInput(boolean isConfigurable, StringListValue initValue) {
            mIsConfigurable = isConfigurable;
            mValue = initValue;
        }

        @Override
        public String getId() {
            return ID;
        }

        @Override
        public boolean isConfigurable() {
            return mIsConfigurable;
        }

        @Override
        public void setConfigurable(boolean isConfigurable) {
            this.mIsConfigurable = isConfigurable;
        }

        @Override
        public void setValue(StringListValue t) {
            mValue = t;
        }

        @Override
        public StringListValue getValue() {
            return mValue;
        }

        @Override
        public Object clone() throws CloneNotSupportedException {
            ExternalInput clone = (ExternalInput) super.clone();
            clone.mIsConfigurable = mIsConfigurable;
            // The StringListValue object is shared, not cloned, so a setValue on the source's
            // value also changes the clone's.
            clone.mValue = mValue;
            return clone;
        }
    }

    // like List<String> but support clone
    public static class StringListValue implements Cloneable {
        private static final String TAG = StringListValue.class.getSimpleName();
        private String mValue;
        private List<String> mList;

        public StringListValue(String initValue, List<String> list) {
            mValue = initValue;
            // A null list throws NullPointerException here, so mList is never null after
            // construction. initValue is not checked against the list, unlike values passed to
            // setValue.
            mList = new ArrayList<>(list);
        }

        public void setValue(String value) {
            // if value is not in list not set value
            if (mList != null && !mList.contains(value)) {
                // A rejected value is only logged and mValue keeps its old content; the caller
                // gets no return value or exception. For example, with list ["A", "B"] and value
                // "A", setValue("C") leaves "A".
                Log.e(TAG, "setValue invalid: " + value);
            } else {
                mValue = value;
            }
        }

        public String getValue() {
            return mValue;
        }

        public List<String> getList() {
            // Returns the internal list, so a caller that adds to it widens the set of values
            // setValue accepts.
            return mList;
        }

        public StringListValue clone() throws CloneNotSupportedException {
            StringListValue clone = (StringListValue)super.clone();
            clone.mValue = mValue;
            clone.mList = new ArrayList<>(mList); // only string
            return clone;
        }

        public String toString() {
            return "value: "+mValue+" (" + mList + ")";
        }
    }

    // enableValue support clone
    public static class EnableValue implements Cloneable {
        /**
         * There is no setter for the feature id, so after construction only the enabled flag can
         * change.
         */
        private String mFeatureId;
        private boolean mIsEnabled;

        public EnableValue(String featureId, boolean enable) {
            mFeatureId = featureId;
            mIsEnabled = enable;
        }

        public String getFeatureId() {
            return mFeatureId;
        }

        public void setEnabled(boolean enable) {
            mIsEnabled = enable;
        }

        public boolean isEnable() {
            return mIsEnabled;
        }

        /**
         * Both fields are a String and a boolean, so this copy shares nothing that can change.
         */
        public EnableValue clone() throws CloneNotSupportedException {
            EnableValue clone = (EnableValue) super.clone();
            clone.mFeatureId = mFeatureId;
            clone.mIsEnabled = mIsEnabled;
            return clone;
        }

        public String toString() {
            return "EnableValue [featureId: "+mFeatureId + ", value: " + mIsEnabled + "]";
        }
    }

    // id : feature.updown.volume
    public static class VolumeUpDown extends Feature<UpDownValue> {
        public static final String ID = "feature.updown.volume";

        private boolean mIsConfigurable;

        private UpDownValue mValue;

        /**
         * Kept apart from mValue: it is set and read on its own through getCurrentValue and
         * setCurrentValue, and is not touched by setValue.
         */
        private int mCurrentValue;

        public VolumeUpDown(boolean isConfigurable, UpDownValue initValue, int currentValue) {
            mIsConfigurable = isConfigurable;
            mValue = initValue;
            mCurrentValue = currentValue;
        }

        @Override
        public String getId() {
            return ID;
        }

        @Override
        public boolean isConfigurable() {
            return mIsConfigurable;
        }

        @Override
        public void setConfigurable(boolean isConfigurable) {
            mIsConfigurable = isConfigurable;
        }

        @Override
        public UpDownValue getValue() {
            return mValue;
        }

        @Override
        public void setValue(UpDownValue value) {
            mValue = value;
        }

        public int getCurrentValue() {
            return mCurrentValue;
        }

        public void setCurrentValue(int value) {
            mCurrentValue = value;
        }

        @Override
        public Object clone() throws CloneNotSupportedException {
            VolumeUpDown clone = (VolumeUpDown) super.clone();
            clone.mIsConfigurable = mIsConfigurable;
            clone.mCurrentValue = mCurrentValue;
            // Deep-copies the UpDownValue so setUp or setDown on the clone doesn't reach the
            // source; if mValue is null this throws NullPointerException.
            clone.mValue = mValue.clone();
            return clone;
        }

        public String toString() {
            return "VolumeUpDown[IsConfigurable: "+mIsConfigurable
                    + ", Value: "+ mValue
                    + ", CurrentValue: " + mCurrentValue+"]";
        }
    }

    // id : feature.updown.channel
    public static class ChannelUpDown extends Feature<UpDownValue> {
        public static final String ID = "feature.updown.channel";

        private boolean mIsConfigurable;

        private UpDownValue mValue;

        /**
         * Unlike VolumeUpDown, this current value is a String; clones share it, but a String can't
         * change, so that links nothing.
         */
        private String mCurrentValue;

        public ChannelUpDown(boolean isConfigurable, UpDownValue initValue, String currentValue) {
            mIsConfigurable = isConfigurable;
            mValue = initValue;
            mCurrentValue = currentValue;
        }

        @Override
        public String getId() {
            return ID;
        }

        @Override
        public boolean isConfigurable() {
            return mIsConfigurable;
        }

        @Override
        public void setConfigurable(boolean isConfigurable) {
            mIsConfigurable = isConfigurable;
        }

        @Override
        public UpDownValue getValue() {
            return mValue;
        }

        @Override
        public void setValue(UpDownValue value) {
            mValue = value;
        }

        public String getCurrentValue() {
            return mCurrentValue;
        }

        public void setCurrentValue(String value) {
            mCurrentValue = value;
        }

        @Override
        public Object clone() throws CloneNotSupportedException {
            ChannelUpDown clone = (ChannelUpDown) super.clone();
            clone.mIsConfigurable = mIsConfigurable;
            clone.mCurrentValue = mCurrentValue;
            clone.mValue = mValue.clone();
            return clone;
        }

        public String toString() {
            return "ChannelUpDown[IsConfigurable: "+mIsConfigurable
                    + ", Value: "+ mValue
                    + ", CurrentValue: " + mCurrentValue+"]";
        }
    }

    // value type: integer (up: 1, middle: 0, down: 2)
    public static class UpDownValue implements Cloneable {
        /**
         * Same numbers as DeviceInfo.DeviceFeature.UpDown UP, MIDDLE and DOWN; note that DOWN is
         * 2, not -1.
         */
        public static final int UP = 1;
        public static final int MIDDLE = 0;
        public static final int DOWN = 2;

        private int mUpDownValue = MIDDLE;

        /**
         * Any int is accepted without checking it against the three codes. There is no setter back
         * to MIDDLE, so resetting takes a new UpDownValue.
         */
        public UpDownValue(int initValue) {
            mUpDownValue = initValue;
        }

        public void setUp() {
            mUpDownValue = UP;
        }

        public void setDown() {
            mUpDownValue = DOWN;
        }

        public int getValue() {
            return mUpDownValue;
        }

        public UpDownValue clone() throws CloneNotSupportedException {
            UpDownValue clone = (UpDownValue)super.clone();
            clone.mUpDownValue = mUpDownValue;
            return clone;
        }

        public String toString() {
            return "UpDownValue["+mUpDownValue+"]";
        }
    }

    /**
     * Reads id, configurable flag and value from the wrapped feature on every call, and
     * setConfigurable and setValue do nothing, so changes must go to the wrapped feature. With a
     * null feature it reports id "feature.expansion", not configurable and a null value. It has no
     * clone override.
     */
    public static class Expansion extends Feature<Object> {
        public Expansion(ThingsFeature.Feature feature) {
            mThingsFeature = feature;
        }
        @Override
        public String getId() {
            return mThingsFeature!=null? mThingsFeature.getId() : "feature.expansion";
        }
        @Override
        public boolean isConfigurable() {
            return mThingsFeature!=null? mThingsFeature.isConfigurable() : false;
        }
        @Override
        public void setConfigurable(boolean isConfigurable) {
        }
        @Override
        public void setValue(Object t) {

        }
        @Override
        public Object getValue() {
            return mThingsFeature!=null? mThingsFeature.getValue() : null;
        }
    }

    // value type: integer (ON(1), OFF(0))
    public enum PowerValue {
        /**
         * OFF is 0 and ON is 1, the same numbers as DeviceInfo.DeviceFeature.VALUE_POWER_OFF and
         * VALUE_POWER_ON.
         */
        OFF(0), ON(1);

        private int mValue;

        PowerValue(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        /**
         * Maps an int back to the enum, and any value other than 1 gives OFF: getInstance(1) is
         * ON, while getInstance(2) and getInstance(-1) both return OFF instead of failing.
         */
        public static PowerValue getInstance(int value) {

            PowerValue power = OFF;
            switch (value) {
                case 0: power = OFF; break;
                case 1: power = ON; break;
                default: power = OFF; break;
            }
            return power;
        }
    }
}
