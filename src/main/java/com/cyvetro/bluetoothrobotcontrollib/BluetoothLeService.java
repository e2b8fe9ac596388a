/*
 * Public read, write, notification and RSSI calls never touch GATT directly: each wraps its call
 * in a GattOperation and enqueues it on the Connection for the given address. The completion
 * callbacks for reads, writes, descriptor writes and RSSI call runNextOperation to start the next
 * one. Every callback finds its Connection by the device address of the BluetoothGatt it receives.
 * It then hands values to the robot service whose UUID matches the characteristic's GATT service,
 * and reports connect, disconnect, discovery and RSSI to the robot. An address must have gone
 * through connect before any operation for it is accepted.
 */
package com.cyvetro.bluetoothrobotcontrollib;

import android.app.Service;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.cyvetro.bluetoothrobotcontrollib.services.BRBaseService;

import java.util.HashMap;
import java.util.LinkedList;

/**
 * The bound service that holds one GATT connection per robot address. It routes each GATT
 * callback to the robot and to the robot's service that owns the characteristic, and it runs one
 * GATT operation at a time per connection, because the Bluetooth stack drops an operation that
 * starts before the previous one has completed.
 */
public class BluetoothLeService extends Service {

    private static final String TAG = "BluetoothLeService";

    /**
     * Returned by onBind; a client casts the IBinder to this class and calls getService to reach
     * this instance directly, as BluetoothRobot does in its ServiceConnection.
     */
    public class LocalBinder extends Binder {
        public BluetoothLeService getService() {
            return BluetoothLeService.this;
        }
    }

    /**
     * Starts one GATT operation; returns false when it could not start, so no callback follows.
     */
    private interface GattOperation {
        boolean start(BluetoothGatt gatt);
    }

    /**
     * Per-address state. gatt stays null until connectGatt returns a handle. operations and busy
     * are read and written only while holding this object's monitor. busy is true from the moment
     * an operation is queued on an idle connection until the queue is found empty.
     */
    private static class Connection {
        BluetoothGatt gatt;
        BluetoothRobot robot;
        final LinkedList<GattOperation> operations = new LinkedList<GattOperation>();
        boolean busy;
    }

    private final IBinder mBinder = new LocalBinder();
    /**
     * Keyed by the device address string; every access holds this map's monitor, and entries are
     * removed only by close.
     */
    private final HashMap<String, Connection> mConnections = new HashMap<String, Connection>();

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * An existing entry keeps its GATT handle, which is asked to reconnect; otherwise a new handle
     * is opened with autoConnect false and mGattCallback receiving all events. Returns false when
     * connectGatt gives null. The entry then stays with a null gatt, so enqueue rejects operations
     * for it.
     */
    public boolean connect(BluetoothRobot pRobot) {
        String address = pRobot.getBluetoothDevice().getAddress();
        Connection connection;
        synchronized (mConnections) {
            connection = mConnections.get(address);
            if (connection == null) {
                connection = new Connection();
                mConnections.put(address, connection);
            }
        }
        // The robot set last for an address is the one every later callback reports to.
        connection.robot = pRobot;
        if (connection.gatt != null) {
            return connection.gatt.connect();
        }
        connection.gatt = pRobot.getBluetoothDevice().connectGatt(this, false, mGattCallback);
        return connection.gatt != null;
    }

    /**
     * Only asks the stack to disconnect; the entry is removed when onConnectionStateChange later
     * reports STATE_DISCONNECTED and calls close.
     */
    public void disconnect(String pAddress) {
        Connection connection = getConnection(pAddress);
        if (connection != null && connection.gatt != null) {
            connection.gatt.disconnect();
        }
    }

    /**
     * The entry is removed before the handle is closed, so callbacks that still arrive find no
     * Connection and are ignored; queued operations are discarded with it.
     */
    public void close(String pAddress) {
        Connection connection;
        synchronized (mConnections) {
            connection = mConnections.remove(pAddress);
        }
        if (connection != null && connection.gatt != null) {
            connection.gatt.close();
        }
    }

    public void readCharacteristic(final BluetoothGattCharacteristic pCharacteristic, String pAddress) {
        enqueue(pAddress, new GattOperation() {
            @Override
            public boolean start(BluetoothGatt gatt) {
                return gatt.readCharacteristic(pCharacteristic);
            }
        });
    }

    /**
     * The value is set when the operation starts, not when it is queued, so two queued writes to
     * the same characteristic object each send their own data.
     */
    public void writeCharacteristic(final BluetoothGattCharacteristic pCharacteristic, String pAddress, final byte[] pData) {
        enqueue(pAddress, new GattOperation() {
            @Override
            public boolean start(BluetoothGatt gatt) {
                pCharacteristic.setValue(pData);
                return gatt.writeCharacteristic(pCharacteristic);
            }
        });
    }

