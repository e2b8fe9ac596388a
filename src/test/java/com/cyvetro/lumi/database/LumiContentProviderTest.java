/*
 * Checks that the content provider binds selection arguments, so a song name with both kinds of
 * quote can be used in an update and a query. The test inserts a row, updates it by name and reads
 * it back by name. It also checks that the id in the insert Uri matches the row's _id.
 */
package com.cyvetro.lumi.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LumiContentProviderTest {

    @Test
    public void insertUpdateAndQueryBindANameWithQuotes() {
        // Registers the provider under its authority so the resolver below routes CONTENT_URI to
        // it.
        Robolectric.buildContentProvider(LumiContentProvider.class).create("com.cyvetro.lumi.provider");
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // Both ' and " would break a selection built by pasting the name into the SQL.
        String name = "Lumi's \"Song\"";

        ContentValues values = new ContentValues();
        values.put(LumiTable.COLUMN_BEAT_NAME, name);
        values.put(LumiTable.COLUMN_TRICK_STAVE, "");
        values.put(LumiTable.COLUMN_LED_STAVE, "");
        values.put(LumiTable.COLUMN_MUSIC_PATH, "autodance.mp3");
        values.put(LumiTable.COLUMN_MUSIC_TYPE, 0);
        Uri row = resolver.insert(LumiContentProvider.CONTENT_URI, values);
        assertNotNull(row);

        ContentValues stave = new ContentValues();
        stave.put(LumiTable.COLUMN_TRICK_STAVE, "1;0;2");
        // The name goes in as a bound ? argument, never into the selection text.
        String[] args = {name};
        // Exactly one row changed, so the bound name matched the stored one exactly.
        assertEquals(1, resolver.update(LumiContentProvider.CONTENT_URI, stave, "beatname=?", args));

        Cursor cursor = resolver.query(LumiContentProvider.CONTENT_URI, new String[]{"_id", "trickstave"}, "beatname=?", args, null);
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        // The id at the end of the insert Uri must be the row's _id.
        assertEquals(ContentUris.parseId(row), cursor.getLong(0));
        assertEquals("1;0;2", cursor.getString(1));
        cursor.close();
    }
}
