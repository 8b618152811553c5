package com.facebook.drawee.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Stand-in for the image library's view, written from this app's calls: an ImageView that shows
 * its controller's image, a drawable resource (res:///id) at once, an http(s) image once fetched
 * off the main thread.
 */
public class SimpleDraweeView extends ImageView {
    private ImageController controller;

    public SimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageController getController() {
        return controller;
    }

    public void setController(final ImageController controller) {
        if (controller == this.controller)
            return;
        this.controller = controller;
        // A null controller throws here, while the library's view accepts null and shows nothing.
        if ("res".equals(controller.uri.getScheme())) {
            setImageResource(Integer.parseInt(controller.uri.getLastPathSegment()));
            return;
        }
        setImageDrawable(null);
        // Each new http controller fetches again with no cache, unlike the library's image
        // pipeline.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (InputStream in = new URL(controller.uri.toString()).openStream()) {
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (SimpleDraweeView.this.controller == controller)
                                setImageBitmap(bitmap);
                        }
                    });
                } catch (IOException ex) {
                    Log.w("SimpleDraweeView", "Image not loaded: " + controller.uri, ex);
                }
            }
        }).start();
    }
}
