/*
 * Subclasses provide sendRawCommandData, override the didReceive hooks and may extend
 * buildPeripheralServiceDict. The service map's keys must be in UUID.toString form, lowercase with
 * dashes, because both didDiscoverServices and BluetoothLeService look services up by that string.
 * The binding state is static and shared by every robot: robots that call connect before the bind
 * completes wait in a list and are all connected once onServiceConnected arrives.
 * kBluetoothRobotState moves from Connecting to Connected to Disconnected through connect and the
 * peripheralDid hooks.
 */
package com.cyvetro.bluetoothrobotcontrollib;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.cyvetro.bluetoothrobotcontrollib.services.BRBaseService;
import com.cyvetro.bluetoothrobotcontrollib.services.BRBatteryLevelService;
import com.cyvetro.bluetoothrobotcontrollib.services.BRDongleService;
import com.cyvetro.bluetoothrobotcontrollib.services.BRLEDService;
import com.cyvetro.bluetoothrobotcontrollib.services.nuvotonbootloader.BRNuvotonBootloaderService;
import com.cyvetro.bluetoothrobotcontrollib.util.AdRecord;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * A robot found by a scan. connect binds the shared BluetoothLeService the first time, builds the
 * robot's service map with it and opens the GATT connection. The service reports the connection
 * through the peripheralDid* hooks, and the robot's services report what they receive as property
 * changes, which reach the didReceive* hooks.
 */
public abstract class BluetoothRobot implements PropertyChangeListener {

    private static final String TAG = "BluetoothRobot";

    public static final int kBluetoothRobotState_Disconnected = 0;
    public static final int kBluetoothRobotState_Connected = 1;
    /**
     * Set from connect until the connection is up: a drop in this state is not a disconnect of a
     * connected robot.
     */
    public static final int kBluetoothRobotState_Connecting = 2;

    /**
     * Written by connect and by the peripheralDid hooks, which BluetoothLeService calls from its
     * GATT callbacks.
     */
    public int kBluetoothRobotState = kBluetoothRobotState_Disconnected;

    protected BluetoothDevice mBluetoothDevice;
    protected List<AdRecord> mScanRecords;
    /**
     * Starts as the constructor argument and is replaced by the shared bound service in
     * connectWithService; while it is null, disconnect does nothing.
     */
    protected BluetoothLeService mBluetoothLeService;
    /**
     * Replaced on every connectWithService, so each connection gets fresh service objects.
     */
    protected HashMap<String, BRBaseService> mServiceDict = new HashMap<String, BRBaseService>();

    /**
     * These three statics are read and written while holding the monitor of
     * sRobotsWaitingForService.
     */
    private static BluetoothLeService sBluetoothLeService;
    private static ServiceConnection sServiceConnection;
    private static final List<BluetoothRobot> sRobotsWaitingForService = new ArrayList<BluetoothRobot>();

    public BluetoothRobot(BluetoothDevice pBluetoothDevice, List<AdRecord> pScanRecords, BluetoothLeService pBluetoothLeService) {
        mBluetoothDevice = pBluetoothDevice;
        mScanRecords = pScanRecords != null ? pScanRecords : new ArrayList<AdRecord>();
        mBluetoothLeService = pBluetoothLeService;
    }

    public static UUID[] getAdvertisedServiceUUIDs() {
        return new UUID[]{BluetoothRobotConstants.uuid16(0xffe0), BluetoothRobotConstants.uuid16(0xffe5)};
    }

    /**
     * The bind happens only once: a robot that calls connect while a bind is pending finds
     * sServiceConnection set and is only queued. Binding through the application context keeps the
     * binding independent of the caller's lifecycle.
     */
    public void connect(Context pContext) {
        kBluetoothRobotState = kBluetoothRobotState_Connecting;
        synchronized (sRobotsWaitingForService) {
            if (sBluetoothLeService == null) {
                sRobotsWaitingForService.add(this);
                if (sServiceConnection == null) {
                    sServiceConnection = new ServiceConnection() {
                        @Override
                        public void onServiceConnected(ComponentName name, IBinder binder) {
                            List<BluetoothRobot> robots;
                            synchronized (sRobotsWaitingForService) {
                                sBluetoothLeService = ((BluetoothLeService.LocalBinder) binder).getService();
                                // The waiting list is copied and cleared under the lock, and the
                                // robots are connected outside it, so the lock is not held during
                                // their GATT connect calls.
                                robots = new ArrayList<BluetoothRobot>(sRobotsWaitingForService);
                                sRobotsWaitingForService.clear();
                            }
                            for (BluetoothRobot robot : robots) {
                                robot.connectWithService(sBluetoothLeService);
                            }
                        }

                        @Override
                        public void onServiceDisconnected(ComponentName name) {
                            // sServiceConnection is kept, so later connect calls queue their robot
                            // and wait for the service to come back instead of binding again.
                            sBluetoothLeService = null;
                        }
                    };
                    Context context = pContext.getApplicationContext();
                    context.bindService(new Intent(context, BluetoothLeService.class), sServiceConnection, Context.BIND_AUTO_CREATE);
                }
                return;
            }
        }
        connectWithService(sBluetoothLeService);
    }

    private void connectWithService(BluetoothLeService pBluetoothLeService) {
        mBluetoothLeService = pBluetoothLeService;
        mServiceDict = buildPeripheralServiceDict(pBluetoothLeService);
        pBluetoothLeService.connect(this);
    }

    public void disconnect() {
        if (mBluetoothLeService != null) {
            mBluetoothLeService.disconnect(mBluetoothDevice.getAddress());
        }
    }

