/*
 * Writes the name the module advertises; this service reads nothing, so
 * didUpdateValueForCharacteristic keeps the base class's empty body and the listener gets no
 * events from it.
 */
package com.cyvetro.bluetoothrobotcontrollib.services;

import com.cyvetro.bluetoothrobotcontrollib.BluetoothLeService;
import com.cyvetro.bluetoothrobotcontrollib.BluetoothRobotConstants;

import java.beans.PropertyChangeListener;
import java.nio.charset.Charset;

/**
 * The Bluetooth module's parameters (service ff90), such as the name it advertises.
 */
public class BRModuleParametersService extends BRBaseService {

    public BRModuleParametersService(BluetoothLeService pBluetoothLeService, PropertyChangeListener pListener, String pBluetoothDeviceAddress) {
        super("moduleParametersService", BluetoothRobotConstants.uuid16(0xff90), pBluetoothLeService, pBluetoothDeviceAddress);
        this.addPropertyChangeListener(pListener);
    }

    public void setDeviceName(String pName) {
        // The name goes as UTF-8 bytes in a single write whose result is ignored, so a missing
        // characteristic shows only in the log; a null pName throws NullPointerException here.
        writeCharacteristic(BluetoothRobotConstants.DEVICE_NAME_CHARACTERISTIC, pName.getBytes(Charset.forName("UTF-8")));
    }
}
