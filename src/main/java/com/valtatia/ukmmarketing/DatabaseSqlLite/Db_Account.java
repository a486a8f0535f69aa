/*
 * Wraps the local SQLite account table. onCreate builds the table, insertData adds a row,
 * deleteDataAll empties the table, and getAllData returns a cursor over every row. Customer,
 * CustomerDetail and Hutang move to the first row only, so they ignore any further rows.
 */
package com.valtatia.ukmmarketing.DatabaseSqlLite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The local account: one table whose columns, in this order, are read by index 0-7 by every
 * screen: id, email, nama, namausaha, alamatusaha, telpusaha, namaowner, telpowner.
 */
public class Db_Account extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "account.db";
    public static final String TABLE_NAME = "account";

    public Db_Account(Context context) {
        // Version 1 with no cursor factory; raising this number makes SQLite call onUpgrade, which
        // discards the stored account.
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT means ids are not reused, so after deleteDataAll the next insert gets a
        // higher id than before; Customer reads that id from column 0.
        db.execSQL("create table " + TABLE_NAME + " (id INTEGER PRIMARY KEY AUTOINCREMENT, email TEXT, nama TEXT, "
                + "namausaha TEXT, alamatusaha TEXT, telpusaha TEXT, namaowner TEXT, telpowner TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrading leaves an empty table, which the screens meet as a missing account and answer
        // by opening Profile.
        db.execSQL("drop table if exists " + TABLE_NAME);
        onCreate(db);
    }

    public boolean insertData(String email, String nama, String namausaha, String alamatusaha,
                              String telpusaha, String namaowner, String telpowner) {
        ContentValues cv = new ContentValues();
        cv.put("email", email);
        cv.put("nama", nama);
        cv.put("namausaha", namausaha);
        cv.put("alamatusaha", alamatusaha);
        cv.put("telpusaha", telpusaha);
        cv.put("namaowner", namaowner);
        cv.put("telpowner", telpowner);
        // SQLiteDatabase.insert returns -1 on failure, so the result is true only when a row was
        // written.
        return getWritableDatabase().insert(TABLE_NAME, null, cv) != -1;
    }

    public void deleteDataAll() {
        getWritableDatabase().delete(TABLE_NAME, null, null);
    }

    public Cursor getAllData() {
        // The cursor comes back open and unread; callers move it to the first row themselves.
        return getWritableDatabase().rawQuery("select * from " + TABLE_NAME, null);
    }
}
