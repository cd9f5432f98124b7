/*
 * Collects integer and string constants: device types, service types, control result reasons,
 * device detail and connection states, and feature ids and values. The nested DeviceFeature class
 * repeats the feature ids and the power and up/down numbers that the feature model classes in
 * DeviceFeature.java define, so the two sets need to change together. Each group is a separate
 * numbering, so equal numbers from different groups don't mean the same thing.
 */
package com.lge.conv.thingstv.smarttv;

public class DeviceInfo {
    // device type
    public static final int DEVICE_TYPE_REFRIGERATOR = 0;
    public static final int DEVICE_TYPE_KIMCHI_REFRIGERATOR = 1;
    public static final int DEVICE_TYPE_WATER = 2;
    public static final int DEVICE_TYPE_LAUNDRY = 3;
    public static final int DEVICE_TYPE_DRYER = 4;
    public static final int DEVICE_TYPE_STYLER = 5;
    public static final int DEVICE_TYPE_DISHWASHER = 6;
    public static final int DEVICE_TYPE_OVEN = 7;
    public static final int DEVICE_TYPE_RANGE = 8;
    public static final int DEVICE_TYPE_COOKTOP = 9;
    public static final int DEVICE_TYPE_HOOD = 10;
    public static final int DEVICE_TYPE_AIRCON = 11;
    public static final int DEVICE_TYPE_AIR_PURIFIER = 12;
    public static final int DEVICE_TYPE_DEHUMIDIFIER = 13;
    public static final int DEVICE_TYPE_HOMBOT = 14;
    public static final int DEVICE_TYPE_MCHAIR = 15;
    public static final int DEVICE_TYPE_LIGHT = 16;
    public static final int DEVICE_TYPE_TV = 17;
    public static final int DEVICE_TYPE_STB = 18;

    /**
     * -1 lies outside the 0 to 18 range of known device types, so it never collides with one of
     * them.
     */
    public static final int DEVICE_TYPE_UNKNOWN = -1;

    // service type
    public static final int SERVICE_TYPE_THINQ = 0;
    public static final int SERVICE_TYPE_ALEXA = 1;
    public static final int SERVICE_TYPE_HUE = 2;
    public static final int SERVICE_TYPE_SMART_TV = 3;
    public static final int SERVICE_TYPE_U_PLUS_STB = 4;
    public static final int SERVICE_TYPE_ANDROID_TV = 5;
    public static final int SERVICE_TYPE_SEAMLESS = 6;
    /**
     * Known service types run from 0 to 6 and -1 lies outside them.
     */
    public static final int SERVICE_TYPE_UNKNOWN = -1;

    // control reason
    public static final int CONTROL_REASON_SUCCESS = 0;
    /**
     * 0 is the only success code; the codes from 1 to 14 each name a different outcome.
     */
    public static final int CONTROL_REASON_UNKNOWN = 1;
    public static final int CONTROL_REASON_CANCELED = 2;
    public static final int CONTROL_REASON_NETWORK_FAIL = 3;
    public static final int CONTROL_REASON_LOGIN_FAIL = 4;
    public static final int CONTROL_REASON_DEVICE_NOT_FOUND = 5;
    public static final int CONTROL_REASON_ACCESS_DENIED = 6;
    public static final int CONTROL_REASON_DUPLICATED_DATA = 7;
    public static final int CONTROL_REASON_DEVICE_NOT_RESPONSE = 8;
    public static final int CONTROL_REASON_NOT_SUPPORTED_CONTROL = 9;
    public static final int CONTROL_REASON_NOT_SUPPORTED_COUNTRY = 10;
    public static final int CONTROL_REASON_CAPACITY_FULL = 11;
    public static final int CONTROL_REASON_SERVER_ERROR = 12;
    public static final int CONTROL_REASON_PINCODE_ERROR = 13;
    public static final int CONTROL_REASON_TIME_OUT = 14;


    /**
     * Holds two separate code sets, detail states 0 to 7 and connection states 0 to 3. Their
     * numbers overlap, so a value only has meaning once you know which set it comes from.
     */
    public static class Device {
        public static final int DETAIL_STATE_UNKNOWN = 0;
        public static final int DETAIL_STATE_REGISTERING = 1;
        public static final int DETAIL_STATE_REGISTRATION_FAILED = 2;
        public static final int DETAIL_STATE_LIMITED_ACCESS = 3;
        public static final int DETAIL_STATE_FIRMWARE_UPDATING = 4;
        public static final int DETAIL_STATE_LOGIN_EXPIRED = 5;
        public static final int DETAIL_STATE_NETWORK_DISCONNECTED = 6;
        public static final int DETAIL_STATE_REGISTERED_AP_CONNECTED = 7;

        // connection state
        public static final int CONNECTION_STATE_DISCONNECTED = 0;
        public static final int CONNECTION_STATE_CONNECTED = 1;
        public static final int CONNECTION_STATE_CONNECTING = 2;
        public static final int CONNECTION_STATE_ERROR = 3;
    }

    /**
     * definitions for thingsTV
     */
    public static class DeviceFeature {

        // device feature values
        public static final int VALUE_POWER_OFF = 0;
        /**
         * Same numbers as the PowerValue enum, where OFF is 0 and ON is 1.
         */
        public static final int VALUE_POWER_ON = 1;

        public static class EnableFeature {
            /**
             * Equals the ID of the EnableFeature feature class, so either constant identifies the
             * same feature.
             */
            public static final String ID = "feature.enablefeature";
        }

        public static class Power {
            /**
             * Both ids belong to features whose value is a PowerValue, Mute and Power.
             */
            public static final String ID_MUTE = "feature.mute";
            public static final String ID_POWER = "feature.power";
        }

        public static class StringList {
            /**
             * Id of the feature whose value is a StringListValue, the ExternalInput class.
             */
            public static final String ID_EXTERNAL_INPUT = "feature.external.input";
        }

        public static class UpDown {
            public static final String ID_VOLUME = "feature.updown.volume";
            public static final String ID_CHANNEL = "feature.updown.channel";
            /**
             * Same 1, 0 and 2 codes as UpDownValue, so the two sets must stay equal.
             */
            public static final int UP = 1;
            public static final int MIDDLE = 0;
            public static final int DOWN = 2;
        }
    }
}
