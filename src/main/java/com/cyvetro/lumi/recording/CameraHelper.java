/*
 * Static helpers for video recording: opening a camera, choosing a video size that fits the
 * preview view, and naming the output file. The size choice makes two passes over the candidate
 * sizes, first keeping only those near the view's aspect ratio and then all of them. Only sizes
 * that the preview also supports are ever picked.
 */
package com.cyvetro.lumi.recording;

import android.hardware.Camera;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Camera and output file helpers for recording a flight video.
 */
public class CameraHelper {

    public static final int MEDIA_TYPE_VIDEO = 2;

    /**
     * Opens the first back-facing camera, or the first camera of any kind; null when there is none
     * or it cannot be opened.
     */
    public static Camera getDefaultCameraInstance() {
        int count = Camera.getNumberOfCameras();
        Camera.CameraInfo info = new Camera.CameraInfo();
        // The first back-facing camera wins, even when the open fails, so a failed back camera
        // gives null rather than trying another.
        for (int i = 0; i < count; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                return open(i);
            }
        }
        // When no camera faces back, camera 0 is used, whatever way it faces.
        return count > 0 ? open(0) : null;
    }

    private static Camera open(int cameraId) {
        try {
            // Camera.open throws a RuntimeException when the camera is in use or blocked; that is
            // turned into null here.
            return Camera.open(cameraId);
        } catch (RuntimeException e) {
            Log.e("CameraHelper", "Camera " + cameraId + " cannot be opened", e);
            return null;
        }
    }

    /**
     * Picks the size closest in height to the view among those with the view's aspect ratio, or
     * among all when none has it. The video sizes are used, or the preview sizes when the camera
     * gives no separate video sizes.
     */
    public static Camera.Size getOptimalVideoSize(List<Camera.Size> supportedVideoSizes, List<Camera.Size> previewSizes, int w, int h) {
        List<Camera.Size> sizes = supportedVideoSizes != null ? supportedVideoSizes : previewSizes;
        // For example, a 1280x720 view gives a target of about 1.78.
        double targetRatio = (double) w / h;
        Camera.Size optimalSize = null;
        for (boolean matchRatio : new boolean[]{true, false}) {
            double minDiff = Double.MAX_VALUE;
            for (Camera.Size size : sizes) {
                // With a 1280x720 view, 640x480 (ratio 1.33, off by 0.44) is skipped in the first
                // pass, while 1920x1080 (ratio 1.78) is kept.
                if (matchRatio && Math.abs((double) size.width / size.height - targetRatio) > 0.1) {
                    continue;
                }
                // contains compares by width and height, so a video size with no matching preview
                // size can never win. The strict < keeps the earlier of two sizes that are equally
                // close.
                if (Math.abs(size.height - h) < minDiff && previewSizes.contains(size)) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - h);
                }
            }
            // A match in the ratio pass ends the search, so the second pass runs only when no size
            // with the right ratio was found.
            if (optimalSize != null) {
                break;
            }
        }
        // Null when no candidate appears among the preview sizes.
        return optimalSize;
    }

    /**
     * A new file in Pictures/LumiVideo named by the time, for the video library to list; null for
     * another type or when the folder cannot be made.
     */
    public static File getOutputMediaFile(int type) {
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "LumiVideo");
        // The && binds tighter than ||: the mkdirs is tried only for the video type and only when
        // the folder is missing.
        if (type != MEDIA_TYPE_VIDEO || !mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) {
            return null;
        }
        // Locale.US keeps the digits ASCII. Two calls within the same second give the same name.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        return new File(mediaStorageDir, "VID_" + timeStamp + ".mp4");
    }
}
