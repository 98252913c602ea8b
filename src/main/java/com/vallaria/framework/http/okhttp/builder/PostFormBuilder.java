/*
 * Collects url, headers and params through chained setters that each return the builder. build
 * turns them into an OkHttp POST wrapped in a RequestCall. build needs params and headers set,
 * because it iterates params and passes headers to Headers.of.
 */
package com.vallaria.framework.http.okhttp.builder;

import com.vallaria.framework.http.okhttp.request.RequestCall;

import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.Request;

/**
 * Builds a POST of the params as a url-encoded form, with the given headers.
 */
public class PostFormBuilder {
    private String url;
    private Map<String, String> headers;
    private Map<String, String> params;

    public PostFormBuilder url(String url) {
        this.url = url;
        return this;
    }

    public PostFormBuilder headers(Map<String, String> headers) {
        this.headers = headers;
        return this;
    }

    public PostFormBuilder params(Map<String, String> params) {
        this.params = params;
        return this;
    }

    public RequestCall build() {
        FormBody.Builder form = new FormBody.Builder();
        // Fields enter the form in the map's iteration order.
        for (Map.Entry<String, String> param : params.entrySet()) {
            form.add(param.getKey(), param.getValue());
        }
        Request request = new Request.Builder().url(url).headers(Headers.of(headers)).post(form.build()).build();
        return new RequestCall(request);
    }
}
