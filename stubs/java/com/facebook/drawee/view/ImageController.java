package com.facebook.drawee.view;

import android.net.Uri;

/**
 * Stand-in for the image library's controller: the image that a SimpleDraweeView shows.
 */
public final class ImageController {
    public final Uri uri;

    public ImageController(Uri uri) {
        this.uri = uri;
    }
}
