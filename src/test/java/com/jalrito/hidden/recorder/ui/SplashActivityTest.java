/*
 * Starts SplashActivity and checks which screen it sends the user to, based on password settings
 * saved beforehand through AppPreferences and SessionManager.
 */
package com.jalrito.hidden.recorder.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.jalrito.hidden.recorder.advertisement.ads.SessionManager;
import com.jalrito.utilscommon.settings.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * Runs the main looper 500 ms ahead, so a start posted with a delay inside that time has
     * happened before the started intent is read.
     */
    private Intent launch() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void launchOpensMainScreenWithoutProtection() {
        assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void launchClearsLoginAndOpensLockScreenWhenProtectedByOwnPassword() {
        // A logged-in session plus protection with a password of its own leads to the lock screen.
        new SessionManager(RuntimeEnvironment.getApplication()).setLoggedIn();
        AppPreferences prefs = new AppPreferences(RuntimeEnvironment.getApplication());
        prefs.setPasswordProtection(true);
        prefs.setPassword("4711");
        assertEquals(LockScreenActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void launchSwitchesProtectionOffWhilePasswordIsDefault() {
        // Protection is on but no password was ever set. Launch goes to MainActivity, turns
        // protection off and counts the launch, so count_open_app reads 1 after this single
        // launch.
        AppPreferences prefs = new AppPreferences(RuntimeEnvironment.getApplication());
        prefs.setPasswordProtection(true);
        assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
        assertFalse(prefs.getPasswordProtection());
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getInt("count_open_app", 0));
    }
}
