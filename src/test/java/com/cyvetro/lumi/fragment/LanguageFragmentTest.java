/*
 * Picks French in the language settings. The title, and after going back the rename button's text,
 * must both be in French.
 */
package com.cyvetro.lumi.fragment;

import static org.junit.Assert.assertEquals;

import com.cyvetro.lumi.host.LumiHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LanguageFragmentTest {

    @Test
    public void choosingFrenchShowsFrenchText() {
        LumiHost host = new LumiHost("LUMI-1@1.16@V0.9");
        host.connectToMainMenu();
        host.step("wait:1000");
        // After the wait, this dismisses the calibration prompt that a never-calibrated robot gets
        // after connect.
        host.step("tap:btn_cancel");
        host.step("tap:btn_settings");
        host.step("tap:btn_language");

        host.step("tap:btn_fr");

        assertEquals("Langue", host.text("tv_title"));
        host.step("tap:btn_back");
        assertEquals("Renommer Lumi", host.text("btn_rename"));
    }
}
