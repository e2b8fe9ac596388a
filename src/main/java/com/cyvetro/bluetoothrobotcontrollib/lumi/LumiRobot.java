/*
 * Wraps one flying robot or dongle reached over Bluetooth LE. App-level requests for position,
 * free flight, spins, stunts, LEDs, mode queries and custom user data become RobotCommand frames
 * sent through sendRobotCommand. Frames coming back are decoded into calls on one registered
 * LUMIRobotInterface. The last commanded position lives in lumiX, lumiY and lumiZ, which the
 * drive, up/down, take-off, stunt and free-flight methods all read and overwrite, so the order of
 * those calls decides what is sent. Incoming data arrives either as raw bytes or as RobotCommand
 * objects, and both routes end in handleReceivedLumiCommand.
 */
package com.cyvetro.bluetoothrobotcontrollib.lumi;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

import com.cyvetro.bluetoothrobotcontrollib.BluetoothLeService;
import com.cyvetro.bluetoothrobotcontrollib.BluetoothRobotConstants;
import com.cyvetro.bluetoothrobotcontrollib.BluetoothRobotPrivate;
import com.cyvetro.bluetoothrobotcontrollib.RobotCommand;
import com.cyvetro.bluetoothrobotcontrollib.services.BRBaseService;
import com.cyvetro.bluetoothrobotcontrollib.services.BRBatteryLevelService;
import com.cyvetro.bluetoothrobotcontrollib.services.BRDeviceInformationService;
import com.cyvetro.bluetoothrobotcontrollib.services.BRModuleParametersService;
import com.cyvetro.bluetoothrobotcontrollib.services.BRReceiveDataService;
import com.cyvetro.bluetoothrobotcontrollib.services.BRSendDataService;
import com.cyvetro.bluetoothrobotcontrollib.services.BRSettingService;
import com.cyvetro.bluetoothrobotcontrollib.util.AdRecord;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class LumiRobot extends BluetoothRobotPrivate
{
    /**
     * Single listener for every decoded event. It may be null: each dispatch checks it, so events
     * arriving before setCallbackInterface are not delivered.
     */
    protected LUMIRobotInterface callbackInterface = null;
    /**
     * Kind of device this object stands for. The constructor does not set it, so it stays null
     * until setLumiType is called.
     */
    public LUMIType lumiType;


    public enum LUMIType
    {
        LUMI,
        DONGLE
    } ;

    /**
     * Nothing in this class writes it; battery readings go to lumiDidReceiveBatteryInfo instead.
     */
    public float batteryLevel;
    /**
     * Changed only through setRssi. didReceiveBluetoothRSSIUpdate logs a reading without storing
     * it here.
     */
    public int rssi;
    /**
     * Only read here, through getSoftwareVersion; nothing in this class assigns it.
     */
    public String softwareVersion;
    public boolean isDFUMode;

    /**
     * Callbacks raised for connection changes, decoded command frames, battery updates and
     * firmware-transfer progress. Each runs synchronously on whichever thread delivered the event
     * to this class.
     */
    public interface LUMIRobotInterface
    {
        public void lumiDeviceReady(LumiRobot lumiRobot);

        /**
         * Consulted first by didReceiveRobotCommand. Returning true stops further decoding only
         * when disableReceivedCommandProcessing is also true.
         */
        public boolean lumiBluetoothDidProcessedReceiveRobotCommand(LumiRobot lumiRobot, RobotCommand robotCommand);

        void lumiIsCurrentlyInBootloader(LumiRobot lumiRobot, boolean inBoot);

        public void lumiDeviceDisconnected(LumiRobot lumiRobot);

        //Handle Received command
        public void lumiDidReceiveQuadcopterStatus(LumiRobot lumiRobot, int status);
        public void lumiDidReceiveNotifyError(LumiRobot lumiRobot, int errorType);
        public void lumiDidCalibrate(LumiRobot lumiRobot, boolean wasSuccessful);
        public void lumiDidRCTimeout(LumiRobot lumiRobot);
        public void lumiDidReceivedIRCommand(LumiRobot lumiRobot, int weapon, int rxSensor);
        public void lumiDidReceiveTestModeResponse(LumiRobot lumiRobot, String testMode);
        public void lumiDidReceiveToyActivationStatus(LumiRobot lumiRobot, boolean isActivated, boolean isUploadedToFlurry);

        public void lumiDidReceiveWallDetected(LumiRobot lumiRobot, int sensor);
        public void lumiDidReceiveWallLost(LumiRobot lumiRobot, int sensor);
        public void lumiDidReceiveBatteryInfo(LumiRobot lumiRobot, int batteryPercentage);
        public void lumiDidReceiveFirmwareVersion(LumiRobot lumiRobot, int major, int minor);
        public void lumiDidReceivePosition(LumiRobot lumiRobot, int x, int y, int z);

        public void lumiDidReceiveBatteryLevelReading(LumiRobot lumiRobot, int batteryLevel);
        public void lumiDidReceiveSignalStrength(LumiRobot lumiRobot, int signalStrength);
        public void lumiDidReceiveRawData(LumiRobot lumiRobot, ArrayList<Byte> data);
        public void lumiDidReceiveIRCommand(ArrayList<Byte> data, int rxSensor);
        public void lumiDidReceiveBeaconMode(LumiRobot lumiRobot, boolean beaconOn);
        public void lumiDidReceiveAltitudeMode(LumiRobot lumiRobot, boolean altitudeOn);

        public void lumiDidReceiveWeightReading(byte weightRead, boolean isReliable);
        public void lumiDidReceiveVolumeLevel(int currentVolume);
        public void lumiDidReceiveUserStatus(LumiRobot lumiRobot, int connectedNumber, int userID);

        public void lumiDidReceiveWallDetectionModeResponse(LumiRobot lumiRobot, boolean wallDetectionOn);
        public void lumiDidReceiveCrashDetectionModeResponse(LumiRobot lumiRobot, boolean crashDetectionOn);
        public void lumiDidReceiveStallDetectionModeResponse(LumiRobot lumiRobot, boolean stallDetectionOn);
        public void lumiDidReceiveSoftwareVersion(Date buildDate, int version);
        public void lumiDidReceiveHardwareVersion(int major, int minor);
        public void lumiDidReceiveCustomUserData(LumiRobot lumiRobot, int address, int data);

        public void lumiRobotNuvotonChipstatus(BluetoothRobotConstants.nuvotonBootloaderMode NuvotonChipstatus);

        public void lumiRobotFirmwareCompleteStatus(BluetoothRobotConstants.nuvotonFirmwareCompleteStatus NuvotonFirmwareCompleteStatus);

        public void lumiRobotFirmwareDataStatus(BluetoothRobotConstants.nuvotonFirmwareStatus NuvotonFirmwareDataStatus);

        public void lumiRobotFirmwareSent(int sentdata);

        public void lumiRobotFirmwareToChip(int sentdata);

        public void didNotifyModifiedZ(LumiRobot lumiRobot, int height);
        public void revAirDidNotifyFirstSonar(LumiRobot lumiRobot);
    }

    public LumiRobot(BluetoothDevice pBluetoothDevice, List<AdRecord> pScanRecords, BluetoothLeService pBluetoothLeService)
    {
        super(pBluetoothDevice, pScanRecords, pBluetoothLeService);
        isDFUMode = false;
    }

    /**
     * Replaces any earlier listener; passing null stops all event delivery.
     */
    public void setCallbackInterface(LUMIRobotInterface callback)
    {
        callbackInterface = callback;
    }

    public LUMIType getLumiType() {
        return lumiType;
    }

    public void setLumiType(LUMIType lumiType) {
        this.lumiType = lumiType;
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public String getSoftwareVersion() {
        return softwareVersion;
    }


    /**
     * Tells LumiRobotFinder about the connection, then blocks the calling thread for 500 ms before
     * returning. An interrupt during the pause only prints the stack trace.
     */
    @Override
    public void peripheralDidConnect()
    {
        super.peripheralDidConnect();
        LumiRobotFinder.getInstance().lumiDidConnect(this);
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void peripheralDidDisconnect()
    {

        // While connecting only the base handling runs; neither the finder nor lumiDeviceDisconnected is
        // notified.
        if(super.kBluetoothRobotState == kBluetoothRobotState_Connecting )
        {
            super.peripheralDidDisconnect();
        }
        else
        {
            super.peripheralDidDisconnect();
            LumiRobotFinder.getInstance().lumiDidDisconnect(this);
            if (callbackInterface != null)
            {
                callbackInterface.lumiDeviceDisconnected(this);
            }
        }
    }

    /**
     * Runs the base ready step and checkDFU on the calling thread. It then returns at once,
     * leaving a worker thread to wait 500 ms and issue the software version, system ID and
     * activation status requests.
     */
    @Override
    public void peripheralDidBecomeReady()
    {
        super.peripheralDidBecomeReady();
        checkDFU();
        Thread thread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {

                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                getBluetoothModuleSoftwareVersion();
                getBluetoothModuleSystemID();

                getProductActivationStatus();

                // lumiDeviceReady is called on this worker thread after the three requests are
                // issued, not on the thread that reported readiness.
                if (callbackInterface != null) {
                    callbackInterface.lumiDeviceReady(LumiRobot.this);
                }
            }
        });
        thread.start();
    }


    /**
     * Steady colour with onTime 50, offTime 0 and flashTimes 0. In the 20 ms encoding of the
     * six-argument overload, 50 units equals 1000 ms. Each channel keeps only its low 8 bits, so
     * 255 goes out as 0xFF.
     */
    public void setLEDRGB(int r, int g, int b)
    {
        byte onTime = (byte)50;
        byte offTime = (byte)0;
        byte flashTimes = (byte)0;
        byte[] rgb = {(byte) r, (byte) g, (byte) b, onTime, offTime, flashTimes};
        setLEDRGB(rgb);
    }

    /**
     * Times are sent in 20 ms units with integer division: 500 ms becomes 25 and 30 ms becomes 1.
     * From 5120 ms upward a value no longer fits one unsigned byte and keeps only its low 8 bits.
     * numberOfFlashes is cut the same way, so 256 is sent as 0.
     */
    public void setLEDRGB(int r, int g, int b, int timeOnMilliSec, int timeOffMilliSec, int numberOfFlashes)
    {
        byte onTime = (byte)(timeOnMilliSec/20);
        byte offTime = (byte)(timeOffMilliSec/20);
        byte flashTimes = (byte)numberOfFlashes;
        byte[] rgb = {(byte) r, (byte) g, (byte) b, onTime, offTime, flashTimes};
        setLEDRGB(rgb);
    }

    /**
     * Last commanded position, shared by lumiDrive, driveUp, driveDown, lumiLandOrTakeOff,
     * lumiForceLand, lumiPerformStunt and the free-flight methods. Each method works from whatever
     * the others left here.
     */
    private int lumiX;
    private int lumiY;
    private int lumiZ;
    /**
     * Height stored after a normal take-off, and the floor that driveDown clamps to.
     */
    public final int TAKE_OFF_HEIGHT = 60;

    /**
     * Step that driveUp and driveDown add or subtract on each call.
     */
    private final int LUMI_MOVE_UNIT = 10;
    /**
     * Rounded stick values are multiplied by this, so 0.5 gives 60.
     */
    private final int FLIGHT_MAX_XY = 120;
    /**
     * Clamp limits for the stored position. lumiDrive and free flight use the lower limit of -128,
     * while lumiPerformStunt clamps X and Y at 0 instead.
     */
    private final int MAX_X = 128;
    private final int MAX_Y = 128;
    private final int MAX_Z = 130;
    private final int MIN_X = -128;
    private final int MIN_Y = -128;
    private final int MIN_Z = TAKE_OFF_HEIGHT;

    /**
     * Maps a two-axis stick reading to a horizontal target and sends it together with the current
     * lumiZ. axes[0] drives X and axes[1] drives Y, so the array needs at least two elements. Each
     * value is first rounded to one decimal, so 0.46 becomes 0.5 and yields 60. A value that
     * rounds to 0 resets that coordinate to 0 rather than keeping the old one.
     */
    public void lumiDrive(float [] axes)
    {
        float latDistance = roundToOneDigit(axes[0]);
        float forDistance = roundToOneDigit(axes[1]);
        boolean dir_lon = forDistance > 0;//true: forward; false: backward
        boolean dir_lat = latDistance > 0;//true: right; false: left


        if(latDistance != 0){
            if(dir_lat) {
                lumiX = (int)(FLIGHT_MAX_XY * latDistance);
                if(lumiX > MAX_X) lumiX = MAX_X;
            }
            else {
                lumiX =  (int)(FLIGHT_MAX_XY * latDistance);
                if(lumiX < MIN_X) lumiX = MIN_X;
            }
        }
        else {
            lumiX = 0;
        }

        if(forDistance != 0){
            if(dir_lon) {
                lumiY = (int)(FLIGHT_MAX_XY * forDistance);
                if(lumiY > MAX_Y) lumiY = MAX_Y;
            }
            else {
                lumiY = (int)(FLIGHT_MAX_XY * forDistance);
                if(lumiY < MIN_Y) lumiY = MIN_Y;
            }
        }else{
            lumiY = 0;
        }

        lumiSetPosition(lumiX, lumiY, lumiZ);
    }

    /**
     * Rounds to one decimal by formatting the number and then editing the text.
     * DecimalFormat("#.0") writes 0.46 as ".5", and turning the dot into "0." gives "0.5". 1.0
     * formats as "1.0", becomes "10.0", and the "10" replacement brings it back to "1.0". The sign
     * is removed before these edits and applied again at the end, so -0.46 returns -0.5.
     * DecimalFormat's default HALF_EVEN rounding sends 0.25 to 0.2.
     */
    public float roundToOneDigit(float value)
    {
        DecimalFormat df = new DecimalFormat("#.0");
        String strF = df.format(value);
        boolean isNegative = false;
        // Locales with a comma decimal separator write ",5". Turning the comma into a dot lets the
        // later edits and Float.valueOf work the same way.
        strF = strF.replace(",", ".");
        // Some locales format negatives with the Unicode minus sign U+2212 rather than a hyphen,
        // so both are detected and stripped.
        if (strF.contains("\u2212") || strF.contains("-")) {
            isNegative = true;
        }
        strF = strF.replace( "\u2212","");
        strF = strF.replace( "-","");
        strF = strF.replace( ".","0.");//replace dot
        strF = strF.replace( "00","0");
        strF = strF.replace( "00","0");
        strF = strF.replace( "10","1");
        if(isNegative)
        {
            return Float.valueOf(strF) * -1;
        }
        else
        {
            return Float.valueOf(strF);
        }
    }

    /**
     * Resets all three stored coordinates to 0 without sending anything. Later relative moves and
     * position commands start from this origin.
     */
    public void initLumiCoordinate()
    {
        lumiX = 0;
        lumiY = 0;
        lumiZ = 0;
    }

    public int getLumiX() {
        return lumiX;
    }

    public void setLumiX(int lumiX) {
        this.lumiX = lumiX;
    }

    public int getLumiY() {
        return lumiY;
    }

    public void setLumiY(int lumiY) {
        this.lumiY = lumiY;
    }

    public int getLumiZ() {
        return lumiZ;
    }

    public void setLumiZ(int lumiZ) {
        this.lumiZ = lumiZ;
    }

    public int[] getStuntMoveList() {
        return stuntMoveList;
    }

    public void setStuntMoveList(int[] stuntMoveList) {
        this.stuntMoveList = stuntMoveList;
    }

    public String[] getStuntNameList() {
        return stuntNameList;
    }

    public void setStuntNameList(String[] stuntNameList) {
        this.stuntNameList = stuntNameList;
    }

    /**
     * Parallel arrays read by getStuntMove: stuntNameList[i] names the move code stuntMoveList[i].
     * The setters store the given arrays themselves, so later changes by the caller show through.
     */
    private int[] stuntMoveList;
    private String[] stuntNameList;

    /**
     * Free-flight control. Horizontal values come from the stick exactly as in lumiDrive and also
     * overwrite lumiX and lumiY. They are then rescaled from the ±128 position range to ±450.
     * linear_Z is limited to 0..685 and angular_YAW to -2000..2000. Example: axes[0]=0.5 gives
     * lumiX 60 and linear_X (int)(60/128*450)=210.
     */
    public void lumiFreeflightCommands(float [] axes, int linear_Z, int angular_YAW){

        int linear_X = 0;
        int linear_Y = 0;
        int maximum_pitch_roll = 450; // Range: -450 to 450
        int minimum_pitch_roll = -450; // Range: -450 to 450

        int maximum_linear_Z = 685;
        int minimum_linear_Z = 0;

        int maximum_angular_YAW = 2000;// Range: -2000 to 2000
        int minimum_angular_YAW = -2000;// Range: -2000 to 2000

        float latDistance = roundToOneDigit(axes[0]);
        float forDistance = roundToOneDigit(axes[1]);
        boolean dir_lon = forDistance > 0;//true: forward; false: backward
        boolean dir_lat = latDistance > 0;//true: right; false: left

        if(latDistance != 0){
            if(dir_lat) {
                lumiX = (int)(FLIGHT_MAX_XY * latDistance);
                if(lumiX > MAX_X) lumiX = MAX_X;
            }
            else {
                lumiX = (int)(FLIGHT_MAX_XY * latDistance);
                if(lumiX < MIN_X) lumiX = MIN_X;
            }
        }
        else {
            lumiX = 0;
        }

        if(forDistance != 0){
            if(dir_lon) {
                lumiY = (int)(FLIGHT_MAX_XY * forDistance);
                if(lumiY > MAX_Y) lumiY = MAX_Y;
            }
            else {
                lumiY = (int)(FLIGHT_MAX_XY * forDistance);
                if(lumiY < MIN_Y) lumiY = MIN_Y;
            }
        }else{
            lumiY = 0;
        }


        // Scales ±128 to ±450 and truncates toward zero: lumiY -128 gives -450, and lumiY 60 gives
        // 210.
        linear_Y = (int)((((float)lumiY/(float)128) * 450) );
        linear_X = (int)((((float)lumiX/(float)128) * 450) );


        // Out-of-range values are clamped, never rejected, so linear_Z 800 is sent as 685.
        if(linear_Z < minimum_linear_Z || linear_Z > maximum_linear_Z)
        {
            linear_Z = Math.min(Math.max(minimum_linear_Z, linear_Z), maximum_linear_Z);
        }
        if(angular_YAW < minimum_angular_YAW || angular_YAW > maximum_angular_YAW)
        {
            angular_YAW = Math.min(Math.max(minimum_angular_YAW, angular_YAW), maximum_angular_YAW);
        }
        if(linear_Y < minimum_pitch_roll || linear_Y > maximum_pitch_roll)
        {
            linear_Y = Math.min(Math.max(minimum_pitch_roll, linear_Y), maximum_pitch_roll);
        }
        if(linear_X < minimum_pitch_roll || linear_X > maximum_pitch_roll)
        {
            linear_X = Math.min(Math.max(minimum_pitch_roll, linear_X), maximum_pitch_roll);
        }

        // Each value goes out as a 16-bit two's-complement pair, high byte first in the frame. 685
        // is 0x02 0xAD, and -210 is 0xFF 0x2E.
        byte linear_Z_1 = (byte) (linear_Z & 0x00ff);
        byte linear_Z_2 = (byte) (linear_Z >> 8 & 0x00ff);//move 8 bits
        byte angular_YAW_1 = (byte)(angular_YAW & 0x00ff);
        byte angular_YAW_2 = (byte)(angular_YAW >> 8 & 0x00ff);
        byte linear_Y_1 = (byte)(linear_Y & 0x00ff);
        byte linear_Y_2 = (byte)(linear_Y >> 8 & 0x00ff);
        byte linear_X_1 = (byte)(linear_X & 0x00ff);
        byte linear_X_2 = (byte)(linear_X >> 8 & 0x00ff);

        // Payload order is Z, yaw, Y, X, eight bytes in all.
        sendRobotCommand(RobotCommand.create(LumiCommandValues.kLumiFreeflightCommands,
                linear_Z_2,
                linear_Z_1,
                angular_YAW_2,
                angular_YAW_1,
                linear_Y_2,
                linear_Y_1,
                linear_X_2,
                linear_X_1));

    }


    /**
     * Builds the same frame as lumiFreeflightCommands, but takes the horizontal part from the
     * stored lumiX and lumiY instead of a stick reading. It therefore repeats whatever the last
     * drive or stunt left there. thrust and yaw are clamped to 0..685 and -2000..2000.
     */
    public void revAirFreeFlightWithThrust(int thrust, int yaw){

        int linear_X = 0;
        int linear_Y = 0;
        int maximum_linear_Z = 685;
        int minimum_linear_Z = 0;

        int maximum_angular_YAW = 2000;// Range: -2000 to 2000
        int minimum_angular_YAW = -2000;// Range: -2000 to 2000

        int maximum_pitch_roll = 450; // Range: -450 to 450
        int minimum_pitch_roll = -450; // Range: -450 to 450

        // lumiY fills the roll bytes and lumiX the pitch bytes, which follow yaw in that order.
        linear_Y = (int)((((float)lumiY/(float)128) * 450) );
        linear_X = (int)((((float)lumiX/(float)128) * 450) );


        if(thrust < minimum_linear_Z || thrust > maximum_linear_Z)
        {
            thrust = Math.min(Math.max(minimum_linear_Z, thrust), maximum_linear_Z);
        }
        if(yaw < minimum_angular_YAW || yaw > maximum_angular_YAW)
        {
            yaw = Math.min(Math.max(minimum_angular_YAW, yaw), maximum_angular_YAW);
        }
        if(linear_Y < minimum_pitch_roll || linear_Y > maximum_pitch_roll)
        {
            linear_Y = Math.min(Math.max(minimum_pitch_roll, linear_Y), maximum_pitch_roll);
        }
        if(linear_X < minimum_pitch_roll || linear_X > maximum_pitch_roll)
        {
            linear_X = Math.min(Math.max(minimum_pitch_roll, linear_X), maximum_pitch_roll);
        }

        // A thrust of 300 becomes 0x01 0x2C, and a yaw of -1 becomes 0xFF 0xFF.
        byte thrust_1 = (byte) (thrust & 0x00ff);
        byte thrust_2 = (byte) (thrust >> 8 & 0x00ff);//move 8 bits
        byte yaw_1 = (byte)(yaw & 0x00ff);
        byte yaw_2 = (byte)(yaw >> 8 & 0x00ff);
        byte roll_1 = (byte)(linear_Y & 0x00ff);
        byte roll_2 = (byte)(linear_Y >> 8 & 0x00ff);
        byte pitch_1 = (byte)(linear_X & 0x00ff);
        byte pitch_2 = (byte)(linear_X >> 8 & 0x00ff);

        sendRobotCommand(RobotCommand.create(LumiCommandValues.kLumiFreeflightCommands,
                thrust_2,
                thrust_1,
                yaw_2,
                yaw_1,
                roll_2,
                roll_1,
                pitch_2,
                pitch_1));
    }


    /**
     * Raises the stored height by 10, up to 130. Nothing is sent; the change takes effect with the
     * next command that sends lumiZ, such as lumiDrive or lumiSetPosition().
     */
    public void driveUp()
    {
        lumiZ = lumiZ + LUMI_MOVE_UNIT;
        if(lumiZ > MAX_Z) lumiZ = MAX_Z;
        else return;
    }

    /**
     * Lowers the stored height by 10 but not below TAKE_OFF_HEIGHT: 65 goes to 55 and is lifted
     * back to 60. A stored 0 after landing also becomes 60. Nothing is sent.
     */
    public void driveDown()
    {
        lumiZ = lumiZ - LUMI_MOVE_UNIT;
        if(lumiZ < MIN_Z) lumiZ = MIN_Z;
        else return;
    }

    /**
     * Spins for a time given in seconds, at a fixed speed of 3. Duration is sent in 10 ms units,
     * so 1.5 s becomes 150 (0x96), while 3 s becomes 300 and only its low byte 0x2C is sent. The
     * direction byte is 0 for left and 1 for right here.
     */
    public void lumiSpinByTime(float time, boolean isLeft)
    {
        byte spinSpeed = (byte)3;
        byte duration = (byte)(int)(1000.0f * time / 10.0f);
        int direction = isLeft?0:1;
        sendRobotCommand(RobotCommand.create(LumiCommandValues.kLumiSpinByTimeCommands, spinSpeed, duration, (byte)direction));
    }

    /**
     * Spins continuously at speed 10. Unlike lumiSpinByTime, left is encoded as 1 and right as 0
     * here.
     */
    public void lumiSpinBySpeed(boolean isLeft)
    {
        byte spinSpeed = (byte)10;
        int direction = isLeft?1:0;
        sendRobotCommand(RobotCommand.create(LumiCommandValues.kLumiSpinBySpeedCommands, spinSpeed, (byte)direction));
    }

    /**
     * The reply is decoded in handleReceivedLumiCommand as a one-byte unsigned status.
     */
    public void lumiGetQuadcopterStatus()
    {
        sendRobotCommand(RobotCommand.create(LumiCommandValues.kLumiQuadcopterStatusCommands));
    }

    public void lumiLandOrTakeOff(boolean land)
    {
        lumiLandOrTakeOff(land, false);
    }

    /**
     * Stores the height the robot is told to use and sends it as the second payload byte. That
     * height is 0 when landing or when taking off in manual mode, otherwise TAKE_OFF_HEIGHT 60.
     */
    public void lumiLandOrTakeOff(boolean land, boolean isManualMode)
    {
        lumiZ = land?0:(isManualMode?0:TAKE_OFF_HEIGHT);
        sendRobotCommand(RobotCommand.create(
                LumiCommandValues.kLandOrTakeOffCommands,
                (land?LumiCommandValues.COMMAND_LAND:LumiCommandValues.COMMAND_TAKE_OFF),
                (byte)lumiZ));
    }

    /**
     * Zeroes the stored height, so later position commands start from the ground, and sends the
     * emergency stop frame with no payload.
     */
    public void lumiForceLand()
    {
        lumiZ = 0;
        sendRobotCommand(RobotCommand.create(LumiCommandValues.kLumiEmergencyStopCommands));
    }

    /**
     * Runs a named trick by looking up its code in the stunt lists and branching on the code's
     * range. Positive codes go out as a stunt frame with data1 and data2. Codes -1..-7 step the
     * stored position, -8..-9 spin, -10 and -11 send a direct position, and -17..-23 flash an LED
     * colour. Codes in no range, such as -12, only log.
     */
    public void lumiPerformStunt(String command, int data1, int data2, int data3)
    {
        byte moveToExecute = getStuntMove(command);

        //Stunt move found in the stunt list
        if (moveToExecute > 0 && moveToExecute < 255)
        {
            Log.d("", String.format("Trick: default action name %s handle", command));

            byte  param1 = (byte)data1;
            byte  param2 = (byte)data2;

            // data3 is not part of this frame.
            sendRobotCommand(RobotCommand.create(LumiCommandValues.kPerformStuntCommands, moveToExecute, param1, param2));
        }
        //else if REVAIR Move around action
        else if (moveToExecute >= -7 && moveToExecute <= -1)
        {
            // Each name moves one axis by data1, and names not listed here leave the position as
            // it was. The result is clamped and sent. Example: lumiY 120 with kRevAirBasicFW and
            // data1 20 gives 140, clamped to 128.
            if (command.equals("kRevAirBasicFW")) {lumiY = lumiY + data1;}
            if (command.equals("kRevAirBasicBW")) {lumiY = lumiY - data1;}

            if (command.equals("kRevAirBasicRight")) {lumiX = lumiX + data1;}
            if (command.equals("kRevAirBasicLeft")) {lumiX = lumiX - data1;}

            if (command.equals("kRevAirBasicUp")) {lumiZ = lumiZ + data1;}
            if (command.equals("kRevAirBasicDown")) {lumiZ = lumiZ - data1;}

            if (command.equals("kRevAirBasicCenter")) {lumiX = 0; lumiY = 0;}

            // Here X and Y are limited to 0..128, unlike the ±128 used by lumiDrive. A negative X
            // left by an earlier drive therefore becomes 0.
            if(lumiX > MAX_X) lumiX = MAX_X;
            if(lumiX < 0) lumiX = 0;

            if(lumiY > MAX_Y) lumiY = MAX_Y;
            if(lumiY < 0) lumiY = 0;

            if(lumiZ > MAX_Z) lumiZ = MAX_Z;
            if(lumiZ < 0) lumiZ = 0;

            lumiSetPosition(lumiX, lumiY, lumiZ);
            Log.d("", String.format("X %d, y %d , z %d ", lumiX, lumiY, lumiZ));
        }
        //REVAIR Spin trick
        else if (moveToExecute >= -9 && moveToExecute <= -8)
        {
            // Any name in this range other than kRevAirBasicYawLeft spins right.
            byte direction;
            if (command.equals("kRevAirBasicYawLeft")) {
                direction = LumiCommandValues.kRevAirDirection.kRevAirDirectionLeft.getValue();
            }
            else{
                direction = LumiCommandValues.kRevAirDirection.kRevAirDirectionRight.getValue();
            }

            // data2 selects the spin type. A data2 of 0 spins by speed with data1 as the speed;
            // otherwise data1 is the speed and data2 the duration.
            if (data2 == 0) {
                // Spin by Speed
                sendRobotCommand(RobotCommand.create(LumiCommandValues.kLumiSpinBySpeedCommands, (byte) data1, direction));
            }
            else {
                // Spin by Time
                sendRobotCommand(RobotCommand.create(LumiCommandValues.kLumiSpinByTimeCommands, (byte) data1, (byte)data2, direction));
            }
        }
        else if (moveToExecute == -10)
        {
            // Sends data1 and data2 as X and Y with the stored Z, without updating lumiX or lumiY.
            // The byte cast and the mask in lumiSetPosition keep the same low 8 bits, so 200 still
            // goes out as 0xC8.
            lumiSetPosition((byte)data1, (byte)data2, lumiZ);
        }
        else if (moveToExecute == -11)
        {
            // Like -10, but Z comes from data3; the stored position is left unchanged.
            lumiSetPosition((byte)data1, (byte)data2, (byte)data3);
        }
        //Color trick
        else if (moveToExecute >= -23 && moveToExecute <= -17)
        {
            // Names map to revAirFlashLEDColor codes. A name in this range that matches none of
            // them stays red.
            int tmpColor = LumiCommandValues.kRevAirRed;
            if (command.equals("kRevAirLEDRed")) {tmpColor = LumiCommandValues.kRevAirRed;}
            else if (command.equals("kRevAirLEDBlue")) {tmpColor = LumiCommandValues.kRevAirBlue;}
            else if (command.equals("kRevAirLEDGreen")) {tmpColor = LumiCommandValues.kRevAirGreen;}
            else if (command.equals("kRevAirLEDYellow")) {tmpColor = LumiCommandValues.kRevAirYellow;}
            else if (command.equals("kRevAirLEDOrange")) {tmpColor = LumiCommandValues.kRevAirOrange;}
            else if (command.equals("kRevAirLEDPurple")) {tmpColor = LumiCommandValues.kRevAirPurple;}
            else if (command.equals("kRevAirLEDMagenta")) {tmpColor = LumiCommandValues.kRevAirMagenta;}

            // data2 and data3 become the on time and interval in milliseconds. setLEDRGB cuts the
            // repeat count 256 to the byte 0, the same flash count the three-argument setLEDRGB
            // sends.
            revAirFlashLEDColor(tmpColor, data2, data3, 256);
        }
        else
        {
            Log.d("", String.format("Trick: no action name %s handle", command));
        }
    }


    /**
     * Maps a colour code 1..9 to fixed RGB values and flashes it with the given timing; any other
     * code sets every channel to 0. Example: code 7 is 255, 75, 0, and onTimeMs 500 is sent as 25
     * units.
     */
    public  void revAirFlashLEDColor(int revColor, int onTimeMs,int intervalMs,int repeatTime)
    {

        int tmpRed = 0;
        int tmpGreen = 0;
        int tmpBlue = 0;

        switch (revColor)
        {
            case 1://R
                tmpRed = 255;
                tmpGreen = 0;
                tmpBlue = 0;
                break;
            case 2://G 0x00FF00   00 FF 00
                tmpRed = 0;
                tmpGreen = 255;
                tmpBlue = 0;
                break;
            case 3://B 0x0000FF   00 00 ff
                tmpRed = 0;
                tmpGreen = 0;
                tmpBlue = 255;
                break;
            case 4://Y 0xFFA500   ff a5 00
                tmpRed = 255;
                tmpGreen = 165;
                tmpBlue = 0;
                break;
            case 5://W ff be ff
                tmpRed = 255;
                tmpGreen = 190;
                tmpBlue = 255;
                break;
            case 6://i 7f 00 ff
                tmpRed = 127;
                tmpGreen = 0;
                tmpBlue = 255;
                break;
            case 7://O ff 4b 00
                tmpRed = 255;
                tmpGreen = 75;
                tmpBlue = 0;
                break;
            case 8://Drk1 00 5f ff
                tmpRed = 0;
                tmpGreen = 95;
                tmpBlue = 255;
                break;
            case 9://Drk2 64 00 64
                tmpRed = 100;
                tmpGreen = 0;
                tmpBlue = 100;
                break;
            default://black
                tmpRed = 0;
                tmpGreen = 0;
                tmpBlue = 0;
                break;
        }

        setLEDRGB( tmpRed,  tmpGreen, tmpBlue,  onTimeMs,  intervalMs,  repeatTime);

    }

    /**
     * Uses the same colour table as revAirFlashLEDColor, but shows the colour steady through the
     * three-argument setLEDRGB. Unknown codes give 0, 0, 0.
     */
    public void revAirSetLEDColor(int color)
    {

        int tmpRed = 0;
        int tmpGreen = 0;
        int tmpBlue = 0;

        switch (color)
        {
            case 1://R
                tmpRed = 255;
                tmpGreen = 0;
                tmpBlue = 0;
                break;
            case 2://G 0x00FF00   00 FF 00
                tmpRed = 0;
                tmpGreen = 255;
                tmpBlue = 0;
                break;
            case 3://B 0x0000FF   00 00 ff
                tmpRed = 0;
                tmpGreen = 0;
                tmpBlue = 255;
                break;
            case 4://Y 0xFFA500   ff a5 00
                tmpRed = 255;
                tmpGreen = 165;
                tmpBlue = 0;
                break;
            case 5://W ff be ff
                tmpRed = 255;
                tmpGreen = 190;
                tmpBlue = 255;
                break;
            case 6://i 7f 00 ff
                tmpRed = 127;
                tmpGreen = 0;
                tmpBlue = 255;
                break;
            case 7://O ff 4b 00
                tmpRed = 255;
                tmpGreen = 75;
                tmpBlue = 0;
                break;
            case 8://Drk1 00 5f ff
                tmpRed = 0;
                tmpGreen = 95;
                tmpBlue = 255;
                break;
            case 9://Drk2 64 00 64
                tmpRed = 100;
                tmpGreen = 0;
                tmpBlue = 100;
                break;
            default://black
                tmpRed = 0;
                tmpGreen = 0;
                tmpBlue = 0;
                break;
        }
        setLEDRGB( tmpRed,  tmpGreen, tmpBlue);
    }


    /**
     * Searches the parallel lists in order; the first matching name wins, and its code is narrowed
     * to a byte, so a stored 200 comes back as -56. Returns -1 when either list is unset or the
     * name is absent. stuntName must not be null, and stuntMoveList must be at least as long as
     * stuntNameList.
     */
    private byte getStuntMove(String stuntName) {
        if (stuntNameList == null || stuntMoveList == null) {
            return -1;
        }

        for (int i = 0; i < stuntNameList.length; i++) {
            String tName = stuntNameList[i];
            if (stuntName.equals(tName)) {
                return (byte) stuntMoveList[i];
            }
        }

        return -1;
    }

    public void lumiGetBatteryLevel()
    {
        getBluetoothBatteryLevel();
    }


    /**
     * Sends a one-byte ON or OFF payload through turnDongle rather than as a RobotCommand.
     */
    public void dongleTurn(boolean isOn)
    {

        byte[] dongleTurnData = new byte[1];
        dongleTurnData[0] = (isOn?LumiCommandValues.COMMAND_ON:LumiCommandValues.COMMAND_OFF);
        turnDongle(dongleTurnData);
    }

    public void lumiActivateFollowMeMode()
    {
        sendRobotCommand(RobotCommand.create(LumiCommandValues.kActivateFollowMeModeCommands));
    }

    public void lumiDeactivateFollowMeMode()
    {
        sendRobotCommand(RobotCommand.create(LumiCommandValues.kDeactivateFollowMeModeCommands));
    }

    public void lumiGetCarpetMode()
    {
        sendRobotCommand(RobotCommand.create(LumiCommandValues.kGetCarpetModeCommands));
    }

    public void lumiSetCarpetMode()
    {
        sendRobotCommand(RobotCommand.create(LumiCommandValues.kSetCarpetModeCommands));
    }

    public void lumiCalibrate()
    {
        sendRobotCommand(RobotCommand.create(LumiCommandValues.kLumiCalibrateCommands));
    }

    /**
     * The reply is decoded with a byte of 1 meaning on and any other value meaning off; the
     * altitude mode reply works the same way.
     */
    public void lumiGetBeaconMode()
    {
        sendRobotCommand(RobotCommand.create(LumiCommandValues.kGetBeaconModeCommands));
    }

    public void lumiSetBeaconMode(boolean turnOn)
    {
        sendRobotCommand(RobotCommand.create(LumiCommandValues.kSetBeaconModeCommands,
                (turnOn?LumiCommandValues.COMMAND_ON:LumiCommandValues.COMMAND_OFF)));
    }


    public void lumiGetAltitudeMode()
    {
        sendRobotCommand(RobotCommand.create(LumiCommandValues.kGetAltitudeModeCommands));
    }

    public void lumiSetAltitudeMode(boolean turnOn)
    {
        sendRobotCommand(RobotCommand.create(LumiCommandValues.kSetAltitudeModeCommands,
                (turnOn?LumiCommandValues.COMMAND_ON:LumiCommandValues.COMMAND_OFF)));
    }

    public void lumiGetIRSignalStrength()
    {
        sendRobotCommand(RobotCommand.create(LumiCommandValues.kGetIRSignalStrengthCommands));
    }

    public void lumiGetPosition()
    {
        sendRobotCommand(RobotCommand.create(LumiCommandValues.kGetPositionCommands));
    }

    /**
     * Resends the stored position unchanged.
     */
    public void lumiSetPosition()
    {
        lumiSetPosition(lumiX, lumiY, lumiZ);
    }

    /**
     * Only the low 8 bits of each coordinate are sent, so -20 goes out as 0xEC and 300 as 0x2C.
     */
    public void lumiSetPosition(int x, int y, int z)
    {
        byte d1 = (byte) (x & 0xff);
        byte d2 = (byte) (y & 0xff);
        byte d3 = (byte) (z & 0xff);
        sendRobotCommand(RobotCommand.create(LumiCommandValues.kSetPositionCommands, d1, d2, d3));
    }

    /**
     * Updates the stored position without sending anything. The next relative stunt move, driveUp
     * or driveDown, or revAirFreeFlightWithThrust builds on these values.
     */
    public void lumiAssignPosition(int x, int y, int z)
    {
        lumiX = x;
        lumiY = y;
        lumiZ = z;
    }

    /**
     * Both values are cut to their low byte. Frames received with this same command code are
     * decoded into lumiDidReceivedIRCommand.
     */
    public void lumiSendIRCommand(int weapon, int rxSensor)
    {
        byte d1 = (byte) (weapon & 0xff);
        byte d2 = (byte) (rxSensor & 0xff);
        sendRobotCommand(RobotCommand.create(LumiCommandValues.kSendIRCommands, d1, d2));
    }

    /**
     * The reply carries the address and the value, and handleReceivedLumiCommand decodes it under
     * kGetCustomUserDataCommands.
     */
    public void lumiGetUserData(byte pAddress)
    {
        sendRobotCommand(RobotCommand.create(LumiCommandValues.kGetCustomUserDataCommands, pAddress));
    }

    /**
     * Address and data are each cut to one byte, so a data value of 256 writes 0.
     */
    public void lumiSetUserData(int address, int data)
    {
        sendRobotCommand(RobotCommand.create(LumiCommandValues.kSetCustomUserDataCommands, (byte) (address & 0xff), (byte) (data & 0xff)));
    }

    public void lumiFirmwareVersion()
    {
        sendRobotCommand(RobotCommand.create(LumiCommandValues.kGetFirmwareVersionCommands));
    }

    public void lumiGetTestModeResponse(int testMode)
    {
        sendRobotCommand(RobotCommand.create(LumiCommandValues.kTestModeResponseCommands, (byte) (testMode & 0xff)));
    }

    /**
     * Sends DETECTION_MODE_ON or DETECTION_MODE_OFF. On read-back of wall, crash and stall modes,
     * handleReceivedLumiCommand treats a byte of 0 as on.
     */
    public void lumiSetWallDetectionMode(boolean enable)
    {
        sendRobotCommand(RobotCommand.create(LumiCommandValues.kSetWallDetectionModeCommands,
                enable?LumiCommandValues.DETECTION_MODE_ON:LumiCommandValues.DETECTION_MODE_OFF));
    }

    public void lumiGetWallDetectionMode()
    {
        sendRobotCommand(RobotCommand.create(LumiCommandValues.kGetWallDetectionModeCommands));
    }

    public void lumiSetCrashDetectionMode(boolean enable)
    {
        sendRobotCommand(RobotCommand.create(LumiCommandValues.kSetCrashDetectionModeCommands,
                enable?LumiCommandValues.DETECTION_MODE_ON:LumiCommandValues.DETECTION_MODE_OFF));
    }

    public void lumiGetCrashDetectionMode()
    {
        sendRobotCommand(RobotCommand.create(LumiCommandValues.kGetCrashDetectionModeCommands));
    }

    public void lumiSetStallDetectionMode(boolean enable)
    {
        sendRobotCommand(RobotCommand.create(LumiCommandValues.kSetStallDetectionModeCommands,
                enable?LumiCommandValues.DETECTION_MODE_ON:LumiCommandValues.DETECTION_MODE_OFF));
    }

    public void lumiGetStallDetectionMode()
    {
        sendRobotCommand(RobotCommand.create(LumiCommandValues.kGetStallDetectionModeCommands));
    }


    /**
     * Writes the factory-default activation value both to the local toyActivationStatus and to the
     * robot's activation slot in custom user data.
     */
    public void resetProductActivationStatus()
    {
        // reset everything
        toyActivationStatus = kActivation_FactoryDefault;

        lumiSetUserData(LumiCommandValues.kRevAirCustomDataKey.kRevAirCustomData_ActivationStatus.getValue(), toyActivationStatus);
    }


    /**
     * Adds the activated bit to the current status, keeping any other bits, and writes the whole
     * byte back to the robot.
     */
    public void setProductActivated()
    {
        toyActivationStatus |= kActivation_Activate;
        lumiSetUserData(LumiCommandValues.kRevAirCustomDataKey.kRevAirCustomData_ActivationStatus.getValue(), toyActivationStatus);
    }

    /**
     * Performs the same read-modify-write as setProductActivated, for the uploaded bit.
     */
    public void setProductActivationUploaded()
    {
        // store that activation data was already sent to flurry
        toyActivationStatus |= kActivation_ActivationSentToFlurry;
        lumiSetUserData(LumiCommandValues.kRevAirCustomDataKey.kRevAirCustomData_ActivationStatus.getValue(), toyActivationStatus);
    }

    /**
     * Decodes one incoming frame by command code and forwards it to the callback. Most branches
     * check the payload length and silently drop frames of any other length. Bytes are read
     * unsigned with & 0xFF, so 0xFF becomes 255. Codes without a branch go to
     * lumiDidReceiveRawData.
     */
    public void handleReceivedLumiCommand(byte cmd, ArrayList<Byte> data)
    {
        // With a callback set and disableReceivedCommandProcessing true, nothing is decoded,
        // including the activation handling below. With no callback, the frame still goes through
        // the branches.
        if(callbackInterface != null && disableReceivedCommandProcessing == true)
        {
            return;
        }
        if(cmd == LumiCommandValues.kLumiQuadcopterStatusCommands)
        {
            if(data.size() == 1 && callbackInterface != null)
            {
                int status = data.get(0) & 0xFF;
                callbackInterface.lumiDidReceiveQuadcopterStatus(this, status);
            }
        }
        else if(cmd == LumiCommandValues.kLumiNotifyErrorCommands )
        {
            if(data.size() == 1 && callbackInterface != null)
            {
                int errorType = data.get(0) & 0xFF;
                callbackInterface.lumiDidReceiveNotifyError(this, errorType);
            }
        }
        else if(cmd == LumiCommandValues.kLumiCalibrateCommands )
        {
            if(data.size() == 1 && callbackInterface != null)
            {
                // Only an exact 1 counts as success; any other byte reports failure.
                boolean wasSuccessful = data.get(0) == 1;
                callbackInterface.lumiDidCalibrate(this, wasSuccessful);
            }
        }
        else if(cmd == LumiCommandValues.kGetBeaconModeCommands)
        {
            if(data.size() == 1 && callbackInterface != null)
            {
                boolean beaconOn = (data.get(0) == 1);
                callbackInterface.lumiDidReceiveBeaconMode(this, beaconOn);
            }
        }
        else if(cmd == LumiCommandValues.kGetAltitudeModeCommands)
        {
            if(data.size() == 1 && callbackInterface != null)
            {
                boolean altitudeOn = data.get(0) == 1;
                callbackInterface.lumiDidReceiveAltitudeMode(this, altitudeOn);
            }
        }
        else if(cmd == LumiCommandValues.kGetIRSignalStrengthCommands)
        {
            if(data.size() == 1 && callbackInterface != null)
            {
                int signalStrength = data.get(0) & 0xFF;
                callbackInterface.lumiDidReceiveSignalStrength(this, signalStrength);
            }
        }
        else if(cmd == LumiCommandValues.kGetPositionCommands)
        {
            // The three bytes are read unsigned, so coordinates arrive as 0..255: a position sent
            // as -20 (0xEC) comes back as 236.
            if(data.size() == 3 && callbackInterface != null)
            {
                int x = data.get(0) & 0xFF;
                int y = data.get(1) & 0xFF;
                int z = data.get(2) & 0xFF;
                callbackInterface.lumiDidReceivePosition(this, x, y, z);
            }
        }
        else if(cmd == LumiCommandValues.kRCTimeoutCommands)
        {
            // No length check here: the callback fires whatever payload came with the code.
            if(callbackInterface != null)
            {
                callbackInterface.lumiDidRCTimeout(this);
            }
        }
        else if(cmd == LumiCommandValues.kSendIRCommands)
        {
            if(data.size() == 2 && callbackInterface != null)
            {
                int weapon = data.get(0) & 0xFF;
                int rxSensor = data.get(1) & 0xFF;
                callbackInterface.lumiDidReceivedIRCommand(this, weapon, rxSensor);
            }
        }
        else if(cmd == LumiCommandValues.kGetCustomUserDataCommands)
        {
            // The payload is the address byte followed by the value byte.
            if (data.size() == 2 && callbackInterface != null)
            {
                int dataAddress = data.get(0) & 0xFF;
                int value = data.get(1) & 0xFF;
                callbackInterface.lumiDidReceiveCustomUserData(this, dataAddress, value);

                // For the activation slot, the value is also copied into toyActivationStatus. If
                // the activated bit is clear, setProductActivated sets it and writes it back, so
                // the status reported afterwards already includes that bit.
                if (dataAddress == LumiCommandValues.kRevAirCustomDataKey.kRevAirCustomData_ActivationStatus.getValue())
                {
                    // activate device based on received data
                    if (value == 0xFF) { value = 0; }
                    toyActivationStatus = (byte)value;
                    if ((toyActivationStatus&kActivation_Activate)==0)
                    {
                        setProductActivated();
                    }

                    callbackInterface.lumiDidReceiveToyActivationStatus(this, (toyActivationStatus&kActivation_Activate)!=0, (toyActivationStatus&kActivation_ActivationSentToFlurry)!=0);
                }
            }
        }
        else if(cmd == LumiCommandValues.kGetFirmwareVersionCommands)
        {
            if(data.size() == 2)
            {
                int major = data.get(0) & 0xFF;
                int minor = data.get(1) & 0xFF;

                if(callbackInterface != null)
                {
                    callbackInterface.lumiDidReceiveFirmwareVersion(this, major, minor);
                }
            }
        }
        else if(cmd == LumiCommandValues.kTestModeResponseCommands)
        {
            if(data.size() == 1)
            {
                // The payload is exactly one byte, written as a signed decimal string: 0x05 gives
                // "5" and 0xFF gives "-1".
                String testMode = "";
                for(byte testModeByte: data)
                {
                    testMode+=Byte.toString(testModeByte);
                }

                if(callbackInterface != null)
                {
                    callbackInterface.lumiDidReceiveTestModeResponse(this, testMode);
                }
            }
        }
        else if(cmd == LumiCommandValues.kWallDetectedCommands)
        {
            if(data.size() == 1 && callbackInterface != null)
            {
                int sensor = data.get(0) & 0xFF;
                callbackInterface.lumiDidReceiveWallDetected(this, sensor);
            }
        }
        else if(cmd == LumiCommandValues.kWallLostCommands)
        {
            if(data.size() == 1 && callbackInterface != null)
            {
                int sensor = data.get(0) & 0xFF;
                callbackInterface.lumiDidReceiveWallLost(this, sensor);
            }
        }
        else if(cmd == LumiCommandValues.kGetWallDetectionModeCommands)
        {
            if(data.size() == 1 && callbackInterface != null)
            {
                // A byte of 0 means detection is on, here and in the crash and stall branches.
                // This is the opposite of beacon and altitude, where 1 means on.
                boolean wallDetectionModeOn = data.get(0) == 0;
                callbackInterface.lumiDidReceiveWallDetectionModeResponse(this, wallDetectionModeOn);
            }
        }
        else if(cmd == LumiCommandValues.kGetCrashDetectionModeCommands)
        {
            if(data.size() == 1 && callbackInterface != null)
            {
                boolean crashDetectionModeOn = data.get(0) == 0;
                callbackInterface.lumiDidReceiveCrashDetectionModeResponse(this, crashDetectionModeOn);
            }
        }
        else if(cmd == LumiCommandValues.kGetStallDetectionModeCommands)
        {
            if(data.size() == 1 && callbackInterface != null)
            {
                boolean stallDetectionModeOn = data.get(0) == 0;
                callbackInterface.lumiDidReceiveStallDetectionModeResponse(this, stallDetectionModeOn);
            }
        }
        else if (cmd == LumiCommandValues.kRevAirNotifyModifiedZ)
        {
            // The one-byte height is passed on unsigned, as 0..255.
            if(data.size() == 1 && callbackInterface != null)
            {
                int value = data.get(0) & 0xFF;
                callbackInterface.didNotifyModifiedZ(this, value);
            }
        }
        else if (cmd == LumiCommandValues.kRevAirNotifyFirstSonar)
        {
            if(callbackInterface != null)
            {
                callbackInterface.revAirDidNotifyFirstSonar(this);
            }
        }

        //Output raw data for debug log
        else
        {
            // The payload handed over here excludes the command byte.
            if(callbackInterface != null)
            {
                callbackInterface.lumiDidReceiveRawData(this, data);
            }
        }
    }

    /**
     * Logs the percentage and forwards it; batteryLevel is not updated.
     */
    @Override
    public void didReceiveBatteryUpdate(int batteryPercentage)
    {
        Log.d("LumiRobot", "Received battery level: " + batteryPercentage);
        if(callbackInterface != null)
        {
            callbackInterface.lumiDidReceiveBatteryInfo(this, batteryPercentage);
        }
    }

    @Override
    public void didReceiveBluetoothRSSIUpdate(int rssi)
    {
        Log.d("LumiRobot", "Received RSSI: " + rssi);
        //No need to implement this
        return;
    }



    @Override
    public void didReceiveProductActivationStatus(byte activationStatus)
    {
        if(callbackInterface != null)
        {
        }
    }

    /**
     * Splits a raw frame: byte 0 is the command and the rest becomes the payload list. {0x10,
     * 0x01} decodes as command 0x10 with payload [1]. A non-null array must hold at least one
     * byte.
     */
    @Override
    public void didReceiveRawCommandData(byte[] data)
    {
        Log.d("LumiRobot", "Received didReceiveRawCommandData");
        if(data != null)
        {
            byte command = data[0];
            ArrayList<Byte> dataArray = new ArrayList<Byte>();
            for(int i = 1; i < data.length; i++)
            {
                dataArray.add(data[i]);
            }
            handleReceivedLumiCommand(command, dataArray);
        }
    }


    /**
     * Logs a warning on every call and passes the bootloader status to the callback.
     */
    public void didReceiveNuvotonChipstatus(BluetoothRobotConstants.nuvotonBootloaderMode NuvotonChipstatus)
    {
        Log.w("BluetoothRobotPrivate", "should override didReceiveNuvotonChipstatus " + NuvotonChipstatus + " - ");

        if (callbackInterface != null)
        {
            callbackInterface.lumiRobotNuvotonChipstatus(NuvotonChipstatus);
        }
    }

    /**
     * This and the three methods after it log firmware-update progress and pass it straight to the
     * callback; no state is kept here.
     */
    @Override
    public void didReceiveFirmwareCompleteStatus(BluetoothRobotConstants.nuvotonFirmwareCompleteStatus NuvotonFirmwareCompleteStatus)
    {
        Log.w("BluetoothRobotPrivate", "should override nuvotonFirmwareCompleteStatus " + NuvotonFirmwareCompleteStatus + " - ");

        if (callbackInterface != null)
        {
            callbackInterface.lumiRobotFirmwareCompleteStatus(NuvotonFirmwareCompleteStatus );
        }
    }


    @Override
    public void didReceiveFirmwareDataStatus(BluetoothRobotConstants.nuvotonFirmwareStatus FirmwareDataStatus)
    {
        Log.w("BluetoothRobotPrivate", "should override didReceiveFirmwareDataStatus " + FirmwareDataStatus + " - ");
        if (callbackInterface != null)
        {
            callbackInterface.lumiRobotFirmwareDataStatus(FirmwareDataStatus );
        }
    }


    @Override
    public void didReceiveFirmwareSentdata(int sentdata)
    {
        Log.d("LumiRobot", "didReceiveFirmwareSentdata call interface call back");

        if (callbackInterface != null)
        {
            callbackInterface.lumiRobotFirmwareSent(sentdata);
        }
    }

    @Override
    public void didReceiveFirmwareToChip(int sentdata)
    {
        Log.d("LumiRobot", "didReceiveFirmwareSentdata call interface call back");

        if (callbackInterface != null)
        {
            callbackInterface.lumiRobotFirmwareToChip(sentdata);
        }
    }


    /**
     * Gives the callback the first look at the command. Decoding is skipped here only when the
     * callback returns true and disableReceivedCommandProcessing is set. A null command is logged
     * and ignored.
     */
    @Override
    public void didReceiveRobotCommand(RobotCommand data)
    {
        Log.d("LumiRobot", "Received didReceiveRobotCommand");
        if(callbackInterface != null)
        {
            if(callbackInterface.lumiBluetoothDidProcessedReceiveRobotCommand(this, data) == true && disableReceivedCommandProcessing == true)
            {
                return;
            }
        }
        if(data == null)
        {
            Log.d("MipRobot", "handleReceivedLumiCommand - data is nil");
        }
        else
        {
            byte command = data.getCmdByte();
            ArrayList<Byte> dataArray = data.getDataArray();
            handleReceivedLumiCommand(command, dataArray);
        }
    }

    /**
     * With this true and a callback set, handleReceivedLumiCommand returns at once. No frame from
     * either receive route is then decoded, whatever lumiBluetoothDidProcessedReceiveRobotCommand
     * returns.
     */
    public boolean disableReceivedCommandProcessing = false;

    /**
     * Adds the services this robot uses, keyed by full 128-bit UUID strings built on the Bluetooth
     * base UUID; 0x180F and 0x180A are the standard Battery and Device Information services. An
     * entry put here replaces any the base class added under the same key. The send-data key must
     * match the lookup in sendRawCommandData.
     */
    @Override
    public HashMap<String, BRBaseService> buildPeripheralServiceDict(BluetoothLeService pBluetoothLeService)
    {
        HashMap<String, BRBaseService> serviceDict = super.buildPeripheralServiceDict(pBluetoothLeService);

        serviceDict.put("0000180f-0000-1000-8000-00805f9b34fb", new BRBatteryLevelService(pBluetoothLeService, this, mBluetoothDevice.getAddress()));
        serviceDict.put("0000ffe5-0000-1000-8000-00805f9b34fb", new BRSendDataService(pBluetoothLeService, mBluetoothDevice.getAddress()));
        serviceDict.put("0000ffe0-0000-1000-8000-00805f9b34fb", new BRReceiveDataService(pBluetoothLeService, this, mBluetoothDevice.getAddress()));
        serviceDict.put("0000ff90-0000-1000-8000-00805f9b34fb", new BRModuleParametersService(pBluetoothLeService, this, mBluetoothDevice.getAddress()));
        serviceDict.put("0000180a-0000-1000-8000-00805f9b34fb", new BRDeviceInformationService(pBluetoothLeService, this, mBluetoothDevice.getAddress()));
        serviceDict.put("0000ff10-0000-1000-8000-00805f9b34fb", new BRSettingService(pBluetoothLeService, this, mBluetoothDevice.getAddress()));

        return serviceDict;
    }

    /**
     * Writes the bytes through the send-data service found by its UUID. If that service is absent,
     * nothing is sent, only a debug line is logged, and the callback is not invoked.
     */
    @Override
    public void sendRawCommandData(final byte [] data, BRBaseService.BRServiceAction callback)
    {
        BRSendDataService service = (BRSendDataService) findService("0000ffe5-0000-1000-8000-00805f9b34fb");
        if(service != null)
            service.sendData(data, callback);
        else
            Log.d("BluetoothRobot", "BluetoothRobot: This device does not support Send Data Service");
    }
}
