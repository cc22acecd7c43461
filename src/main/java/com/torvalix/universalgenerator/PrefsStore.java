/*
 * Wraps the default SharedPreferences with typed getters and setters and stores objects as Gson
 * JSON strings under their key; every write uses its own editor and apply().
 */
package com.torvalix.universalgenerator;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;

/** The app's default shared preferences; objects are kept as JSON. */
public class PrefsStore {
    private final SharedPreferences preferences;
    private final Gson gson = new Gson();

    public PrefsStore(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public boolean getBoolean(String key) {
        // A missing key reads as false here, and as null in getString below.
        return preferences.getBoolean(key, false);
    }

    public void putBoolean(String key, boolean value) {
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // read right after the write sees the new value.
        preferences.edit().putBoolean(key, value).apply();
    }

    public String getString(String key) {
        return preferences.getString(key, null);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    /** The object stored under key, or null when there is none. */
    public <T> T getObject(String key, Class<T> type) {
        // A stored string that is not valid JSON for type makes Gson throw JsonSyntaxException.
        return gson.fromJson(preferences.getString(key, null), type);
    }

    public void putObject(String key, Object value) {
        preferences.edit().putString(key, gson.toJson(value)).apply();
    }

    public void clearAll() {
        // Removes every key of the default preferences, not only those written through this class.
        preferences.edit().clear().apply();
    }
}
