// Stand-in for the outside library's device helpers: the network counts as available; no region is known.
package com.taltavik.riextensions.utilities;

public class UiThread {
    public static boolean isNetworkAvailable() {
        return true;
    }

    public static String getRegion() {
        return null;
    }
}
