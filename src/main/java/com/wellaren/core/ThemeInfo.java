/*
 * Holds the two theme colour strings that Config reads from app.json, and names the light and dark
 * kinds.
 */
package com.wellaren.core;

/**
 * The app's theme from the app data. The colours are strings: PrimaryBgColor is "DARK" for the
 * dark theme, ActionBarBgColor a colour such as "#1565C0".
 */
public final class ThemeInfo {
    public String PrimaryBgColor;
    public String ActionBarBgColor;

    public enum ThemeType {
        LIGHT, DARK
    }
}
