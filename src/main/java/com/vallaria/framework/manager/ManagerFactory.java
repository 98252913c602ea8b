/*
 * Caches one instance per class in a static map and creates each through its no-argument
 * constructor on first request. The method is synchronized, so two threads can't create the same
 * manager twice.
 */
package com.vallaria.framework.manager;

import java.util.HashMap;
import java.util.Map;

/**
 * Gives the app's one instance of each manager, made on first use.
 */
public class ManagerFactory {
    private static final Map<Class<?>, Object> managers = new HashMap<>();

    public static synchronized <T> T getManagerService(Class<T> managerClass) {
        Object manager = managers.get(managerClass);
        if (manager == null) {
            try {
                manager = managerClass.newInstance();
            } catch (Exception e) {
                throw new IllegalStateException("can't create " + managerClass.getName(), e);
            }
            managers.put(managerClass, manager);
        }
        return managerClass.cast(manager);
    }
}
