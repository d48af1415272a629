// Stand-in for the Fabric SDK's kit type, the base of the kits Fabric.with starts.
package io.fabric.sdk.android;

/**
 * Unlike the Fabric SDK's generic Kit, which declares abstract methods such as getVersion and
 * getIdentifier, this stub has no members.
 */
public abstract class Kit {
}
