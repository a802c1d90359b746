/*
 * Checks three helpers under Robolectric: the display orientation set on a fake camera for back
 * and front cameras, that a write probe fails on a path that is a folder and leaves it in place,
 * and the one-decimal zoom label.
 */
package com.jalrito.hidden.recorder.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    // Robolectric's camera writes the display orientation into the camera's info, so each case
    // gives the info afresh. The camera id is its facing: 0 back, 1 front.
    private static int displayOrientation(int facing, int sensorOrientation, int rotation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = sensorOrientation;
        ShadowCamera.addCameraInfo(facing, info);
        Camera camera = Camera.open(facing);
        // The returned angle must equal the one set on the camera, so both the result and the side
        // effect are checked.
        int angle = CameraOrientation.setCameraDisplayOrientation(facing, camera, rotation);
        assertEquals(angle, shadowOf(camera).getDisplayOrientation());
        camera.release();
        return angle;
    }

    @Test
    public void displayOrientationOfBackAndMirroredFrontCamera() {
        int back = Camera.CameraInfo.CAMERA_FACING_BACK;
        int front = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Rotations are given in degrees. Back: (90 − 0 + 360) % 360 = 90, and (90 − 270 + 360) %
        // 360 = 180. Front: (270 + 0) % 360 = 270, mirrored to (360 − 270) % 360 = 90; (270 + 90)
        // % 360 = 0 stays 0.
        assertEquals(90, displayOrientation(back, 90, 0));
        assertEquals(180, displayOrientation(back, 90, 270));
        assertEquals(90, displayOrientation(front, 270, 0));
        assertEquals(0, displayOrientation(front, 270, 90));
    }

    @Test
    public void probeFailsAndKeepsWhatItCannotOpen() throws Exception {
        // A folder named like a video cannot be opened as a file for writing; the probe returns
        // false and must not remove it.
        File video = tmp.newFolder("clip.mp4");
        assertFalse(RecorderUtil.canWriteFile(video.getPath()));
        assertTrue(video.isDirectory());
    }

    @Test
    public void zoomIsShownWithOneDecimal() {
        // Ratios are hundredths: 235 is 2.35, shown as 2.3X rather than rounded up to 2.4X; 100
        // gives 1.0X.
        assertEquals("2.3X", RecorderUtil.formatZoom(235));
        assertEquals("1.0X", RecorderUtil.formatZoom(100));
    }
}
