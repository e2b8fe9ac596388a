/*
 * Flies through each free-flight mode in turn: EASY, CLIP, ADVANCED and MANUAL. For every press
 * and drag it checks the commands and LED writes that must follow. It then checks that leaving
 * through the menu early keeps the tutorial off the main menu. In each mode the stick drives only
 * after the "robot:37" sonar step that follows take-off.
 */
package com.cyvetro.lumi.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FreeFlightTest {

    // The flight stick rests at (1590, 540) on the 1920 x 1080 screen, the manual stick at
    // (330, 540); the spin-left button is at (168, 540).
    @Test
    public void fliesInEachMode() {
        Flight f = new Flight().inFreeFlight();

        // EASY: blue while flying; the stick sets the position, up and down change the height.
        f.expect("tap:btn_takeoff", "ffe9: 07 01 3C", "ffe9: 20 00 00 3C", "fe01: FF BE FF 19 19 06", "ffe9: FE", "fe01: 00 00 FF 32 00 00");
        // The status text shows FLYING after take-off and LANDED after landing below.
        assertEquals("FLYING", f.host.text("tv_status"));
        f.host.step("robot:37");
        // Dragging the flight stick 200 px up from its rest point gives the position command.
        f.expect("drag:1590,540>1590,340:300", "ffe9: 20 00 78 3C");
        f.expect("tap:btn_drive_up", "ffe9: 20 00 00 46", "ffe9: 0D");
        f.expect("tap:btn_drive_down", "ffe9: 20 00 00 3C", "ffe9: 0D");
        // A 400 ms press in place on the spin-left button, with no movement.
        f.expect("drag:168,540>168,540:400", "ffe9: 03 0A 01");
        f.expect("tap:btn_wall_detection", "ffe9: 24 00", "ffe9: 25");
        // The label changes on each tap: WallOn after the first tap, WallOff after the second.
        assertEquals("WallOn", f.host.text("btn_wall_detection"));
        f.expect("tap:btn_wall_detection", "ffe9: 24 01", "ffe9: 25");
        assertEquals("WallOff", f.host.text("btn_wall_detection"));
        f.expect("tap:btn_takeoff", "ffe9: 07 00 00", "fe01: FF BE FF 32 00 00");
        assertEquals("LANDED", f.host.text("tv_status"));

        // CLIP (after its tutorial): follow-me on at take-off, green.
        f.host.step("tap:btn_modebar_clip");
        f.awaitFragments("FreeFlightFragment", "TutorialFragment", "-", "-");
        f.host.step("tap:btn_close");
        // CLIP sends "ffe9: FF" at take-off, where EASY sent "ffe9: FE".
        f.expect("tap:btn_takeoff", "ffe9: 07 01 3C", "ffe9: FF", "fe01: 00 FF 00 32 00 00");
        f.host.step("robot:37");
        // A drag 200 px to the right changes the second byte rather than the third, unlike the
        // upward drag.
        f.expect("drag:1590,540>1790,540:300", "ffe9: 20 78 00 3C");
        f.expect("tap:btn_force_land", "ffe9: 04");

        // ADVANCED: flight commands with thrust 300, violet; spin is yaw 2000.
        f.expect("tap:btn_modebar_adv", "ffe9: 0A 00", "ffe9: 14 01", "ffe9: 01 01 2C 00 00 00 00 00 00");
        f.expect("tap:btn_takeoff", "ffe9: 07 01 3C", "fe01: 7F 00 FF 32 00 00");
        f.host.step("robot:37");
        f.expect("drag:1590,540>1590,340:300", "ffe9: 01 01 2C 00 00 01 A5 00 00");
        f.expect("drag:168,540>168,540:400", "ffe9: 01 01 2C 07 D0 00 00 00 00");
        f.expect("tap:btn_takeoff", "ffe9: 07 00 00");

        // MANUAL: take-off at height 0, green then red; the left stick gives thrust and yaw.
        f.expect("tap:btn_modebar_rc", "ffe9: 0A 00", "ffe9: 01 00 00 00 00 00 00 00 00");
        // In MANUAL, take-off is followed by two LED writes: CLIP's green one, then another.
        f.expect("tap:btn_takeoff", "ffe9: 07 01 00", "fe01: 00 FF 00 32 00 00", "fe01: FF 00 00 32 00 00");
        // The sonar's first reading, after a status poll sent before the take-off may still have
        // answered "landed" and stopped the stick.
        f.host.step("robot:37");
        // The left stick is moved 120 px right from its rest at x 330.
        f.expect("drag:330,540>450,540:300", "ffe9: 01 00 32 07 D0 00 00 00 00");
        f.expect("tap:btn_force_land", "ffe9: 04");

        // Left through the menu before its tutorial shows, half a second after it opens: the
        // tutorial stays away from the main menu.
        f.host.step("tap:btn_menu");
        f.host.step("tap:btn_menu");
        f.awaitFragments("MainMenuFragment", "-", "-", "-");
        f.host.tap("btn_free_flight");
        assertTrue(f.host.pumpUntil(1000, () -> "FreeFlightFragment".equals(f.host.fragments().get(0))));
        f.host.tap("btn_menu");
        // The first menu press from free flight opens TutorialMenuFragment over it.
        assertTrue(f.host.pumpUntil(1000, () -> "TutorialMenuFragment".equals(f.host.fragments().get(1))));
        f.host.tap("btn_menu");
        // A second of pumping after the last press gives any delayed tutorial time to show.
        f.pump(1000);
        assertEquals(Arrays.asList("MainMenuFragment", "-", "-", "-"), f.host.fragments());
    }
}
