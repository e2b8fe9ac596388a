/*
 * Splits a raw BLE scan record into its AD structures, in the order they appear, keeping each
 * one's type byte and a copy of its data bytes.
 */
package com.cyvetro.bluetoothrobotcontrollib.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One AD structure of a BLE advert: [length][type][data], where length counts the type byte and
 * the data.
 */
public class AdRecord {

    private int mType;
    private byte[] mData;

    public AdRecord(int type, byte[] data) {
        mType = type;
        mData = data;
    }

    /**
     * Walks the AD structures until a zero length or the end of the record. A structure that runs
     * past the end of the record ends the walk.
     */
    public static List<AdRecord> parseScanRecord(byte[] scanRecord) {
        List<AdRecord> records = new ArrayList<AdRecord>();
        int index = 0;
        // A null record gives an empty list.
        while (scanRecord != null && index < scanRecord.length) {
            int length = scanRecord[index] & 0xFF;
            // For bytes 02 01 06 03 FF AA BB 00, the first length is 2, giving type 0x01 with data
            // [06], and index moves to 3. Length 3 then gives type 0xFF with data [AA BB], and
            // index moves to 7. The zero length there ends the walk.
            if (length == 0 || index + 1 + length > scanRecord.length) {
                break;
            }
            int type = scanRecord[index + 1] & 0xFF;
            // The data runs from after the type byte to the end of the structure, so a length of 1
            // gives an empty data array.
            byte[] data = Arrays.copyOfRange(scanRecord, index + 2, index + 1 + length);
            records.add(new AdRecord(type, data));
            index += length + 1;
        }
        return records;
    }

    public int getType() {
        return mType;
    }

    public byte[] getmData() {
        return mData;
    }

    @Override
    public String toString() {
        StringBuilder hex = new StringBuilder();
        for (byte b : mData) {
            // Data bytes are printed as uppercase hex pairs, with no separators.
            hex.append(String.format("%02X", b));
        }
        return String.format("AdRecord{type: 0x%02X, data: %s}", mType, hex);
    }
}
