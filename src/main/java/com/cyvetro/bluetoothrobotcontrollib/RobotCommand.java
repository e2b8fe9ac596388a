/*
 * A command is built either by create from a command byte and its data, or by fromBytes from a
 * received packet; toBytes flattens it back into [cmd, data...]. Data bytes are kept in a boxed
 * list. getDataArray returns that list itself, so changes made through it show up in the next
 * toBytes.
 */
package com.cyvetro.bluetoothrobotcontrollib;

import java.util.ArrayList;

/**
 * One robot command: the command byte, then its data bytes. On the air it is sent as
 * [cmd, data...], with no length and no checksum, and replies come back in the same form.
 */
public class RobotCommand {

    private byte cmdByte;
    private ArrayList<Byte> dataArray = new ArrayList<Byte>();

    public static RobotCommand create(byte cmd, byte... data) {
        RobotCommand command = new RobotCommand();
        command.cmdByte = cmd;
        for (byte b : data) {
            command.dataArray.add(b);
        }
        return command;
    }

    /**
     * Reads [cmd, data...]; returns null for an empty array.
     */
    public static RobotCommand fromBytes(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return null;
        }
        // create with no data gives an empty list, to which the remaining bytes are appended in
        // order.
        RobotCommand command = create(bytes[0]);
        for (int i = 1; i < bytes.length; i++) {
            command.dataArray.add(bytes[i]);
        }
        return command;
    }

    public byte getCmdByte() {
        return cmdByte;
    }

    public ArrayList<Byte> getDataArray() {
        return dataArray;
    }

    public byte[] toBytes() {
        // Example: command 0x10 with data {1, 2} gives the 3-byte array [0x10, 1, 2]; with no data
        // the array is just [0x10].
        byte[] bytes = new byte[dataArray.size() + 1];
        bytes[0] = cmdByte;
        for (int i = 0; i < dataArray.size(); i++) {
            bytes[i + 1] = dataArray.get(i);
        }
        return bytes;
    }
}
