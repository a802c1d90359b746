// Stand-in for Google AdMob's interstitial (see MobileAds): its load is answered later on the
// main looper, and a shown ad is closed at once.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class InterstitialAd {

    private AdListener adListener;
    private String adUnitId;
    private boolean loaded = false;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Goes ahead with no unit id set, whereas AdMob throws IllegalStateException then.
     */
    public void loadAd(AdRequest request) {
        Log.v("InterstitialAd", "load " + adUnitId);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded = MobileAds.fill;
                if (adListener == null) {
                    return;
                }
                if (loaded) {
                    adListener.onAdLoaded();
                } else {
                    adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        Log.v("InterstitialAd", "shown " + adUnitId);
        if (adListener != null) {
            // Unlike AdMob, no onAdOpened comes first and nothing is shown.
            adListener.onAdClosed();
        }
    }
}
