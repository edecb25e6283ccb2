package com.google.android.gms.ads;

/**
 * Stand-in for the Mobile Ads AdSize (play-services-ads 8.4.0): the one size the app asks for.
 */
public final class AdSize {

    public static final AdSize SMART_BANNER = new AdSize("SMART_BANNER");

    private final String name;

    private AdSize(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
