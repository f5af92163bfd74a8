/*
 * Loads and shows a plain InMobi interstitial for one numeric placement id and passes display and
 * dismissal to AdManager. loadAd creates and loads the interstitial on the UI thread and blocks,
 * polling every 500 ms, until the success or failure callback or a caught exception clears the
 * loading flag. Success adds the instance to AppConfig.activeAds. After showAd, the displayed
 * callback sets the shown flag that isReady returns, and dismissal or display failure removes the
 * entry and tells AdManager unless the ad was destroyed. A static initialized flag makes the first
 * load run init, and onDestroy clears it again.
 */
package com.taltavik.riextensions.admanager.implementations;

import android.app.Activity;

import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiInterstitial;
import com.taltavik.riextensions.AppConfig;
import com.taltavik.riextensions.AdCallback;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.admanager.InterstitialAdBase;
import com.taltavik.riextensions.utilities.Logger;
import com.taltavik.riextensions.utilities.Utils;

import java.util.Map;

public class InmobiAd extends InterstitialAdBase implements AdCallback {
    public static void init()
    {
        log("init Called");
    }
    private static void log(String s)
    {
        Logger.log("<<InMobi>> "+s);
    }

    private volatile boolean loading;
    InMobiInterstitial.InterstitialAdListener2 listener;
    private volatile boolean failed;
    private volatile boolean shown;
    /**
     * Static, so init runs once for all instances until onDestroy resets it.
     */
    private static boolean initialized;
    private InMobiInterstitial interstitial;
    private boolean destroyed;
    @Override
    public boolean loadAd(final String spot, final String id) {
            // Set before posting, so the wait loop cannot see false before the load runs.
            loading=true;
        ((Activity) AppConfig.activity).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try{
                    if(!initialized) {
                        InmobiAd.init();
                        initialized = true;
                    }
                    listener = new InMobiInterstitial.InterstitialAdListener2() {
                        @Override
                        public void  onAdLoadFailed(InMobiInterstitial ad,InMobiAdRequestStatus status) {
                            log("Ad failed to load with error code = " + status.getStatusCode() + " Reason = "+ status.getMessage());
                            onLoadFailed();
                        }

                        @Override
                        public void  onAdReceived(InMobiInterstitial ad) {
                            log("ad is available");
                        }

                        @Override
                        public void  onAdLoadSucceeded(InMobiInterstitial ad) {
                            log("on Ad loaded");
                            onLoadSucceeded();
                        }

                        @Override
                        public void  onAdRewardActionCompleted(InMobiInterstitial ad, Map<Object, Object> rewards) {

                        }

                        @Override
                        public void  onAdDisplayFailed(InMobiInterstitial ad) {
                            log("ad failed to display");
                            onAdClosed();
                        }

                        @Override
                        public void  onAdWillDisplay(InMobiInterstitial ad) {
                            log("Will display ad");
                        }

                        @Override
                        public void  onAdDisplayed(InMobiInterstitial ad) {
                            log("showing ad");
                            onDisplayed();
                        }

                        @Override
                        public void  onAdInteraction(InMobiInterstitial ad, Map<Object, Object> params) {
                            log("on ad clicked");
                        }

                        @Override
                        public void  onAdDismissed(InMobiInterstitial ad) {
                            log("on ad dismissed");
                            onAdClosed();

                        }

                        @Override
                        public void  onUserLeftApplication(InMobiInterstitial ad) {
                        }

                    };
                    // A non-numeric id makes parseLong throw; the catch below reports it as a
                    // failed load.
                    interstitial = new InMobiInterstitial((Activity)AppConfig.activity, Long.parseLong(id), listener);
                    interstitial.load();
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                    onLoadFailed();
                }
            }
        });
        // block until the listener reports the load result
        while(loading) Utils.sleep(500);
        // false on a load error, a thrown exception, or a destroy during the wait.
        if(failed) return false;
        AppConfig.activeAds.add(this);
        return true;
    }

        private void onLoadFailed(){
        loading = false;
        failed = true;
    }
    private void onLoadSucceeded() {
        loading = false;
        failed = false;
    }
    /**
     * Used for dismissal and display failure alike.
     */
    private void onAdClosed(){
            // Dismissal and display failure both end in dismissAd.
            dismissAd();
    }
    private void onDisplayed() {
        shown = true;
        onAdReady();
    }

        @Override
    public void showAd(String spot) {
            // interstitial is assigned only inside the load Runnable, so showAd must follow
            // loadAd; shown is cleared so isReady waits for this display.
            shown = false;
            interstitial.show();
    }
    public void onAdReady() {
        if (AdManager.listener != null) {
            AdManager.listener.onAdDisplayed();
        }
    }
    // dismissing ad from here
    public void dismissAd() {
        // Removed from activeAds even after destroy; AdManager is notified only when the ad is not
        // destroyed and a listener exists.
        AppConfig.activeAds.remove(this);
        if(!destroyed) {
            if (AdManager.listener != null)
                AdManager.onAdDismissed();
        }
    }

    @Override
    public boolean isReady() {
        // Each check sleeps pollInterval first, which spaces out a caller's polling.
        Utils.sleep(AppConfig.pollInterval);
        return shown;
    }

    @Override
    public void destroy() {
        destroyed = true;
        // A loadAd still blocked in its loop then exits and returns false.
        loading = false;
        failed = true;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onPayload(Object payload) {

    }

    @Override
    public void onStateChange(Object newState) {

    }

    @Override
    public void onCustomEvent(Object event) {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onDestroy(Object bundle) {
        // The next loadAd then runs init again.
        initialized = false;
    }

    @Override
    public void onConfigChanged(int orientation, int keyboardHidden, Object configChanges) {

    }
}
