package com.valnobex.app.views.adapters;

import android.content.Context;
import android.view.View;

import com.valnobex.app.helpers.GetDetailAdsHelper;
import com.valnobex.app.models.Advert;

import java.util.ArrayList;
import java.util.HashMap;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardArrayAdapter;

/**
 * Card adapter of the favourites list. A tap on a card's content asks for the detail of the
 * favourite whose id the card carries; the answer reaches the helper's listener.
 */
public class ListFavoritesCardAdapter extends CardArrayAdapter {

    private HashMap<String, Advert> myFavourites;
    private GetDetailAdsHelper getDetailAdsHelper;

    /**
     * The two int arguments are taken as the fragment passes them; nothing here depends on them.
     */
    public ListFavoritesCardAdapter(Context context, ArrayList<Card> cards, int i, int j, HashMap<String, Advert> myFavourites, GetDetailAdsHelper getDetailAdsHelper) {
        super(context, cards);
        this.myFavourites = myFavourites;
        this.getDetailAdsHelper = getDetailAdsHelper;

        for (Card card : cards) {
            card.addPartialOnClickListener(Card.CLICK_LISTENER_CONTENT_VIEW, new Card.OnCardClickListener() {
                @Override
                public void onClick(Card card, View view) {
                    Advert advert = ListFavoritesCardAdapter.this.myFavourites.get(card.getId());
                    if (advert != null) {
                        ListFavoritesCardAdapter.this.getDetailAdsHelper.getDetail(advert);
                    }
                }
            });
        }
    }
}
