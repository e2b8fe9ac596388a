/*
 * Opens the app's SQLite database file and hands table creation and upgrades to LumiTable.
 */
package com.cyvetro.lumi.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class LumiDatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "lumi.db";
    /**
     * Raising this number makes onUpgrade run on existing installs, which drops and recreates the
     * table.
     */
    private static final int DATABASE_VERSION = 1;

    public LumiDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        LumiTable.onCreate(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LumiTable.onUpgrade(db, oldVersion, newVersion);
    }
}
