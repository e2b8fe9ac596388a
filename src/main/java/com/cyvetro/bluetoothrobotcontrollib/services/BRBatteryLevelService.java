/*
 * Asks for the battery characteristic on request and reports its first byte, as an unsigned int,
 * under kBatteryLevel.
 */
package com.cyvetro.bluetoothrobotcontrollib.services;

import android.bluetooth.BluetoothGattCharacteristic;

import com.cyvetro.bluetoothrobotcontrollib.BluetoothLeService;
import com.cyvetro.bluetoothrobotcontrollib.BluetoothRobotConstants;

import java.beans.PropertyChangeListener;

/**
 * The standard Battery service (180f). The robot reports its raw battery reading, 0..255, in 2A19.
 */
public class BRBatteryLevelService extends BRBaseService {

    public BRBatteryLevelService(BluetoothLeService pBluetoothLeService, PropertyChangeListener pListener, String pBluetoothDeviceAddress) {
        super("batteryLevelService", BluetoothRobotConstants.uuid16(0x180f), pBluetoothLeService, pBluetoothDeviceAddress);
        this.addPropertyChangeListener(pListener);
    }

    public void readBatteryLevel() {
        readCharacteristic(BluetoothRobotConstants.BATTERY_LEVEL_CHARACTERISTIC);
    }

    @Override
    public void didUpdateValueForCharacteristic(BluetoothGattCharacteristic pCharacteristic) {
        if (BluetoothRobotConstants.BATTERY_LEVEL_CHARACTERISTIC.equals(pCharacteristic.getUuid())) {
            // Masking with 0xFF turns the signed byte into 0..255, e.g. byte -56 becomes 200; only
            // the first byte of the value is used and any others are ignored.
            firePropertyChange(kBatteryLevel, pCharacteristic.getValue()[0] & 0xFF);
        }
    }
}
