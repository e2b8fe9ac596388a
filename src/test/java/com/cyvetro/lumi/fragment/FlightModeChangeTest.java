/*
 * Changes the flight mode while flying. It checks the landing command and how the stick reacts
 * before and after the next flight's first sonar reading.
 */
package com.cyvetro.lumi.fragment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FlightModeChangeTest {

    // The current mode picked again changes nothing; another mode lands Lumi, and its stick
    // drives only after the first sonar reading of the next flight.
    @Test
    public void anotherModeLandsAndWaitsForTheFirstSonar() {
        Flight f = new Flight().flying();
        // Picking EASY again, the mode flying() starts in, sends no landing within 500 ms, and the
        // robot keeps flying.
        assertFalse(f.during("tap:btn_modebar_ez", 500).contains("ffe9: 07 00 00"));
        assertTrue(f.robot.isFlying());

        f.expect("tap:btn_modebar_adv", "ffe9: 07 00 00");
        f.expect("tap:btn_takeoff", "ffe9: 07 01 3C");
        // The upward drag that gives the advanced flight command sends nothing before the sonar
        // reading.
        assertFalse(f.during("drag:1590,540>1590,340:300", 300).contains("ffe9: 01 01 2C 00 00 01 A5 00 00"));
        f.host.step("robot:37");
        f.expect("drag:1590,540>1590,340:300", "ffe9: 01 01 2C 00 00 01 A5 00 00");
    }
}
