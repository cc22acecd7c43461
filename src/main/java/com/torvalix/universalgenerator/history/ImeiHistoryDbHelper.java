/*
 * Creates the SQLite file for the check history at version 1, and on any version change drops the
 * imei table and builds it again from scratch.
 */
package com.torvalix.universalgenerator.history;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The history of blacklist checks: one row of table imei a check. */
public class ImeiHistoryDbHelper extends SQLiteOpenHelper {

    public ImeiHistoryDbHelper(Context context) {
        super(context, "imei_history.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // _id AUTOINCREMENT gives each row a rising id, which BlacklistCheckerTest sorts on to get
        // newest first; desc is quoted because DESC is an SQL keyword; reported holds 0 or 1.
        db.execSQL("CREATE TABLE imei (_id INTEGER PRIMARY KEY AUTOINCREMENT, uuid TEXT, imeicol TEXT,"
                + " abbrv TEXT, \"desc\" TEXT, url TEXT, time TEXT, date TEXT, reported INTEGER, status TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Dropping the table discards every saved check when the database is upgraded.
        db.execSQL("DROP TABLE IF EXISTS imei");
        onCreate(db);
    }
}
