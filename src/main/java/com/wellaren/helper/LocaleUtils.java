package com.wellaren.helper;

import android.content.Context;
import android.text.TextUtils;

import java.util.Locale;

/**
 * Formats the resources' locale for an Accept-Language header as language and country joined by a
 * hyphen, or as the language alone when no country is set.
 */
public final class LocaleUtils {
    private LocaleUtils() {
    }

    /**
     * The locale of the app's resources as an Accept-Language value, such as "fr-FR".
     */
    public static String getAcceptLanguage(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        return TextUtils.isEmpty(locale.getCountry()) ? locale.getLanguage() : locale.getLanguage() + "-" + locale.getCountry();
    }
}
