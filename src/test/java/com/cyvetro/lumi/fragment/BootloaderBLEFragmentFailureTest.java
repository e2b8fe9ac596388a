/*
 * Drives a module update whose image packet reaches the bootloader twice. It checks that the
 * failure dialog shows the reported status. It also checks that dismissing the dialog returns to
 * the scan screen.
 */
package com.cyvetro.lumi.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cyvetro.lumi.R;
import com.cyvetro.lumi.host.LumiHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BootloaderBLEFragmentFailureTest {

    /** An image packet that reaches the bootloader twice leaves it with more than was announced. */
    @Test
    public void bootloaderRefusingTheReceivedSizeShowsTheFailureDialog() {
        LumiHost host = BootloaderBLEFragmentTest.atModuleUpdate();
        // Set before the tap, so the duplicate applies to the update that the tap starts.
        host.robot().repeatNextDfuPacket();
        host.step("tap:btn_id_firmware_update");
        String failed = host.activity.getString(R.string.update_failed);
        // Up to 30 seconds for the failure dialog.
        assertTrue(host.pumpUntil(30000, () -> failed.equals(host.dialogTitle())));
        // The library reports the bootloader's status 4, data size exceeds limit, as 0x100 | 4.
        assertEquals("(260) " + host.activity.getString(R.string.no_bootloader_available), host.text("text_id_firmware_update_status"));

        // button1 is the dialog's positive button.
        host.step("tap:android:button1");
        // The failure path ends on the scan screen, with nothing left of the update screen on top.
        assertEquals("LumiScanFragment", host.fragments().get(0));
    }
}
