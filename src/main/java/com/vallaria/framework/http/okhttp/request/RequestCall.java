/*
 * execute enqueues the stored request on the shared client and posts each outcome to the main
 * looper, so the StringCallback runs on the main thread. A transport failure, a non-2xx status or
 * an error while reading the body all reach onError. Only a successful, fully read body reaches
 * onResponse. The id passed to the callback is always 0.
 */
package com.vallaria.framework.http.okhttp.request;

import android.os.Handler;
import android.os.Looper;

import com.vallaria.framework.http.okhttp.OkHttpUtils;
import com.vallaria.framework.http.okhttp.callback.StringCallback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Runs a built request off the main thread and hands its body, or its failure, to the callback on
 * the main thread.
 */
public class RequestCall {
    private final Request request;

    public RequestCall(Request request) {
        this.request = request;
    }

    public void execute(final StringCallback callback) {
        // Bound to the main looper rather than the caller's, so execute may be called from any
        // thread.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        OkHttpUtils.getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(call, e, 0);
                    }
                });
            }

            @Override
            public void onResponse(final Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        throw new IOException("request failed, response's code is : " + response.code());
                    }
                    // The body is read here, on OkHttp's thread, so the main thread only receives
                    // the finished string.
                    final String body = response.body().string();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(body, 0);
                        }
                    });
                } catch (IOException e) {
                    // Takes the same path as a transport failure, so the page's onError gets the
                    // IOException from the status check or from the body read.
                    onFailure(call, e);
                } finally {
                    // Closing in finally frees the connection whether the body was read or the
                    // status check threw.
                    response.close();
                }
            }
        });
    }
}
