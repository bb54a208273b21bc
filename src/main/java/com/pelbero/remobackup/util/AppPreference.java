/*
 * Wraps one private SharedPreferences file with typed reads and writes; each instance opens it
 * from the context it is given. Every write goes through apply, which updates memory at once and
 * writes to disk in the background without reporting failure.
 */
package com.pelbero.remobackup.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's key/value store. A missing key reads as null (String, Long) or false (boolean).
 */
public class AppPreference {

    private static final String PREFERENCE_NAME = "RemoBackupPreference";

    private final SharedPreferences preferences;

    public AppPreference(Context context) {
        preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public void insertStringPreference(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public String getStringPreferenceValue(String key) {
        return preferences.getString(key, null);
    }

    public void insertBooleanPreference(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public boolean getBooleanPreferenceValue(String key) {
        return preferences.getBoolean(key, false);
    }

    public void insertLongPreference(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public Long getLongPreferenceValue(String key) {
        // Checks contains first, so an absent key gives null rather than 0, while a stored 0 still
        // reads as 0.
        return preferences.contains(key) ? preferences.getLong(key, 0L) : null;
    }

    public void clearPreferenceData() {
        // Uses apply like the other writes, so reads made right after this call already see an
        // empty store.
        preferences.edit().clear().apply();
    }
}
