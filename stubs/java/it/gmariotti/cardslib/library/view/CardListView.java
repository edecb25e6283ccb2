package it.gmariotti.cardslib.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * Stand-in for CardListView of cardslib (it.gmariotti.cardslib.library.view), a library no
 * registry serves. A plain ListView that the card lists are shown in; any ListAdapter may be set
 * (the app sets animation wrappers around its card adapters).
 */
public class CardListView extends ListView {

    public CardListView(Context context) {
        super(context);
    }

    public CardListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
