package com.jalrito.hidden.recorder.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.view.View;
import android.widget.TextView;

import com.jalrito.hidden.recorder.R;
import com.jalrito.hidden.recorder.advertisement.ads.SessionManager;
import com.jalrito.utilscommon.settings.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LockScreenActivityTest {

    private static final int[] KEYS = {R.id.number_0, R.id.number_1, R.id.number_2, R.id.number_3, R.id.number_4,
            R.id.number_5, R.id.number_6, R.id.number_7, R.id.number_8, R.id.number_9};

    private final AppPreferences prefs = new AppPreferences(RuntimeEnvironment.getApplication());

    // Waits until the keypad shows (after Glide loaded the backgrounds).
    private LockScreenActivity open(Intent intent) throws InterruptedException {
        LockScreenActivity lock = Robolectric.buildActivity(LockScreenActivity.class, intent).setup().get();
        for (int i = 0; i < 300 && lock.findViewById(R.id.layout_number).getVisibility() != View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(View.VISIBLE, lock.findViewById(R.id.layout_number).getVisibility());
        return lock;
    }

    private static void type(LockScreenActivity lock, String digits, boolean verify) {
        for (char c : digits.toCharArray()) {
            lock.findViewById(KEYS[c - '0']).performClick();
        }
        if (verify) {
            lock.findViewById(R.id.verify).performClick();
        }
    }

    private static String text(LockScreenActivity lock, int id) {
        return ((TextView) lock.findViewById(id)).getText().toString();
    }

    // Clicks a preference on the settings screen (permissions granted, one camera); also used by RecoveryEmailTest.
    static Intent fromSettings(String key) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.content_frame);
        fragment.findPreference(key).performClick(fragment.getPreferenceScreen());
        return shadowOf(settings).getNextStartedActivity();
    }

    private Intent fromSplash() {
        prefs.setPasswordProtection(true);
        prefs.setPassword("4711");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void matchingPinFromSplashOpensMainAndLogsIn() throws Exception {
        LockScreenActivity lock = open(fromSplash());
        type(lock, "4711", false);
        assertEquals(MainActivity.class.getName(), shadowOf(lock).getNextStartedActivity().getComponent().getClassName());
        assertTrue(new SessionManager(lock).isLoggedIn());
    }

    @Test
    public void keypadClearsRefusesSixteenthDigitAndRetriesWrongPin() throws Exception {
        LockScreenActivity lock = open(fromSplash());
        type(lock, "471", false);
        lock.findViewById(R.id.clear).performClick();
        assertEquals("47", text(lock, R.id.password_enter));
        lock.findViewById(R.id.clear).performLongClick();
        assertEquals("", text(lock, R.id.password_enter));
        type(lock, "1234567890123456", false);
        assertEquals("123456789012345", text(lock, R.id.password_enter));
        lock.findViewById(R.id.verify).performClick();
        assertEquals(lock.getString(R.string.message_retry_password), text(lock, R.id.message_enter_password));
        assertEquals("", text(lock, R.id.password_enter));
        assertFalse(new SessionManager(lock).isLoggedIn());
    }

    @Test
    public void settingsPasswordEntryStoresNewPinAndReturns123() throws Exception {
        prefs.setPasswordProtection(true);
        prefs.setPassword("4711");
        LockScreenActivity lock = open(fromSettings("password"));
        assertEquals(lock.getString(R.string.message_enter_old_password), text(lock, R.id.message_enter_password));
        type(lock, "4711", true);
        type(lock, "2580", true);
        type(lock, "2580", true);
        assertEquals("2580", prefs.getPassword());
        assertEquals(123, shadowOf(lock).getResultCode());
        assertTrue(lock.isFinishing());
    }

    @Test
    public void wrongOldShortAndMismatchedPinsAreRefused() throws Exception {
        prefs.setPassword("4711");
        LockScreenActivity lock = open(new Intent().putExtra("INTENT_LOCK_MODE", "SETTING_SET_PASSWORD"));
        type(lock, "1111", true);
        assertEquals(lock.getString(R.string.message_enter_old_password), text(lock, R.id.message_enter_password));
        type(lock, "4711", true);
        for (String mode : new String[]{"SETTING_SET_PASSWORD", "INIT_PASSWORD"}) {
            if (mode.equals("INIT_PASSWORD")) {
                lock = open(new Intent().putExtra("INTENT_LOCK_MODE", mode));
            }
            type(lock, "258", true);
            assertEquals("258", text(lock, R.id.password_enter));
            lock.findViewById(R.id.clear).performLongClick();
            type(lock, "2580", true);
            assertEquals(lock.getString(R.string.message_confirm_password), text(lock, R.id.message_enter_password));
            type(lock, "2581", true);
            assertEquals(lock.getString(R.string.message_confirm_incorrect_password), ShadowToast.getTextOfLatestToast());
            assertEquals(lock.getString(R.string.message_create_password), text(lock, R.id.message_enter_password));
            assertFalse(lock.isFinishing());
        }
        assertEquals("4711", prefs.getPassword());
    }

    @Test
    public void tickingProtectionWithDefaultPasswordCreatesPinThenAsksRecoveryEmail() throws Exception {
        LockScreenActivity lock = open(fromSettings("password_protection"));
        assertEquals(lock.getString(R.string.message_create_password), text(lock, R.id.message_enter_password));
        type(lock, "2580", true);
        type(lock, "2580", true);
        assertEquals("2580", prefs.getPassword());
        assertTrue(prefs.getPasswordProtection());
        Intent next = shadowOf(lock).getNextStartedActivity();
        assertEquals(RecoveryEmail.class.getName(), next.getComponent().getClassName());
        assertEquals("INIT_PASSWORD", next.getStringExtra("INTENT_LOCK_MODE"));
    }
}
