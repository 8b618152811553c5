package it.gmariotti.cardslib.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import it.gmariotti.cardslib.library.a.b_2;
import it.gmariotti.cardslib.library.prototypes.a_2;

/**
 * Stand-in for the card-list library's card view, written from this app's calls: shows a card's
 * header, then one row view per row of a list card; a tap on a row calls the row's listener.
 */
public class CardViewNative extends LinearLayout {
    private b_2 card;

    public CardViewNative(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public b_2 getCard() {
        return card;
    }

    public void setCard(b_2 card) {
        this.card = card;
        removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        if (card.header != null) {
            View headerView = inflater.inflate(card.header.layout, this, false);
            card.header.a(headerView);
            addView(headerView);
        }
        if (card instanceof a_2) {
            a_2 list = (a_2) card;
            for (final a_2.c row : list.rows) {
                View rowView = list.a(row, inflater.inflate(list.d(), this, false));
                if (row instanceof a_2.a_3) {
                    rowView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            a_2.d listener = ((a_2.a_3) row).listener;
                            if (listener != null)
                                listener.a(row);
                        }
                    });
                }
                addView(rowView);
            }
        }
    }

    /**
     * Replaces the shown card.
     */
    public void a(b_2 card) {
        setCard(card);
    }
}
