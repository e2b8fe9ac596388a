package com.cyvetro.lumi.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.cyvetro.lumi.host.LumiHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LumiScanFragmentTest {

    @Test
    public void scanScreenShowsTheRobotInRangeByName() {
        LumiHost host = new LumiHost("LUMI-7@1.16@V0.9");

        assertTrue(host.pumpUntil(10000, () -> host.view("btn_refresh").isShown()));
        host.pump(1000);
        Canvas canvas = new Canvas(Bitmap.createBitmap(1920, 1080, Bitmap.Config.ARGB_8888));
        host.view("drone_selection_view").draw(canvas);
        assertEquals("LUMI-7", shadowOf(canvas).getDrawnTextEvent(0).text);
    }
}
