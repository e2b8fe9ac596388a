/*
 * Checks that LumiConfig.versionCompare returns -1, 0 or 1, compares each dot-separated part as a
 * number (so 1.10 is newer than 1.9) and counts an extra part as newer (1.5.0 over 1.5).
 */
package com.cyvetro.lumi.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LumiConfigTest {

    @Test
    public void versionPartsCompareAsNumbersAndLongerEqualVersionIsNewer() {
        assertEquals(-1, LumiConfig.versionCompare("1.15", "1.16"));
        assertEquals(1, LumiConfig.versionCompare("1.20", "1.16"));
        assertEquals(1, LumiConfig.versionCompare("1.10", "1.9"));
        assertEquals(0, LumiConfig.versionCompare("1.16", "1.16"));
        assertEquals(1, LumiConfig.versionCompare("1.5.0", "1.5"));
    }
}
