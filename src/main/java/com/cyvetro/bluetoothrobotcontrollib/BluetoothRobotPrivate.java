/*
 * Each public method looks up one service by its UUID key and issues a read or write on it. The
 * answers come back as property change events, which propertyChange stores in the public fields or
 * forwards to the didReceive hooks; names it does not handle go to BluetoothRobot.
 * readNuvotonChipStatus_im is the one blocking call: it waits on a latch that the chip status
 * event counts down.
 */
package com.cyvetro.bluetoothrobotcontrollib;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

import com.cyvetro.bluetoothrobotcontrollib.BluetoothRobotConstants.nuvotonBootloaderMode;
import com.cyvetro.bluetoothrobotcontrollib.BluetoothRobotConstants.nuvotonFirmwareCompleteStatus;
import com.cyvetro.bluetoothrobotcontrollib.BluetoothRobotConstants.nuvotonFirmwareStatus;
import com.cyvetro.bluetoothrobotcontrollib.services.BRBaseService;
import com.cyvetro.bluetoothrobotcontrollib.services.BRDeviceInformationService;
import com.cyvetro.bluetoothrobotcontrollib.services.BRModuleParametersService;
import com.cyvetro.bluetoothrobotcontrollib.services.BRSettingService;
import com.cyvetro.bluetoothrobotcontrollib.services.nuvotonbootloader.BRNuvotonBootloaderService;
import com.cyvetro.bluetoothrobotcontrollib.util.AdRecord;

import java.beans.PropertyChangeEvent;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * What a robot does with its Bluetooth module itself: the module's version and settings, product
 * activation, and the firmware updates of the robot's chip (through the module's Nuvoton
 * bootloader) and of the module (Nordic DFU).
 */
public abstract class BluetoothRobotPrivate extends BluetoothRobot {

    private static final String TAG = "BluetoothRobotPrivate";

    public static final byte kActivation_FactoryDefault = 0x00;
    public static final byte kActivation_Activate = 0x01;
    public static final byte kActivation_ActivationSentToFlurry = 0x02;

    /**
     * The software revision of the Bluetooth module, such as "V0.9"; null until it is read.
     */
    public String bleModuleSoftwareVersion;
    /**
     * Upper-case hex of the system id bytes; null until it is read.
     */
    public String bleModuleSystemID;
    /**
     * True when the module offers the bootloader that updates the robot's chip.
     */
    public boolean isDFUSupported;
    public byte toyActivationStatus = kActivation_FactoryDefault;

    /**
     * Updated by every chip status event, and returned by readNuvotonChipStatus_im even when no
     * answer arrives.
     */
    private nuvotonBootloaderMode mNuvotonChipStatus = nuvotonBootloaderMode.kNuvotonAppMode;
    /**
     * The latch of the most recent readNuvotonChipStatus_im call; each call replaces it.
     */
    private CountDownLatch mNuvotonChipStatusRead;

    public BluetoothRobotPrivate(BluetoothDevice pBluetoothDevice, List<AdRecord> pScanRecords, BluetoothLeService pBluetoothLeService) {
        super(pBluetoothDevice, pScanRecords, pBluetoothLeService);
    }

    /**
     * True only when the map has the bootloader service and that service reports isDiscovered, so
     * the result depends on when this is called.
     */
    public void checkDFU() {
        BRBaseService service = findService(BluetoothRobotConstants.NUVOTON_BOOTLOADER_SERVICE.toString());
        isDFUSupported = service != null && service.isDiscovered();
    }

    public void getBluetoothModuleSoftwareVersion() {
        // The base map has no entry under this key, so this finds a service only when a subclass
        // adds one; the same holds for the setting and module parameter keys below.
        BRDeviceInformationService service = (BRDeviceInformationService) findService("0000180a-0000-1000-8000-00805f9b34fb");
        if (service != null) {
            service.readSoftwareVersion();
        }
    }

    public void getBluetoothModuleSystemID() {
        BRDeviceInformationService service = (BRDeviceInformationService) findService("0000180a-0000-1000-8000-00805f9b34fb");
        if (service != null) {
            service.readSystemID();
        }
    }

    public void getProductActivationStatus() {
        BRSettingService service = (BRSettingService) findService("0000ff10-0000-1000-8000-00805f9b34fb");
        if (service != null) {
            service.readActivationStatus();
        }
    }

    public void setBluetoothDeviceName(String pName) {
        BRModuleParametersService service = (BRModuleParametersService) findService("0000ff90-0000-1000-8000-00805f9b34fb");
        if (service != null) {
            service.setDeviceName(pName);
        }
    }

