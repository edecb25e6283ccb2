package it.gmariotti.cardslib.library.internal;

import android.content.Context;

/**
 * Stand-in for CardThumbnail of cardslib (it.gmariotti.cardslib.library.internal), a library no
 * registry serves. The picture at the side of a card: an image URL and the drawable shown when the
 * URL is missing or fails to load. The CardView loads it.
 */
public class CardThumbnail {

    protected Context mContext;
    private String urlResource;
    private int errorResource;

    public CardThumbnail(Context context) {
        this.mContext = context;
    }

    public void setUrlResource(String urlResource) {
        this.urlResource = urlResource;
    }

    public String getUrlResource() {
        return urlResource;
    }

    public void setErrorResource(int errorResource) {
        this.errorResource = errorResource;
    }

    public int getErrorResource() {
        return errorResource;
    }
}
