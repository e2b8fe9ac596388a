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
        host.step("tap:btn_playback");
        host.step("tap:btn_play");
        Stage.await(host, 9000, "ffe9: 08 02 00 00");
        Stage.await(host, 7000, ChoreographyPlayTest.FLIP);
    }
}
