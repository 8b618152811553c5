package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.View;

import it.gmariotti.cardslib.library.a.b_2;
import it.gmariotti.cardslib.library.a.i;

import java.util.List;

/**
 * Stand-in for the card-list library's card with a list, written from this app's calls. A()
 * builds it from the subclass: a() the header, b() the setup, c() the rows; d() is the row layout
 * and a(c, View) fills one inflated row.
 */
public abstract class a_2 extends b_2 {
    public List<c> rows;
    public boolean swipeable;

    public a_2(Context context) {
        super(context);
    }

    public void A() {
        this.header = a();
        b();
        this.rows = c();
    }

    protected abstract i a();

    protected abstract void b();

    protected abstract List<c> c();

    public abstract int d();

    public abstract View a(c row, View view);

    /**
     * Whether the card can be swiped away; CardViewNative shows every card fixed.
     */
    public void a(boolean swipeable) {
        this.swipeable = swipeable;
    }

    /** A row of the list. */
    public interface c {
    }

    /** Listens for taps on a row. */
    public interface d {
        void a(c row);
    }

    /** A row of a parent card, with its tap listener. */
    public static class a_3 implements c {
        public final b_2 parent;
        public d listener;

        public a_3(b_2 parent) {
            this.parent = parent;
        }

        public void a(d listener) {
            this.listener = listener;
        }
    }
}
