// Stand-in for Google AdMob's banner view (see MobileAds): an empty view whose load is answered
// later on the main looper.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

/**
 * A plain View in this stub, whereas AdMob's AdView is a ViewGroup.
 */
public class AdView extends View {

    private AdListener adListener;
    private String adUnitId;
    private AdSize adSize;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Goes ahead with no unit id or size set, whereas AdMob throws IllegalStateException then.
     */
    public void loadAd(AdRequest request) {
        Log.v("AdView", "load " + adUnitId + " " + adSize);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener == null) {
                    return;
                }
                if (MobileAds.fill) {
                    adListener.onAdLoaded();
                } else {
                    adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        adListener = null;
    }
}
