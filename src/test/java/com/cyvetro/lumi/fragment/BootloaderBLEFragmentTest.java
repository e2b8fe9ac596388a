package com.cyvetro.lumi.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.cyvetro.lumi.R;
import com.cyvetro.lumi.host.LumiHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class BootloaderBLEFragmentTest {

    /**
     * The stand-in comes back in DFU mode offering the DFU service without its characteristics,
     * so the Nordic library, once it has the file and has connected to the robot's address,
     * reports the service not found (4102); the screen shows that.
     */
    @Test
    public void olderModuleRebootsIntoDfuModeAndShowsWhatTheDfuLibraryReports() throws Exception {
        LumiHost host = new LumiHost("LUMI-1@1.16@V0.8");
        // Connect once the scan screen has laid out the robot it found: its search animation is over.
        host.pumpUntil(10000, () -> host.view("btn_refresh").isShown());
        host.step("tap:btn_connect");
        assertTrue(host.pumpUntil(20000, () -> "BootloaderBLEFragment".equals(host.fragments().get(0))
                && host.view("btn_id_firmware_update").isLaidOut()));
        host.robot().takeReceived();

        host.step("tap:btn_id_firmware_update");
        assertEquals("ff12: 01", host.robot().takeReceived().get(0).toString());
        String reported = "(4102) " + host.activity.getString(R.string.no_bootloader_available);
        assertTrue(host.pumpUntil(30000, () -> reported.equals(host.text("text_id_firmware_update_status"))));

        byte[] firmware;
        try (InputStream in = host.activity.getResources().openRawResource(R.raw.lumi_nrf51_v09_20160601)) {
            firmware = in.readAllBytes();
        }
        File copy = new File(host.activity.getFilesDir(), "LumiRobot/lumi_nrf51_v09_20160601.hex");
        assertArrayEquals(firmware, Files.readAllBytes(copy.toPath()));
        assertTrue(host.pumpUntil(3000, () -> ShadowAlertDialog.getLatestAlertDialog() != null));
        assertEquals(host.activity.getString(R.string.update_failed),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }
}
