package it.gmariotti.cardslib.library.a;

import android.content.Context;

/**
 * Stand-in for the card-list library's card, written from this app's calls: a card with an
 * optional header, shown by CardViewNative.
 */
public class b_2 {
    private final Context context;
    public i header;

    public b_2(Context context) {
        this.context = context;
    }

    public Context m() {
        return context;
    }
}
