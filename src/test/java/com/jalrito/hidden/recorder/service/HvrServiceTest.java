package com.jalrito.hidden.recorder.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.jalrito.hidden.recorder.R;
import com.jalrito.hidden.recorder.ui.MainActivity;
import com.jalrito.hidden.recorder.ui.SettingActivity;
import com.jalrito.utilscommon.IntentConstants;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HvrServiceTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowSettings.setCanDrawOverlays(true);
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id;
            info.orientation = 90;
            ShadowCamera.addCameraInfo(id, info);
        }
    }

    // Runs the intent the app last started through the real service.
    private HvrService runStartedService() throws Exception {
        Intent intent = shadowOf(app).getNextStartedService();
        HvrService service = Robolectric.buildService(Class.forName(intent.getComponent().getClassName()).asSubclass(HvrService.class),
                intent).create().startCommand(0, 1).get();
        shadowOf(Looper.getMainLooper()).idle();
        return service;
    }

    // The window's surface comes into being, as on a phone once the window is shown.
    private SurfaceView createSurface() {
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
        SurfaceView view = (SurfaceView) views.get(views.size() - 1);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        return view;
    }

    private String lastBroadcast() {
        List<Intent> intents = shadowOf(app).getBroadcastIntents();
        return intents.get(intents.size() - 1).getStringExtra(IntentConstants.startOrStopKey);
    }

    @Test
    public void recordButtonRecordsWithStoredSettingsAndStopsOnEnd() throws Exception {
        Camera.Parameters parameters = Camera.open(1).getParameters();
        parameters.set("video-size-values", "1280x720,1920x1080,640x480");
        parameters.set("zoom-supported", "true");
        parameters.set("zoom-ratios", "100,150,200");
        File folder = new File(tmp.getRoot(), "videos");
        ShadowStatFs.registerStats(folder, 100000, 100000, 100000);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("camera", "1").putString("video_quality", "1")
                .putString("zoom", "2").putString("video_folder", folder.getPath()).apply();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.record).performClick();
        HvrService service = runStartedService();
        createSurface();

        ShadowMediaRecorder recorder = shadowOf(service.mediaRecorder);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        assertSame(service.camera, recorder.getCamera());
        // Sorted largest first, index 1 is 1280x720.
        assertEquals(1280, recorder.getVideoWidth());
        assertEquals(720, recorder.getVideoHeight());
        assertEquals(2, service.camera.getParameters().getZoom());
        assertEquals(folder, new File(recorder.getOutputPath()).getParentFile());
        assertTrue(recorder.getOutputPath().endsWith(".mp4"));

        main.findViewById(R.id.record).performClick();
        service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
        assertTrue(shadowOf(service.camera).isReleased());
        assertEquals(IntentConstants.stopValue, lastBroadcast());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void settingsPreviewShowsCameraThenStopsWithoutRecording() throws Exception {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(settings).clickMenuItem(R.id.camera_preview);
        HvrService service = runStartedService();
        assertTrue(service instanceof SchedulingHvrService);
        assertTrue(createSurface().getLayoutParams().width > 1);
        assertTrue(shadowOf(service.camera).isPreviewing());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(service.mediaRecorder);
        assertTrue(shadowOf(service.camera).isReleased());
        assertEquals(IntentConstants.stopValue, lastBroadcast());
    }

    @Test
    public void refusedStartsWarnAndStopWithoutRecording() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        String[] folders = {new File(tmp.newFile(), "HVR").getPath(), tmp.newFolder().getPath()};
        int[] warnings = {R.string.message_error_folder, R.string.message_error_space};
        for (int i = 0; i < folders.length; i++) {
            PreferenceManager.getDefaultSharedPreferences(app).edit().putString("video_folder", folders[i]).apply();
            main.findViewById(R.id.record).performClick();
            HvrService service = runStartedService();
            assertEquals(app.getString(warnings[i]), ShadowToast.getTextOfLatestToast());
            assertNull(service.camera);
            assertTrue(shadowOf(service).isStoppedBySelf());
        }
        ShadowStatFs.registerStats(tmp.getRoot(), 100000, 100000, 100000);
        ShadowSettings.setCanDrawOverlays(false);
        main.findViewById(R.id.record).performClick();
        HvrService service = runStartedService();
        assertEquals(app.getString(R.string.message_error_overlay), ShadowToast.getTextOfLatestToast());
        assertNull(service.mediaRecorder);
    }
}
