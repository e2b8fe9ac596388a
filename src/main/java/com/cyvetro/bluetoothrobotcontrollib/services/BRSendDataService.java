/*
 * Sends a command buffer to the send characteristic as one write and tells an optional callback
 * whether the write was handed over.
 */
package com.cyvetro.bluetoothrobotcontrollib.services;

import com.cyvetro.bluetoothrobotcontrollib.BluetoothLeService;
import com.cyvetro.bluetoothrobotcontrollib.BluetoothRobotConstants;

/**
 * Writes raw command data to the robot (service ffe5).
 */
public class BRSendDataService extends BRBaseService {

    /**
     * No listener is taken, because this service never reports values.
     */
    public BRSendDataService(BluetoothLeService pBluetoothLeService, String pBluetoothDeviceAddress) {
        super("sendDataService", BluetoothRobotConstants.uuid16(0xffe5), pBluetoothLeService, pBluetoothDeviceAddress);
    }

    public void sendData(byte[] data, BRServiceAction callback) {
        boolean sent = writeCharacteristic(BluetoothRobotConstants.SEND_DATA_CHARACTERISTIC, data);
        if (callback != null) {
            // Runs synchronously, right after writeCharacteristic returns; false only means the
            // characteristic was missing.
            callback.onComplete(sent);
        }
    }
}
