// Stand-in for the outside ad library: no rewarded video is ever available, so none plays.
package com.taltavik.riextensions.admanager;

public class AdManager {
    public static void enableAds() {
    }

    public static void disableAds() {
    }

    public static void cacheAd(String placement) {
    }

    public static boolean isAdAvailable(String placement) {
        return false;
    }

    public static void showAd(String placement) {
    }
}
