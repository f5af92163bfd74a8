/*
 * Loads and shows an AppLovin incentivized interstitial, blocking the requesting thread while the
 * SDK runs on the UI thread. requestAd waits while an earlier video plays, then tryLoad creates
 * the interstitial for adUnitId, attaches a load listener, builds the playback, display, click and
 * reward listeners into fields, and polls until a load callback, a setup exception or destroy
 * clears loading. show passes those stored listeners to the SDK; playback start and end drive the
 * playing flag and the return notification, and reward callbacks report rewards or skips to
 * AdManager. All lifecycle hooks are empty, so the registration made after a load only matters for
 * its removal.
 */
package com.taltavik.riextensions.admanager.implementations;

import android.app.Activity;
import android.content.Context;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;
import com.taltavik.riextensions.ActivityHelper;
import com.taltavik.riextensions.AdCallback;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.admanager.VideoAdBase;
import com.taltavik.riextensions.utilities.Logger;
import com.taltavik.riextensions.utilities.UiThread;

import java.util.Map;

public class AppLovinVideoAd extends VideoAdBase implements AdCallback {

    /**
     * Set when playback starts and cleared when it ends or show is called; requestAd waits on it
     * and isShowing reports it.
     */
    private volatile boolean playing;
    private volatile boolean loading;
    private volatile boolean failed;
    private AppLovinIncentivizedInterstitial rewardedAd;
    /**
     * Set only by onLoaded and returned by requestAd; a failed or destroyed attempt leaves it
     * false.
     */
    private volatile boolean loaded;
    /**
     * Built in tryLoad and handed to the SDK only in show, so show needs an earlier tryLoad to
     * have run its setup.
     */
    private AppLovinAdRewardListener rewardListener;
    private AppLovinAdVideoPlaybackListener playbackListener;
    private AppLovinAdDisplayListener displayListener;
    private AppLovinAdClickListener clickListener;
    /**
     * Set only by destroy; while true, onVideoEnded skips AdManager.onReturnFromAd.
     */
    private boolean destroyed = false;


