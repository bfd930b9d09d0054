/*
 * Process-wide settings store backed by one private SharedPreferences file. init must run before
 * getInstance, which returns null until then; init keeps only the application context, so no
 * Activity is held by the singleton.
 */
package com.pelvavik.app.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 全局参数，保存在 SharedPreferences 中
 */
public class SystemParams {
    private static final String PREFS_NAME = "SystemParams";
    private static SystemParams instance;

    private final SharedPreferences mPrefs;

    private SystemParams(Context context) {
        mPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        // Calling init again replaces the instance, but both read the same prefs file, so stored
        // values survive.
        instance = new SystemParams(context.getApplicationContext());
    }

    public static SystemParams getInstance() {
        return instance;
    }

    public void setString(String key, String value) {
        // apply writes to disk asynchronously; a read right after already sees the new value in
        // memory.
        mPrefs.edit().putString(key, value).apply();
    }

    public void setBoolean(String key, boolean value) {
        mPrefs.edit().putBoolean(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return mPrefs.getBoolean(key, defValue);
    }
}
