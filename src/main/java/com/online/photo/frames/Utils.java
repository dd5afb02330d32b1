/*
 * Writes string preferences to the app's default shared preferences, the store other screens read
 * from.
 */
package com.online.photo.frames;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Preference helper. Values go to the default shared preferences, where MainActivity reads them.
 */
public class Utils {

    public static void setPref(Context context, String key, String value) {
        // apply commits to memory at once and writes to disk in the background, so a read right
        // after this call already sees the new value.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
    }
}
