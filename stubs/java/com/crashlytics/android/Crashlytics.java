package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

/**
 * Stand-in for Crashlytics (com.crashlytics.android.Crashlytics), a crash-reporting kit no
 * registry serves. The app only creates it to hand it to Fabric; it does nothing.
 */
public class Crashlytics extends Kit {
}
