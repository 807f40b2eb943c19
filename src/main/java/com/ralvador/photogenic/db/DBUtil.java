/*
 * Gives the app one shared SQLHelper and thin wrappers for insert, query, update and delete that
 * each go straight to the writable database. Write results are discarded.
 */
package com.ralvador.photogenic.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * One SQLHelper for the app; each call goes straight to its writable database.
 */
public class DBUtil {
    private static DBUtil instance;
    private SQLHelper helper;

    private DBUtil(Context context) {
        helper = new SQLHelper(context);
    }

    /**
     * Synchronized so two threads cannot each build an instance. The application context is kept
     * so the singleton holds no activity.
     */
    public static synchronized DBUtil getInstance(Context context) {
        if (instance == null) {
            instance = new DBUtil(context.getApplicationContext());
        }
        return instance;
    }

    private SQLiteDatabase getDb() {
        // SQLiteOpenHelper opens the database on first use and returns the same open instance
        // after that, so calling this each time costs little.
        return helper.getWritableDatabase();
    }

    public void insertData(String table, ContentValues values) {
        getDb().insert(table, null, values);
    }

    /**
     * The caller owns the returned Cursor and must close it.
     */
    public Cursor query(String sql, String[] args) {
        return getDb().rawQuery(sql, args);
    }

    public Cursor selectData(String table, String[] columns, String selection, String[] selectionArgs,
                             String groupBy, String having, String orderBy) {
        return getDb().query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
    }

    public void updateData(String table, ContentValues values, String whereClause, String[] whereArgs) {
        // Rows changed are not reported back; a clause that matches nothing leaves the table as it
        // was.
        getDb().update(table, values, whereClause, whereArgs);
    }

    public void deleteData(String table, String whereClause, String[] whereArgs) {
        getDb().delete(table, whereClause, whereArgs);
    }
}
