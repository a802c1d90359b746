package com.jalrito.hidden.recorder.advertisement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RelativeLayout;

import com.jalrito.hidden.recorder.R;
import com.jalrito.hidden.recorder.ui.MainActivity;
import com.startapp.android.publish.StartAppSDK;
import com.startapp.android.publish.banner.Banner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HelpTest {

    @After
    public void tearDown() {
        StartAppSDK.setFillForTests(false);
    }

    private RelativeLayout openBanner() {
        Help help = Robolectric.buildActivity(Help.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return help.findViewById(R.id.mainAdViewLayout);
    }

    @Test
    public void bannerFallsBackFromAdmobToStartApp() {
        StartAppSDK.setFillForTests(true);
        RelativeLayout banner = openBanner();
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertTrue(banner.getChildAt(0) instanceof Banner);

        StartAppSDK.setFillForTests(false);
        banner = openBanner();
        assertEquals(View.GONE, banner.getVisibility());
        assertEquals(0, banner.getChildCount());
    }

    @Test
    public void premiumShowsNoBanner() {
        StartAppSDK.setFillForTests(true);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("premium", true).apply();
        RelativeLayout banner = openBanner();
        assertEquals(0, banner.getChildCount());
    }

    @Test
    public void menuOpensFeedbackAndUpLeadsToMain() {
        Help help = Robolectric.buildActivity(Help.class).setup().get();
        assertTrue(shadowOf(help).clickMenuItem(R.id.feedback));
        assertEquals(Feedback.class.getName(), shadowOf(help).getNextStartedActivity().getComponent().getClassName());

        assertTrue(shadowOf(help).clickMenuItem(android.R.id.home));
        assertEquals(MainActivity.class.getName(), help.getSupportParentActivityIntent().getComponent().getClassName());
    }
}
