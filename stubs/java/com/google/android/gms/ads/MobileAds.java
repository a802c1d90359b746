// Stand-in for Google AdMob (com.google.android.gms.ads), which no registry serves: it serves no
// ad. Every load is answered later on the main looper as failed, unless a test has called
// setFillForTests(true).
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class MobileAds {

    static boolean fill = false;

    public static void initialize(Context context, String applicationId) {
        Log.v("MobileAds", "stand-in initialised for " + applicationId);
    }

    // Only a test calls this: later loads are answered as filled.
    public static void setFillForTests(boolean fillLoads) {
        fill = fillLoads;
    }
}
