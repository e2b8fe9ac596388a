/*
 * Holds the UUIDs built by uuid16, the ISP status kinds, the advert index of the product id, and
 * one-byte enums for the bootloader, firmware status and reboot modes. Each enum constant carries
 * the byte that its getValue returns.
 */
package com.cyvetro.bluetoothrobotcontrollib;

import java.util.UUID;

/**
 * Values shared by the robot, its GATT services and the modules they talk to. The characteristic
 * UUIDs that the robot's own services use are chosen here, once.
 */
public class BluetoothRobotConstants {

    /**
     * Puts a short id into the Bluetooth base UUID. Example: 0x2902 becomes
     * "00002902-0000-1000-8000-00805f9b34fb". %04x pads to four lowercase hex digits, so only
     * values from 0 to 0xffff give the standard form.
     */
    public static UUID uuid16(int shortUuid) {
        return UUID.fromString(String.format("0000%04x-0000-1000-8000-00805f9b34fb", shortUuid));
    }

    /**
     * The descriptor that BluetoothLeService.setCharacteristicNotification writes to turn
     * notifications on or off.
     */
    public static final UUID CLIENT_CHARACTERISTIC_CONFIG = uuid16(0x2902);

    public static final UUID SEND_DATA_CHARACTERISTIC = uuid16(0xffe9);
    public static final UUID RECEIVE_DATA_CHARACTERISTIC = uuid16(0xffe4);
    public static final UUID BATTERY_LEVEL_CHARACTERISTIC = uuid16(0x2a19);
    public static final UUID SOFTWARE_REVISION_CHARACTERISTIC = uuid16(0x2a28);
    public static final UUID SYSTEM_ID_CHARACTERISTIC = uuid16(0x2a23);
    public static final UUID DEVICE_NAME_CHARACTERISTIC = uuid16(0xff91);
    public static final UUID ACTIVATION_STATUS_CHARACTERISTIC = uuid16(0xff11);
    public static final UUID REBOOT_MODE_CHARACTERISTIC = uuid16(0xff12);

    /**
     * The Nuvoton bootloader service: ISP commands as FirmwareUpdateCommand packets, firmware data,
     * the chip's flash mode and the ISP status notifications.
     */
    public static final UUID NUVOTON_BOOTLOADER_SERVICE = uuid16(0xffc0);
    public static final UUID NUVOTON_ISP_COMMAND_CHARACTERISTIC = uuid16(0xffc1);
    public static final UUID NUVOTON_FIRMWARE_DATA_CHARACTERISTIC = uuid16(0xffc2);
    public static final UUID NUVOTON_FLASH_MODE_CHARACTERISTIC = uuid16(0xffc3);
    public static final UUID NUVOTON_ISP_STATUS_CHARACTERISTIC = uuid16(0xffc4);

    /**
     * ISP status notifications are [kind, value...]: a data status, a complete status, or the
     * number of bytes written to the chip as a 4-byte little-endian int.
     */
    public static final byte kNuvotonStatus_Data = 0;
    public static final byte kNuvotonStatus_Complete = 1;
    public static final byte kNuvotonStatus_ToChip = 2;

    /**
     * The advert carries the product id in its manufacturer data, after the 2-byte company id.
     */
    public static final int kManufacturerDataProductIdIndex = 2;

    /**
     * The chip's mode, as read through the flash mode characteristic and requested by
     * restartNuvotonChipToMode.
     */
    public enum nuvotonBootloaderMode {
        kNuvotonAppMode((byte) 1),
        kNuvotonBootloaderMode((byte) 2);

        byte value;

        nuvotonBootloaderMode(byte value) {
            this.value = value;
        }

        public byte getValue() {
            return value;
        }
    }

    /**
     * The result carried by a complete status.
     */
    public enum nuvotonFirmwareCompleteStatus {
        kNuvotonFirmwareCompleteStatus_Success((byte) 0),
        kNuvotonFirmwareCompleteStatus_BadFirmwareData((byte) 1),
        kNuvotonFirmwareCompleteStatus_UpdateFailure((byte) 2);

        byte value;

        nuvotonFirmwareCompleteStatus(byte value) {
            this.value = value;
        }

        public byte getValue() {
            return value;
        }
    }

    /**
     * The result carried by a data status.
     */
    public enum nuvotonFirmwareStatus {
        kNuvotonFirmwareStatus_HeaderOK((byte) 0),
        kNuvotonFirmwareStatus_DataOK((byte) 1),
        kNuvotonFirmwareStatus_NextPacket((byte) 2);

        byte value;

        nuvotonFirmwareStatus(byte value) {
            this.value = value;
        }

        public byte getValue() {
            return value;
        }
    }

    /**
     * The mode byte passed to nordicRebootToMode for a DFU reboot.
     */
    public enum kDFURebootMode {
        kDeviceDFUMode((byte) 1);

        byte value;

        kDFURebootMode(byte value) {
            this.value = value;
        }

        public byte getValue() {
            return value;
        }
    }
}
