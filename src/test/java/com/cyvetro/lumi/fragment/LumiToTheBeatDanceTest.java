/*
 * Plays the beat game long enough for LUMI to dance, then checks that the menu stops the dance,
 * lands the robot and leaves no game timer running. It reuses openGame, unlock and nextLit from
 * LumiToTheBeatTest and the write helpers of Stage. Stage.sent drains what the robot received, so
 * each check sees only the writes made since the one before. A 60 s song keeps the game running
 * through ten hits.
 */
package com.cyvetro.lumi.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cyvetro.lumi.host.LumiHost;
import com.cyvetro.lumi.utils.ExternalMusicPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LumiToTheBeatDanceTest {

    /** The app's live timer threads. */
    static long timers() {
        // java.util.Timer names its thread "Timer-" plus a number by default, so counting threads
        // by that prefix counts live timers.
        return Thread.getAllStackTraces().keySet().stream().filter(thread -> thread.getName().startsWith("Timer-")).count();
    }

    @Test
    public void tenHitsMakeLumiDanceUntilTheMenuLandsIt() throws Exception {
        Stage.song("Long Beat.wav", 60);
        LumiHost host = Stage.atMainMenu();
        LumiToTheBeatTest.openGame(host);
        LumiToTheBeatTest.unlock(host);
        // The colours pressed in order again during the count-down start no second game.
        for (String colour : new String[]{"red", "yellow", "green", "blue"}) {
            host.step("tap:btn_lb_" + colour);
        }
        host.pump(800);
        // Only writes made since unlock's await are seen here, so a second take-off would show up.
        assertFalse(Stage.sent(host).contains("ffe9: 07 01 3C"));
        // The menu opened during the count-down: the game starts behind it and goes on after it.
        host.step("tap:btn_menu");
        host.pump(300);
        // Counted while the menu is open. The final check compares against this count, so any game
        // timer the menu failed to stop would raise it.
        long timers = timers();
        // The music clock moving shows the game started behind the menu.
        assertTrue(host.pumpUntil(8000, () -> ExternalMusicPlayer.getInstance().getCurrentTime() > 0));
        host.step("tap:btn_close");

        List<String> writes = new ArrayList<String>();
        for (int hits = 1; hits <= 10; hits++) {
            host.step("tap:" + LumiToTheBeatTest.nextLit(host, writes));
            assertEquals(writes.toString(), hits + " HITS", host.text("tv_hit_record"));
        }
        // The first dance of the game, a wiggle.
        Stage.await(host, 2000, "ffe9: 08 02 00 00");
        // A lit colour counts once: pressed again, it is no longer lit.
        String lit = LumiToTheBeatTest.nextLit(host, writes);
        host.step("tap:" + lit);
        assertEquals("11 HITS", host.text("tv_hit_record"));
        host.step("tap:" + lit);
        // The second press hits a colour that is no longer lit, which ends the streak and clears
        // the hit text.
        assertEquals("", host.text("tv_hit_record"));
        host.step("tap:btn_menu");
        host.pump(5000);
        List<String> sent = Stage.sent(host);
        assertTrue(sent.toString(), sent.contains("ffe9: 07 00 00"));
        // No 08 write after the menu means the dance stopped along with the landing.
        assertTrue(sent.toString(), sent.stream().noneMatch(write -> write.startsWith("ffe9: 08")));
        // The menu stopped every timer of the game.
        assertEquals(timers, timers());
    }
}
