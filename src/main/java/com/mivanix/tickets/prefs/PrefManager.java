/*
 * Wraps the app's default SharedPreferences with typed getters and an asynchronous string setter.
 * Each getter returns the given default when the key is absent.
 */
package com.mivanix.tickets.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.preference.PreferenceManager;

/**
 * The app's preferences: what the sign-in and splash screens store (login, settings JSON, server
 * time, language) and what the screens read back.
 */
public class PrefManager {
    /** Server time used before the splash screen has stored one. */
    public static final long DEFAULT_SERVER_TIME = 0;

    private final SharedPreferences preferences;

    public PrefManager(Context context) {
        // These are the default shared preferences, so their keys share one file with anything
        // else that uses PreferenceManager.
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /** The text font. The app ships none of its own, so this is the system default. */
    public static Typeface getTypeface(Context context) {
        return Typeface.DEFAULT;
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void putString(String key, String value) {
        // apply updates memory at once and writes to disk in the background, so a following
        // getString already sees the value.
        preferences.edit().putString(key, value).apply();
    }

    public int getInt(String key, int defaultValue) {
        // SharedPreferences throws ClassCastException when the key holds another type, and this
        // class only writes strings.
        return preferences.getInt(key, defaultValue);
    }

    public long getLong(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }
}
