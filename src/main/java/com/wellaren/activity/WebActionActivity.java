/*
 * Opens no screen of its own. It builds an ACTION_VIEW intent for the "URL" extra, typed by
 * MimeUtils, starts it, and finishes at once whether another app took it or not.
 */
package com.wellaren.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.wellaren.core.ErrorReporter;
import com.wellaren.util.MimeUtils;

/**
 * Hands its "URL" extra, with the URL's MIME type, to the app that views that type, and closes.
 */
public class WebActionActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra("URL");
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(url), MimeUtils.getMimeType(url));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            ErrorReporter.report(ex);
        }
        finish();
    }
}
