/*
 * Records a video while LUMI flies, then finds it in the library, plays and pauses it, resumes it
 * after the app is paused, and deletes it. Last, it checks that pausing the app mid-recording
 * keeps the file and that recording can start again. Videos go to a LumiVideo folder under the
 * public pictures directory, which the test lists directly to count files. Robolectric's VideoView
 * and MediaPlayer do not prepare media on their own, so the test sets a media info provider and
 * calls the prepared listener itself.
 */
package com.cyvetro.lumi.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.VideoView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.FileWriter;

@RunWith(RobolectricTestRunner.class)
public class VideoTest {

    @Test
    public void recordsWhileFlyingThenPlaysPausesAndDeletesTheVideo() throws Exception {
        Flight f = new Flight().inFreeFlight();
        f.expect("tap:btn_takeoff", "ffe9: 07 01 3C");
        f.host.step("tap:btn_record");
        // The recording text is a dot followed by a timer, and "00:00:0" matches any of the first
        // ten seconds.
        assertTrue(f.host.pumpUntil(5000, () -> f.host.text("tv_record").startsWith("\u25cf 00:00:0")));
        f.pump(1500);
        f.host.step("tap:btn_record");
        // Stopping hides the timer but leaves LUMI flying.
        assertEquals(View.INVISIBLE, f.host.view("tv_record").getVisibility());
        assertTrue(f.robot.isFlying());
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "LumiVideo");
        File[] videos = folder.listFiles();
        assertEquals(1, videos.length);

        // The first tap opens the menu, and the second tap, inside it, leaves for the main menu.
        f.host.step("tap:btn_menu");
        f.host.step("tap:btn_menu");
        f.awaitFragments("MainMenuFragment", "-", "-", "-");
        // A file in the folder that is no video is left out of the library.
        File notes = new File(folder, "notes.txt");
        try (FileWriter writer = new FileWriter(notes)) {
            writer.write("no video");
        }
        f.host.step("tap:btn_library");
        f.awaitFragments("VideoLibraryFragment", "-", "-", "-");
        // Only the recorded video counts; the text file is skipped.
        assertEquals(1, ((GridView) f.host.view("gv_video")).getAdapter().getCount());
        // The duration reads as whole numbers followed by an apostrophe.
        assertTrue(f.host.text("tv_duration"), f.host.text("tv_duration").matches("\\d+'"));
        // Removed so that the folder count after deleting the video is zero.
        assertTrue(notes.delete());

        f.host.step("item:gv_video:0");
        f.awaitFragments("VideoFragment", "-", "-", "-");
        ShadowVideoView player = shadowOf((VideoView) f.host.view("video_view"));
        assertEquals(videos[0].getAbsolutePath(), player.getVideoPath());
        // The phone's player has the file ready.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        player.getOnPreparedListener().onPrepared(MediaPlayer.create(f.host.activity, Uri.fromFile(videos[0])));
        // After onPrepared the view is in the START state.
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
        // Back from the background, it goes on where it was.
        ((VideoView) f.host.view("video_view")).seekTo(1200);
        Instrumentation phone = InstrumentationRegistry.getInstrumentation();
        phone.callActivityOnPause(f.host.activity);
        phone.callActivityOnResume(f.host.activity);
        f.host.pump(300);
        // A newly created player is handed to the prepared listener, as after a resume, and once
        // prepared it must be at 1200.
        MediaPlayer reopened = MediaPlayer.create(f.host.activity, Uri.fromFile(videos[0]));
        player.getOnPreparedListener().onPrepared(reopened);
        f.host.pump(100);
        assertEquals(1200, reopened.getCurrentPosition());
        f.host.step("tap:btn_play");
        // btn_play toggles between pause and start.
        assertEquals(ShadowVideoView.PAUSE, player.getCurrentVideoState());
        f.host.step("tap:btn_play");
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());

        f.host.step("tap:btn_trash");
        // android:button1 is the positive button of the delete confirmation dialog.
        f.host.step("tap:android:button1");
        f.awaitFragments("VideoLibraryFragment", "-", "-", "-");
        assertEquals(0, folder.listFiles().length);
        assertEquals(0, ((GridView) f.host.view("gv_video")).getAdapter().getCount());

        // A recording that a pause of the app interrupts is stopped and kept; back in the app,
        // the record button starts a new one.
        f.host.step("tap:btn_back");
        // Back to free flight for the second recording.
        f.inFreeFlight();
        f.host.step("tap:btn_record");
        assertTrue(f.host.pumpUntil(5000, () -> f.host.view("tv_record").isShown()));
        f.pump(1500);
        phone.callActivityOnPause(f.host.activity);
        phone.callActivityOnResume(f.host.activity);
        f.host.step("wait:300");
        // The interrupted recording is kept, so the folder holds one file again.
        assertEquals(1, folder.listFiles().length);
        f.host.step("tap:btn_record");
        // After the resume, the record button starts a new recording.
        assertTrue(f.host.pumpUntil(5000, () -> f.host.view("tv_record").isShown()));
    }
}
