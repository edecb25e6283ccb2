package it.gmariotti.cardslib.library.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.internal.CardThumbnail;

/**
 * Stand-in for the card view of cardslib (it.gmariotti.cardslib.library.view), a library no
 * registry serves. The app's card row layouts hold one of these (CardArrayAdapter finds it by
 * type). setCard builds the card's views in code, each time it is called: a header area (the
 * header's inner layout, filled by CardHeader.setupInnerViewElements), below it a row with the
 * thumbnail (loaded from its URL; the error drawable when there is no URL or loading fails) and
 * the content area (the card's inner layout, filled by Card.setupInnerViewElements). The card's
 * click listeners go on the whole view, its content-area listener on the content area.
 */
public class CardView extends LinearLayout {

    private final FrameLayout headerFrame;
    private final ImageView thumbnailView;
    private final FrameLayout contentFrame;
    private Card card;

    public CardView(Context context) {
        this(context, null);
    }

    public CardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        if (getBackground() == null) {
            setBackgroundColor(Color.WHITE);
        }
        int padding = dp(8);
        setPadding(padding, padding, padding, padding);

        headerFrame = new FrameLayout(context);
        addView(headerFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        LinearLayout body = new LinearLayout(context);
        body.setOrientation(HORIZONTAL);
        addView(body, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        thumbnailView = new ImageView(context);
        thumbnailView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        LayoutParams thumbParams = new LayoutParams(dp(96), dp(96));
        thumbParams.rightMargin = padding;
        body.addView(thumbnailView, thumbParams);

        contentFrame = new FrameLayout(context);
        body.addView(contentFrame, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
    }

    public Card getCard() {
        return card;
    }

    /**
     * Shows the card, replacing whatever card this view showed before.
     */
    public void setCard(final Card card) {
        this.card = card;
        LayoutInflater inflater = LayoutInflater.from(getContext());

        headerFrame.removeAllViews();
        CardHeader header = card.getCardHeader();
        if (header != null) {
            headerFrame.setVisibility(VISIBLE);
            View headerView = null;
            if (header.getInnerLayout() != 0) {
                headerView = inflater.inflate(header.getInnerLayout(), headerFrame, false);
                headerFrame.addView(headerView);
            }
            header.setupInnerViewElements(headerFrame, headerView);
        } else {
            headerFrame.setVisibility(GONE);
        }

        CardThumbnail thumbnail = card.getCardThumbnail();
        if (thumbnail != null) {
            thumbnailView.setVisibility(VISIBLE);
            String url = thumbnail.getUrlResource();
            if (url == null || url.isEmpty()) {
                Glide.clear(thumbnailView);
                thumbnailView.setImageResource(thumbnail.getErrorResource());
            } else {
                Glide.with(getContext().getApplicationContext()).load(url)
                        .error(thumbnail.getErrorResource()).into(thumbnailView);
            }
        } else {
            Glide.clear(thumbnailView);
            thumbnailView.setVisibility(GONE);
        }

        contentFrame.removeAllViews();
        if (card.getInnerLayout() != 0) {
            View innerView = inflater.inflate(card.getInnerLayout(), contentFrame, false);
            contentFrame.addView(innerView);
            card.setupInnerViewElements(contentFrame, innerView);
        }

        if (card.getOnClickListener() != null) {
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    card.getOnClickListener().onClick(card, v);
                }
            });
        } else {
            setOnClickListener(null);
            setClickable(false);
        }
        if (card.getOnLongClickListener() != null) {
            setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return card.getOnLongClickListener().onLongClick(card, v);
                }
            });
        } else {
            setOnLongClickListener(null);
            setLongClickable(false);
        }
        if (card.getPartialOnClickListener(Card.CLICK_LISTENER_CONTENT_VIEW) != null) {
            contentFrame.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    card.getPartialOnClickListener(Card.CLICK_LISTENER_CONTENT_VIEW).onClick(card, v);
                }
            });
        } else {
            contentFrame.setOnClickListener(null);
            contentFrame.setClickable(false);
        }
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }
}
