/*
 * Drives the settings screen through Robolectric the way a user reaches it: MainActivity is
 * started, its settings menu item is clicked, and SettingActivity is built from the intent that
 * click started. Fake cameras are registered first, so the screen has camera ids, video sizes and
 * zoom ratios to list. The helpers then find a preference's row in the fragment's ListView, click
 * it, pick items in the dialog it opens, and read back what lands in the default
 * SharedPreferences. The main looper is idled after each step, because dialogs, snackbars and
 * stored values are checked only once pending main-thread work has run.
 */
package com.jalrito.hidden.recorder.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrito.hidden.recorder.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    /**
     * The three permissions the screen requests when they are missing; granting all of them before
     * launch means the screen makes no request.
     */
    private static final String[] ASKED = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
    /**
     * The test application, whose default preferences the screen reads and writes.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private SettingActivity activity;

    // While the camera is busy (held by the preview service) every open fails.
    @Implements(Camera.class)
    public static class ShadowBusyCamera extends ShadowCamera {
        /**
         * Static, so it keeps its value between tests; the test that installs this shadow sets it
         * to false before registering cameras, because addCameras opens camera 0.
         */
        static boolean busy;

        /**
         * Replaces Camera.open only when a test's config installs this shadow; when not busy it
         * hands off to ShadowCamera's open, so cameras registered with addCameraInfo still open.
         */
        @Implementation
        protected static Camera open(int id) {
            if (busy) {
                throw new RuntimeException();
            }
            return ShadowCamera.open(id);
        }
    }

    /**
     * Registers camera 0 with a default CameraInfo, whose facing of 0 is the back camera, and
     * camera 1 facing front, then sets video sizes and zoom ratios on camera 0's parameters only.
     * The tests expect the front camera to list other sizes and to have zoom and flashlight
     * disabled. Zoom ratios are hundredths, so index 1 is 150, which is shown as 1.5X.
     */
    private static void addCameras() {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ShadowCamera.addCameraInfo(1, front);
        Camera.Parameters parameters = Camera.open(0).getParameters();
        parameters.set("video-size-values", "640x480,3840x2160,1920x1080,1280x720");
        parameters.set("zoom-supported", "true");
        parameters.set("zoom-ratios", "100,150,235");
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    /**
     * Null when the screen never wrote the key.
     */
    private String stored(String key) {
        return prefs().getString(key, null);
    }

    /**
     * Runs every task queued on the main looper, so what a click posted has happened before the
     * test reads the result.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * With granted false nothing is granted, so the new screen asks for ASKED itself.
     * SettingActivity is built from the exact intent MainActivity started, extras included, so it
     * opens as it does from the menu.
     */
    private void openSettings(boolean granted) {
        if (granted) {
            shadowOf(app).grantPermissions(ASKED);
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_setting);
        activity = Robolectric.buildActivity(SettingActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        idle();
    }

    private Preference pref(String key) {
        // Looked up on each call rather than kept, so it reflects the fragment attached at that
        // moment.
        return ((PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.content_frame)).findPreference(key);
    }

    /**
     * Clicks go through the ListView by position, because performItemClick needs a row index; the
     * row is matched to the Preference object by identity. A key with no row clicks nothing. The
     * preference is read again after idling, so the caller sees its updated state.
     */
    private Preference tap(String key) {
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) == pref(key)) {
                shadowOf(list).performItemClick(i);
            }
        }
        idle();
        return pref(key);
    }

    /**
     * item is an index into the dialog the list preference opens, so for video_quality 0 is the
     * first size in its current entries.
     */
    private void choose(String key, int item) {
        tap(key);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        idle();
    }

    @Test
    public void settingsAskPermissionsRetryDeniedThenListCamerasAndSortedSizes() {
        addCameras();
        // "9" matches no listed size; the last assertion expects it to be replaced by "3" once the
        // sizes are listed.
        prefs().edit().putString("video_quality", "9").commit();
        openSettings(false);
        assertArrayEquals(ASKED, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // The answer grants only the first permission (0 is PERMISSION_GRANTED, -1 is
        // PERMISSION_DENIED), which brings up the snackbar.
        activity.onRequestPermissionsResult(1, ASKED, new int[]{0, -1, -1});
        idle();
        TextView text = (TextView) activity.findViewById(R.id.snackbar_text);
        assertEquals(activity.getString(R.string.camera_permissions_need_access), "" + text.getText());
        // The snackbar's action asks again, but only for the two permissions still denied, in
        // their original order.
        activity.findViewById(R.id.snackbar_action).performClick();
        String[] denied = {ASKED[1], ASKED[2]};
        assertArrayEquals(denied, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        activity.onRequestPermissionsResult(1, denied, new int[]{0, 0});
        idle();
        assertArrayEquals(new String[]{"Back camera", "Front camera"}, ((ListPreference) pref("camera")).getEntries());
        ListPreference quality = (ListPreference) pref("video_quality");
        // The sizes come out in this order, not in the order they were set on camera 0.
        assertArrayEquals(new String[]{"1920x1080", "1280x720", "640x480", "3840x2160"}, quality.getEntries());
        assertEquals("3", quality.getValue());
    }

    @Test
    public void qualityWarningZoomSliderAndCameraSwitch() {
        addCameras();
        openSettings(true);
        // Picking the last size and then the first gives exactly one warning toast across both
        // choices.
        choose("video_quality", 3);
        choose("video_quality", 0);
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(activity.getString(R.string.warning_video_quality), ShadowToast.getTextOfLatestToast());
        tap("zoom");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // One D-pad right step moves the zoom slider from 0 to 1. Only the positive button stores
        // it, as the string "1". The summary then shows ratio index 1, that is 150, as 1.5X.
        dialog.findViewById(R.id.slider_preference_seekbar).onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("1", stored("zoom"));
        assertEquals("1.5X", pref("zoom").getSummary());
        // After the switch to camera 1, which has none of camera 0's parameters, the stored
        // quality is expected to become "1", and zoom and flashlight are disabled.
        choose("video_quality", 2);
        choose("camera", 1);
        assertArrayEquals(new String[]{"640x480", "320x240"}, ((ListPreference) pref("video_quality")).getEntries());
        assertEquals("1", stored("video_quality"));
        assertFalse(pref("zoom").isEnabled());
        assertFalse(pref("flashlight").isEnabled());
    }

    @Test
    public void folderChosenInPickerIsStoredAndShown() {
        addCameras();
        String storage = Environment.getExternalStorageDirectory().getPath();
        openSettings(true);
        // The folder row starts SelectActivity for a result. The test builds that picker from the
        // same intent, picks its first row and confirms, then hands the picker's result code and
        // intent back as if the system had delivered them.
        tap("video_folder_id");
        IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        SelectActivity picker = Robolectric.buildActivity(SelectActivity.class, request.intent).setup().get();
        shadowOf((ListView) picker.findViewById(R.id.list_select_folder)).performItemClick(0);
        picker.findViewById(R.id.select_folder).performClick();
        shadowOf(activity).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals(storage, stored("video_folder"));
        assertEquals(activity.getString(R.string.video_folder_summary, storage), pref("video_folder_id").getSummary());
    }

    @Test
    public void languageChoiceRestartsMainScreenInIt() {
        addCameras();
        openSettings(true);
        // Item 8 of the language list stores "fr" and starts a new MainActivity; building that
        // activity from the started intent shows the locale took effect there.
        choose("language_setting", 8);
        assertEquals("fr", stored("language"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals("fr", main.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    @Test
    public void passwordEntriesFollowProtection() {
        addCameras();
        // With a stored password but protection off, the password entry stays disabled until
        // protection is tapped; after that its title shows the password masked.
        prefs().edit().putString("password", "4711").commit();
        openSettings(true);
        assertFalse(pref("password").isEnabled());
        tap("password_protection");
        assertTrue(pref("password").isEnabled() && pref("recovery_email").isEnabled());
        assertEquals("Password ****", pref("password").getTitle());
    }

    @Test
    @Config(shadows = ShadowBusyCamera.class)
    public void busyCameraLetsSettingsChangeButShowsErrorClosingSettingsOpenedThen() {
        // Cleared first because busy is static, and addCameras and the first launch must open the
        // camera normally.
        ShadowBusyCamera.busy = false;
        addCameras();
        openSettings(true);
        // Once the camera is busy, a settings change still goes through with no error dialog. Only
        // a settings screen opened while the camera is held shows the error, and its OK button
        // finishes that screen.
        ShadowBusyCamera.busy = true;
        tap("flashlight");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        openSettings(true);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.message_error_service_camera), shadowOf(dialog).getMessage());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }
}
