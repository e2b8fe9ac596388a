package com.cyvetro.lumi.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Base64;
import android.widget.ProgressBar;

import com.cyvetro.bluetoothrobotcontrollib.BluetoothRobotConstants;
import com.cyvetro.lumi.R;
import com.cyvetro.lumi.host.LumiHost;
import com.cyvetro.lumi.host.StandInLumi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BootloaderViewFragmentTest {

    @Test
    public void olderChipFirmwareIsUpdatedThroughTheBootloaderThenMainMenu() throws Exception {
        LumiHost host = new LumiHost("LUMI-1@1.15@V0.9");
        // Connect once the scan screen has laid out the robot it found: its search animation is over.
        host.pumpUntil(10000, () -> host.view("btn_refresh").isShown());
        host.step("tap:btn_connect");
        assertTrue(host.pumpUntil(20000, () -> "BootloaderViewFragment".equals(host.fragments().get(0))
                && host.view("btn_id_firmware_update").isLaidOut()));
        // Drains what the robot received during connect, so the list taken after the update holds
        // only the update's writes.
        host.robot().takeReceived();

        host.step("tap:btn_id_firmware_update");
        assertTrue(host.pumpUntil(10000, () -> "Update success!".equals(host.text("text_id_firmware_update_status"))));
        assertEquals(100, ((ProgressBar) host.view("progressBar")).getProgress());

        byte[] firmware;
        try (InputStream in = host.activity.getResources().openRawResource(R.raw.lumi_stm32v1_16)) {
            firmware = in.readAllBytes();
        }
        ByteArrayOutputStream isp = new ByteArrayOutputStream();
        // Only ISP command writes are kept, joined in the order they arrived. Writes to any other
        // characteristic are ignored.
        for (StandInLumi.Received write : host.robot().takeReceived()) {
            if (write.characteristic.equals(BluetoothRobotConstants.NUVOTON_ISP_COMMAND_CHARACTERISTIC)) {
                isp.write(write.value);
            }
        }
        // Two ISP packets, 184 bytes of Base64 each: restart into the bootloader (RunLdrom), then
        // the UpdateAprom header with the firmware's length.
        assertEquals(368, isp.size());
        ByteBuffer restart = packet(Arrays.copyOfRange(isp.toByteArray(), 0, 184));
        ByteBuffer header = packet(Arrays.copyOfRange(isp.toByteArray(), 184, 368));
        assertEquals(0xAC, restart.getInt(0));
        assertEquals(0xA0, header.getInt(0));
        // The header carries the firmware length as a little-endian int at byte 12. The cached
        // firmware must then match the bundled resource byte for byte.
        assertEquals(firmware.length, header.getInt(12));
        assertArrayEquals(firmware, host.robot().cachedFirmware());

        assertTrue(host.pumpUntil(5000, () -> "MainMenuFragment".equals(host.fragments().get(0))));
    }

    /**
     * Decodes with NO_WRAP, so no line breaks are expected, and sets little-endian order, so
     * getInt(0) reads the first four bytes least significant first.
     */
    private static ByteBuffer packet(byte[] base64) {
        return ByteBuffer.wrap(Base64.decode(base64, Base64.NO_WRAP)).order(ByteOrder.LITTLE_ENDIAN);
    }
}
