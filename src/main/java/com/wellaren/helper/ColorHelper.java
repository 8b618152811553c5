package com.wellaren.helper;

import android.graphics.Color;

/**
 * Picks black or white text for a background colour using the standard luma weights with a cutoff
 * of 128. For example, pure blue (0, 0, 255) gives 29.07, so the text is WHITE.
 */
public final class ColorHelper {
    private ColorHelper() {
    }

    /**
     * WHITE on dark colours, BLACK on light ones, by the colour's perceived brightness.
     */
    public static int getContrastColor(int color) {
        double brightness = 0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color);
        return brightness < 128 ? Color.WHITE : Color.BLACK;
    }
}
