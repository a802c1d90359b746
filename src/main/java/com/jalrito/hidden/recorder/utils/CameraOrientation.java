/*
 * Computes the degrees by which a camera preview must be rotated to appear upright, from the
 * sensor orientation and the screen rotation in degrees. It applies the result when a camera is
 * given.
 */
package com.jalrito.hidden.recorder.utils;

import android.hardware.Camera;

public class CameraOrientation {
    public static int setCameraDisplayOrientation(int cameraId,
                                                  Camera camera, int rotation) {

        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);

        int result;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (info.orientation + rotation) % 360;
            // For a front camera the sum is negated to undo mirroring: orientation 270 with
            // rotation 90 gives (270+90)%360=0, then (360-0)%360=0.
            result = (360 - result) % 360;
        } else {
            // For a back camera, orientation 90 with rotation 270 gives (90-270+360)%360=180;
            // adding 360 keeps the value from going negative.
            result = (info.orientation - rotation + 360) % 360;
        }

        // With a null camera the angle is only computed and returned.
        if (camera != null) {
            camera.setDisplayOrientation(result);
        }

        return result;
    }
}
