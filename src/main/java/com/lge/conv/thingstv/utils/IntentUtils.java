/*
 * Accepts an intent only when it is non-null and has an action.
 */
package com.lge.conv.thingstv.utils;

import android.content.Intent;

public class IntentUtils {

    public static boolean validateIntent(Intent intent) {
        return intent!=null && intent.getAction() != null;
    }
}
