/*
 * Requests the software revision and the system id, and tells them apart by characteristic UUID
 * when the value comes back. The revision is fired as text under kSoftwareVersion, the system id
 * as the raw byte array under kSystemID, and updates for any other UUID are ignored.
 */
package com.cyvetro.bluetoothrobotcontrollib.services;

import android.bluetooth.BluetoothGattCharacteristic;

import com.cyvetro.bluetoothrobotcontrollib.BluetoothLeService;
import com.cyvetro.bluetoothrobotcontrollib.BluetoothRobotConstants;

import java.beans.PropertyChangeListener;

/**
 * The standard Device Information service (180a) of the robot's Bluetooth module: its software
 * revision (2A28, e.g. "V0.9") and its system id (2A23).
 */
public class BRDeviceInformationService extends BRBaseService {

    public BRDeviceInformationService(BluetoothLeService pBluetoothLeService, PropertyChangeListener pListener, String pBluetoothDeviceAddress) {
        super("deviceInformationService", BluetoothRobotConstants.uuid16(0x180a), pBluetoothLeService, pBluetoothDeviceAddress);
        this.addPropertyChangeListener(pListener);
    }

    public void readSoftwareVersion() {
        readCharacteristic(BluetoothRobotConstants.SOFTWARE_REVISION_CHARACTERISTIC);
    }

    public void readSystemID() {
        readCharacteristic(BluetoothRobotConstants.SYSTEM_ID_CHARACTERISTIC);
    }

    @Override
    public void didUpdateValueForCharacteristic(BluetoothGattCharacteristic pCharacteristic) {
        if (BluetoothRobotConstants.SOFTWARE_REVISION_CHARACTERISTIC.equals(pCharacteristic.getUuid())) {
            // getStringValue(0) turns the bytes from offset 0 to the end of the value into a
            // String.
            firePropertyChange(kSoftwareVersion, pCharacteristic.getStringValue(0));
        } else if (BluetoothRobotConstants.SYSTEM_ID_CHARACTERISTIC.equals(pCharacteristic.getUuid())) {
            // Passed unparsed; decoding the system id's layout is left to the listener.
            firePropertyChange(kSystemID, pCharacteristic.getValue());
        }
    }
}
