/*
 * Starts the Auto Dance stunt from the stunt menu while flying, then force-lands. Cancel must
 * become usable again, and no later stunt writes may follow.
 */
package com.cyvetro.lumi.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FreeFlightStuntTest {

    @Test
    public void performsAStuntAndStopsIt() {
        Flight f = new Flight().flying();
        f.host.step("tap:btn_trick_menu");
        f.awaitFragments("FreeFlightFragment", "FreeFlightStuntFragment", "-", "-");
        assertEquals("Auto Dance", f.host.text("tv_free_flight_trick_08"));

        // Auto dance: wiggle, then 2 s later a timed spin left, then bounce and a spin right.
        f.expect("tap:btn_free_flight_trick_08", "ffe9: 08 02 00 00");
        // Cancel stays disabled while the stunt runs, and force land enables it again.
        assertFalse(f.host.view("btn_cancel").isEnabled());
        f.expect("wait:1", "ffe9: 02 64 64 00");
        f.expect("tap:btn_force_land", "ffe9: 04");
        assertTrue(f.host.view("btn_cancel").isEnabled());
        List<String> after = f.during("wait:1", 3500);
        // 3.5 s outlasts the 2 s delay before the timed spin, so any pending wiggle or spin write
        // would show up here.
        assertTrue(after.toString(), after.stream().noneMatch(write -> write.startsWith("ffe9: 08") || write.startsWith("ffe9: 02")));

        f.host.step("tap:btn_cancel");
        f.awaitFragments("FreeFlightFragment", "-", "-", "-");
    }
}
