package com.valnobex.app.views.adapters;

import android.app.Activity;

import java.util.ArrayList;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardArrayAdapter;

/**
 * Card adapter of the help screen; each HelpCard sets up its own rows and links.
 */
public class ListHelpCardAdapter extends CardArrayAdapter {

    public ListHelpCardAdapter(Activity activity, ArrayList<Card> cards) {
        super(activity, cards);
    }
}
