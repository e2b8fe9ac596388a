/*
 * Drives a firmware update of the robot over Bluetooth from a screen with a progress bar, a status
 * line, an update button and a close button. Tapping update walks the state machine in
 * setBootloaderState. A robot not yet in DFU mode is told to reboot into it, its disconnect
 * callback starts a timed scan, and the finder broadcast picks the first DFU-mode robot; the
 * bundled hex file is then copied to app storage and handed to DfuHelper. Progress and error
 * broadcasts from the DFU service reach mDfuUpdateReceiver, and updateProgressBar and the popup
 * methods turn them into bar, status and dialog changes. Both receivers are registered only
 * between onResume and onPause, onStop cancels the pending timers, and every closing dialog
 * returns to the scan screen through backToScanFragment.
 */
package com.cyvetro.lumi.fragment;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import android.os.Handler;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyvetro.bluetoothrobotcontrollib.BluetoothRobotConstants;
import com.cyvetro.bluetoothrobotcontrollib.lumi.LumiRobot;
import com.cyvetro.bluetoothrobotcontrollib.lumi.LumiRobotFinder;
import com.cyvetro.lumi.R;
import com.cyvetro.lumi.dfu.DfuHelper;
import com.cyvetro.lumi.utils.FragmentHelper;
import com.cyvetro.lumi.utils.LumiPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class BootloaderBLEFragment extends LumiRobotBaseFragment {
    /**
     * Defaults to application mode; setParameters switches it to bootloader mode together with the
     * BLE version.
     */
    public enum BootloaderMode {
        BootloaderModeApplication, BootloaderModeBootloader
    }

    /**
     * States run PrepareDFU, then Scanning once the rebooting robot disconnects, then Connect and
     * Update; Connect is entered directly when the robot already reports DFU mode, and Update
     * always follows straight from Connect.
     */
    private enum BootloaderState {
        BootloaderPrepareDFU, BootloaderScanning, BootloaderConnect, BootloaderUpdate, BootloaderUpdateFinished
    }

    private BootloaderMode bootloaderMode = BootloaderMode.BootloaderModeApplication;
    /**
     * Read by the prepare timeout and the finder receiver, which each act only while the state
     * they wait for is still current.
     */
    private BootloaderState bootloaderState;
    /**
     * Starts as the player robot and is replaced by the first DFU-mode robot found while scanning;
     * its Bluetooth device is the upload target.
     */
    private LumiRobot lumiRobot;
    private Handler dfuTimerHandler;
    private Runnable dfuTimerRunnable;
    private Handler connectHandler;
    private Runnable connectRunnable;
    /**
     * Counts retry timer runs in the current scanning phase and is reset to zero each time
     * scanning starts.
     */
    private int retryTimes;
    static Button closeButton;
    private TextView tvFirmwareTitle;
    private TextView mTextUploading;
    private ProgressBar mProgressBar;

    private float bleVersion;
    /**
     * Set by the first failure or disconnect popup and never cleared, so this fragment shows at
     * most one of those dialogs even when the retry timer and an error broadcast both report
     * failure.
     */
    private boolean isShownFailed = false;

    public BootloaderBLEFragment() {
        super();

        super.setLayoutId(R.layout.bootloader_view);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without a parent container no view is built, and the view fields below stay unset.
        if (container == null) {
            return null;
        }

        View view = super.onCreateView(inflater, container, savedInstanceState);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        mTextUploading = (TextView) view.findViewById(R.id.text_id_firmware_update_status);
        tvFirmwareTitle = (TextView) view.findViewById(R.id.text_id_firmware_title);
        this.connectHandler = new Handler();
        this.lumiRobot = LumiPlayer.getInstance().getPlayerLumi();
        // Registering as callback routes the robot's ready and disconnect events to
        // lumiDeviceReady and lumiDeviceDisconnected, which drive the scan step of the update.
        if (lumiRobot != null)
            this.lumiRobot.setCallbackInterface(this);

        closeButton = (Button) view.findViewById(R.id.btn_id_setting_close);
        if (closeButton != null) {
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Close goes to the main menu without disconnecting any robot, unlike the
                    // dialogs, which go through backToScanFragment.
                    FragmentHelper.switchFragment(BaseViewFragment.getFragmentActivity().getSupportFragmentManager(),
                            new MainMenuFragment(), R.id.view_id_content, false);
                }
            });
        }

        final Button updateFirmwareButton = (Button) view.findViewById(R.id.btn_id_firmware_update);
        if (updateFirmwareButton != null) {
            updateFirmwareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Disabling both buttons before starting keeps a second tap from starting
                    // another DFU. It also keeps the user from leaving mid-update through the
                    // close button. Without a player robot there is nothing to update.
                    if (updateFirmwareButton.isEnabled() && lumiRobot != null) {
                        updateFirmwareButton.setEnabled(false);
                        closeButton.setEnabled(false);
                        performDFU();
                    }
                }
            });
        }

        // Clears the status line so nothing shows until an update starts.
        setUpdateState("");

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(getActivity());
        // DFU events arrive as local broadcasts, while finder events are registered with the
        // activity; both are removed in onPause, so events sent while the screen is paused are not
        // handled here.
        manager.registerReceiver(mDfuUpdateReceiver, makeDfuUpdateIntentFilter());
        getActivity().registerReceiver(mRevFinderBroadcastReceiver, LumiRobotFinder.getLumiRobotFinderIntentFilter());

    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(getActivity());
        manager.unregisterReceiver(mDfuUpdateReceiver);
        getActivity().unregisterReceiver(mRevFinderBroadcastReceiver);
    }

    /**
     * Stores the mode and version only; setBootloaderState does not consult either value.
     */
    public void setParameters(float bleVersion) {
        this.bootloaderMode = BootloaderMode.BootloaderModeBootloader;
        this.bleVersion = bleVersion;
    }

    /**
     * Entry point from the update button; every later step follows from state changes, timers and
     * callbacks.
     */
    private void performDFU() {
        setBootloaderState(BootloaderState.BootloaderPrepareDFU);
    }

    /**
     * The state is stored before acting on it, so runnables and receivers that compare
     * bootloaderState see the new value; PrepareDFU and Connect can recurse into the next state
     * within this same call.
     */
    private void setBootloaderState(BootloaderState state) {
        bootloaderState = state;

        switch (bootloaderState) {
            case BootloaderPrepareDFU: {
                // A robot already in DFU mode skips rebooting and scanning: PrepareDFU goes to
                // Connect, which goes straight on to Update.
                if (this.lumiRobot.isDFUMode) {
                    setBootloaderState(BootloaderState.BootloaderConnect);
                } else {
                    setUpdateState(getResources().getString(R.string.bootloader_process2_popup_lbl));
                    // Rebooting drops the connection, and lumiDeviceDisconnected then moves the
                    // state to Scanning.
                    this.lumiRobot.nordicRebootToMode(BluetoothRobotConstants.kDFURebootMode.kDeviceDFUMode.getValue());

                    // The timeout runnable is built once and reused; it reports a missing
                    // bootloader only if the state is still PrepareDFU, meaning no disconnect
                    // arrived in time.
                    if (this.connectRunnable == null) {
                        this.connectRunnable = new Runnable() {
                            @Override
                            public void run() {
                                if (bootloaderState == BootloaderState.BootloaderPrepareDFU) {
                                    Log.d(BootloaderBLEFragment.class.toString(),
                                            "no_bootloader_available because it is not DFU mode.");
                                    setUpdateState(getResources().getString(R.string.no_bootloader_available));
                                }
                            }
                        };
                    }
                    // The 15000 ms timeout is cancelled on reaching Connect and in onStop, so a
                    // robot found in time never gets this message.
                    this.connectHandler.postDelayed(this.connectRunnable, 15000);
                }
            }
                break;
            case BootloaderScanning: {
                // Runs on the UI thread so the status text is set there and the Handler created
                // below is bound to the main looper, whichever thread entered this state.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setUpdateState(getResources().getString(R.string.bootloader_process1_popup_lbl));

                        retryTimes = 0;
                        if (dfuTimerHandler == null) {
                            dfuTimerHandler = new Handler();
                        }

                        if (dfuTimerRunnable == null) {
                            dfuTimerRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    dfuRetryTimerAction();
                                    // stop rescheduling once the retries are used up
                                    if (retryTimes < 2) {
                                        dfuTimerHandler.postDelayed(dfuTimerRunnable, 8000L);
                                    }
                                }
                            };
                        }
                        // The first run is immediate, so with the limit of 2: the run at 0 s sets
                        // retryTimes to 1 and restarts the finder scan, and the run about 8 s
                        // later sets it to 2 and fails the update unless a DFU-mode robot moved
                        // the state to Connect in between.
                        dfuTimerHandler.post(dfuTimerRunnable);
                    }
                });
                // scanLeDevice(true) starts scanning right away, alongside the finder rescans done
                // by the timer; lumiDeviceReady and lumiDeviceDisconnected call it with false.
                this.scanLeDevice(true);
            }
                break;
            case BootloaderConnect: {
                // Both timers are cancelled first so neither the retry failure nor the prepare
                // timeout fires after a DFU-mode robot has been picked.
                if (dfuTimerHandler != null && dfuTimerRunnable != null) {
                    dfuTimerHandler.removeCallbacks(dfuTimerRunnable);
                }
                if (this.connectRunnable != null && this.connectHandler != null) {
                    this.connectHandler.removeCallbacks(this.connectRunnable);
                }
                LumiRobotFinder.getInstance().stopScanForLUMIContinuous();
                this.setBootloaderState(BootloaderState.BootloaderUpdate);
            }
                break;
            case BootloaderUpdate: {
                this.setUpdateState(getResources().getString(R.string.bootloader_process3_popup_lbl));

                // The file name and raw resource id must name the same firmware; loadFirmware
                // re-extracts it on every update.
                String fileName = "lumi_nrf51_v09_20160601.hex";
                int rawFileId = R.raw.lumi_nrf51_v09_20160601;

                File file = loadFirmware(fileName, rawFileId);

                DfuHelper dfuHelper = DfuHelper.getInstance();
                // The target is lumiRobot's device, which by now is either the original robot
                // already in DFU mode or the one picked by mRevFinderBroadcastReceiver; results
                // come back as broadcasts to mDfuUpdateReceiver.
                dfuHelper.startUpload(getActivity(), this.lumiRobot.getBluetoothDevice(), 4, file.getAbsolutePath(), null, "", null);
            }
                break;
            case BootloaderUpdateFinished:
                break;
            default:
                break;
        }
    }

    /**
     * Extracts the raw resource into a LumiRobot folder under the app's files directory, deleting
     * any earlier copy first so the file is always written from the bundled resource; the File is
     * returned whether or not the copy succeeded.
     */
    private File loadFirmware(String filename, int resourceId) {
        File root = new File(getActivity().getFilesDir(), "LumiRobot");
        if (!root.exists()) {
            root.mkdir();
        }
        File f = new File(root, filename);
        if (f.exists()) {
            f.delete();
        }

        if (!f.exists()) {
            copyRawResource(resourceId, f);
        }

        return f;
    }

    /**
     * Reads in chunks sized by what available() reports when opened and writes exactly the byte
     * count each read returns; both streams close in the finally block, and an IOException is only
     * printed, leaving dest partly written or absent.
     */
    private void copyRawResource(int rawResId, File dest) {
        try {
            InputStream is = getActivity().getResources().openRawResource(rawResId);
            FileOutputStream fos = new FileOutputStream(dest);
            int size = is.available();
            byte[] buf = new byte[size];

            try {
                int read = 0;
                while ((read = is.read(buf)) > 0) {
                    fos.write(buf, 0, read);
                }
            } finally {
                is.close();
                fos.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * On the second run it stops the timer and reports failure; on the first it clears the found
     * list and restarts continuous finder scanning for a fresh pass.
     */
    private void dfuRetryTimerAction() {
        retryTimes++;
        if (retryTimes >= 2) {
            dfuTimerHandler.removeCallbacks(dfuTimerRunnable);
            setUpdateState(getResources().getString(R.string.update_failed));
            this.popupFailMessage();
        } else {
            LumiRobotFinder.getInstance().clearFoundLUMIList();
            LumiRobotFinder.getInstance().stopScanForLUMIContinuous();
            LumiRobotFinder.getInstance().scanForLUMIContinuous();
        }
    }

    /**
     * All status text goes through here, so it needs mTextUploading, which onCreateView sets.
     */
    private void setUpdateState(String message) {
        mTextUploading.setText(message);
    }

    /**
     * Progress broadcasts carry the percentage plus current and total part counts, both defaulting
     * to 1; error broadcasts pass their code through updateProgressBar with error set, then choose
     * a dialog.
     */
    private final BroadcastReceiver mDfuUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            final String action = intent.getAction();
            if ("no.nordicsemi.android.dfu.broadcast.BROADCAST_PROGRESS".equals(action)) {
                final int progress = intent.getIntExtra("no.nordicsemi.android.dfu.extra.EXTRA_DATA", 0);
                final int currentPart = intent.getIntExtra("no.nordicsemi.android.dfu.extra.EXTRA_PART_CURRENT", 1);
                final int totalParts = intent.getIntExtra("no.nordicsemi.android.dfu.extra.EXTRA_PARTS_TOTAL", 1);
                updateProgressBar(progress, currentPart, totalParts, false);
            } else if ("no.nordicsemi.android.dfu.broadcast.BROADCAST_ERROR".equals(action)) {
                final int error = intent.getIntExtra("no.nordicsemi.android.dfu.extra.EXTRA_DATA", 0);
                updateProgressBar(error, 0, 0, true);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                        manager.cancel(283);
                    }
                }, 200);

                Log.e("", "BROADCAST_ERROR code: " + error);

                // Code 4096 gets the disconnected dialog and any other code the generic failure
                // dialog; isShownFailed keeps it to one dialog either way.
                if (error == 4096) {
                    popupDisconnectedMessage();
                } else {
                    popupFailMessage();
                }
            }
        }
    };

    private static IntentFilter makeDfuUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("no.nordicsemi.android.dfu.broadcast.BROADCAST_PROGRESS");
        intentFilter.addAction("no.nordicsemi.android.dfu.broadcast.BROADCAST_ERROR");
        intentFilter.addAction("no.nordicsemi.android.dfu.broadcast.BROADCAST_LOG");
        return intentFilter;
    }

    /**
     * Dispatches on the value alone, so the special negative values and 4096 are handled the same
     * whether they came from a progress or an error broadcast. Example: a progress of 42 falls to
     * default, moves the bar to 42 and shows the uploading label.
     */
    private void updateProgressBar(final int progress, int currentPart, int totalParts, boolean error) {

        switch (progress) {
            // The no-bootloader text shows at once and is replaced by the failure text when
            // onUploadCanceled runs 200 ms later.
            case -7: {
                Log.d(BootloaderBLEFragment.class.toString(),
                        "no_bootloader_available because progress is aborted, error code is " + progress + ".");
                mTextUploading.setText(getResources().getString(R.string.no_bootloader_available));
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onUploadCanceled();
                        final NotificationManager manager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
                        manager.cancel(283);
                    }
                }, 200);
            }
            break;
            // The bar is forced to 100 and completion waits 3000 ms; onTransferCompleted then adds
            // 1000 ms before its dialog, about 4 seconds in all.
            case -6: {
                mProgressBar.setProgress(100);
                mProgressBar.setIndeterminate(false);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onTransferCompleted();
                        final NotificationManager manager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
                        manager.cancel(283);
                    }
                }, 3000);
            }
            break;
            // These values leave the bar and the status as they are.
            case -5:
            case -4:
            case -3:
            case -2:
            case -1:
                break;
            // Shows the failure text now and again through onUploadCanceled after 200 ms; when
            // 4096 comes as an error, mDfuUpdateReceiver also shows the disconnected dialog.
            case 4096: {
                mTextUploading.setText(getResources().getString(R.string.update_failed));
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onUploadCanceled();
                        final NotificationManager manager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
                        manager.cancel(283);
                    }
                }, 200);
            }
            break;
            default: {
                mProgressBar.setIndeterminate(false);
                // Error codes replace the status after 200 ms and leave the bar where it was;
                // plain progress moves the bar and keeps the uploading label.
                if (error) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showErrorMessage(progress);
                            final NotificationManager manager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
                            manager.cancel(283);
                        }
                    }, 200);
                } else {
                    mProgressBar.setProgress(progress);
                    mTextUploading.setText(getResources().getString(R.string.bootloader_process3_popup_lbl));
                }
            }
            break;
        }

    }

    /**
     * The status changes at once, and the non-cancelable dialog follows a second later; its OK
     * button is the only way out and leads to backToScanFragment.
     */
    private void onTransferCompleted() {
        setUpdateState(getResources().getString(R.string.bootloader_complete_popup_lbl));

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setCancelable(false);
                builder.setTitle(getString(R.string.bootloader_complete_popup_lbl));
                builder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        backToScanFragment();
                    }
                });
                builder.show();
            }
        }, 1000);
    }

    /**
     * Shared by the retry timer and the error receiver; the dialog appears after 1000 ms and can
     * only be dismissed with OK.
     */
    private void popupFailMessage() {
        if (!this.isShownFailed) {
            this.isShownFailed = true;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setCancelable(false);
                    builder.setTitle(getString(R.string.update_failed));
                    builder.setMessage(getString(R.string.update_failed_desc));
                    builder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            backToScanFragment();
                        }
                    });
                    builder.show();
                }
            }, 1000);
        }
    }

    /**
     * Same guard and flow as popupFailMessage but with the disconnected description; whichever of
     * the two runs first is the only one shown.
     */
    private void popupDisconnectedMessage() {
        if (!this.isShownFailed) {
            this.isShownFailed = true;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setCancelable(false);
                    builder.setTitle(getString(R.string.update_failed));
                    builder.setMessage(getString(R.string.update_disconnected_desc));
                    builder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            backToScanFragment();
                        }
                    });
                    builder.show();
                }
            }, 1000);
        }
    }

    // Picks the first found robot that is in DFU mode while scanning
    private final BroadcastReceiver mRevFinderBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Found broadcasts outside Scanning are ignored, so robots seen before the reboot or
            // after Connect do not change the target.
            if ("com.cyvetro.bluetoothrobotcontrollib.LUMIRobotFinder_LUMIFound".equals(action) && BootloaderBLEFragment.this.bootloaderState == BootloaderState.BootloaderScanning) {
                List<LumiRobot> revFoundList = LumiRobotFinder.getInstance().getLumiFoundList();
                for (LumiRobot revRobot : revFoundList) {
                    if (revRobot.isDFUMode) {
                        // Only the first DFU-mode robot in list order is taken, and the state
                        // change is posted to the UI thread.
                        BootloaderBLEFragment.this.lumiRobot = revRobot;
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setBootloaderState(BootloaderState.BootloaderConnect);
                            }
                        });
                        break;
                    }
                }
            }
        }
    };

    /**
     * Clears the found list and disconnects every robot in the connected list before replacing
     * this fragment with the scan screen, so the scan starts with no open connection.
     */
    @Override
    public void backToScanFragment() {
        LumiRobotFinder.getInstance().clearFoundLUMIList();
        List<LumiRobot> revRobotList = LumiRobotFinder.getInstance().getmLumiRobotConnectedList();
        for (LumiRobot revLumi : revRobotList) {
            revLumi.disconnect();
        }
        FragmentHelper.switchFragment(getFragmentManager(), new LumiScanFragment(), R.id.view_id_content, false);
    }

    /**
     * Reached from the -7 and 4096 branches of updateProgressBar after their 200 ms delay.
     */
    public void onUploadCanceled() {
        setUpdateState(getResources().getString(R.string.update_failed));
    }

    /**
     * Example: code 5 gives "(5) " followed by the no-bootloader text.
     */
    private void showErrorMessage(int code) {
        setUpdateState("(" + code + ") " + getResources().getString(R.string.no_bootloader_available));
    }

    /**
     * Cancels both pending timers so no retry, failure popup or timeout message runs after the
     * fragment stops; this method does not stop the upload itself.
     */
    @Override
    public void onStop() {
        if (dfuTimerHandler != null && dfuTimerRunnable != null) {
            dfuTimerHandler.removeCallbacks(dfuTimerRunnable);
        }
        if (connectRunnable != null && connectHandler != null) {
            connectHandler.removeCallbacks(connectRunnable);
        }
        super.onStop();
    }

    /**
     * Stops scanning and makes the ready robot the player robot.
     */
    @Override
    public void lumiDeviceReady(LumiRobot lumi) {
        this.scanLeDevice(false);
        LumiPlayer.getInstance().setPlayerLumi(lumi);
    }

    /**
     * Any disconnect, including the one the DFU reboot causes, clears the found list, stops the
     * scan and re-enters Scanning, which restarts the retry timer and scanning.
     */
    @Override
    public void lumiDeviceDisconnected(LumiRobot lumi) {
        Log.i("lumiDeviceDisconnected", "Lumi disconnect: " + lumi.getName());
        LumiRobotFinder.getInstance().clearFoundLUMIList();
        this.scanLeDevice(false);
        this.setBootloaderState(BootloaderState.BootloaderScanning);
    }
}
