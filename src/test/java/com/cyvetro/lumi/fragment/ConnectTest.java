package com.cyvetro.lumi.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cyvetro.lumi.host.LumiHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ConnectTest {

    @Test
    public void connectReachesTheMainMenuAndAsksANeverCalibratedRobotToCalibrate() {
        LumiHost host = new LumiHost("LUMI-1@1.16@V0.9");

        host.connectToMainMenu();

        assertTrue(host.pumpUntil(5000, () -> "ForceCalibrateFragment".equals(host.fragments().get(1))));
        // Activation status, then firmware version; the unset activation is set and logged; then
        // the calibration date, key by key.
        assertEquals(Arrays.asList("18 06", "1A", "19 06 01", "19 06 03", "18 0D", "18 0E", "18 0F"), host.robot().takeCommands());
    }
}
