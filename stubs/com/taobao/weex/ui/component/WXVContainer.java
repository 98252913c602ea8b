package com.taobao.weex.ui.component;

/**
 * Stand-in for Weex: the parent container of a component.
 */
public class WXVContainer {
}
