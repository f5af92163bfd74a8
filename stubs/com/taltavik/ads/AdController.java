// Stand-in for the outside ad library: no ad is ever ready or loading, so none is shown.
package com.taltavik.ads;

import com.taltavik.riextensions.admanager.AdListener;

public class AdController {
    private static AdListener listener;

    public static void setAdListener(AdListener adListener) {
        listener = adListener;
    }

    public static void showAd(String placement) {
    }

    public static boolean isAdReady(String placement) {
        return false;
    }

    public static boolean isAdLoading(String placement) {
        return false;
    }

    // There is no ad to show: it counts as closed at once, and no reward is given.
    public static void showVideoAd(String placement) {
        if (listener != null) {
            listener.onAdClosed();
        }
    }
}