    /**
     * Asks the module to reboot into the given mode; in DFU mode it drops the connection and
     * advertises as a DFU-mode robot.
     */
    public void nordicRebootToMode(byte pMode) {
        BRSettingService service = (BRSettingService) findService("0000ff10-0000-1000-8000-00805f9b34fb");
        if (service != null) {
            service.rebootToMode(pMode);
        }
    }

    private BRNuvotonBootloaderService getNuvotonBootloaderService() {
        return (BRNuvotonBootloaderService) findService(BluetoothRobotConstants.NUVOTON_BOOTLOADER_SERVICE.toString());
    }

    /**
     * Reads the chip's mode and waits for the answer, up to 2 seconds; the last known mode is
     * returned when none comes.
     */
    public nuvotonBootloaderMode readNuvotonChipStatus_im() {
        // Without the bootloader service, the stored mode is returned at once without a read.
        BRNuvotonBootloaderService service = getNuvotonBootloaderService();
        if (service != null) {
            CountDownLatch read = new CountDownLatch(1);
            mNuvotonChipStatusRead = read;
            service.readChipStatus();
            try {
                // Blocks the calling thread for up to 2 seconds; the return value does not show
                // whether an answer came in time.
                read.await(2, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Log.w(TAG, "readNuvotonChipStatus_im interrupted");
            }
        }
        return mNuvotonChipStatus;
    }

    public void restartNuvotonChipToMode(nuvotonBootloaderMode pMode) {
        BRNuvotonBootloaderService service = getNuvotonBootloaderService();
        if (service != null) {
            service.restartChipToMode(pMode);
        }
    }

    public void sendFirmwareDataToCache_im(byte[] pFirmwareData) {
        BRNuvotonBootloaderService service = getNuvotonBootloaderService();
        if (service != null) {
            service.sendFirmwareData(pFirmwareData);
        }
    }

    public void writeNextPackets_im() {
        BRNuvotonBootloaderService service = getNuvotonBootloaderService();
        if (service != null) {
            service.writeNextPackets();
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {
        Object value = event.getNewValue();
        String property = event.getPropertyName();
        if (BRBaseService.kSoftwareVersion.equals(property)) {
            bleModuleSoftwareVersion = (String) value;
        } else if (BRBaseService.kSystemID.equals(property)) {
            StringBuilder systemID = new StringBuilder();
            for (byte b : (byte[]) value) {
                // Example: bytes {0x0A, 0xFF} give "0AFF"; %02X prints two upper-case digits per
                // byte.
                systemID.append(String.format("%02X", b));
            }
            bleModuleSystemID = systemID.toString();
        } else if (BRBaseService.kActivationStatus.equals(property)) {
            didReceiveProductActivationStatus((Byte) value);
        } else if (BRBaseService.kNuvotonChipStatus.equals(property)) {
            // The mode is stored before the latch is counted down, so a waiting
            // readNuvotonChipStatus_im returns the new mode.
            mNuvotonChipStatus = (nuvotonBootloaderMode) value;
            if (mNuvotonChipStatusRead != null) {
                mNuvotonChipStatusRead.countDown();
            }
            didReceiveNuvotonChipstatus(mNuvotonChipStatus);
        } else if (BRBaseService.kFirmwareDataStatus.equals(property)) {
            didReceiveFirmwareDataStatus((nuvotonFirmwareStatus) value);
        } else if (BRBaseService.kFirmwareCompleteStatus.equals(property)) {
            didReceiveFirmwareCompleteStatus((nuvotonFirmwareCompleteStatus) value);
        } else if (BRBaseService.kFirmwareSentData.equals(property)) {
            didReceiveFirmwareSentdata((Integer) value);
        } else if (BRBaseService.kFirmwareToChip.equals(property)) {
            didReceiveFirmwareToChip((Integer) value);
        } else {
            // Received data and battery level are handled by BluetoothRobot.
            super.propertyChange(event);
        }
    }

    public void didReceiveProductActivationStatus(byte activationStatus) {
    }

    public void didReceiveNuvotonChipstatus(nuvotonBootloaderMode chipStatus) {
    }

    public void didReceiveFirmwareCompleteStatus(nuvotonFirmwareCompleteStatus completeStatus) {
    }

    public void didReceiveFirmwareDataStatus(nuvotonFirmwareStatus dataStatus) {
    }

    public void didReceiveFirmwareSentdata(int sentdata) {
    }

    public void didReceiveFirmwareToChip(int bytesToChip) {
    }
}
