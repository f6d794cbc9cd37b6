/*
 * Opens or creates myspeed.db at schema version 1. onCreate builds the four tables on first open;
 * onUpgrade does nothing, and the version passed here is fixed at 1.
 */
package org.l6n.myspeed.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.inject.Inject;
import com.google.inject.Singleton;

/**
 * The database myspeed.db with the tables that DataService reads and writes.
 */
@Singleton
public class DatabaseHelper extends SQLiteOpenHelper {

    @Inject
    public DatabaseHelper(Context pContext) {
        super(pContext, "myspeed.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase pDb) {
        pDb.execSQL("CREATE TABLE cameras (id INTEGER PRIMARY KEY AUTOINCREMENT, latitude REAL,"
                + " longitude REAL, type TEXT, speed TEXT, file_id INTEGER, x14 INTEGER, y14 INTEGER)");
        // Indexes x14 and y14 together, so lookups by that pair avoid a full table scan.
        pDb.execSQL("CREATE INDEX cameras_tile14 ON cameras (x14, y14)");
        pDb.execSQL("CREATE TABLE tracks (id INTEGER PRIMARY KEY AUTOINCREMENT, time INTEGER,"
                + " system_time INTEGER, latitude REAL, longitude REAL, provider TEXT, speed REAL,"
                + " accuracy REAL, altitude REAL)");
        // UNIQUE name means a file name can be stored only once.
        pDb.execSQL("CREATE TABLE files (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT UNIQUE)");
        // _id is the column name Android cursor adapters require; text and last_used hold the
        // suggestions the destination box offers.
        pDb.execSQL("CREATE TABLE search_suggestions (_id INTEGER PRIMARY KEY, text TEXT,"
                + " last_used INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase pDb, int pOldVersion, int pNewVersion) {
    }
}
