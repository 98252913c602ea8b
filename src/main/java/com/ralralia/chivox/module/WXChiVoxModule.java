/*
 * Exposes Chivox speech evaluation to Weex JavaScript. initEngine asks for runtime permissions
 * and, once they are granted, starts the shared ChivoxManager setup. start checks the engine
 * handle, stores the text, the evaluation type and the JS callback on the shared RecorderCallback,
 * then starts AIRecorder. stop replaces the stored callback before it stops recording. isStart
 * returns the raw engine handle.
 */
package com.ralralia.chivox.module;

import android.Manifest;
import android.widget.Toast;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.ralralia.chivox.ChivoxManager;
import com.ralralia.chivox.RecorderCallback;
import com.ralralia.chivox.utils.AIRecorder;
import com.ralralia.chivox.utils.ChivoxUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WXChiVoxModule extends WXModule {
    /**
     * READ_PHONE_STATE is checked again inside ChivoxManager.init, which skips engine setup
     * without it.
     */
    private String[] permissions = new String[]{
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    private static final String CHI_VOX_APPKEY="YOUR_CHIVOX_APP_KEY";
    private static final String CHI_VOX_SECRETKEY="YOUR_CHIVOX_SECRET_KEY";

    @JSMethod(uiThread = true)
    public void initEngine(JSCallback jsCallback){

        AndPermission.with(mWXSDKInstance.getContext())
                .runtime()
                .permission(permissions)
                .onGranted(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> permissions) {
                        // Permissions are granted.
                        jsCallback.invoke(true);
                        if(ChivoxManager.getInstance().getEngine()==0){
                            ChivoxManager.getInstance().init(CHI_VOX_APPKEY, CHI_VOX_SECRETKEY);
                        }
                    }
                })
                .onDenied(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> permissions) {
                        // Permissions are denied.
                        jsCallback.invoke(false);
                        Toast.makeText(mWXSDKInstance.getContext(),"需开启权限",Toast.LENGTH_SHORT).show();
                    }
                })
                .start();
    }

    /**
     *
     * @param cnType 评测类型 0:指定词 1:整句 2:段落
     * @param template 评测模板(评测文本)
     * @param jsCallback 回调函数，可利用这个和h5交互
     */
    @JSMethod(uiThread = true)
    public void start(int cnType,String template,JSCallback jsCallback){
        // A zero handle covers both "never initialised" and "still being built on the worker
        // thread"; in this branch the user sees only a toast and jsCallback is never invoked.
        if(ChivoxManager.getInstance().getEngine()==0){
            Toast.makeText(mWXSDKInstance.getContext(),"评测引擎加载中，请稍后重试！",Toast.LENGTH_SHORT).show();
        }else{
            //设置评测文本
            RecorderCallback.getInstance().setTemplate(template);
            //设置评测类型
            if(cnType==0){
                RecorderCallback.getInstance().setEvaluateType("word");
            }else if(cnType==1){
                RecorderCallback.getInstance().setEvaluateType("sentence");
            }else if(cnType==2){
                RecorderCallback.getInstance().setEvaluateType("paragraph");
            }else{
                // A cnType outside 0 to 2, such as 3, throws here; by this point the template is
                // already stored on the shared RecorderCallback, but the recorder has not started.
                throw new IllegalArgumentException("WXChiVoxModule:评测类型异常");
            }
            //设置h5回调
            RecorderCallback.getInstance().setJsCallBack(jsCallback);
            // The callback is stored before recording starts, so this recording is tied to this
            // jsCallback unless stop replaces it.
            AIRecorder.getInstance().start(ChivoxUtil.getFileDir(),RecorderCallback.getInstance());
        }

    }

    /**
     * 查询引擎是否启动状态，引擎不为空引擎，就是启动状态
     * @param jsCallback
     */
    @JSMethod(uiThread = true)
    public void isStart(JSCallback jsCallback){
        Map<String,String> data= new HashMap<>();
        // The handle is sent as a decimal string, for example "0" when no engine exists; any other
        // value means an engine was created.
        data.put("istart",ChivoxManager.getInstance().getEngine()+"");
        jsCallback.invoke(data);
    }

    /**
     * 停止录音，结果通过回调返回
     */
    @JSMethod(uiThread = true)
    public void stop(JSCallback jsCallback){
        // Replacing the stored callback first means the jsCallback passed to start is no longer
        // the one held by RecorderCallback once stop runs.
        RecorderCallback.getInstance().setJsCallBack(jsCallback);
        AIRecorder.getInstance().stop();
    }

}
