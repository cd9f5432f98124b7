/*
 * Wraps one SharedPreferences file with typed get and put pairs plus a JSON list helper. Every
 * write opens its own editor and calls apply, so each put or remove is a separate commit.
 * getJsonArrayList and setJsonArrayList store a list of objects as one JSON string under a key.
 */
package com.lge.conv.thingstv.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * SharedPreferences of the plug-in. Without a file name it uses the file named after the package,
 * which other classes also read and write directly. Ints are stored as ints, since callers read
 * getAll() values as Integer.
 */
public class PreferenceUtils {
    private static final String TAG = PreferenceUtils.class.getSimpleName();

    private final SharedPreferences mPreferences;

    public PreferenceUtils(Context context) {
        this(context, context.getPackageName());
    }

    public PreferenceUtils(Context context, String fileName) {
        mPreferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    public String getData(String key, String defaultValue) {
        return mPreferences.getString(key, defaultValue);
    }

    public void putData(String key, String value) {
        // apply updates the in-memory values at once and writes the file in the background, so a
        // read right after a put sees the new value.
        mPreferences.edit().putString(key, value).apply();
    }

    public boolean getData(String key, boolean defaultValue) {
        return mPreferences.getBoolean(key, defaultValue);
    }

    public void putData(String key, boolean value) {
        mPreferences.edit().putBoolean(key, value).apply();
    }

    public int getData(String key, int defaultValue) {
        // Reading a key that was stored with another type throws ClassCastException, as
        // SharedPreferences does for every typed getter.
        return mPreferences.getInt(key, defaultValue);
    }

    public void putData(String key, int value) {
        mPreferences.edit().putInt(key, value).apply();
    }

    public boolean contains(String key) {
        return mPreferences.contains(key);
    }

    public void remove(String key) {
        mPreferences.edit().remove(key).apply();
    }

    /** The list stored under the key as a JSON array, or null when there is none. */
    public ArrayList<JSONObject> getJsonArrayList(String key) {
        String json = mPreferences.getString(key, null);
        if (json == null) {
            // An absent key gives null, unlike a stored but unparsable value below.
            return null;
        }
        ArrayList<JSONObject> list = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getJSONObject(i));
            }
        } catch (JSONException e) {
            // If the string is invalid or an element is not an object, the error is logged and the
            // objects read before it are still returned, possibly as an empty list.
            Log.e(TAG, "invalid list under " + key, e);
        }
        return list;
    }

    public void setJsonArrayList(String key, ArrayList<JSONObject> list) {
        // The whole list is rewritten as one string, so changing one element means storing the
        // full list again.
        mPreferences.edit().putString(key, new JSONArray(list).toString()).apply();
    }
}
