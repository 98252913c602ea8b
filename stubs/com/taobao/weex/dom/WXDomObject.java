package com.taobao.weex.dom;

/**
 * Stand-in for Weex: the page node a component is made for.
 */
public class WXDomObject {
}
