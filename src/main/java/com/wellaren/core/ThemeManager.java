/*
 * Wraps the ThemeInfo that Config loaded and derives its light or dark kind. currentTheme is
 * public, so replacing it changes what getThemeType returns.
 */
package com.wellaren.core;

/**
 * Holds the current theme, the same ThemeInfo as the app data's.
 */
public final class ThemeManager {
    public ThemeInfo currentTheme;

    public ThemeManager(ThemeInfo currentTheme) {
        this.currentTheme = currentTheme;
    }

    /**
     * DARK on the exact, case-sensitive match on "DARK" that the screens use, LIGHT otherwise.
     */
    public ThemeInfo.ThemeType getThemeType() {
        return "DARK".equals(currentTheme.PrimaryBgColor) ? ThemeInfo.ThemeType.DARK : ThemeInfo.ThemeType.LIGHT;
    }
}
