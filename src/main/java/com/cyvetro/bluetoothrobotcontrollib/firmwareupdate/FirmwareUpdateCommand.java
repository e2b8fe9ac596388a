/*
 * Builds fixed-size packets for a bootloader firmware-update exchange and precomputes every form a
 * sender needs. The constructor writes a 4-byte command value and a 4-byte packet number, each
 * little-endian, then any payload, and forces the result to 136 bytes. It then sums those bytes
 * into a checksum and Base64-encodes them without line breaks into 184 ASCII bytes. The static
 * factories only pack one to three ints little-endian, optionally followed by raw bytes, into that
 * payload before calling the constructor. All fields are filled during construction, so no further
 * call is needed before the encoded bytes are read.
 */
package com.cyvetro.bluetoothrobotcontrollib.firmwareupdate;

import android.util.Base64;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

import org.apache.http.util.ByteArrayBuffer;

public class FirmwareUpdateCommand {

    /**
     * Length of rawData after the constructor pads or truncates; 136 bytes Base64-encode to 184
     * characters (136/3 rounds up to 46 groups of 4), which is kFirmwareEncodedCommandSize.
     */
    protected static final int kFirmwareDecodedCommandSize = 136;
    protected static final int kFirmwareEncodedCommandSize = 184;

    /**
     * Command codes written as the first 32-bit little-endian word of each packet; getValue
     * supplies the int the constructor packs.
     */
    public enum kISPCmdValue {
        kISPCmd_Error (0x11111111),
        kISPCmd_ExtendedPacket	(0x00000000),
        kISPCmd_PlaySound		(0x4D),
        kISPCmd_Connect		(0xAE),
        kISPCmd_Disconnect		(0xAF),

        kISPCmd_UpdateAprom	(0xA0),
        kISPCmd_ReadConfig		(0xA2),

        kISPCmd_SyncPacketNumber    (0xA4),
        kISPCmd_GetFirmwareVersion (0xA6),

        kISPCmd_GetDeviceId	(0xB1),

        kISPCmd_UpdateDataFlash	(0xC3),

        kISPCmd_RunAprom		(0xAB),
        kISPCmd_RunLdrom		(0xAC),
        kISPCmd_Reset			(0xAD),

        kISPCmd_WriteChecksum (0xC9),

        kISPCmd_GetFlashMode  (0xCA),

        kISPCmd_SetBaudRate(0xFE);

        int value;

        kISPCmdValue(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }


    public enum kISPFlashModeValue {
        kISPFlashMode_Aprom	(0x01),
        kISPFlashMode_Ldrom	(0x02);

        int value;

        kISPFlashModeValue(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Linear scan over the constants; returns null when no mode has the value, e.g. 0x03.
         */
        public static kISPFlashModeValue getParamWithValue(int searchValue) {
            for (kISPFlashModeValue value : values()) {
                if (value.value == searchValue) {
                    return value;
                }
            }
            return null;
        }
    }

    public kISPCmdValue cmdValue;
    public int          packetNumber;
    /**
     * Printed by toString only when positive; nothing in this class assigns it, so here it stays
     * 0.
     */
    protected int       totalLengthChecksum;
    public byte[]       commandData;

    /**
     * Unsigned byte sum of rawData, set once by the constructor.
     */
    protected int		commandChecksum;

    protected byte[]    rawData;
    protected String        base64String;
    public byte[]	asciiBase64EncodedData;

    public static FirmwareUpdateCommand commandWithValue(kISPCmdValue cmd, int pktnum) {
        return new FirmwareUpdateCommand(cmd, pktnum, null);
    }


    public static FirmwareUpdateCommand commandWithValue(kISPCmdValue cmd, int pktnum, byte[] data) {
        return new FirmwareUpdateCommand(cmd, pktnum, data);
    }

