package com.jalrito.hidden.recorder.advertisement.ads;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.jalrito.utilscommon.settings.AppPreferences;
import com.startapp.android.publish.Ad;
import com.startapp.android.publish.AdEventListener;
import com.startapp.android.publish.StartAppAd;

/**
 * Loads an interstitial from AdMob, with StartApp as the fallback. adLoaded is set when an ad loads
 * and cleared by showAd, so it marks an ad that is waiting to be shown.
 */
public class InterstitialAds{

    private final InterstitialAd admobAd;
    private String admobTag = "INTERSTITIAL_ADMOB";
    private final StartAppAd startAppAd;
    private String startAppTag = "INTERSTITIAL_STARTAPP";
    private boolean adLoaded = false;
    private final AppPreferences adSettings;
    private boolean reloadOnClose = false;
    /**
     * Empty matches neither tag, so showAd does nothing until a load has succeeded.
     */
    private String currentAdType = "";
    private final Context context;


    public InterstitialAds(Context context) {
        this.admobAd = new InterstitialAd(context);
        this.startAppAd=new StartAppAd(context);
        this.context=context;
        this.adSettings = new AppPreferences(context);
        admobAd.setAdUnitId(adSettings.getAdmobInterstitial());
    }

    public InterstitialAds setReloadOnClose(boolean reload) {
        this.reloadOnClose = reload;
        return this;
    }

    public boolean isAdLoaded(){
        return adLoaded;
    }

    /**
     * After a StartApp ad, reloadOnClose reloads from AdMob here. After AdMob, the reload happens
     * in the listener's onAdClosed().
     */
    public void showAd() {
        if (!adSettings.isPremium()) {
            if (startAppTag.equals(currentAdType)) {
                startAppAd.showAd();
                adLoaded = false;
                if (reloadOnClose) {
                    loadAdmob();
                }
            } else if (admobTag.equals(currentAdType)) {
                admobAd.show();
                adLoaded = false;
            }
        }
    }

    public void loadAdmob() {
        if (!adSettings.isPremium()) {
            AdRequest request = new AdRequest.Builder().build();
            admobAd.loadAd(request);
            admobAd.setAdListener(new AdListener() {

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // A "banned" unit id falls back to StartApp
                    if(!adSettings.getAdmobInterstitial().equals("banned")) {
                        // The first ad to load wins. Later loads do not change currentAdType while
                        // one is still pending.
                        if (!adLoaded) {
                            Log.v(toString(), "Display interstitial Admob ");
                            currentAdType = admobTag;
                            adLoaded = true;
                        }
                    }else{
                        loadStartApp();
                    }
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    Log.v(toString(), "Not  Display interstitial Admob " + errorCode);
                    // An AdMob failure falls back to StartApp.
                    loadStartApp();
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    if (reloadOnClose) {
                        loadAdmob();
                    }
                }
            });
        }
    }

    private void loadStartApp() {
        startAppAd.loadAd(new AdEventListener() {
            @Override
            public void onReceiveAd(Ad ad) {
                if (!adLoaded) {
                    Log.v(toString(), "Display interstitial StartApp ");
                    currentAdType = startAppTag;
                    adLoaded = true;
                }
            }

            @Override
            public void onFailedToReceiveAd(Ad ad) {
                // currentAdType keeps its earlier value, so showAd may show an older network's ad
                // or nothing.
                Log.v(toString(), "Not Display interstitial StartApp ");
            }
        });
    }

    public void pause(){
        if (startAppAd != null) {
            startAppAd.onPause();
        }
    }

    public void resume(){
        if (startAppAd != null) {
            startAppAd.onResume();
        }
    }

}
