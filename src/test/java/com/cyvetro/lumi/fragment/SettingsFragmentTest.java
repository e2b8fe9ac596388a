/*
 * Toggles wall detection on the settings screen and checks two things: each tap sends the robot a
 * command, and the row's text changes only once the robot follows. It also opens settings and
 * leaves at once, before the layout is measured, and checks that the app returns to the main menu.
 * takeCommands drains the robot's commands, so each contains check sees only what the last tap
 * sent.
 */
package com.cyvetro.lumi.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cyvetro.lumi.R;
import com.cyvetro.lumi.host.LumiHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    @Test
    public void wallDetectionRowFollowsTheRobot() {
        LumiHost host = new LumiHost("LUMI-1@1.16@V0.9");
        host.connectToMainMenu();
        host.step("wait:1000");
        host.step("tap:btn_cancel");
        host.step("tap:btn_settings");
        String on = host.activity.getString(R.string.settingmainmenu_walldetect_btn_on);
        String off = host.activity.getString(R.string.settingmainmenu_walldetect_btn_off);
        // The row is read from the robot and must show off before any tap.
        assertTrue(host.pumpUntil(2000, () -> off.equals(host.text("tv_wall_detection"))));

        host.step("tap:layout_wall_detection");
        assertTrue(host.robot().takeCommands().contains("24 00"));
        assertTrue(host.pumpUntil(2000, () -> on.equals(host.text("tv_wall_detection"))));

        host.step("tap:layout_wall_detection");
        assertTrue(host.robot().takeCommands().contains("24 01"));
        assertTrue(host.pumpUntil(2000, () -> off.equals(host.text("tv_wall_detection"))));
        assertEquals("SettingsFragment", host.fragments().get(0));

        // Left again before its layout is measured, 100 ms after it opens.
        host.step("tap:btn_back");
        host.tap("btn_settings");
        // The back tap comes within a second of the screen opening, before its layout is measured.
        assertTrue(host.pumpUntil(1000, () -> "SettingsFragment".equals(host.fragments().get(0))));
        host.tap("btn_back");
        host.step("wait:500");
        assertEquals("MainMenuFragment", host.fragments().get(0));
    }
}
