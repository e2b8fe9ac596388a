/*
 * Stacks the tutorial layers over the stunt menu in free flight and checks, container by
 * container, that each close removes only its own layer. awaitFragments lists the four containers
 * from the content up to the topmost overlay, with "-" for an empty one. The last part checks that
 * the menu button inside the tutorial menu clears every layer, lands LUMI and returns to the main
 * menu.
 */
package com.cyvetro.lumi.fragment;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StuntMenuTutorialTest {

    // Over the stunt menu, the tutorial menu and its tutorials take the next containers up, and
    // each close removes only its own; the menu's menu button clears them all and lands.
    @Test
    public void eachLayerClosesItsOwnContainer() {
        Flight f = new Flight().flying();
        f.host.step("tap:btn_trick_menu");
        f.awaitFragments("FreeFlightFragment", "FreeFlightStuntFragment", "-", "-");
        f.host.step("tap:btn_menu");
        f.awaitFragments("FreeFlightFragment", "FreeFlightStuntFragment", "TutorialMenuFragment", "-");
        f.host.step("tap:btn_follow_me");
        f.awaitFragments("FreeFlightFragment", "FreeFlightStuntFragment", "TutorialMenuFragment", "TutorialFragment");
        f.host.step("tap:btn_close");
        f.awaitFragments("FreeFlightFragment", "FreeFlightStuntFragment", "TutorialMenuFragment", "-");
        f.host.step("tap:btn_close");
        f.awaitFragments("FreeFlightFragment", "FreeFlightStuntFragment", "-", "-");
        // With the tutorial layers gone, the stunt menu's cancel button is usable again.
        assertTrue(f.host.view("btn_cancel").isEnabled());

        f.host.step("tap:btn_menu");
        f.awaitFragments("FreeFlightFragment", "FreeFlightStuntFragment", "TutorialMenuFragment", "-");
        f.expect("tap:btn_menu", "ffe9: 07 00 00");
        f.awaitFragments("MainMenuFragment", "-", "-", "-");
    }
}
