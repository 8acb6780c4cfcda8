/*
 * Defines the local SQLite schema of two tables, User and Setting. Both are created together on
 * first open, and both are dropped and rebuilt on any upgrade.
 */
package cir.ca.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class MyDbHelper extends SQLiteOpenHelper {
    public MyDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        // Passes the given name but a null cursor factory and a fixed version 1, so the factory
        // and version arguments do not change which schema version is opened.
        super(context, name, null, 1);
    }

	@Override
	public void onCreate(SQLiteDatabase db) {

        String sql = null;

        // Apart from the autoincrement _id key, no column has a constraint, so every other column
        // may hold null and duplicate users are allowed.
        sql = "create table User (_id integer primary key autoincrement, authToken text " +
        " , badgeCount integer " +
        " , creationSource text " +
        " , currentVersion text " +
        " , email text " +
        " , fbAccessToken text " +
        " , fbPermission text " +
        " , fbShareAccessToken text " +
        " , fbShareUID text " +
        " , fbUID text " +
        " , firstName text " +
        " , lastName text " +
        " , readStories text " +
        " , shareFacebook integer " +
        " , shareTwitter integer " +
        " , twitterAccessToken text " +
        " , twitterUsername text " +
        " , userId text " +
         " );";

         db.execSQL(sql);

        sql = "create table Setting (_id integer primary key autoincrement, settingKey text " +
            " , settingValue text " +
            " );";

        db.execSQL(sql);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Both tables are dropped before onCreate because its create statements lack IF NOT EXISTS
        // and would fail on an existing table; every stored row is lost.
        db.execSQL("DROP TABLE IF EXISTS User;");
        db.execSQL("DROP TABLE IF EXISTS Setting;");

        onCreate(db);

	}

}
