/*
 * Opens TIME_TABLE.DB at version 1 with an empty onCreate, so TimeTableDatabase creates every
 * table on demand. The constructor opens the database straight away, ignoring errors, and
 * onUpgrade drops only makeup and attendance.
 */
package com.fenvevel.sktechums.timetable;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class TimeTableDbHelper extends SQLiteOpenHelper{


    static final String DB_NAME = "TIME_TABLE.DB";

    static final int DB_VERSION = 1;

    public TimeTableDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        try {
            getWritableDatabase();
        }catch (Exception e){
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS makeup ");
        db.execSQL("DROP TABLE IF EXISTS attendance ");
        onCreate(db);
    }
}
