/*
 * Sends Firebase Analytics events built from string maps. with() lazily makes one shared outer
 * instance and, on every call, returns a new inner wrapper bound to the given context. That
 * wrapper copies the map into a Bundle before logging.
 */
package com.lge.conv.thingstv.utils;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;
import java.util.Set;

public class UFirebaseUtils {

    private static UFirebaseUtils single_u;

    /**
     * WFirebaseUtils is an inner class, so building it needs an outer instance, and single_u
     * supplies it.
     */
    public static WFirebaseUtils with(Context context) {
        if(single_u == null)
            single_u = new UFirebaseUtils();
        return single_u.get(context);
    }

    private WFirebaseUtils get(Context context) {
        return new WFirebaseUtils(context);
    }

    public class WFirebaseUtils {
        private Context context;
        private FirebaseAnalytics firebaseAnalytics;

        private WFirebaseUtils(Context context) {
            this.context = context;
            firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        }

        public void forLogEvent(String eventName, HashMap<String, String> mapValues) {
            // An empty event name, or a null or empty map, logs nothing.
            if(TextUtils.isEmpty(eventName) || mapValues==null || mapValues.size() == 0) return;
            Set<String> keys = mapValues.keySet();
            if(keys==null || keys.size() == 0) return;

            Bundle bundle = new Bundle();
            for(String key : keys) {
                if(mapValues.containsKey(key)) {
                    // Every value is sent as a string parameter, so {"screen": "home"} becomes
                    // screen=home.
                    bundle.putString(key, mapValues.get(key));
                }
            }
            sendLogEvent(eventName, bundle);
        }

        private void sendLogEvent(String event, Bundle params) {
            if(TextUtils.isEmpty(event) || params==null) return;
            firebaseAnalytics.logEvent(event, params);
        }
    }
}
