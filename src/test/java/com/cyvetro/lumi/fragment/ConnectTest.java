/*
 * Connects to a robot on chip firmware 1.16 that has never been calibrated. It checks that the
 * calibration prompt opens and that the commands go out in order: activation read and write,
 * firmware version, then the date keys.
 */
package com.cyvetro.lumi.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cyvetro.lumi.host.LumiHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConnectTest {

    @Test
    public void connectReachesTheMainMenuAndAsksANeverCalibratedRobotToCalibrate() {
        LumiHost host = new LumiHost("LUMI-1@1.16@V0.9");

        host.connectToMainMenu();

        assertTrue(host.pumpUntil(5000, () -> "ForceCalibrateFragment".equals(host.fragments().get(1))));
        // Activation status; the unset activation is set and logged; then the calibration date,
        // key by key. The firmware version request goes out right after the activation request,
        // so the activation reply's writes may come before it; its own reply starts the date reads.
        List<String> commands = host.robot().takeCommands();
        // The version request's place depends on reply timing. So it is only required to come
        // after the first command and before the first date read, and it is then removed so the
        // rest can be compared in order.
        int firmware = commands.indexOf("1A");
        assertTrue(commands.toString(), firmware > 0 && firmware < commands.indexOf("18 0D"));
        commands.remove(firmware);
        assertEquals(Arrays.asList("18 06", "19 06 01", "19 06 03", "18 0D", "18 0E", "18 0F"), commands);
    }
}
