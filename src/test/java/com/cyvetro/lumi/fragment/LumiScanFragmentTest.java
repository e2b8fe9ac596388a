/*
 * Drives the LUMI scan screen through LumiHost and checks what it draws and how it reacts to
 * refresh, a dropped connection and an empty range. The first test reads the drone names back from
 * the text drawn on a canvas, which is how dronesShown sees the selection view's content. Each
 * dronesShown call first waits for the search to end, so it can be called again after a refresh.
 * The second test builds a DroneSelectionView on its own and follows the first drone through the
 * position the listener reports, without the host.
 */
package com.cyvetro.lumi.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.cyvetro.bluetoothrobotcontrollib.lumi.LumiRobotFinder;
import com.cyvetro.lumi.R;
import com.cyvetro.lumi.host.LumiHost;
import com.cyvetro.lumi.host.StandInLumi;
import com.cyvetro.lumi.utils.DroneSelectionView;
import com.cyvetro.lumi.utils.LumiPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class LumiScanFragmentTest {

    /** The names drawn on the drones, once the search has ended with Refresh shown. */
    private static Set<String> dronesShown(LumiHost host) {
        // Refresh becomes visible only once the search ends, and 10 s bounds that wait. The extra
        // second lets the drones settle before they are drawn.
        assertTrue(host.pumpUntil(10000, () -> host.view("btn_refresh").isShown()));
        host.pump(1000);
        // Robolectric's shadow canvas records each drawText call. Drawing into an off-screen
        // bitmap therefore yields the names as a text history, and no pixels are read.
        Canvas canvas = new Canvas(Bitmap.createBitmap(1920, 1080, Bitmap.Config.ARGB_8888));
        host.view("drone_selection_view").draw(canvas);
        // A sorted set drops a name that is drawn more than once, so the result compares equal to
        // Set.of however many draw calls were made.
        Set<String> names = new TreeSet<String>();
        for (int i = 0; i < shadowOf(canvas).getTextHistoryCount(); i++) {
            names.add(shadowOf(canvas).getDrawnTextEvent(i).text);
        }
        // A drone without a robot is drawn with no name.
        names.remove("");
        return names;
    }

    @Test
    public void scanScreenShowsTheRobotsInRangeByNameAgainAfterRefresh() {
        LumiHost host = new LumiHost("LUMI-7@1.16@V0.9", "LUMI-8@1.15@V0.8");
        assertEquals(Set.of("LUMI-7", "LUMI-8"), dronesShown(host));
        // A new layout pass leaves the drones shown, with their names.
        host.view("drone_selection_view").requestLayout();
        assertEquals(Set.of("LUMI-7", "LUMI-8"), dronesShown(host));

        host.step("tap:btn_refresh");
        // The rings zoom out, and the search starts again.
        assertTrue(host.pumpUntil(5000, () -> !host.view("btn_refresh").isShown()));
        assertEquals(Set.of("LUMI-7", "LUMI-8"), dronesShown(host));

        // The LUMI drops the connection before the main menu: the screen unlocks and scans again.
        host.step("tap:btn_connect");
        String connected = host.activity.getString(R.string.lumi_scan_status_connected);
        assertTrue(host.pumpUntil(5000, () -> connected.equals(host.text("tv_status"))));
        // The most recent GATT on the player's device is the one this connect opened, so the
        // disconnection is reported on it.
        BluetoothDevice device = LumiPlayer.getInstance().getPlayerLumi().getBluetoothDevice();
        List<BluetoothGatt> gatts = shadowOf(device).getBluetoothGatts();
        shadowOf(gatts.get(gatts.size() - 1)).notifyDisconnection(device.getAddress());
        // Both conditions must hold: the connect button is usable again and a fresh scan has found
        // robots.
        assertTrue(host.pumpUntil(5000, () -> host.view("btn_connect").isEnabled()
                && !LumiRobotFinder.getInstance().getLumiFoundList().isEmpty()));

        // Connect with no LUMI in range connects nothing and leaves the screen usable.
        StandInLumi.leaveRange();
        host.step("tap:btn_refresh");
        host.step("tap:btn_connect");
        // Checked right after the tap, with nothing found.
        assertTrue(host.view("btn_connect").isEnabled());
        // With a robot back in range, a full connect must still succeed from this screen.
        StandInLumi.enterRange("LUMI-9", "C0:FF:EE:00:00:09", 1, 16, "V0.9");
        host.connectToMainMenu();
    }

    @Test
    public void aDroneLessThan25PxFromItsPlaceOnAnAxisReachesIt() {
        // A bare Activity is enough to host the view on its own; the null attribute set leaves it
        // with its defaults.
        DroneSelectionView view = new DroneSelectionView(Robolectric.setupActivity(Activity.class), null);
        int[] at = new int[2];
        view.setDroneSelectionViewListener(new DroneSelectionView.DroneSelectionViewListener() {
            public void selectDrone(int droneIndex) { }
            // Only the first drone's reports are kept, and at holds its latest x and y.
            public void reportDrone1Position(int x, int y) { at[0] = x; at[1] = y; }
            public void reportDrone2Position(int x, int y) { }
            public void reportDrone3Position(int x, int y) { }
            public void reportDrone4Position(int x, int y) { }
            public void reportDroneWidth(int width) { }
        });
        int width = View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY);
        int height = View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY);
        // The first measure makes the view report drone 1's start position into at.
        view.measure(width, height);
        // The first drone moves left and up from its start, here to 8 px left of it.
        int x = at[0] - 8;
        view.setDronePosition(0, x, 100);
        // forceLayout makes the next measure run again with unchanged specs, so the view takes up
        // the new position.
        view.forceLayout();
        view.measure(width, height);
        view.moveDrone(0, "LUMI-1");
        Canvas canvas = new Canvas(Bitmap.createBitmap(1000, 500, Bitmap.Config.ARGB_8888));
        // Each draw is one frame of the move, and 30 frames give it room to finish before the last
        // reported position is checked.
        for (int frame = 0; frame < 30; frame++) {
            view.draw(canvas);
        }
        assertEquals(x, at[0]);
        assertEquals(100, at[1]);
    }
}
