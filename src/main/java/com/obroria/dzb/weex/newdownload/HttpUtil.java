/*
 * Keeps one lazily created instance whose single OkHttpClient sends every request, so connections
 * and threads are shared. getContentLength sends a plain GET and leaves reading the length to its
 * callback, while downloadFileByRange asks for one span of the file.
 */
package com.obroria.dzb.weex.newdownload;

import java.io.IOException;

import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Asynchronous OkHttp requests for the ranged downloads; callbacks arrive on OkHttp's threads.
 */
public class HttpUtil {
    private static HttpUtil instance;
    private OkHttpClient client = new OkHttpClient();

    public static synchronized HttpUtil getInstance() {
        if (instance == null) {
            instance = new HttpUtil();
        }
        return instance;
    }

    //请求文件，回调中读取文件长度
    public void getContentLength(String url, Callback callback) throws IOException {
        client.newCall(new Request.Builder().url(url).build()).enqueue(callback);
    }

    //请求文件中 startIndex 到 endIndex 的字节
    public void downloadFileByRange(String url, long startIndex, long endIndex, Callback callback) {
        // Range ends are inclusive: startIndex 0 and endIndex 1023 ask for the first 1024 bytes.
        Request request = new Request.Builder().url(url)
            .header("Range", "bytes=" + startIndex + "-" + endIndex).build();
        client.newCall(request).enqueue(callback);
    }
}
