// Stand-in for the Fabric SDK core (io.fabric.sdk.android), which no registry serves:
// the base type of the kits handed to Fabric.with(). It carries nothing of its own.
package io.fabric.sdk.android;

public abstract class Kit {
}
