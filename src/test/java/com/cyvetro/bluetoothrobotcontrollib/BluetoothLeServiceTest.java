/*
 * Checks that BluetoothLeService sends one characteristic write at a time. The Robolectric GATT is
 * wrapped so the fake device records each write but delays its completion. The test sends two
 * writes, then checks that the second goes out only after the first completes.
 */
package com.cyvetro.bluetoothrobotcontrollib;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BluetoothLeServiceTest {

    @Test
    public void aWriteWaitsUntilTheOneBeforeItIsDone() {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("C0:FF:EE:00:00:09");
        BluetoothGattService service = new BluetoothGattService(BluetoothRobotConstants.uuid16(0xffe5), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic send = new BluetoothGattCharacteristic(BluetoothRobotConstants.SEND_DATA_CHARACTERISTIC,
                BluetoothGattCharacteristic.PROPERTY_WRITE, 0);
        service.addCharacteristic(send);
        List<String> written = new ArrayList<>();
        List<Runnable> pendingDone = new ArrayList<>();
        // The interceptor runs when the service connects, and it swaps the service's GATT callback
        // for the delaying one below.
        shadowOf(device).setGattConnectionInterceptor(gatt -> {
            ShadowBluetoothGatt shadowGatt = shadowOf(gatt);
            // The service's own callback is saved so the completion can be passed on to it later.
            BluetoothGattCallback app = shadowGatt.getGattCallback();
            // A device that answers a write only later, as a real one does.
            shadowGatt.setGattCallback(new BluetoothGattCallback() {
                @Override
                public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                    // Records the value at the moment the write reaches the device.
                    written.add(new String(c.getValue()));
                    // The completion is held back instead of being delivered, which keeps the
                    // first write in flight.
                    pendingDone.add(() -> app.onCharacteristicWrite(g, c, status));
                }
            });
        });
        // A do-nothing sendRawCommandData keeps the robot from writing anything of its own during
        // the test.
        BluetoothRobot robot = new BluetoothRobot(device, null, null) {
            @Override
            public void sendRawCommandData(byte[] data, com.cyvetro.bluetoothrobotcontrollib.services.BRBaseService.BRServiceAction callback) {
            }
        };
        BluetoothLeService leService = Robolectric.setupService(BluetoothLeService.class);
        leService.connect(robot);

        leService.writeCharacteristic(send, device.getAddress(), "a".getBytes());
        leService.writeCharacteristic(send, device.getAddress(), "b".getBytes());
        // Only "a" is recorded here, so "b" is still waiting for the first write to finish.
        assertEquals(List.of("a"), written);

        // Delivering the held completion is what lets the service send the queued "b".
        pendingDone.remove(0).run();
        assertEquals(List.of("a", "b"), written);
    }
}
