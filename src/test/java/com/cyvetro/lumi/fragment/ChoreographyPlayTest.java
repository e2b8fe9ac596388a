/*
 * Checks the editor's playback controls against the writes the robot receives, with TAKE_OFF, FLIP
 * and LAND as the expected strings. It then walks the menu's tutorial and clear-all screens and
 * leaves before the song starts. Each list from Stage.await is compared whole, so any extra write
 * before the awaited one fails the check.
 */
package com.cyvetro.lumi.fragment;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;

import com.cyvetro.lumi.host.LumiHost;
import com.cyvetro.lumi.utils.InternalMusicPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChoreographyPlayTest {

    /**
     * The two commands and the LED write sent at take-off, in the order they go out.
     */
    static final List<String> TAKE_OFF = Arrays.asList("ffe9: 07 01 3C", "ffe9: 20 00 00 3C", "fe01: FF BE FF 19 19 06");
    static final String FLIP = "ffe9: 08 01 00 00";
    static final String LAND = "ffe9: 07 00 00";

    @Test
    public void playPauseRewindForceLandAndUseTheMenu() {
        LumiHost host = Stage.atMainMenu();
        Stage.newChoreography(host, "Dance");
        // A flip a second into the song.
        ChoreographyComposeTest.drag(host, ((ViewGroup) host.view("layout_trick_actions")).getChildAt(0), 250,
                ChoreographyComposeTest.centre(host.view("layout_drop_trick"))[1]);
        host.step("tap:btn_playback");

        // Lumi takes off; five seconds later the song and the timeline start, and the flip comes.
        host.step("tap:btn_play");
        assertEquals(TAKE_OFF, Stage.await(host, 2000, TAKE_OFF.get(2)));
        assertEquals(Arrays.asList(FLIP), Stage.await(host, 9000, FLIP));
        // A second play press pauses playback and lands Lumi.
        host.step("tap:btn_play");
        assertEquals(Arrays.asList(LAND), Stage.await(host, 2000, LAND));
        // Rewind sends only LAND, and the next play starts over with a new take-off.
        host.step("tap:btn_rewind");
        assertEquals(Arrays.asList(LAND), Stage.await(host, 2000, LAND));
        // From the start again: the flip comes again.
        host.step("tap:btn_play");
        assertEquals(TAKE_OFF, Stage.await(host, 2000, TAKE_OFF.get(2)));
        assertEquals(Arrays.asList(FLIP), Stage.await(host, 9000, FLIP));
        host.step("tap:btn_force_land");
        // Force land sends "ffe9: 04" before the usual LAND.
        assertEquals(Arrays.asList("ffe9: 04", LAND), Stage.await(host, 2000, LAND));

        host.step("tap:btn_menu");
        assertEquals(Arrays.asList("ChoreographyFragment", "ChoreographyMenuFragment", "-", "-"), host.fragments());
        host.step("tap:btn_tutorial");
        assertEquals("TutorialFragment", host.fragments().get(2));
        host.step("tap:btn_close");
        host.step("tap:btn_clear");
        assertEquals("ClearAllFragment", host.fragments().get(2));
        host.step("tap:btn_yes");
        // Yes closes both overlays and empties the trick lane, which is saved as an empty stave.
        assertEquals(Arrays.asList("ChoreographyFragment", "-", "-", "-"), host.fragments());
        assertEquals(0, ((ViewGroup) host.view("layout_drop_trick")).getChildCount());
        assertEquals("", Stage.stored(host, "Dance", "trickstave"));
        // Left before the song starts, the song does not start on the next screen.
        host.step("tap:btn_play");
        host.step("tap:btn_menu");
        host.step("tap:btn_change_project");
        assertEquals(Arrays.asList("ChoreographySelectFragment", "-", "-", "-"), host.fragments());
        // Six seconds is past the five-second lead-in, so a song that had started would have moved
        // the player's current time off 0.
        host.pump(6000);
        assertEquals(0, InternalMusicPlayer.getInstance().getCurrentTime());
    }
}
