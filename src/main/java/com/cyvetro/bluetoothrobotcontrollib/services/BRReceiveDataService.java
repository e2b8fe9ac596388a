/*
 * Subscribes to the receive characteristic as soon as the service is discovered, and hands each
 * notified value, unparsed, to listeners under kReceivedData.
 */
package com.cyvetro.bluetoothrobotcontrollib.services;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import com.cyvetro.bluetoothrobotcontrollib.BluetoothLeService;
import com.cyvetro.bluetoothrobotcontrollib.BluetoothRobotConstants;

import java.beans.PropertyChangeListener;

/**
 * Receives the data the robot notifies (service ffe0): replies and the robot's own messages.
 */
public class BRReceiveDataService extends BRBaseService {

    public BRReceiveDataService(BluetoothLeService pBluetoothLeService, PropertyChangeListener pListener, String pBluetoothDeviceAddress) {
        super("receiveDataService", BluetoothRobotConstants.uuid16(0xffe0), pBluetoothLeService, pBluetoothDeviceAddress);
        this.addPropertyChangeListener(pListener);
    }

    @Override
    public void setBluetoothService(BluetoothGattService pBluetoothService) {
        // The service must be stored first: enableNotification looks the characteristic up in it
        // and would otherwise find nothing and only log.
        super.setBluetoothService(pBluetoothService);
        enableNotification(BluetoothRobotConstants.RECEIVE_DATA_CHARACTERISTIC);
    }

    @Override
    public void didUpdateValueForCharacteristic(BluetoothGattCharacteristic pCharacteristic) {
        if (BluetoothRobotConstants.RECEIVE_DATA_CHARACTERISTIC.equals(pCharacteristic.getUuid())) {
            // Every notification is fired, even one with the same bytes as the previous one,
            // because the base class passes a null old value.
            firePropertyChange(kReceivedData, pCharacteristic.getValue());
        }
    }
}
