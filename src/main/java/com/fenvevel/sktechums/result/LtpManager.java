/*
 * Gives callers raw SQL access to the database that AssetDatabaseHelper copies out of the app
 * assets. Calls go createDatabase, then open, then any number of fetch calls, then close;
 * createDatabase and open return this so they can be chained.
 */
package com.fenvevel.sktechums.result;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.io.IOException;

public final class LtpManager {
    protected final static String TAG = "LTPMANAGER";

    private final Context mContext;
    private SQLiteDatabase mdb;
    private AssetDatabaseHelper mDbHelper;

    public LtpManager(Context context) {
        this.mContext = context;
        mDbHelper = new AssetDatabaseHelper(context);
    }


    public void close() {
        mDbHelper.close();
    }

    public LtpManager createDatabase() {
        try {
            mDbHelper.createDataBase();
        } catch (IOException e) {
            throw new Error("UnableToCreateDatabase");
        }
        return this;
    }

    /**
     * Requires open() first, because mdb is only set there. The returned cursor has already been
     * moved onto its first row, if there is one, so callers can read that row without moving it.
     */
    public Cursor fetch(String query) {

        try {
            Cursor mCur = mdb.rawQuery(query, null);
            if (mCur != null) {
                mCur.moveToNext();

            }
            return mCur;
        } catch (SQLException mSQLException) {
            throw mSQLException;
        }

    }

    public LtpManager open() {
        try {
            mDbHelper.openDataBase();
            mDbHelper.close();
            mdb = mDbHelper.getWritableDatabase();
        } catch (SQLException mSQLException) {
            throw mSQLException;
        }
        return this;
    }
}
