/*
 * Android service that owns the process-wide DownloadManager and a context, both published through
 * static getters. onCreate sets both of them. onStart creates the manager again if it is null, and
 * onDestroy clears its tasks and sets it to null. Callers of getNewDownLoadManager therefore get
 * null after the service is destroyed, until it is created or started again. Binding is not
 * offered, because onBind returns null.
 */
package com.obroria.dzb.weex.newdownload;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public class DownLoadService extends Service {

    private static DownloadManager newDownloadManager;


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public static synchronized DownloadManager getNewDownLoadManager() {
        return newDownloadManager;
    }

    private static Context downLoadContext;

    public static Context getDownLoadContext() {
        return downLoadContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        downLoadContext = this;
        newDownloadManager = new DownloadManager(this);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        newDownloadManager.clearAllTask();
        newDownloadManager = null;
    }


    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        if (newDownloadManager == null) {
            newDownloadManager = new DownloadManager(this);
        }
    }

}
