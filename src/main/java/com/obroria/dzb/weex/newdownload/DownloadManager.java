/*
 * Keeps one DownloadTask per URL, backed by a queue table so that queued tasks come back when the
 * manager is built again. Each task event is written as a course status row and passed to an outer
 * listener. add() stores a task and its queue row, download() starts tasks on a pool thread, and
 * pause() and cancel() set the task flags. Tasks report back through this class as their
 * DownloadListener. onFinished drops the course from the queue, syncs the map to the table, starts
 * the first URL still queued, and then unzips the finished file. Every callback calls the outer
 * listener without a null check, so setmListener is expected before any task reports back.
 */
package com.obroria.dzb.weex.newdownload;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.obroria.dzb.untils.FileUntils;

import java.io.File;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DownloadManager implements DownloadListener{

     private Context context;


     //提供下载队列操作的dao
    private DownloadQueueDao daoQueue;

     //提供下载数据操作的dao
    private DownloadDao dao;

    /**
     * Has 4 core threads and at most 6, with a queue of 2000. Each job only calls start() and
     * writes one status row.
     */
    private ThreadPoolExecutor poolExecutor;

//下载队列的tasks 以url作为key
    private Map<String,DownloadTask> mDownloadTasks;

    private DownloadListener mListener;//用于传出变化的接口

    public DownloadManager(Context context){
        Log.i("xx","创建下载管理器！！！");
        this.context=context;
        daoQueue=new DownloadQueueDao(context);
        dao=new DownloadDao(context);
        // execute() rejects work only when the 2000-slot queue is full and all 6 threads are busy.
        poolExecutor=new ThreadPoolExecutor(4,6,30,TimeUnit.SECONDS,new
            ArrayBlockingQueue(2000));
        mDownloadTasks=new ConcurrentHashMap<>();
        mDownloadTasks.clear();

        //从队列数据里加载 downloadTask
        Map<String,FilePoint> map=daoQueue.getAllQueue();
      for (Map.Entry<String,FilePoint> entry:map.entrySet()){
          mDownloadTasks.put(entry.getKey(),new DownloadTask(entry.getValue(),DownloadManager.this));
      }

    }

    public void setmListener(DownloadListener mListener) {
        this.mListener = mListener;
    }

    //开始下载下载
    public void download(final String ...urls){
        Log.i("xx","开始下载");
        for (final String url:urls){
            if (mDownloadTasks.containsKey(url)){
                // start() is synchronized and returns at once if the task is already downloading,
                // so starting the same URL twice does no harm.
                poolExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        mDownloadTasks.get(url).start();
                        Log.i("xx","开始下载: "+mDownloadTasks.get(url).getmPoint().getCourseId());
                        dao.updateStatus( mDownloadTasks.get(url).getmPoint().getCourseId(),1,0);

                    }
                });

            }
        }
    }

    /**
     * 根据url获取文件名
     * @param url
     * @return
     */
    private String getFileName(String url) {
        // With no '/', lastIndexOf gives -1 and the whole string is kept. For example, "a/b/c.zip"
        // gives "c.zip".
        return url.substring(url.lastIndexOf("/") + 1);
    }


    //执行任务暂停
    public void pause(final String...urls){
        for (final String url:urls){
            if (mDownloadTasks.containsKey(url)){
                dao.updateStatus( mDownloadTasks.get(url).getmPoint().getCourseId(),2,-1);
                if (mDownloadTasks.get(url).isDownloading()){
                    mDownloadTasks.get(url).pause();

                }
            }
        }

    }

    //取消下载
    public void cancel(String...urls){
        for (String url:urls){
            if (mDownloadTasks.containsKey(url)){
                mDownloadTasks.get(url).cancel();
                daoQueue.clear(url);
            }
        }
    }

    /**
     * Cancels every task and empties the queue table. The map entries are kept.
     */
    public void clearAllTask(){
        daoQueue.clear();
        for (Map.Entry<String,DownloadTask> entry:mDownloadTasks.entrySet()){
            mDownloadTasks.get(entry.getKey()).cancel();

        }

    }
      public void add(String url,Integer courseId){
        add(url,null,null,courseId);

    }

    //添加下载任务
    public void add(String url,String filePath,String fileName,Integer courseId){
        //判断路径地址
        if (TextUtils.isEmpty(filePath)){
            filePath= FileUntils.downloadCacheFile;
        }
        //判断文件路径
        if (TextUtils.isEmpty(fileName)){
            fileName=getFileName(url);
        }
        if (!mDownloadTasks.containsKey(url)){
            Log.i("xx"," 添加任务");
            mDownloadTasks.put(url,new DownloadTask(new FilePoint(url,filePath,fileName,courseId),
                this));

            //添加到队列中去
            daoQueue.addQueue(url,filePath,fileName,courseId);

        }else {
            Log.i("xx"," 任务已经存在不需要添加");

        }
    }


    //查询该地址下是否在下载或者暂停 false 即 没有下载
    public boolean isDownloading(String...urls){
        boolean state=false;
        for (String url:urls){
            if (mDownloadTasks.containsKey(url)){
                state= mDownloadTasks.get(url).isDownloading();
            }
        }
        return state;

    }

    /**
     * 查询全部任务的运行状态
     *
     * 有一个任务在下载返回  true
     * 如果没有下载就 返回false
     * @return
     */
    public boolean isDownloading(){
        for (Map.Entry<String,DownloadTask> entry:mDownloadTasks.entrySet()){
                     if (entry.getValue().isDownloading()){
                         return true;
                     }
        }
        return false;

    }



