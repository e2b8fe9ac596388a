/*
 * Holds the adapter and context a finder subclass uses; setApplicationContext stores the
 * application context rather than the one given, so a finder does not keep an activity alive.
 */
package com.cyvetro.bluetoothrobotcontrollib;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

/**
 * The adapter a robot finder scans with, and the context it sends its broadcasts from.
 */
public class BluetoothRobotFinder {

    protected BluetoothAdapter mBluetoothAdapter;
    protected Context mContext;

    public void setBluetoothAdapter(BluetoothAdapter pBluetoothAdapter) {
        mBluetoothAdapter = pBluetoothAdapter;
    }

    public void setApplicationContext(Context pContext) {
        mContext = pContext.getApplicationContext();
    }
}
