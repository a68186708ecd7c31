/* Stand-in for Fabric (io.fabric.sdk.android), not served by any registry: with() logs the kits it
 * starts to Logcat; the kits send nothing anywhere. */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {

    private static volatile Fabric singleton;

    public static synchronized Fabric with(Context context, Kit... kits) {
        if (singleton == null) {
            singleton = new Fabric();
            // Kits are only logged here; Fabric itself initializes each one.
            for (Kit kit : kits) {
                Log.i("Fabric", "Started " + kit.getClass().getSimpleName());
            }
        }
        return singleton;
    }
}
