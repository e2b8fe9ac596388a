package com.cyvetro.bluetoothrobotcontrollib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.os.Looper;

import com.cyvetro.bluetoothrobotcontrollib.lumi.LumiRobot;
import com.cyvetro.bluetoothrobotcontrollib.lumi.LumiRobotFinder;
import com.cyvetro.lumi.host.StandInLumi;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LumiRobotLinkTest {

    /**
     * The robot's callbacks may arrive off the test thread, hence the synchronized add.
     */
    private final List<String> calls = new ArrayList<>();

    /**
     * The finder is a singleton, so its found list must be emptied or it would carry into the next
     * test.
     */
    @After
    public void tearDown() {
        StandInLumi.leaveRange();
        LumiRobotFinder.getInstance().clearFoundLUMIList();
    }

    /**
     * Each 20 ms step advances the main looper and also sleeps for real time, so background
     * threads move forward too. For example, pump(300) runs 15 steps.
     */
    private void pump(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    @Test
    public void scanConnectAndReplyReachTheRobotOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BluetoothLeService service = Robolectric.setupService(BluetoothLeService.class);
        // Binding to BluetoothLeService now hands back this very service instance's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BluetoothLeService.class), service.onBind(null));
        StandInLumi standIn = StandInLumi.enterRange("LUMI-A1", "00:11:22:33:44:55", 1, 16, "V0.9");

        LumiRobotFinder finder = LumiRobotFinder.getInstance();
        finder.setBluetoothAdapter(BluetoothAdapter.getDefaultAdapter());
        finder.setApplicationContext(app);
        finder.scanForLUMIContinuous();
        pump(300);
        assertEquals(1, finder.getLumiFoundList().size());
        LumiRobot robot = finder.getLumiFoundList().get(0);
        assertEquals("LUMI-A1", robot.getName());

        // A dynamic proxy records every callback as its method name and the arguments after the
        // first, e.g. "lumiDidReceiveFirmwareVersion[1, 16]".
        robot.setCallbackInterface((LumiRobot.LUMIRobotInterface) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{LumiRobot.LUMIRobotInterface.class}, (proxy, method, args) -> {
                    synchronized (calls) { calls.add(method.getName() + (args == null ? "" : Arrays.toString(Arrays.copyOfRange(args, 1, args.length)))); }
                    // Boolean methods must return a primitive, so false is given; returning null
                    // there would throw.
                    return method.getReturnType() == boolean.class ? false : null;
                }));
        robot.connect(app);
        pump(1500);
        StandInLumi.awaitRadio();
        pump(100);
        assertTrue(calls.toString(), calls.contains("lumiDeviceReady[]"));
        assertEquals("V0.9", robot.bleModuleSoftwareVersion);
        assertTrue(robot.isDFUSupported);

        robot.lumiFirmwareVersion();
        StandInLumi.awaitRadio();
        // The count must be exactly 1, which catches a reply delivered twice.
        assertEquals(calls.toString(), 1, calls.stream().filter(c -> c.startsWith("lumiDidReceiveFirmwareVersion[1, 16]")).count());
        assertEquals(Arrays.asList("1A"), standIn.takeCommands());
    }

    @Test
    public void timedScanAfterTheContinuousScanStopsReportsANewRobotAsFound() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandInLumi.enterRange("LUMI-B2", "00:11:22:33:44:66", 1, 16, "V0.9");
        LumiRobotFinder finder = LumiRobotFinder.getInstance();
        finder.setBluetoothAdapter(BluetoothAdapter.getDefaultAdapter());
        finder.setApplicationContext(app);
        finder.scanForLUMIContinuous();
        // Stopping right away makes the timed scan below start from a stopped state.
        finder.stopScanForLUMIContinuous();
        finder.scanForLUMIforDuration(1);
        pump(300);
        assertTrue(finder.getLumiFoundList().stream().anyMatch(r -> "LUMI-B2".equals(r.getName())));
        // A robot that was only found, never connected, must not appear in the connected
        // broadcasts.
        assertTrue(finder.getDevicesWithConnectedBroadcast().isEmpty());
        // Exactly one found broadcast, so the robot is not announced once per scan.
        assertEquals(1, shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> LumiRobotFinder.LUMIRobotFinder_LUMIFound.equals(i.getAction())).count());
    }
}
