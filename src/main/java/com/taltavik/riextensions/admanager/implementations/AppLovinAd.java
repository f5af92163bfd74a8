/*
 * Loads and shows an AppLovin interstitial, blocking the requesting thread while SDK setup and
 * loading run on the UI thread. requestAd builds the SDK handle, a fresh dialog and its listeners,
 * starts a load for adUnitId and polls the volatile loading flag until the load listener, a setup
 * exception or destroy clears it; success is read as failed being false. show hands the stored ad
 * to the dialog, the display listener drives onShown and onClosed, and isReady reports after a
 * delay whether a display happened. A successful load registers the instance in
 * ActivityHelper.lifecycleListeners; dismissal or destroy removes it.
 */
package com.taltavik.riextensions.admanager.implementations;

import android.app.Activity;
import android.content.Context;

import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;
import com.taltavik.riextensions.ActivityHelper;
import com.taltavik.riextensions.AdCallback;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.admanager.InterstitialAdBase;
import com.taltavik.riextensions.utilities.Logger;
import com.taltavik.riextensions.utilities.UiThread;

public class AppLovinAd extends InterstitialAdBase implements AdCallback {


    /**
     * Static, so one flag is shared by every instance; show clears it and the display callback
     * sets it.
     */
    private static volatile boolean shown = false;
    /**
     * Written by load callbacks on the UI thread and polled by requestAd; there is no loaded flag,
     * so once loading clears, failed alone decides the result.
     */
    private volatile boolean loading;
    private volatile boolean failed;
    /**
     * Set by the load callback and passed to the dialog by show; it stays null until a load
     * succeeds.
     */
    private com.applovin.sdk.AppLovinAd ad;
    /**
     * Replaced by each request that reaches the UI thread setup.
     */
    private AppLovinInterstitialAdDialog interstitialDialog;
    private boolean destroyed;

    public static void init() {
        log("init Called");
        // Resets the flag shared by every instance.
        shown = false;
    }

    @Override
    public boolean requestAd(String spot,String adUnitId) {
        boolean adLoaded = false;
        // When UiThread.canRequestAds returns false, the request ends with false and the SDK is
        // not touched.
        if (!UiThread.canRequestAds()) {
            adLoaded = false;
        } else {

            // Set before posting so the wait below cannot pass before the UI thread has run the
            // setup.
            loading = true;

            ((Activity) ActivityHelper.activity).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        AppLovinSdk.b((Context) ActivityHelper.activity);
                        AppLovinSdk sdk = AppLovinSdk.c((Context) ActivityHelper.activity);

                        interstitialDialog = AppLovinInterstitialAd.a(sdk,(Activity)ActivityHelper.activity);

                        // c_ keeps the received ad and ends the wait as a success; a ends it as a
                        // failure.
                        AppLovinSdk.c((Context) ActivityHelper.activity).O().a(adUnitId, new AppLovinAdLoadListener() {
                                    @Override
                                    public void c_(com.applovin.sdk.AppLovinAd appLovinAd) {
                                        log("Ad loaded"+appLovinAd );
                                        ad = appLovinAd;
                                        onLoaded();
                                    }

                                    @Override
                                    public void a(int errorCode) {
                                        log("Ad failed to load with error code = "+errorCode);
                                        onLoadFailed();
                                    }

                            });

                            // Only the display callback calls onShown; a video interstitial
                            // fires it too, so the video-start callback only logs.
                            interstitialDialog.a(new AppLovinAdDisplayListener() {
                                @Override
                                public void b(com.applovin.sdk.AppLovinAd appLovinAd) {
                                    log("AppLovin Ad displayed");
                                    onShown();
                                }

                                @Override
                                public void a_(com.applovin.sdk.AppLovinAd appLovinAd) {
                                    log("AppLovin Ad Closed");
                                    onClosed();
                                }

                            });
                            interstitialDialog.a(new AppLovinAdVideoPlaybackListener() {

                                @Override
                                public void c(com.applovin.sdk.AppLovinAd appLovinAd) {
                                    log("AppLovin video interstitial Ad displayed");
                                }

                                @Override
                                public void a(com.applovin.sdk.AppLovinAd appLovinAd, double v, boolean b) {
                                    log("AppLovin video interstitial Ad Ended");
                                }
                            });
                        } catch (Exception e) {
                        // Without this, an exception during setup would leave loading set and the
                        // wait below would not end.
                        onLoadFailed();
                        log("Some error occured while caching");
                }
                }
            });

        // block until the load callback arrives
        while (loading) {
            // Polls every 500 ms until onLoaded, onLoadFailed or destroy clears loading.
            UiThread.sleep(500);
        }

        // A destroy during the wait sets failed, so the request returns false.
        if (failed) {
            adLoaded = false;
        } else {
            // Removed again in onAdDismissed or destroy; a load before the last ad was shown
            // leaves one registration.
            ActivityHelper.lifecycleListeners.remove(this);
            ActivityHelper.lifecycleListeners.add(this);
            adLoaded = true;
        }
    }
    return adLoaded;
}

    private void onClosed() {
        Logger.log("AppLovin ad closed");
        onAdDismissed();
    }

    public void onShown() {
        Logger.log("AppLovin ad shown");
        // isReady reads this shared flag after its delay.
        shown = true;
        notifyAdShown();
    }

    private void onLoaded() {
        Logger.log("AppLovin ad loaded");
        // Only loading and failed change here; requestAd treats failed being false as a successful
        // load.
        loading = false;
        failed = false;

    }

    private void onLoadFailed() {
        Logger.log("AppLovin ad failed to load");
        loading = false;
        failed = true;
    }

    @Override
    public void show(String spot) {
        // Cleared first so isReady reports only a display that follows this show.
        shown = false;
        interstitialDialog.a(ad);
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onStart(Object activity) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Object data) {
    }

    @Override
    public void onResume(Object activity) {
    }

    @Override
    public void onPause(Object activity) {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy(Object activity) {
    }

    @Override
    public void destroy() {
        // Clearing loading and setting failed makes a request blocked in requestAd return false;
        // destroyed stops onAdDismissed from reporting the return.
        destroyed = true;
        loading = false;
        failed = true;
        ActivityHelper.lifecycleListeners.remove(this);
    }

    public void onAdDismissed() {
        ActivityHelper.lifecycleListeners.remove(this);
        // A destroyed instance still drops its registration but sends no return notification.
        if (!destroyed)
            if (AdManager.adListener != null) {
                AdManager.onReturnFromAd();
            }
    }

    public void notifyAdShown() {
        if (AdManager.adListener != null)
            AdManager.adListener.onAdShown();
    }

    @Override
    public boolean isReady() {
        // give the ad time to open before reporting
        UiThread.sleep(ActivityHelper.adShownCheckDelay);
        // Blocks for ActivityHelper.adShownCheckDelay, then returns true only if onShown ran after
        // the last show; since the flag is static, a display by any instance counts.
        return shown;
    }

    static private void log(String logStr) {
        Logger.log("<< AppLovin >> " + logStr);
    }
}
