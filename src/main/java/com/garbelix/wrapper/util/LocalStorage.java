package com.garbelix.wrapper.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A named key-value store in the app's private preferences. A missing key reads as "", 0 or false.
 */
public class LocalStorage {
    private final SharedPreferences preferences;

    public LocalStorage(Context context, String fileName) {
        this.preferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    public String readString(String key) {
        return preferences.getString(key, "");
    }

    public void writeString(String key, String value) {
        preferences.edit().putString(key, value).commit();
    }

    public long readLong(String key) {
        return preferences.getLong(key, 0L);
    }

    public void writeLong(String key, long value) {
        preferences.edit().putLong(key, value).commit();
    }

    public int readInt(String key) {
        return preferences.getInt(key, 0);
    }

    public void writeInt(String key, int value) {
        preferences.edit().putInt(key, value).commit();
    }

    public boolean readBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    public void writeBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).commit();
    }
}
