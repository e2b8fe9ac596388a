/*
 * Collects the numeric codes for a Bluetooth robot's messaging: product IDs, one-byte command
 * identifiers, on/off and land/take-off arguments, battery conversion helpers, RevAir status and
 * colour numbers, and byte-coded enums for direction and custom-data keys. Nothing here sends or
 * parses data; callers compare against or write these values.
 */
package com.cyvetro.bluetoothrobotcontrollib.lumi;

public class LumiCommandValues {

    //Product ID
    public static final int LUMI_BLUETOOTH_PRODUCT_ID = 0x3a;
    public static final int LUMI_BLUETOOTH_DFU_PRODUCT_ID = 0x3b;
    public static final int DONGLE_BLUETOOTH_PRODUCT_ID = 0x35;

    public static byte kLumiFreeflightCommands = 1;
    public static byte kLumiSpinByTimeCommands = 2;
    public static byte kLumiSpinBySpeedCommands = 3;
    public static byte kLumiEmergencyStopCommands = 4;
    public static byte kLumiNotifyErrorCommands = 15;
    public static byte kLumiQuadcopterStatusCommands = 6;
    public static byte kLandOrTakeOffCommands = 7;
    public static byte kPerformStuntCommands = 8;
    /**
     * The casts make these bytes negative in Java, e.g. (byte)0xFF is -1 and (byte)0xFB is -5, so
     * an incoming byte equals these constants directly but never equals the int literal 0xFF.
     */
    public static byte kActivateFollowMeModeCommands = (byte)0xFF;
    public static byte kDeactivateFollowMeModeCommands = (byte)0xFE;
    public static byte kGetCarpetModeCommands = (byte)0xFD;
    public static byte kSetCarpetModeCommands = (byte)0xFC;
    public static byte kLumiCalibrateCommands = (byte)0xFB;
    public static byte kGetBeaconModeCommands = 9;
    public static byte kSetBeaconModeCommands = 10;
    public static byte kGetAltitudeModeCommands = 19;
    public static byte kSetAltitudeModeCommands = 20;
    public static byte kGetIRSignalStrengthCommands = 11;
    public static byte kGetPositionCommands = 13;
    public static byte kRCTimeoutCommands = 21;
    public static byte kSetPositionCommands = 32;
    public static byte kSendIRCommands = 14;
    public static byte kGetCustomUserDataCommands = 24;
    public static byte kSetCustomUserDataCommands = 25;
    public static byte kGetFirmwareVersionCommands = 26;
    public static byte kTestModeResponseCommands = 33;
    public static byte kWallDetectedCommands = 34;
    public static byte kWallLostCommands = 35;
    public static byte kSetWallDetectionModeCommands = 36;
    public static byte kGetWallDetectionModeCommands = 37;
    public static byte kSetCrashDetectionModeCommands = 38;
    public static byte kGetCrashDetectionModeCommands = 39;
    public static byte kSetStallDetectionModeCommands = 40;
    public static byte kGetStallDetectionModeCommands = 41;
    public static byte kRevAirNotifyModifiedZ = 54;
    public static byte kRevAirNotifyFirstSonar = 55;
    public static byte kDongleTurnCommands = 65;

    /**
     * The same values 0 and 1 serve both the on/off and the land/take-off arguments.
     */
    public static byte COMMAND_OFF = 0;
    public static byte COMMAND_ON = 1;
    public static byte COMMAND_LAND = 0;
    public static byte COMMAND_TAKE_OFF = 1;

    /**
     * Reversed relative to COMMAND_ON and COMMAND_OFF: a detection mode is on at 0 and off at 1.
     */
    public static byte DETECTION_MODE_ON = 0;
    public static byte DETECTION_MODE_OFF = 1;

    public static final float BATTERY_MAX = 3.7f;
    public static final float BATTERY_MIN = 2.5f;

    /**
     * Scales a raw reading by x/256 times 13.68 (1.2 × 3.0 × 3.8): a reading of 64 gives 3.42, the
     * input of the rounding example below, and 256 gives 13.68.
     */
    public static float BATTERY_VALUE_TO_VOLTAGE(int x){ return x/256.0f * 1.2f * 3.0f * 3.8f; }
    /**
     * Caps the voltage at 3.7 and returns its distance above 2.5. For example, 3.42 gives 0.92,
     * 4.0 gives 1.2 and 2.0 gives zero.
     */
    public static float BATTERY_ROUNDTOZERO(float x){
        return Math.max(0, Math.min(BATTERY_MAX, x) - BATTERY_MIN);
    }

    /**
     * The crash through sonar-step codes run 0 to 5, while the colour codes reuse 1 to 9, so the
     * same number means different things depending on which group the caller reads.
     */
    public static final int kRevAirCrash = 0;
    public static final int kRevAirStall = 1;

    public static final int kRevAirBeaconTimeout = 2;
    public static final int kRevAirBLETimeout = 3;

    public static final int kRevAirSonarTimeout = 4;
    public static final int kRevAirSonarStep = 5;

    /**
     * Purple and bad floor share the value 6, so a received 6 maps to both names.
     */
    public static final int kRevAirPurple = 6;
    public static final int kRevAirBadFloor = 6;

    public static final int kRevAirOrange= 7;
    public static final int kRevAirCyan = 8;
    public static final int kRevAirMagenta = 9;

    public static final int kRevAirRed = 1;
    public static final int kRevAirGreen = 2;
    public static final int kRevAirBlue = 3;
    public static final int kRevAirYellow = 4;

    public static final int kRevAirWhite = 5;

    public enum kRevAirDirection{

        kRevAirDirectionLeft((byte) 0x00),
        kRevAirDirectionRight((byte)0x01);

        byte value;
        kRevAirDirection(byte value){ this.value = value;}
        public byte getValue() { return value; }
    }

    /**
     * Key bytes for custom user data, 0x06 and 0x08 to 0x0f; unlike the lookups elsewhere, this
     * enum offers only getValue.
     */
    public enum kRevAirCustomDataKey{
        kRevAirCustomData_ActivationStatus((byte) 0x06),
        kRevAirCustomData_IRCalibratedFlag((byte) 0x08),
        kRevAirCustomData_DateCodeYear((byte) 0x09),
        kRevAirCustomData_DateCodeMonth((byte) 0x0a),
        kRevAirCustomData_DateCodeDay((byte) 0x0b),
        kRevAirCustomData_FlightTestFlag((byte)0x0c),
        kRevAirCustomData_CalibratedDateCodeYear ((byte) 0x0d),
        kRevAirCustomData_CalibratedDateCodeMonth((byte) 0x0e),
        kRevAirCustomData_CalibratedDateCodeDay((byte) 0x0f);

        byte value;
        kRevAirCustomDataKey(byte value){ this.value = value;}
        public byte getValue() { return value; }
    }




}
