/*
 * Base fragment for robot-control screens: it registers itself as the robot's callback target,
 * turns the robot's reports (battery, signal, flight status, firmware versions, calibration date,
 * errors) into fields, bus events and fragment switches, and wraps robot commands in null checks.
 * Once started, a fixed-rate Timer posts request runnables to a main-thread Handler, and the robot
 * answers through the callback methods. Take-off starts a 6 s countdown; in manual mode it sets
 * statusLock so that landed reports re-send take-off until the countdown ends or a landing clears
 * it. A record button toggles camera video recording, which is prepared on an AsyncTask, while two
 * Timers blink the button and update an elapsed-time label. onCreateView must run before the rest,
 * since it creates the handler and binds the robot.
 */
package com.cyvetro.lumi.fragment;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvetro.bluetoothrobotcontrollib.BluetoothRobotConstants;
import com.cyvetro.bluetoothrobotcontrollib.RobotCommand;
import com.cyvetro.bluetoothrobotcontrollib.lumi.LUMIGameStatistics;
import com.cyvetro.bluetoothrobotcontrollib.lumi.LumiCommandValues;
import com.cyvetro.bluetoothrobotcontrollib.lumi.LumiRobot;
import com.cyvetro.bluetoothrobotcontrollib.lumi.LumiRobotFinder;
import com.cyvetro.lumi.LumiApplication;
import com.cyvetro.lumi.R;
import com.cyvetro.lumi.recording.CameraHelper;
import com.cyvetro.lumi.utils.DimmableButton;
import com.cyvetro.lumi.utils.FragmentHelper;
import com.cyvetro.lumi.utils.LumiConfig;
import com.cyvetro.lumi.utils.LumiPlayer;
import com.cyvetro.lumi.utils.Settings;
import com.cyvetro.lumi.utils.SimpleAudioPlayer;
import com.cyvetro.lumi.utils.StrengthEvent;
import com.cyvetro.lumi.utils.TutorialEvent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

/**
 * Polling only runs after initRegularTimer is called, and onPause cancels it, so it has to be
 * started again after each resume. The interface callbacks not needed here are empty so subclasses
 * can override only the ones they use.
 */
public class LumiRobotBaseFragment extends BaseViewFragment implements LumiRobot.LUMIRobotInterface {
    protected DimmableButton btnRecord;
    protected View view;
    protected COME_FROM comeFrom;

    /**
     * Chooses which request each poll tick sends; see RegularTimerTask.
     */
    protected REGULAR_TIMER_MODE regularTimerMode = REGULAR_TIMER_MODE.FREE_FLIGHT;
    /**
     * statusLock is set by startTakeOffTimer in MANUAL mode and cleared by terminateTakeOffTimer;
     * lumiDidReceiveQuadcopterStatus reads it.
     */
    protected boolean isMovementLock = false, statusLock = false;

    protected FLIGHT_MODE flightMode = FLIGHT_MODE.EASY;
    protected QUADCOPTER_STATUS quadcopterStatus = QUADCOPTER_STATUS.LANDED;

    private CountDownTimer takeoffCountDownTimer;
    private Camera mCamera;
    private int currentTaskIndex = 0;
    private Timer regularTimer;
    private Handler handler;
    private LumiRobot lumiRobot;
    /**
     * These three are static, so they are shared by all instances and keep their values across
     * fragment switches; the first two drive the signal indicator's steady-state blink.
     */
    protected static int lastSignalStrength = 0;
    protected static int signalStoplevel = 0;
    protected static int batteryLevel = 0;

    private int signalStrength;

    /**
     * Set on the AsyncTask's background thread in doInBackground and read on the main thread by
     * startRecording and onPause.
     */
    private boolean isRecording = false;

    private MediaRecorder mMediaRecorder;
    private File mOutputFile;
    private TextureView recordingView;
    private TextView tvRecord;
    private Timer recordTimer;
    private Timer counterTimer;
    /**
     * Time the elapsed-time label counts from; it is set when the recording timers start.
     */
    private long startRecordTime;
    /**
     * Flipped by RecordTimerTask every 500 ms to pick between the two record button drawables.
     */
    private boolean isRecordButtonShow = false;


    private static final String TAG = "Recorder";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Without a container no view is built, and the handler and robot binding below are
        // skipped as well.
        if (container == null) {
            return null;
        }

        View view = super.onCreateView(inflater, container, savedInstanceState);

        // Created on the main thread, so it is bound to that thread's looper; timer tasks, the
        // broadcast receiver and status callbacks post here so their work runs on that thread.
        handler = new Handler();

        // The robot comes from the LumiPlayer singleton; if it is null, every command wrapper
        // below does nothing and lumiDeviceDisconnected never matches it.
        lumiRobot = LumiPlayer.getInstance().getPlayerLumi();
        if (lumiRobot != null)
            lumiRobot.setCallbackInterface(this);

