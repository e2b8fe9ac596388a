/*
 * Checks the byte layout of FirmwareUpdateCommand packets and their checksum. The packet starts
 * with four-byte little-endian fields, then the payload, zero-padded to 136 bytes. The Base64 text
 * must decode back to the same bytes. The checksum is checked as a sum of unsigned bytes.
 */
package com.cyvetro.bluetoothrobotcontrollib.firmwareupdate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FirmwareUpdateCommandTest {

    @Test
    public void packetIsLittleEndianHeaderThenPayloadPaddedTo136AndBase64Encoded() {
        FirmwareUpdateCommand cmd = FirmwareUpdateCommand.commandWithValue(
                FirmwareUpdateCommand.kISPCmdValue.kISPCmd_UpdateAprom, 5, 0x01020304, 0x10, new byte[]{7, 8});

        byte[] expected = new byte[136];
        // Little-endian means 5 becomes 5,0,0,0 and 0x01020304 becomes 4,3,2,1. Bytes past the
        // payload stay 0.
        System.arraycopy(new byte[]{(byte) 0xA0, 0, 0, 0, 5, 0, 0, 0, 4, 3, 2, 1, 0x10, 0, 0, 0, 7, 8}, 0, expected, 0, 18);
        assertArrayEquals(expected, cmd.rawData);
        // Base64 makes 4 characters for every 3 bytes: 136 bytes give 46 groups, 184 characters,
        // with NO_WRAP adding no newlines.
        assertEquals(184, cmd.asciiBase64EncodedData.length);
        assertArrayEquals(expected, Base64.decode(cmd.asciiBase64EncodedData, Base64.NO_WRAP));
        // That is 160+5+4+3+2+1+16+7+8 = 206; padding zeros add nothing.
        assertEquals(0xA0 + 5 + 4 + 3 + 2 + 1 + 0x10 + 7 + 8, cmd.commandChecksum);
    }

    @Test
    public void payloadPast128BytesIsCutAndChecksumSumsUnsignedBytes() {
        byte[] payload = new byte[200];
        Arrays.fill(payload, (byte) 0xFF);
        FirmwareUpdateCommand cmd = new FirmwareUpdateCommand(FirmwareUpdateCommand.kISPCmdValue.kISPCmd_Error, 1, payload);

        // A 200-byte payload still gives a 136-byte packet, so the excess is dropped.
        assertEquals(136, cmd.rawData.length);
        assertEquals((byte) 0xFF, cmd.rawData[135]);
        // Only 128 of the 200 payload bytes count toward the checksum.
        assertEquals(0x11 * 4 + 1 + 128 * 0xFF, cmd.commandChecksum);
        // Each 0xFF counts as 255 rather than -1: 255+255 = 0x1FE.
        assertEquals(0x1FE, FirmwareUpdateCommand.calculateChecksumForData(new byte[]{(byte) 0xFF, (byte) 0xFF}, true));
    }
}
