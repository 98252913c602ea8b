package com.vallaria.framework.manager.impl.dispatcher;

import com.squareup.otto.Bus;

/**
 * Holds the app's event bus.
 */
public class DispatchEventManager {
    /**
     * Otto's Bus built this way accepts calls only on the main thread.
     */
    private final Bus bus = new Bus();

    public Bus getBus() {
        return bus;
    }
}
