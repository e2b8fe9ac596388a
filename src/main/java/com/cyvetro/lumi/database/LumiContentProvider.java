/*
 * Exposes one table through a single content uri. Every call first checks the uri, then runs
 * against LumiDatabaseHelper's database, and inserts, updates and deletes notify the uri so that
 * cursors from query can refresh. Rows are never picked by a uri id: update and delete act only on
 * the selection given.
 */
package com.cyvetro.lumi.database;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * Serves the choreography table. Selections come with their values in selectionArgs, which the
 * SQLiteDatabase calls bind as parameters.
 */
public class LumiContentProvider extends ContentProvider {

    /**
     * Must equal the authority of the provider entry in AndroidManifest.xml.
     */
    private static final String AUTHORITY = "com.cyvetro.lumi.provider";
    /**
     * Also the base of the uris insert returns, in the form CONTENT_URI/id.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + LumiTable.TABLE_CHOREOGRAPHY);

    private static final int CHOREOGRAPHY = 1;
    /**
     * Any uri not registered below matches NO_MATCH and is rejected by checkUri.
     */
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        uriMatcher.addURI(AUTHORITY, LumiTable.TABLE_CHOREOGRAPHY, CHOREOGRAPHY);
    }

    private LumiDatabaseHelper database;

    @Override
    public boolean onCreate() {
        // Only builds the helper; the database itself is opened by the first get…Database call in
        // a query or write.
        database = new LumiDatabaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        checkUri(uri);
        SQLiteDatabase db = database.getReadableDatabase();
        // No grouping or having clause; a null projection returns every column.
        Cursor cursor = db.query(LumiTable.TABLE_CHOREOGRAPHY, projection, selection, selectionArgs, null, null, sortOrder);
        // Loaders watching this uri reload when insert or update notify it.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    /**
     * Returns the new row's uri, or null when the row could not be inserted (e.g. a NOT NULL
     * column is missing).
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        checkUri(uri);
        long id = database.getWritableDatabase().insert(LumiTable.TABLE_CHOREOGRAPHY, null, values);
        // SQLiteDatabase.insert reports failure as -1; nothing is notified in that case.
        if (id < 0) {
            return null;
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(CONTENT_URI, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        checkUri(uri);
        // A null selection updates every row; the uri is notified even when no row changed.
        int count = database.getWritableDatabase().update(LumiTable.TABLE_CHOREOGRAPHY, values, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        checkUri(uri);
        // A null selection deletes every row.
        int count = database.getWritableDatabase().delete(LumiTable.TABLE_CHOREOGRAPHY, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        checkUri(uri);
        // Always the directory type, since only the whole-table uri is served.
        return "vnd.android.cursor.dir/vnd." + AUTHORITY + "." + LumiTable.TABLE_CHOREOGRAPHY;
    }

    private void checkUri(Uri uri) {
        // Thrown before any database access, so a wrong uri never touches the table.
        if (uriMatcher.match(uri) != CHOREOGRAPHY) {
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }
    }
}
