/*
 * Opens the SQLite file downloadListeningQueue.db at schema version 1 and creates the queue table
 * the first time it is used.
 */
package com.obroria.dzb.weex.newdownload;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 *  下载队列
 */

public class DownloadQueueDaoHelper   extends SQLiteOpenHelper {
    /**
     * Used both as the table name and as the base of the database file name.
     */
    public static  String downloadQueue="downloadListeningQueue";


    public DownloadQueueDaoHelper(Context context ) {
        super(context, downloadQueue+".db", null,1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // id is an integer primary key, so inserts that leave it out get a generated value.
        String createQueue="create table if not exists "+downloadQueue+" (" +
                "id integer primary key ," +
                "url varchar(50), " +
                "filePath varchar(50), " +
                "fileName varchar(50) ," +
                "courseId integer   )";

        db.execSQL(createQueue);
    }

    /**
     * The version is fixed at 1, so nothing calls this yet.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
