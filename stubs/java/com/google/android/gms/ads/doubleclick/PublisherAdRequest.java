package com.google.android.gms.ads.doubleclick;

/**
 * Stand-in for the Mobile Ads PublisherAdRequest (play-services-ads 8.4.0): an empty request.
 */
public final class PublisherAdRequest {

    private PublisherAdRequest() {
    }

    public static final class Builder {

        public PublisherAdRequest build() {
            return new PublisherAdRequest();
        }
    }
}
