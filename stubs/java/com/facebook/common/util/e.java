package com.facebook.common.util;

import android.net.Uri;

/**
 * Stand-in for the image library's Uri helper, written from this app's calls.
 */
public final class e {
    private e() {
    }

    /**
     * The Uri of the app's drawable resource with that id: res:///id.
     */
    public static Uri a(int resourceId) {
        return new Uri.Builder().scheme("res").path(String.valueOf(resourceId)).build();
    }
}
