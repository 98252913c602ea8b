/*
 * Keeps one SQLite row per course download, keyed by courseId, through DownloadDaoHelper. Each
 * method opens the database, runs a single insert, update or query, and closes the database again.
 * The columns array fixes the column order, so a cursor index such as 4 or 7 in the readers means
 * the same position in the array and in the select. Lookups return a default value (empty string,
 * 0, false or null) when no row matches.
 */
package com.obroria.dzb.weex.newdownload;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class DownloadDao {
    private DownloadDaoHelper openHelper;
    /**
     * Order matters: writers pick columns by index and readers read cursor columns by the same
     * index, so inserting a new entry shifts every index after it.
     */
    private static String[] columns = {"courseId", "courseName", "resourceUrl", "resourceVersion", "status", "percent", "courseStatus", "filePath", "fileName", "fileSize", "downloadSize"};

    public DownloadDao(Context context) {
        this.openHelper = new DownloadDaoHelper(context);
    }

    /**
     * Inserts a row in which null fields are replaced by "", 0, false or 0.0. Because courseId is
     * the primary key, inserting an id that already exists makes insert return -1 instead of
     * throwing.
     */
    public synchronized void addDownloadInfo(DownloadSQLInfo sqlInfo) {
        SQLiteDatabase sql = openHelper.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put(columns[0], sqlInfo.getCourseId());
        values.put(columns[1], sqlInfo.getCourseName() != null ? sqlInfo.getCourseName() : "");
        values.put(columns[2], sqlInfo.getResourceUrl() != null ? sqlInfo.getResourceUrl() : "");
        values.put(columns[3], sqlInfo.getResourceVersion() != null ? sqlInfo.getResourceVersion() : "");
        values.put(columns[4], sqlInfo.getStatus() != null ? sqlInfo.getStatus() : 0);
        values.put(columns[5], sqlInfo.getPercent() != null ? sqlInfo.getPercent() : 0);
        // The Boolean is stored as 1 or 0, which is why the readers test getInt(6) != 0.
        values.put(columns[6], sqlInfo.getCourseStatus() != null ? sqlInfo.getCourseStatus() : false);
        values.put(columns[7], sqlInfo.getFilePath() != null ? sqlInfo.getFilePath() : "");
        values.put(columns[8], sqlInfo.getFileName() != null ? sqlInfo.getFileName() : "");
        values.put(columns[9], sqlInfo.getFileSize() != null ? sqlInfo.getFileSize() : 0.0f);
        // downloadSize is text, so its default is an empty string rather than 0.
        values.put(columns[10], sqlInfo.getDownloadSize() != null ? sqlInfo.getDownloadSize() : "");

        sql.insert(DownloadDaoHelper.tableName, null, values);
        sql.close();
    }

    /**
     * Refreshes the descriptive columns of an existing row from server data; status, percent and
     * paths stay as they are, and no row is added when the id is missing.
     */
    public void updateBaseDownloadInfo(DownloadInfoResult.Result sqlInfo) {
        SQLiteDatabase sql = openHelper.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put(columns[1], sqlInfo.getCourseName());
        values.put(columns[2], sqlInfo.getResourceUrl());
        values.put(columns[3], sqlInfo.getResourceVersion());
        values.put(columns[6], sqlInfo.getCourseStatus());
        values.put(columns[9], sqlInfo.getResourceSize());

        // The id is turned into a string with "" + so it can be bound as a selection argument.
        sql.update(DownloadDaoHelper.tableName, values, "courseId=? ", new String[]{"" + sqlInfo.getCourseId()});
        sql.close();
    }

    /**
     * Reads every row into a new DownloadSQLInfo; an empty table gives an empty list.
     */
    public List<DownloadSQLInfo> findAll() {
        SQLiteDatabase sql = openHelper.getReadableDatabase();
        Cursor cursor = sql.query(DownloadDaoHelper.tableName, columns, null, null, null, null, null);

        List<DownloadSQLInfo> sqlInfos = new ArrayList<>();
        while (cursor.moveToNext()) {
            DownloadSQLInfo sqlInfo = new DownloadSQLInfo();

            sqlInfo.setCourseId(cursor.getInt(0));
            sqlInfo.setCourseName(cursor.getString(1));
            sqlInfo.setResourceUrl(cursor.getString(2));
            sqlInfo.setResourceVersion(cursor.getString(3));
            sqlInfo.setStatus(cursor.getInt(4));
            sqlInfo.setPercent(cursor.getInt(5));
            sqlInfo.setCourseStatus(cursor.getInt(6) != 0);
            sqlInfo.setFilePath(cursor.getString(7));
            sqlInfo.setFileName(cursor.getString(8));
            sqlInfo.setFileSize(cursor.getFloat(9));
            sqlInfo.setDownloadSize(cursor.getString(10));

            sqlInfos.add(sqlInfo);
        }
        cursor.close();
        sql.close();
        return sqlInfos;
    }

    public synchronized void updateStatus(Integer courseId, Integer status, Integer percent) {
        SQLiteDatabase sql = openHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(columns[4], status);
        // A negative percent leaves the stored percent unchanged, so a caller can update the
        // status alone by passing -1.
        if (percent >= 0) values.put(columns[5], percent);
        sql.update(DownloadDaoHelper.tableName, values, "courseId=? ", new String[]{"" + courseId});
        sql.close();
    }

    public void updateFileSize(Integer courseId, Long fileSize) {
        SQLiteDatabase sql = openHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(columns[9], fileSize);
        sql.update(DownloadDaoHelper.tableName, values, "courseId=? ", new String[]{"" + courseId});
        sql.close();
    }

    public synchronized void updateFilePath(Integer courseId, String filePath) {
        SQLiteDatabase sql = openHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(columns[7], filePath);
        sql.update(DownloadDaoHelper.tableName, values, "courseId=? ", new String[]{"" + courseId});
        sql.close();
    }

    /**
     * Returns the stored path, or "" when no row matches; courseId is the primary key, so the loop
     * sees at most one row.
     */
    public String getFilePath(long courseId) {
        SQLiteDatabase sql = openHelper.getWritableDatabase();
        Cursor cursor = sql.query(DownloadDaoHelper.tableName, columns, "courseId=? ", new String[]{"" + courseId}, null, null, null);
        String filePath = "";
        while (cursor.moveToNext()) {
            filePath = cursor.getString(7);
        }
        cursor.close();
        sql.close();
        return filePath;
    }

    public void updateCourseStatus(Integer courseId, Integer courseStatus) {
        SQLiteDatabase sql = openHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(columns[6], courseStatus);
        sql.update(DownloadDaoHelper.tableName, values, "courseId=? ", new String[]{"" + courseId});
        sql.close();
    }

    /**
     * Returns 0 both for a stored status of 0 and for a missing row, so this value cannot tell the
     * two apart.
     */
    public int getStatus(Integer courseId) {
        SQLiteDatabase sql = openHelper.getWritableDatabase();
        int status = 0;
        Cursor cursor = sql.query(DownloadDaoHelper.tableName, columns, "courseId=? ", new String[]{"" + courseId}, null, null, null);
        while (cursor.moveToNext()) {
            status = cursor.getInt(4);
        }
        cursor.close();
        sql.close();
        return status;
    }

    /**
     * Returns false when no row matches.
     */
    public Boolean getCourseStatus(Integer courseId) {
        SQLiteDatabase sql = openHelper.getWritableDatabase();
        Boolean status = false;
        Cursor cursor = sql.query(DownloadDaoHelper.tableName, columns, "courseId=? ", new String[]{"" + courseId}, null, null, null);
        while (cursor.moveToNext()) {
            status = cursor.getInt(6) != 0;
        }
        cursor.close();
        sql.close();
        return status;
    }

    public String getURL(Integer courseId) {
        SQLiteDatabase sql = openHelper.getWritableDatabase();
        String url = "";
        Cursor cursor = sql.query(DownloadDaoHelper.tableName, columns, "courseId=? ", new String[]{"" + courseId}, null, null, null);
        while (cursor.moveToNext()) {
            url = cursor.getString(2);
        }
        cursor.close();
        sql.close();
        return url;
    }

    /**
     * Builds a full DownloadSQLInfo for the id, or returns null when no row matches.
     */
    public synchronized DownloadSQLInfo selectByCourseId(Integer courseId) {
        SQLiteDatabase sql = openHelper.getWritableDatabase();
        DownloadSQLInfo sqlInfo = null;
        Cursor cursor = sql.query(DownloadDaoHelper.tableName, columns, "courseId=? ", new String[]{"" + courseId}, null, null, null);
        while (cursor.moveToNext()) {
            sqlInfo = new DownloadSQLInfo();
            sqlInfo.setCourseId(cursor.getInt(0));
            sqlInfo.setCourseName(cursor.getString(1));
            sqlInfo.setResourceUrl(cursor.getString(2));
            sqlInfo.setResourceVersion(cursor.getString(3));
            sqlInfo.setStatus(cursor.getInt(4));
            sqlInfo.setPercent(cursor.getInt(5));
            sqlInfo.setCourseStatus(cursor.getInt(6) != 0);
            sqlInfo.setFilePath(cursor.getString(7));
            sqlInfo.setFileName(cursor.getString(8));
            sqlInfo.setFileSize(cursor.getFloat(9));
            sqlInfo.setDownloadSize(cursor.getString(10));
        }
        cursor.close();
        sql.close();
        return sqlInfo;
    }
}
