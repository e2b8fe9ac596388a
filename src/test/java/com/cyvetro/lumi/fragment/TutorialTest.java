/*
 * Opens every tutorial the app offers and checks its title and page count. These are the flight
 * tutorial on first entering free flight, the clip tutorial on the first switch to clip mode, the
 * error tutorials, the free-flight tutorial menu and the general tutorial list in settings. The
 * helpers shows and closes wait for the four containers to match before reading the tutorial's
 * text, so f is a field they share with the test. Each close must leave the containers below
 * untouched.
 */
package com.cyvetro.lumi.fragment;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TutorialTest {

    private Flight f;

    @Test
    public void showsTheTutorials() {
        f = new Flight();
        f.host.step("tap:btn_free_flight");
        shows("FreeFlightFragment", "TutorialFragment", "-", "Flight", "1/7");
        ((ViewPager) f.host.view("vpTutorial")).setCurrentItem(1);
        f.host.pump(300);
        assertEquals("2/7", f.host.text("tv_page"));
        closes("FreeFlightFragment", "-");

        // The clip tutorial comes with the first switch to clip only.
        f.host.step("tap:btn_modebar_clip");
        shows("FreeFlightFragment", "TutorialFragment", "-", "Clip Mode", "1/3");
        closes("FreeFlightFragment", "-");
        f.host.step("tap:btn_modebar_ez");
        f.host.step("tap:btn_modebar_clip");
        // A full second with no tutorial shows that the second switch to clip mode brings none.
        f.pump(1000);
        f.awaitFragments("FreeFlightFragment", "-", "-", "-");

        f.host.step("robot:0F02");
        // Single-page error tutorials show an empty page counter.
        shows("FreeFlightFragment", "TutorialFragment", "-", "Beacon lost", "");
        closes("FreeFlightFragment", "-");
        // Errors 4 and 6 open the same tutorial.
        for (String error : new String[]{"robot:0F04", "robot:0F06"}) {
            f.host.step(error);
            shows("FreeFlightFragment", "TutorialFragment", "-", "Height sensor", "");
            closes("FreeFlightFragment", "-");
        }

        f.host.step("tap:btn_menu");
        f.awaitFragments("FreeFlightFragment", "TutorialMenuFragment", "-", "-");
        f.host.step("tap:btn_beacon");
        // From the menu, btn_beacon and btn_follow_me open the flight and clip tutorials in the
        // container above it.
        shows("FreeFlightFragment", "TutorialMenuFragment", "TutorialFragment", "Flight", "1/7");
        closes("FreeFlightFragment", "TutorialMenuFragment");
        f.host.step("tap:btn_follow_me");
        shows("FreeFlightFragment", "TutorialMenuFragment", "TutorialFragment", "Clip Mode", "1/3");
        closes("FreeFlightFragment", "TutorialMenuFragment");
        // The menu button inside the tutorial menu leaves free flight for the main menu.
        f.host.step("tap:btn_menu");
        f.awaitFragments("MainMenuFragment", "-", "-", "-");

        f.host.step("tap:btn_settings");
        f.awaitFragments("SettingsFragment", "-", "-", "-");
        f.host.step("tap:btn_tutorial");
        f.awaitFragments("GeneralTutorialFragment", "-", "-", "-");
        // Each row holds the button, the title it opens and the first page over the page total.
        String[][] buttons = {{"btn_flight_tutorial", "Flight", "1/7"}, {"btn_clip_mode", "Clip Mode", "1/3"},
                {"btn_lumi_to_the_beat", "Lumi to the Beat", "1/4"}, {"btn_choreography", "Choreography", "1/4"}};
        for (String[] button : buttons) {
            f.host.step("tap:" + button[0]);
            shows("GeneralTutorialFragment", "TutorialFragment", "-", button[1], button[2]);
            closes("GeneralTutorialFragment", "-");
        }
        f.host.step("tap:btn_back");
        f.awaitFragments("SettingsFragment", "-", "-", "-");
    }

    /**
     * overlay and subOverlay are containers 1 and 2, and the top container must stay empty.
     */
    private void shows(String content, String overlay, String subOverlay, String title, String page) {
        f.awaitFragments(content, overlay, subOverlay, "-");
        assertEquals(title, f.host.text("tv_title"));
        assertEquals(page, f.host.text("tv_page"));
    }

    private void closes(String content, String overlay) {
        f.host.step("tap:btn_close");
        f.awaitFragments(content, overlay, "-", "-");
    }
}
