/*
 * Converts three flags (reminder support, reminder on, controller enabled) to JSON and back with
 * Gson. The NativeCommonData entity gives the shape in both directions, so the two methods stay
 * compatible.
 */
package com.lge.conv.thingstv.utils;

import com.google.gson.Gson;
import com.lge.conv.thingstv.database.entities.NativeCommonData;

public class NativeCommonUtils {

    private static final boolean DEBUG = false;

    public static final String TAG = NativeCommonUtils.class.getSimpleName();

    public static String toJson(boolean bSupportReminderNoti, boolean bReminderNoti, boolean bControllerEnable) {
        NativeCommonData nativeCommonData = new NativeCommonData();

        Gson gson = new Gson();
        nativeCommonData.setSupportReminderNoti(bSupportReminderNoti);
        nativeCommonData.setReminderNoti(bReminderNoti);
        nativeCommonData.setControllerEnable(bControllerEnable);

        return gson.toJson(nativeCommonData, NativeCommonData.class);
    }

    public static NativeCommonData fromJson(String jsonData) {
        Gson gson = new Gson();
        // Gson returns null for null or empty input and throws JsonSyntaxException for malformed
        // JSON.
        return gson.fromJson(jsonData, NativeCommonData.class);
    }
}
