/*
 * Checks that disconnecting from the main menu takes the app back to the scan screen and drops the
 * robot's connection. The wait and cancel after connecting clear what the menu shows first, as in
 * the other menu tests.
 */
package com.cyvetro.lumi.fragment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cyvetro.lumi.host.LumiHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainMenuFragmentTest {

    @Test
    public void disconnectReturnsToTheScanScreen() {
        LumiHost host = new LumiHost("LUMI-1@1.16@V0.9");
        host.connectToMainMenu();
        host.step("wait:1000");
        host.step("tap:btn_cancel");

        host.step("tap:btn_disconnect");

        // Container 0 holds the screen's main content.
        assertTrue(host.pumpUntil(3000, () -> "LumiScanFragment".equals(host.fragments().get(0))));
        assertFalse(host.robot().isConnected());
    }
}
