/*
 * Stand-in for the Fabric crash-report service, which no registry here serves. It takes the kits
 * it is given and reports nothing anywhere.
 */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {

    /**
     * Returns nothing, unlike Fabric, whose with returns the Fabric instance.
     */
    public static void with(Context context, Object... kits) {
        Log.d("Fabric", kits.length + " kit(s) started; crash reports stay on the device");
    }
}
