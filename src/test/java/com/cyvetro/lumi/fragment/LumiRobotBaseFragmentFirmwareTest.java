/*
 * Connects to a robot on chip firmware 1.20 with module V0.9. It must go straight to the main menu
 * rather than to the bootloader screen.
 */
package com.cyvetro.lumi.fragment;

import static org.junit.Assert.assertEquals;

import com.cyvetro.lumi.host.LumiHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LumiRobotBaseFragmentFirmwareTest {

    /** Chip firmware 1.20 is newer than 1.16 (not 1.2), and module V0.9 is the one the app has. */
    @Test
    public void currentFirmwareOffersNoUpdate() {
        // The last two fields separated by "@" are the chip firmware and the module version.
        LumiHost host = new LumiHost("LUMI-1@1.20@V0.9");
        // Connect once the scan screen has laid out the robot it found: its search animation is over.
        host.pumpUntil(10000, () -> host.view("btn_refresh").isShown());
        host.connectToMainMenu();
        assertEquals("MainMenuFragment", host.fragments().get(0));
    }
}
