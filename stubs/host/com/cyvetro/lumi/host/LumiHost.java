/*
 * The host that runs the app under Robolectric in place of a phone: it wires the host's services
 * (the bound BluetoothLeService), brings the stand-in robots into range, starts MainActivity and
 * runs steps on it as a user would, with touches on the screen. Used by the start (LumiStart) and
 * by the tests.
 */
package com.cyvetro.lumi.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.TextView;

import com.cyvetro.bluetoothrobotcontrollib.BluetoothLeService;
import com.cyvetro.bluetoothrobotcontrollib.lumi.LumiRobotFinder;
import com.cyvetro.lumi.MainActivity;
import com.cyvetro.lumi.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class LumiHost {

    private static final int PUMP_STEP_MS = 20;
    private static final int SETTLE_MS = 300;
    private static final int[] CONTAINERS = {R.id.view_id_content, R.id.view_id_overlay, R.id.view_id_sub_overlay, R.id.view_id_sub_overlay2};

    public final MainActivity activity;
    private Bitmap frame;
    private final List<StandInLumi> robots = new ArrayList<StandInLumi>();

    /**
     * Wires the host's services, brings the given robots ("name@major.minor@bleVersion", e.g.
     * "LUMI-1@1.16@V0.9") into range, and starts the app.
     */
    public LumiHost(String... robotSpecs) {
        // Frames come only as the clock moves, as on a phone: animations that start each other
        // in a loop would otherwise run without end inside one idle of the looper.
        ShadowChoreographer.setPaused(true);
        // View animations run as the window is drawn (see drawFrame), as on a phone: those of
        // views no longer on screen stop.
        ShadowView.setUseRealViewAnimations(true);
        Application app = RuntimeEnvironment.getApplication();
        BluetoothLeService leService = Robolectric.setupService(BluetoothLeService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BluetoothLeService.class), leService.onBind(null));
        StartedServices.run(app);
        StandInCamera.install();
        StandInMusicLibrary.install(app);
        for (int i = 0; i < robotSpecs.length; i++) {
            String[] spec = robotSpecs[i].split("@");
            String[] version = spec[1].split("\\.");
            robots.add(StandInLumi.enterRange(spec[0], String.format("C0:FF:EE:00:00:%02X", i + 1),
                    Integer.parseInt(version[0]), Integer.parseInt(version[1]), spec[2]));
        }
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        pump(SETTLE_MS);
    }

    public List<StandInLumi> robots() {
        return robots;
    }

    public StandInLumi robot() {
        return robots.get(0);
    }

    /**
     * Lets real time pass, running the main looper with it: the app's Timer and robot threads run
     * on real time, its handlers on the looper's clock.
     */
    public void pump(long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(PUMP_STEP_MS));
            drawFrame();
            try {
                Thread.sleep(PUMP_STEP_MS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        } while (System.currentTimeMillis() < end);
    }

    /**
     * Draws the window when something in it has changed, as the display does on each frame:
     * views that move by drawing (the scan screen's drones) move only then.
     */
    private void drawFrame() {
        View root = activity == null ? null : activity.getWindow().getDecorView();
        // Like the display, it draws only what has been measured and laid out.
        if (root != null && root.isDirty() && !root.isLayoutRequested() && root.getWidth() > 0) {
            if (frame == null && ShadowView.useRealGraphics()) {
                frame = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            }
            // The frame's time, which view animations read while they are drawn.
            ReflectionHelpers.setField(ReflectionHelpers.getField(root, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
            // Robolectric's legacy bitmaps fail on shapes drawn past their edge: without real
            // graphics the frame is drawn on a canvas with no bitmap.
            root.draw(frame == null ? new Canvas() : new Canvas(frame));
        }
    }

    /** Pumps until the condition holds, for up to the given time; returns whether it held. */
    public boolean pumpUntil(long ms, java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + ms;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            pump(PUMP_STEP_MS);
        }
        return true;
    }

    /** What is on screen is laid out: this waits for new views' layout, on a slow machine too. */
    private void settle() {
        pumpUntil(5000, () -> windows().stream().noneMatch(View::isLayoutRequested));
    }

    /** The dialog showing on top of the activity, or null when none shows. */
    private Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) {
                return shown.get(i);
            }
        }
        return null;
    }

    /** The root view of each window on screen, from the bottom up: the activity's, then the dialog's. */
    private List<View> windows() {
        List<View> windows = new ArrayList<View>();
        windows.add(activity.getWindow().getDecorView());
        Dialog dialog = dialog();
        if (dialog != null) {
            windows.add(dialog.getWindow().getDecorView());
        }
        return windows;
    }

    /** The title of the dialog on top (its message when it has no title), or null when none shows. */
    public String dialogTitle() {
        Dialog dialog = dialog();
        if (dialog == null) {
            return null;
        }
        CharSequence title = ((ShadowDialog) Shadow.extract(dialog)).getTitle();
        TextView message = dialog.findViewById(android.R.id.message);
        return title != null && title.length() > 0 ? title.toString() : message == null ? "" : message.getText().toString();
    }

    /** Taps Connect on the scan screen and waits until the main menu shows. */
    public void connectToMainMenu() {
        // Connect takes the first robot that the scan has found.
        pumpUntil(5000, () -> !LumiRobotFinder.getInstance().getLumiFoundList().isEmpty());
        step("tap:btn_connect");
        if (!pumpUntil(10000, () -> "MainMenuFragment".equals(fragments().get(0)))) {
            throw new AssertionError("No main menu after connecting: " + fragments());
        }
    }

    /** The view with the id ("btn_back", or "android:button1" for a framework id) that is on top. */
    public View view(String idName) {
        settle();
        int colon = idName.indexOf(':');
        int id = activity.getResources().getIdentifier(idName.substring(colon + 1), "id",
                colon < 0 ? activity.getPackageName() : idName.substring(0, colon));
        // A dialog is above the activity's window.
        Dialog dialog = dialog();
        View inDialog = dialog == null ? null : dialog.findViewById(id);
        if (inDialog != null && inDialog.isShown()) {
            return inDialog;
        }
        View root = activity.getWindow().getDecorView();
        // The view on top wins: overlays are searched before the content below them.
        for (int i = CONTAINERS.length - 1; i >= 0; i--) {
            View container = root.findViewById(CONTAINERS[i]);
            View found = container == null ? null : container.findViewById(id);
            if (found != null && found.isShown()) {
                return found;
            }
        }
        View found = root.findViewById(id);
        if (found == null) {
            throw new IllegalArgumentException("No view " + idName + " on screen");
        }
        return found;
    }

    public String text(String idName) {
        return ((TextView) view(idName)).getText().toString();
    }

    /** The simple class name of the fragment in each container, "-" for an empty one. */
    public List<String> fragments() {
        List<String> names = new ArrayList<String>();
        for (int container : CONTAINERS) {
            Fragment fragment = activity.getSupportFragmentManager().findFragmentById(container);
            names.add(fragment == null ? "-" : fragment.getClass().getSimpleName());
        }
        return names;
    }

    /** Runs one step: tap:, item:, type:, touch:, drag:, wait: or robot:. */
    public void step(String step) {
        String kind = step.substring(0, step.indexOf(':'));
        String arg = step.substring(step.indexOf(':') + 1);
        switch (kind) {
            case "tap":
                tap(arg);
                break;
            case "item": {
                String[] parts = arg.split(":");
                AdapterView<?> list = (AdapterView<?>) view(parts[0]);
                int row = Integer.parseInt(parts[1]);
                // The click goes to a new row view made by the adapter, not to the row on screen,
                // and no touch reaches the list, unlike a real tap on a list row.
                list.performItemClick(list.getAdapter().getView(row, null, list), row, list.getItemIdAtPosition(row));
                break;
            }
            case "type": {
                String[] parts = arg.split("=", 2);
                ((TextView) view(parts[0])).setText(parts[1]);
                break;
            }
            case "touch": {
                String[] xy = arg.split(",");
                touch(Float.parseFloat(xy[0]), Float.parseFloat(xy[1]));
                break;
            }
            case "drag": {
                String[] parts = arg.split("[>:]");
                String[] from = parts[0].split(",");
                String[] to = parts[1].split(",");
                drag(Float.parseFloat(from[0]), Float.parseFloat(from[1]), Float.parseFloat(to[0]), Float.parseFloat(to[1]),
                        parts.length > 2 ? Long.parseLong(parts[2]) : 0);
                break;
            }
            case "wait":
                pump(Long.parseLong(arg));
                return;
            case "robot":
                for (StandInLumi robot : robots) {
                    robot.push(hex(arg));
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown step " + step);
        }
        pump(SETTLE_MS);
    }

    private static byte[] hex(String text) {
        String digits = text.replaceAll("[^0-9A-Fa-f]", "");
        byte[] bytes = new byte[digits.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(digits.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    /** Touches the middle of the view, as a finger would: whatever is on top there gets it. */
    public void tap(String idName) {
        View target = view(idName);
        int[] at = new int[2];
        target.getLocationOnScreen(at);
        touch(at[0] + target.getWidth() / 2f, at[1] + target.getHeight() / 2f);
    }

    public void touch(float x, float y) {
        drag(x, y, x, y, 0);
    }

    /**
     * Down at the first point on the screen, held, moved in steps to the second, then up. The
     * window on top gets the gesture, in its own coordinates. One MotionEvent object serves the
     * whole gesture, as on a phone, where the views compare it by identity.
     */
    public void drag(float x1, float y1, float x2, float y2, long holdMs) {
        settle();
        List<View> windows = windows();
        View root = windows.get(windows.size() - 1);
        int[] window = new int[2];
        root.getLocationOnScreen(window);
        x1 -= window[0];
        y1 -= window[1];
        x2 -= window[0];
        y2 -= window[1];
        long downTime = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_DOWN, x1, y1, 0);
        root.dispatchTouchEvent(event);
        pump(holdMs);
        if (x1 != x2 || y1 != y2) {
            for (int i = 1; i <= 10; i++) {
                // Every move and the final up keep the down time as their event time, and a drag
                // is always ten even steps 20 ms apart, whereas a phone's touchscreen stamps each
                // event with its own time and reports moves at its own rate.
                event.setAction(MotionEvent.ACTION_MOVE);
                event.setLocation(x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10);
                root.dispatchTouchEvent(event);
                pump(PUMP_STEP_MS);
            }
        }
        event.setAction(MotionEvent.ACTION_UP);
        event.setLocation(x2, y2);
        root.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Saves a PNG of the screen, each window drawn at its place over the one below, dimmed where
     * it asks for it; with Robolectric's native graphics it shows what a user sees.
     */
    public void screenshot(File file) throws IOException {
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, screen.getWidth()), Math.max(1, screen.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (View root : windows()) {
            WindowManager.LayoutParams attributes = (WindowManager.LayoutParams) root.getLayoutParams();
            if ((attributes.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                canvas.drawColor(Color.argb(Math.round(attributes.dimAmount * 255), 0, 0, 0));
            }
            int[] at = new int[2];
            root.getLocationOnScreen(at);
            canvas.save();
            canvas.translate(at[0], at[1]);
            root.draw(canvas);
            canvas.restore();
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
