// Stand-in for StartApp's banner view (see StartAppSDK): an empty view that loads when created
// and answers later on the main looper.
package com.startapp.android.publish.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.startapp.android.publish.StartAppSDK;

public class Banner extends View {

    private BannerListener bannerListener;

    public Banner(Context context) {
        super(context);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (bannerListener == null) {
                    return;
                }
                if (StartAppSDK.isFilled()) {
                    bannerListener.onReceiveAd(Banner.this);
                } else {
                    bannerListener.onFailedToReceiveAd(Banner.this);
                }
            }
        });
    }

    public void setBannerListener(BannerListener bannerListener) {
        this.bannerListener = bannerListener;
    }
}
