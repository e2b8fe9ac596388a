/*
 * Raises robot errors during free flight and checks how the app responds. After error 5, LUMI
 * keeps flying with no red LED and no landing in the next second. Error 3 makes the app send the
 * red LED and land. The final container check shows that no tutorial came with error 3.
 */
package com.cyvetro.lumi.fragment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RobotErrorTest {

    // Error 5 is ignored; any other error turns the LED red and lands, with a tutorial only
    // for 2, 4 and 6.
    @Test
    public void errorFiveIsIgnoredAndErrorThreeLandsWithoutATutorial() {
        Flight f = new Flight().inFreeFlight();
        f.expect("tap:btn_takeoff", "ffe9: 07 01 3C");
        List<String> afterFive = f.during("robot:0F05", 1000);
        assertFalse(afterFive.toString(), afterFive.contains("ffe9: 07 00 00") || afterFive.contains("fe01: FF 00 00 32 00 00"));
        assertTrue(f.robot.isFlying());

        f.expect("robot:0F03", "fe01: FF 00 00 32 00 00", "ffe9: 07 00 00");
        f.pump(1000);
        // The extra second gives a tutorial time to appear if one were coming, so the empty
        // overlay means something.
        f.awaitFragments("FreeFlightFragment", "-", "-", "-");
    }
}
