package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services' Api (play-services-base 8.4.0): the name of a service that a
 * GoogleApiClient is built with (LocationServices.API, AppIndex.API).
 */
public final class Api {

    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
