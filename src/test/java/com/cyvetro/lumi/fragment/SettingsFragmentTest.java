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
        assertTrue(host.pumpUntil(2000, () -> off.equals(host.text("tv_wall_detection"))));

        host.step("tap:layout_wall_detection");
        assertTrue(host.robot().takeCommands().contains("24 00"));
        assertTrue(host.pumpUntil(2000, () -> on.equals(host.text("tv_wall_detection"))));

        host.step("tap:layout_wall_detection");
        assertTrue(host.robot().takeCommands().contains("24 01"));
        assertTrue(host.pumpUntil(2000, () -> off.equals(host.text("tv_wall_detection"))));
        assertEquals("SettingsFragment", host.fragments().get(0));
    }
}
