package io.fabric.sdk.android;

/**
 * Stand-in for Fabric's Kit (io.fabric.sdk.android), a library no registry serves: the base type
 * of what Fabric.Builder.kits takes. It has no behaviour.
 */
public abstract class Kit {
}
