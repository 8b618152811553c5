/*
 * Logs a caught exception with its stack trace under the tag "ErrorReporter", and rethrows
 * nothing.
 */
package com.wellaren.core;

import android.util.Log;

/**
 * Reports an exception that the app caught and went on from.
 */
public final class ErrorReporter {
    private ErrorReporter() {
    }

    public static void report(Exception ex) {
        Log.e("ErrorReporter", "Caught exception", ex);
    }
}
