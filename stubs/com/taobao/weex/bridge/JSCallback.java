package com.taobao.weex.bridge;

/**
 * Stand-in for Weex: the page's callback a module answers through.
 */
public interface JSCallback {
    void invoke(Object data);
}
