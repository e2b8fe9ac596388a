/*
 * Stand-in for a Lumi drone, a device that can't be had here. It lives on Robolectric's Bluetooth
 * shadows: it turns the adapter on, answers the app's LE scan with its advert, accepts the GATT
 * connection with the services the robot library uses, and answers reads and written commands
 * from the state it keeps. It records every write it is sent. Connection events, notifications and
 * the completion of writes come from its own "radio" thread, as they come from a binder thread on
 * a phone. Rebooted into DFU mode, it is the Bluetooth module's legacy DFU bootloader.
 */
package com.cyvetro.lumi.host;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.cyvetro.bluetoothrobotcontrollib.BluetoothRobotConstants;
import com.cyvetro.bluetoothrobotcontrollib.firmwareupdate.FirmwareUpdateCommand;
import com.cyvetro.bluetoothrobotcontrollib.lumi.LumiCommandValues;
import com.cyvetro.bluetoothrobotcontrollib.services.nuvotonbootloader.BRNuvotonBootloaderService;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandInLumi {

    private static final int ADVERT_INTERVAL_MS = 100;
    private static final int CONNECTION_INTERVAL_MS = 30;
    /** The Bluetooth module's legacy DFU bootloader: its service, control point and packet characteristic. */
    private static final UUID DFU_SERVICE = UUID.fromString("00001530-1212-efde-1523-785feabcd123");
    private static final UUID DFU_CONTROL_POINT = UUID.fromString("00001531-1212-efde-1523-785feabcd123");
    private static final UUID DFU_PACKET = UUID.fromString("00001532-1212-efde-1523-785feabcd123");
    /** Control point opcodes, and the bootloader's response [DFU_RESPONSE, opcode, status]. */
    private static final byte DFU_START = 0x01;
    private static final byte DFU_RECEIVE_IMAGE = 0x03;
    private static final byte DFU_VALIDATE = 0x04;
    private static final byte DFU_ACTIVATE_AND_RESET = 0x05;
    private static final byte DFU_PACKET_RECEIPT_REQUEST = 0x08;
    private static final byte DFU_RESPONSE = 0x10;
    private static final byte DFU_PACKET_RECEIPT = 0x11;
    private static final byte DFU_SUCCESS = 0x01;
    private static final byte DFU_INVALID_STATE = 0x02;
    private static final byte DFU_DATA_SIZE_EXCEEDS_LIMIT = 0x04;
    /** The version string that a Bluetooth module's firmware image carries, such as "V0.9". */
    private static final Pattern IMAGE_VERSION = Pattern.compile("V\\d+\\.\\d+");
    private static final List<StandInLumi> inRange = new ArrayList<StandInLumi>();
    private static ExecutorService radio = newRadio();

    /** One write the robot received: the characteristic and the bytes. */
    public static class Received {
        public final UUID characteristic;
        public final byte[] value;

        Received(UUID characteristic, byte[] value) {
            this.characteristic = characteristic;
            this.value = value;
        }

        @Override
        public String toString() {
            StringBuilder text = new StringBuilder(characteristic.toString().substring(4, 8) + ":");
            for (byte b : value) {
                text.append(String.format(" %02X", b));
            }
            return text.toString();
        }
    }

    public final String address;
    private final BluetoothDevice device;
    private String name;
    private final int firmwareMajor;
    private final int firmwareMinor;
    private String bleModuleVersion;
    private final List<Received> received = new ArrayList<Received>();
    private final Map<Integer, Integer> customData = new HashMap<Integer, Integer>();
    private int quadcopterStatus;
    private int x;
    private int y;
    private int z;
    private int wallDetectionMode = LumiCommandValues.DETECTION_MODE_OFF;
    /**
     * Nothing here changes this field, so IR signal strength answers are always 80, unlike a real
     * drone, which reports a measured value.
     */
    private int irSignalStrength = 80;
    private int calibrationResult = 1;
    /**
     * The battery level read from the battery service stays 0x40 throughout, as no code here
     * changes it, whereas a real drone's level falls as it flies.
     */
    private int batteryLevel = 0x40;
    private boolean dfuMode;
    private boolean connected;
    private BluetoothGatt gatt;
    private BluetoothGattCallback appCallback;
    private BluetoothGattCharacteristic receiveData;
    private BluetoothGattCharacteristic ispStatus;
    private BluetoothGattCharacteristic flashModeValue;
    private int flashMode = FirmwareUpdateCommand.kISPFlashModeValue.kISPFlashMode_Aprom.getValue();
    private final ByteArrayOutputStream ispCommand = new ByteArrayOutputStream();
    private final ByteArrayOutputStream firmware = new ByteArrayOutputStream();
    private int firmwareLength = -1;
    private int firmwareChecksum;
    private int firmwareWrites;
    private boolean firmwareChecksumFails;
    private BluetoothGattCharacteristic dfuControlPoint;
    private boolean dfuAwaitingSizes;
    private int dfuImageSize = -1;
    private int dfuPacketsPerReceipt;
    private int dfuPackets;
    private final ByteArrayOutputStream dfuImage = new ByteArrayOutputStream();
    private boolean dfuRepeatsPacket;
    private final Handler main = new Handler(Looper.getMainLooper());

    private StandInLumi(String name, String address, int firmwareMajor, int firmwareMinor, String bleModuleVersion) {
        this.name = name;
        this.address = address;
        this.firmwareMajor = firmwareMajor;
        this.firmwareMinor = firmwareMinor;
        this.bleModuleVersion = bleModuleVersion;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setType(BluetoothDevice.DEVICE_TYPE_LE);
        shadowOf(device).setGattConnectionInterceptor(this::acceptConnection);
    }

    /**
     * Brings a robot into range: it advertises from now on to every LE scan of the app.
     */
    public static StandInLumi enterRange(String name, String address, int firmwareMajor, int firmwareMinor, String bleModuleVersion) {
        StandInLumi lumi = new StandInLumi(name, address, firmwareMajor, firmwareMinor, bleModuleVersion);
        synchronized (inRange) {
            inRange.add(lumi);
        }
        lumi.main.post(lumi::advertise);
        return lumi;
    }

    public static List<StandInLumi> inRange() {
        synchronized (inRange) {
            return new ArrayList<StandInLumi>(inRange);
        }
    }

    /**
     * Takes every robot out of range and waits for what the radio still has to send.
     */
    public static void leaveRange() {
        synchronized (inRange) {
            for (StandInLumi lumi : inRange) {
                lumi.main.removeCallbacksAndMessages(null);
            }
            inRange.clear();
        }
        awaitRadio();
        radio = newRadio();
    }

    /** Waits until the radio has sent all that is queued. */
    public static void awaitRadio() {
        ExecutorService old = radio;
        old.shutdown();
        try {
            old.awaitTermination(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (old == radio) {
            radio = newRadio();
        }
    }

    private static ExecutorService newRadio() {
        return Executors.newSingleThreadExecutor(runnable -> {
            Thread thread = new Thread(runnable, "stand-in radio");
            thread.setDaemon(true);
            return thread;
        });
    }

    public synchronized List<Received> takeReceived() {
        List<Received> taken = new ArrayList<Received>(received);
        received.clear();
        return taken;
    }

    /** The commands written to the robot's send-data characteristic, as hex text. */
    public List<String> takeCommands() {
        List<String> commands = new ArrayList<String>();
        for (Received r : takeReceived()) {
            if (r.characteristic.equals(BluetoothRobotConstants.SEND_DATA_CHARACTERISTIC)) {
                commands.add(r.toString().substring(6));
            }
        }
        return commands;
    }

    public synchronized void setCalibrationResult(int result) {
        calibrationResult = result;
    }

    public synchronized int customData(int key) {
        Integer value = customData.get(key);
        return value == null ? 0xFF : value;
    }

    public synchronized void setCustomData(int key, int value) {
        customData.put(key, value);
    }

    /** The firmware the robot's bootloader holds in its cache from the last update. */
    public synchronized byte[] cachedFirmware() {
        return firmware.toByteArray();
    }

    /** The radio hands the next image packet of a module update to the DFU bootloader twice. */
    public synchronized void repeatNextDfuPacket() {
        dfuRepeatsPacket = true;
    }

    /** From now on the bootloader finds the checksum of the firmware it is sent wrong. */
    public synchronized void failFirmwareChecksum() {
        firmwareChecksumFails = true;
    }

    public synchronized String getName() {
        return name;
    }

    public synchronized boolean isConnected() {
        return connected;
    }

    public synchronized boolean isFlying() {
        return quadcopterStatus == 1;
    }

    /**
     * Sends a message the robot pushes by itself, such as the first sonar [0x37] or an error
     * [0x0F, code].
     */
    public void push(byte... message) {
        notifyApp(message);
    }

    private synchronized byte[] advert() {
        byte[] nameBytes = name.getBytes(StandardCharsets.UTF_8);
        int productId = dfuMode ? LumiCommandValues.LUMI_BLUETOOTH_DFU_PRODUCT_ID : LumiCommandValues.LUMI_BLUETOOTH_PRODUCT_ID;
        ByteBuffer advert = ByteBuffer.allocate(3 + 2 + nameBytes.length + 5);
        advert.put(new byte[]{2, 0x01, 0x06});
        advert.put((byte) (nameBytes.length + 1)).put((byte) 0x09).put(nameBytes);
        advert.put(new byte[]{4, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) productId});
        return advert.array();
    }

    private void advertise() {
        if (!isConnected()) {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
                // Each advert reaches the app's scan callbacks directly, always with an RSSI of
                // -50, every 100 ms while unconnected, unlike a real radio, where the RSSI varies
                // with distance and adverts can be missed.
                callback.onLeScan(device, -50, advert());
            }
        }
        main.postDelayed(this::advertise, ADVERT_INTERVAL_MS);
    }

    private static BluetoothGattService service(int uuid, Object... characteristics) {
        return service(BluetoothRobotConstants.uuid16(uuid), characteristics);
    }

    private static BluetoothGattService service(UUID uuid, Object... characteristics) {
        BluetoothGattService service = new BluetoothGattService(uuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (Object characteristic : characteristics) {
            service.addCharacteristic((BluetoothGattCharacteristic) characteristic);
        }
        return service;
    }

    private static BluetoothGattCharacteristic characteristic(UUID uuid, int properties, byte[] value) {
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid, properties, 0);
        characteristic.setValue(value);
        if ((properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
            characteristic.addDescriptor(new BluetoothGattDescriptor(BluetoothRobotConstants.CLIENT_CHARACTERISTIC_CONFIG,
                    BluetoothGattDescriptor.PERMISSION_WRITE));
        }
        return characteristic;
    }

    private static BluetoothGattCharacteristic writable(UUID uuid) {
        return characteristic(uuid,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, null);
    }

    private synchronized void acceptConnection(BluetoothGatt newGatt) {
        ShadowBluetoothGatt shadowGatt = shadowOf(newGatt);
        int read = BluetoothGattCharacteristic.PROPERTY_READ;
        List<BluetoothGattService> services = new ArrayList<BluetoothGattService>();
        if (dfuMode) {
            // The module's DFU bootloader offers the DFU service alone.
            dfuControlPoint = characteristic(DFU_CONTROL_POINT,
                    BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY, null);
            services.add(service(DFU_SERVICE, dfuControlPoint,
                    characteristic(DFU_PACKET, BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, null)));
            shadowGatt.allowCharacteristicNotification(dfuControlPoint);
        } else {
            receiveData = characteristic(BluetoothRobotConstants.RECEIVE_DATA_CHARACTERISTIC, BluetoothGattCharacteristic.PROPERTY_NOTIFY, null);
            ispStatus = characteristic(BluetoothRobotConstants.NUVOTON_ISP_STATUS_CHARACTERISTIC, BluetoothGattCharacteristic.PROPERTY_NOTIFY, null);
            flashModeValue = characteristic(BluetoothRobotConstants.NUVOTON_FLASH_MODE_CHARACTERISTIC, read, new byte[]{(byte) flashMode});
            byte[] systemId = address.replace(":", "").substring(0, 8).getBytes(StandardCharsets.US_ASCII);
            services.add(service(0x180f, characteristic(BluetoothRobotConstants.BATTERY_LEVEL_CHARACTERISTIC, read, new byte[]{(byte) batteryLevel})));
            services.add(service(0x180a,
                    characteristic(BluetoothRobotConstants.SOFTWARE_REVISION_CHARACTERISTIC, read, bleModuleVersion.getBytes(StandardCharsets.US_ASCII)),
                    characteristic(BluetoothRobotConstants.SYSTEM_ID_CHARACTERISTIC, read, systemId)));
            services.add(service(0xffe5, writable(BluetoothRobotConstants.SEND_DATA_CHARACTERISTIC)));
            services.add(service(0xffe0, receiveData));
            services.add(service(0xff90, writable(BluetoothRobotConstants.DEVICE_NAME_CHARACTERISTIC)));
            services.add(service(0xff10,
                    characteristic(BluetoothRobotConstants.ACTIVATION_STATUS_CHARACTERISTIC, read, new byte[]{(byte) customData(0x06)}),
                    writable(BluetoothRobotConstants.REBOOT_MODE_CHARACTERISTIC)));
            services.add(service(0xfe00, writable(BluetoothRobotConstants.uuid16(0xfe01))));
            services.add(service(0xfe40, writable(BluetoothRobotConstants.uuid16(0xfe41))));
            services.add(service(BluetoothRobotConstants.NUVOTON_BOOTLOADER_SERVICE, writable(BluetoothRobotConstants.NUVOTON_ISP_COMMAND_CHARACTERISTIC),
                    writable(BluetoothRobotConstants.NUVOTON_FIRMWARE_DATA_CHARACTERISTIC), flashModeValue, ispStatus));
            shadowGatt.allowCharacteristicNotification(receiveData);
            shadowGatt.allowCharacteristicNotification(ispStatus);
        }
        for (BluetoothGattService service : services) {
            shadowGatt.addDiscoverableService(service);
        }
        gatt = newGatt;
        appCallback = shadowGatt.getGattCallback();
        shadowGatt.setGattCallback(new Radio(appCallback));
        // Every connection attempt is accepted and reported as connected from the radio thread,
        // with no timeout or failure such as a real link can have.
        radio.execute(() -> shadowGatt.notifyConnection(address));
    }

    private void notifyApp(byte[] message) {
        notifyApp(receiveData, message);
    }

    private void notifyApp(final BluetoothGattCharacteristic characteristic, final byte[] message) {
        radio.execute(() -> {
            BluetoothGatt currentGatt;
            BluetoothGattCallback callback;
            synchronized (StandInLumi.this) {
                if (!connected || characteristic == null) {
                    return;
                }
                currentGatt = gatt;
                callback = appCallback;
                characteristic.setValue(message);
            }
            callback.onCharacteristicChanged(currentGatt, characteristic);
        });
    }

    private synchronized void disconnectByRobot() {
        final BluetoothGatt currentGatt = gatt;
        radio.execute(() -> shadowOf(currentGatt).notifyDisconnection(address));
    }

    /**
     * Sits between the shadow GATT and the app's callback: it keeps the connection state and
     * handles every write, telling the app that the write is done before anything it brings about.
     */
    private class Radio extends BluetoothGattCallback {
        private final BluetoothGattCallback app;

        Radio(BluetoothGattCallback app) {
            this.app = app;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            synchronized (StandInLumi.this) {
                connected = newState == android.bluetooth.BluetoothProfile.STATE_CONNECTED;
            }
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            app.onCharacteristicRead(g, c, status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
            app.onCharacteristicChanged(g, c);
        }

        /** The robot's answer to a descriptor write comes with the next connection event. */
        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            radio.execute(() -> {
                try {
                    Thread.sleep(CONNECTION_INTERVAL_MS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                app.onDescriptorWrite(g, d, status);
            });
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt g, int rssi, int status) {
            app.onReadRemoteRssi(g, rssi, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            byte[] value = c.getValue().clone();
            // Writes are handled in the order they are made, also a write that the app makes on the
            // radio as it hears that the one before is done.
            synchronized (StandInLumi.this) {
                received.add(new Received(c.getUuid(), value));
                radio.execute(() -> app.onCharacteristicWrite(g, c, status));
                handleWrite(c.getUuid(), value);
            }
        }
    }

    private synchronized void handleWrite(UUID characteristic, byte[] value) {
        if (characteristic.equals(BluetoothRobotConstants.SEND_DATA_CHARACTERISTIC)) {
            handleCommand(value);
        } else if (characteristic.equals(BluetoothRobotConstants.DEVICE_NAME_CHARACTERISTIC)) {
            name = new String(value, StandardCharsets.UTF_8);
        } else if (characteristic.equals(BluetoothRobotConstants.REBOOT_MODE_CHARACTERISTIC) && value[0] == BluetoothRobotConstants.kDFURebootMode.kDeviceDFUMode.getValue()) {
            dfuMode = true;
            disconnectByRobot();
        } else if (characteristic.equals(BluetoothRobotConstants.NUVOTON_ISP_COMMAND_CHARACTERISTIC)) {
            handleIspText(value);
        } else if (characteristic.equals(BluetoothRobotConstants.NUVOTON_FIRMWARE_DATA_CHARACTERISTIC)) {
            handleFirmwareData(value);
        } else if (characteristic.equals(DFU_CONTROL_POINT)) {
            handleDfuControl(value);
        } else if (characteristic.equals(DFU_PACKET)) {
            handleDfuPacket(value);
        }
    }

    private void notifyDfuResponse(byte opcode, byte status) {
        notifyApp(dfuControlPoint, new byte[]{DFU_RESPONSE, opcode, status});
    }

    /** The DFU bootloader's control point, as the legacy DFU protocol has it. */
    private void handleDfuControl(byte[] command) {
        if (command[0] == DFU_START) {
            // The sizes of the soft device, bootloader and application images follow on the packet characteristic.
            dfuAwaitingSizes = true;
        } else if (command[0] == DFU_PACKET_RECEIPT_REQUEST) {
            dfuPacketsPerReceipt = (command[1] & 0xFF) | (command[2] & 0xFF) << 8;
        } else if (command[0] == DFU_RECEIVE_IMAGE) {
            dfuImage.reset();
            dfuPackets = 0;
        } else if (command[0] == DFU_VALIDATE) {
            notifyDfuResponse(DFU_VALIDATE, dfuImage.size() == dfuImageSize ? DFU_SUCCESS : DFU_INVALID_STATE);
        } else if (command[0] == DFU_ACTIVATE_AND_RESET) {
            // The module restarts into the new image, which reports the version it carries.
            Matcher version = IMAGE_VERSION.matcher(new String(dfuImage.toByteArray(), StandardCharsets.ISO_8859_1));
            if (version.find()) {
                bleModuleVersion = version.group();
            }
            dfuMode = false;
            dfuImageSize = -1;
            disconnectByRobot();
        }
    }

    private void handleDfuPacket(byte[] data) {
        if (dfuAwaitingSizes) {
            dfuAwaitingSizes = false;
            // Only the application size, the third little-endian int at offset 8, is kept, so the
            // image is expected to hold the application alone; a real legacy DFU bootloader also
            // counts the soft device and bootloader sizes it is sent.
            dfuImageSize = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).getInt(8);
            notifyDfuResponse(DFU_START, DFU_SUCCESS);
            return;
        }
        if (dfuImageSize < 0 || dfuImage.size() >= dfuImageSize) {
            return;
        }
        dfuImage.write(data, 0, data.length);
        if (dfuRepeatsPacket) {
            dfuRepeatsPacket = false;
            dfuImage.write(data, 0, data.length);
        }
        dfuPackets++;
        if (dfuImage.size() >= dfuImageSize) {
            notifyDfuResponse(DFU_RECEIVE_IMAGE, dfuImage.size() == dfuImageSize ? DFU_SUCCESS : DFU_DATA_SIZE_EXCEEDS_LIMIT);
        } else if (dfuPacketsPerReceipt > 0 && dfuPackets % dfuPacketsPerReceipt == 0) {
            notifyApp(dfuControlPoint, ByteBuffer.allocate(5).order(ByteOrder.LITTLE_ENDIAN).put(DFU_PACKET_RECEIPT).putInt(dfuImage.size()).array());
        }
    }

    private void handleCommand(byte[] command) {
        byte cmd = command[0];
        if (cmd == LumiCommandValues.kGetCustomUserDataCommands) {
            notifyApp(new byte[]{cmd, command[1], (byte) customData(command[1] & 0xFF)});
        } else if (cmd == LumiCommandValues.kSetCustomUserDataCommands) {
            customData.put(command[1] & 0xFF, command[2] & 0xFF);
        } else if (cmd == LumiCommandValues.kGetFirmwareVersionCommands) {
            notifyApp(new byte[]{cmd, (byte) firmwareMajor, (byte) firmwareMinor});
        } else if (cmd == LumiCommandValues.kLumiQuadcopterStatusCommands) {
            notifyApp(new byte[]{cmd, (byte) quadcopterStatus});
        } else if (cmd == LumiCommandValues.kLandOrTakeOffCommands) {
            quadcopterStatus = command[1] == LumiCommandValues.COMMAND_TAKE_OFF ? 1 : 0;
            z = quadcopterStatus == 1 ? command[2] : 0;
        } else if (cmd == LumiCommandValues.kLumiEmergencyStopCommands) {
            quadcopterStatus = 0;
            z = 0;
        } else if (cmd == LumiCommandValues.kSetPositionCommands) {
            x = command[1];
            y = command[2];
            z = command[3];
        } else if (cmd == LumiCommandValues.kGetPositionCommands) {
            notifyApp(new byte[]{cmd, (byte) x, (byte) y, (byte) z});
        } else if (cmd == LumiCommandValues.kSetWallDetectionModeCommands) {
            wallDetectionMode = command[1];
        } else if (cmd == LumiCommandValues.kGetWallDetectionModeCommands) {
            notifyApp(new byte[]{cmd, (byte) wallDetectionMode});
        } else if (cmd == LumiCommandValues.kGetIRSignalStrengthCommands) {
            notifyApp(new byte[]{cmd, (byte) irSignalStrength});
        } else if (cmd == LumiCommandValues.kLumiCalibrateCommands) {
            notifyApp(new byte[]{cmd, (byte) calibrationResult});
        }
    }

    private void setFlashMode(int mode) {
        flashMode = mode;
        flashModeValue.setValue(new byte[]{(byte) mode});
    }

    private void notifyIspStatus(byte kind, byte... value) {
        ByteBuffer status = ByteBuffer.allocate(1 + value.length).put(kind).put(value);
        notifyApp(ispStatus, status.array());
    }

    /** ISP commands come as the Base64 text of 136-byte FirmwareUpdateCommand packets. */
    private void handleIspText(byte[] text) {
        ispCommand.write(text, 0, text.length);
        if (ispCommand.size() < 184) {
            return;
        }
        ByteBuffer packet = ByteBuffer.wrap(Base64.decode(ispCommand.toByteArray(), Base64.NO_WRAP)).order(ByteOrder.LITTLE_ENDIAN);
        ispCommand.reset();
        int cmd = packet.getInt(0);
        if (cmd == FirmwareUpdateCommand.kISPCmdValue.kISPCmd_RunLdrom.getValue()) {
            setFlashMode(FirmwareUpdateCommand.kISPFlashModeValue.kISPFlashMode_Ldrom.getValue());
        } else if (cmd == FirmwareUpdateCommand.kISPCmdValue.kISPCmd_RunAprom.getValue()) {
            setFlashMode(FirmwareUpdateCommand.kISPFlashModeValue.kISPFlashMode_Aprom.getValue());
        } else if (cmd == FirmwareUpdateCommand.kISPCmdValue.kISPCmd_UpdateAprom.getValue()) {
            if (flashMode != FirmwareUpdateCommand.kISPFlashModeValue.kISPFlashMode_Ldrom.getValue()) {
                notifyIspStatus(BluetoothRobotConstants.kNuvotonStatus_Complete,
                        BluetoothRobotConstants.nuvotonFirmwareCompleteStatus.kNuvotonFirmwareCompleteStatus_UpdateFailure.getValue());
                return;
            }
            firmwareLength = packet.getInt(12);
            firmwareChecksum = packet.getInt(16);
            firmware.reset();
            firmwareWrites = 0;
            notifyIspStatus(BluetoothRobotConstants.kNuvotonStatus_Data,
                    BluetoothRobotConstants.nuvotonFirmwareStatus.kNuvotonFirmwareStatus_HeaderOK.getValue());
        }
    }

    private void handleFirmwareData(byte[] data) {
        if (firmwareLength < 0) {
            return;
        }
        firmware.write(data, 0, data.length);
        firmwareWrites++;
        if (firmware.size() < firmwareLength) {
            if (firmwareWrites % BRNuvotonBootloaderService.kPacketsPerBatch == 0) {
                notifyIspStatus(BluetoothRobotConstants.kNuvotonStatus_Data,
                        BluetoothRobotConstants.nuvotonFirmwareStatus.kNuvotonFirmwareStatus_NextPacket.getValue());
            }
            return;
        }
        int length = firmwareLength;
        firmwareLength = -1;
        if (firmwareChecksumFails || FirmwareUpdateCommand.calculateChecksumForData(firmware.toByteArray(), true) != firmwareChecksum) {
            notifyIspStatus(BluetoothRobotConstants.kNuvotonStatus_Complete,
                    BluetoothRobotConstants.nuvotonFirmwareCompleteStatus.kNuvotonFirmwareCompleteStatus_BadFirmwareData.getValue());
            return;
        }
        notifyIspStatus(BluetoothRobotConstants.kNuvotonStatus_Data,
                BluetoothRobotConstants.nuvotonFirmwareStatus.kNuvotonFirmwareStatus_DataOK.getValue());
        notifyIspStatus(BluetoothRobotConstants.kNuvotonStatus_ToChip,
                ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(length).array());
        setFlashMode(FirmwareUpdateCommand.kISPFlashModeValue.kISPFlashMode_Aprom.getValue());
        notifyIspStatus(BluetoothRobotConstants.kNuvotonStatus_Complete,
                BluetoothRobotConstants.nuvotonFirmwareCompleteStatus.kNuvotonFirmwareCompleteStatus_Success.getValue());
    }
}
