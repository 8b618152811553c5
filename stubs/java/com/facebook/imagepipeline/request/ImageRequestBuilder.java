package com.facebook.imagepipeline.request;

import android.net.Uri;

/**
 * Stand-in for the image library's request builder, written from this app's calls: a(Uri) starts
 * a request for that image, a() builds it.
 */
public final class ImageRequestBuilder {
    private final Uri uri;

    private ImageRequestBuilder(Uri uri) {
        this.uri = uri;
    }

    public static ImageRequestBuilder a(Uri uri) {
        return new ImageRequestBuilder(uri);
    }

    /**
     * A null Uri passes here; the library's build() throws for it.
     */
    public ImageRequest a() {
        return new ImageRequest(uri);
    }
}
