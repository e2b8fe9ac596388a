/*
 * Stand-in for the phone's camera and video recorder, which can't be had here. install() gives
 * Robolectric's camera shadows one back camera with a high-quality recording profile, as a phone
 * has. Recorder is Robolectric's MediaRecorder shadow plus what a phone's recorder does with the
 * file it is given: it writes it from start() on, and from stop() on the file reads back as a
 * video as long as the recording (its duration for MediaMetadataRetriever).
 * Registered as a shadow in src/test/resources/robolectric.properties.
 */
package com.cyvetro.lumi.host;

import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.SystemClock;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;

public class StandInCamera {

    public static void install() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        // duration, quality, file format, video codec, bit rate, frame rate, width, height, then
        // audio codec, bit rate, sample rate, channels
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_HIGH, ShadowCamcorderProfile.createProfile(30,
                CamcorderProfile.QUALITY_HIGH, MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264,
                17000000, 30, 1920, 1080, MediaRecorder.AudioEncoder.AAC, 96000, 48000, 2));
    }

    @Implements(MediaRecorder.class)
    public static class Recorder extends ShadowMediaRecorder {
        private long startedAt;

        @Override
        @Implementation
        protected void start() {
            super.start();
            startedAt = SystemClock.uptimeMillis();
            try {
                // The output file stays empty in this stub, unlike Android's MediaRecorder, which
                // writes the encoded recording into it; only the duration registered on stop makes
                // it read back as a video, and only through Robolectric's MediaMetadataRetriever
                // shadow.
                new File(getOutputPath()).createNewFile();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        @Implementation
        protected void stop() {
            super.stop();
            Uri video = Uri.fromFile(new File(getOutputPath()));
            ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(RuntimeEnvironment.getApplication(), video),
                    MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(SystemClock.uptimeMillis() - startedAt));
        }
    }
}
