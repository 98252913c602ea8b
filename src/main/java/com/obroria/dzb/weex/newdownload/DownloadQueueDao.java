/*
 * Reads and writes the queue table created by DownloadQueueDaoHelper, one row per queued download.
 * Each method opens the database and closes it before it returns.
 */
package com.obroria.dzb.weex.newdownload;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.Map;

/**
 * 数据库 操作类， 下载队列
 */

public class DownloadQueueDao {
    /**
     * getAllQueue reads columns by position 1 to 4 and addQueue writes by these names, so the
     * order must match the query.
     */
    private  static String[] columns=new String[]{"id","url","filePath","fileName","courseId"};

    private  DownloadQueueDaoHelper openHelper ;

    public DownloadQueueDao(Context context){
        openHelper=new DownloadQueueDaoHelper(context);
    }

    //获取队列中所有的下载队列
    public Map<String,FilePoint> getAllQueue(){
        SQLiteDatabase sql=openHelper.getReadableDatabase();
        Cursor cursor=sql.query(DownloadQueueDaoHelper.downloadQueue,columns,null,null,null,null,null);
        Map<String,FilePoint> map=new HashMap<>();
        while (cursor.moveToNext()){
            FilePoint filePoint=new FilePoint(cursor.getString(1),cursor.getString(2)
                ,cursor.getString(3),cursor.getInt(4));
            map.put(cursor.getString(1),filePoint);
        }
        cursor.close();
        sql.close();
        return map;
    }

    //向下载队列表中添加队列信息
    public void addQueue(String url,String filePath,String fileName,Integer courseId ){
        SQLiteDatabase sql=openHelper.getWritableDatabase();
        ContentValues values=new ContentValues();
        values.put(columns[1],url);
        values.put(columns[2],filePath);
        values.put(columns[3],fileName);
        values.put(columns[4],courseId);
        // id is left out, so SQLite assigns the integer primary key.
        sql.insert(DownloadQueueDaoHelper.downloadQueue,null,values);
        sql.close();


    }

   /**
    * With no arguments, every row is deleted. Otherwise one delete runs for each URL.
    */
   public void clear(String...url){
       SQLiteDatabase sql=openHelper.getReadableDatabase();
       if (url.length==0){
           sql.delete(DownloadQueueDaoHelper.downloadQueue,null,new String[0]);
       }else {
          for (String str:url){
              sql.delete(DownloadQueueDaoHelper.downloadQueue," url = ?",new String[]{str});
          }
       }
       sql.close();

   }

    public void deleteByCourseId(String courseId){
        SQLiteDatabase sql=openHelper.getReadableDatabase();
            sql.delete(DownloadQueueDaoHelper.downloadQueue," courseId = ?",new String[]{courseId});
        sql.close();
    }
}
