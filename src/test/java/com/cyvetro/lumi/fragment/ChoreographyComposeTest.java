/*
 * Drives the choreography editor with simulated long-press drags and checks both the views in the
 * drop lanes and the stave strings stored for the project. centre gives a view's midpoint in
 * window coordinates, and drag presses there and moves to a target point. placed returns the first
 * action in a lane, and stretch drags that action's arrow handle sideways. The play tests reuse
 * centre and drag. The stave string is read back after each edit, so it shows what that change
 * saved.
 */
package com.cyvetro.lumi.fragment;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;

import com.cyvetro.lumi.R;
import com.cyvetro.lumi.draganddrop.ActionView;
import com.cyvetro.lumi.host.LumiHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChoreographyComposeTest {

    /** The view's centre in the window. */
    static int[] centre(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Adds half the width and height to the window position. A 270 px wide view at x 361 gives
        // x 496.
        return new int[]{at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2};
    }

    /** Long-presses the view and drags it to the point. */
    static void drag(LumiHost host, View view, int x, int y) {
        int[] from = centre(view);
        host.step(String.format("drag:%d,%d>%d,%d:900", from[0], from[1], x, y));
    }

    static View placed(LumiHost host, String lane) {
        // Only child 0 is returned, so with several actions in a lane this is whichever one the
        // lane holds first.
        return ((ViewGroup) host.view(lane)).getChildAt(0);
    }

    /** Long-presses the arrow handle of the lane's first action and drags it by dx. */
    static void stretch(LumiHost host, int dx) {
        // The handle is the layout_arrow inside the first trick-lane action. The drag moves only
        // along x, so it stays on the lane.
        int[] handle = centre(placed(host, "layout_drop_trick").findViewById(R.id.layout_arrow));
        host.step(String.format("drag:%d,%d>%d,%d:900", handle[0], handle[1], handle[0] + dx, handle[1]));
    }

    @Test
    public void dropsOntoTakenTimeAreRefusedAndTheHandleTakesEachPress() {
        LumiHost host = Stage.atMainMenu();
        Stage.newChoreography(host, "Dance");
        int lane = centre(host.view("layout_drop_trick"))[1];
        int palette = centre(host.view("drag_view"))[1];
        ViewGroup tricks = (ViewGroup) host.view("layout_trick_actions");
        ViewGroup placed = (ViewGroup) host.view("layout_drop_trick");

        // A flip (270 px) from 361; a circle (360 px) dropped a little before it would enclose it.
        drag(host, tricks.getChildAt(0), 500, lane);
        drag(host, tricks.getChildAt(3), 460, lane);
        // Still one child: the circle was refused because the flip's span, 361 to 631, lies inside
        // the space the circle would take.
        assertEquals(1, placed.getChildCount());

        // A wiggle further on, dragged away over the flip: the flip's time stays taken.
        drag(host, tricks.getChildAt(1), 1100, lane);
        // The wiggle, child 1, is dragged by its icon onto the palette row, which removes it, as
        // the light's removal in the other test also shows.
        drag(host, placed.getChildAt(1).findViewById(R.id.img_icon), 500, palette);
        drag(host, tricks.getChildAt(3), 600, lane);
        assertEquals(1, placed.getChildCount());

        // Stretched to two flips, the flip takes the time it grew into; the next press shrinks it.
        stretch(host, 400);
        // 361 to 901 is 540 px, which is two flips of 270 px, and the second field has gone from 1
        // to 2.
        assertEquals("0|2|0|361|901|1|TRICK_icon_trick_01_1", Stage.stored(host, "Dance", "trickstave"));
        drag(host, tricks.getChildAt(1), 1000, lane);
        // The wiggle dropped at 1000 falls within the span the stretch added, so it is refused.
        assertEquals(1, placed.getChildCount());
        stretch(host, -400);
        // The shrinking press gives 361 to 631 again, one flip of 270 px.
        assertEquals("0|1|0|361|631|1|TRICK_icon_trick_01_1", Stage.stored(host, "Dance", "trickstave"));
    }

    @Test
    public void dragMoveStretchAndRemoveActionsSavingEachChange() {
        LumiHost host = Stage.atMainMenu();
        Stage.newChoreography(host, "Dance");
        int trickLane = centre(host.view("layout_drop_trick"))[1];
        int ledLane = centre(host.view("layout_drop_led"))[1];
        int palette = centre(host.view("drag_view"))[1];

        // A flip (3 s, 90 px a second) onto the trick lane, a red light (2 s) onto the LED lane.
        drag(host, ((ViewGroup) host.view("layout_trick_actions")).getChildAt(0), 250, trickLane);
        // 137 to 407 is 270 px, three seconds at 90 px a second.
        assertEquals("0|1|0|137|407|1|TRICK_icon_trick_01_1", Stage.stored(host, "Dance", "trickstave"));
        host.step("tap:btn_trick");
        drag(host, ((ViewGroup) host.view("layout_led_actions")).getChildAt(0), 700, ledLane);
        // 586 to 766 is 180 px, the light's two seconds.
        assertEquals("0|1|0|586|766|1|LED_icon_led_01_1", Stage.stored(host, "Dance", "ledstave"));

        // Move the flip along its lane, then stretch it by its handle to two flips.
        drag(host, placed(host, "layout_drop_trick").findViewById(R.id.img_icon), 750, trickLane);
        // Moving keeps the width: 559 to 829 is still 270 px.
        assertEquals("0|1|0|559|829|1|TRICK_icon_trick_01_1", Stage.stored(host, "Dance", "trickstave"));
        int[] handle = centre(placed(host, "layout_drop_trick").findViewById(R.id.layout_arrow));
        host.step(String.format("drag:%d,%d>%d,%d:900", handle[0], handle[1], handle[0] + 400, handle[1]));
        // Stretching keeps the left edge at 559 and doubles the width to 540 px, so the action now
        // ends at 1099.
        assertEquals("0|2|0|559|1099|1|TRICK_icon_trick_01_1", Stage.stored(host, "Dance", "trickstave"));

        // Dropped off the lanes, the light is removed.
        drag(host, placed(host, "layout_drop_led").findViewById(R.id.img_icon), 700, palette);
        assertEquals("", Stage.stored(host, "Dance", "ledstave"));
        assertEquals(0, ((ViewGroup) host.view("layout_drop_led")).getChildCount());

        // Reopened from the list, the editor shows the double flip where it was left.
        host.step("tap:btn_menu");
        host.step("tap:btn_change_project");
        host.step("item:lv_choreography:1");
        assertEquals("Dance", host.text("tv_beat_name"));
        ActionView flip = (ActionView) placed(host, "layout_drop_trick");
        assertEquals("TRICK_icon_trick_01_1", flip.getTag());
        assertEquals(2, flip.getActionTimes());
        // Reopening restores the left edge and the two-flip width of 540 px from the stored
        // string.
        assertEquals(559, flip.getLeft());
        assertEquals(540, flip.getViewWidth());
        assertEquals(0, ((ViewGroup) host.view("layout_drop_led")).getChildCount());
    }
}
