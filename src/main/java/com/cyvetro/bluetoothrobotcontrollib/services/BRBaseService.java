/*
 * Base for every robot GATT service wrapper. It keeps the service UUID, the device address and the
 * BluetoothLeService that carries out reads, writes and notification setup, and it forwards
 * decoded values to listeners through PropertyChangeSupport. A subclass is built with its listener
 * before connecting. setBluetoothService must then be called once discovery finds the service:
 * until then every read, write or notification request finds no characteristic, logs an error and
 * does nothing. Incoming values reach didUpdateValueForCharacteristic, which subclasses override
 * to turn the bytes into an event under one of the k property names.
 */
package com.cyvetro.bluetoothrobotcontrollib.services;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.util.Log;

import com.cyvetro.bluetoothrobotcontrollib.BluetoothLeService;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.UUID;

/**
 * One GATT service of a robot. It is created before the connection, gets its BluetoothGattService
 * when the services are discovered, and reports what it reads or is notified of as property
 * changes to its listeners (the robot).
 */
public class BRBaseService {

    /**
     * Told when a write that a service was asked to make has been handed to the Bluetooth stack.
     */
    public interface BRServiceAction {
        void onComplete(boolean success);
    }

    /**
     * Property names passed to firePropertyChange; listeners tell the events apart only by these
     * strings, since every service fires through the same kind of call.
     */
    public static final String kReceivedData = "receivedData";
    public static final String kBatteryLevel = "batteryLevel";
    public static final String kSoftwareVersion = "softwareVersion";
    public static final String kSystemID = "systemID";
    public static final String kActivationStatus = "activationStatus";
    public static final String kNuvotonChipStatus = "nuvotonChipStatus";
    public static final String kFirmwareDataStatus = "firmwareDataStatus";
    public static final String kFirmwareCompleteStatus = "firmwareCompleteStatus";
    public static final String kFirmwareSentData = "firmwareSentData";
    public static final String kFirmwareToChip = "firmwareToChip";

    /**
     * Used as the log tag when findCharacteristic cannot find a characteristic.
     */
    protected String mName;
    protected UUID mServiceUUID;
    /**
     * Null until setBluetoothService; isDiscovered and findCharacteristic both depend on it.
     */
    protected BluetoothGattService mBluetoothService;
    protected BluetoothLeService mBluetoothLeService;
    protected String mBluetoothDeviceAddress;
    private final PropertyChangeSupport mPropertyChangeSupport = new PropertyChangeSupport(this);

    public BRBaseService(String pName, UUID pServiceUUID, BluetoothLeService pBluetoothLeService, String pBluetoothDeviceAddress) {
        mName = pName;
        mServiceUUID = pServiceUUID;
        mBluetoothLeService = pBluetoothLeService;
        mBluetoothDeviceAddress = pBluetoothDeviceAddress;
    }

    /**
     * A null listener is skipped, so subclasses can pass on whatever listener they were given.
     */
    public void addPropertyChangeListener(PropertyChangeListener pListener) {
        if (pListener != null) {
            mPropertyChangeSupport.addPropertyChangeListener(pListener);
        }
    }

    /**
     * The old value is always null, so PropertyChangeSupport never drops the event as unchanged:
     * listeners get every reading, even one equal to the last.
     */
    protected void firePropertyChange(String pProperty, Object pValue) {
        mPropertyChangeSupport.firePropertyChange(pProperty, null, pValue);
    }

    /**
     * Called once the service is discovered on the connected device.
     */
    public void setBluetoothService(BluetoothGattService pBluetoothService) {
        mBluetoothService = pBluetoothService;
    }

    public boolean isDiscovered() {
        return mBluetoothService != null;
    }

    /**
     * A characteristic of this service was read or notified; its value holds the new bytes.
     */
    public void didUpdateValueForCharacteristic(BluetoothGattCharacteristic pCharacteristic) {
    }

    /**
     * Nothing is returned here; if the characteristic is missing, the request is dropped after
     * findCharacteristic logs it.
     */
    protected void readCharacteristic(UUID pCharacteristicUUID) {
        BluetoothGattCharacteristic characteristic = findCharacteristic(pCharacteristicUUID);
        if (characteristic != null) {
            mBluetoothLeService.readCharacteristic(characteristic, mBluetoothDeviceAddress);
        }
    }

    /**
     * Returns false only when the characteristic could not be found; true means the data was
     * passed to mBluetoothLeService, not that the device received it.
     */
    protected boolean writeCharacteristic(UUID pCharacteristicUUID, byte[] pData) {
        BluetoothGattCharacteristic characteristic = findCharacteristic(pCharacteristicUUID);
        if (characteristic != null) {
            mBluetoothLeService.writeCharacteristic(characteristic, mBluetoothDeviceAddress, pData);
        }
        return characteristic != null;
    }

    /**
     * Like a read, this is silently skipped after logging when the characteristic is missing.
     */
    protected void enableNotification(UUID pCharacteristicUUID) {
        BluetoothGattCharacteristic characteristic = findCharacteristic(pCharacteristicUUID);
        if (characteristic != null) {
            mBluetoothLeService.setCharacteristicNotification(characteristic, mBluetoothDeviceAddress, true);
        }
    }

    /**
     * Returns null both before discovery and when the discovered service lacks the UUID, and logs
     * an error in both cases.
     */
    private BluetoothGattCharacteristic findCharacteristic(UUID pCharacteristicUUID) {
        BluetoothGattCharacteristic characteristic = null;
        if (mBluetoothService != null) {
            characteristic = mBluetoothService.getCharacteristic(pCharacteristicUUID);
        }
        if (characteristic == null) {
            Log.e(mName, "This device does not support characteristic " + pCharacteristicUUID);
        }
        return characteristic;
    }
}
