/*
 * Static helpers for the legacy Camera API that pick a camera, open it, work out the preview
 * rotation and switch the torch. The id from getDefaultCameraId feeds openCamera, which turns its
 * -1 into null. Errors from the camera service are logged and become null, a fallback angle or no
 * change, so callers check results rather than catch exceptions.
 */
package com.dalrizo.scannerlibrary.utils;

import android.hardware.Camera;
import android.util.Log;
import android.view.Surface;

import java.util.List;

/**
 * Helpers over the android.hardware.Camera API used by the scanner.
 */
@SuppressWarnings("deprecation")
public class CameraUtil {

    private static final String TAG = "CameraUtil";

    /**
     * The id of the first back-facing camera, else of the first camera; -1 when there is none.
     */
    public static int getDefaultCameraId() {
        int count = Camera.getNumberOfCameras();
        // Returning -1 here reaches openCamera, which then answers null.
        if (count <= 0) {
            return -1;
        }
        // One CameraInfo is refilled by getCameraInfo on each pass.
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < count; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                return i;
            }
        }
        // When there is no back-facing camera, the first one (id 0) is used.
        return 0;
    }

    /**
     * Opens the camera, or returns null when it can not be opened (missing, busy, no permission).
     */
    public static Camera openCamera(int cameraId) {
        if (cameraId < 0) {
            return null;
        }
        try {
            return Camera.open(cameraId);
        } catch (RuntimeException e) {
            Log.e(TAG, "open camera " + cameraId + " failed", e);
            return null;
        }
    }

    /**
     * The clockwise rotation to pass to Camera.setDisplayOrientation so the preview stands upright
     * for the given display rotation (Surface.ROTATION_*).
     */
    public static int getCameraDisplayOrientation(int displayRotation, int cameraId) {
        int degrees;
        switch (displayRotation) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            case Surface.ROTATION_0:
            default:
                degrees = 0;
                break;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        try {
            Camera.getCameraInfo(cameraId, info);
        } catch (RuntimeException e) {
            Log.e(TAG, "camera info " + cameraId + " failed", e);
            // Unreadable info is treated like a back camera mounted at 90 degrees: display
            // ROTATION_90 gives (90 - 90 + 360) % 360 = 0.
            return (90 - degrees + 360) % 360;
        }
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // A front camera with orientation 270 and display rotation 90 gives (270 + 90) % 360 =
            // 0, then (360 - 0) % 360 = 0.
            int result = (info.orientation + degrees) % 360;
            return (360 - result) % 360; // compensate the mirror
        }
        // Adding 360 keeps the result non-negative, since Java's % keeps the sign of the dividend:
        // orientation 90 with degrees 270 gives 180.
        return (info.orientation - degrees + 360) % 360;
    }

    public static void turnOnLight(Camera camera) {
        setFlashMode(camera, Camera.Parameters.FLASH_MODE_TORCH);
    }

    public static void turnOffLight(Camera camera) {
        setFlashMode(camera, Camera.Parameters.FLASH_MODE_OFF);
    }

    private static void setFlashMode(Camera camera, String mode) {
        if (camera == null) {
            return;
        }
        try {
            Camera.Parameters parameters = camera.getParameters();
            List<String> supported = parameters.getSupportedFlashModes();
            // A camera with no flash (null list), an unsupported mode or the mode already set
            // leaves the parameters untouched.
            if (supported == null || !supported.contains(mode) || mode.equals(parameters.getFlashMode())) {
                return;
            }
            parameters.setFlashMode(mode);
            camera.setParameters(parameters);
        } catch (RuntimeException e) {
            Log.e(TAG, "set flash mode " + mode + " failed", e);
        }
    }
}
