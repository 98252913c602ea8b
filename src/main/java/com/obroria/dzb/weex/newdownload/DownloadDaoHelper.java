/*
 * Creates and opens the SQLite database file that holds the download table, at schema version 1.
 * The table name is a public static field that DownloadDao uses in every statement, and onCreate
 * builds the table with courseId as its integer primary key.
 */
package com.obroria.dzb.weex.newdownload;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DownloadDaoHelper extends SQLiteOpenHelper {
    public static String tableName = "downloadListeningMessage";

    public DownloadDaoHelper(Context context) {
        super(context, "downloadListeningMessage.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // SQLite does not enforce the varchar lengths, so longer strings are stored whole; "if not
        // exists" makes the statement do nothing when the table is already there.
        sqLiteDatabase.execSQL("create table if not exists " + tableName + " (courseId integer primary key "
                + ",courseName varchar(30)"
                + ",resourceUrl varchar(50)"
                + ",resourceVersion varchar(10)"
                + ",status integer"
                + ",percent integer"
                + ",courseStatus integer"
                + ",filePath varchar(10)"
                + ",fileName varchar(30)"
                + ",fileSize float"
                + ",downloadSize varchar(50))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }
}
