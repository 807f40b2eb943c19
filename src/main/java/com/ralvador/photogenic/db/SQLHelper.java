/*
 * Opens the app's SQLite database file and defines the message table used by MessageDb. Android
 * calls onCreate when the file does not exist yet and onUpgrade when the stored version is below
 * VERSION. A fresh install therefore gets the full schema directly, and an older install has the
 * missing columns added.
 */
package com.ralvador.photogenic.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SQLHelper extends SQLiteOpenHelper {
    public static final String DB_NAME = "shangjing.db";
    /**
     * Raising this runs onUpgrade on existing installs, so onCreate must keep describing the
     * latest schema and onUpgrade needs a case for each earlier version.
     */
    public static final int VERSION = 3;
    private final Context context;

    public SQLHelper(Context context) {
        super(context, DB_NAME, null, VERSION);
        this.context = context;
    }

    public Context getContext() {
        return this.context;
    }

    public void onCreate(SQLiteDatabase db) {
        String sql = "create table if not exists message(messageId VARCHAR(100) PRIMARY KEY, loginUserId VARCHAR(100), messageTitle TEXT , createTime VARCHAR(100) , type VARCHAR(10), ifFollowed VARCHAR(10), followType VARCHAR(5), userId VARCHAR(100), avatar TEXT, nickName TEXT, sex INTEGER, dyncId VARCHAR(100), attachUrl TEXT, isReaded INTEGER,replyId VARCHAR(100),commentId VARCHAR(100),articleId VARCHAR(100),articleTitle VARCHAR(100),fileUrl TEXT,frontCoverUrl TEXT)";
        db.execSQL(sql);
    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // From version 1 all six newer columns are added, and from version 2 only the last four.
        // Rows that already exist read NULL in the added columns.
        switch (oldVersion) {
            // Each step falls through so older schemas also receive every later column.
            case 1:
                db.execSQL("ALTER TABLE message ADD replyId VARCHAR(100)");
                db.execSQL("ALTER TABLE message ADD commentId VARCHAR(100)");
            case 2:
                db.execSQL("ALTER TABLE message ADD articleId VARCHAR(100)");
                db.execSQL("ALTER TABLE message ADD articleTitle VARCHAR(100)");
                db.execSQL("ALTER TABLE message ADD fileUrl TEXT");
                db.execSQL("ALTER TABLE message ADD frontCoverUrl TEXT");
                break;
            default:
                break;
        }
    }
}
