/*
 * Loads and shows an InMobi interstitial as a rewarded video and passes reward, display and
 * dismissal events to AdManager. loadAd picks a placement from an "_____"-separated id list,
 * skipping the id used on the previous load by any instance, then creates and loads the
 * interstitial on the UI thread. It blocks by polling until a listener callback or a caught
 * exception clears the loading flag. A successful load adds the instance to AppConfig.activeAds;
 * showAd plays readyAd, display sets the ready flag that isReady reports, and dismissal or display
 * failure removes the entry again.
 */
package com.taltavik.riextensions.admanager.implementations;

import android.app.Activity;

import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiInterstitial;
import com.taltavik.riextensions.AppConfig;
import com.taltavik.riextensions.AdCallback;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.admanager.VideoAdBase;
import com.taltavik.riextensions.utilities.Logger;
import com.taltavik.riextensions.utilities.Utils;

import java.util.Arrays;
import java.util.Map;

public class InMobiVideoAd extends VideoAdBase implements AdCallback {
    private static void log(String s)
    {
        Logger.log("<<InMobiVideoAd>> "+s);
    }

    public static void init()
    {
        // Ids are parsed as numbers, so this sentinel never equals a real candidate, and the next
        // load takes the first id in its list.
        lastCachedId = "INVALID";
    }
    private volatile boolean loading;
    private InMobiInterstitial interstitial;
    private volatile boolean loadFailed;
    private volatile boolean ready;
    private InMobiInterstitial.InterstitialAdListener2 listener;
    /**
     * Static, so all instances share one rotation of ids.
     */
    private static String lastCachedId;
    /**
     * Set by a callback on the UI thread and read by showAd on the caller's thread.
     */
    private volatile InMobiInterstitial readyAd;
    private boolean destroyed;
    public void onRewardEarned()
    {
        AdManager.onRewardEarned(this);
    }



    @Override
    public boolean loadAd(String spot, final String ids) {
        // Cleared first, so a failed load never leaves a previous ad that showAd could play.
        readyAd = null;
        loading=true;
        ((Activity) AppConfig.activity).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try{
                   // With ids "111_____222" and lastCachedId "111", the candidates are [111, 222];
                   // 222 is chosen and stored, and the next load with the same ids chooses 111
                   // again.
                   final String[] candidates= ids.split("_____");
                   log("Previously used id to cache = "+lastCachedId);
                   log("Id pair Recieved"+ Arrays.toString(candidates));
                    // Used only when every candidate equals lastCachedId, for example a single id
                    // "111" right after "111" was used; lastCachedId then stays unchanged.
                    String placementId = (String) AppConfig.config.get("inmobi_default_video_spot");
                    // use the first id that differs from the one cached last time
                    for(String candidate: candidates)
                    {
                        if(!candidate.equals(lastCachedId)){
                            log("Caching Inmobi video with "+candidate+"and spot = "+spot);
                            placementId = candidate;
                            lastCachedId=candidate;
                            break;
                        }
                    }
                   listener = new InMobiInterstitial.InterstitialAdListener2() {
                       @Override
                       public void  onAdLoadFailed(InMobiInterstitial ad,InMobiAdRequestStatus status) {
                           log("Ad failed to load with error code = " + status.getStatusCode() + " Reason = "+ status.getMessage());
                           readyAd = null;
                           onLoadFailed();
                       }

                       @Override
                       public void  onAdReceived(InMobiInterstitial ad) {
                           log("ad is available");
                       }

                       @Override
                       public void  onAdLoadSucceeded(InMobiInterstitial ad) {
                           log("on Ad loaded");
                           readyAd = ad;
                           onLoadSucceeded();
                       }

                       @Override
                       public void  onAdRewardActionCompleted(InMobiInterstitial ad, Map<Object, Object> rewards) {
                           log("on ad reward complete");
                           onRewardEarned();
                       }

                       @Override
                       public void  onAdDisplayFailed(InMobiInterstitial ad) {
                           log("ad failed to display");
                           // Display failure takes the same path as dismissal, so AdManager
                           // receives onAdDismissed in both cases.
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
                           log("On user left applicaiton");
                       }

                   };
                    // A non-numeric placementId throws here. It is caught below and reported as a failed
                    // load.
                    interstitial = new InMobiInterstitial((Activity)AppConfig.activity, Long.parseLong(placementId), listener);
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
        if(loadFailed) return false;
        // The activeAds entry exists only between a successful load and onAdClosed.
        AppConfig.activeAds.add(this);
        return true;
    }
    private void onLoadFailed(){
        loading = false;
        loadFailed = true;
    }
    /**
     * Shared by dismissal and display failure. After destroy, only the activeAds entry is removed
     * and AdManager is not told.
     */
    private void onAdClosed() {
        // After destroy, the activeAds entry is still removed, but AdManager is not told.
        ready = false;
        AppConfig.activeAds.remove(this);
        if (!destroyed) {
            log("AdManager Listener : "+ AdManager.listener);
            if (AdManager.listener != null) {
                AdManager.onAdDismissed();
            }
        }
    }
    private void onDisplayed() {
        ready = true;
        onAdReady();
    }
    private void onLoadSucceeded() {
        loading = false;
        loadFailed = false;
    }




    @Override
    public void showAd(String unitId) {
        // Cleared before showing, so isReady turns true only when this show reaches onAdDisplayed;
        // with no readyAd nothing is shown and it stays false.
        ready = false;
        if(readyAd != null)
            readyAd.show();
    }

    @Override
    public boolean isReady() {
        // Sleeps pollInterval before each read, so a caller checking in a loop waits that long per
        // check.
        Utils.sleep(AppConfig.pollInterval);
        return ready;
    }

    public void onAdReady() {
        if (AdManager.listener != null) {
            AdManager.listener.onAdDisplayed();
        }
    }

    @Override
    public void destroy() {
        // Clearing loading with loadFailed set makes a loadAd still waiting in its loop return
        // false.
        destroyed = true;
        loading = false;
        loadFailed = true;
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

    }

    @Override
    public void onConfigChanged(int orientation, int keyboardHidden, Object configChanges) {

    }
}
