package com.taobao.weex;

import com.taobao.weex.common.WXModule;
import com.taobao.weex.ui.component.WXComponent;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Weex: keeps the modules and components the app registers under the names pages
 * use.
 */
public class WXSDKEngine {
    private static final Map<String, Class<? extends WXModule>> modules = new HashMap<>();
    private static final Map<String, Class<? extends WXComponent>> components = new HashMap<>();

    public static void registerModule(String name, Class<? extends WXModule> moduleClass) {
        modules.put(name, moduleClass);
    }

    public static void registerComponent(String type, Class<? extends WXComponent> componentClass) {
        components.put(type, componentClass);
    }

    public static Class<? extends WXModule> getModule(String name) {
        return modules.get(name);
    }

    public static Class<? extends WXComponent> getComponent(String type) {
        return components.get(type);
    }
}