        recordingView = (TextureView) view.findViewById(R.id.recording_view);
        tvRecord = (TextView) view.findViewById(R.id.tv_record);
        btnRecord = (DimmableButton) view.findViewById(R.id.btn_record);
        if (btnRecord != null)
            btnRecord.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The same method starts or stops recording depending on isRecording.
                    startRecording();
                }
            });

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops connected-broadcast scanning and clears the found list; the unregister below pairs
        // with the registerReceiver in resumeDriveViewFragment.
        pauseDriveViewFragment();
        getFragmentActivity().unregisterReceiver(mLumiFinderBroadcastReceiver);

        // A recording in progress is stopped and kept, as a second press of the record button
        // does, so that isRecording is cleared and the next press starts a new recording.
        if (isRecording)
            startRecording();

        // The recorder goes before the camera because releaseMediaRecorder calls lock() on
        // mCamera, which releaseCamera sets to null.
        releaseMediaRecorder();
        releaseCamera();
        releaseRecordTimer();

        // cancel stops the poll ticks, purge drops the cancelled task, and nulling lets
        // initRegularTimer build a new Timer.
        if (regularTimer != null) {
            regularTimer.cancel();
            regularTimer.purge();
            regularTimer = null;
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        // Registers the finder receiver and, on qualifying devices, starts scanning; onPause
        // undoes both.
        resumeDriveViewFragment();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        view = null;
        // Cancels the take-off countdown and clears statusLock, so a landed report cannot trigger
        // a take-off retry after the view is gone.
        terminateTakeOffTimer();
        releaseRecordTimer();
    }

    @Override
    public void setLayoutId(int layoutId) {
        super.setLayoutId(layoutId);
    }

    /**
     * SETTING polls wall detection, FREE_FLIGHT polls flight status, and OTHER alternates status
     * and signal strength.
     */
    protected enum REGULAR_TIMER_MODE {
        FREE_FLIGHT,
        SETTING,
        OTHER
    }

    /**
     * Among these modes, the code here acts only on MANUAL: the take-off flag, a green instead of
     * a flashing LED, and statusLock.
     */
    protected enum FLIGHT_MODE {
        CLIP,
        EASY,
        ADVANCED,
        MANUAL
    }

    /**
     * Set from the status codes in lumiDidReceiveQuadcopterStatus: 0 landed, 1 flying, anything
     * else crash.
     */
    protected enum QUADCOPTER_STATUS {
        LANDED,
        FLYING,
        CRASH
    }

    protected enum COME_FROM {
        MAIN_MENU,
        CHOREOGRAPHY,
        LUMI_TO_THE_BEAT
    }

    /**
     * Starts or stops the finder singleton's continuous scan; the finder keeps the scan state, not
     * this fragment.
     */
    public void scanLeDevice(final boolean enable) {
        if (enable) {
            Log.d("LumiScan", "Scan Le device start");
            LumiRobotFinder.getInstance().scanForLUMIContinuous();
        } else {
            Log.d("LumiScan", "Scan Le device stop");
            LumiRobotFinder.getInstance().stopScanForLUMIContinuous();
        }
    }

    /**
     * Registered only between onResume and onPause; each intent is passed to the handler so that
     * its work runs on the main thread.
     */
    private final BroadcastReceiver mLumiFinderBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    String action = intent.getAction();
                    if ("com.cyvetro.bluetoothrobotcontrollib.LUMIRobotFinder_ConnectedBroadcastLUMIFound"
                            .equals(action)) {
                    }
                }
            });
        }
    };

    /**
     * Forwards to the public did* method so the same handling can also be called directly.
     */
    @Override
    public void lumiDidReceiveToyActivationStatus(LumiRobot lumi, boolean toyActivated, boolean calledByUplaodActivation) {
        didReceiveToyActivationStatus(lumi, toyActivated, calledByUplaodActivation);
    }

    public void didReceiveToyActivationStatus(LumiRobot lumi, boolean toyActivated, boolean calledByUplaodActivation) {
        // The activation is marked uploaded on the robot and logged only when the toy reports
        // activated and the report did not come from the upload path.
        if (toyActivated && !calledByUplaodActivation) {
            if (lumi != null) {
                lumi.setProductActivationUploaded();
            }
            LUMIGameStatistics.getInstance().logProductActivation();
        }
    }

    @Override
    public void lumiDidReceiveBatteryInfo(LumiRobot lumi, int value) {
        didReceiveBatteryInfo(lumi, value);
    }

    /**
     * Maps the raw reading to a 0..1 fraction stored on the robot, while the raw value goes to the
     * static batteryLevel. Traced with the rounded voltage r: r 0.2 gives 0 + 0.7*0.2/0.4 = 0.35;
     * r 0.4 gives 0.7; r 0.6 gives 0.2/0.4*0.3 + 0.7 = 0.85; r 0.8 gives 1.0.
     */
    public void didReceiveBatteryInfo(LumiRobot lumi, int value) {
        float voltage = LumiCommandValues.BATTERY_VALUE_TO_VOLTAGE(value);
        float replacedVoltage = LumiCommandValues.BATTERY_ROUNDTOZERO(voltage);
        float low_level = 0.3F;
        float mid_level = 0.4F;
        float high_level = 0.7F;

        float batteryPercentage;
        // Two pieces split at mid_level: at or below it the fraction rises linearly from 0 to
        // high_level, and above it high_level is fixed and low_level is added in proportion to the
        // excess over 0.4.
        float overCapacityPercentage = replacedVoltage - mid_level;
        float mid_to_low_percentage = (float) (Math.max(0,
                (replacedVoltage - mid_level)
                        / 0.4)
                * low_level);
        float voltageOverThenMid = replacedVoltage - mid_level > 0 ? high_level : 0;
        float percentageAddingToHighLevel = 0;

        if (overCapacityPercentage > 0) {
            percentageAddingToHighLevel += voltageOverThenMid;
        } else {
            percentageAddingToHighLevel += high_level
                    * (replacedVoltage / mid_level);
        }
        batteryPercentage = mid_to_low_percentage
                + percentageAddingToHighLevel;

        batteryLevel = value;

        if (lumi != null)
            lumi.batteryLevel = batteryPercentage;
    }

    @Override
    public void lumiDidReceiveRawData(LumiRobot lumi, ArrayList<Byte> data) {

    }

    @Override
    public boolean lumiBluetoothDidProcessedReceiveRobotCommand(LumiRobot lumi, RobotCommand robotCommand) {
        return false;
    }

    @Override
    public void lumiDeviceReady(LumiRobot lumi) {

    }

    @Override
    public void lumiDeviceDisconnected(LumiRobot lumi) {
        // Only the robot bound in onCreateView sends the screen back to scanning; disconnects of
        // other robots are just logged.
        Log.i("lumiDeviceDisconnected", "Lumi disconnect: " + lumi.getName());
        if (lumi == lumiRobot)
            backToScanFragment();
    }

    /**
     * Public so other code can stop the connected-broadcast scan; the found list is cleared so a
     * later scan starts empty.
     */
    public void pauseDriveViewFragment() {
        LumiRobotFinder.getInstance().stopScanForConnectedBroadcastLUMI();
        LumiRobotFinder.getInstance()
                .clearFoundLUMIList();
    }

    private void resumeDriveViewFragment() {
        getFragmentActivity().registerReceiver(
                mLumiFinderBroadcastReceiver,
                LumiRobotFinder.getLumiRobotFinderIntentFilter());
        // Auto-rescan of connected broadcasts only starts when IS_HIGH_END_DEVICE is set and the
        // Settings device check returns false.
        if (!Settings.isAmazonDevice() && Settings.IS_HIGH_END_DEVICE) {
            LumiRobotFinder.getInstance().setAutoRescanConnectedBroadcast(true);
            LumiRobotFinder.getInstance().scanForConnectedBroadcastLUMI();
        }
    }

    /**
     * Disconnects every connected robot, removes both overlay containers, and then puts a new scan
     * fragment in the content container.
     */
    protected void backToScanFragment() {
        LumiRobotFinder.getInstance().clearFoundLUMIList();
        for (LumiRobot robot : LumiRobotFinder.getInstance().getmLumiRobotConnectedList()) {
            robot.disconnect();
        }

        FragmentActivity activity = getFragmentActivity();
        if (activity != null) {

            FragmentManager mgr = activity.getSupportFragmentManager();
            if (mgr != null) {
                FragmentHelper.removeFragment(activity.getSupportFragmentManager(), R.id.view_id_sub_overlay);
                FragmentHelper.removeFragment(activity.getSupportFragmentManager(), R.id.view_id_overlay);
                FragmentHelper.switchFragment(activity.getSupportFragmentManager(), new LumiScanFragment(), R.id.view_id_content, false);
            }
        }
    }

    @Override
    public void lumiDidReceiveQuadcopterStatus(LumiRobot lumi, int status) {
        // Only 0 means landed and 1 means flying; every other value is treated as a crash. While
        // statusLock is set (after a manual take-off, for the 6 s timer window), a landed report
        // re-sends take-off instead. Each retry restarts the window through startTakeOffTimer,
        // whose CountDownTimer needs a looper, so the retry runs on the handler's thread and not
        // on the robot's.
        if (status == 0) {
            if (statusLock) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        lumiTakeOff();
                    }
                });
            } else {
                quadcopterStatus = QUADCOPTER_STATUS.LANDED;
            }
        } else if (status == 1) {
            quadcopterStatus = QUADCOPTER_STATUS.FLYING;
        } else {
            quadcopterStatus = QUADCOPTER_STATUS.CRASH;
        }

    }

    @Override
    public void lumiDidCalibrate(LumiRobot lumi, boolean calibrateSuccessful) {

    }

    @Override
    public void lumiDidReceiveBeaconMode(LumiRobot lumi, boolean isOn) {

    }

    @Override
    public void lumiDidReceiveAltitudeMode(LumiRobot lumi, boolean isOn) {

    }

    @Override
    public void lumiDidReceiveSignalStrength(LumiRobot lumi, int value) {
        // Strength is mapped as (value - 50) * 2, so value 80 gives 60, red (100 - 60)/100*255 =
        // 102 and green 153, and value 100 gives pure green. A changed value is drawn opaque and
        // resets the steady counter.
        signalStrength = value;
        int deltaValue = 50;
        int colorStepLength = 2;
        float strengthvalue = (value - deltaValue) * colorStepLength;
        int red, green, blue = 0, alpha;

        if (lastSignalStrength != value) {
            red = (int) ((100.0 - strengthvalue) / 100.0 * 255.0);
            green = (int) (strengthvalue / 100.0 * 255.0);
            alpha = 255;
            updateSignalColor(red, green, blue, alpha);
            lastSignalStrength = value;
            signalStoplevel = 0;
        } else {
            red = 0;
            green = 0;
            blue = 0;
            alpha = 0;

            // once the strength has stayed unchanged for a while, blink the indicator
            if (signalStoplevel > 50) {
                if (signalStoplevel % 2 == 0) {
                    red = (int) ((100.0 - strengthvalue) / 100.0 * 255.0);
                    green = (int) (strengthvalue / 100.0 * 255.0);
                    alpha = (int) ((100.0 - signalStoplevel) / 100.0 * 255.0);

                } else {
                    red = (int) ((100.0 - strengthvalue) / 100.0 * 255.0);
                    green = (int) (strengthvalue / 100.0 * 255.0);

                }
            }

            updateSignalColor(red, green, blue, alpha);
            if (signalStoplevel <= 100) {
                signalStoplevel += 5;
            }

        }

    }

    /**
     * Posts to the default EventBus; drawing is left to the subscribers of StrengthEvent.
     */
    private void updateSignalColor(int red, int green, int blue, int alpha) {
        EventBus.getDefault().post(new StrengthEvent(0, red, green, blue, alpha));

    }

    @Override
    public void lumiDidReceivePosition(LumiRobot lumi, int x, int y, int z) {

    }

    @Override
    public void lumiDidRCTimeout(LumiRobot lumi) {

    }

    @Override
    public void lumiDidReceivedIRCommand(LumiRobot lumi, int weaponID, int sensor) {

    }

    @Override
    public void lumiDidReceiveFirmwareVersion(LumiRobot lumi, int high, int low) {

        // The float form, e.g. high 1 and low 16 give 1.16, only goes to the update screen. It
        // loses a trailing zero (1 and 20 give 1.2), so the check compares "high.low" as the robot
        // gives it.
        float stmVersion = Float.valueOf(String.format("%d.%d", high, low));
        // The BLE module version string is parsed after removing its "V".
        float bleVersion = Float.valueOf(lumi.bleModuleSoftwareVersion.replace("V", ""));


        // A positive versionCompare result, with the configured version passed first, counts as
        // needing an update.
        boolean isUpdateSTM = LumiConfig.versionCompare(LumiConfig.STM_FIRMWARE_VERSION, String.format("%d.%d", high, low)) > 0;

        // The STM update takes priority and is offered only when the robot supports DFU; the BLE
        // update is checked next. Otherwise the main menu opens and the year request starts the
        // calibration-date chain in lumiDidReceiveCustomUserData.
        if (lumi.isDFUSupported && isUpdateSTM) {
            BootloaderViewFragment fragment = new BootloaderViewFragment();
            fragment.setParameter(false, stmVersion, bleVersion);
            FragmentHelper.switchFragment(getActivity().getSupportFragmentManager(), fragment, R.id.view_id_content, false);
        } else if (LumiConfig.versionCompare(LumiConfig.BLE_FIRMWARE_VERSION, lumi.bleModuleSoftwareVersion.replace("V", "")) > 0) {
            BootloaderBLEFragment fragment = new BootloaderBLEFragment();
            fragment.setParameters(bleVersion);
            FragmentHelper.switchFragment(getActivity().getSupportFragmentManager(), fragment, R.id.view_id_content, false);
        } else {
            lumi.lumiGetUserData(LumiCommandValues.kRevAirCustomDataKey.kRevAirCustomData_CalibratedDateCodeYear.getValue());
            FragmentHelper.switchFragment(getActivity().getSupportFragmentManager(), new MainMenuFragment(), R.id.view_id_content, false);
        }
    }

    @Override
    public void lumiDidReceiveTestModeResponse(LumiRobot lumi, String testMessage) {

    }

    @Override
    public void lumiDidReceiveWallDetected(LumiRobot lumi, int isFrontWallDetected) {

    }

    @Override
    public void lumiDidReceiveWallLost(LumiRobot lumi, int isFrontWallDetected) {

    }

    @Override
    public void lumiDidReceiveWallDetectionModeResponse(LumiRobot lumi, boolean isWallDetectionOn) {

    }

    @Override
    public void lumiDidReceiveCrashDetectionModeResponse(LumiRobot lumi, boolean isCrashDetectionOn) {

    }

    @Override
    public void lumiDidReceiveStallDetectionModeResponse(LumiRobot lumi, boolean isStallDetectionOn) {

    }

    @Override
    public void lumiDidReceiveNotifyError(LumiRobot lumi, int errorCode) {

        Log.d("", String.format("didErrorNotify %d", errorCode));
        switch (errorCode) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                break;

            default:
                String.format("%d", errorCode);
                break;
        }

        // Every error except code 5 turns the LED red and lands, which also clears statusLock;
        // codes 2, 4 and 6 also post a tutorial event (0 for code 2, 1 for codes 4 and 6).
        if (errorCode != 5) {
            revAirSetLEDColor(LumiCommandValues.kRevAirRed);
            lumiLand();
        }

        if (errorCode == 2)
            EventBus.getDefault().post(new TutorialEvent(0));
        if (errorCode == 4 || errorCode == 6)
            EventBus.getDefault().post(new TutorialEvent(1));
    }

    @Override
    public void lumiRobotFirmwareSent(int count) {

    }

    @Override
    public void lumiRobotFirmwareToChip(int toChip) {

    }

    @Override
    public void lumiRobotNuvotonChipstatus(BluetoothRobotConstants.nuvotonBootloaderMode status) {

    }

    @Override
    public void lumiRobotFirmwareCompleteStatus(BluetoothRobotConstants.nuvotonFirmwareCompleteStatus status) {

    }

    @Override
    public void lumiRobotFirmwareDataStatus(BluetoothRobotConstants.nuvotonFirmwareStatus status) {

    }

    @Override
    public void lumiDidReceiveUserStatus(LumiRobot lumi, int infoID, int statusInfo) {

    }

    @Override
    public void lumiDidReceiveBatteryLevelReading(LumiRobot lumi, int batteryLevel) {

    }

    @Override
    public void lumiDidReceiveHardwareVersion(int lumiHardwareVersion, int lumiVoiceFirmwareVersion) {
        Log.d("LumiRobotViewFragment", "lumiDidReceiveHardwareVersion: " + lumiHardwareVersion + " lumiVoiceFirmwareVersion: " + lumiVoiceFirmwareVersion);
    }

    @Override
    public void lumiDidReceiveSoftwareVersion(Date lumiFirmwareVersionDate, int lumiFirmwareVersionId) {
        Log.d("LumiRobotViewFragment", "lumiRobotDidReceiveSoftwareVersionDate: " + lumiFirmwareVersionDate.toString() + " lumiFirmwareVersionId: " + lumiFirmwareVersionId);
    }

    @Override
    public void lumiDidReceiveVolumeLevel(int lumiVolumeLvel) {

    }

    @Override
    public void lumiDidReceiveIRCommand(ArrayList<Byte> lumiIRDataArray, int headerRemainder) {

    }

    @Override
    public void lumiDidReceiveWeightReading(byte frontLeftByte, boolean leaningForward) {

    }

    @Override
    public void lumiIsCurrentlyInBootloader(LumiRobot lumi, boolean inBootloaderMode) {

    }

    @Override
    public void didNotifyModifiedZ(LumiRobot lumi, int z) {
        // The stored z is the height lumiTakeOff passes to lumiSetPosition.
        if (lumi != null)
            lumi.setLumiZ(z);
    }

    @Override
    public void revAirDidNotifyFirstSonar(LumiRobot lumi) {
        // The first sonar notification goes to unlockTakeOff.
        unlockTakeOff();
    }

    @Override
    public void lumiDidReceiveCustomUserData(LumiRobot lumi, int key, int value) {

        // The date is read in three steps: the year answer requests the month, the month answer
        // requests the day, and the day answer runs the age check.
        if (key == LumiCommandValues.kRevAirCustomDataKey.kRevAirCustomData_CalibratedDateCodeYear.getValue()) {
            // 0 and 255 count as unset and become 1; the year is stored as an offset from 2000.
            if (value == 0 || value == 255)
                value = 1;
            LumiApplication.getInstance().setLastcalibrateYear(value + 2000);
            lumi.lumiGetUserData(LumiCommandValues.kRevAirCustomDataKey.kRevAirCustomData_CalibratedDateCodeMonth.getValue());
        } else if (key == LumiCommandValues.kRevAirCustomDataKey.kRevAirCustomData_CalibratedDateCodeMonth.getValue()) {
            if (value == 0 || value == 255)
                value = 1;
            LumiApplication.getInstance().setLastcalibrateMonth(value);
            lumi.lumiGetUserData(LumiCommandValues.kRevAirCustomDataKey.kRevAirCustomData_CalibratedDateCodeDay.getValue());
        } else if (key == LumiCommandValues.kRevAirCustomDataKey.kRevAirCustomData_CalibratedDateCodeDay.getValue()) {
            if (value == 0 || value == 255)
                value = 1;
            LumiApplication.getInstance().setLastcalibrateDay(value);

            int year = LumiApplication.getInstance().getLastcalibrateYear();
            int month = LumiApplication.getInstance().getLastcalibrateMonth();
            int day = LumiApplication.getInstance().getLastcalibrateDay();
            Log.d("", String.format("%d-%d-%d", year, month, day));

            // stored month is 1-based, Calendar months are 0-based
            Calendar c = Calendar.getInstance();
            c.set(year, month - 1, day);
            Calendar currentDate = new GregorianCalendar();
            // Only year, month and day are set, so c keeps the current time of day and the integer
            // division counts whole 24-hour spans; 7 or more puts ForceCalibrateFragment on the
            // overlay.
            long diffDays = (currentDate.getTimeInMillis() - c.getTimeInMillis()) / (24 * 60 * 60 * 1000);

            if (diffDays >= 7)
                FragmentHelper.switchFragment(getFragmentActivity().getSupportFragmentManager(), new ForceCalibrateFragment(), R.id.view_id_overlay, false);

        }
    }

    /**
     * Forwards the stunt with its timing parameters to the bound robot, or does nothing without
     * one.
     */
    protected void lumiPerformStunt(String stuntString, int prompterDelayPerSegmentMS, int initialDelayMS, int totalTimeoutSec) {
        if (lumiRobot != null)
            lumiRobot.lumiPerformStunt(stuntString, prompterDelayPerSegmentMS, initialDelayMS, totalTimeoutSec);
    }

    /**
     * Strips the .wav or .mp3 extension, looks the name up as a raw resource, and plays it once it
     * resolves; getIdentifier returns 0 when no such resource exists.
     */
    protected void playMusic(String musicPlay) {
        if (getActivity() != null && musicPlay != null && musicPlay.length() > 0) {
            musicPlay = musicPlay.replace(".wav", "");
            musicPlay = musicPlay.replace(".mp3", "");

            int resId = getResources().getIdentifier("raw/" + musicPlay, null,
                    getActivity().getPackageName());

            if (resId != 0) {
                SimpleAudioPlayer.getInstance().playMusic(resId, false);
            }
        }
    }

    /**
     * White is used here as the resting LED color.
     */
    protected void resetLEDColor() {
        if (lumiRobot != null)
            lumiRobot.revAirSetLEDColor(LumiCommandValues.kRevAirWhite);
    }

    protected void revAirSetLEDColor(int ledColor) {
        if (lumiRobot != null)
            lumiRobot.revAirSetLEDColor(ledColor);
    }

    /**
     * Any running countdown is cancelled first, so repeated take-offs keep one timer that runs 6 s
     * with 1 s ticks. Only MANUAL mode sets statusLock.
     */
    private void startTakeOffTimer() {
        terminateTakeOffTimerByStarter();
        takeoffCountDownTimer = new TakeOffCountDownTimer(6 * 1000, 1 * 1000);
        takeoffCountDownTimer.start();

        if (flightMode == FLIGHT_MODE.MANUAL)
            statusLock = true;

    }

    /**
     * Unlike the starter variant, this also clears statusLock, so landing or the countdown ending
     * stops the take-off retries.
     */
    private void terminateTakeOffTimer() {
        terminateTakeOffTimerByStarter();

        statusLock = false;
    }

    /**
     * Cancels the countdown but leaves statusLock unchanged, so startTakeOffTimer can restart the
     * window during a retry without dropping the lock.
     */
    private void terminateTakeOffTimerByStarter() {
        if (takeoffCountDownTimer != null) {
            takeoffCountDownTimer.cancel();
            takeoffCountDownTimer = null;
        }
    }

    /**
     * The first tick runs after 100 ms and then every 200 ms on the Timer's own thread.
     */
    protected void initRegularTimer(REGULAR_TIMER_MODE regularTimerMode) {
        this.regularTimerMode = regularTimerMode;
        regularTimer = new Timer();
        regularTimer.scheduleAtFixedRate(new RegularTimerTask(), 100, 200);
    }

    /**
     * Runs off the main thread, so it only posts runnables to the handler. In OTHER mode
     * currentTaskIndex goes 0, 1, 0, ..., which requests status and signal strength on alternating
     * ticks, each once every 400 ms.
     */
    public class RegularTimerTask extends TimerTask {
        @Override
        public void run() {
            if (regularTimerMode == REGULAR_TIMER_MODE.SETTING) {
                handler.post(rGetWallDetection);
            } else if (regularTimerMode == REGULAR_TIMER_MODE.FREE_FLIGHT) {
                handler.post(rGetStatus);
            } else {
                // alternate between status and signal strength polling
                switch (currentTaskIndex) {
                    case 0:
                        handler.post(rGetStatus);
                        break;

                    case 1:
                        handler.post(rGetSignalStrength);
                        break;
                }

                if (currentTaskIndex >= 1) {
                    currentTaskIndex = 0;
                } else {
                    currentTaskIndex++;
                }
            }
        }
    }

    private final Runnable rGetPosition = new Runnable() {
        public void run() {
            if (lumiRobot != null)
                lumiRobot.lumiGetPosition();
        }
    };

    private final Runnable rGetStatus = new Runnable() {
        public void run() {
            if (lumiRobot != null)
                lumiRobot.lumiGetQuadcopterStatus();
        }
    };

    private final Runnable rGetSignalStrength = new Runnable() {
        public void run() {
            if (lumiRobot != null)
                lumiRobot.lumiGetIRSignalStrength();
        }
    };

    private final Runnable rGetBatteryLevel = new Runnable() {
        public void run() {
            if (lumiRobot != null)
                lumiRobot.lumiGetBatteryLevel();
        }
    };

    private final Runnable rUpdateBatteryLevel = new Runnable() {
        public void run() {
            if (getActivity() != null)
                getActivity().sendBroadcast(new Intent("com.cyvetro.lumi.battery"));
        }
    };

    private final Runnable rGetWallDetection = new Runnable() {
        public void run() {
            if (lumiRobot != null)
                lumiRobot.lumiGetWallDetectionMode();
        }
    };

    /**
     * Sends take-off with the manual flag, resets x and y to 0 at the stored z, and sets the LED
     * green in manual mode or flashes white six times at 500 ms on and off in other modes. The
     * countdown then restarts, so each retry from the status callback opens a new 6 s window.
     */
    protected void lumiTakeOff() {
        if (lumiRobot != null) {
            lumiRobot.lumiLandOrTakeOff(false, flightMode == FLIGHT_MODE.MANUAL);
            lumiRobot.lumiSetPosition(0, 0, lumiRobot.getLumiZ());
            if (flightMode == FLIGHT_MODE.MANUAL) {
                revAirSetLEDColor(LumiCommandValues.kRevAirGreen);

            } else {
                revAirFlashLEDColor(LumiCommandValues.kRevAirWhite, 500, 500, 6);
            }

            startTakeOffTimer();
        }
    }

    /**
     * The lock is cleared even without a robot, so pending take-off retries stop.
     */
    protected void lumiLand() {
        if (lumiRobot != null) {
            lumiRobot.lumiLandOrTakeOff(true);
        }
        terminateTakeOffTimer();
    }

    protected void lumiForceLand() {
        if (lumiRobot != null) {
            lumiRobot.lumiForceLand();
        }
        terminateTakeOffTimer();
    }

    /**
     * The position is assigned and then pushed to the robot with the no-argument lumiSetPosition.
     */
    protected void lumiAssignPosition(int x, int y, int z) {
        if (lumiRobot != null) {
            lumiRobot.lumiAssignPosition(x, y, z);
            lumiRobot.lumiSetPosition();
        }
    }

    protected void revAirFlashLEDColor(int dwColor, int dwTimeon, int dwTimeoff, int dwCount) {
        if (lumiRobot != null)
            lumiRobot.revAirFlashLEDColor(dwColor, dwTimeon, dwTimeoff, dwCount);
    }

    /**
     * true turns follow-me on and false turns it off; with no robot nothing is sent.
     */
    protected void revAirSetFollowMeActivated(boolean flag) {
        if (lumiRobot != null) {
            if (flag)
                lumiRobot.lumiActivateFollowMeMode();
            else
                lumiRobot.lumiDeactivateFollowMeMode();
        }
    }

    protected void revAirSetCurrentBeaconMode(boolean flag) {
        if (lumiRobot != null) {
            lumiRobot.lumiSetBeaconMode(flag);
        }
    }

    private void unlockTakeOff() {
    }

    /**
     * Toggles recording. To stop, stop() may throw when it comes right after start, and the output
     * file is then deleted. The recorder is released (which relocks the camera), the preview is
     * hidden on the handler's thread, the flag and timers are reset, and the camera is released.
     * To start, MediaPrepareTask prepares and starts off the main thread.
     */
    public void startRecording() {
        if (isRecording) {
            try {
                mMediaRecorder.stop();
            } catch (RuntimeException e) {

                Log.d(TAG, "RuntimeException: stop() is called immediately after start()");

                mOutputFile.delete();
            }
            releaseMediaRecorder();
            mCamera.lock();

            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (recordingView != null)
                        recordingView.setVisibility(View.INVISIBLE);
                }
            });


            isRecording = false;
            setRecordStatus();
            releaseCamera();
        } else {

            new MediaPrepareTask().execute(null, null, null);
        }
    }

    /**
     * When recording, the button blinks every 500 ms and the label updates every 1 s, both counted
     * from now; when stopped, the label is hidden and both timers end.
     */
    private void setRecordStatus() {
        if (isRecording) {
            startRecordTime = System.currentTimeMillis();
            if (tvRecord != null)
                tvRecord.setVisibility(View.VISIBLE);
            recordTimer = new Timer();
            recordTimer.scheduleAtFixedRate(new RecordTimerTask(), 0, 500);
            counterTimer = new Timer();
            counterTimer.scheduleAtFixedRate(new CounterTimerTask(), 0, 1000);
        } else {
            if (tvRecord != null)
                tvRecord.setVisibility(View.INVISIBLE);
            releaseRecordTimer();
        }
    }

    /**
     * Also resets the button to its normal drawable, since a blink tick could have left it on the
     * alternate one.
     */
    private void releaseRecordTimer() {
        if (recordTimer != null) {
            recordTimer.cancel();
            recordTimer.purge();
            recordTimer = null;
        }
        if (counterTimer != null) {
            counterTimer.cancel();
            counterTimer.purge();
            counterTimer = null;
        }
        isRecordButtonShow = false;
        updateRecordButton();
    }

    /**
     * doInBackground prepares and starts the recorder off the main thread; onPostExecute runs on
     * the main thread and either starts the timers and shows the preview or shows a failure toast.
     */
    class MediaPrepareTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... voids) {
            if (prepareVideoRecorder()) {
                mMediaRecorder.start();
                isRecording = true;
            } else {
                // prepare didn't work, release the recorder and the camera it opened
                releaseMediaRecorder();
                releaseCamera();
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (!result) {
                Toast.makeText(getActivity(), "Recording fail", Toast.LENGTH_SHORT).show();
            } else {
                setRecordStatus();
                if (recordingView != null)
                    recordingView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void updateRecordButton() {
        if (btnRecord != null) {
            if (isRecordButtonShow) {
                btnRecord.setBackgroundResource(R.drawable.btn_record_2);
            } else {
                btnRecord.setBackgroundResource(R.drawable.btn_record);
            }
        }
    }

    /**
     * Splits the elapsed milliseconds into fields, for example 3,725,000 ms gives 1 h, 62 % 60 = 2
     * min and 5 s, shown as "● 01:02:05".
     */
    private void updateCounter() {
        if (tvRecord != null) {
            long timeInterval = System.currentTimeMillis() - startRecordTime;
            int hour = (int) (timeInterval / (60 * 60 * 1000));
            int minute = (int) (timeInterval / (60 * 1000) % 60);
            int second = (int) (timeInterval / (1000) % 60);
            tvRecord.setText(String.format("\u25cf %02d:%02d:%02d", hour, minute, second));
        }
    }

    private final Runnable rUpdateRecordButton = new Runnable() {
        public void run() {
            updateRecordButton();
        }
    };

    private final Runnable rUpdateCounter = new Runnable() {
        public void run() {
            updateCounter();
        }
    };

    /**
     * Toggles the flag on the Timer thread and posts the redraw so that the view is touched only
     * on the handler's thread.
     */
    public class RecordTimerTask extends TimerTask {
        @Override
        public void run() {
            isRecordButtonShow = !isRecordButtonShow;
            handler.post(rUpdateRecordButton);
        }
    }

    /**
     * Only posts the label update; the elapsed time is computed from startRecordTime when the
     * update runs.
     */
    public class CounterTimerTask extends TimerTask {
        @Override
        public void run() {
            handler.post(rUpdateCounter);
        }
    }

    /**
     * When a recorder exists, mCamera must still be set, because the camera is relocked
     * afterwards; prepareVideoRecorder sets both.
     */
    private void releaseMediaRecorder() {
        if (mMediaRecorder != null) {
            mMediaRecorder.reset();   // clear recorder configuration

            mMediaRecorder.release(); // release the recorder object
            mMediaRecorder = null;
            mCamera.lock();           // lock camera for later use
        }
    }


    private void releaseCamera() {
        if (mCamera != null) {
            mCamera.release();        // release the camera for other applications
            mCamera = null;
        }
    }

    /**
     * Runs the toast on the UI thread, so it can be called from any thread while the fragment is
     * attached.
     */
    protected void toastMessage(final String message) {
        if (getActivity() != null)
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                }
            });
    }

    /**
     * onFinish fires 6 s after start unless cancelled earlier, and clears statusLock to end the
     * manual take-off retry window.
     */
    public class TakeOffCountDownTimer extends CountDownTimer {

        public TakeOffCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            terminateTakeOffTimer();
        }
    }

    /**
     * Each step must succeed in order: open the camera, choose a frame size, set the preview,
     * attach the texture, hand the unlocked camera to the recorder, set sources, profile and
     * output file, and prepare. Any failure returns false, and MediaPrepareTask then releases the
     * recorder and the camera.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private boolean prepareVideoRecorder() {

        mCamera = CameraHelper.getDefaultCameraInstance();

        if (mCamera == null || mCamera.getParameters() == null || recordingView == null)
            return false;

        Camera.Parameters parameters = mCamera.getParameters();

        List<Camera.Size> mSupportedPreviewSizes = parameters.getSupportedPreviewSizes();


        List<Camera.Size> mSupportedVideoSizes = parameters.getSupportedVideoSizes();


        // The size is chosen from the supported video and preview sizes to fit the recording
        // view's current width and height.
        Camera.Size optimalSize = CameraHelper.getOptimalVideoSize(mSupportedVideoSizes,
                mSupportedPreviewSizes, recordingView.getWidth(), recordingView.getHeight());


        // The high-quality profile keeps its encoders and bit rates, but its frame size is
        // replaced by the chosen size so the preview and the recording match.
        CamcorderProfile profile = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
        profile.videoFrameWidth = optimalSize.width;
        profile.videoFrameHeight = optimalSize.height;


        parameters.setPreviewSize(profile.videoFrameWidth, profile.videoFrameHeight);
        mCamera.setParameters(parameters);


        try {
            mCamera.setPreviewTexture(recordingView.getSurfaceTexture());
        } catch (IOException e) {
            Log.e(TAG, "Surface texture is unavailable or unsuitable" + e.getMessage());
            return false;
        }


        mMediaRecorder = new MediaRecorder();

        // The camera must be unlocked before MediaRecorder can use it; releaseMediaRecorder and
        // the stop path lock it again.
        mCamera.unlock();
        mMediaRecorder.setCamera(mCamera);


        // Both sources are set before setProfile, as MediaRecorder requires, because the profile
        // sets the output format and encoders for them.
        mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);

        mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);

        mMediaRecorder.setProfile(profile);


        // A null file means nowhere to write, so preparation stops before prepare() is called.
        mOutputFile = CameraHelper.getOutputMediaFile(CameraHelper.MEDIA_TYPE_VIDEO);
        if (mOutputFile != null)
            mMediaRecorder.setOutputFile(mOutputFile.getPath());
        else
            return false;


        try {
            mMediaRecorder.prepare();
        } catch (IllegalStateException e) {
            Log.d(TAG, "IllegalStateException preparing MediaRecorder: " + e.getMessage());
            releaseMediaRecorder();
            return false;
        } catch (IOException e) {
            Log.d(TAG, "IOException preparing MediaRecorder: " + e.getMessage());
            releaseMediaRecorder();
            return false;
        }
        return true;
    }

}
