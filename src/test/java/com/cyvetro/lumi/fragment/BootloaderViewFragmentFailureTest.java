package com.cyvetro.lumi.fragment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cyvetro.lumi.host.LumiHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BootloaderViewFragmentFailureTest {

    @Test
    public void badFirmwareDataReEnablesCloseToLeave() {
        LumiHost host = new LumiHost("LUMI-1@1.15@V0.9");
        // Connect once the scan screen has laid out the robot it found: its search animation is over.
        host.pumpUntil(10000, () -> host.view("btn_refresh").isShown());
        // Set before connecting, so that the update the bootloader screen sends ends in the
        // bad-data error.
        host.robot().failFirmwareChecksum();
        host.step("tap:btn_connect");
        assertTrue(host.pumpUntil(20000, () -> "BootloaderViewFragment".equals(host.fragments().get(0))
                && host.view("btn_id_firmware_update").isLaidOut()));

        host.step("tap:btn_id_firmware_update");
        assertTrue(host.pumpUntil(10000, () -> "ERROR: Bad firmware data".equals(host.text("text_id_firmware_update_status"))));
        // A failed update cannot be retried from this screen, so closing is the only way on.
        assertFalse(host.view("btn_id_firmware_update").isEnabled());
        assertTrue(host.view("btn_id_setting_close").isEnabled());

        host.step("tap:btn_id_setting_close");
        assertTrue(host.pumpUntil(5000, () -> "MainMenuFragment".equals(host.fragments().get(0))));
    }
}
