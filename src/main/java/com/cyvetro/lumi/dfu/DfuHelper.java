/*
 * Starts a firmware upload to a Bluetooth device by sending the device address, name, MIME type,
 * file type and file path to DfuService as intent extras. Before starting, it scans the running
 * services and does nothing if DfuService is already among them. Callers reach it through a lazily
 * created shared instance.
 */
package com.cyvetro.lumi.dfu;

import android.app.ActivityManager;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class DfuHelper {
    public static DfuHelper instance = null;

    public static DfuHelper getInstance() {
        if ( instance == null )
            instance = new DfuHelper();

        return instance;
    }

    /**
     * If an upload service is already running, the call returns without starting another or
     * reporting anything.
     */
    public void startUpload(Context context, BluetoothDevice device, int mFileType, String mFilePath, Uri mFileStreamUri, String mInitFilePath, Uri mInitFileStreamUri) {
        // First check whether it is running
        if (!isDfuServiceRunning(context)) {
            final String deviceAddress = device.getAddress();
            final String deviceName = device.getName();

            final Intent service = new Intent(context, DfuService.class);
            service.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_DEVICE_ADDRESS", deviceAddress);
            service.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_DEVICE_NAME", deviceName);
            // File type 0 is sent as a zip MIME type and any other value as a raw binary stream.
            service.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_MIME_TYPE",
                    mFileType == 0 ? "application/zip" : "application/octet-stream");
            service.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_FILE_TYPE", mFileType);
            service.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_FILE_PATH", mFilePath);

            context.startService(service);
        }
    }

    /**
     * Scans the running services visible to the app and matches DfuService by class name.
     */
    private boolean isDfuServiceRunning(Context context) {
        final ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if ( DfuService.class.getName().equals(service.service.getClassName()))
                return true;
        }
        return false;
    }
}
