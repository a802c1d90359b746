package com.jalrito.hidden.recorder.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import com.jalrito.hidden.recorder.R;
import com.jalrito.hidden.recorder.ui.VideoSettingFragment;
import com.jalrito.hidden.recorder.utils.AppOpsUtil;
import com.jalrito.hidden.recorder.utils.CameraOrientation;
import com.jalrito.hidden.recorder.utils.RecorderUtil;
import com.jalrito.utilscommon.IntentConstants;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Records video in the background with the settings' choices, or with "mode" = "preview" only
 * shows the camera for a few seconds. Every stop, refused starts included, broadcasts stopValue.
 */
public class HvrService extends Service implements SurfaceHolder.Callback {

    private static final float MIN_FREE_SPACE_MB = 50;
    private static final long PREVIEW_MILLIS = 5000;
    // The video_orientation values "0", "1", "2" as display rotations.
    private static final int[] ROTATIONS = {0, 90, 270};

    private SharedPreferences preferences;
    private WindowManager windowManager;
    private SurfaceView surfaceView;
    Camera camera;
    MediaRecorder mediaRecorder;
    private int cameraId;
    private File videoFile;
    private boolean previewOnly;
    private boolean started;
    private boolean stopped;
    private boolean muted;
    private Handler handler = new Handler();

    private Runnable stopRunnable = new Runnable() {
        @Override
        public void run() {
            stop();
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && IntentConstants.startValue.equals(intent.getStringExtra(IntentConstants.startOrEndKey))) {
            // A second start while this one runs is ignored.
            if (!started) {
                started = true;
                previewOnly = "preview".equals(intent.getStringExtra("mode"));
                start();
            }
        } else {
            stop();
        }
        return START_NOT_STICKY;
    }

    private void start() {
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        File folder = new File(preferences.getString("video_folder", Environment.getExternalStorageDirectory().getAbsolutePath() + "/HVR"));
        videoFile = new File(folder, new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US).format(new Date()) + ".mp4");
        int warning = 0;
        // A preview writes nothing, so only a recording needs the folder and free space.
        if (!previewOnly) {
            folder.mkdirs();
            if (!RecorderUtil.canWriteFile(videoFile.getPath())) {
                warning = R.string.message_error_folder;
            } else if (RecorderUtil.getFreeSpaceMb(folder) < MIN_FREE_SPACE_MB) {
                warning = R.string.message_error_space;
            }
        }
        if (warning == 0 && (!AppOpsUtil.canDrawOverlays(this) || Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this))) {
            warning = R.string.message_error_overlay;
        }
        if (warning == 0) {
            cameraId = Integer.parseInt(preferences.getString("camera", "0"));
            camera = VideoSettingFragment.openCamera(cameraId);
            if (camera == null) {
                warning = R.string.message_error_service_camera;
            }
        }
        if (warning != 0) {
            refuse(warning);
            return;
        }
        boolean visible = previewOnly || preferences.getBoolean("show_preview", false);
        int side = visible ? getResources().getDisplayMetrics().widthPixels / 3 : 1;
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(side, side,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.LEFT;
        surfaceView = new SurfaceView(this);
        // The camera starts once the window's surface exists, in surfaceCreated.
        surfaceView.getHolder().addCallback(this);
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        windowManager.addView(surfaceView, params);
        if (previewOnly) {
            handler.postDelayed(stopRunnable, PREVIEW_MILLIS);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (stopped) {
            return;
        }
        try {
            Camera.Parameters parameters = camera.getParameters();
            // The same list as the settings' video quality entries: video sizes, else preview sizes.
            List<Camera.Size> sizes = parameters.getSupportedVideoSizes();
            if (sizes == null) {
                sizes = parameters.getSupportedPreviewSizes();
            }
            sizes = RecorderUtil.sortPreviewSizes(sizes);
            Camera.Size size = sizes.get(Math.min(sizes.size() - 1, Integer.parseInt(preferences.getString("video_quality", "0"))));
            if (parameters.isZoomSupported()) {
                parameters.setZoom(Math.min(parameters.getZoomRatios().size() - 1, Integer.parseInt(preferences.getString("zoom", "0"))));
            }
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, info);
            List<String> flashModes = parameters.getSupportedFlashModes();
            if (!previewOnly && preferences.getBoolean("flashlight", false) && info.facing == Camera.CameraInfo.CAMERA_FACING_BACK
                    && flashModes != null && flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            }
            camera.setParameters(parameters);
            int orientation = CameraOrientation.setCameraDisplayOrientation(cameraId, camera,
                    ROTATIONS[Integer.parseInt(preferences.getString("video_orientation", "0"))]);
            camera.setPreviewDisplay(holder);
            camera.startPreview();
            if (previewOnly) {
                return;
            }
            // "0" (off) and "1" (focus sound off) keep the recorder's start and stop sounds quiet.
            muted = !"2".equals(preferences.getString("shutter_sound_replace", "0"));
            if (muted) {
                ((AudioManager) getSystemService(AUDIO_SERVICE)).setStreamMute(AudioManager.STREAM_SYSTEM, true);
            }
            camera.unlock();
            mediaRecorder = new MediaRecorder();
            mediaRecorder.setCamera(camera);
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setVideoSize(size.width, size.height);
            // About 4 bits a pixel, e.g. 8 Mbit/s at 1920x1080; the encoder's default is far lower.
            mediaRecorder.setVideoEncodingBitRate(size.width * size.height * 4);
            mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mediaRecorder.setOrientationHint(orientation);
            mediaRecorder.setOutputFile(videoFile.getPath());
            mediaRecorder.setPreviewDisplay(holder.getSurface());
            mediaRecorder.prepare();
            mediaRecorder.start();
            Log.v(toString(), "recording " + size.width + "x" + size.height + " to " + videoFile);
        } catch (Exception e) {
            Log.e(toString(), "can not start the camera", e);
            refuse(R.string.message_error_service_camera);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    private void refuse(int message) {
        Intent intent = new Intent(IntentConstants.cameraServiceAction);
        intent.putExtra(IntentConstants.startOrStopKey, IntentConstants.warningKey);
        intent.putExtra(IntentConstants.warningMessageKey, getString(message));
        sendBroadcast(intent);
        stop();
    }

    private void stop() {
        if (stopped) {
            return;
        }
        stopped = true;
        handler.removeCallbacks(stopRunnable);
        if (mediaRecorder != null) {
            try {
                mediaRecorder.stop();
            } catch (RuntimeException e) {
                // Thrown when nothing was recorded yet; the file is then unusable.
                videoFile.delete();
            }
            mediaRecorder.release();
        }
        if (camera != null) {
            camera.release();
        }
        if (surfaceView != null) {
            windowManager.removeView(surfaceView);
        }
        if (muted) {
            ((AudioManager) getSystemService(AUDIO_SERVICE)).setStreamMute(AudioManager.STREAM_SYSTEM, false);
        }
        Intent intent = new Intent(IntentConstants.cameraServiceAction);
        intent.putExtra(IntentConstants.startOrStopKey, IntentConstants.stopValue);
        sendBroadcast(intent);
        stopSelf();
    }

    @Override
    public void onDestroy() {
        stop();
        super.onDestroy();
    }
}
