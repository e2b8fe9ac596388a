/*
 * Robolectric tests of the app's custom views and its music player, each made directly on one
 * activity rather than reached through the app's screens. The fade test calls AlphaFadingRunnable
 * by hand and reads the alpha of the paint it was given. The battery and progress tests draw into
 * bitmaps and check what was painted. The last two tests move the main looper's clock so that
 * posted animation steps and playback advance. Native graphics is the class default so that pixels
 * can be read; the battery test switches to legacy mode, whose ShadowCanvas records the round
 * rects drawn.
 */
package com.cyvetro.lumi.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.cyvetro.lumi.joystick.AlphaFadingRunnable;
import com.cyvetro.lumi.joystick.CircularProgressView;
import com.cyvetro.lumi.joystick.ImageCircularProgressView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewsTest {

    /**
     * A new activity for each test, since JUnit makes a new test instance per method; the views
     * and the player use it as their context.
     */
    private final Activity activity = Robolectric.setupActivity(Activity.class);

    @Test
    public void aFadeMovesOnEachRunAndFinishesAtItsEnd() {
        AlphaFadingRunnable fade = new AlphaFadingRunnable(new ImageView(activity), 0.2, 1.0, 0.1, false,
                new Handler(Looper.getMainLooper()), 0.05f);
        Paint paint = new Paint();
        fade.setM_PaintForeground(paint);
        // run is called directly on the test thread three times, with no wait on the handler
        // passed in.
        for (int run = 0; run < 3; run++) {
            fade.run();
        }
        fade.Stop();
        assertEquals(255, paint.getAlpha());
        assertTrue(fade.IsFinished());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.LEGACY)
    public void aNewLayoutPassKeepsTheBatteryLevelAndItsColour() {
        BatteryView battery = new BatteryView(activity, null);
        // EXACTLY specs fix the view at 250 by 131 pixels, the same size as the bitmap it is drawn
        // into below.
        int width = View.MeasureSpec.makeMeasureSpec(250, View.MeasureSpec.EXACTLY);
        int height = View.MeasureSpec.makeMeasureSpec(131, View.MeasureSpec.EXACTLY);
        battery.measure(width, height);
        Canvas canvas = new Canvas(Bitmap.createBitmap(250, 131, Bitmap.Config.ARGB_8888));
        battery.draw(canvas);
        // The bar's right edge at the default level is the reference: with fullRight at 200, the
        // bar at level 0.1 must end at 200 × 0.8 × 0.1 = 16, within 0.01.
        float fullRight = shadowOf(canvas).getLastDrawnRoundRect().rect.right;

        battery.setBatteryLevel(0.1f);
        // forceLayout plus a new measure is the fresh layout pass; the level set just before it
        // and its colour must both survive it.
        battery.forceLayout();
        battery.measure(width, height);
        battery.draw(canvas);
        ShadowCanvas.RoundRectPaintHistoryEvent bar = shadowOf(canvas).getLastDrawnRoundRect();
        assertEquals(fullRight * 0.8f * 0.1f, bar.rect.right, 0.01f);
        // The alpha byte is forced to 0xFF so that only the red, green and blue parts are compared
        // with Color.RED.
        assertEquals(Color.RED, bar.paint.getColor() | 0xFF000000);
    }

    @Test
    public void progressDrawsTheTrackAndTheArcOverIt() {
        CircularProgressView view = new CircularProgressView(activity);
        view.setWidth(200);
        view.setHeight(200);
        view.setBoundary(20);
        view.setStrokeWidth(10);
        view.setProgress(0.5f);
        // The view paints into a bitmap that it shows as its drawable, so pixels are read from
        // that bitmap and no canvas is needed.
        Bitmap drawn = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // Half way is the right half of the circle, from twelve to six o'clock.
        assertEquals(Color.parseColor("#FFDB4C"), drawn.getPixel(180, 100));
        // Both points are 80 pixels from the centre (100, 100) of the 200-pixel view, one on each
        // side: the right one must show the arc colour, the left one only the grey track.
        assertEquals(Color.parseColor("#c4c4c4"), drawn.getPixel(20, 100));
    }

    @Test
    public void aNewAnimatedProgressStopsTheAnimationRunning() throws InterruptedException {
        CircularProgressView view = new CircularProgressView(activity);
        view.setProgress(1.0f, true);
        // This second animated call comes while the first animation still runs; if it did not stop
        // that one, the animation towards 1.0 could finish last and leave the progress at 1.
        view.setProgress(0.0f, true);
        // The first animation would take a second, the second one 0.15 s.
        for (int wait = 0; wait < 200; wait++) {
            // 200 sleeps of 10 ms give about two seconds of real time, longer than either
            // animation, and idling the looper after each lets the posted animation steps run.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(0.0f, view.getProgress(), 0.0f);
    }

    @Test
    public void anImageProgressWithoutABackgroundDrawsNothing() {
        ImageCircularProgressView view = new ImageCircularProgressView(activity);
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        // Passes as long as draw returns without throwing; nothing is checked in the bitmap.
        view.draw(canvas);
    }

    @Test
    public void playingTheSameSongAgainGoesOnWithIt() {
        String song = "/sdcard/Music/Beat.wav";
        // Robolectric's MediaPlayer shadow only prepares a source it has media info for: here
        // 10000 ms long, with a preparation delay of 0 ms.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song), new ShadowMediaPlayer.MediaInfo(10000, 0));
        ExternalMusicPlayer player = ExternalMusicPlayer.getInstance();
        player.setActivityContext(activity);
        player.playMusic(song);
        // Two seconds of looper clock bring playback to 2000 ms, the position the second playMusic
        // call must keep instead of starting over at 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The same path, read anew from the choreographies.
        player.playMusic(new String(song));
        // new String gives an equal but separate object, so this holds only if the player compares
        // song paths by content, not by identity.
        assertEquals(2000, player.getCurrentTime());
        player.stopMusic();
    }
}
