/*
 * Keeps one process-wide manager for the native Chivox evaluation engine. init checks
 * READ_PHONE_STATE and, if the serial number, config or engine handle is still unset, queues setup
 * on a single worker thread. That setup reads the device id, registers the device, builds the
 * config and creates the engine. Because the fields are volatile, getters on other threads see the
 * new values once the worker writes them; until then they return empty strings and an engine of 0.
 */
package com.ralralia.chivox;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;

import com.chivox.AIEngine;
import com.ralralia.chivox.utils.AIEngineHelper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ChivoxManager {
    public static final String TAG="ChivoxManager";

    private ChivoxManager(){

    }

    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * manager.
     */
    private volatile static ChivoxManager instance =null;

    public static ChivoxManager getInstance(){
        if(instance==null){
            synchronized (ChivoxManager.class){
                // The outer check skips the lock once the instance exists; this inner check stops
                // two threads that both passed the outer one from each building a manager.
                if(instance==null){
                    instance = new ChivoxManager();
                }
            }
        }
        return instance;
    }

    private volatile String serialNumber="";
    private volatile String chivoxConfig="";
    /**
     * Native engine handle; 0 means no engine has been created yet or it has been deleted.
     */
    private volatile long engine=0;
    private String userId = "android";
    private String deviceId="";

    /**
     * One thread runs queued tasks one at a time in submission order, so two init calls never
     * create engines at the same moment.
     */
    private ExecutorService workerThread=Executors.newFixedThreadPool(1);


    public String getSerialNumber(){
        return serialNumber;
    }

    public long getEngine(){
        return this.engine;
    }

    public String getChivoxConfig(){
        return this.chivoxConfig;
    }


    public void init(final String appKey, final String secretKey){

        //加载引擎

        final  Context context = ChivoxSdk.getChivoxSdk().getContext();
        // Without READ_PHONE_STATE the call returns quietly and no engine is created.
        if(ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)==PackageManager.PERMISSION_GRANTED){
            // Work is queued only while some part of setup is missing; once all three values are
            // set, further init calls do nothing.
            if(TextUtils.isEmpty(serialNumber)||TextUtils.isEmpty(chivoxConfig)||engine==0){
                    runOnWorkerThread(new Runnable() {
                        @Override
                        public void run() {
                            // The native call fills a fixed 1024-byte buffer; trim below also
                            // strips trailing zero bytes, since it removes every char up to
                            // U+0020.
                            int deviceLen = 1024;
                            byte deviceId[] = new byte[deviceLen];
                            AIEngine.aiengine_get_device_id(deviceId, context);
                            //注意这个device_id字符串后面会多一个空格，所以这个deviceId需要去掉空格
                            ChivoxManager.this.deviceId = new String(deviceId).trim();
                            Log.d(TAG, "deviceId: " + ChivoxManager.this.deviceId);

                            // Registration needs the trimmed device id from above, and
                            // aiengine_new needs the config built next, so these steps must keep
                            // this order.
                            ChivoxManager.this.serialNumber = AIEngineHelper.registerDeviceOnce(context, appKey, secretKey, ChivoxManager.this.deviceId, userId);
                            Log.d(TAG, "serialNumber: " + ChivoxManager.this.serialNumber);
                            //创建配置文件
                            ChivoxManager.this.chivoxConfig = AIEngineHelper.getConfig(context, appKey, secretKey);

                            //创建引擎，先删除上一次创建的
                            if (ChivoxManager.this.engine != 0) {
                                // A second queued run can get here after the first one has created
                                // an engine, so the old handle is freed before the new one
                                // replaces it.
                                AIEngine.aiengine_delete(ChivoxManager.this.engine);
                            }
                            ChivoxManager.this.engine = AIEngine.aiengine_new(ChivoxManager.this.chivoxConfig, context);
                            Log.d(TAG, "serialNumber:"+ChivoxManager.this.serialNumber);
                            Log.d(TAG, "chivoxConfig:"+ChivoxManager.this.chivoxConfig);
                            Log.d(TAG, "engine:"+ChivoxManager.this.engine);
                        }
                    });
            }
        }
    }

    public void runOnWorkerThread(Runnable r){
        workerThread.execute(r);
    }

    /**
     * Deletes the native engine only once and ends the worker thread; resetting the instance makes
     * the next getInstance build a fresh manager with empty state.
     */
    public void destroy(){
        if(engine!=0){
            AIEngine.aiengine_delete(engine);
            engine=0;
            // After shutdown, any further runOnWorkerThread on this old manager is rejected by the
            // executor with RejectedExecutionException.
            workerThread.shutdown();
            instance=null;
        }
    }

}
