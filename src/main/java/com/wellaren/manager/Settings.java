/*
 * Reads the user's wifi-only download choice from the default shared preferences. It is off when
 * never set, and each call reads the current value.
 */
package com.wellaren.manager;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The user's settings, kept in the app's default preferences.
 */
public final class Settings {
    public static final String WIFI_ONLY_DOWNLOAD = "wifi_only_download";

    private final Context context;

    public Settings(Context context) {
        this.context = context;
    }

    public boolean isWifiOnlyDownload() {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(WIFI_ONLY_DOWNLOAD, false);
    }
}
