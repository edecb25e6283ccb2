package it.gmariotti.cardslib.library.internal;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for Card of cardslib (it.gmariotti.cardslib.library.internal), a library no registry
 * serves. A card is data for a CardView: an inner layout (inflated into the card's content area and
 * handed to setupInnerViewElements), an optional header and thumbnail, an id and a title, a click
 * listener for the whole card and partial click listeners (only the content area,
 * CLICK_LISTENER_CONTENT_VIEW, is known).
 */
public class Card {

    /**
     * Area key of addPartialOnClickListener: the content area (the inner layout).
     */
    public static final int CLICK_LISTENER_CONTENT_VIEW = 10;

    protected Context mContext;
    protected int mInnerLayout;
    private String id;
    private String title;
    private CardHeader cardHeader;
    private CardThumbnail cardThumbnail;
    private OnCardClickListener onClickListener;
    private OnLongCardClickListener onLongClickListener;
    private final SparseArray<OnCardClickListener> partialOnClickListeners = new SparseArray<>();

    public Card(Context context, int innerLayout) {
        this.mContext = context;
        this.mInnerLayout = innerLayout;
    }

    /**
     * Called by the CardView each time it shows this card, with the content area and the view
     * inflated from the inner layout. Subclasses fill the view here.
     */
    public void setupInnerViewElements(ViewGroup parent, View view) {
    }

    public int getInnerLayout() {
        return mInnerLayout;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void addCardHeader(CardHeader cardHeader) {
        this.cardHeader = cardHeader;
    }

    public CardHeader getCardHeader() {
        return cardHeader;
    }

    public void addCardThumbnail(CardThumbnail cardThumbnail) {
        this.cardThumbnail = cardThumbnail;
    }

    public CardThumbnail getCardThumbnail() {
        return cardThumbnail;
    }

    /**
     * Listener for a tap anywhere on the card; null makes the card not clickable.
     */
    public void setOnClickListener(OnCardClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public OnCardClickListener getOnClickListener() {
        return onClickListener;
    }

    /**
     * Listener for a long press on the card; null means none.
     */
    public void setOnLongClickListener(OnLongCardClickListener onLongClickListener) {
        this.onLongClickListener = onLongClickListener;
    }

    public OnLongCardClickListener getOnLongClickListener() {
        return onLongClickListener;
    }

    /**
     * Listener for a tap on one area of the card (CLICK_LISTENER_CONTENT_VIEW).
     */
    public void addPartialOnClickListener(int area, OnCardClickListener onClickListener) {
        partialOnClickListeners.put(area, onClickListener);
    }

    public OnCardClickListener getPartialOnClickListener(int area) {
        return partialOnClickListeners.get(area);
    }

    /**
     * Tap on the card or on one of its areas.
     */
    public interface OnCardClickListener {
        void onClick(Card card, View view);
    }

    /**
     * Long press on the card.
     */
    public interface OnLongCardClickListener {
        boolean onLongClick(Card card, View view);
    }
}
