/*
 * Stand-in for Fabric's kit base class (crash and usage reporting is not served). Not the app's
 * own logic.
 */
package io.fabric.sdk.android;

public abstract class Kit {
}
