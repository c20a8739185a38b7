/*
 * Each instance wraps one named private preferences file opened through the application context.
 * Each put and each remove opens its own editor and applies at once, while getters read with a
 * caller-given default. LocationManager keeps the saved location this way in "app_config".
 */
package com.lanterel.mishufresh.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanterel.mishufresh.app.MishuApplication;

/**
 * Thin wrapper over one SharedPreferences file of the app. Every put is applied at once
 * (asynchronous write to disk).
 */
public class SharedPreferenceManager {

    private final SharedPreferences mPreferences;

    private SharedPreferenceManager(String fileName) {
        mPreferences = MishuApplication.getInstance().getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    /**
     * Makes a new wrapper on each call. Android hands back the same SharedPreferences object for
     * one file name, so wrappers of one file see each other's writes.
     */
    public static SharedPreferenceManager newInstance(String fileName) {
        return new SharedPreferenceManager(fileName);
    }

    public void put(String key, int value) {
        // apply() updates memory at once, so a get right after sees the value. The disk write
        // happens later, and its failure is not reported.
        mPreferences.edit().putInt(key, value).apply();
    }

    public void put(String key, long value) {
        mPreferences.edit().putLong(key, value).apply();
    }

    public void put(String key, String value) {
        mPreferences.edit().putString(key, value).apply();
    }

    public void put(String key, boolean value) {
        mPreferences.edit().putBoolean(key, value).apply();
    }

    /**
     * Returns null when the key is absent.
     */
    public String getString(String key) {
        return mPreferences.getString(key, null);
    }

    public int getInt(String key, int defValue) {
        return mPreferences.getInt(key, defValue);
    }

    public long getLong(String key, long defValue) {
        return mPreferences.getLong(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return mPreferences.getBoolean(key, defValue);
    }

    public void remove(String key) {
        mPreferences.edit().remove(key).apply();
    }
}
