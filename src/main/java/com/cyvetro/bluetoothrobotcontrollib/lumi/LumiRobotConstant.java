/*
 * Names the byte and int codes used in a robot's ramp game, beacon tracking, infrared transmit and
 * colour settings, mostly as small enums that hold one byte and return it through getValue. Three
 * enums (tracking speed, tracking distance and receive sensor) also map a received byte back to a
 * constant with getParamWithValue. That method scans values() and returns null when nothing
 * matches.
 */
package com.cyvetro.bluetoothrobotcontrollib.lumi;

public class LumiRobotConstant {
    /**
     * Each non-default mode is a separate bit (1, 2, 4, 8), so an OR of modes keeps each one
     * recoverable with &: Invincibility | HealthBoost is 5, and 5 & 2 is 0, meaning no EMP.
     * Default 0 sets no bit.
     */
    public static final int LUMIRampPlayModeDefault = 0;
    public static final int LUMIRampPlayModeInvincibility = 1;
    public static final int LUMIRampPlayModeEMP = 2;
    public static final int LUMIRampPlayModeHealthBoost = 4;
    public static final int LUMIRampPlayModeSnowFlake = 8;

    /**
     * Shot IDs run 0x10 to 0x12, with EMP apart at 0x0a; value is readable as a public field as
     * well as through getValue.
     */
    public enum lumiRampShootID{
        LUMIRampShoot_Invincible((byte)0x10),
        LUMIRampShoot_HealthPack((byte)0x11),
        LUMIRampShoot_SnowFlake((byte)0x12),
        LUMIRampShoot_EMP((byte)0x0a);

        public byte value;
        lumiRampShootID(byte value){this.value = value;}
        public byte getValue() { return value; }
    }

    public enum rampTxDirection{
        RampTXAll((byte)0x01),
        RampTXAllWithoutFront((byte)0x02),
        RampTXShooterIR((byte)0x03);

        public byte value;
        rampTxDirection(byte value){this.value = value;}
        public byte getValue() { return value; }
    }

    /**
     * Unlike most enums here, these codes start at 0: 0 is lost and 1 is found.
     */
    public enum lumiTrackingUpdateStatus{
        LUMITrackingLostBeacon((byte)0x00),
        LUMITrackingFoundBeacon((byte)0x01);

        byte value;
        lumiTrackingUpdateStatus(byte value){ this.value = value;}
        public byte getValue() { return value; }
    }

    public enum lumiTraction{
        LUMIStandardTraction((byte)0x01),
        LUMIHighTraction((byte)0x02),
        LUMILowTraction((byte)0x03);

        byte value;
        lumiTraction(byte value){this.value = value;}
        public byte getValue() { return value; }
    }

    public enum lumiTXDirection{
        LUMITXFront((byte)0x01),
        LUMITXAll((byte)0x02),
        LUMITXPlane((byte)0x03);

        byte value;
        lumiTXDirection(byte value){this.value = value;}
        public byte getValue() { return value; }
    }

    public enum lumiRobotColor{

        LUMIRobotColorRed((byte)0x01),
        LUMIRobotColorGreen((byte)0x02),
        LUMIRobotColorYellow((byte)0x03),
        LUMIRobotColorBlue((byte)0x04),
        LUMIRobotColorMagenta((byte)0x05),
        LUMIRobotColorCyan((byte)0x06),
        LUMIRobotColorWhite((byte)0x07),
        LUMIRobotColorBlack((byte)0x08);

        byte value;
        lumiRobotColor(byte value){this.value = value;}
        public byte getValue(){ return value;}
    }

    /**
     * Codes 1 to 10 map one-to-one onto speeds 1 to 10.
     */
    public enum lumiRobotTrackingSpeed{
        LUMIRobotTrackingSpeed1((byte)0x01),
        LUMIRobotTrackingSpeed2((byte)0x02),
        LUMIRobotTrackingSpeed3((byte)0x03),
        LUMIRobotTrackingSpeed4((byte)0x04),
        LUMIRobotTrackingSpeed5((byte)0x05),
        LUMIRobotTrackingSpeed6((byte)0x06),
        LUMIRobotTrackingSpeed7((byte)0x07),
        LUMIRobotTrackingSpeed8((byte)0x08),
        LUMIRobotTrackingSpeed9((byte)0x09),
        LUMIRobotTrackingSpeed10((byte)0x0a);

        byte value;
        lumiRobotTrackingSpeed(byte value){this.value = value;}
        public byte getValue(){
            return value;
        }
        /**
         * For example 0x0a returns LUMIRobotTrackingSpeed10, while 0x00 or 0x0b return null.
         */
        public static lumiRobotTrackingSpeed getParamWithValue(byte val) {
            for (lumiRobotTrackingSpeed mode : lumiRobotTrackingSpeed.values()) {
                if (mode.value == val) {
                    return mode;
                }
            }
            return null;
        }
    }


    /**
     * Distance codes grow as the distance shrinks: 1 is far and 4 is very close.
     */
    public enum lumiRobotTrackingDistance{

        LUMITrackingDistanceFar( (byte)0x01),
        LUMITrackingDistanceMedium((byte)0x02),
        LUMITrackingDistanceClose((byte)0x03),
        LUMITrackingDistanceVeryClose((byte)0x04);

        byte value;
        lumiRobotTrackingDistance(byte value){ this.value = value;}
        public byte getValue(){return value; }

        /**
         * Returns null for any byte outside 1 to 4.
         */
        public static lumiRobotTrackingDistance getParamWithValue(byte val) {
            for (lumiRobotTrackingDistance mode : lumiRobotTrackingDistance.values()) {
                if (mode.value == val) {
                    return mode;
                }
            }
            return null;
        }
    }

    public enum lumiRobotRXSensor{

        LUMIRobotRXSensorFront((byte)0x01),
        LUMIRobotRXSensorRear((byte)0x02),
        LUMIRobotRXSensorLeft((byte)0x03),
        LUMIRobotRXSensorRight((byte)0x04);

        byte value;
        lumiRobotRXSensor(byte value){this.value = value;}
        public byte getValue() {return value;}
        /**
         * Returns null for any byte outside 1 to 4, e.g. 0x00.
         */
        public static lumiRobotRXSensor getParamWithValue(byte val) {
            for (lumiRobotRXSensor mode : lumiRobotRXSensor.values()) {
                if (mode.value == val) {
                    return mode;
                }
            }
            return null;
        }
    }

    /**
     * Right is 0 and left is 1, the reverse of kRevAirDirection, where left is 0; converting
     * between the two by value would swap sides.
     */
    public enum lumiRobotTrackingSignalDirection{
        LUMIRobotTrackingSignalRight((byte)0x00),
        LUMIRobotTrackingSignalLeft((byte)0x01);

        byte value;
        lumiRobotTrackingSignalDirection(byte value){this.value = value;}
        public byte getValue(){ return value; }
    }


    /**
     * Modes are numbered 1 to 7, and there is no lookup from a byte back to a mode.
     */
    public enum lumiRobotTrackingMode{
        LUMITrackingUserControl((byte)0x01),
        LUMITrackingChase((byte)0x02),
        LUMITrackingTurret((byte)0x03),
        LUMITrackingAvoid((byte)0x04),
        LUMITrackingBeacon((byte)0x05),
        LUMITrackingRamp((byte)0x06),
        LUMITrackingCircle((byte)0x07);

        byte value;
        lumiRobotTrackingMode(byte value){this.value = value;}
        public byte getValue(){return value;};
    }
}
