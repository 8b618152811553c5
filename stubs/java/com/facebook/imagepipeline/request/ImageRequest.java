package com.facebook.imagepipeline.request;

import android.net.Uri;

/**
 * Stand-in for the image library's request: the Uri of one image.
 */
public final class ImageRequest {
    public final Uri uri;

    public ImageRequest(Uri uri) {
        this.uri = uri;
    }
}
