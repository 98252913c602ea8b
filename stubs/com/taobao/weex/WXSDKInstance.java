package com.taobao.weex;

import android.content.Context;

/**
 * Stand-in for Weex: one rendered page, on the context it is shown in.
 */
public class WXSDKInstance {
    private final Context mContext;

    public WXSDKInstance(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }
}
