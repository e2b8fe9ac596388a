/*
 * Drives a firmware update of the chip behind the Bluetooth module, and reports the chip's run
 * mode and the update's progress. Notification on the ISP status characteristic is enabled on
 * discovery, so setBluetoothService must run before an update starts. sendFirmwareData stores the
 * image and resets the packet counter before writing the header. Every later data status other
 * than DataOK makes writeNextPackets send the next batch, and a complete status drops the image
 * and resets the counter. Chip-mode reads and status notifications are mapped to enum values in
 * didUpdateValueForCharacteristic and fired to listeners.
 */
package com.cyvetro.bluetoothrobotcontrollib.services.nuvotonbootloader;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import com.cyvetro.bluetoothrobotcontrollib.BluetoothLeService;
import com.cyvetro.bluetoothrobotcontrollib.BluetoothRobotConstants;
import com.cyvetro.bluetoothrobotcontrollib.BluetoothRobotConstants.nuvotonBootloaderMode;
import com.cyvetro.bluetoothrobotcontrollib.BluetoothRobotConstants.nuvotonFirmwareCompleteStatus;
import com.cyvetro.bluetoothrobotcontrollib.BluetoothRobotConstants.nuvotonFirmwareStatus;
import com.cyvetro.bluetoothrobotcontrollib.firmwareupdate.FirmwareUpdateCommand;
import com.cyvetro.bluetoothrobotcontrollib.services.BRBaseService;

import java.beans.PropertyChangeListener;
import java.util.Arrays;

/**
 * Updates the robot's Nuvoton chip through the bootloader of its Bluetooth module.
 * <p>
 * ISP commands go to the module as FirmwareUpdateCommand packets, their Base64 text in 20-byte
 * writes. An update starts with an UpdateAprom header (address, length, checksum). After HeaderOK
 * the firmware goes to the module's cache in 20-byte writes, kPacketsPerBatch at a time; the
 * module asks for each next batch with NextPacket, reports DataOK once it holds the whole image,
 * then the bytes written to the chip, and the complete status.
 */
public class BRNuvotonBootloaderService extends BRBaseService {

    /**
     * Both the Base64 command text and the firmware image are cut into writes of at most this many
     * bytes.
     */
    public static final int kPacketSize = 20;
    /**
     * With 20-byte packets, one batch carries up to 160 bytes of firmware.
     */
    public static final int kPacketsPerBatch = 8;

    /**
     * The number of 20-byte firmware packets written so far; 0 while no transfer is running.
     */
    public static int packetIndex = 0;

    /**
     * The image being sent. It is null when no update is running, and then writeNextPackets does
     * nothing.
     */
    private byte[] mFirmwareData;

    public BRNuvotonBootloaderService(BluetoothLeService pBluetoothLeService, PropertyChangeListener pListener, String pBluetoothDeviceAddress) {
        super("nuvotonBootloaderService", BluetoothRobotConstants.NUVOTON_BOOTLOADER_SERVICE, pBluetoothLeService, pBluetoothDeviceAddress);
        this.addPropertyChangeListener(pListener);
    }

    @Override
    public void setBluetoothService(BluetoothGattService pBluetoothService) {
        super.setBluetoothService(pBluetoothService);
        enableNotification(BluetoothRobotConstants.NUVOTON_ISP_STATUS_CHARACTERISTIC);
    }

    /**
     * The answer arrives in didUpdateValueForCharacteristic and is fired as a mode enum value.
     */
    public void readChipStatus() {
        readCharacteristic(BluetoothRobotConstants.NUVOTON_FLASH_MODE_CHARACTERISTIC);
    }

    public void restartChipToMode(nuvotonBootloaderMode pMode) {
        // The bootloader mode maps to RunLdrom and every other mode to RunAprom.
        sendCommand(FirmwareUpdateCommand.commandWithValue(pMode == nuvotonBootloaderMode.kNuvotonBootloaderMode
                ? FirmwareUpdateCommand.kISPCmdValue.kISPCmd_RunLdrom : FirmwareUpdateCommand.kISPCmdValue.kISPCmd_RunAprom, 1));
    }

    /**
     * packetIndex is reset before the header goes out, so the first batch, sent after HeaderOK,
     * starts at byte 0; a null array throws here.
     */
    public void sendFirmwareData(byte[] pFirmwareData) {
        mFirmwareData = pFirmwareData;
        packetIndex = 0;
        sendCommand(FirmwareUpdateCommand.commandWithValue(FirmwareUpdateCommand.kISPCmdValue.kISPCmd_UpdateAprom, 1,
                0, pFirmwareData.length, FirmwareUpdateCommand.calculateChecksumForData(pFirmwareData, true)));
    }

