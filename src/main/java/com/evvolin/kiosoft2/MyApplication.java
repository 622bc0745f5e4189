/*
 * Prepares process-wide state once when the app starts: it keeps itself as a static instance,
 * hands the private "config" preferences to ConfigManager and loads them, initializes MMKV storage
 * and registers the activity lifecycle tracker.
 */
package com.evvolin.kiosoft2;

import android.app.Application;
import android.content.Context;

import com.evvolin.kiosoft2.config.ConfigManager;
import com.evvolin.kiosoft2.managers.ActivityCallcycleManager;
import com.tencent.mmkv.MMKV;

/**
 * The application: restores the saved settings into AppConfig before any screen starts.
 */
public class MyApplication extends Application {
    private static MyApplication instance;

    public boolean IS_AUTOMATION = false;//自动化测试时打开WebView调试
    public boolean isSelectedLanguage = false;//用户是否选择过语言

    public static MyApplication getInstance() {
        return instance;
    }

    public static Context getLanguageContext() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Both getters return null until this line has run, and the same object afterwards.
        instance = this;
        // The preferences are handed to ConfigManager before initData is called.
        ConfigManager.initConfigManager(getSharedPreferences("config", Context.MODE_PRIVATE));
        ConfigManager.initData();
        MMKV.initialize(this);
        ActivityCallcycleManager.getInstance().registerActivityLifecycleCallbacks(this);
    }
}
