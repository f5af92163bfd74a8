/*
 * Fetches and shows a Flurry interstitial for a string ad id and passes render and close events to
 * AdManager. loadAd creates the interstitial on the UI thread, attaches a listener and fetches,
 * then polls every 500 ms until onFetched, onError or a caught exception clears the loading flag.
 * Success adds the instance to AppConfig.activeAds. showAd displays the fetched ad, onRendered
 * sets the flag that isReady returns, and onClose removes the entry and notifies AdManager unless
 * destroyed. The Flurry session opens in onStart with the configured "flurry_key" and closes in
 * onPause, and onDestroy releases the interstitial.
 */
package com.taltavik.riextensions.admanager.implementations;

import android.app.Activity;
import android.content.Context;

import com.flurry.android.FlurryAgent;
import com.flurry.android.ads.FlurryAdErrorType;
import com.flurry.android.ads.FlurryAdInterstitial;
import com.flurry.android.ads.FlurryAdInterstitialListener;
import com.taltavik.riextensions.AppConfig;
import com.taltavik.riextensions.AdCallback;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.admanager.InterstitialAdBase;
import com.taltavik.riextensions.utilities.Logger;
import com.taltavik.riextensions.utilities.Utils;

public class YahooAd extends InterstitialAdBase implements AdCallback {
    public static void init()
    {
        log("init Called");
    }
    private volatile boolean loading;
    FlurryAdInterstitialListener listener;
    private FlurryAdInterstitial interstitial;
    private volatile boolean failed;
    private volatile boolean rendered;
    /**
     * The instance handed to onFetched; showAd displays this one, not the interstitial field.
     */
    private FlurryAdInterstitial fetchedAd;
    private boolean destroyed;
    private static void log(String s)
    {
        Logger.log("<<YahooAd>> "+s);
    }
    @Override
    public boolean loadAd(String spot,final  String id) {
        loading=true;
        ((Activity) AppConfig.activity).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try{
                // Flurry takes the id as a string, so no number parsing is done here.
                interstitial = new FlurryAdInterstitial((Context)AppConfig.activity,id);
                listener = new FlurryAdInterstitialListener() {
                    @Override
                    public void  onFetched(FlurryAdInterstitial interstitialAd) {
                        log("Ad loaded = " + interstitialAd);
                        fetchedAd = interstitialAd;
                        onLoadSucceeded();
                    }

                    @Override
                    public void  onRendered(FlurryAdInterstitial interstitialAd) {
                       log("Ad Rendered = " + interstitialAd);
                        onAdRendered();
                    }

                    @Override
                    public void  onDisplay(FlurryAdInterstitial interstitialAd) {
                        log("on Display");
                    }

                    @Override
                    public void  onClose(FlurryAdInterstitial interstitialAd) {
                       log("Ad Closed = " + interstitialAd);
                        onAdClosed();
                    }

                    @Override
                    public void  onAppExit(FlurryAdInterstitial interstitialAd) {

                    }

                    @Override
                    public void  onClicked(FlurryAdInterstitial interstitialAd) {
                        // Only logged; the dismissal comes with onClose.
                        onAdClicked();
                    }

                    @Override
                    public void  onVideoCompleted(FlurryAdInterstitial interstitialAd) {
                    }

                    @Override
                    public void  onError(FlurryAdInterstitial interstitialAd, FlurryAdErrorType adErrorType, int i) {
                       log("Error occured = " + adErrorType + " and i = " + i);
                        // Any onError ends a pending load as failed.
                        onLoadFailed();
                    }

                };
                // The listener is attached before fetchAd so that the fetch's callbacks reach it.
                interstitial.setListener(listener);
                interstitial.fetchAd();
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
    private void onAdClicked()
    {
        log("Ad clicked");
    }
    private void onAdClosed(){
        dismissAd();
    }
    private void onAdRendered() {
        // onRendered, not onDisplay, is what sets the ready state and reports the display.
        rendered = true;
        onAdReady();
    }

    @Override
    public void showAd(String unitId) {
        rendered = false;
        // Shown only when a fetched ad exists and Flurry reports it ready; otherwise nothing
        // happens and rendered stays false, so isReady returns false.
        if(fetchedAd!=null && fetchedAd.isReady())
        fetchedAd.displayAd();
    }
    public void onAdReady() {
        if (AdManager.listener != null) {
            AdManager.listener.onAdDisplayed();
        }
    }
    // dismissing ad from here
    public void dismissAd() {
        // Removed even after destroy; AdManager hears of it only when not destroyed and a listener
        // is set.
        AppConfig.activeAds.remove(this);
        if(!destroyed) {
            if (AdManager.listener != null)
            {
                AdManager.onAdDismissed();
            }
        }
    }

    @Override
    public boolean isReady() {
        Utils.sleep(AppConfig.pollInterval);
        return rendered;
    }

    @Override
    public void destroy() {

        destroyed=true;
        // A loadAd waiting in its loop then returns false.
        loading=false;
        failed=true;
    }

    @Override
    public void onStart() {
        // The session key comes from AppConfig.config under "flurry_key" and is cast to String.
        FlurryAgent.onStartSession((Context)AppConfig.activity,(String)AppConfig.config.get("flurry_key"));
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
        FlurryAgent.onEndSession((Context)AppConfig.activity);
    }

    @Override
    public void onDestroy(Object bundle) {
        // interstitial stays null if loadAd never ran its Runnable.
        if(interstitial!=null)
        {
            interstitial.destroy();
        }
    }

    @Override
    public void onConfigChanged(int orientation, int keyboardHidden, Object configChanges) {

    }
}
