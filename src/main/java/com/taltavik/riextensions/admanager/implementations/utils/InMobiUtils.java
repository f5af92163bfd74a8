/*
 * Starts the InMobi SDK with the app context and the key stored in the settings, then runs the
 * static init of the three InMobi ad classes.
 */
package com.taltavik.riextensions.admanager.implementations.utils;

import android.content.Context;

import com.inmobi.sdk.InMobiSdk;
import com.taltavik.riextensions.AppConfig;
import com.taltavik.riextensions.admanager.implementations.InMobiNativeAd;
import com.taltavik.riextensions.admanager.implementations.InMobiVideoAd;
import com.taltavik.riextensions.admanager.implementations.InmobiAd;
import com.taltavik.riextensions.utilities.Logger;

public class InMobiUtils {
    public static void initialize() {
        log("init()");
        InMobiSdk.init((Context) AppConfig.context, (String) AppConfig.settings.getString("InMobi_key"));
        // The ad classes are initialized only after InMobiSdk.init has run in this sequence.
        InmobiAd.init();
        InMobiVideoAd.init();
        InMobiNativeAd.init();
    }

    private static void log(String message) {
        Logger.log("<<InMobiUtils>> " + message);
    }
}
