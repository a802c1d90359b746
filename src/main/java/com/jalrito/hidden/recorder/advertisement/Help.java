package com.jalrito.hidden.recorder.advertisement;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.RelativeLayout;

import com.jalrito.hidden.recorder.R;
import com.jalrito.hidden.recorder.advertisement.ads.BannerAds;
import com.jalrito.utilscommon.BaseActivity;

/**
 * Help screen with a banner ad and a menu item that opens Feedback.
 */
public class Help extends BaseActivity {

    private BannerAds bannerAds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help);
        setupToolbar(getResources().getString(R.string.help));
        if (toolbar != null && getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setElevation(20);
        }

        //Banner Ad
        RelativeLayout mainAdViewLayout = (RelativeLayout) findViewById(R.id.mainAdViewLayout);
        // showBanner adds nothing for premium users, so the layout then stays as inflated.
        bannerAds=new BannerAds(Help.this,mainAdViewLayout);
        bannerAds.showBanner();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwards the activity lifecycle to the banner so the ad view follows the screen's state.
        if(bannerAds!=null)
            bannerAds.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();

    if(bannerAds!=null)
        bannerAds.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(bannerAds!=null)
            bannerAds.destroy();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.help_feedback, menu);

        // Returning super's result keeps any items the base activity adds.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result;

        switch (item.getItemId()) {
            case R.id.feedback:
                // Starts Feedback with the application context instead of the activity.
                Intent send = new Intent(getApplicationContext(), Feedback.class);
                startActivity(send);
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }
}