    /**
     * Payload is the int as 4 little-endian bytes: 0x01020304 becomes 04 03 02 01, because
     * ByteBuffer writes big-endian and the loop copies from the last byte back.
     */
    public static FirmwareUpdateCommand commandWithValue(kISPCmdValue cmd, int pktnum, int with4bytes) {
        ByteArrayBuffer newData = new ByteArrayBuffer(4);

        // Swapping 32int for Little endian
        byte[] bytesData = ByteBuffer.allocate(4).putInt(with4bytes).array();
        for(int i = bytesData.length -1; i>=0; i--){
            newData.append(bytesData,i, 1);
        }

        return new FirmwareUpdateCommand(cmd, pktnum, newData.toByteArray());
    }

    /**
     * Two ints packed back to back, each reversed to little-endian, giving an 8-byte payload.
     */
    public static FirmwareUpdateCommand commandWithValue(kISPCmdValue cmd, int pktnum, int with4bytes, int second4bytes) {
        ByteArrayBuffer newData = new ByteArrayBuffer(8);

        // Swapping 32int for Little endian
        byte[] bytesData = ByteBuffer.allocate(4).putInt(with4bytes).array();
        for(int i = bytesData.length -1; i>=0; i--){
            newData.append(bytesData,i, 1);
        }

        bytesData = ByteBuffer.allocate(4).putInt(second4bytes).array();
        for(int i = bytesData.length -1; i>=0; i--){
            newData.append(bytesData,i, 1);
        }

        return new FirmwareUpdateCommand(cmd, pktnum, newData.toByteArray());
    }


    /**
     * Three little-endian ints, giving 12 bytes of payload.
     */
    public static FirmwareUpdateCommand commandWithValue(kISPCmdValue cmd, int pktnum, int with4bytes, int second4bytes, int third4bytes) {
        ByteArrayBuffer newData = new ByteArrayBuffer(12);

        // Swapping 32int for Little endian
        byte[] bytesData = ByteBuffer.allocate(4).putInt(with4bytes).array();
        for(int i = bytesData.length -1; i>=0; i--){
            newData.append(bytesData,i, 1);
        }

        bytesData = ByteBuffer.allocate(4).putInt(second4bytes).array();
        for(int i = bytesData.length -1; i>=0; i--){
            newData.append(bytesData,i, 1);
        }

        bytesData = ByteBuffer.allocate(4).putInt(third4bytes).array();
        for(int i = bytesData.length -1; i>=0; i--){
            newData.append(bytesData,i, 1);
        }

        return new FirmwareUpdateCommand(cmd, pktnum, newData.toByteArray());
    }


    /**
     * Eight bytes of two little-endian ints followed by dataBytes unchanged; dataBytes must be
     * non-null because its length sizes the buffer. With the 8-byte header in front, any dataBytes
     * beyond the first 120 are cut off by the constructor's fixed 136-byte length.
     */
    public static FirmwareUpdateCommand commandWithValue(kISPCmdValue cmd, int pktnum, int with4bytes, int second4bytes, byte[] dataBytes) {
        ByteArrayBuffer newData = new ByteArrayBuffer(8 + dataBytes.length);

        // Swapping 32int for Little endian
        byte[] bytesData = ByteBuffer.allocate(4).putInt(with4bytes).array();
        for(int i = bytesData.length -1; i>=0; i--){
            newData.append(bytesData,i, 1);
        }

        bytesData = ByteBuffer.allocate(4).putInt(second4bytes).array();
        for(int i = bytesData.length -1; i>=0; i--){
            newData.append(bytesData,i, 1);
        }

        newData.append(dataBytes, 0, dataBytes.length);
        return new FirmwareUpdateCommand(cmd, pktnum, newData.toByteArray());

    }


    /**
     * Leaves every field null or zero; rawData and the encoded forms exist only when the other
     * constructor runs.
     */
    public FirmwareUpdateCommand() {

    }