    @Override
    public boolean requestAd(String spot, String adUnitId) {
        boolean adLoaded;

        log("Request received for spot " + spot);

        // wait while a previous video is still playing
        while (playing) {
            // Polls once a second until onVideoEnded or show clears playing.
            UiThread.sleep(1000);
        }

        // Clearing failed and loaded keeps a result from an earlier ad from deciding this request.
        loading = true;
        failed = false;
        loaded = false;

        int tryCount = 0;

        // Each call blocks until its attempt ends; a true result would start another attempt with
        // tryCount one higher.
        while (tryLoad(tryCount,adUnitId))
        {
            tryCount++;
        }

        adLoaded = loaded;
        if (adLoaded) {
            // Removing before adding keeps a single registration when a new load comes before the
            // last video ended.
            ActivityHelper.lifecycleListeners.remove(this);
            ActivityHelper.lifecycleListeners.add(this);
        }
        return adLoaded;
    }
    private boolean tryLoad(int tryCount,String adUnitId) {
        loading = true;
        ((Activity) ActivityHelper.activity).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {

                    // Each attempt creates a new interstitial for adUnitId; only the load listener
                    // is attached now, the others are stored for show.
                    rewardedAd = AppLovinIncentivizedInterstitial.a(adUnitId, AppLovinSdk.c((Context) ActivityHelper.activity));
                    rewardedAd.a(new AppLovinAdLoadListener() {
                        @Override
                        public void c_(com.applovin.sdk.AppLovinAd appLovinAd) {
                            onLoaded();
                            log("Rewarded Video Loaded");
                        }



                        @Override
                        public void a(int errorCode) {
                            log("Failed to load Rewarded video error code = "+errorCode);
                            onLoadFailed();
                        }
                    });
                    // Its two methods set and clear playing and trigger the return notification.
                    playbackListener = new AppLovinAdVideoPlaybackListener() {
                        @Override
                        public void c(com.applovin.sdk.AppLovinAd appLovinAd) {
                            log("Video Started");
                            onVideoStarted();
                        }

                        @Override
                        public void a(com.applovin.sdk.AppLovinAd appLovinAd, double v, boolean b) {
                            log("Video Ended");
                            onVideoEnded();
                        }
                    };
                    // Display and click callbacks only log; the return to the game comes from the
                    // end of playback, not from dismissal.
                    displayListener = new AppLovinAdDisplayListener() {
                        @Override
                        public void b(com.applovin.sdk.AppLovinAd appLovinAd) {
                            log("Ad Displayed");
                        }

                        @Override
                        public void a_(com.applovin.sdk.AppLovinAd appLovinAd) {
                            log("Ad Dismissed");
                        }
                    };
                    clickListener = new AppLovinAdClickListener() {

                        @Override
                        public void a(com.applovin.sdk.AppLovinAd appLovinAd) {
                            log("Ad Click");
                        }
                    };
                    rewardListener = new AppLovinAdRewardListener() {
                        @Override
                        public void a(final com.applovin.sdk.AppLovinAd appLovinAd, Map map) {

                            // The values are only logged; the reward is reported whatever they
                            // hold.
                            String currencyName = (String)map.get("currency");
                            String amountGivenStr = (String)map.get("amount");
                            log("Rewarded "+amountGivenStr + " "+currencyName);
                            // Reported as a reward whatever the amount and currency hold.
                            onRewarded();
                        }

                        @Override
                        public void b(com.applovin.sdk.AppLovinAd appLovinAd, Map map) {
                            log("Reward validation request exceeded quota with response: "+map);
                        }

                        @Override
                        public void c(com.applovin.sdk.AppLovinAd appLovinAd, Map map) {
                            log("Reward validation request was rejected with response: "+map);
                            // A rejected validation is reported as a skip; quota, failure and
                            // decline callbacks only log.
                            onSkipped();
                        }

                        @Override
                        public void a(com.applovin.sdk.AppLovinAd appLovinAd, int errorCode) {
                            log("Reward validation request failed with error code: "+errorCode);
                        }

                        @Override
                        public void b_(com.applovin.sdk.AppLovinAd appLovinAd) {
                            log("User declined to view ad");
                        }

                    };
                } catch (Exception e) {
                    // Without this, an exception during setup would leave loading set and the wait
                    // below would not end.
                    onLoadFailed();
                }
            }
        });
        // block until the load callback arrives
        while (loading) {
            log("Applovin video Ad still loading");
            // Logs on every 500 ms poll until onLoaded, onLoadFailed or destroy clears loading.
            UiThread.sleep(500);
        }
        // With tryCount 0, (0 + 1) < 1 is false, so the result is false and requestAd makes a
        // single attempt.
        return (tryCount + 1) < 1 && !failed && !loaded;
    }
    private void onVideoStarted() {
        Logger.log("AppLovin ad shown");
        // isShowing reads this flag, and requestAd waits while it is set.
        playing = true;
        notifyAdShown();
    }

    private void onVideoEnded() {
        // Clearing playing releases a requestAd waiting on this video; a destroyed instance still
        // drops its registration but sends no return notification.
        playing = false;
        ActivityHelper.lifecycleListeners.remove(this);
        if (!destroyed)
            if (AdManager.adListener != null) {
                AdManager.onReturnFromAd();
            }
    }

    private void onLoadFailed() {
        log("AppLovinVideo ad failed to load");
        loading = false;
        failed = true;
    }

    private void onLoaded() {
        log("AppLovinVideo ad loaded");
        loading = false;
        failed = false;
        // requestAd returns this flag as its result.
        loaded = true;
    }
    private void log(String logStr) {
        Logger.log(" << AppLovinRewardedVideo >> " + logStr);
    }

    @Override
    public void show(String spot) {
        // Cleared so isShowing reports only a start that follows this show; when rewardedAd.a()
        // returns false, show does nothing more.
        playing = false;
        if (rewardedAd.a()) {

            rewardedAd.a((Activity) ActivityHelper.activity, rewardListener, playbackListener, displayListener, clickListener);
        }
    }

    public void onRewarded() {
        AdManager.onVideoRewarded(this);
    }

    public void onSkipped() {
        AdManager.onVideoSkipped(this);
    }


    public void notifyAdShown() {
        if (AdManager.adListener != null)
            AdManager.adListener.onAdShown();
    }


    @Override
    public boolean isShowing() {
        // give the video time to start before reporting
        UiThread.sleep(ActivityHelper.adShownCheckDelay);
        // Blocks for ActivityHelper.adShownCheckDelay, then returns true only if playback started
        // after the last show and has not yet ended.
        return playing;
    }

    @Override
    public void destroy() {
        // Clearing loading ends a wait in tryLoad; loaded stays false, so the blocked request
        // returns false.
        destroyed = true;
        loading = false;
        failed = true;
        ActivityHelper.lifecycleListeners.remove(this);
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

}
