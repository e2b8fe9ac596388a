/*
 * Sends a caller-supplied byte array to one GATT characteristic of a dongle service on a connected
 * Bluetooth LE device. The constructor passes the service UUID, the shared BluetoothLeService and
 * the device address to the base class and subscribes the listener to property changes. turnDongle
 * then finds the characteristic on the discovered service and writes through that same
 * BluetoothLeService.
 */
package com.cyvetro.bluetoothrobotcontrollib.services;

import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

import com.cyvetro.bluetoothrobotcontrollib.BluetoothLeService;

import java.beans.PropertyChangeListener;
import java.util.UUID;

public class BRDongleService extends BRBaseService {

	public BRDongleService(BluetoothLeService pBluetoothLeService, PropertyChangeListener pListener, String pBluetoothDeviceAddress)
	{
		super("dongleService",UUID.fromString("0000fe40-0000-1000-8000-00805f9b34fb"),pBluetoothLeService, pBluetoothDeviceAddress);
		this.addPropertyChangeListener(pListener);
	}
	

    /**
     * Does nothing while the base class holds no discovered service, and only logs when the
     * characteristic is missing. Otherwise notifications are switched on first, when supported,
     * and then the bytes are written.
     */
    public void turnDongle(byte[] data){
        if (mBluetoothService != null) {
            BluetoothGattCharacteristic characteristic = mBluetoothService.getCharacteristic(UUID.fromString("0000fe41-0000-1000-8000-00805f9b34fb"));
            
            if (characteristic == null) {
                Log.e("BRDongleService", "This device does not support writeCurrentCustomBroadcastDataToFlash characteristic");
            }
            else {
                int properties = characteristic.getProperties();
                if ((properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
                    mBluetoothLeService.setCharacteristicNotification(characteristic, mBluetoothDeviceAddress, true);
                }
                
                mBluetoothLeService.writeCharacteristic(characteristic, mBluetoothDeviceAddress, data);
            }   
        }
    }


}
