package it.gmariotti.cardslib.library.internal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import it.gmariotti.cardslib.library.view.CardView;

import java.util.List;

/**
 * Stand-in for CardArrayAdapter of cardslib (it.gmariotti.cardslib.library.internal), a library no
 * registry serves. One row per card: the row is inflated from the layout given to setRowLayoutId
 * (a plain CardView when none is given), and the first CardView found in the row's view tree is
 * given the card. The row layout therefore only needs a
 * it.gmariotti.cardslib.library.view.CardView somewhere inside it (its id does not matter).
 */
public class CardArrayAdapter extends ArrayAdapter<Card> {

    private int rowLayoutId;

    public CardArrayAdapter(Context context, List<Card> cards) {
        super(context, 0, cards);
    }

    public void setRowLayoutId(int rowLayoutId) {
        this.rowLayoutId = rowLayoutId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            if (rowLayoutId != 0) {
                row = LayoutInflater.from(getContext()).inflate(rowLayoutId, parent, false);
            } else {
                row = new CardView(getContext());
            }
        }
        CardView cardView = findCardView(row);
        if (cardView != null) {
            cardView.setCard(getItem(position));
        }
        return row;
    }

    /**
     * The first CardView in the tree under view (view itself included), or null.
     */
    private static CardView findCardView(View view) {
        if (view instanceof CardView) {
            return (CardView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                CardView found = findCardView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
