package it.gmariotti.cardslib.library.internal;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Stand-in for CardHeader of cardslib (it.gmariotti.cardslib.library.internal), a library no
 * registry serves. The header area of a card: its inner layout is inflated into the card's header
 * and handed to setupInnerViewElements. Unless a subclass fills the view itself, a header whose
 * inner layout is a TextView shows the title there.
 */
public class CardHeader {

    protected Context mContext;
    protected int mInnerLayout;
    private String title;

    public CardHeader(Context context, int innerLayout) {
        this.mContext = context;
        this.mInnerLayout = innerLayout;
    }

    public void setupInnerViewElements(ViewGroup parent, View view) {
        if (view instanceof TextView && title != null) {
            ((TextView) view).setText(title);
        }
    }

    public int getInnerLayout() {
        return mInnerLayout;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
