/*
 * Converts between the library's ThingsDevice and ThingsFeature model and the app's Device and
 * DeviceFeature model, in both directions, and adds small helpers for codes, notification ids,
 * locale, layout direction and pixel sizes. A device goes through convertThingsDeviceToDevice,
 * which runs both of its feature lists through the list converter. That converter sends each
 * element to a dispatcher that picks a typed overload by runtime class. The dispatcher attaches
 * the source library feature to each result, and convertDeviceFeatureToThingsFeature later clones
 * that attached feature to send a changed value back. Shared state is the static login flag and a
 * named preference store that maps device ids to notification ids.
 */
package com.lge.conv.thingstv.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.v4.text.TextUtilsCompat;
import android.support.v4.view.ViewCompat;
import android.util.Log;

import com.lge.conv.thingstv.smarttv.Device;
import com.lge.conv.thingstv.smarttv.DeviceFeature;
import com.lge.conv.thingstv.smarttv.DeviceInfo;
import com.lge.lms.things.ThingsDevice;
import com.lge.lms.things.ThingsFeature;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Utility {

    private static final String TAG = Utility.class.getSimpleName();

    /**
     * Returns null for null input. Both feature lists go through
     * convertThingsFeaturesToDeviceFeatures, so the Device constructor always receives non-null
     * lists.
     */
    public static Device convertThingsDeviceToDevice(ThingsDevice srcDevice) {
        Device destDevice = null;
        if (srcDevice != null) {
            destDevice = new Device(srcDevice.getConnectionState(), srcDevice.getDetailState(),
                    srcDevice.getDeviceId(), srcDevice.getDeviceType(),
                    convertThingsFeaturesToDeviceFeatures(srcDevice.getFeatures()),
                    srcDevice.isOnline(), srcDevice.isRegistered(), srcDevice.isSupportRegister(),
                    srcDevice.getModelCode(), srcDevice.getModelName(), srcDevice.getName(),
                    srcDevice.getNickName(), srcDevice.getServiceId(), srcDevice.getServiceType(),
                    convertThingsFeaturesToDeviceFeatures(srcDevice.getSupportedFeatures()));
            // Keeps a link to the library device so code holding the app Device can still reach
            // the source object.
            destDevice.setThingsDevice(srcDevice);
        }
        return destDevice;
    }

    /**
     * Always returns a new list, empty for null input, in source order. Null elements are dropped
     * because the dispatcher returns null for them.
     */
    public static List<DeviceFeature.Feature> convertThingsFeaturesToDeviceFeatures(List<ThingsFeature.Feature> features) {
        List<DeviceFeature.Feature> ret = new ArrayList<DeviceFeature.Feature>();
        if (features != null) {
            for (ThingsFeature.Feature feature : features) {
                DeviceFeature.Feature convertedFeature = convertThingsFeatureToDeviceFeature(feature);
                if (convertedFeature != null) {
                    ret.add(convertedFeature);
                }
            }
        }
        return ret;
    }

    /**
     * Returns null only for a null feature. Any non-null class not listed below is wrapped as an
     * Expansion, so unknown feature kinds still appear in the converted list.
     */
    public static DeviceFeature.Feature convertThingsFeatureToDeviceFeature(ThingsFeature.Feature feature) {
        DeviceFeature.Feature ret = null;
        // The casts matter: they make Java's compile-time overload resolution pick the typed
        // method. Without them this call would resolve to this same method and recurse forever.
        if (feature instanceof ThingsFeature.ChannelUpDown) {
            ret = convertThingsFeatureToDeviceFeature((ThingsFeature.ChannelUpDown)feature);
        } else if (feature instanceof ThingsFeature.EnableFeature) {
            ret = convertThingsFeatureToDeviceFeature((ThingsFeature.EnableFeature)feature);
        } else if (feature instanceof ThingsFeature.ExternalInput) {
            ret = convertThingsFeatureToDeviceFeature((ThingsFeature.ExternalInput)feature);
        } else if (feature instanceof ThingsFeature.Mute) {
            ret = convertThingsFeatureToDeviceFeature((ThingsFeature.Mute)feature);
        } else if (feature instanceof ThingsFeature.Power) {
            ret = convertThingsFeatureToDeviceFeature((ThingsFeature.Power)feature);
        } else if (feature instanceof ThingsFeature.VolumeUpDown) {
            ret = convertThingsFeatureToDeviceFeature((ThingsFeature.VolumeUpDown)feature);
        } else {
            if (feature != null) {
                ret = new DeviceFeature.Expansion(feature);
            }
        }
        if (ret != null) {
            // Attaching the source is what convertDeviceFeatureToThingsFeature relies on later. A
            // feature built by calling a typed overload directly has nothing attached, and
            // converting it back yields null.
            ret.setThingsFeature(feature);
        }
        return ret;
    }

    /**
     * The feature must be non-null. A missing up/down value becomes 0, and the current value is
     * passed through unchanged.
     */
    public static DeviceFeature.ChannelUpDown convertThingsFeatureToDeviceFeature(ThingsFeature.ChannelUpDown feature) {
        ThingsFeature.UpDownValue tmpValue = feature.getValue();
        int value = 0;
        if (tmpValue != null) {
            value = tmpValue.getValue();
        }
        DeviceFeature.UpDownValue retValue = new DeviceFeature.UpDownValue(value);
        return new DeviceFeature.ChannelUpDown(feature.isConfigurable(), retValue, feature.getCurrentValue());
    }

    public static DeviceFeature.VolumeUpDown convertThingsFeatureToDeviceFeature(ThingsFeature.VolumeUpDown feature) {
        ThingsFeature.UpDownValue tmpValue = feature.getValue();
        int value = 0;
        if (tmpValue != null) {
            value = tmpValue.getValue();
        }
        DeviceFeature.UpDownValue retValue = new DeviceFeature.UpDownValue(value);
        return new DeviceFeature.VolumeUpDown(feature.isConfigurable(), retValue, feature.getCurrentValue());
    }

    /**
     * A missing value becomes 0 before going through PowerValue.getInstance. Power below follows
     * the same steps.
     */
    public static DeviceFeature.Mute convertThingsFeatureToDeviceFeature(ThingsFeature.Mute feature) {
        ThingsFeature.PowerValue tmpValue = feature.getValue();
        int value = 0;
        if (tmpValue != null) {
            value = tmpValue.getValue();
        }
        DeviceFeature.PowerValue retValue = DeviceFeature.PowerValue.getInstance(value);
        return new DeviceFeature.Mute(feature.isConfigurable(), retValue);
    }

    public static DeviceFeature.Power convertThingsFeatureToDeviceFeature(ThingsFeature.Power feature) {
        ThingsFeature.PowerValue tmpValue = feature.getValue();
        int value = 0;
        if (tmpValue != null) {
            value = tmpValue.getValue();
        }
        DeviceFeature.PowerValue retValue = DeviceFeature.PowerValue.getInstance(value);
        return new DeviceFeature.Power(feature.isConfigurable(), retValue);
    }

    /**
     * A missing value gives a null selection and an empty list. Otherwise the selected string and
     * the list are taken from the source value.
     */
    public static DeviceFeature.ExternalInput convertThingsFeatureToDeviceFeature(ThingsFeature.ExternalInput feature) {
        ThingsFeature.StringListValue tmpValue = feature.getValue();
        String value = null;
        List<String> valueList = new ArrayList<String>();
        if (tmpValue != null) {
            value = tmpValue.getValue();
            valueList = tmpValue.getList();
        }
        DeviceFeature.StringListValue retValue = new DeviceFeature.StringListValue(value, valueList);
        return new DeviceFeature.ExternalInput(feature.isConfigurable(), retValue);
    }

    /**
     * Unlike the other overloads, getValue() and getAvailableValues() are used without null
     * checks, so both must be non-null here. Each available value becomes a new app EnableValue
     * with the same id and flag, in the same order.
     */
    public static DeviceFeature.EnableFeature convertThingsFeatureToDeviceFeature(ThingsFeature.EnableFeature feature) {
        DeviceFeature.EnableValue value = new DeviceFeature.EnableValue(feature.getValue().getFeatureId(), feature.getValue().isEnable());
        List<DeviceFeature.EnableValue> availableValues = new ArrayList<DeviceFeature.EnableValue>();
        List<ThingsFeature.EnableValue> srcAvaliableValue = feature.getAvailableValues();
        for (ThingsFeature.EnableValue tmpValue : srcAvaliableValue) {
            availableValues.add(new DeviceFeature.EnableValue(tmpValue.getFeatureId(), tmpValue.isEnable()));
        }
        return new DeviceFeature.EnableFeature(feature.isConfigurable(), value, availableValues);
    }

    // Maps a control reason to the matching local reason code; unknown reasons give -1.
    public static int convertControlReason(int reason) {
        // Codes 0 to 14 map to themselves, and with no default branch every other code keeps -1.
        // For example, 7 gives 7, while 15 or -2 gives -1.
        int ret = -1;

        switch (reason) {
            case 0:
                ret = 0;
                break;
            case 1:
                ret = 1;
                break;
            case 2:
                ret = 2;
                break;
            case 3:
                ret = 3;
                break;
            case 4:
                ret = 4;
                break;
            case 5:
                ret = 5;
                break;
            case 6:
                ret = 6;
                break;
            case 7:
                ret = 7;
                break;
            case 8:
                ret = 8;
                break;
            case 9:
                ret = 9;
                break;
            case 10:
                ret = 10;
                break;
            case 11:
                ret = 11;
                break;
            case 12:
                ret = 12;
                break;
            case 13:
                ret = 13;
                break;
            case 14:
                ret = 14;
                break;
        }

        return ret;
    }

    /**
     * Only the two service constants get names, so any other number, such as -1, yields "UNKNOWN".
     */
    public static String convertServiceTypeToString(int serviceType) {
        String result = "UNKNOWN";

        switch (serviceType) {
            case DeviceInfo.SERVICE_TYPE_SMART_TV :
                result = "SMART TV";
                break;
            case DeviceInfo.SERVICE_TYPE_SEAMLESS :
                result = "SEAMLESS";
                break;
            default:
                result = "UNKNOWN";
        }

        return result;
    }

    /**
     * Only the TV constant is recognised, so any other device type yields "UNKNOWN".
     */
    public static String convertDeviceTypeToString(int deviceType) {
        String result = "UNKNOWN";

        switch (deviceType) {
            case DeviceInfo.DEVICE_TYPE_TV :
                result = "TV";
                break;
            default:
                result = "UNKNOWN";
        }

        return result;
    }

    /**
     * The feature must be non-null. The runtime class of its attached library feature picks the
     * branch, and the app feature is then cast to the matching app type, so the two must
     * correspond or a ClassCastException is thrown. Each handled branch clones the attached
     * feature and writes the app-side value into the clone.
     */
    public static ThingsFeature.Feature convertDeviceFeatureToThingsFeature(DeviceFeature.Feature feature) {
        ThingsFeature.Feature cloneFeature = feature.getThingsFeature();
        if (cloneFeature instanceof ThingsFeature.ChannelUpDown) {
            DeviceFeature.ChannelUpDown srcFeature = (DeviceFeature.ChannelUpDown)feature;
            DeviceFeature.UpDownValue srcUpDownValue = srcFeature.getValue();
            int value = 0;
            if (srcUpDownValue != null) {
                value = srcUpDownValue.getValue();
            }
            try {
                // Reassigning cloneFeature means the edits below go to the clone and the method
                // returns it.
                cloneFeature = ((ThingsFeature.ChannelUpDown)cloneFeature).clone();
                ThingsFeature.UpDownValue upDownValue = ((ThingsFeature.ChannelUpDown)cloneFeature).getValue();
                // Only DOWN and UP select a direction. Any other value, including the 0 used when
                // no value is set, leaves the clone's value as it was.
                if (value == DeviceFeature.UpDownValue.DOWN) {
                    upDownValue.setDown();
                } else if (value == DeviceFeature.UpDownValue.UP) {
                    upDownValue.setUp();
                }
                return cloneFeature;
            } catch (CloneNotSupportedException e) {
                Log.e(TAG, "CloneNotSupportedException");
            }
        } else if (cloneFeature instanceof ThingsFeature.ExternalInput) {
            DeviceFeature.ExternalInput srcFeature = (DeviceFeature.ExternalInput)feature;
            DeviceFeature.StringListValue stringListValue = srcFeature.getValue();
            String strValue = null;
            if (stringListValue != null) {
                strValue = stringListValue.getValue();
            }
            try {
                cloneFeature = ((ThingsFeature.ExternalInput)cloneFeature).clone();
                ThingsFeature.StringListValue cloneStringListValue = ((ThingsFeature.ExternalInput)cloneFeature).getValue();
                // A feature whose source had no value has no selection to set
                if (cloneStringListValue != null) {
                    cloneStringListValue.setValue(strValue);
                }
                return cloneFeature;
            } catch (CloneNotSupportedException e) {
                Log.e(TAG, "CloneNotSupportedException");
            }
        } else if (cloneFeature instanceof ThingsFeature.Mute) {
            DeviceFeature.Mute srcFeature = (DeviceFeature.Mute)feature;
            DeviceFeature.PowerValue powerValue = srcFeature.getValue();
            int value = 0;
            if (powerValue != null) {
                value = powerValue.getValue();
            }
            try {
                cloneFeature = ((ThingsFeature.Mute)cloneFeature).clone();
                // Only a value equal to OFF's value maps to OFF. Every other value becomes ON,
                // including one the library does not recognise.
                if (value == DeviceFeature.PowerValue.OFF.getValue()) {
                    ((ThingsFeature.Mute)cloneFeature).setValue(ThingsFeature.PowerValue.OFF);
                } else {
                    ((ThingsFeature.Mute)cloneFeature).setValue(ThingsFeature.PowerValue.ON);
                }
                return cloneFeature;
            } catch (CloneNotSupportedException e) {
                Log.e(TAG, "CloneNotSupportedException");
            }
        } else if (cloneFeature instanceof ThingsFeature.Power) {
            DeviceFeature.Power srcFeature = (DeviceFeature.Power)feature;
            DeviceFeature.PowerValue powerValue = srcFeature.getValue();
            int value = 0;
            if (powerValue != null) {
                value = powerValue.getValue();
            }
            try {
                cloneFeature = ((ThingsFeature.Power)cloneFeature).clone();
                // Same rule as mute: anything other than OFF's value turns power ON.
                if (value == DeviceFeature.PowerValue.OFF.getValue()) {
                    ((ThingsFeature.Power)cloneFeature).setValue(ThingsFeature.PowerValue.OFF);
                } else {
                    ((ThingsFeature.Power)cloneFeature).setValue(ThingsFeature.PowerValue.ON);
                }
                return cloneFeature;
            } catch (CloneNotSupportedException e) {
                Log.e(TAG, "CloneNotSupportedException");
            }
        } else if (cloneFeature instanceof ThingsFeature.VolumeUpDown) {
            DeviceFeature.VolumeUpDown srcFeature = (DeviceFeature.VolumeUpDown)feature;
            DeviceFeature.UpDownValue srcUpDownValue = srcFeature.getValue();
            int value = 0;
            if (srcUpDownValue != null) {
                value = srcUpDownValue.getValue();
            }
            try {
                cloneFeature = ((ThingsFeature.VolumeUpDown)cloneFeature).clone();
                ThingsFeature.UpDownValue upDownValue = ((ThingsFeature.VolumeUpDown)cloneFeature).getValue();
                // Same rule as channel: anything but DOWN or UP is left unchanged.
                if (value == DeviceFeature.UpDownValue.DOWN) {
                    upDownValue.setDown();
                } else if (value == DeviceFeature.UpDownValue.UP) {
                    upDownValue.setUp();
                }
                return cloneFeature;
            } catch (CloneNotSupportedException e) {
                Log.e(TAG, "CloneNotSupportedException");
            }
        } else if (cloneFeature instanceof ThingsFeature.EnableFeature) {
            DeviceFeature.EnableFeature srcFeature = (DeviceFeature.EnableFeature)feature;
            DeviceFeature.EnableValue enableValue = srcFeature.getValue();
            boolean enabled = false;
            if (enableValue != null) {
                enabled = enableValue.isEnable();
            }
            try {
                cloneFeature = ((ThingsFeature.EnableFeature)cloneFeature).clone();
                // Finds the available value whose feature id equals the app value's id, sets its
                // enabled flag and makes it the clone's current value. The loop stops at the first
                // match, so with duplicate ids only the first is updated. If there is no match or
                // no app value, the clone keeps its value.
                List<ThingsFeature.EnableValue> cloneEnableValueList = ((ThingsFeature.EnableFeature)cloneFeature).getAvailableValues();
                for (ThingsFeature.EnableValue tmpEnableValue : cloneEnableValueList) {
                    if ((enableValue != null) && tmpEnableValue.getFeatureId().equals(enableValue.getFeatureId())) {
                        tmpEnableValue.setEnabled(enabled);
                        ((ThingsFeature.EnableFeature) cloneFeature).setValue(tmpEnableValue);
                        break;
                    }
                }
                return cloneFeature;
            } catch (CloneNotSupportedException e) {
                Log.e(TAG, "CloneNotSupportedException");
            }
        } else {
            // No clone is made here. The attached feature is returned as it is, and that is null
            // when nothing was attached.
            return feature.getThingsFeature();
        }

        // Reached only when a clone throws CloneNotSupportedException, after the error is logged.
        return null;
    }

    /**
     * Ids 0 to 6 map to themselves, and the default branch turns any other id into -1.
     */
    public static int convertServiceIdToDeviceInfoServiceId(int serviceId) {
        int ret = -1;
        switch (serviceId) {
            case 0:
                ret = 0;
                break;
            case 1:
                ret = 1;
                break;
            case 2:
                ret = 2;
                break;
            case 3:
                ret = 3;
                break;
            case 4:
                ret = 4;
                break;
            case 5:
                ret = 5;
                break;
            case 6:
                ret = 6;
                break;
            default:
                ret = -1;
        }
        return ret;
    }

    /* Notification ID derived from the current time */
    public static synchronized int setTvRemoteViewId(String deviceID, Context context) {
        // Epoch milliseconds modulo Integer.MAX_VALUE always fit a non-negative int, so intValue
        // cannot overflow. For example, 5,000,000,000 % 2,147,483,647 = 705,032,706.
        Long tsLong = new Date().getTime() % Integer.MAX_VALUE;
        int notificationID = tsLong.intValue();
        // The id is stored under the device id in the same named store that the get and remove
        // methods open. Because these three methods are static synchronized, they share the class
        // lock and never run at the same time.
        PreferenceUtils tvRemoteUtility = new PreferenceUtils(context, "com.lge.conv.thingstv.notification_id");
        tvRemoteUtility.putData(deviceID, notificationID);
        return notificationID;
    }

    /**
     * Passes 0 as the default, so a device with no stored id yields 0.
     */
    public static synchronized int getTvRemoteViewId(String deviceID, Context context) {
        PreferenceUtils tvRemoteUtility = new PreferenceUtils(context, "com.lge.conv.thingstv.notification_id");
        return tvRemoteUtility.getData(deviceID, 0);
    }

    public static synchronized void removeTvRemoteViewId(String deviceID, Context context) {
        PreferenceUtils tvRemoteUtility = new PreferenceUtils(context, "com.lge.conv.thingstv.notification_id");
        // Removes the key only when it exists, so a missing device id is a no-op.
        if (tvRemoteUtility.contains(deviceID)) {
            tvRemoteUtility.remove(deviceID);
        }
    }

    /**
     * Null is ignored. An IOException is printed and swallowed, so a caller closing in a finally
     * block needs no try of its own.
     */
    public static void closeCloseable(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Process-wide flag, false until setLoginCompleted changes it.
     */
    private static boolean loginCompleted = false;
    public static boolean loginCompleted() {
        return loginCompleted;
    }

    public static void setLoginCompleted(boolean loginCompleted) {
        Utility.loginCompleted = loginCompleted;
    }

    public static Locale localeInContextConfiguration(Context context) {
        // Before Android N (API 24), Configuration exposes a single locale field. From N onward
        // the first entry of the locale list is the primary locale.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return context.getResources().getConfiguration().locale;
        }
        return context.getResources().getConfiguration().getLocales().get(0);
    }

    public static boolean isRTLLanguage(Context context) {
        // Application locale from saved preferences, falling back to the default locale.
        Locale currentLocale = Locale.getDefault();
        // Language and country fall back to the default locale independently, so a saved language
        // can pair with the default country.
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        String currentLanguageCode = prefs.getString("language", currentLocale.getLanguage());
        String currentCountryCode = prefs.getString("country", currentLocale.getCountry());
        Locale applicationLocale = new Locale(currentLanguageCode, currentCountryCode);
        // The direction comes from the combined locale, so a saved right-to-left language such as
        // "ar" gives true.
        final int layoutDirection = TextUtilsCompat.getLayoutDirectionFromLocale(applicationLocale);
        return layoutDirection == ViewCompat.LAYOUT_DIRECTION_RTL;
    }

    public static int dpToPx(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel. For example, 16 dp at density 2.75 gives 44, and 3 dp at
        // density 1.5 gives 4.5, which rounds to 5.
        return Math.round((float)dp * density);
    }
}
