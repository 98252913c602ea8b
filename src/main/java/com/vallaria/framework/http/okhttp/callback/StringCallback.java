package com.vallaria.framework.http.okhttp.callback;

import okhttp3.Call;

/**
 * Answer of a request as text; both methods are called on the main thread.
 */
public abstract class StringCallback {
    /**
     * RequestCall always passes 0 as id.
     */
    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(String response, int id);
}
