package com.vallaria.framework.http.okhttp;

import com.vallaria.framework.http.okhttp.builder.PostFormBuilder;

import okhttp3.OkHttpClient;

/**
 * Entry to the app's http requests, all made through one OkHttpClient.
 */
public class OkHttpUtils {
    /**
     * Created once with defaults; every RequestCall runs through it and shares its connection
     * pool.
     */
    private static final OkHttpClient okHttpClient = new OkHttpClient();

    public static PostFormBuilder post() {
        return new PostFormBuilder();
    }

    public static OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }
}
