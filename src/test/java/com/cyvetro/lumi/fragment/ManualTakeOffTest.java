/*
 * Checks the window in which a manual take-off is retried while the robot still reports landed.
 * Flight's expect and during tie a step to the writes it causes.
 */
package com.cyvetro.lumi.fragment;

import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ManualTakeOffTest {

    // A robot still reporting "landed" within 6 s of a manual take-off is sent take-off again;
    // later a landed report is taken as landed.
    @Test
    public void retriesTakeOffOnlyWithinItsWindow() {
        Flight f = new Flight().inFreeFlight();
        f.host.step("tap:btn_modebar_rc");
        f.expect("tap:btn_takeoff", "ffe9: 07 01 00");
        f.expect("robot:0600", "ffe9: 07 01 00", "fe01: 00 FF 00 32 00 00");
        // Pumping 6.5 s moves past the 6 s window before the next landed report is sent.
        f.pump(6500);
        assertFalse(f.during("robot:0600", 1000).contains("ffe9: 07 01 00"));
    }
}