    /**
     * Turns notifications on or off locally, then writes the client characteristic configuration
     * descriptor (2902) so that the device sends them.
     */
    public void setCharacteristicNotification(final BluetoothGattCharacteristic pCharacteristic, String pAddress, final boolean pEnabled) {
        enqueue(pAddress, new GattOperation() {
            @Override
            public boolean start(BluetoothGatt gatt) {
                // Only the descriptor write below produces a callback (onDescriptorWrite) that
                // advances the queue. When the descriptor is missing, returning false makes
                // runNextOperation go on instead of waiting for a callback that will never come.
                gatt.setCharacteristicNotification(pCharacteristic, pEnabled);
                BluetoothGattDescriptor descriptor = pCharacteristic.getDescriptor(BluetoothRobotConstants.CLIENT_CHARACTERISTIC_CONFIG);
                if (descriptor == null) {
                    return false;
                }
                descriptor.setValue(pEnabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                        : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                return gatt.writeDescriptor(descriptor);
            }
        });
    }

    public void readRemoteRssi(String pAddress) {
        enqueue(pAddress, new GattOperation() {
            @Override
            public boolean start(BluetoothGatt gatt) {
                return gatt.readRemoteRssi();
            }
        });
    }

    private Connection getConnection(String pAddress) {
        synchronized (mConnections) {
            return mConnections.get(pAddress);
        }
    }

    /**
     * Operations for an address without a connection or GATT handle are dropped with a warning.
     * Only the caller that finds the connection idle starts the queue; all others just append, and
     * their operation runs after the callbacks of the ones before it.
     */
    private void enqueue(String pAddress, GattOperation pOperation) {
        Connection connection = getConnection(pAddress);
        if (connection == null || connection.gatt == null) {
            Log.w(TAG, "Not connected to " + pAddress);
            return;
        }
        boolean start;
        synchronized (connection) {
            connection.operations.add(pOperation);
            // Example: on an idle connection the first read sees busy false, sets it and starts; a
            // write enqueued while that read waits sees busy true and is only appended.
            start = !connection.busy;
            connection.busy = true;
        }
        if (start) {
            runNextOperation(connection);
        }
    }

    /**
     * Runs queued operations until one has started and waits for its callback.
     */
    private void runNextOperation(Connection pConnection) {
        // Operations whose start returns false are skipped at once, since no callback follows
        // them. The loop ends when one has started, leaving busy true, or when the queue is empty.
        // At that point busy is cleared under the same lock enqueue uses, so an operation appended
        // at that moment still gets started by its own enqueue call.
        while (true) {
            GattOperation operation;
            synchronized (pConnection) {
                operation = pConnection.operations.poll();
                if (operation == null) {
                    pConnection.busy = false;
                    return;
                }
            }
            if (operation.start(pConnection.gatt)) {
                return;
            }
        }
    }

    private Connection getConnection(BluetoothGatt pGatt) {
        return getConnection(pGatt.getDevice().getAddress());
    }

    /**
     * The robot service is looked up by the UUID string of the characteristic's parent GATT
     * service; characteristics of services missing from the robot's map are ignored.
     */
    private void didUpdateValue(BluetoothGatt pGatt, BluetoothGattCharacteristic pCharacteristic) {
        Connection connection = getConnection(pGatt);
        if (connection != null) {
            BRBaseService service = connection.robot.findService(pCharacteristic.getService().getUuid().toString());
            if (service != null) {
                service.didUpdateValueForCharacteristic(pCharacteristic);
            }
        }
    }

    /**
     * One callback object shared by all connections; each method finds its Connection through the
     * gatt argument.
     */
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            Connection connection = getConnection(gatt);
            if (connection == null) {
                return;
            }
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                Log.i(TAG, "Connected to " + gatt.getDevice().getAddress());
                connection.robot.peripheralDidConnect();
                // Discovery is started here directly rather than through the queue; its result
                // arrives in onServicesDiscovered.
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                Log.i(TAG, "Disconnected from " + gatt.getDevice().getAddress());
                // Closing before the robot's hook runs means a connect called from
                // peripheralDidDisconnect finds no entry and opens a fresh GATT handle.
                close(gatt.getDevice().getAddress());
                connection.robot.peripheralDidDisconnect();
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            final Connection connection = getConnection(gatt);
            // On a failed discovery the robot is not given the services and
            // peripheralDidBecomeReady is never called.
            if (connection == null || status != BluetoothGatt.GATT_SUCCESS) {
                return;
            }
            connection.robot.didDiscoverServices(gatt.getServices());
            // Runs after the notifications that the services asked for are enabled.
            enqueue(gatt.getDevice().getAddress(), new GattOperation() {
                @Override
                public boolean start(BluetoothGatt gatt) {
                    connection.robot.peripheralDidBecomeReady();
                    // Returning false means no callback is awaited, so the queue moves straight on
                    // after the hook has run.
                    return false;
                }
            });
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // A failed read delivers no value but still advances the queue.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                didUpdateValue(gatt, characteristic);
            }
            operationDone(gatt);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Notifications are not queued operations, so they do not call operationDone.
            didUpdateValue(gatt, characteristic);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // The write status is not checked; any result lets the next operation start.
            operationDone(gatt);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            operationDone(gatt);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            Connection connection = getConnection(gatt);
            if (connection != null && status == BluetoothGatt.GATT_SUCCESS) {
                connection.robot.didReceiveBluetoothRSSIUpdate(rssi);
            }
            operationDone(gatt);
        }

        // Callbacks for an address that has already been closed find no Connection and start
        // nothing.
        private void operationDone(BluetoothGatt gatt) {
            Connection connection = getConnection(gatt);
            if (connection != null) {
                runNextOperation(connection);
            }
        }
    };
}
