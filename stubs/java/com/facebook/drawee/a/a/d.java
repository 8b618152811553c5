package com.facebook.drawee.a.a;

import com.facebook.drawee.view.ImageController;
import com.facebook.imagepipeline.request.ImageRequest;

/**
 * Stand-in for the image library's controller builder, written from this app's calls: a(request)
 * sets the image, a(old) the view's controller so far, c() builds the controller, which is the old
 * one when it already shows that image.
 */
public final class d extends com.facebook.drawee.c.b_2 {
    private ImageRequest request;
    private ImageController oldController;

    public d a(ImageRequest request) {
        this.request = request;
        return this;
    }

    public d a(ImageController oldController) {
        this.oldController = oldController;
        return this;
    }

    public ImageController c() {
        // The library's builder reuses the old controller even for another image; here only for
        // the same Uri.
        if (oldController != null && oldController.uri.equals(request.uri))
            return oldController;
        return new ImageController(request.uri);
    }
}
