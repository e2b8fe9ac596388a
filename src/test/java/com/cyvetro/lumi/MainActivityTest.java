/*
 * Starts the app through LumiHost, then checks that the content provider holds exactly one song
 * row with the default values.
 */
package com.cyvetro.lumi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.database.Cursor;

import com.cyvetro.lumi.database.LumiContentProvider;
import com.cyvetro.lumi.host.LumiHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void firstLaunchAddsTheDefaultSongRowOnce() {
        LumiHost host = new LumiHost();
        // The activity's application must be the same object the static getInstance returns.
        assertSame(host.activity.getApplication(), LumiApplication.getInstance());

        Cursor cursor = host.activity.getContentResolver().query(LumiContentProvider.CONTENT_URI,
                new String[]{"beatname", "path", "type", "trickstave"}, null, null, null);
        // A count of 1 shows the default row was not inserted twice.
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        assertEquals("Lumi Song", cursor.getString(0));
        assertEquals("autodance.mp3", cursor.getString(1));
        assertEquals(0, cursor.getInt(2));
        // The default song starts with an empty trick stave.
        assertEquals("", cursor.getString(3));
        cursor.close();
    }
}
