/*
 * Keeps every app setting in one private preferences file, reached through the application
 * context. Each getter passes its own default to SharedPreferences, and each setter commits a
 * single key with apply().
 */
package com.raldanix.android.raldanix.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's one preferences file. A key never set reads as "", 0 or false, never null.
 */
public class SharedPrefManager {
    private static final String PREF_NAME = "classroom_prefs";

    private static SharedPreferences prefs(Context context) {
        // Going through the application context means every caller reaches the same file, whatever
        // Context it passes.
        return context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static String getPrefVal(Context context, String key) {
        String value = prefs(context).getString(key, "");
        return value == null ? "" : value;
    }

    public static void setPrefVal(Context context, String key, String value) {
        // apply() updates the in-memory value at once and writes to disk later, so a getter called
        // right after sees the new value.
        prefs(context).edit().putString(key, value).apply();
    }

    public static int getIntPrefVal(Context context, String key) {
        return prefs(context).getInt(key, 0);
    }

    public static void setIntPrefVal(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static boolean getBooleanPrefVal(Context context, String key) {
        return prefs(context).getBoolean(key, false);
    }

    public static void setBooleanPrefVal(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }
}
