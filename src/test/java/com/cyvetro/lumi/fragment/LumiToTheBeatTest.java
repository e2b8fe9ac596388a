/*
 * Walks the beat game from the main menu through its whole cycle. The player unlocks it by
 * pressing the lit colours in order, scores hits on the colours the robot lights, and reaches a
 * new best when the song ends. The test then uses the menu, replay and high-score screens. The
 * helpers are static so LumiToTheBeatDanceTest can reuse them. nextLit reads the robot's LED
 * writes through Stage.sent, which drains what was received, so it appends them to the caller's
 * list instead of losing them; BUTTON turns the colour in such a write into the button to press.
 */
package com.cyvetro.lumi.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.cyvetro.lumi.host.LumiHost;
import com.cyvetro.lumi.utils.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LumiToTheBeatTest {

    /** The colour the robot lights, as its LED bytes, and the button of that colour. */
    static final Map<String, String> BUTTON = Map.of("FF 00 00", "btn_lb_red", "FF A5 00", "btn_lb_yellow",
            "00 FF 00", "btn_lb_green", "00 00 FF", "btn_lb_blue");

    /** From the main menu: the game to the first song of the phone's music library. */
    static void openGame(LumiHost host) {
        host.step("tap:btn_lumi_to_the_beat");
        host.step("tap:btn_close");
        host.step("tap:btn_my_music");
        ListView songs = (ListView) host.view("lv_playlist");
        // The playlist may still be empty right after it opens, and choosing row 0 then would
        // select nothing.
        host.pumpUntil(3000, () -> songs.getCount() > 0);
        host.step("item:lv_playlist:0");
    }

    /** Presses the colours in the unlock order and waits for Lumi to take off. */
    static void unlock(LumiHost host) {
        for (String colour : new String[]{"red", "yellow", "green", "blue"}) {
            host.step("tap:btn_lb_" + colour);
        }
        Stage.await(host, 2000, "ffe9: 07 01 3C");
    }

    static String colour(String button) {
        // Reverse lookup in BUTTON. A button that is not in the map makes get() throw
        // NoSuchElementException.
        return BUTTON.entrySet().stream().filter(entry -> entry.getValue().equals(button)).findFirst().get().getKey();
    }

    /**
     * Waits for the next colour the game lights on the robot and gives its button, or null when
     * the game ends first; adds what the robot received meanwhile to writes. The game lights
     * again at once when it lit while the song had not yet moved, so the colour that stays counts.
     */
    static String nextLit(LumiHost host, List<String> writes) {
        String[] lit = new String[1];
        Runnable read = () -> {
            for (String write : Stage.sent(host)) {
                writes.add(write);
                if (write.startsWith("fe01") && write.endsWith("32 00 00")) {
                    // Worked case: in "fe01: FF 00 00 32 00 00", characters 6 to 13 are "FF 00
                    // 00", which BUTTON maps to btn_lb_red. The 32 00 00 ending separates a lit
                    // colour from the 05 05 05 flash of a hit. A later write in the same batch
                    // overwrites lit[0], so the newest colour wins.
                    lit[0] = BUTTON.get(write.substring(6, 14));
                }
            }
        };
        assertTrue("no colour lit", host.pumpUntil(8000, () -> {
            read.run();
            // Container 1 holds the overlay, so the end screen there means no further colour will
            // come.
            return lit[0] != null || "EndGameFragment".equals(host.fragments().get(1));
        }));
        // The extra 300 ms catches a quick re-light, so the colour returned is the one that stays.
        host.pump(300);
        read.run();
        return "EndGameFragment".equals(host.fragments().get(1)) ? null : lit[0];
    }

    @Test
    public void unlockPlayScoreANewBestAndUseTheMenu() throws Exception {
        Stage.song("Beat.wav", 14);
        LumiHost host = Stage.atMainMenu();
        openGame(host);
        // Follow-me off, beacon mode on, red lit: press the lit colours in order.
        assertEquals(Arrays.asList("ffe9: FE", "ffe9: 0A 01", "fe01: FF 00 00 32 00 00"),
                Stage.await(host, 2000, "fe01: FF 00 00 32 00 00"));
        host.step("tap:btn_lb_red");
        assertEquals(Arrays.asList("fe01: FF 00 00 05 05 05", "fe01: FF A5 00 32 00 00", "ffe9: 20 00 00 3C"),
                Stage.await(host, 2000, "ffe9: 20 00 00 3C"));
        host.step("tap:btn_lb_yellow");
        host.step("tap:btn_lb_green");
        host.step("tap:btn_lb_blue");
        // Lumi takes off to the centre at 60 and the count-down shows the song's length.
        Stage.await(host, 2000, "ffe9: 07 01 3C");
        assertEquals("5", host.text("tv_start_up"));
        assertEquals("-0:14", host.text("tv_time_remain"));

        // Each hit flashes the colour on Lumi.
        List<String> writes = new ArrayList<String>();
        for (int hits = 1; hits <= 2; hits++) {
            String lit = nextLit(host, writes);
            host.step("tap:" + lit);
            assertEquals(hits + " HITS", host.text("tv_hit_record"));
            // Each hit's flash repeats the lit colour's bytes with 05 05 05, and colour() gives
            // those bytes.
            Stage.await(host, 2000, "fe01: " + colour(lit) + " 05 05 05");
        }

        // The menu lands Lumi; closing it takes off again to the centre, higher by the hits.
        host.step("tap:btn_menu");
        assertEquals("LumiToTheBeatMenuFragment", host.fragments().get(1));
        Stage.await(host, 2000, "ffe9: 07 00 00");
        host.step("tap:btn_close");
        assertEquals("-", host.fragments().get(1));
        List<String> sent = Stage.await(host, 2000, "ffe9: 20 00 00 3E");
        // The take-off and the three writes after it must come in exactly this order.
        assertEquals(Arrays.asList("ffe9: 07 01 3C", "ffe9: 20 00 00 3C", "fe01: FF BE FF 19 19 06", "ffe9: 20 00 00 3E"),
                sent.subList(sent.indexOf("ffe9: 07 01 3C"), sent.indexOf("ffe9: 07 01 3C") + 4));

        // A wrong colour and a missed one each end the streak.
        String lit = nextLit(host, writes);
        // Any button but the lit one counts as wrong, so blue stands in whenever red is lit.
        host.step("tap:" + (lit.equals("btn_lb_red") ? "btn_lb_blue" : "btn_lb_red"));
        assertEquals("Wrong colour!", host.text("tv_start_up"));
        assertEquals("", host.text("tv_hit_record"));
        // This lit colour is left unpressed, so the following nextLit sees the game report a miss.
        nextLit(host, writes);
        lit = nextLit(host, writes);
        assertEquals("Missed!", host.text("tv_start_up"));
        int hits = 0;
        // Both mistakes reset the streak, so the hits counted from here to the end make up the
        // whole score.
        while (lit != null) {
            host.step("tap:" + lit);
            hits++;
            assertEquals(hits + " HITS", host.text("tv_hit_record"));
            writes.clear();
            lit = nextLit(host, writes);
        }
        // At the song's end Lumi lands and the streak is the score, a new best.
        host.pump(300);
        // writes is cleared after each hit, so it now holds only the last stretch of writes,
        // including the landing at the song's end.
        writes.addAll(Stage.sent(host));
        assertTrue(writes.toString(), writes.contains("ffe9: 07 00 00"));
        assertEquals("New Highscore!!", host.text("tv_score_title"));
        assertEquals(String.valueOf(hits), host.text("tv_score"));
        assertEquals(hits, Settings.getInteger(host.activity, "SETTINGS_HIGHEST_SCORE"));

        // Its buttons answer after two seconds.
        host.pump(2500);
        host.step("tap:btn_replay");
        assertEquals("-", host.fragments().get(1));
        // Replay returns to the unlock prompt with no overlay.
        assertEquals("Press the lit buttons in order to start", host.text("tv_start_up"));
        host.step("tap:btn_menu");
        host.step("tap:btn_high_score");
        assertEquals(String.valueOf(hits), host.text("tv_score"));
        // Clean resets both the shown score and the stored best.
        host.step("tap:btn_clean");
        assertEquals("0", host.text("tv_score"));
        assertEquals(0, Settings.getInteger(host.activity, "SETTINGS_HIGHEST_SCORE"));
        host.step("tap:btn_close");
        host.step("tap:btn_restart");
        // Restart leaves only the game in the content container, and the time shows the full song
        // again.
        assertEquals(Arrays.asList("LumiToTheBeatFragment", "-", "-", "-"), host.fragments());
        assertEquals("-0:14", host.text("tv_time_remain"));
    }
}
