/*
 * Stand-in for Fabric (crash and usage reporting is not served): it only logs the kits it is
 * started with. Not the app's own logic.
 */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {
    private static final String TAG = "Fabric";

    /**
     * Unlike Fabric, this returns nothing.
     */
    public static void with(Context context, Kit... kits) {
        for (Kit kit : kits) {
            Log.i(TAG, "started " + kit.getClass().getSimpleName());
        }
    }
}
