/*
 * Renames the connected robot from the settings screen and checks what reaches it. takeReceived
 * drains the robot's received writes. The call made after the rename screen opens empties the
 * queue, so the later counts cover only the save taps.
 */
package com.cyvetro.lumi.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cyvetro.lumi.host.LumiHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class RenameLumiFragmentTest {

    @Test
    public void aNewNameIsWrittenToTheRobotAndAnEmptyOneIsRefused() {
        LumiHost host = new LumiHost("LUMI-1@1.16@V0.9");
        host.connectToMainMenu();
        host.step("wait:1000");
        host.step("tap:btn_cancel");
        host.step("tap:btn_settings");
        host.step("tap:btn_rename");
        assertEquals("LUMI-1", host.text("edt_name"));
        host.robot().takeReceived();

        host.step("type:edt_name=");
        host.step("tap:btn_save");
        // An empty name opens no overlay and sends nothing.
        assertEquals("-", host.fragments().get(1));
        assertEquals(0, host.robot().takeReceived().size());

        host.step("type:edt_name=SKY");
        host.step("tap:btn_save");
        assertEquals("RenameLumiFragment", host.fragments().get(0));
        assertEquals("LumiNameFragment", host.fragments().get(1));
        assertTrue(host.text("tv_body").contains("SKY"));
        // Exactly one write, on ff91, carries the new name, and the robot then reports that name.
        assertEquals("[ff91: 53 4B 59]", Arrays.toString(host.robot().takeReceived().toArray()));
        assertEquals("SKY", host.robot().getName());
    }
}
