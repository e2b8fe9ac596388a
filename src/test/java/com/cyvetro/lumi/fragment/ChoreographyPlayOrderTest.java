/*
 * Places two tricks and two lights out of time order, then plays the choreography. The robot must
 * get the wiggle, then the red light, then the flip, which is the order of their places on the
 * timeline.
 */
package com.cyvetro.lumi.fragment;

import android.view.ViewGroup;

import com.cyvetro.lumi.host.LumiHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChoreographyPlayOrderTest {

    @Test
    public void actionsPlayInTheOrderOfTheSongNotTheOrderTheyWerePlaced() {
        LumiHost host = Stage.atMainMenu();
        Stage.newChoreography(host, "Dance");
        int lane = ChoreographyComposeTest.centre(host.view("layout_drop_trick"))[1];
        ViewGroup tricks = (ViewGroup) host.view("layout_trick_actions");
        // A flip five seconds into the song, then a wiggle before it.
        ChoreographyComposeTest.drag(host, tricks.getChildAt(0), 640, lane);
        ChoreographyComposeTest.drag(host, tricks.getChildAt(1), 250, lane);
        // On the light lane, a blue light late in the song, then a red one between the two tricks.
        host.step("tap:btn_trick");
        int ledLane = ChoreographyComposeTest.centre(host.view("layout_drop_led"))[1];
        ViewGroup lights = (ViewGroup) host.view("layout_led_actions");
        ChoreographyComposeTest.drag(host, lights.getChildAt(1), 900, ledLane);
        ChoreographyComposeTest.drag(host, lights.getChildAt(0), 450, ledLane);
        host.step("tap:btn_playback");
        host.step("tap:btn_play");
        // The first wait is the longest, 9 s, to cover the five-second lead-in before the song and
        // timeline start.
        Stage.await(host, 9000, "ffe9: 08 02 00 00");
        Stage.await(host, 7000, "fe01: FF 00 00 19 19 00");
        // The flip, placed first, comes last, after both earlier items on the timeline. The blue
        // light at 900 is not awaited.
        Stage.await(host, 7000, ChoreographyPlayTest.FLIP);
    }
}
