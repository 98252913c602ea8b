/*
 * Keeps a single callback whose template, evaluateType and jsCallBack must be set before recording
 * starts, because AIRecorder's thread reads them in onStarted. onStarted opens an engine session
 * with coreType and refText taken from those fields. onData feeds each recorded buffer into that
 * session, and onStopped ends it. The engine's result string goes straight to the page's callback.
 */
package com.ralralia.chivox;

import com.chivox.AIEngine;
import com.ralralia.chivox.utils.AIRecorder;
import com.taobao.weex.bridge.JSCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Feeds what AIRecorder records to an evaluation of the set text and type, and hands the engine's
 * result to the page's callback.
 */
public class RecorderCallback implements AIRecorder.Callback {
    private static final RecorderCallback instance = new RecorderCallback();
    private String template;
    private String evaluateType;
    /**
     * volatile, so a callback set on the caller's thread is seen by the callbacks that run on
     * other threads.
     */
    private volatile JSCallback jsCallBack;

    public static RecorderCallback getInstance() {
        return instance;
    }

    public void setTemplate(String template) {
        this.template = template;
    }

    public void setEvaluateType(String evaluateType) {
        this.evaluateType = evaluateType;
    }

    public void setJsCallBack(JSCallback jsCallBack) {
        this.jsCallBack = jsCallBack;
    }

    @Override
    public void onStarted() {
        JSONObject param = new JSONObject();
        try {
            param.put("coreType", evaluateType);
            param.put("refText", template);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AIEngine.aiengine_start(ChivoxManager.getInstance().getEngine(), param.toString(), new AIEngine.aiengine_callback() {
            @Override
            public void run(String result) {
                // The field is read only when the result arrives, so a callback set after start is
                // the one that gets invoked.
                jsCallBack.invoke(result);
            }
        });
    }

    @Override
    public void onData(byte[] data, int size) {
        AIEngine.aiengine_feed(ChivoxManager.getInstance().getEngine(), data, size);
    }

    @Override
    public void onStopped() {
        AIEngine.aiengine_stop(ChivoxManager.getInstance().getEngine());
    }
}
