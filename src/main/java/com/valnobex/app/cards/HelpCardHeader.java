/*
 * A card header that hands its layout to CardHeader in the constructor; setupInnerViewElements
 * then writes the stored title into that layout's help_header_title view.
 */
package com.valnobex.app.cards;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valnobex.app.R;

import it.gmariotti.cardslib.library.internal.CardHeader;

/**
 * Header of a help card: shows the card's title.
 */
public class HelpCardHeader extends CardHeader {

    private String mTitle;

    public HelpCardHeader(Context context, String title) {
        super(context, R.layout.help_card_header);
        this.mTitle = title;
    }

    @Override
    public void setupInnerViewElements(ViewGroup parent, View view) {
        // If the view or its title view is null, nothing is set and the header keeps whatever text
        // the layout holds.
        if (view != null) {
            TextView title = (TextView) view.findViewById(R.id.help_header_title);
            if (title != null) {
                title.setText(mTitle);
            }
        }
    }
}