//////////////////////////////////////////////////////下载进度的时间监听///////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void onProgress(Integer courseId, Integer progress) {
        // Status 1 with the whole-file percentage.
        dao.updateStatus(courseId,1,progress);

        mListener.onProgress(courseId,progress);
    }

    @Override
    public void onPause(Integer courseId, Integer progress) {
        dao.updateStatus(courseId,2,progress);
        mListener.onPause(courseId,progress);
    }



    @Override
    public void onFinished(final Integer courseId, final String filePath) {
        Log.i("xx","下载任务完成！！");
        // The outer listener gets the unzip folder, downloadFile/courseId, not the zip path passed
        // in. The zip at filePath is what gets extracted later.
        dao.updateStatus(courseId,3,100);
        final String path=FileUntils.downloadFile+ File.separator+courseId;
        mListener.onFinished(courseId,path);
        // The course id becomes text to fill the "courseId = ?" argument. This removes every queue
        // row with that course id.
        daoQueue.deleteByCourseId(courseId+"");  //完成之后删除队列中的地址

        // The map is rebuilt from the queue: tasks no longer queued, finished or cancelled, are
        // dropped, and the ones still queued keep their task objects, running or paused.
        String firstUrl="";
        Map<String,FilePoint> map=daoQueue.getAllQueue();
        // retainAll on keySet() removes entries from the map itself.
        mDownloadTasks.keySet().retainAll(map.keySet());
        for (Map.Entry<String,FilePoint> entry:map.entrySet()){
            if (!mDownloadTasks.containsKey(entry.getKey())){
                mDownloadTasks.put(entry.getKey(),new DownloadTask(entry.getValue(),DownloadManager.this));
            }
            // Only the first entry is started, and getAllQueue returns a HashMap whose order is
            // not insertion order. A task that is already running ignores the start.
            if (firstUrl.isEmpty()){
                firstUrl=entry.getKey();
                download(firstUrl);
            }

        }
// Extraction starts about 20 ms later on the timer thread; run() rather than start() means no
// separate thread is made. The timer ends with its one task.
final Timer timer=new Timer();
timer.schedule(new TimerTask() {
    @Override
    public void run() {
        timer.cancel();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The course row gets the unzip folder only if extraction reports success.
                if (FileUntils.unZipFolder(filePath,path)){
                    dao.updateFilePath(courseId,path);
                }

            }
        }).run();
    }
},20);



    }

    @Override
    public void onCancel(Integer courseId) {
        // Status 0 with progress 0.
        dao.updateStatus(courseId,0,0);
        mListener.onCancel(courseId);

    }


}