    /**
     * Clearing both statics makes the next connect bind again.
     */
    public static void unbindBluetoothLeService(Context pContext) {
        synchronized (sRobotsWaitingForService) {
            if (sServiceConnection != null) {
                pContext.getApplicationContext().unbindService(sServiceConnection);
                sServiceConnection = null;
                sBluetoothLeService = null;
            }
        }
    }

    /**
     * The name in the advert, which follows a rename at once, else the name the system knows.
     */
    public String getName() {
        // The first name record in advert order wins; its bytes are decoded with the platform
        // default charset.
        for (AdRecord record : mScanRecords) {
            if (record.getType() == 0x09 || record.getType() == 0x08) {
                return new String(record.getmData());
            }
        }
        return mBluetoothDevice.getName();
    }

    public BluetoothDevice getBluetoothDevice() {
        return mBluetoothDevice;
    }

    /**
     * The product id from the advert's manufacturer data, or -1 when the advert has none.
     */
    public int getProductId() {
        for (AdRecord record : mScanRecords) {
            // Records of two bytes or fewer are skipped. Example: data {a, b, 0x83} gives index 2,
            // 0x83 & 0xFF = 131; the mask keeps values from 128 to 255 from becoming negative.
            if (record.getType() == 0xFF && record.getmData().length > BluetoothRobotConstants.kManufacturerDataProductIdIndex) {
                return record.getmData()[BluetoothRobotConstants.kManufacturerDataProductIdIndex] & 0xFF;
            }
        }
        return -1;
    }

    public void debugLog() {
        Log.d(TAG, "Robot " + getName() + " (" + mBluetoothDevice.getAddress() + "), product id "
                + getProductId() + ", advert " + mScanRecords);
    }

    public void sendRobotCommand(RobotCommand pCommand) {
        // Sent with no completion callback.
        sendRawCommandData(pCommand.toBytes(), null);
    }

    public abstract void sendRawCommandData(byte[] data, BRBaseService.BRServiceAction callback);

    public BRBaseService findService(String pServiceUUID) {
        return mServiceDict.get(pServiceUUID);
    }

    /**
     * The services every robot of this library has; a robot class adds its own to this map.
     */
    public HashMap<String, BRBaseService> buildPeripheralServiceDict(BluetoothLeService pBluetoothLeService) {
        // Services not in this map, such as the battery service that getBluetoothBatteryLevel
        // looks up, are found only when a subclass adds them.
        HashMap<String, BRBaseService> serviceDict = new HashMap<String, BRBaseService>();
        String address = mBluetoothDevice.getAddress();
        serviceDict.put("0000fe00-0000-1000-8000-00805f9b34fb", new BRLEDService(pBluetoothLeService, this, address));
        serviceDict.put("0000fe40-0000-1000-8000-00805f9b34fb", new BRDongleService(pBluetoothLeService, this, address));
        serviceDict.put(BluetoothRobotConstants.NUVOTON_BOOTLOADER_SERVICE.toString(), new BRNuvotonBootloaderService(pBluetoothLeService, this, address));
        return serviceDict;
    }

    /**
     * Gives each service of the map the GATT service that the device offers under its UUID.
     */
    public void didDiscoverServices(List<BluetoothGattService> pServices) {
        // Device services without an entry are ignored, and entries the device does not offer
        // never receive a GATT service.
        for (BluetoothGattService gattService : pServices) {
            BRBaseService service = findService(gattService.getUuid().toString());
            if (service != null) {
                service.setBluetoothService(gattService);
            }
        }
    }

    public void setLEDRGB(byte[] pData) {
        // The cast requires a BRLEDService under this key; an object of another type there throws
        // ClassCastException.
        BRLEDService service = (BRLEDService) findService("0000fe00-0000-1000-8000-00805f9b34fb");
        if (service != null) {
            service.setLEDRGB(pData);
        }
    }

    public void turnDongle(byte[] pData) {
        BRDongleService service = (BRDongleService) findService("0000fe40-0000-1000-8000-00805f9b34fb");
        if (service != null) {
            service.turnDongle(pData);
        }
    }

    public void getBluetoothBatteryLevel() {
        BRBatteryLevelService service = (BRBatteryLevelService) findService("0000180f-0000-1000-8000-00805f9b34fb");
        if (service != null) {
            service.readBatteryLevel();
        }
    }

    public void peripheralDidConnect() {
        kBluetoothRobotState = kBluetoothRobotState_Connected;
    }

    public void peripheralDidDisconnect() {
        kBluetoothRobotState = kBluetoothRobotState_Disconnected;
    }

    /**
     * Called after the operations that the services queued during discovery have completed.
     */
    public void peripheralDidBecomeReady() {
        Log.d(TAG, getName() + " is ready");
    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {
        Object value = event.getNewValue();
        if (BRBaseService.kReceivedData.equals(event.getPropertyName())) {
            didReceiveRobotCommand(RobotCommand.fromBytes((byte[]) value));
        } else if (BRBaseService.kBatteryLevel.equals(event.getPropertyName())) {
            didReceiveBatteryUpdate((Integer) value);
        }
    }

    /**
     * The didReceive hooks below do nothing; subclasses override the ones they need.
     */
    public void didReceiveBatteryUpdate(int batteryLevel) {
    }

    public void didReceiveBluetoothRSSIUpdate(int rssi) {
    }

    public void didReceiveRawCommandData(byte[] data) {
    }

    public void didReceiveRobotCommand(RobotCommand command) {
    }
}
