/*
 * Holds the choreography table's name, column names and create statement, and builds the table on
 * creation. An upgrade deletes the table and builds it again empty.
 */
package com.cyvetro.lumi.database;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class LumiTable {
    public static final String TABLE_CHOREOGRAPHY = "choreography";

    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_BEAT_NAME = "beatname";
    public static final String COLUMN_TRICK_STAVE = "trickstave";
    public static final String COLUMN_LED_STAVE = "ledstave";
    public static final String COLUMN_MUSIC_PATH = "path";
    public static final String COLUMN_MUSIC_TYPE = "type";

    /**
     * Every column except the music type is declared not null, so inserts must supply beat name,
     * both staves and path.
     */
    private static final String DATABASE_CREATE = "create table " + TABLE_CHOREOGRAPHY +
            "(" + COLUMN_ID + " integer primary key autoincrement, " +
            COLUMN_BEAT_NAME + " text not null, " +
            COLUMN_TRICK_STAVE + " text not null, " +
            COLUMN_LED_STAVE + " text not null ," +
            COLUMN_MUSIC_PATH + " text not null, " +
            COLUMN_MUSIC_TYPE + " integer);";

    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);
    }

    /**
     * All stored choreographies are lost, whatever the old and new versions are.
     */
    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        Log.w(LumiTable.class.getName(), "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_CHOREOGRAPHY);
        // Reusing onCreate keeps the rebuilt schema identical to a fresh install.
        onCreate(database);
    }
}
