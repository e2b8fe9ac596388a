package com.cyvetro.lumi.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cyvetro.lumi.R;
import com.cyvetro.lumi.host.LumiHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class CalibrationFragmentTest {

    @Test
    public void calibrateSendsFbShowsTheResultAndStoresTodayWithA1BasedMonth() {
        LumiHost host = new LumiHost("LUMI-1@1.16@V0.9");
        host.connectToMainMenu();
        host.step("wait:1000");
        host.step("tap:btn_cancel");
        host.step("tap:btn_settings");
        host.step("tap:btn_calibrate");
        // Drains the commands sent while the screen opened, so get(0) below is the first command
        // from the calibrate press.
        host.robot().takeCommands();

        host.step("tap:btn_calibrate");

        assertEquals("FB", host.robot().takeCommands().get(0));
        String complete = host.activity.getString(R.string.settingcalibrate_message5);
        assertTrue(host.pumpUntil(3000, () -> complete.equals(host.text("tv_message"))));
        assertTrue(host.view("magicTextViewComplete").isShown());
        Calendar today = Calendar.getInstance();
        assertEquals(today.get(Calendar.YEAR) - 2000, host.robot().customData(0x0D));
        // Calendar.MONTH counts from 0, so March is 2 in Calendar and must be 3 on the robot.
        assertEquals(today.get(Calendar.MONTH) + 1, host.robot().customData(0x0E));
        assertEquals(today.get(Calendar.DAY_OF_MONTH), host.robot().customData(0x0F));
    }
}
