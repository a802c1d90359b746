package com.jalrito.hidden.recorder.advertisement.ads;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.jalrito.utilscommon.settings.AppPreferences;
import com.startapp.android.publish.banner.Banner;
import com.startapp.android.publish.banner.BannerListener;

/**
 * Puts one banner in the container for non-premium users. It tries AdMob first and falls back to
 * StartApp when AdMob fails or its unit id is "banned". Once bannerShown is set, no later callback
 * replaces the banner on show.
 */
public class BannerAds {

    private VisibilityListener visibilityListener;
    public boolean bannerShown = false;
    private RelativeLayout container;
    private AdView adView;
    private Context context;
    private AppPreferences adSettings;

    public BannerAds(Context context,
                  RelativeLayout container) {
        // Preferences use the application context, so they do not hold the activity.
        this.adSettings = new AppPreferences(context.getApplicationContext());
        this.container=container;
        this.context=context;
    }


    public void pause(){
        if (adView != null) {
            adView.pause();
        }

    }

    public void resume(){
        if (adView != null) {
            adView.resume();
        }

    }

    public void destroy(){
        if (adView != null) {
            adView.destroy();
        }

    }

    public void showBanner() {
        if (!adSettings.isPremium()) {
            final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

            adView = new AdView(context);
            adView.setAdUnitId(adSettings.getAdmobBanner());
            // computeAdSize also sets the container's height, so the container must already have
            // layout params.
            adView.setAdSize(computeAdSize());

            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
            adView.setAdListener(new AdListener() {

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    Log.v(toString(), "Not display banner Admob " + errorCode);
                    showStartAppBanner(params);
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // A "banned" unit id falls back to the StartApp banner
                    if(!adSettings.getAdmobBanner().equals("banned")) {
                        if (!bannerShown) {
                            // Clears any earlier child before the AdMob view is added.
                            container.removeAllViews();
                            container.setVisibility(RelativeLayout.VISIBLE);
                            if (visibilityListener != null) {
                                visibilityListener.onVisibilityChanged(true);
                            }
                            container.addView(adView, params);
                            Log.v(toString(), "Display banner Admob");
                            bannerShown = true;
                        }
                    }else{
                        showStartAppBanner(params);
                    }
                }
            });
        }
    }

    private void showStartAppBanner(RelativeLayout.LayoutParams params) {
        // Does nothing once a banner is shown. The StartApp view is added right away, but the
        // container is made visible only when it receives an ad.
        if (!bannerShown) {
            container.removeAllViews();
            Banner banner = new Banner(context);
            container.addView(banner, params);
            banner.setBannerListener(new BannerListener() {
                @Override
                public void onReceiveAd(View view) {
                    if (!bannerShown) {
                        container.setVisibility(RelativeLayout.VISIBLE);
                        if (visibilityListener != null) {
                            visibilityListener.onVisibilityChanged(true);
                        }
                        Log.v(toString(), "Display banner startapp");
                        bannerShown=true;
                    }
                }

                @Override
                public void onFailedToReceiveAd(View view) {
                    Log.v(toString(), "Not Display banner startapp");
                    // On failure the container is emptied and hidden, and the listener is told
                    // false; a later ad may be shown again.
                    bannerShown = false;
                    container.removeAllViews();
                    container.setVisibility(RelativeLayout.GONE);
                    if(visibilityListener != null) {
                        visibilityListener.onVisibilityChanged(false);
                    }
                }

                @Override
                public void onClick(View view) {

                }
            });
        }
    }

    public AdSize computeAdSize() {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);

        float scaleFactor = displayMetrics.density;
        float widthPixels = displayMetrics.widthPixels;
        float heightPixels = displayMetrics.heightPixels;

        float widthDpi = displayMetrics.xdpi;
        float heightDpi = displayMetrics.ydpi;
        // The diagonal is only logged and plays no part in the size chosen.
        float widthInches = widthPixels / widthDpi;
        float heightInches = heightPixels / heightDpi;
        double diagonalInches = Math.sqrt((widthInches * widthInches) + (heightInches * heightInches));

        Log.v("com.jalrito.hidden.recorder", "diagonalInches: " + diagonalInches);
        // Taking the smaller side makes the result the same in both orientations. Example:
        // 1080x1920 px at density 3.0 gives 360 dp, so the last branch sets a height of 50*3 = 150
        // px. Exactly 720 dp falls into the 600 branch, and exactly 600 dp into the last one.
        float smallestWidthDp = Math.min(widthPixels / scaleFactor, heightPixels / scaleFactor);
        AdSize size;

        // Pick the banner size and container height from the smallest screen width in dp
        if (smallestWidthDp > 720) {
            Log.v("com.jalrito.hidden.recorder", "//Device is a 10 tablet: " + smallestWidthDp);
            container.getLayoutParams().height = (int) (90 * scaleFactor);
            size = AdSize.LEADERBOARD;
        } else if (smallestWidthDp > 600) {
            Log.v("com.jalrito.hidden.recorder", "//Device is a 7 tablet: " + smallestWidthDp);
            container.getLayoutParams().height = (int) (60 * scaleFactor);
            size = AdSize.FULL_BANNER;
        } else {
            Log.v("com.jalrito.hidden.recorder", "//Device is a <7  tablet: " + smallestWidthDp);
            container.getLayoutParams().height = (int) (50 * scaleFactor);
            size = AdSize.BANNER;
        }

        return size;
    }

    public interface VisibilityListener {
        void onVisibilityChanged(boolean isVisible);
    }

}
