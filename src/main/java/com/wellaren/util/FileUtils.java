/*
 * Two helpers. readText drains an InputStream into a string in 8 KB chunks for Config and
 * ForumManager to parse as JSON, and leaves closing the stream to its caller. getPath maps a file
 * or content Uri to a file path.
 */
package com.wellaren.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class FileUtils {
    private FileUtils() {
    }

    /**
     * The file path behind a file Uri, or behind a content Uri that its provider maps to a file;
     * null when there is none.
     */
    public static String getPath(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()))
            return uri.getPath();
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            // Asks the provider only for the DATA column. A provider without that column makes
            // getColumnIndexOrThrow throw, and other schemes, such as http, fall through to null.
            String[] projection = {MediaStore.MediaColumns.DATA};
            try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
                if (cursor != null && cursor.moveToFirst())
                    return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            }
        }
        return null;
    }

    /**
     * The whole of the stream, read as UTF-8 text.
     */
    public static String readText(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // read blocks until bytes arrive and returns -1 at the end, so the loop stops only at end
        // of stream.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        // Decoding happens once, at the end, so a multi-byte UTF-8 character split across two
        // reads still decodes correctly.
        return out.toString("UTF-8");
    }
}
