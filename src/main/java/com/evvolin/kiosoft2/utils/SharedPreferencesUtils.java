package com.evvolin.kiosoft2.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small flags kept in the app's "config" preferences, next to ConfigManager's values.
 */
public class SharedPreferencesUtils {
    private static final String FILE_NAME = "config";

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        sp.edit().putBoolean(key, value).apply();
    }
}
