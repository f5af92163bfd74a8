// Stand-in for the outside analytics library: events are dropped.
package com.taltavik.ads;

import com.taltavik.platform.KeyValueStore;

public class EventLogger {
    public static void logEvent(String name, KeyValueStore<?, ?> params, boolean timed) {
    }
}
