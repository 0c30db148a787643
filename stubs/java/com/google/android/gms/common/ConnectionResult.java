/*
 * Stand-in for Google Play services' connection result codes (Play services are not served). Not
 * the app's own logic.
 */
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
