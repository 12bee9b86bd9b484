/*
 * Wraps one private preferences file named "prefs" behind a process-wide instance. Typed reads
 * return the default when the key is absent, and there are matching typed writes.
 */
package com.cool.call.screen.sub.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One SharedPreferences file for the whole process. init runs once at application start.
 */
public class PrefsManager {

    private static PrefsManager instance;
    private final SharedPreferences preferences;

    private PrefsManager(Context context) {
        preferences = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
    }

    /**
     * Keeps the application context so no activity is held; calling again replaces the instance.
     */
    public static void init(Context context) {
        instance = new PrefsManager(context.getApplicationContext());
    }

    /**
     * Null until init has run, so callers must come after application start.
     */
    public static PrefsManager getInstance() {
        return instance;
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public long getLong(String key, long defValue) {
        return preferences.getLong(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    /**
     * apply updates the in-memory values at once and writes the file in the background.
     */
    public void put(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void put(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public void put(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }
}
