/*
 * Stores the app mode in a one-column SQLite table; getMode returns a cursor over every stored
 * mode value.
 */
package com.valtatia.ukmmarketing.DatabaseSqlLite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Local store of the app mode: one table whose column 0 is the mode.
 */
public class Db_mode extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "mode.db";
    public static final String TABLE_NAME = "tb_mode";

    public Db_mode(Context context) {
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // There is no key or constraint, so nothing here limits the table to one row; readers take
        // column 0.
        db.execSQL("create table " + TABLE_NAME + " (mode TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the stored mode and recreates an empty table.
        db.execSQL("drop table if exists " + TABLE_NAME);
        onCreate(db);
    }

    public Cursor getMode() {
        return getReadableDatabase().rawQuery("select mode from " + TABLE_NAME, null);
    }
}
