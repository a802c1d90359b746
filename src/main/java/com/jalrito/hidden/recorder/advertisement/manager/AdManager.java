package com.jalrito.hidden.recorder.advertisement.manager;

import android.content.Context;

import com.google.android.gms.ads.MobileAds;
import com.startapp.android.publish.StartAppSDK;

/**
 * Starts the ad networks once for the whole app.
 */
public class AdManager {

    private final Context context;

    public AdManager(Context context) {
        this.context = context;
    }

    public void initialize() {
        MobileAds.initialize(context, "ca-app-pub-0000000000000000~0000000000");
        StartAppSDK.init(context, "000000000", false);
    }
}
