/*
 * Wraps one writable SQLite database for inserting, listing and clearing User rows and for
 * clearing Setting rows. The constructor only builds the helper. The database field stays null
 * until open runs, so open must be called before any other method, and close releases it. Each
 * method returns straight from the matching Android SQLiteDatabase call.
 */
package cir.ca.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class UserDb {

    private SQLiteDatabase database;
    private MyDbHelper dbHelper;
    private final Context context;

    public UserDb(Context context) {
        this.context = context;
        // Each instance makes its own helper for the file dbUserDb.db; the version passed here
        // does not change the version the helper opens.
        dbHelper  = new MyDbHelper(this.context, "dbUserDb.db", null, 1);
    }

    public final UserDb open() {
        database = dbHelper.getWritableDatabase();
        return this;
    }

    public final void close() {
        database.close();
    }

    public final long insertUser(final String _authToken, final int _badgeCount, final String _creationSource, final String _currentVersion, final String _email, final String _fbAccessToken, final String _fbPermission, final String _fbShareAccessToken, final String _fbShareUID, final String _fbUID, final String _firstName, final String _lastName, final String _readStories, final int _shareFacebook, final int _shareTwitter, final String _twitterAccessToken, final String _twitterUsername, final String _userId) {
        final ContentValues args = new ContentValues();
        args.put("authToken", _authToken);
        args.put("badgeCount", _badgeCount);
        args.put("creationSource", _creationSource);
        args.put("currentVersion", _currentVersion);
        args.put("email", _email);
        args.put("fbAccessToken", _fbAccessToken);
        args.put("fbPermission", _fbPermission);
        args.put("fbShareAccessToken", _fbShareAccessToken);
        args.put("fbShareUID", _fbShareUID);
        args.put("fbUID", _fbUID);
        args.put("firstName", _firstName);
        args.put("lastName", _lastName);
        args.put("readStories", _readStories);
        args.put("shareFacebook", _shareFacebook);
        args.put("shareTwitter", _shareTwitter);
        args.put("twitterAccessToken", _twitterAccessToken);
        args.put("twitterUsername", _twitterUsername);
        args.put("userId", _userId);
        // Returns the new row id, or -1 if SQLite reports an insert error; each call adds a row,
        // so repeated calls leave several users.
        return database.insert("User", null, args);
    }

    public final boolean deleteUsers() {
        // The where clause 1 matches every row, and the result is true only when at least one row
        // was removed, so an empty table gives false.
        return database.delete("User", "1", null) > 0;
    }

    public final Cursor queryUsers() {
        // Selects every row with no filter or ordering; column index 0 is _id and the rest follow
        // schema order, and the caller must close the returned cursor.
        return database.query("User",  new String[] { "_id","authToken", "badgeCount", "creationSource", "currentVersion", "email", "fbAccessToken", "fbPermission", "fbShareAccessToken", "fbShareUID", "fbUID", "firstName", "lastName", "readStories", "shareFacebook", "shareTwitter", "twitterAccessToken", "twitterUsername", "userId" }, null, null, null, null, null);
    }

    public final boolean deleteSettings() {
        return database.delete("Setting", "1", null) > 0;
    }

}
