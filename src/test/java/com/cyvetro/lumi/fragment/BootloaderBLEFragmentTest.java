/*
 * Walks the module update flow with a simulated robot, through LumiHost. atModuleUpdate connects
 * to a robot with an older module and stops on the update screen, and the failure test reuses it.
 * The main test taps update, then sorts the robot's writes into control commands and image data
 * and checks both. After the completion dialog it reconnects through to the main menu.
 */
package com.cyvetro.lumi.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cyvetro.lumi.R;
import com.cyvetro.lumi.host.LumiHost;
import com.cyvetro.lumi.host.StandInLumi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BootloaderBLEFragmentTest {

    /** Starts the app with a robot whose Bluetooth module is older than the app's, and opens its update. */
    static LumiHost atModuleUpdate() {
        LumiHost host = new LumiHost("LUMI-1@1.16@V0.8");
        // Connect once the scan screen has laid out the robot it found: its search animation is over.
        host.pumpUntil(10000, () -> host.view("btn_refresh").isShown());
        host.step("tap:btn_connect");
        assertTrue(host.pumpUntil(20000, () -> "BootloaderBLEFragment".equals(host.fragments().get(0))
                && host.view("btn_id_firmware_update").isLaidOut()));
        // Throws away the writes from the connect, so the next take begins with the update.
        host.robot().takeReceived();
        return host;
    }

    /**
     * The robot reboots into DFU mode and takes the bundled image over the Nordic library's
     * legacy DFU protocol; restarted, its module reports the image's version, so the app goes on
     * to the main menu.
     */
    @Test
    public void olderModuleIsUpdatedOverDfuAndThenLeadsToTheMainMenu() {
        LumiHost host = atModuleUpdate();
        host.step("tap:btn_id_firmware_update");
        // The first write after the tap is what sends the robot into DFU mode.
        assertEquals("ff12: 01", host.robot().takeReceived().get(0).toString());
        String complete = host.activity.getString(R.string.bootloader_complete_popup_lbl);
        assertTrue(host.pumpUntil(30000, () -> complete.equals(host.dialogTitle())));

        List<String> control = new ArrayList<String>();
        StringBuilder image = new StringBuilder();
        for (StandInLumi.Received write : host.robot().takeReceived()) {
            // Writes whose text starts with 1531 are control commands; the rest are data.
            if (write.toString().startsWith("1531")) {
                control.add(write.toString());
            } else if (control.contains("1531: 03")) {
                // substring(5) drops the 5-character prefix, such as "1532:", and leaves " XX" for
                // each byte.
                image.append(write.toString().substring(5));
            }
        }
        assertEquals(Arrays.asList("1531: 01 04", "1531: 03", "1531: 04", "1531: 05"), control);
        // The HEX file's 64 bytes of data, which begin with the version the image carries.
        assertEquals(64 * 3, image.length());
        assertTrue(image.toString(), image.toString().startsWith(" 56 30 2E 39 FF"));

        // Dismissing the completion dialog leads back to the scan screen, because the robot
        // restarted.
        host.step("tap:android:button1");
        assertEquals("LumiScanFragment", host.fragments().get(0));
        host.pumpUntil(10000, () -> host.view("btn_refresh").isShown());
        host.connectToMainMenu();
    }
}
