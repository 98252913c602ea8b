/*
 * Downloads one file as three byte ranges over HTTP into a file sized in advance. Each range keeps
 * its next offset in its own cache file, so a later start resumes where it stopped. start() asks
 * for the length, sizes the file, and hands the ranges to a pool runnable. Range callbacks report
 * through Handler messages, so counters and listener calls run on the looper of the thread that
 * built the task. The three AtomicBoolean flags are shared between callers and network callbacks.
 * pause and cancel are checked before each 4096-byte read is written, and resetStatus clears all
 * three.
 */
package com.obroria.dzb.weex.newdownload;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 单一文件分块下载
 */

public class DownloadTask extends Handler {
    private FilePoint mPoint;//地址 存感
    private DownloadListener mListener;//用于传出变化的接口
    private HttpUtil mHttpUtil;

    /**
     * The number of ranges, and also the count handleMessage waits for before it reports finish,
     * pause or cancel.
     */
    private final int THREAD_COUNT=3;// 线程数

    private  final int MSG_PROGRESS=1;
    private final int MSG_FINISH=2;
    private final int MSG_PAUSE=3;
    private final int MSG_CANCEL=4;
    private long mFileLength; //文件长度
    /**
     * These counters are changed only in handleMessage. Finishes are added to pauses or cancels to
     * tell when all three ranges have stopped.
     */
    private int childFinishCount;       //子线程完成下载的线程数
    private int childPauseCount;        //子线程暂停的数量
    private int childCancelCount;
    private final int MAX_RETRY=3;      // 每块失败后重试的次数
    /**
     * Reset on each start(), so every run gets three retries per range.
     */
    private int[] mRetryCount;          // 每块已重试的次数


    /**
     * Bytes done in each range, counted from that range's start.
     */
    private volatile long[] mProgress;   //文件进度为3个 分别是3个子线程的进度
    /**
     * The last percentage sent, so onProgress fires only when the whole number rises.
     */
    private int lastProgress=0;

    private volatile File[] mCacheFiles;    //缓存文件
    private File mTmpFile;  //临时文件

    private AtomicBoolean isDownloading;   // 下载状态
    private AtomicBoolean pause;            // 暂停状态
    private AtomicBoolean cancel;           // 取消状态


    /**
     * These are shared limits, but each task builds its own pool. With 8 CPUs, core is max(2,
     * min(7, 4)) = 4 and max is 17. With 1 CPU, core is 2 and max is 3.
     */
    private static final int CPU_COUNT=Runtime.getRuntime().availableProcessors();
    private static final int corePoolSize=Math.max(2,Math.min(CPU_COUNT-1,4));
    private  static final int maximumPoolSize=CPU_COUNT*2+1;
    private ThreadPoolExecutor poolExecutor;


    DownloadTask(FilePoint point,DownloadListener listener) {
        mPoint=point;
        mListener=listener;
        mProgress=new long[THREAD_COUNT];   //初始化文件进度
        mCacheFiles=new File[THREAD_COUNT];
        mHttpUtil=HttpUtil.getInstance();   //初始化网络请求工具
        isDownloading=new AtomicBoolean(false);
        pause=new AtomicBoolean(false);
        cancel=new AtomicBoolean(false);
        poolExecutor=new ThreadPoolExecutor(corePoolSize,maximumPoolSize,30,TimeUnit.SECONDS,new
            ArrayBlockingQueue(2000));
        Log.i("xx","最大支持的线程数: "+CPU_COUNT);
    }


