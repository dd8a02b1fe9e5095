package io.fabric.sdk.android;

/** Stand-in for the Fabric SDK (not served by Maven Central): a component started by Fabric.with. */
public abstract class Kit {
    protected abstract void onStart();
}