    /**
     * Writes the next batch of firmware packets and reports how many bytes are sent.
     */
    public void writeNextPackets() {
        if (mFirmwareData == null) {
            return;
        }
        // Stops after kPacketsPerBatch packets or at the end of the image. For a 170-byte image,
        // the first call writes bytes 0..159 and leaves packetIndex at 8. The second writes one
        // short packet, bytes 160..169, and leaves 9. A third writes nothing.
        for (int i = 0; i < kPacketsPerBatch && packetIndex * kPacketSize < mFirmwareData.length; i++) {
            int start = packetIndex * kPacketSize;
            writeCharacteristic(BluetoothRobotConstants.NUVOTON_FIRMWARE_DATA_CHARACTERISTIC,
                    Arrays.copyOfRange(mFirmwareData, start, Math.min(start + kPacketSize, mFirmwareData.length)));
            packetIndex++;
        }
        // Capped at the image length because the last packet can be short: 9 packets of a 170-byte
        // image report 170, not 180.
        firePropertyChange(kFirmwareSentData, Math.min(packetIndex * kPacketSize, mFirmwareData.length));
    }

    /**
     * The encoded text is written in order in 20-byte slices, e.g. 44 bytes go as 20, 20 and 4;
     * write results are ignored.
     */
    private void sendCommand(FirmwareUpdateCommand pCommand) {
        byte[] text = pCommand.asciiBase64EncodedData;
        for (int start = 0; start < text.length; start += kPacketSize) {
            writeCharacteristic(BluetoothRobotConstants.NUVOTON_ISP_COMMAND_CHARACTERISTIC,
                    Arrays.copyOfRange(text, start, Math.min(start + kPacketSize, text.length)));
        }
    }

    @Override
    public void didUpdateValueForCharacteristic(BluetoothGattCharacteristic pCharacteristic) {
        byte[] value = pCharacteristic.getValue();
        if (BluetoothRobotConstants.NUVOTON_FLASH_MODE_CHARACTERISTIC.equals(pCharacteristic.getUuid())) {
            // The first byte is compared with each mode's value; a byte that matches no mode fires
            // nothing.
            for (nuvotonBootloaderMode mode : nuvotonBootloaderMode.values()) {
                if (mode.getValue() == value[0]) {
                    firePropertyChange(kNuvotonChipStatus, mode);
                }
            }
        } else if (BluetoothRobotConstants.NUVOTON_ISP_STATUS_CHARACTERISTIC.equals(pCharacteristic.getUuid())) {
            // For ISP status, value[0] says which kind of report this is and value[1] carries its
            // code, which is matched against that kind's enum.
            if (value[0] == BluetoothRobotConstants.kNuvotonStatus_Data) {
                for (nuvotonFirmwareStatus status : nuvotonFirmwareStatus.values()) {
                    if (status.getValue() == value[1]) {
                        firePropertyChange(kFirmwareDataStatus, status);
                        // Every data status except DataOK sends the next batch; this is how
                        // HeaderOK starts the first batch and NextPacket asks for each later one,
                        // while DataOK means the module holds the whole image.
                        if (status != nuvotonFirmwareStatus.kNuvotonFirmwareStatus_DataOK) {
                            writeNextPackets();
                        }
                    }
                }
            } else if (value[0] == BluetoothRobotConstants.kNuvotonStatus_Complete) {
                // Clearing the image and counter first means no further batches can be sent for
                // this update, whatever status code follows.
                mFirmwareData = null;
                packetIndex = 0;
                for (nuvotonFirmwareCompleteStatus status : nuvotonFirmwareCompleteStatus.values()) {
                    if (status.getValue() == value[1]) {
                        firePropertyChange(kFirmwareCompleteStatus, status);
                    }
                }
            } else if (value[0] == BluetoothRobotConstants.kNuvotonStatus_ToChip) {
                // Bytes 1..4 form a little-endian 32-bit count: bytes 00 10 00 00 give 0x10 << 8 =
                // 4096.
                firePropertyChange(kFirmwareToChip, (value[1] & 0xFF) | (value[2] & 0xFF) << 8
                        | (value[3] & 0xFF) << 16 | (value[4] & 0xFF) << 24);
            }
        }
    }
}
