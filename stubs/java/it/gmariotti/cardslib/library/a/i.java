package it.gmariotti.cardslib.library.a;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for the card-list library's card header, written from this app's calls: a layout and a
 * title (A). CardViewNative inflates the layout and hands the view to a(View) to be filled in.
 */
public class i {
    public final int layout;
    public String A;

    public i(Context context, int layout) {
        this.layout = layout;
    }

    public void a(String title) {
        this.A = title;
    }

    public void a(View view) {
    }
}
