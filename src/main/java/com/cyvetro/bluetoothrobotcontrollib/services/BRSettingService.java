/*
 * Reads the activation status and fires its first byte under kActivationStatus, and writes a
 * one-byte reboot mode.
 */
package com.cyvetro.bluetoothrobotcontrollib.services;

import android.bluetooth.BluetoothGattCharacteristic;

import com.cyvetro.bluetoothrobotcontrollib.BluetoothLeService;
import com.cyvetro.bluetoothrobotcontrollib.BluetoothRobotConstants;

import java.beans.PropertyChangeListener;

/**
 * The module's settings (service ff10): the product activation status and the reboot mode.
 */
public class BRSettingService extends BRBaseService {

    public BRSettingService(BluetoothLeService pBluetoothLeService, PropertyChangeListener pListener, String pBluetoothDeviceAddress) {
        super("settingService", BluetoothRobotConstants.uuid16(0xff10), pBluetoothLeService, pBluetoothDeviceAddress);
        this.addPropertyChangeListener(pListener);
    }

    public void readActivationStatus() {
        readCharacteristic(BluetoothRobotConstants.ACTIVATION_STATUS_CHARACTERISTIC);
    }

    public void rebootToMode(byte pMode) {
        // The mode goes as a one-byte array, and the write result is ignored.
        writeCharacteristic(BluetoothRobotConstants.REBOOT_MODE_CHARACTERISTIC, new byte[]{pMode});
    }

    @Override
    public void didUpdateValueForCharacteristic(BluetoothGattCharacteristic pCharacteristic) {
        if (BluetoothRobotConstants.ACTIVATION_STATUS_CHARACTERISTIC.equals(pCharacteristic.getUuid())) {
            // Unlike the battery level, the byte is not masked, so it arrives as a signed Byte: a
            // status of 0xFF reaches listeners as -1.
            firePropertyChange(kActivationStatus, pCharacteristic.getValue()[0]);
        }
    }
}
