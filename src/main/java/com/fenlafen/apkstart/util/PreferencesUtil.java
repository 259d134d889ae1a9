/*
 * Wraps one private SharedPreferences file of string settings that every instance opens by the
 * same name. Writes go through apply, which updates the in-memory copy at once and saves to disk
 * in the background, so a read made just after a write sees the new value. A missing key reads as
 * an empty string.
 */
package com.fenlafen.apkstart.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored strings: login state, user fields and location.
 */
public class PreferencesUtil {
    private static final String NAME = "apkstart";
    private SharedPreferences sp;

    public PreferencesUtil(Context context) {
        sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public String getToken() {
        return getString("login_user_token");
    }

    /** "" when the key is absent. */
    public String getString(String key) {
        return sp.getString(key, "");
    }

    public void addString(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    public void removeString(String key) {
        sp.edit().remove(key).apply();
    }
}
