// Stand-in for the outside analytics library: no session is recorded.
package com.taltavik.riextensions.analytics;

public class Analytics {
    public static void start() {
    }

    public static void stop() {
    }
}
