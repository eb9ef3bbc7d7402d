/*
 * Stores and reads settings under string keys, one method pair per value type. Each call fetches
 * the store anew, so no state is held here, and a key never saved gives back the caller's default.
 */
package com.mitario.baseapp.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.mitario.baseapp.drawer.MainApplication;

/**
 * Typed access to the app's default SharedPreferences, through MainApplication.getAppContext(),
 * so it works only after MainApplication.onCreate. Writes use apply().
 */
public class PrefUtils {

    private static SharedPreferences getPrefs() {
        return PreferenceManager.getDefaultSharedPreferences(MainApplication.getAppContext());
    }

    public static void saveToPrefs(String key, String value) {
        // apply() makes the new value visible to loads at once and writes it to disk later, so a
        // process killed before that write can lose it.
        getPrefs().edit().putString(key, value).apply();
    }

    public static String loadFromPrefs(String key, String defaultValue) {
        // A key saved with another type's method makes this read throw ClassCastException, so each
        // key must keep one type.
        return getPrefs().getString(key, defaultValue);
    }

    public static void saveToPrefsInt(String key, int value) {
        getPrefs().edit().putInt(key, value).apply();
    }

    public static int loadFromPrefsInt(String key, int defaultValue) {
        return getPrefs().getInt(key, defaultValue);
    }

    public static void saveToPrefsLong(String key, long value) {
        getPrefs().edit().putLong(key, value).apply();
    }

    public static long loadFromPrefsLong(String key, long defaultValue) {
        // With default 0, a draw date never recorded compares lower than any real date.
        return getPrefs().getLong(key, defaultValue);
    }

    public static void saveToPrefsBoolean(String key, boolean value) {
        getPrefs().edit().putBoolean(key, value).apply();
    }

    public static boolean loadFromPrefsBoolean(String key, boolean defaultValue) {
        return getPrefs().getBoolean(key, defaultValue);
    }
}
