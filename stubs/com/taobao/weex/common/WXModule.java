package com.taobao.weex.common;

import com.taobao.weex.WXSDKInstance;

/**
 * Stand-in for Weex: base of a module; Weex sets the page's instance after creating it.
 */
public abstract class WXModule {
    public WXSDKInstance mWXSDKInstance;
}
