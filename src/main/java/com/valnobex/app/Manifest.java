/*
 * Exposes a custom permission name string as a constant for code.
 */
package com.valnobex.app;

public final class Manifest {
  public static final class permission {
    public static final String MAPS_RECEIVE="com.valnobex.app.MAPS_RECEIVE";
  }
}