    /**
     * 开始下载
     * 请求网络获取文件长度
     */
    public synchronized void start(){  //同步锁  一个文件块只能一次下载
        try {
            Log.i("xx","isDownloading:  "+isDownloading+"     url地址：  "+mPoint.getUrl());
            // The lock plus this flag make a second start() do nothing while a run is going.
            if (!isDownloading.get()){
                isDownloading.set(true);
                mRetryCount=new int[THREAD_COUNT];
                //请求获取文件长度
                mHttpUtil.getContentLength(mPoint.getUrl(), new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // A failed length request clears the flags and reports a pause at the last
                        // percentage, so the task can be started again.
                        resetStatus();
                        reportStopped();
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        Log.i("xx","请求任务成功！！！");
                        if(response.code()!= 200){
                            close(response.body());
                            resetStatus();
                            reportStopped();
                        }else {
                            //分块下载
                            mFileLength=response.body().contentLength();
                            close(response.body());

                            //创建文件夹
                            mTmpFile=new File(mPoint.getFilePath(),mPoint.getFileName());

                            if (!mTmpFile.getParentFile().exists()){
                                mTmpFile.getParentFile().mkdirs();
                            }
                            //创建合成文件
                            RandomAccessFile tmpAccessFile=new RandomAccessFile(mTmpFile,"rw");
                            // Sizing the file first lets each range seek to its own offset and
                            // write on its own.
                            tmpAccessFile.setLength(mFileLength);   // 设置文件长度
                            close(tmpAccessFile);

                            // For a length of 10, blockSize is 3 and the ranges are 0-2, 3-5 and
                            // 6-9. The last range takes the remainder.
                            final long blockSize=mFileLength/THREAD_COUNT;
                            // One pool thread asks for the three ranges in order. Results come
                            // back through download()'s callbacks.
                            poolExecutor.execute(new Runnable() {
                                @Override
                                public void run() {
                                    for (int i=0;i<THREAD_COUNT;i++){
                                        long startIndex=i*blockSize;
                                        long endIndex=(i+1)*blockSize-1;
                                        if (i==(THREAD_COUNT-1)){
                                            endIndex=mFileLength-1;
                                        }
                                        try {
                                            download(startIndex,endIndex,i);
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            });

                        }
                    }
                });

            }

        } catch (IOException e) {
            e.printStackTrace();
            resetStatus();
        }

    }




    /**
     * 下载文件中 startIndex 到 endIndex 的一块，进度记录在该块的缓存文件中
     * @param startIndex
     * @param endIndex
     * @param threadId
     */
    public void download(final long startIndex, final long endIndex, final int threadId) throws IOException {
        Log.i("xx","下载的线程 startIndex: "+ startIndex +"  endIndex: "+ endIndex +"   threadId:   "+ threadId);
        long newStartIndex=startIndex;
        //获取缓存文件
        final File cacheFile=new File(mPoint.getFilePath(),
            "thread"+threadId+"_"+mPoint.getFileName()+".cache");

        mCacheFiles[threadId]=cacheFile;

        // "rwd" creates the file if it is missing, so the exists() check below holds on a first
        // run too. An empty file gives readLine() null, Long.parseLong throws
        // NumberFormatException, and the range start is kept.
        final RandomAccessFile cacheAccessFile= new RandomAccessFile(cacheFile,"rwd");

        if (cacheFile.exists()){
            String startIndexStr=cacheAccessFile.readLine();
            try {
                newStartIndex=Long.parseLong(startIndexStr);

            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }



        final long finalStartIndex=newStartIndex;
        Log.i("xx",(newStartIndex == (endIndex+1))+ "   newStartIndex: "+newStartIndex+
            "   endIndex: "+ endIndex);
        // A range whose saved offset is already one past its end, with nothing counted this run,
        // is reported done without a request. For example, range 0-2 with a saved "3".
        if (newStartIndex==(endIndex+1)&&mProgress[threadId]==0){
            close(cacheAccessFile);
            mProgress[threadId]=endIndex-startIndex+1;
            sendMessage(MSG_FINISH);   //子线程完成数量+1
        }else {       //否则 直接分块下载

            //下载文件块
            mHttpUtil.downloadFileByRange(mPoint.getUrl(), finalStartIndex, endIndex, new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    isDownloading.set(false);
                    close(cacheAccessFile);
                    try {
                        // A failure retries the same range from its saved offset at once, up to
                        // MAX_RETRY times; after that the whole task pauses and can be started again.
                        if (mRetryCount[threadId]++<MAX_RETRY){
                            download(startIndex, endIndex, threadId);    //失败重新尝试下载
                        }else {
                            pause();
                            sendMessage(MSG_PAUSE);
                        }
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                    e.printStackTrace();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // Only a partial-content reply is written. Any other code closes and clears
                    // the flags without sending a message for this range.
                    if (response.code() == 206) {    //成功返回字节
                        InputStream is = response.body().byteStream();
                        RandomAccessFile tmpAccessFile = new RandomAccessFile(mTmpFile, "rw");
                        try {
                            tmpAccessFile.seek(finalStartIndex);      //设置开始写文件的位置

                            final byte[] buffer = new byte[4096];   //边下边存
                            int length = -1;
                            int total = 0;
                            while ((length = is.read(buffer)) > 0) {
                                //判断是否被取消
                                if (cancel.get()){
                                    close(cacheAccessFile, is, response.body(), tmpAccessFile);
                                    cleanFile(cacheFile); //清除缓存文件
                                    sendMessage(MSG_CANCEL);
                                    return;

                                }


                                //判断是否被暂停
                                if (pause.get()) {
                                    close(cacheAccessFile, is, response.body(), tmpAccessFile);
                                    sendMessage(MSG_PAUSE);
                                    Log.i("xx", "暂停该任务  " + mPoint.getUrl());
                                    return;
                                }

                                tmpAccessFile.write(buffer, 0, length);      //写入文件
                                total += length;
                                // The cache holds the absolute offset of the next byte as decimal
                                // text at position 0. For example, a start of 3 plus 2 bytes
                                // writes "5". Offsets only grow, so the text never gets shorter
                                // and no old digits are left at the end.
                                long progress = finalStartIndex + total;    //获取当前进度
                                cacheAccessFile.seek(0);        //记录进度
                                cacheAccessFile.write((progress + "").getBytes("UTF-8"));

                                mProgress[threadId] = progress - startIndex;   //更新文件进度
                                sendMessage(MSG_PROGRESS);
                            }

                            // Reaching the end of the stream counts as this range finished.
                            close(cacheAccessFile, is, response.body(), tmpAccessFile);
                            sendMessage(MSG_FINISH);

                            return;
                        } catch (IOException e) {
                            // A connection lost in the middle of the block fails like its request.
                            close(is, response.body(), tmpAccessFile);
                            onFailure(call, e);
                            return;
                        }
                    }
                    close(cacheAccessFile, response.body());
                    resetStatus();    //失败还原状态
                }
            });

        }


    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (mListener!=null){
            switch (msg.what){
                case MSG_PROGRESS:      //更新进度
                    long progress=0;
                    for (long l:mProgress){
                        progress+=l;
                    }
                     // For ranges at 100, 50 and 0 bytes of a 600-byte file, the result is
                     // 150*100/600 = 25.
                     int finalProgress= (int) (progress*100f/mFileLength);
                    isDownloading.set(true);
                  if (finalProgress>lastProgress){
                      mListener.onProgress(mPoint.getCourseId(),finalProgress);
                      lastProgress=finalProgress;
                  }

                    break;

                case MSG_FINISH:        //完成
                 childFinishCount++;
                    Log.i("xx","完成的handler  ！！！  childFinishCount"+ childFinishCount);

                     // Fires once all three ranges have finished. Then the cache files are
                     // removed, the flags are cleared, the listener is told, and the counters are
                     // reset for a new run.
                     if (childFinishCount%THREAD_COUNT==0){
                         childFinishCount=0;         //重新开始
                         cleanFile(mCacheFiles);     //清理缓存
                         mTmpFile.renameTo(new File(mPoint.getFilePath(), mPoint.getFileName()));  //重命名文件
                         resetStatus();
                         mListener.onFinished(mPoint.getCourseId(),mTmpFile.getAbsolutePath());
                         mProgress=new long[THREAD_COUNT];
                         lastProgress=0;
                     }
                    break;
                case MSG_PAUSE:         //暂停
                  childPauseCount++;
                    Log.i("xx","暂停的handler  ！！！  childPauseCount"+ childPauseCount);
                    // Fires when pauses plus finishes reach three. For example, one range finished
                    // and two paused, which reports the percentage reached so far.
                    if ((childPauseCount+childFinishCount)%THREAD_COUNT==0){
                        resetStatus();
                        childPauseCount=0;
                        long progressP=0;
                        for (long l:mProgress){
                            progressP+=l;
                        }

                        mListener.onPause(mPoint.getCourseId(),(int) (progressP*100f/mFileLength));
                    }
                    break;
                case MSG_CANCEL:

               childCancelCount++;
                    // Like pause, this fires once cancels plus finishes cover all three ranges. It
                    // clears the progress, so a restart counts from zero.
                    if ((childCancelCount+childFinishCount)%THREAD_COUNT==0){
                        childCancelCount=0;              //重新开始
                        resetStatus();
                        mProgress=new long[THREAD_COUNT];
                        mListener.onCancel(mPoint.getCourseId());
                    }
                    break;
                default:break;
            }
        }


    }






//////////////////////////////////////handler传递消息/////////////////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * 通过handler传递消息  线程之间的通信
     * @param what
     */
    private void sendMessage(int what){
        Message message=new Message();
        message.what=what;
        sendMessage(message);

    }



    /**
     * 关闭能关闭的各种流
     * @param closeables
     */
    private void close(Closeable...closeables){
        try {
            for (Closeable closeable:closeables){
                if (closeable!=null){
                    closeable.close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            // Only the array slots are set to null. The caller's own variables still hold their
            // objects.
            for (int i=0;i<closeables.length;i++){
                closeables[i]=null;
            }
        }
    }



    /**
     * 暂停
     */
    public void pause(){
        pause.set(true);
    }

    /**
     * 取消
     */
    public void cancel(){
        // The target file is deleted at once. If no run is going, no range will send MSG_CANCEL,
        // so the caches are cleared and onCancel is sent here. A running range sees the flag on
        // its next read.
        cancel.set(true);               //更改状态
        cleanFile(mTmpFile);             //清理临时文件
        if (!isDownloading.get()){      //当前已停止，无该任务
            if (null!=mListener){
                cleanFile(mCacheFiles);         //清理缓存文件
                resetStatus();                  //重置状态
                mListener.onCancel(mPoint.getCourseId());
            }
        }

    }

    /**
     * Reports the task stopped at its last progress when its length request fails, on this
     * Handler's thread, so it can be started again.
     */
    private void reportStopped(){
        post(new Runnable() {
            @Override
            public void run() {
                mListener.onPause(mPoint.getCourseId(),lastProgress);
            }
        });
    }

    /**
     * Called on every stop path, so the next start() gets past its isDownloading check.
     */
    private void resetStatus(){
        pause.set(false);
        cancel.set(false);
        isDownloading.set(false);
    }

    //清理文件
    private void cleanFile(File...files){
        for (File file:files){
            if (file!=null){
                file.delete();
            }
        }
    }

    public boolean isDownloading(){
        return isDownloading.get();
    }

    public boolean isPause(){
        return pause.get();
    }

    public FilePoint getmPoint() {
        return mPoint;
    }
}
