// A small stand-in for the ActiveAndroid ORM, written for this app: owns the database file
// and its transactions. Tables are made on first use of each model class (see TableInfo).
package com.activeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class ActiveAndroid {
    static final String DATABASE_NAME = "app.db";

    private static SQLiteOpenHelper sHelper;

    private ActiveAndroid() {
    }

    /** Called once by the Application; the database itself opens on first use. */
    public static synchronized void initialize(Context context) {
        if (sHelper != null) {
            sHelper.close();
        }
        TableInfo.reset();
        sHelper = new SQLiteOpenHelper(context.getApplicationContext(), DATABASE_NAME, null, 1) {
            @Override
            public void onConfigure(SQLiteDatabase db) {
                db.setForeignKeyConstraintsEnabled(true);
            }

            // Empty onCreate and onUpgrade here, unlike ActiveAndroid, whose helper creates every
            // model table on create and runs migration scripts on upgrade.
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static synchronized SQLiteDatabase getDatabase() {
        if (sHelper == null) {
            throw new IllegalStateException("ActiveAndroid.initialize(Context) was not called");
        }
        return sHelper.getWritableDatabase();
    }

    public static void beginTransaction() {
        getDatabase().beginTransaction();
    }

    public static void setTransactionSuccessful() {
        getDatabase().setTransactionSuccessful();
    }

    /** Commits when marked successful, otherwise rolls back. */
    public static void endTransaction() {
        getDatabase().endTransaction();
    }

    public static boolean inTransaction() {
        return getDatabase().inTransaction();
    }
}
