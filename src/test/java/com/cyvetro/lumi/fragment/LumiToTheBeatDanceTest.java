package com.cyvetro.lumi.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cyvetro.lumi.host.LumiHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LumiToTheBeatDanceTest {

    @Test
    public void tenHitsMakeLumiDanceUntilTheMenuLandsIt() throws Exception {
        Stage.song("Long Beat.wav", 60);
        LumiHost host = Stage.atMainMenu();
        LumiToTheBeatTest.openGame(host);
        LumiToTheBeatTest.unlock(host);
        List<String> writes = new ArrayList<String>();
        for (int hits = 1; hits <= 10; hits++) {
            host.step("tap:" + LumiToTheBeatTest.nextLit(host, writes));
            assertEquals(writes.toString(), hits + " HITS", host.text("tv_hit_record"));
        }
        // The first dance of the game, a wiggle.
        Stage.await(host, 2000, "ffe9: 08 02 00 00");
        host.step("tap:btn_menu");
        host.pump(5000);
        List<String> sent = Stage.sent(host);
        assertTrue(sent.toString(), sent.contains("ffe9: 07 00 00"));
        assertTrue(sent.toString(), sent.stream().noneMatch(write -> write.startsWith("ffe9: 08")));
    }
}
