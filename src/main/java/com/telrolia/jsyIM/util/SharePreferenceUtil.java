/*
 * Wraps one private preferences file named jsyIM with string and boolean getters and setters.
 */
package com.telrolia.jsyIM.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, kept in one preferences file.
 */
public class SharePreferenceUtil {
    private final SharedPreferences preferences;

    private SharePreferenceUtil(Context context) {
        preferences = context.getSharedPreferences("jsyIM", Context.MODE_PRIVATE);
    }

    /**
     * A new wrapper on each call; every wrapper opens the same named file, so values written
     * through one are read by the others.
     */
    public static SharePreferenceUtil getInstance(Context context) {
        return new SharePreferenceUtil(context);
    }

    public void setValue(String key, String value) {
        // apply updates the in-memory values at once and writes to disk later, so a read right
        // after sees the new value.
        preferences.edit().putString(key, value).apply();
    }

    public void setValue(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }
}
