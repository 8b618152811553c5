/*
 * Locates the app's own Downloads directory on external storage and builds file names and file
 * Uris inside it. prepareDownloadFolder's mkdirs creates missing parent folders and does nothing
 * when the folder already exists.
 */
package com.wellaren.manager;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.webkit.URLUtil;

import java.io.File;

/**
 * The folder that downloads go to: the app's Downloads folder on external storage.
 */
public final class FileManager {
    private final Context context;

    public FileManager(Context context) {
        this.context = context;
    }

    public File getDownloadFolder() {
        return context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
    }

    public void prepareDownloadFolder() {
        getDownloadFolder().mkdirs();
    }

    /**
     * The given name, or else the name guessed from the URL and MIME type.
     */
    public String getFileName(String name, String url, String mimetype) {
        // A null or empty name falls back to URLUtil's guess, which uses the URL's last path
        // segment and an extension that suits the MIME type.
        return TextUtils.isEmpty(name) ? URLUtil.guessFileName(url, null, mimetype) : name;
    }

    public Uri getDownloadUri(String fileName) {
        return Uri.fromFile(new File(getDownloadFolder(), fileName));
    }
}
