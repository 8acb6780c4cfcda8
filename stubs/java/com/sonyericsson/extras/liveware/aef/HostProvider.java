// Stand-in for the watch host app's content providers (a device app, not on this machine): the
// registration provider (extensions and their API levels) and the notification provider (sources
// and events). Rows live in an in-memory SQLite database; a table takes whatever columns are
// written to it, and a selection naming a column it has not got matches nothing. It is not part
// of the app; tests register it for both authorities.
package com.sonyericsson.extras.liveware.aef;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import java.util.HashSet;
import java.util.Set;

public class HostProvider extends ContentProvider {

    public static final String REGISTRATION = "com.sonyericsson.extras.liveware.aef.registration";
    public static final String NOTIFICATION = "com.sonyericsson.extras.liveware.aef.notification";

    public static final Uri EXTENSIONS = Uri.parse("content://" + REGISTRATION + "/extension");
    public static final Uri API_REGISTRATIONS = Uri.parse("content://" + REGISTRATION + "/api_registration");
    public static final Uri SOURCES = Uri.parse("content://" + NOTIFICATION + "/source");

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // The database lives only in memory, so every row is gone when the provider's process
        // ends.
        db = SQLiteDatabase.create(null);
        return true;
    }

    private String table(Uri uri) {
        String table = uri.getPathSegments().get(0);
        db.execSQL("CREATE TABLE IF NOT EXISTS \"" + table + "\" (_id INTEGER PRIMARY KEY AUTOINCREMENT)");
        return table;
    }

    /** The table, with the columns the values name added to it. */
    private String table(Uri uri, ContentValues values) {
        String table = table(uri);
        Set<String> columns = new HashSet<String>();
        Cursor info = db.rawQuery("PRAGMA table_info(\"" + table + "\")", null);
        try {
            while (info.moveToNext()) {
                columns.add(info.getString(info.getColumnIndex("name")));
            }
        } finally {
            info.close();
        }
        for (String key : values.keySet()) {
            if (!columns.contains(key)) {
                db.execSQL("ALTER TABLE \"" + table + "\" ADD COLUMN \"" + key + "\"");
            }
        }
        return table;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // SQLiteDatabase.insert gives -1 when the row can't be written, so the returned Uri then
        // ends in -1.
        return ContentUris.withAppendedId(uri, db.insert(table(uri, values), null, values));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        try {
            return db.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
        } catch (SQLiteException e) {
            return new MatrixCursor(projection != null ? projection : new String[] {"_id"});
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        try {
            return db.update(table(uri, values), values, selection, selectionArgs);
        } catch (SQLiteException e) {
            return 0;
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        try {
            return db.delete(table(uri), selection, selectionArgs);
        } catch (SQLiteException e) {
            return 0;
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