    /**
     * cmd must be non-null because its value is packed immediately; cmdData is kept by reference
     * in commandData while its bytes are copied into rawData.
     */
    public FirmwareUpdateCommand(kISPCmdValue cmd, int pktnum, byte[] cmdData) {


        cmdValue     = cmd;
        packetNumber = pktnum;
        commandData  = cmdData;

        Log.d("Bootloader", "Start process firmwareUpdateCommand");
        ByteArrayBuffer newData = new ByteArrayBuffer(kFirmwareDecodedCommandSize);
        byte[] bytesData = null;

        // Swapping for Little endian
        bytesData = ByteBuffer.allocate(4).putInt(cmdValue.getValue()).array();
        // ByteBuffer is big-endian, so reading its four bytes from index 3 down to 0 writes the
        // value little-endian: 0xA0 becomes A0 00 00 00.
        for(int i = bytesData.length -1; i>=0; i--)
            newData.append(bytesData,i, 1);

        bytesData = ByteBuffer.allocate(4).putInt(packetNumber).array();
        for(int i = bytesData.length -1; i>=0; i--)
            newData.append(bytesData,i, 1);

        // A null or empty payload leaves only the 8-byte header before padding.
        if (cmdData != null && cmdData.length > 0) {

            newData.append(cmdData, 0, cmdData.length);
        }

        // Fixes the packet at 136 bytes: shorter content is padded with the buffer's never-written
        // zero bytes, and longer content is dropped from the end.
        newData.setLength(kFirmwareDecodedCommandSize);

        rawData = newData.toByteArray();

        // Runs after setLength so the checksum covers the full 136 bytes; the zero padding adds
        // nothing to it.
        commandChecksum = calculateChecksum();

        // NO_WRAP keeps the output a single run of 184 characters with no line terminators.
        base64String = Base64.encodeToString(rawData, Base64.NO_WRAP);	//Base64 encode

        try {
            // Every Java platform must support US-ASCII, so the catch branch, which leaves
            // asciiBase64EncodedData null, is not reached in practice.
            asciiBase64EncodedData = base64String.getBytes("US-ASCII");		//Get ascii string
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            asciiBase64EncodedData = null;
        }

    }

    protected int calculateChecksum() {
        return calculateChecksumForData(rawData);
    }

    public static int calculateChecksumForData(byte[] data) {
        return calculateChecksumForData(data, false);
    }

    /**
     * Masking each byte with 0xFF adds it as 0 to 255: bytes FF 01 give 256, where signed addition
     * would give 0. With limitToLastTwoBytes only the low 16 bits are kept, e.g. 70000 becomes
     * 4464.
     */
    public static int calculateChecksumForData(byte[] data, boolean limitToLastTwoBytes) {

        int sum = 0;
        for (int i = 0; i < data.length; i++) {
            sum += data[i] & 0xFF;
        }
        if (limitToLastTwoBytes) {
            // every byte separately(for correct result with negative values)
            // return in range 0x0000-0xFFFF
            sum = sum  & 0xFFFF;
        }
        return sum;
    }

    public boolean isExtendedCommand() {
        return false;
    }

    /**
     * Lists the bytes of rawData as two-digit uppercase hex, each followed by a space, and falls
     * back to zero lengths when the default constructor left the arrays null.
     */
    @Override
    public String toString() {

        String hexString = "";
        if (null != rawData) {

            StringBuilder hexStringBuilder = new StringBuilder();
            for (byte b : rawData) {

                hexStringBuilder.append(String.format("%02X ", b));
            }

            hexString = hexStringBuilder.toString();
        }

        return "FirmwareUpdateCommand\n{" +
                "\nType: " + cmdValue +
                "\nPacketNumber: " + packetNumber +
                "\nChecksum: " + commandChecksum +
                (totalLengthChecksum > 0 ? "\ntotalLengthChecksum: " + totalLengthChecksum : "") +
                "\nraw data(" + (rawData != null ? rawData.length : 0) + " bytes): " + hexString +
                "\nBase64Data(" + (asciiBase64EncodedData != null ? asciiBase64EncodedData.length : 0) + " bytes): " + base64String +
                "\nasciiBase64EncodedData: " + "\n" +
                "}";

    }
}
