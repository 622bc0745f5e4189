/*
 * Reads and writes boolean flags in the private "share_data" preferences file.
 */
package com.evvolin.kiosoft2.utils;

import android.content.Context;

/**
 * Flags kept in the app's "share_data" preferences file.
 */
public class SharedPreferencesUtils {
    private static final String FILE_NAME = "share_data";

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        // apply changes the value in memory at once and writes it to disk later.
        context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }
}
