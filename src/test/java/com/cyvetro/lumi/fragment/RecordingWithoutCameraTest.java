/*
 * Starts a recording in free flight on a phone with no camera. The test checks that recording
 * fails with a toast, shows no recording time and leaves no video file.
 */
package com.cyvetro.lumi.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class RecordingWithoutCameraTest {

    @Test
    public void failsWithAMessageAndRecordsNothing() {
        Flight f = new Flight().inFreeFlight();
        // Clearing Robolectric's camera info leaves no camera to open, so recording must fail.
        ShadowCamera.clearCameraInfo();
        f.host.step("tap:btn_record");
        assertTrue(f.host.pumpUntil(5000, () -> "Recording fail".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("", f.host.text("tv_record"));
        // The folder may never be created, in which case listFiles returns null, so both null and
        // empty count as no video.
        File[] videos = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "LumiVideo").listFiles();
        assertTrue(videos == null || videos.length == 0);
    }
}
