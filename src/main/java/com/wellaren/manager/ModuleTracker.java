/*
 * Keeps one view count per key in the private "module_views" preferences.
 */
package com.wellaren.manager;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Counts the views of each module, by its guid, in the app's preferences.
 */
public final class ModuleTracker {
    public static final String PREFERENCES = "module_views";

    private final SharedPreferences preferences;

    public ModuleTracker(Context context) {
        this.preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public void track(String guid) {
        // Each call reads the stored count, starting from 0, and writes it back plus one, so a key
        // tracked twice holds 2.
        preferences.edit().putInt(guid, preferences.getInt(guid, 0) + 1).apply();
    }
}
