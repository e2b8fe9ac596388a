/*
 * Discovers LUMI robots over Bluetooth LE, keeps lists of found and connected robots, and reports
 * changes to the app through broadcast intents. Scans run in one of two modes chosen by
 * isScanningForConnectedBroadcastLUMI. The normal mode adds newly seen connectable robots and
 * refreshes the signal strength of known ones. The connected-broadcast mode also tracks robots
 * whose advertisements switch between connectable and non-connectable. Repeating scans are driven
 * by pairs of start and stop runnables on a main-looper handler, and each scan result flows
 * through mLeScanCallback into handleFoundBluetoothDevice, whose list changes are posted to
 * lumiFoundHandler so they run in posting order on one thread.
 */
package com.cyvetro.bluetoothrobotcontrollib.lumi;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.cyvetro.bluetoothrobotcontrollib.BluetoothRobot;
import com.cyvetro.bluetoothrobotcontrollib.BluetoothRobotFinder;
import com.cyvetro.bluetoothrobotcontrollib.util.AdRecord;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Single shared finder reached through getInstance; it uses mBluetoothAdapter and mContext
 * inherited from BluetoothRobotFinder for scanning and for sending broadcasts.
 */
public class LumiRobotFinder extends BluetoothRobotFinder
        {
        /**
         * These action strings and the two connected-broadcast ones below are the broadcasts this
         * finder sends; getLumiRobotFinderIntentFilter registers all seven.
         */
        public static final String LUMIRobotFinder_LUMIFound = "com.cyvetro.bluetoothrobotcontrollib.LUMIRobotFinder_LUMIFound";
        public static final String LUMIRobotFinder_LUMIListCleared = "com.cyvetro.bluetoothrobotcontrollib.LUMIRobotFinder_LUMIListCleared";
        public static final String LUMIRobotFinder_BluetoothError = "com.cyvetro.bluetoothrobotcontrollib.LUMIRobotFinder_BluetoothError";
        public static final String LUMIRobotFinder_LUMIPairedFound = "com.cyvetro.bluetoothrobotcontrollib.LUMIRobotFinder_LUMIPairedFound";
        public static final String LUMIRobotFinder_RAMPFound = "com.cyvetro.bluetoothrobotcontrollib.LUMIRobotFinder_RAMFound";

        /**
         * Scan option bits are combined with bitwise OR into mScanOptionsFlagMask; zero turns
         * every filter off, so product id, service UUIDs and name are all ignored.
         */
        public static final int MRFScanOptionMask_ShowAllDevices = 0;
        public static final int MRFScanOptionMask_FilterByProductId = 0x1 << 0;
        public static final int MRFScanOptionMask_FilterByServices = 0x1 << 1;
        public static final int MRFScanOptionMask_FilterByDeviceName = 0x1 << 2;

        /**
         * Defaults to product-id filtering only. The service-UUID filter and the name check stay
         * off until setmScanOptionsFlagMask sets their bits, e.g. a mask of 0x1 | 0x4 = 5 also
         * requires "LUMI" in the name.
         */
        private int mScanOptionsFlagMask = MRFScanOptionMask_FilterByProductId;

        /**
         * Robots seen by scanning; isBluetoothDeviceExist checks only this list, so a device is
         * treated as new until it is added here.
         */
        private List<LumiRobot> mLumiFound = new ArrayList<LumiRobot>();
        /**
         * Connected robots of LUMI type, filled by lumiDidConnect; findLUMI searches it before
         * mLumiFound.
         */
        private List<LumiRobot> mLumiRobotConnected = new ArrayList<LumiRobot>();

        public static final String LUMIRobotFinder_ConnectedBroadcastLUMIFound =
                        "com.cyvetro.bluetoothrobotcontrollib.LUMIRobotFinder_ConnectedBroadcastLUMIFound";
        public static final String LUMIRobotFinder_ConnectedBroadcastLUMIUpdated =
                        "com.cyvetro.bluetoothrobotcontrollib.LUMIRobotFinder_ConnectedBroadcastLUMIUpdated";

        /**
         * Replaced by getPairedLUMI whenever the bonded set is non-empty, then sent as a broadcast
         * extra.
         */
        private ArrayList<BluetoothDevice> pairedDeviceList;

        /**
         * Continuous mode scans for 800 ms and pauses 300 ms, so one cycle lasts about 1100 ms.
         */
        private static final int SCAN_INTERVAL = 800;

        private static final int STOP_INTERVAL = 300;

        private static LumiRobotFinder instance = null;

        /**
         * Chooses how handleFoundBluetoothDevice treats results; set true only by
         * scanForConnectedBroadcastLUMI, and set false by scanForLUMI, scanForLUMIContinuous and
         * stopScanForLUMIContinuous.
         */
        private boolean isScanningForConnectedBroadcastLUMI;

        /**
         * Bound to the main looper, so the start and stop runnables run on the main thread
         * whichever thread starts scanning.
         */
        private Handler mScanHandler = new Handler(Looper.getMainLooper());

        private List<LumiRobot> mRampFound = new ArrayList<LumiRobot>();
        /**
         * mRampConnected receives non-LUMI robots from lumiDidConnect, and lumiDidDisconnect
         * removes non-LUMI robots from both ramp lists.
         */
        private List<LumiRobot> mRampConnected = new ArrayList<LumiRobot>();

        /**
         * Robots seen during connected-broadcast scanning; it is changed only inside runnables
         * posted to lumiFoundHandler and is emptied by stopScanForConnectedBroadcastLUMI.
         */
        private List<LumiRobot> devicesWithConnectedBroadcast =
                        new ArrayList<LumiRobot>();

        /**
         * The no-argument Handler constructor binds to the looper of the thread that builds the
         * finder, i.e. the thread that first calls getInstance, which must have a looper.
         */
        private Handler rampFoundHandler = new Handler();
        private Handler lumiFoundHandler = new Handler();

        private boolean autoRescanConnectedBroadcast;

        /**
         * Lazily creates the single finder on first call; the thread of that call fixes the looper
         * used by lumiFoundHandler and rampFoundHandler.
         */
        public static LumiRobotFinder getInstance() {
                if (instance == null) {
                        instance = new LumiRobotFinder();
                }
                return instance;
        }

        /**
         * Returns a filter with all seven actions, ready for registering one receiver that hears
         * every event this finder sends.
         */
        public static IntentFilter getLumiRobotFinderIntentFilter() {
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(LUMIRobotFinder_LUMIFound);
                intentFilter.addAction(LUMIRobotFinder_LUMIListCleared);
                intentFilter.addAction(LUMIRobotFinder_BluetoothError);
                intentFilter.addAction(LUMIRobotFinder_LUMIPairedFound);
                intentFilter.addAction(LUMIRobotFinder_RAMPFound);
                intentFilter.addAction(LUMIRobotFinder_ConnectedBroadcastLUMIFound);
                intentFilter.addAction(LUMIRobotFinder_ConnectedBroadcastLUMIUpdated);
                return intentFilter;
        }

        /**
         * A null robot is ignored. A robot already in a connected list is not added again.
         * Any type other than LUMI goes to the ramp list.
         */
        public void lumiDidConnect(LumiRobot lumi) {
                // Nothing here touches mLumiFound, so a connected robot usually stays in the found
                // list as well, which clearFoundLUMIList relies on when it keeps connected robots.
                if (lumi != null && !this.mLumiRobotConnected.contains(lumi)
                                && !this.mRampConnected.contains(lumi)) {
                        if (lumi.lumiType == LumiRobot.LUMIType.LUMI) {
                                this.mLumiRobotConnected.add(lumi);
                        } else {
                                this.mRampConnected.add(lumi);
                        }
                }
        }

        /**
         * Removes the robot from both its connected and its found list, so the next scan result
         * for that device goes through the new-device path again and is announced again.
         */
        public void lumiDidDisconnect(LumiRobot lumi) {
                if (lumi != null) {
                        if (lumi.lumiType == LumiRobot.LUMIType.LUMI) {
                                this.mLumiRobotConnected.remove(lumi);
                        } else {
                                this.mRampConnected.remove(lumi);
                        }

                        if (lumi.lumiType == LumiRobot.LUMIType.LUMI) {
                                this.mLumiFound.remove(lumi);
                        } else {
                                this.mRampFound.remove(lumi);
                        }

                }
        }

        /**
         * Starts the repeating cycle in normal mode: startScanRunnable scans, stopScanRunnable
         * stops after SCAN_INTERVAL and re-posts the start after STOP_INTERVAL, until
         * stopScanForLUMIContinuous removes both.
         */
        public void scanForLUMIContinuous() {
                isScanningForConnectedBroadcastLUMI = false;
                mScanHandler.post(startScanRunnable);
        }

        /**
         * Both runnables are removed because either one may be pending; leaving stopScanRunnable
         * queued would restart the cycle after its next pause.
         */
        public void stopScanForLUMIContinuous() {
                isScanningForConnectedBroadcastLUMI = false;
                mScanHandler.removeCallbacks(startScanRunnable);
                mScanHandler.removeCallbacks(stopScanRunnable);
                stopScanForLUMI();
        }

        /**
         * Starts one scan in normal mode with no timer; it runs until stopScanForLUMI or another
         * stop call ends it.
         */
        public void scanForLUMI() {
                isScanningForConnectedBroadcastLUMI = false;
                this.startScan();
        }

        /**
         * Keeps whatever mode flag is current; a duration of 5 becomes a 5 * 1000 = 5000 ms delay
         * before the stop. The timer handler uses the calling thread's looper, and no other stop
         * method cancels this delayed stop.
         */
        public void scanForLUMIforDuration(final int pSeconds) {
                this.startScan();
                new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                                LumiRobotFinder.this.stopScanForLUMI();
                        }
                }, pSeconds * 1000);
        }

        /**
         * Stops the LE scan by passing the same callback object that startScan registered, which
         * is how the adapter identifies the scan to end.
         */
        public void stopScanForLUMI() {
                try {
                        if (mBluetoothAdapter.isEnabled() && mBluetoothAdapter != null)
                                mBluetoothAdapter.stopLeScan(mLeScanCallback);
                } catch (NullPointerException e) {
                        e.printStackTrace();
                }
        }

        /**
         * Runs scans back to back in connected-broadcast mode: each scan lasts 1 s, then
         * stopScanRunnableForConnectedBroadcastLUMI stops it and posts the next start at once,
         * with no pause.
         */
        public void scanForConnectedBroadcastLUMI() {
                isScanningForConnectedBroadcastLUMI = true;
                mScanHandler.post(startScanRunnableForConnectedBroadcastLUMI);
        }

        /**
         * The list is cleared through lumiFoundHandler so that found-runnables already queued
         * there run first; clearing it directly could be undone by them. The mode flag stays true
         * until a normal scan entry point resets it.
         */
        public void stopScanForConnectedBroadcastLUMI() {
                mScanHandler.removeCallbacks(startScanRunnableForConnectedBroadcastLUMI);
                mScanHandler.removeCallbacks(stopScanRunnableForConnectedBroadcastLUMI);
                stopScanForLUMI();
                lumiFoundHandler.post(new Runnable()
                                {
                                @Override
                                public void run() {
                                if (devicesWithConnectedBroadcast != null) {
                                devicesWithConnectedBroadcast.clear();
                                }
                                }
                                });

        }

        private Runnable startScanRunnableForConnectedBroadcastLUMI = new Runnable() {
                @Override
                public void run() {
                        startScan();
                        // The stop is scheduled 1 * 1000 = 1000 ms after the scan starts.
                        mScanHandler.postDelayed(stopScanRunnableForConnectedBroadcastLUMI, 1 * 1000);
                }
        };

        private Runnable stopScanRunnableForConnectedBroadcastLUMI = new Runnable() {
                @Override
                public void run() {
                        try {
                                if (mBluetoothAdapter.isEnabled() && mBluetoothAdapter != null)
                                        mBluetoothAdapter.stopLeScan(mLeScanCallback);
                                if (startScanRunnableForConnectedBroadcastLUMI != null && mScanHandler != null) {
                                        // Posting the next start right after the stop makes this
                                        // pair loop until stopScanForConnectedBroadcastLUMI
                                        // removes both.
                                        mScanHandler.post(startScanRunnableForConnectedBroadcastLUMI);
                                }
                        } catch (NullPointerException e) {
                                e.printStackTrace();
                        }
                }
        };

        // millisecond
        private Runnable startScanRunnable = new Runnable() {
                @Override
                public void run() {
                        // Each start schedules its own stop, and each stop schedules the next
                        // start, so posting this runnable once keeps the cycle going.
                        startScan();
                        mScanHandler.postDelayed(stopScanRunnable, SCAN_INTERVAL);
                }
        };

        private Runnable stopScanRunnable = new Runnable() {
                @Override
                public void run() {
                        try {
                                if (mBluetoothAdapter != null && mLeScanCallback != null)
                                        mBluetoothAdapter.stopLeScan(mLeScanCallback);
                                // The next start is posted even when the stop was skipped because
                                // the adapter or callback was null, so the cycle keeps running.
                                mScanHandler.postDelayed(startScanRunnable, STOP_INTERVAL);
                        } catch (NullPointerException e) {
                                e.printStackTrace();
                        }
                }
        };

        private BluetoothAdapter.LeScanCallback mLeScanCallback =
                        new BluetoothAdapter.LeScanCallback() {
                                @Override
                                public void onLeScan(BluetoothDevice device, int rssi,
                                                                        byte[] scanRecord) {
                                        // Scan results from both modes come through this callback,
                                        // on the thread the adapter uses for its callbacks.
                                        handleFoundBluetoothDevice(device, scanRecord, rssi);
                                }
                        };

        /**
         * Returns the earliest connected LUMI still in the list, or null when none is connected.
         */
        public LumiRobot firstConnectedLUMI() {
                LumiRobot res = null;
                if (mLumiRobotConnected.size() > 0) {
                        res = mLumiRobotConnected.get(0);
                } else {
                        res = null;
                }
                return res;
        }

        /**
         * Drops each found robot that is not connected. The removals are gathered first because
         * removing from mLumiFound inside a for-each over it would throw
         * ConcurrentModificationException. Connected robots stay, so later results for them take
         * the known-device path.
         */
        public void clearFoundLUMIList() {
                List<LumiRobot> lumiToRemove = new ArrayList<LumiRobot>();

                for (LumiRobot lumi : this.mLumiFound) {
                        if (!this.mLumiRobotConnected.contains(lumi)) {
                                lumiToRemove.add(lumi);
                        }
                }

                for (LumiRobot lumi : lumiToRemove) {
                        this.mLumiFound.remove(lumi);
                }

                Intent intent = new Intent(LUMIRobotFinder_LUMIListCleared);
                mContext.sendBroadcast(intent);
        }

        /**
         * Searches the connected list first and then the found list, matching by
         * BluetoothDevice.equals; returns null when neither holds the device.
         */
        public LumiRobot findLUMI(BluetoothDevice pDevice) {
                LumiRobot result = null;

                for (LumiRobot rb : mLumiRobotConnected) {
                        if (rb.getBluetoothDevice() != null && rb.getBluetoothDevice().equals(pDevice)) {
                                result = rb;
                                break;
                        }
                }

                if (result == null) {
                        for (LumiRobot rb : this.mLumiFound) {
                                if (rb.getBluetoothDevice() != null && rb.getBluetoothDevice().equals(pDevice)) {
                                        result = rb;
                                        break;
                                }
                        }
                }

                return result;
        }

        /**
         * These getters return the live lists themselves, so callers see later changes and any
         * change they make alters the finder's state.
         */
        public List<LumiRobot> getLumiFoundList() {
                return mLumiFound;
        }

        public List<LumiRobot> getmLumiRobotConnectedList() {
                return mLumiRobotConnected;
        }

        public List<LumiRobot> getmRampFound() {
                return mRampFound;
        }

        /**
         * The ramp setters replace the list object; lumiDidConnect and lumiDidDisconnect then work
         * on the list passed in.
         */
        public void setmRampFound(List<LumiRobot> mRampFound) {
                this.mRampFound = mRampFound;
        }

        public List<LumiRobot> getmRampConnected() {
                return mRampConnected;
        }

        public void setmRampConnected(List<LumiRobot> mRampConnected) {
                this.mRampConnected = mRampConnected;
        }

        public List<LumiRobot> getDevicesWithConnectedBroadcast() {
                return devicesWithConnectedBroadcast;
        }

        public boolean isAutoRescanConnectedBroadcast() {
                return this.autoRescanConnectedBroadcast;
        }

        public void setAutoRescanConnectedBroadcast(
                        boolean autoRescanConnectedBroadcast) {
                this.autoRescanConnectedBroadcast = autoRescanConnectedBroadcast;
        }

        /**
         * Chooses between an unfiltered scan and one limited to BluetoothRobot's advertised
         * service UUIDs by the FilterByServices bit; with the default mask of 1 the test 1 & 2 is
         * 0, so the unfiltered scan runs. No scan starts while the adapter is disabled, but paired
         * devices are still checked.
         */
        private void startScan() {
                if (mBluetoothAdapter != null) {
                        boolean shouldFilterScanResultByServices =
                                        ((mScanOptionsFlagMask & MRFScanOptionMask_FilterByServices) != 0) ? true
                                                        : false;
                        if (shouldFilterScanResultByServices) {
                                UUID[] advServiceUUIDs = BluetoothRobot.getAdvertisedServiceUUIDs();
                                if (mBluetoothAdapter.isEnabled())
                                        mBluetoothAdapter.startLeScan(advServiceUUIDs, mLeScanCallback);
                        } else {
                                if (mBluetoothAdapter.isEnabled())
                                        mBluetoothAdapter.startLeScan(mLeScanCallback);
                        }
                        // Runs on every scan start, so in continuous mode the paired-device
                        // broadcast repeats about every 1100 ms while a matching device is bonded.
                        getPairedLUMI();
                } else {
                        Log.e("BLERobotControlLib",
                                        "Could not start scan, bluetooth adapter is null. Your device may not support Bluetooth LE");
                }

        }

        /**
         * Collects bonded LE devices whose name contains "lumi" in any letter case, and broadcasts
         * them only when at least one matches.
         */
        private void getPairedLUMI() {
                if (mBluetoothAdapter != null) {
                        Set<BluetoothDevice> bondedDevices = mBluetoothAdapter.getBondedDevices();
                        if (bondedDevices != null && bondedDevices.size() != 0) {
                                pairedDeviceList = new ArrayList<BluetoothDevice>();
                                Iterator<BluetoothDevice> it = bondedDevices.iterator();
                                while (it.hasNext()) {
                                        BluetoothDevice bluetoothDevice = it.next();
                                        if (bluetoothDevice.getName() != null
                                                        && bluetoothDevice.getType() == BluetoothDevice.DEVICE_TYPE_LE
                                                        && bluetoothDevice.getName().toLowerCase().contains("lumi")) {
                                                pairedDeviceList.add(bluetoothDevice);
                                        }
                                }

                                if (pairedDeviceList.size() > 0) {
                                        Intent intent = new Intent(LUMIRobotFinder_LUMIPairedFound);
                                        intent.putExtra("PairedBluetoothDevices", pairedDeviceList);
                                        mContext.sendBroadcast(intent);

                                }

                        }
                }
        }

        /**
         * Routes each scan result by whether its device is already in mLumiFound: new devices are
         * filtered and added, known devices get updates. The filters here only select candidates;
         * the add itself happens later on lumiFoundHandler.
         */
        private void handleFoundBluetoothDevice(BluetoothDevice device,
                                                byte[] advertisingData, int rssi) {

                Log.d("BLE", "handleFoundBluetoothDevice: " + device.getName());

                if (!isBluetoothDeviceExist(device)) {
                        LumiRobot robot;
                        List<AdRecord> records =
                                        AdRecord.parseScanRecord(advertisingData);
                        boolean isConnectable = false;
                        // AD type 0x01 is the flags record; a device counts as connectable when
                        // its first flags byte equals 0x05 or 0x06. With no flags record,
                        // isConnectable stays false.
                        for (AdRecord record : records) {
                                switch (record.getType()) {
                                case 0x01: // Flags
                                        byte flags = record.getmData()[0];
                                        if (flags == 0x05
                                                        || flags == 0x06) {
                                                isConnectable = true;
                                                break;
                                        }

                                }
                        }

                        // Non-connectable advertisements are dropped in normal mode but kept in
                        // connected-broadcast mode.
                        if (!isConnectable) {
                                if (!isScanningForConnectedBroadcastLUMI) {
                                        return;
                                }
                        }

                        robot = new LumiRobot(device, records, null);
                        robot.debugLog();
                        robot.setRssi(rssi);
                        // With product-id filtering on, only the LUMI and DFU product ids pass;
                        // with it off any product id passes, and only then can
                        // DONGLE_BLUETOOTH_PRODUCT_ID reach the type check below.
                        boolean useProductId =
                                        ((mScanOptionsFlagMask & MRFScanOptionMask_FilterByProductId) != 0) ? true
                                                        : false;
                        if (useProductId == false
                                        || (useProductId
                                                        && (robot.getProductId() == LumiCommandValues.LUMI_BLUETOOTH_PRODUCT_ID
                                                                        || robot.getProductId() == LumiCommandValues.LUMI_BLUETOOTH_DFU_PRODUCT_ID))) {
                                boolean useDeviceName =
                                                ((mScanOptionsFlagMask & MRFScanOptionMask_FilterByDeviceName) != 0) ? true
                                                                : false;
                                // With the name filter on, a name without uppercase "LUMI" is
                                // skipped; this check is case-sensitive, unlike the one in
                                // getPairedLUMI.
                                if (useDeviceName && !robot.getName().contains("LUMI")) {
                                        ;
                                } else {
                                        // Only the LUMI and dongle ids set the type here; for
                                        // other ids lumiType keeps whatever LumiRobot's
                                        // constructor set.
                                        if (robot.getProductId() == LumiCommandValues.LUMI_BLUETOOTH_PRODUCT_ID) {
                                                robot.setLumiType(LumiRobot.LUMIType.LUMI);
                                        } else if (robot.getProductId() == LumiCommandValues.DONGLE_BLUETOOTH_PRODUCT_ID) {
                                                robot.setLumiType(LumiRobot.LUMIType.LUMI);
                                        }

                                        // dfu mode
                                        if (robot.getProductId() == LumiCommandValues.LUMI_BLUETOOTH_DFU_PRODUCT_ID) {
                                                robot.isDFUMode = true;
                                        } else {
                                                robot.isDFUMode = false;
                                        }

                                        // The existence check is repeated inside each posted
                                        // runnable because several results for the same device can
                                        // be queued before the first one adds it, and that second
                                        // check keeps duplicates out of mLumiFound.
                                        if (isScanningForConnectedBroadcastLUMI) {
                                                final LumiRobot lumi = robot;
                                                lumiFoundHandler.post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                                if (isBluetoothDeviceExist(lumi.getBluetoothDevice())) {
                                                                        return;
                                                                }
                                                                mLumiFound.add(lumi);
                                                                devicesWithConnectedBroadcast.add(lumi);
                                                                Intent intent =
                                                                                new Intent(
                                                                                                LUMIRobotFinder_ConnectedBroadcastLUMIFound);
                                                                intent.putExtra("BluetoothDevice", lumi.getBluetoothDevice());
                                                                mContext.sendBroadcast(intent);

                                                        }
                                                });
                                        } else {
                                                final LumiRobot lumi = robot;
                                                lumiFoundHandler.post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                                if (isBluetoothDeviceExist(lumi.getBluetoothDevice())) {
                                                                        return;
                                                                }
                                                                mLumiFound.add(lumi);
                                                                Intent intent = new Intent(LUMIRobotFinder_LUMIFound);
                                                                intent.putExtra("BluetoothDevice", lumi.getBluetoothDevice());
                                                                mContext.sendBroadcast(intent);
                                                        }
                                                });
                                        }
                                }
                        }

                } else {
                        // Known device in connected-broadcast mode: connected robots are ignored,
                        // then the advertisement's flags decide between a found and an updated
                        // broadcast.
                        if (isScanningForConnectedBroadcastLUMI) {
                                LumiRobot lumi = findLUMI(device);

                                if (lumi != null && mLumiRobotConnected.contains(lumi)) {
                                        return;
                                }

                                boolean isFound = false;
                                // There is no break, so if the list held the same device twice the
                                // last match would be used.
                                for (LumiRobot r : devicesWithConnectedBroadcast) {
                                        if (r.getBluetoothDevice().equals(device)) {
                                                lumi = r;
                                                isFound = true;
                                        }
                                }

                                List<AdRecord> records =
                                                AdRecord.parseScanRecord(advertisingData);
                                boolean isConnectable = false;
                                for (AdRecord record : records) {
                                        switch (record.getType()) {
                                        case 0x01: // Flags
                                                byte flags = record.getmData()[0];
                                                // Only 0x05 counts as connectable here, while the
                                                // new-device path also accepts 0x06.
                                                if (flags == 0x05) {
                                                        isConnectable = true;
                                                        break;
                                                }
                                        }
                                }

                                // A connectable advertisement takes the robot out of
                                // devicesWithConnectedBroadcast and announces it as found again.
                                if (isConnectable) {
                                        if (lumi != null) {
                                                final LumiRobot robot = lumi;
                                                lumiFoundHandler.post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                                if (devicesWithConnectedBroadcast.contains(robot)) {
                                                                        devicesWithConnectedBroadcast.remove(robot);
                                                                }
                                                                Intent intent =
                                                                                new Intent(LUMIRobotFinder_ConnectedBroadcastLUMIFound);
                                                                intent.putExtra("BluetoothDevice", robot.getBluetoothDevice());
                                                                mContext.sendBroadcast(intent);
                                                        }
                                                });
                                        }
                                } else {
                                        // For a non-connectable advertisement, a robot already in
                                        // devicesWithConnectedBroadcast triggers an update
                                        // broadcast; otherwise it is added and announced as found.
                                        // isFound is copied to a final local because the runnable
                                        // reads it later.
                                        if (lumi != null) {
                                                final boolean foundEarlier = isFound;
                                                final LumiRobot robot = lumi;
                                                lumiFoundHandler.post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                                Intent intent = null;
                                                                if (foundEarlier == true) {
                                                                        intent =
                                                                                        new Intent(LUMIRobotFinder_ConnectedBroadcastLUMIUpdated);
                                                                } else {
                                                                        devicesWithConnectedBroadcast.add(robot);
                                                                        intent =
                                                                                        new Intent(LUMIRobotFinder_ConnectedBroadcastLUMIFound);
                                                                }
                                                                intent.putExtra("BluetoothDevice", robot.getBluetoothDevice());
                                                                mContext.sendBroadcast(intent);
                                                        }
                                                });
                                        } else {
                                                final LumiRobot rb =
                                                                new LumiRobot(device, records, null);
                                                lumiFoundHandler.post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                                devicesWithConnectedBroadcast.add(rb);
                                                                Intent intent =
                                                                                new Intent(
                                                                                                LUMIRobotFinder_ConnectedBroadcastLUMIFound);
                                                                intent.putExtra("BluetoothDevice", rb.getBluetoothDevice());
                                                                mContext.sendBroadcast(intent);
                                                        }
                                                });
                                        }
                                }
                        } else {
                                // Normal mode only refreshes the stored signal strength of a known
                                // robot; no broadcast is sent for it.
                                LumiRobot lumi = findLUMI(device);
                                if (lumi != null) {
                                        Log.d("BLE", "Update RSSI: " + lumi.getName() + " : " + rssi);
                                        lumi.rssi = rssi;
                                }
                        }

                }

        }

        /**
         * Only mLumiFound is searched, so a robot present only in a connected list counts as new.
         */
        private boolean isBluetoothDeviceExist(BluetoothDevice pDevice) {
                boolean isExists = false;

                for (LumiRobot lumi : this.mLumiFound) {
                        if (lumi.getBluetoothDevice() != null
                                        && lumi.getBluetoothDevice().equals(pDevice)) {
                                isExists = true;
                                break;
                        }
                }

                return isExists;
        }

        public int getmScanOptionsFlagMask() {
                return mScanOptionsFlagMask;
        }

        /**
         * A new mask is read by the next startScan and by each later scan result.
         */
        public void setmScanOptionsFlagMask(int mScanOptionsFlagMask) {
                this.mScanOptionsFlagMask = mScanOptionsFlagMask;
        }

}
