// Stand-in for com.tencent.mmkv.MMKV (its native library does not run on the JVM): a key-value
// store kept in a private SharedPreferences file of the application.
package com.tencent.mmkv;

import android.content.Context;
import android.content.SharedPreferences;

public class MMKV {
    private static MMKV defaultInstance;
    private final SharedPreferences store;

    private MMKV(SharedPreferences store) {
        this.store = store;
    }

    /** Opens the default store; returns its folder name, as the library returns its root dir. */
    public static String initialize(Context context) {
        defaultInstance = new MMKV(context.getSharedPreferences("mmkv.default", Context.MODE_PRIVATE));
        return "mmkv.default";
    }

    public static MMKV defaultMMKV() {
        if (defaultInstance == null) {
            throw new IllegalStateException("You should Call MMKV.initialize() first.");
        }
        return defaultInstance;
    }

    public boolean encode(String key, String value) {
        return store.edit().putString(key, value).commit();
    }

    public String decodeString(String key) {
        return store.getString(key, null);
    }
}
