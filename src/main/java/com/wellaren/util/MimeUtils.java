/*
 * Maps a URL to the MIME type of its file extension through the platform's MimeTypeMap.
 */
package com.wellaren.util;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.util.Locale;

public final class MimeUtils {
    private MimeUtils() {
    }

    /**
     * The MIME type of the URL's file extension, or null when it has none or the type is unknown.
     */
    public static String getMimeType(String url) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (TextUtils.isEmpty(extension))
            return null;
        // Lower-cased with the root locale, so "PDF" finds the table's "pdf" key whatever the
        // device language.
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.ROOT));
    }
}
