// Stand-in for Fabric's Kit base class (Fabric and its Maven repository are gone): what
// Fabric.with takes. Carries no behaviour.
package io.fabric.sdk.android;

public abstract class Kit {
}
