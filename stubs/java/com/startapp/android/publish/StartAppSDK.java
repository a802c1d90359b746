// Stand-in for the StartApp SDK (com.startapp.android.publish), which no registry serves: it
// serves no ad. Every load is answered later on the main looper as not received, unless a test
// has called setFillForTests(true).
package com.startapp.android.publish;

import android.content.Context;
import android.util.Log;

public class StartAppSDK {

    static boolean fill = false;

    public static void init(Context context, String appId, boolean returnAds) {
        Log.v("StartAppSDK", "stand-in initialised for " + appId);
    }

    // Only a test calls this: later loads are answered as received.
    public static void setFillForTests(boolean fillLoads) {
        fill = fillLoads;
    }

    /**
     * Exists only in this stub, not in the StartApp SDK.
     */
    public static boolean isFilled() {
        return fill;
    }
}
